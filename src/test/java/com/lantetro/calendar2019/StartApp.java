/*
 * Runs a single Robolectric test as a program: main hands the class to JUnitCore and exits with 0
 * on success and 1 on failure. start serves stubs/data, resolved against the working directory, on
 * port 443 and runs AsyncTask work inline. It lets SplashScreen run for 1.5 seconds of looper
 * time, then builds MainActivity from the intent the splash started. It prints the screen class,
 * the title, the month and year held in AppState, and each drawer item, marking hidden ones.
 */
package com.lantetro.calendar2019;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Path;
import java.time.Duration;

import server.JsonServer;

import state.AppState;

/**
 * Starts the app under Robolectric from its launcher, with the stand-in server serving stubs/data,
 * follows it to MainActivity and prints what that screen shows. Run by the README's start command,
 * not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        HttpsServer server = JsonServer.start(Path.of("stubs/data"), 443);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        // Idling for 1.5 seconds of looper time lets the splash's delayed work run, so the intent
        // it starts is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + main.getClass().getSimpleName());
        System.out.println("Title: " + main.getTitle());
        // The month is printed plus one, as a zero-based value.
        System.out.println("Calendar: month " + (AppState.month + 1) + " of " + AppState.year);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        System.out.println("Drawer:");
        for (int i = 0; i < menu.size(); i++) {
            // Every item is listed, hidden ones included, since the loop reads the whole menu
            // whatever each item's visibility.
            System.out.println("  " + menu.getItem(i).getTitle() + (menu.getItem(i).isVisible() ? "" : " (hidden)"));
        }
        server.stop(0);
    }
}
