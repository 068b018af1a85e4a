/*
 * Shows the app name in a single TextView, built in code as the entire screen with no layout
 * resource.
 */
package com.facebook.internal.app.hd.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The launcher screen, also opened by tapping a download notification.
 */
public class SplashScreenActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText(com.hzn.lib.R.string.app_name);
        setContentView(textView);
    }
}
