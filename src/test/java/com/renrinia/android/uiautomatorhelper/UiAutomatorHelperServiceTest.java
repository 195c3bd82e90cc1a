/*
 * Starts UiAutomatorHelperService under Robolectric on a port from Launcher.freePort and checks
 * over real HTTP that it serves /help, both when it is started by a command and when it is bound.
 * The second test holds the port with its own ServerSocket first, so that bind fails and onBind
 * returns null. It then binds again once the port is free and checks that destroying the service
 * closes the port.
 */
package com.renrinia.android.uiautomatorhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.renrinia.android.culebratester.test.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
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
            // The "\A" delimiter makes the Scanner return the whole body as a single token.
            final String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(body, body.contains("/UiDevice/"));
        }
    }

    @Test
    public void bindAfterAFailedStartServesAndDestroyStopsTheServer() throws Exception {
        final int port = Launcher.freePort();
        final Intent intent = UiAutomatorHelperService.getIntent().putExtra(UiAutomatorHelperService.EXTRA_PORT, port);
        final ServiceController<UiAutomatorHelperService> controller = Robolectric.buildService(UiAutomatorHelperService.class, intent).create();
        try (ServerSocket busy = new ServerSocket(port)) {
            // The port is still held by the socket above, so the service cannot listen and onBind
            // gives null.
            assertNull(controller.get().onBind(intent));
        }
        // The socket is closed by now, so binding again must start the server.
        assertNotNull(controller.get().onBind(intent));
        assertEquals(200, ((HttpURLConnection) new URL("http://localhost:" + port + "/help").openConnection()).getResponseCode());
        controller.destroy();
        // A refused connection shows that destroy closed the server's listening socket.
        assertThrows(ConnectException.class, () -> new Socket("localhost", port).close());
    }
}
