/*
 * Shows the text from the launching intent's "message" extra in a dialog over a header image,
 * titled with the calendar year string. Closing the dialog opens MainActivity and finishes this
 * activity.
 */
package com.lantetro.calendar2019;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import b5.c_2;
import f1.a_2;

public class NotificationViewActivity extends AppCompatActivity {


    /**
     * Close handler: starts MainActivity and then finishes this activity, so Back does not return
     * to the dialog.
     */
    private void onCloseClicked(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(getApplication(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_view);

        c_2.x(this, new a_2());

        ImageView imgBack;
        imgBack = findViewById(R.id.imgback);
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();

        ViewGroup.LayoutParams params = imgBack.getLayoutParams();
        // Scales the height to width × 230 / 180; for example, a width of 1080 gives 248400 / 180
        // = 1380.
        params.height = width * 230;
        params.height /= 180;


        String year = getString(R.string.calendaryear);
        setTitle("\u0d15\u0d32\u0d23\u0d4d\u0d1f\u0d7c " + year);

        if (getIntent().getExtras() != null) {
            String strMessage = getIntent().getStringExtra("message");
            if (strMessage != null) {
                // Turns literal backslash-n pairs into real line breaks, so text sent in a payload
                // can span several lines.
                strMessage = strMessage.replace("\\n", "\n");

                if (strMessage != null && !strMessage.equals("")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // With cancel turned off, only the Close button can dismiss the dialog, so
                    // every exit goes through onCloseClicked.
                    builder.setCancelable(false);
                    builder.setTitle("ExampleCo \u0d15\u0d32\u0d23\u0d4d\u0d1f\u0d7c " + year);
                    builder.setMessage(strMessage);
                    builder.setPositiveButton("Close", this::onCloseClicked);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        }
    }


}
