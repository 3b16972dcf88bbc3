package com.evtera.xw;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: opens MainActivity in its host, Robolectric, and hands it the game page's calls, one
 * "NAME MESSAGE" line each, from the file named by -Dcalls. The log goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /** Builds MainActivity on a device with the given OpenGL ES version, before its onCreate. */
    static ActivityController<MainActivity> build(int glEsVersion) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        ConfigurationInfo device = new ConfigurationInfo();
        device.reqGlEsVersion = glEsVersion;
        shadowOf((ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(device);
        return controller;
    }

    /** What the game page does: calls the interface registered under name, then the UI thread runs. */
    static void pageCall(EgretNativeAndroid engine, String name, String message) {
        engine.callFromPage(name, message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        MainActivity activity = build(0x20000).setup().get();
        EgretNativeAndroid engine = ReflectionHelpers.getField(activity, "nativeAndroid");
        String calls = System.getProperty("calls");
        if (calls != null) {
            for (String line : Files.readAllLines(Paths.get(calls))) {
                String[] call = line.split(" ", 2);
                pageCall(engine, call[0], call.length > 1 ? call[1] : "");
            }
        }
        // The data-log requests run on their own threads.
        Thread.sleep(3000);
    }
}
