package com.renrinia.android.culebratester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void continueOnBillingSnackbarStartsServiceAndListsUrls() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        CulebraTesterApplication.getPreferences(context).edit().putInt("port", 8123).commit();
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final LinkProperties linkProperties = new LinkProperties();
        linkProperties.addLinkAddress(new LinkAddress(InetAddress.getByName("127.0.0.1"), 8));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), linkProperties);

        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar);
        assertEquals(toolbar, activity.findViewById(R.id.coordinator_layout).findViewById(R.id.toolbar));
        final TextView snackbarText = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        assertTrue(snackbarText.getText().toString().contains("in-app billing"));
        assertEquals(null, shadowOf(activity.getApplication()).peekNextStartedService());

        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();

        final Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(UiAutomatorHelperService.UI_AUTOMATOR_HELPER_SERVICE, service.getComponent());
        assertEquals(8123, service.getIntExtra(UiAutomatorHelperService.EXTRA_PORT, -1));
        final TextView message = (TextView) activity.findViewById(R.id.message);
        final long end = System.currentTimeMillis() + 10000;
        while (!message.getText().toString().contains("http://") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(message.getText().toString(), message.getText().toString().contains("http://localhost:8123"));
        assertEquals(View.VISIBLE, message.getVisibility());
    }
}
