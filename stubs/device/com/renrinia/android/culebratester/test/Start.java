/*
 * The start: runs the app under Robolectric, with Launcher playing Android's part and the
 * instrumentation and lab server stand-ins, prints the URL list that MainActivity shows and the
 * device's external storage folder (served under /Storage/), and serves until -Dstart.seconds
 * (default 600) have passed. It is run on its own by
 * `mvn -B -q test -Dtest=Start -Dstart.seconds=600`; surefire's default run does not pick it up.
 */
package com.renrinia.android.culebratester.test;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void serve() throws Exception {
        final int labPort = Launcher.freePort();
        new LabServer(labPort).start();
        System.setProperty("culebratester.lab.server", "localhost:" + labPort);

        final Launcher launcher = Launcher.launch(-1, true);
        System.out.println(launcher.waitForUrls());
        final File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        System.out.println("Storage (served under /Storage/): " + storage.getAbsolutePath());
        System.out.flush();
        final long end = System.currentTimeMillis() + 1000L * Long.getLong("start.seconds", 600);
        while (System.currentTimeMillis() < end) {
            Launcher.idle();
            Thread.sleep(10);
        }
    }
}
