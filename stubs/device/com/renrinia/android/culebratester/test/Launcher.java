/*
 * Part of the device stand-in: plays Android's part under Robolectric. It installs the companion
 * instrumentation, connects Wi-Fi with a loopback address, launches MainActivity as the launcher
 * does, presses Continue on the billing snackbar as a user would, creates the service that
 * MainActivity started and, if asked, registers the instrumentation stand-in with it.
 */
package com.renrinia.android.culebratester.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.TextView;

import com.renrinia.android.culebratester.CulebraTesterApplication;
import com.renrinia.android.culebratester.MainActivity;
import com.renrinia.android.culebratester.R;
import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;

public class Launcher {
    public final MainActivity activity;
    public final UiAutomatorHelperService service;
    public final int port;
    private ActivityController<? extends Activity> mController;

    private Launcher(ActivityController<MainActivity> controller, UiAutomatorHelperService service, int port) {
        mController = controller;
        this.activity = controller.get();
        this.service = service;
        this.port = port;
    }

    /**
     * @param port the port setting, or -1 to keep it
     */
    public static Launcher launch(int port, boolean withInstrumentation) throws UnknownHostException, RemoteException {
        final Context context = RuntimeEnvironment.getApplication();
        if (port != -1) {
            CulebraTesterApplication.getPreferences(context).edit().putInt("port", port).commit();
        }
        ShadowInstrumentationPackageManager.installInstrumentation(context);
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final LinkProperties linkProperties = new LinkProperties();
        linkProperties.addLinkAddress(new LinkAddress(InetAddress.getByName("127.0.0.1"), 8));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), linkProperties);

        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        final MainActivity activity = controller.get();
        idle();
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        final Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        final UiAutomatorHelperService service = Robolectric.buildService(UiAutomatorHelperService.class, intent)
                .create().startCommand(0, 1).get();
        if (withInstrumentation) {
            UiAutomatorHelper.register(service, intent);
        }
        idle();
        return new Launcher(controller, service, intent.getIntExtra(UiAutomatorHelperService.EXTRA_PORT, -1));
    }

    /**
     * Brings another activity of the app to the screen, as the system does when it is started.
     */
    public <T extends Activity> T show(Class<T> activityClass) {
        mController.pause().stop();
        final ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        mController = controller;
        idle();
        return controller.get();
    }

    /**
     * @return the URL list that MainActivity shows, once its addresses are listed
     */
    public String waitForUrls() throws InterruptedException {
        final TextView message = (TextView) activity.findViewById(R.id.message);
        final long end = System.currentTimeMillis() + 10000;
        while (!message.getText().toString().contains("http://") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        return message.getText().toString();
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
