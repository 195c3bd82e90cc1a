/*
 * Welcome screen that callers open through start(). Its button stores PREFERENCE_WELCOME_SHOWED as
 * true in the default preferences and finishes the screen.
 */
package com.renrinia.android.culebratester;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Welcomes the user; its button records that the welcome was shown and closes the screen.
 */
public class WelcomeActivity extends AppCompatActivity {
    /**
     * Key in the default preferences. Once it is true, launching the main screen no longer opens
     * this one, as the first-launch test checks.
     */
    public static final String PREFERENCE_WELCOME_SHOWED = "com.renrinia.android.culebratester.PREFERENCE_WELCOME_SHOWED";

    public static void start(Context context) {
        context.startActivity(new Intent(context, WelcomeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.welcome_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so finishing right after does not lose the flag.
                CulebraTesterApplication.getPreferences(WelcomeActivity.this).edit()
                        .putBoolean(PREFERENCE_WELCOME_SHOWED, true).apply();
                finish();
            }
        });
    }
}
