/*
 * Screen shown when the companion instrumentation package is missing; it offers to install it and
 * closes itself once the package is found. onCreate wires both the floating button and the inline
 * button to the same installInstrumentation call, which opens the package's page through a market
 * URI. Each time the screen comes back to the foreground, onResume checks for the package and, if
 * it is present, shows a persistent message whose action finishes the screen. onActivityResult
 * performs the same check for its request code and finishes directly.
 */
package com.renrinia.android.culebratester;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.renrinia.android.utils.PackageUtils;

public class InstallInstrumentationHelpActivity extends AppCompatActivity {
    private static final boolean DEBUG = false;

    private static final String TAG = "InstallInstrumentationHelpActivity";

    private CoordinatorLayout mCoordinatorLayout;
    private View mHelpText;
    private FloatingActionButton mFab;
    private Button mGetInstrumentationButton;

    private static final boolean IS_PRE_RELEASE = true;

    /**
     * onActivityResult finishes the screen only when this request code arrives and the
     * instrumentation is detected.
     */
    private static final int SECURITY_SETTINGS_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply the coordinator, toolbar, floating button and get-instrumentation
        // button ids, since each result is cast and used without a null check.
        setContentView(R.layout.activity_install_instrumentation_help);

        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        mHelpText = findViewById(R.id.install_instrumentation_help_text);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must become the support action bar before getSupportActionBar is called
        // below, or that call could return null and the up button would not be enabled.
        setSupportActionBar(toolbar);

        mFab = (FloatingActionButton) findViewById(R.id.fab);
        mFab.setEnabled(true);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                installInstrumentation();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Both buttons call the same method, so the user can start the install from either one.
        mGetInstrumentationButton = (Button) findViewById(R.id.get_instrumentation_button);
        mGetInstrumentationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installInstrumentation();
            }
        });
        mGetInstrumentationButton.setEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A non-null result means the instrumentation is installed. The check runs on every
        // resume, including returning from the market app, and the indefinite snackbar stays until
        // its continue action finishes the screen.
        if (PackageUtils.isInstrumentationPresent(this) != null) {
            Snackbar.make(mCoordinatorLayout, R.string.msg_instrumentation_installed, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.action_continue, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InstallInstrumentationHelpActivity.this.finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SECURITY_SETTINGS_REQUEST_CODE && PackageUtils.isInstrumentationPresent(this) != null) {
            finish();
        }
    }

    /**
     * The market URI names the instrumentation package by id, so the device's store app opens that
     * package's page.
     */
    private void installInstrumentation() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.renrinia.android.culebratester.test"));

        try {
          /*
           * Try to use Play Store to install the instrumentation
           */
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            String msg = getString(R.string.msg_play_store_not_found) + ": " + ex.getLocalizedMessage();
            Snackbar.make(mCoordinatorLayout, msg, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.action_exit, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InstallInstrumentationHelpActivity.this.finish();
                        }
                    })
                    .show();

        }
    }
}
