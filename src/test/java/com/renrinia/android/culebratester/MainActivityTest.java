/*
 * Robolectric tests of the main screen's start-up flow and its companion screens. Each test sets
 * preferences, network state or package state, builds the activity and drives it through snackbar
 * actions, menu items, keys or clicks. It then checks the started service's port, the next started
 * activity or the texts shown. The fields share the Robolectric application, whose shadow records
 * started activities and services. welcomeWasShown runs before each test, so the welcome screen
 * stays out of the way unless a test clears the preferences.
 */
package com.renrinia.android.culebratester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.renrinia.android.culebratester.test.ShadowInstrumentationPackageManager;
import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;
import com.renrinia.android.utils.NetworkUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.time.Duration;

/**
 * Registers ShadowInstrumentationPackageManager as a shadow. Tests call its installInstrumentation
 * before expecting the instrumentation to be reported as found.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowInstrumentationPackageManager.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication system = shadowOf(app);
    /**
     * These are the same default preferences the screens read and write, so values set here reach
     * them.
     */
    private final SharedPreferences preferences = CulebraTesterApplication.getPreferences(app);
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    /** A subclass whose service start fails, as startService does when the service is missing. */
    public static class NoServiceMainActivity extends MainActivity {
        @Override
        public ComponentName startService(Intent service) {
            // startService reports a missing service by returning null. The failed-start test
            // expects that to produce the couldn't-start snackbar.
            return null;
        }
    }

    @Before
    public void welcomeWasShown() {
        // commit() stores the flag before any activity is built. Without it, launching the main
        // screen opens the welcome screen first, as the first-launch test shows.
        preferences.edit().putBoolean(WelcomeActivity.PREFERENCE_WELCOME_SHOWED, true).commit();
    }

    private void network(int type) {
        // A negative type means there is no active network, so the shadow reports null. Any other
        // type gives a connected network whose link properties hold the loopback address with
        // prefix length 8.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        if (type >= 0) {
            final LinkProperties linkProperties = new LinkProperties();
            linkProperties.addLinkAddress(new LinkAddress(InetAddress.getLoopbackAddress(), 8));
            shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), linkProperties);
        }
    }

    private static void idle() {
        // 400 ms of simulated time lets delayed main-thread work, such as showing a snackbar, run
        // before the UI is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static String snackbar(Activity activity) {
        idle();
        final TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        // Returns "" when no snackbar is on screen, so assertions compare text instead of failing
        // on null.
        return text == null ? "" : text.getText().toString();
    }

    private static void action(Activity activity) {
        // Clicks the action button of the snackbar on screen. If none is shown, findViewById gives
        // null and the click throws.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        idle();
    }

    private Intent nextActivity() {
        idle();
        // Pops the next recorded activity start, so each call consumes one. It returns null when
        // none is left.
        return system.getNextStartedActivity();
    }

    private int startedPort() {
        // Also consumes the recorded start. The component check fails the test if a different
        // service was started, and -1 means the port extra was absent.
        final Intent service = system.getNextStartedService();
        assertEquals(UiAutomatorHelperService.UI_AUTOMATOR_HELPER_SERVICE, service.getComponent());
        return service.getIntExtra(UiAutomatorHelperService.EXTRA_PORT, -1);
    }

    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void continueOnBillingSnackbarStartsServiceAndListsUrls() throws Exception {
        // The port is set to 8123 with Wi-Fi up. The first snackbar mentions in-app billing and no
        // service has started yet; its action starts the service on 8123.
        preferences.edit().putInt("port", 8123).commit();
        network(ConnectivityManager.TYPE_WIFI);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(snackbar(activity).contains("in-app billing"));
        assertNull(system.peekNextStartedService());

        action(activity);

        assertEquals(8123, startedPort());
        // Polls for up to 10 s of real time, sleeping 20 ms and running queued main-thread work
        // each round, until the message holds a URL.
        final long end = System.currentTimeMillis() + 10000;
        while (!message(activity).contains("http://") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(message(activity), message(activity).contains("http://localhost:8123"));
    }

    @Test
    public void emulatorStartsServiceWithoutNetworkAndListsOwnAddresses() {
        // A fingerprint starting with generic is one that BuildUtils.isEmulator reports as an
        // emulator. Even with no network, the service starts on the default 9999.
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64");
        network(-1);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        action(activity);

        assertEquals(9999, startedPort());
        final String message = message(activity);
        assertTrue(message, message.startsWith(app.getString(R.string.msg_service_started)));
        // The message shows localhost together with an adb forward hint, or shows neither. When it
        // shows neither, every local IPv4 address must appear with the port.
        final boolean folded = message.contains("http://localhost:9999");
        assertEquals(message, folded, message.contains("adb forward tcp:9999 tcp:9999"));
        for (String address : NetworkUtils.obtainLocalIpAddresses(false)) {
            assertTrue(message, folded || message.contains("http://" + address + ":9999"));
        }
    }

    @Test
    public void noUsableNetworkConnectOpensWifiSettingsOrFailureSnackbarWhoseContinueRetries() {
        // With no network, the first action shows the not-connected snackbar, and that snackbar's
        // action opens the Wi-Fi settings for a result.
        network(-1);
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        action(activity);
        assertEquals(app.getString(R.string.msg_network_is_not_connected), snackbar(activity));
        action(activity);
        final ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.intent.getAction());

        // Mobile data alone still counts as not connected after resume. With checkActivities(true)
        // no activity resolves, so the settings action now shows configuration-failed and no
        // service starts.
        network(ConnectivityManager.TYPE_MOBILE);
        controller.pause().resume();
        assertEquals(app.getString(R.string.msg_network_is_not_connected), snackbar(activity));
        system.checkActivities(true);
        action(activity);
        assertEquals(app.getString(R.string.msg_network_configuration_failed), snackbar(activity));
        assertNull(system.peekNextStartedService());

        // Once Wi-Fi is up, the action of the failure snackbar retries and starts the service on
        // 9999.
        network(ConnectivityManager.TYPE_WIFI);
        action(activity);
        assertEquals(9999, startedPort());
    }

    @Test
    public void failedServiceStartShowsSnackbar() {
        network(ConnectivityManager.TYPE_WIFI);
        // Uses the subclass whose startService returns null. The message keeps its initializing
        // text.
        final MainActivity activity = Robolectric.buildActivity(NoServiceMainActivity.class).setup().get();
        action(activity);
        assertEquals(app.getString(R.string.msg_couldnt_start_service), snackbar(activity));
        assertEquals(app.getString(R.string.msg_initializing), message(activity));
    }

    @Test
    public void missingInstrumentationInstallOpensHelpAndFoundOneShowsShortSnackbar() {
        // Wi-Fi is up but the instrumentation is absent. After the service action the snackbar
        // says it is not installed, and its action opens the install help screen.
        network(ConnectivityManager.TYPE_WIFI);
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        action(activity);
        assertEquals(app.getString(R.string.msg_instrumentation_not_installed), snackbar(activity));
        action(activity);
        assertEquals(InstallInstrumentationHelpActivity.class.getName(), nextActivity().getComponent().getClassName());

        // Once it is installed, a pause and resume makes the screen report that it was found.
        ShadowInstrumentationPackageManager.installInstrumentation(app);
        controller.pause().resume();
        assertEquals(app.getString(R.string.msg_instrumentation_was_found), snackbar(activity));
    }

    @Test
    public void dpadCentreRunsPendingSnackbarAction() {
        network(ConnectivityManager.TYPE_WIFI);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // DPAD_CENTER is sent as a key-up event. Each press runs the action of the snackbar then
        // showing: first it starts the service, then it opens the install help.
        final KeyEvent centre = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.dispatchKeyEvent(centre));
        assertEquals(9999, startedPort());
        assertEquals(app.getString(R.string.msg_instrumentation_not_installed), snackbar(activity));
        assertTrue(activity.dispatchKeyEvent(centre));
        assertEquals(InstallInstrumentationHelpActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void installHelpOpensStoreExitsWithoutStoreAndContinuesOnceInstalled() {
        final InstallInstrumentationHelpActivity help = Robolectric.buildActivity(InstallInstrumentationHelpActivity.class).setup().get();
        // Both the floating button and the get button open the store listing of the test package.
        for (int id : new int[]{R.id.fab, R.id.get_instrumentation_button}) {
            help.findViewById(id).performClick();
            final Intent store = nextActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.renrinia.android.culebratester.test", store.getDataString());
        }
        // With no activity resolvable, the button shows a store-not-found snackbar whose action
        // finishes the screen. A help screen built after installation shows an installed snackbar
        // whose action also finishes it.
        system.checkActivities(true);
        help.findViewById(R.id.get_instrumentation_button).performClick();
        assertTrue(snackbar(help).startsWith(app.getString(R.string.msg_play_store_not_found)));
        assertFalse(help.isFinishing());
        action(help);
        assertTrue(help.isFinishing());

        ShadowInstrumentationPackageManager.installInstrumentation(app);
        final InstallInstrumentationHelpActivity back = Robolectric.buildActivity(InstallInstrumentationHelpActivity.class).setup().get();
        assertEquals(app.getString(R.string.msg_instrumentation_installed), snackbar(back));
        action(back);
        assertTrue(back.isFinishing());
    }

    @Test
    public void feedbackMailShowsThanksOnReturnOrErrorWithoutMailApp() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.fab).performClick();
        // The floating button starts a mailto send for a result. An OK result shows thanks, and
        // when no mail app resolves, the click shows the cannot-send error.
        final Intent mail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // MailTo.parse recovers the subject and body from the mailto URI so they can be compared
        // with the string resources.
        final MailTo mailTo = MailTo.parse(mail.getDataString());
        assertEquals(app.getString(R.string.email_subject), mailTo.getSubject());
        assertEquals(app.getString(R.string.email_body), mailTo.getBody());
        shadowOf(activity).receiveResult(mail, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.email_msg_thanks), snackbar(activity));

        system.checkActivities(true);
        activity.findViewById(R.id.fab).performClick();
        assertTrue(snackbar(activity).startsWith(app.getString(R.string.email_error_msg_cannot_send)));
    }

    @Test
    public void menuOpensWelcomeDocumentationAndSettings() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Each menu item starts one activity: the welcome screen, the documentation URL in a view
        // intent, and settings. nextActivity consumes them in that order.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_welcome, 0));
        assertEquals(WelcomeActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_documentation, 0));
        final Intent documentation = nextActivity();
        assertEquals(Intent.ACTION_VIEW, documentation.getAction());
        assertEquals("https://docs.example/wiki", documentation.getDataString());
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0));
        assertEquals(SettingsActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void firstLaunchShowsWelcomeWhoseButtonKeepsItFromShowingAgain() {
        // Clearing the preferences undoes welcomeWasShown, so the first launch opens the welcome
        // screen. Its button sets the flag, so the second launch starts no activity.
        preferences.edit().clear().commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        final Intent welcome = nextActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        final WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        activity.findViewById(R.id.welcome_button).performClick();
        assertTrue(activity.isFinishing());

        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(nextActivity());
    }

    @Test
    public void settingsChangesPortOfNextServiceStartAndRejectsNonPorts() {
        // With the instrumentation and Wi-Fi present, the first action starts the service directly
        // on 9999. The main screen is then paused while the settings are edited.
        ShadowInstrumentationPackageManager.installInstrumentation(app);
        network(ConnectivityManager.TYPE_WIFI);
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        action(controller.get());
        assertEquals(9999, startedPort());
        controller.pause();

        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final EditText port = (EditText) settings.findViewById(R.id.port);
        assertEquals("9999", port.getText().toString());
        // Each invalid entry leaves an error on the field, keeps the screen open and stores no
        // port. The empty string and x1 fail parsing, while 0 and 65536 fail the range check.
        for (String wrong : new String[]{"", "0", "65536", "x1"}) {
            // Clearing the error first makes sure each round's error comes from its own save.
            port.setError(null);
            port.setText(wrong);
            settings.findViewById(R.id.save_button).performClick();
            assertEquals(wrong, app.getString(R.string.msg_invalid_port), String.valueOf(port.getError()));
            assertFalse(settings.isFinishing());
            // No port key exists because no save has succeeded yet; the 9999 shown earlier was
            // only the default.
            assertFalse(preferences.contains("port"));
        }
        port.setText("8124");
        settings.findViewById(R.id.save_button).performClick();
        assertTrue(settings.isFinishing());

        // Resuming the main screen starts the service again, now with the saved 8124.
        controller.resume();
        assertEquals(8124, startedPort());
    }
}
