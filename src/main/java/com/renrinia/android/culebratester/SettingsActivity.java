/*
 * Shows the saved port in an edit field and, on save, parses and range-checks it before storing it
 * under the "port" preference key and closing the screen. An invalid entry leaves the screen open
 * with an error on the field.
 */
package com.renrinia.android.culebratester;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

/**
 * Changes the port the service listens on.
 */
public class SettingsActivity extends AppCompatActivity {
    private EditText mPort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        final SharedPreferences preferences = CulebraTesterApplication.getPreferences(this);
        mPort = (EditText) findViewById(R.id.port);
        // With no port saved yet, the field shows 9999.
        mPort.setText(String.valueOf(preferences.getInt("port", 9999)));
        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int port;
                try {
                    port = Integer.parseInt(mPort.getText().toString().trim());
                } catch (NumberFormatException e) {
                    // -1 sends unparsable text, such as letters or an empty field, into the range
                    // check below, so both failures show the same error.
                    port = -1;
                }
                // Only 1 to 65535 is kept. For example, 0 and 65536 are rejected, and then nothing
                // is stored and the screen stays open.
                if (port < 1 || port > 65535) {
                    mPort.setError(getString(R.string.msg_invalid_port));
                    return;
                }
                preferences.edit().putInt("port", port).apply();
                finish();
            }
        });
    }
}
