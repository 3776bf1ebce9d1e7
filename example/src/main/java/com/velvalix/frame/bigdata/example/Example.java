/*
 * Runs a small app scenario against a running collection server and reports how many lines it
 * recorded and whether all of them left the local store. main hands its arguments to the test
 * through system properties and runs it with JUnit, exiting with 1 if it fails. The test inits the
 * SDK with the server's /upload and /token paths, records its lines, waits for the SDK thread to
 * store them, then polls the datainfo table until it is empty or 30 s pass.
 */
package com.velvalix.frame.bigdata.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.velvalix.frame.bigdata.db.DBHelper;
import com.velvalix.frame.bigdata.ums.UmsAgent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * An app that uses the SDK: init, a user id, a resumed screen, its events, a pause and a system
 * event, which uploads at once. It runs under Robolectric, the Android host here, so main hands
 * itself to JUnit. Arguments: part, server base URL, events (separated by spaces or commas).
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    public static void main(String[] args) {
        // Robolectric's sandbox loads from java.class.path; androidx.test's monitor comes as an AAR.
        System.setProperty("java.class.path",
                System.getProperty("java.class.path") + File.pathSeparator + System.getProperty("monitor.jar"));
        System.setProperty("example.part", args[0]);
        System.setProperty("example.server", args[1]);
        // The events argument is optional; without it the loop below records none.
        System.setProperty("example.events", args.length > 2 ? args[2] : "");
        System.exit(new JUnitCore().run(Example.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An app's manifest gives its version; Robolectric's default package has none.
        PackageManager pm = app.getPackageManager();
        PackageInfo info = pm.getPackageInfo(app.getPackageName(), 0);
        info.versionName = "1.0";
        shadowOf(pm).installPackage(info);

        String server = System.getProperty("example.server");
        // The last argument is passed as false, as the tests pass it.
        UmsAgent.init(app, "example-key", server + "/upload", server + "/token", false);
        UmsAgent.setUserID("example-user");
        UmsAgent.onResume(app);
        // Starts at 1 for the resume line.
        int recorded = 1;
        // "a, b" splits into a and b; a leading separator yields an empty first item, which the
        // check skips.
        for (String event : System.getProperty("example.events").split("[ ,]+")) {
            if (!event.isEmpty()) {
                UmsAgent.onEvent(event, "example");
                System.out.println("recorded event " + event);
                recorded++;
            }
        }
        UmsAgent.onPause(app);
        UmsAgent.onSysEvent("example_sys", "", "", "", "", "", "", "", "");
        // One line for the pause and one for the system event.
        recorded += 2;
        System.out.println("part " + System.getProperty("example.part") + ": recorded " + recorded
                + " lines (resume, events, pause, system event)");

        // The SDK stores on its own thread: once that has run what is posted now, all is stored.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("UmsAgent")) {
                CountDownLatch posted = new CountDownLatch(1);
                new Handler(((HandlerThread) thread).getLooper()).post(posted::countDown);
                // Waits without a time limit for the SDK thread to reach the latch.
                posted.await();
            }
        }
        long end = System.currentTimeMillis() + 30000;
        int stored = stored();
        // Stops as soon as the table is empty or at the deadline, whichever comes first; the final
        // count picks the message.
        while (stored > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            stored = stored();
        }
        System.out.println(stored == 0 ? "all lines went up" : stored + " lines are still stored");
    }

    private static int stored() {
        // count(*) comes back as text through queryListMap, hence the parse; the helper is reached
        // with the Context UmsAgent kept.
        return Integer.parseInt(String.valueOf(DBHelper.getInstance(UmsAgent.getContext())
                .queryListMap("select count(*) as n from datainfo", null).get(0).get("n")));
    }
}
