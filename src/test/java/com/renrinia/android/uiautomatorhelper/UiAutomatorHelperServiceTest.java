package com.renrinia.android.uiautomatorhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.renrinia.android.culebratester.test.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class UiAutomatorHelperServiceTest {

    @Test
    public void serviceStartedWithPortServesHelp() throws Exception {
        final int port = Launcher.freePort();
        final Intent intent = UiAutomatorHelperService.getIntent().putExtra(UiAutomatorHelperService.EXTRA_PORT, port);
        Robolectric.buildService(UiAutomatorHelperService.class, intent).create().startCommand(0, 1);

        final HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/help").openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            final String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(body, body.contains("/UiDevice/"));
        }
    }
}
