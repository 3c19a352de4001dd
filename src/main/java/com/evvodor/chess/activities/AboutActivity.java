/*
 * Shows the about screen and writes the version label, followed by the installed versionName in
 * local digits, into txtVersion.
 */
package com.evvodor.chess.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evvodor.chess.R;
import com.evvodor.chess.common.AppUtils;

/**
 * The app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.txtVersion)).setText(getString(R.string.version) + " " + AppUtils.toLocalDigits(version));
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package info cannot be found, the trace is printed and txtVersion
            // keeps its layout text.
            e.printStackTrace();
        }
    }
}
