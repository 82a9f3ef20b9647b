/*
 * The start command's host program: runs the app under Robolectric as a phone would start it (README "Start").
 * A first launch shows the guide pages and goes on to the main screen; a second launch shows the splash ad,
 * counts down and goes on to the main screen. Each screen is printed with its visible texts and drawn into
 * target/screens/.
 */
package com.belvezo.host;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        System.out.println("Backend stand-in: " + Host.prepare().getBaseUrl());
        Host.allowPermissions();

        Activity screen = Host.launch();
        show("1-first-launch", screen);
        screen.findViewById(screen.getResources().getIdentifier("viewPage_boot_page", "id", screen.getPackageName()))
                .findViewById(screen.getResources().getIdentifier("btn_start", "id", screen.getPackageName()))
                .performClick();
        show("2-main", Host.follow(screen));

        screen = Host.launch();
        show("3-splash", screen);
        Host.pass(Duration.ofSeconds(6));
        screen = Host.follow(screen);
        show("4-main", screen);

        Host.dialog(screen).findViewById(screen.getResources().getIdentifier("im_weixin", "id", screen.getPackageName()))
                .performClick();
        Host.settle();
        show("5-signed-in", Host.follow(screen));
    }

    private static void show(String name, Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        System.out.println("== " + name + ": " + screen.getClass().getSimpleName() + " " + Host.texts(root)
                + " -> " + Host.snapshot(root, name));
        Dialog dialog = Host.dialog(screen);
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            System.out.println("   dialog " + Host.texts(top) + " -> " + Host.snapshot(top, name + "-dialog"));
        }
    }
}
