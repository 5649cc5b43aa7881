/*
 * Shows a splash layout for 1.5 seconds and then opens MainActivity, passing along a non-empty
 * "message" extra. Meanwhile it starts Mobile Ads and asks Play for an in-app update. A flexible
 * update is started when one is available. When the download finishes, the install listener shows
 * a snackbar whose action installs it. The listener is registered in checkForUpdate and removed in
 * onStop, so completions after the activity stops show nothing.
 */
package com.lantetro.calendar2019;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import calendar.ToastHelper;

public class SplashScreen extends Activity {
    AppUpdateManager appUpdateManager;
    /**
     * The request code that tags the update flow, so onActivityResult can tell its result apart
     * from others.
     */
    private static int requestCode = 100;
    /**
     * Reacts only to the DOWNLOADED install status and ignores all other progress states.
     */
    private InstallStateUpdatedListener installStateListener =  new InstallStateUpdatedListener()
    {
        @Override
        public void onStateUpdate(InstallState state) {
            if (state.installStatus() == InstallStatus.DOWNLOADED){
                    onUpdateDownloaded(SplashScreen.this);
            }
        }
    };

    static void onUpdateDownloaded(SplashScreen splashScreen) {
        splashScreen.showRestartSnackbar();
    }

    static int getRequestCode(){
        return requestCode;
    }

    private void checkForUpdate(){
        // The manager is kept in the field because the snackbar action and onStop both use it
        // later.
        appUpdateManager = AppUpdateManagerFactory.create(this);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo updateInfo) {
                // The update flow starts only when an update is available and the flexible type is
                // allowed; otherwise nothing is shown.
                if(updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && updateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)){
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                                updateInfo, AppUpdateType.FLEXIBLE, SplashScreen.this, SplashScreen.getRequestCode() );
                    }catch (IntentSender.SendIntentException e){
                        e.printStackTrace();
                    }
                }
            }
        });
        // The listener is registered whether or not an update was found, since the info request
        // finishes later.
        appUpdateManager.registerListener(installStateListener);
    }


    /**
     * Ads start-up status is ignored.
     */
    private static void onAdsInitialized(InitializationStatus unused) {
    }

    private void startMainActivity() {
        Intent intent = getIntent();

        Intent intent1 = new Intent(this, MainActivity.class);

        String strMessage = intent.getStringExtra("message");

        // Only the "message" extra is forwarded, and only when it is non-null and non-empty; other
        // extras of the launching intent are dropped.
        if (strMessage != null && !strMessage.equals("")) {
            intent1.putExtra("message", strMessage);
        }

        startActivity(intent1);
        // Finishing removes the splash from the back stack.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(this, SplashScreen::onAdsInitialized);
        b5.c_2.x(this, new f1.a_2());
        setContentView(R.layout.activity_splash);

        // Runs on the main thread after 1500 ms, whatever the outcome of the update check started
        // below.
        new Handler().postDelayed(() -> startMainActivity(), 1500);

        checkForUpdate();
    }

    private void showRestartSnackbar(){
        // An indefinite snackbar stays until the user taps Install or it is dismissed.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                "New app is ready",
                Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Install", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Installs the downloaded flexible update, which restarts the app.
                appUpdateManager.completeUpdate();
            }
        });
        snackbar.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SplashScreen.requestCode){
            // Any result other than RESULT_OK from the update flow, such as the user declining,
            // shows a "Cancel" toast.
            if (resultCode != RESULT_OK)
                ToastHelper.showToast(this,"Cancel");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop(){
        if (appUpdateManager != null){
            appUpdateManager.unregisterListener(installStateListener);
        }
        super.onStop();
    }
}
