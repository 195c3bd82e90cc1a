/*
 * Starts the UiAutomatorHelperService on a port from preferences, lists the URLs where it can be
 * reached, and uses snackbars to walk the user through missing prerequisites. onCreate wires the
 * views, analytics and in-app billing setup. Each onResume resets the message and runs doChecks.
 * doChecks starts the service only when a usable network is found, then checks that the
 * instrumentation is installed. Every snackbar records a tag in mSnackbarInstance. Its action
 * button, or DPAD center on key up, routes to snackbarAction, which acts on that tag.
 * mIsSnackbarBeingRemoved makes a snackbar whose action was taken stop blocking further checks.
 */
package com.renrinia.android.culebratester;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.InstrumentationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;
import com.renrinia.android.utils.BuildUtils;
import com.renrinia.android.utils.NetworkUtils;
import com.renrinia.android.utils.PackageUtils;
import com.renrinia.android.utils.billing.Base64;
import com.renrinia.android.utils.billing.Base64DecoderException;
import com.renrinia.android.utils.billing.IabHelper;
import com.renrinia.android.utils.billing.IabResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    private static final boolean DEBUG = false;
    private static final boolean KILL_INSTRUMENTATION_BEFORE_STARTING = false;
    private static final String EMAIL_RECIPIENT = "feedback@app.example";
    /**
     * Snackbar tags. Only BILLING, NETWORK_CONNECTION, INSTRUMENTATION_NOT_INSTALLED and
     * NETWORK_CONFIGURATION_FAILED have an action in snackbarAction; the other tags only record
     * what was last shown.
     */
    private static final int SNACKBAR_BILLING = 1;
    private static final int SNACKBAR_START_SERVICE_FAILED = 2;
    private static final int SNACKBAR_NETWORK_CONNECTION = 3;
    private static final int SNACKBAR_INSTRUMENTATION_NOT_INSTALLED = 4;
    private static final int SNACKBAR_INSTRUMENTATION_INSTALLED = 5;
    private static final int SNACKBAR_EMAIL_SENT = 6;
    private static final int SNACKBAR_EMAIL_CANNOT_SEND = 7;
    private static final int SNACKBAR_NETWORK_CONFIGURATION_FAILED = 8;
    /**
     * Request codes for startActivityForResult. onActivityResult handles only the email code. When
     * the user comes back from Wi-Fi settings, nothing happens there; the checks rerun through
     * onResume.
     */
    private static final int EMAIL_SENT_REQUEST_CODE = 1;
    private static final int WIFI_SETTINGS_REQUEST_CODE = 2;
    private static final String WIKI_URL = "https://docs.example/wiki";

    private static final boolean PREFERENCE_WELCOME_SHOWED_RESET = false;

    @IntDef({SNACKBAR_BILLING, SNACKBAR_START_SERVICE_FAILED, SNACKBAR_NETWORK_CONNECTION,
            SNACKBAR_INSTRUMENTATION_NOT_INSTALLED, SNACKBAR_INSTRUMENTATION_INSTALLED,
            SNACKBAR_EMAIL_SENT, SNACKBAR_EMAIL_CANNOT_SEND, SNACKBAR_NETWORK_CONFIGURATION_FAILED
    })
    @Retention(RetentionPolicy.SOURCE)
    private @interface SnackbarInstance {
    }

    private CoordinatorLayout mCoordinatorLayout;

    private TextView mMessage;

    private boolean mIsNetworkConnected;

    /**
     * Cached result of the instrumentation lookup. Once it is non-null, doChecks no longer repeats
     * the lookup on later resumes.
     */
    private InstrumentationInfo mInstrumentationInfo;

    private Tracker mTracker;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The unique ID for the last snack-bar posted
     */
    @SnackbarInstance
    private int mSnackbarInstance = -1;

    /**
     * Is snack-bar being removed?
     */
    private boolean mIsSnackbarBeingRemoved;

    /**
     * The last snackbar that needs user action. Short-lived snackbars (service start failure,
     * instrumentation found, email results) are never stored here, so isSnackbarPresent never
     * counts them.
     */
    private Snackbar mSnackbar;

    /**
     * XORs each char of value with the key char at the same position, cycling through the key. A
     * 5-char value with a 2-char key uses key chars 0,1,0,1,0. The result has the value's length,
     * and applying the same key twice gives back the original. key must be non-empty whenever
     * value is non-empty, because the index is taken modulo its length.
     */
    public static @NonNull
    String xorString(@NonNull String value, @NonNull String key) {
        final char[] keyChars = key.toCharArray();
        final char[] valueChars = value.toCharArray();
        final int valueLen = valueChars.length;
        final int keyLen = keyChars.length;
        final char[] newChars = new char[valueLen];
        for (int i = 0; i < valueLen; i++) {
            newChars[i] = (char) ((int) valueChars[i] ^ (int) keyChars[i % keyLen]);
        }
        return new String(newChars);
    }

    /**
     * Gets the public key encoded in base64.
     * <p/>
     * The stored value has its first 'Z' replaced by '0' before being base64 decoded.
     * Returns an empty string if decoding fails.
     */
    private static @NonNull
    String getBase64EncodedPublicKey(String packageName) {
        // The constant is processed only by the two steps below. The resulting string is handed
        // unchanged to IabHelper in onCreate.
        final String B64EXORPK =
                "LiYkbCZeLCcuBgUeRgoHI0sYWSZvMjAqJCM9IjU0SzUoOyotLkkvNyw4KSAGG2crWSMHJwtUXA8YNjUzP" +
                        "FERXEQcKxohGS9NEhImKxo3OlZZAFg+FjUlXHQIBRlUKAgCLTw4RRAbNzsufwMxOToJEhgFGxECLh44XBQXL" +
                        "wMoVQdDVS4tJkU8BhoYLkUcJB8iClVBCHc1Oi8aFhNTFxAWK0ohNhYBLQJNEgIaDilJKxEvGhg3GURpOSAvS" +
                        "wwQDXsCRiMwUEMLQgYrEyJdDwkLGSgVChMIExheWicECSMHBg9bVUJZLCBAAiYfIDoSKCcLHX0BEVQoPTEjP" +
                        "EwnHykIJFpRQSgYCQ0HBxAfVhhAKUElCQwFNTk4GCpSRRldFFwCFAE6M2wXNl0HMBcZJgEjNVwYN1lGfgNEW" +
                        "VEpBFtdZFIKJwgqO1V4MURbLCZDNE0DFyEyRCs7OxsQDDUfFTtWWWkOJz02GgMLSVBMPgkXQDtGEEdfNUBQC" +
                        "hsZAyJGECopVj5nJS81My0=";
        String base64EncodedPublicKey = "";
        // Only the first 'Z' is replaced; any later ones are left as they are.
        final String xored = B64EXORPK.replaceFirst("Z", "0");
        try {
            // The decoded bytes become a String using the platform default charset.
            base64EncodedPublicKey = new String(Base64.decode(xored));
        } catch (Base64DecoderException e) {
            // quiet
        }
        return base64EncodedPublicKey;
    }

    /**
     * Called when snackbar actino is taken
     *
     * @param snackbarInstance
     */
    private void snackbarAction(@SnackbarInstance int snackbarInstance) {
        // Tags with no case here (service start failed, instrumentation installed, email sent or
        // failed) do nothing.
        switch (snackbarInstance) {
            case SNACKBAR_BILLING:
                // Marking the snackbar as being removed makes isSnackbarPresent return false, so
                // doChecks is not blocked by a snackbar that is still on screen.
                mIsSnackbarBeingRemoved = true;
                doChecks();
                break;
            case SNACKBAR_NETWORK_CONNECTION:
                mIsSnackbarBeingRemoved = true;
                // Opens the system Wi-Fi settings. After the user returns, onResume runs the
                // checks again.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                try {
                    startActivityForResult(intent, WIFI_SETTINGS_REQUEST_CODE);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, getString(R.string.msg_network_configuration_failed), e);
                    // The flag is cleared because a new actionable snackbar replaces the old one.
                    // This new snackbar must block doChecks until its own action runs.
                    mIsSnackbarBeingRemoved = false;
                    mSnackbarInstance = SNACKBAR_NETWORK_CONFIGURATION_FAILED;
                    mSnackbar = Snackbar.make(mMessage, R.string.msg_network_configuration_failed, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.action_continue, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    snackbarAction(mSnackbarInstance);
                                }
                            });
                    mSnackbar.show();
                }
                break;
            case SNACKBAR_INSTRUMENTATION_NOT_INSTALLED:
                // The help activity is opened instead of rechecking. Returning from it triggers
                // onResume, which looks for the instrumentation again.
                mIsSnackbarBeingRemoved = true;
                Intent installInstrumentationHelpIntent =
                        new Intent(this, InstallInstrumentationHelpActivity.class);
                startActivity(installInstrumentationHelpIntent);
                break;
            case SNACKBAR_NETWORK_CONFIGURATION_FAILED:
                mIsSnackbarBeingRemoved = true;
                // Retries only the network and service step. The instrumentation check is not
                // chained here, unlike in doChecks.
                checkNetworkIsConnectedAndStartService();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the application class to be CulebraTesterApplication; any other class makes
        // this cast throw.
        final CulebraTesterApplication application = (CulebraTesterApplication) getApplication();
        mTracker = application.getDefaultTracker();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_main);

        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mMessage = (TextView) findViewById(R.id.message);
        mMessage.setMovementMethod(LinkMovementMethod.getInstance());

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail();
            }
        });

        final String base64EncodedPublicKey = getBase64EncodedPublicKey(getPackageName());
        mIabHelper = new IabHelper(this, base64EncodedPublicKey);
        // Setup finishes asynchronously. On failure, an indefinite snackbar is shown whose action
        // reruns doChecks; on success, only mIsIabSetup records the outcome.
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult iabResult) {
                if (iabResult.isSuccess()) {
                    mIsIabSetup = true;
                } else {
                    mIsIabSetup = false;
                    final String msg = String.format(getString(R.string.error_msg_problem_setting_up_iab_fmt), iabResult);
                    Log.e(TAG, msg);
                    // Cleared before the snackbar is stored, so the new billing snackbar counts as
                    // present and holds back doChecks.
                    mIsSnackbarBeingRemoved = false;
                    mSnackbarInstance = SNACKBAR_BILLING;
                    mSnackbar = Snackbar.make(mCoordinatorLayout, msg, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.action_continue, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    snackbarAction(mSnackbarInstance);
                                }
                            });
                    mSnackbar.show();
                }
            }
        });

        mPackageManager = getPackageManager();

        // Display Welcome Activity if first time after installation
        final SharedPreferences preferences = CulebraTesterApplication.getPreferences(this);
        // The welcome screen is shown unless the preference both exists and is true.
        if (!preferences.contains("com.renrinia.android.culebratester.PREFERENCE_WELCOME_SHOWED") ||
                !preferences.getBoolean("com.renrinia.android.culebratester.PREFERENCE_WELCOME_SHOWED", false)) {
            WelcomeActivity.start(this);
        }
    }

    /**
     * Returns true only when startService reported a component, meaning the URL list was written.
     * It returns false when the service fails to start or no usable network exists, and each of
     * those cases leaves a snackbar behind.
     */
    private boolean checkNetworkIsConnectedAndStartService() {
        Intent intent;
        int port;
        // On an emulator, the connectivity check is skipped and the service is started straight
        // away.
        if (BuildUtils.isEmulator()) {
            mIsNetworkConnected = true;
            intent = UiAutomatorHelperService.getIntent();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            // Port read from the default shared preferences, falling back to 9999 when unset.
            port = pref.getInt("port", 9999);
            intent.putExtra("port", port);
            // startService returns null when no matching service exists, which is treated as a
            // failed start.
            if (startService(intent) != null) {
                mMessage.setText(R.string.msg_service_started);
                mMessage.append("\n\n");
                boolean localhostAdded = false;
                for (String ip : NetworkUtils.obtainLocalIpAddresses(false)) {
                    // All emulator endpoint addresses collapse into a single localhost line. For
                    // example, two such addresses with port 9999 give one localhost:9999 line,
                    // plus the adb forward hint added below. Any other address gets its own URL.
                    if ("192.168.232.2".equals(ip) || "192.168.200.2".equals(ip) ||
                            "10.0.2.15".equals(ip)) {
                        // QEMU endpoints
                        if (!localhostAdded) {
                            localhostAdded = true;
                            mMessage.append(Html.fromHtml("<small>http://localhost:" + port + "</small><br>"));
                        }
                    } else {
                        mMessage.append(Html.fromHtml("<small>" + "http://" + ip + ":" + port + "</small>" +
                                "<br>"));
                    }
                }
                if (localhostAdded) {
                    mMessage.append(Html.fromHtml("<br>You may need to run:" +
                            "<br><br>" +
                            "<small>$ adb forward tcp:" + port + " tcp:" + port + "</small>"));
                }
                return true;
            }
            // This failure snackbar has no action and is not stored in mSnackbar, so it does not
            // block later doChecks runs.
            mSnackbarInstance = SNACKBAR_START_SERVICE_FAILED;
            Snackbar.make(mMessage, R.string.msg_couldnt_start_service, Snackbar.LENGTH_INDEFINITE).show();
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
            int networkInfoType = -1;
            if (networkInfo != null) {
                networkInfoType = networkInfo.getType();
            }
            // A mobile data connection counts as unusable, just like no connection at all.
            if (networkInfo != null && networkInfo.isConnected() &&
                    networkInfoType != ConnectivityManager.TYPE_MOBILE) {
                mIsNetworkConnected = true;
                intent = UiAutomatorHelperService.getIntent();
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                port = pref.getInt("port", 9999);
                intent.putExtra("port", port);
                if (startService(intent) != null) {
                    mMessage.setText(R.string.msg_service_started);
                    mMessage.append("\n\n");
                    // On API 23 and above, the active network's link addresses are listed off the
                    // UI thread by ShowServiceInfoTask.
                    if (Build.VERSION.SDK_INT >= 23) {
                        Network activeNetwork = connectivityManager.getActiveNetwork();
                        if (activeNetwork != null) {
                            LinkProperties linkProperties = connectivityManager.getLinkProperties(activeNetwork);
                            new ShowServiceInfoTask(mMessage, port).execute(linkProperties.getLinkAddresses());
                        } else {
                            Log.e(TAG, "Couldn't get active network");
                            mMessage.append(getString(R.string.msg_no_information_available));
                        }
                    } else {
                        // Below API 23, Wi-Fi shows the single IPv4 address from WifiInfo, and
                        // Ethernet lists the local addresses. Other network types show no URL, yet
                        // the method still returns true.
                        if (networkInfoType == ConnectivityManager.TYPE_WIFI) {
                            WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                            if (wifiInfo != null) {
                                String ip = Formatter.formatIpAddress(wifiInfo.getIpAddress());
                                mMessage.append(Html.fromHtml("<small>" + "http://" + ip + ":" + port + "</small>" +
                                        "<br>"));
                            } else {
                                Log.e(TAG, "Couldn't get wifiInfo");
                                mMessage.append(getString(R.string.msg_no_information_available));
                            }
                        } else if (networkInfoType == ConnectivityManager.TYPE_ETHERNET) {
                            for (String ipStr : NetworkUtils.obtainLocalIpAddresses(true)) {
                                mMessage.append(Html.fromHtml("<small>" + "http://" + ipStr + ":" + port + "</small>" +
                                        "<br>"));
                            }
                        } else {
                            Log.w(TAG, "Unhandled network info type: " + networkInfoType);
                        }
                    }
                    return true;
                }
                mSnackbarInstance = SNACKBAR_START_SERVICE_FAILED;
                Snackbar.make(mMessage, R.string.msg_couldnt_start_service, Snackbar.LENGTH_INDEFINITE).show();
            } else {
                // No usable network: an actionable snackbar offers to open the Wi-Fi settings.
                Log.e(TAG, getString(R.string.msg_network_is_not_connected));
                mIsSnackbarBeingRemoved = false;
                mSnackbarInstance = SNACKBAR_NETWORK_CONNECTION;
                mSnackbar = Snackbar.make(mMessage, R.string.msg_network_is_not_connected, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.action_connect, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                snackbarAction(mSnackbarInstance);
                            }
                        });
                mSnackbar.show();
            }
        }
        return false;
    }

    private void checkInstrumentationPresent() {
        // Stores the lookup result so doChecks can skip this step later. When the instrumentation
        // is found, a short snackbar is shown and left unstored. When it is missing, an indefinite
        // snackbar with an install action is stored and shown.
        mInstrumentationInfo = PackageUtils.isInstrumentationPresent(this);
        if (mInstrumentationInfo != null) {
            mSnackbarInstance = SNACKBAR_INSTRUMENTATION_INSTALLED;
            Snackbar.make(mCoordinatorLayout, R.string.msg_instrumentation_was_found, Snackbar.LENGTH_SHORT).show();
        } else {
            mIsSnackbarBeingRemoved = false;
            mSnackbarInstance = SNACKBAR_INSTRUMENTATION_NOT_INSTALLED;
            mSnackbar = Snackbar.make(mCoordinatorLayout, R.string.msg_instrumentation_not_installed, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.action_install, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbarAction(mSnackbarInstance);
                        }
                    });
            mSnackbar.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "Setting screen name: " + TAG);
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, null);

        // The message is reset before the checks run, so URLs from an earlier resume never linger.
        mMessage.setText(R.string.msg_initializing);

        doChecks();
    }

    /**
     * Does all checks done on resuming.
     * <p/>
     * It's a wrapper to ensure no checks are done if a {@link Snackbar} is present.
     */
    private void doChecks() {
        // The whole sequence is skipped while an actionable snackbar is waiting; its action calls
        // doChecks again.
        if (!isSnackbarPresent()) {
            if (checkNetworkIsConnectedAndStartService()) {
                if (mInstrumentationInfo == null) {
                    // Checked again before the instrumentation step so that it does not replace an
                    // actionable snackbar that appeared in the meantime.
                    if (!isSnackbarPresent()) {
                        checkInstrumentationPresent();
                    }
                }
            }
        }
    }

    private boolean isSnackbarPresent() {
        // True only for a stored snackbar that is still shown or queued and whose action has not
        // yet been taken.
        return mSnackbar != null && !mIsSnackbarBeingRemoved && mSnackbar.isShownOrQueued();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing helper and clears the reference, so a repeated destroy does
        // nothing.
        if (mIabHelper != null) {
            mIabHelper.dispose();
            mIabHelper = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        final int id = item.getItemId();

        // Every menu selection is logged to Firebase before dispatch, including items that fall
        // through to super.
        final Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item.getTitle().toString());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "menu item");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        boolean ret;
        if (id == R.id.action_welcome) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction(item.toString())
                    .build());
            startWelcome();
            ret = true;
        } else if (id == R.id.action_documentation) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction(item.toString())
                    .build());
            goToDocumentation();
            ret = true;
        } else if (id == R.id.action_settings) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction(item.toString())
                    .build());
            startSettingsActivity();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void startWelcome() {
        WelcomeActivity.start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored; the thanks snackbar appears whenever the email activity returns.
        switch (requestCode) {
            case EMAIL_SENT_REQUEST_CODE:
                mSnackbarInstance = SNACKBAR_EMAIL_SENT;
                Snackbar.make(mMessage, R.string.email_msg_thanks, Snackbar.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // On D-pad devices, DPAD center triggers the pending snackbar's action. It dismisses the
        // snackbar first, then runs the action for the current tag. Other keys, and any key when
        // no snackbar is pending, go to super.
        if (isSnackbarPresent()) {
            Log.d(TAG, "onKeyUp: snackbar present");
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    mSnackbar.dismiss();
                    snackbarAction(mSnackbarInstance);
                    return true;
            }
        } else {
            Log.d(TAG, "onKeyUp: snackbar not present");
        }
        return super.onKeyUp(keyCode, event);
    }

    private void goToDocumentation() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(WIKI_URL));
        startActivity(browserIntent);
    }

    private void startSettingsActivity() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * mPackageManager is assigned in onCreate. mIabHelper lives from onCreate to onDestroy.
     * mIsIabSetup records whether billing setup succeeded.
     */
    private PackageManager mPackageManager;
    private IabHelper mIabHelper;
    private boolean mIsIabSetup;

    private void sendEmail() {
        Intent email = new Intent(Intent.ACTION_SENDTO);
        String subject = getString(R.string.email_subject);
        String body = getString(R.string.email_body);
        // Builds a mailto URI with the recipient, subject and body each URI-encoded. ACTION_SENDTO
        // with a mailto URI targets only email apps.
        StringBuilder uri = new StringBuilder("mailto:" + Uri.encode(EMAIL_RECIPIENT));
        uri.append("?subject=");
        uri.append(Uri.encode(subject));
        uri.append("&body=");
        uri.append(Uri.encode(body));
        email.setData(Uri.parse(uri.toString()));
        try {
            startActivityForResult(email, EMAIL_SENT_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            mSnackbarInstance = SNACKBAR_EMAIL_CANNOT_SEND;
            Snackbar.make(mMessage, String.format("%s: %s",
                    getString(R.string.email_error_msg_cannot_send), e.getLocalizedMessage()), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Displays service information.
     * <p/>
     * As it can take a little while on some physical interfaces it's done on an {@code AsyncTask}.
     */
    private static class ShowServiceInfoTask extends AsyncTask<List<LinkAddress>, String, Void> {
        private final TextView mMessage;
        private int mPort;

        /**
         * Constructor
         *
         * @param message the TextView in the UI to which messages will be shown
         * @param port    the port
         */
        public ShowServiceInfoTask(TextView message, int port) {
            mMessage = message;
            mPort = port;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Runs on the UI thread and appends one URL line for each address published from the
            // background thread.
            mMessage.append(Html.fromHtml("<small>" + "http://" + values[0] + ":" + mPort + "</small>" +
                    "<br>"));
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<LinkAddress>... linkAddressesArray) {
            if (Build.VERSION.SDK_INT >= 21) {
                for (LinkAddress linkAddress : linkAddressesArray[0]) {
                    final InetAddress inetAddress = linkAddress.getAddress();
                    boolean isIpv6 = inetAddress instanceof Inet6Address;
                    // IPv6 hosts are wrapped in brackets so that the host:port URL parses.
                    // getHostName may do a reverse lookup, which is why this loop runs in the
                    // background.
                    String ip = (isIpv6 ? "[" : "") + inetAddress.getHostName() + (isIpv6 ? "]" : "");
                    publishProgress(ip);
                }
            } else {
                // Below API 21, a single placeholder line is published in place of addresses.
                publishProgress("Unsupported for API < 21");
            }
            return null;
        }
    }
}
