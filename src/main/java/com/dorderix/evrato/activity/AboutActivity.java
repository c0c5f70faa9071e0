/*
 * Builds the about screen once in onCreate: a back button, the app name, the installed version,
 * and four entries. Two entries open the privacy policy and the user agreement through MISC, and
 * the other two start the permission-description and feedback screens. Every view is looked up in
 * the evrato_activity_about layout, so setContentView has to run before any findViewById here.
 */
package com.dorderix.evrato.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorderix.evrato.utils.MISC;
import com.dhebgdafa.R;

/**
 * About screen opened by MainActivity's injected icon: app name, version, privacy policy, user
 * agreement, permission descriptions and feedback.
 */
public class AboutActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evrato_activity_about);

        findViewById(R.id.evrato_about_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Behaves like the system back key, which by default finishes this screen.
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.evrato_about_name)).setText(R.string.app_name);
        // Starts empty so that a failed lookup still fills the version label, showing an empty
        // version rather than "null".
        String version = "";
        try {
            // Flags 0 asks for no extra package details, since only versionName is read.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.evrato_about_version))
                .setText(String.format(getString(R.string.evrato_string_about_version), version));
        findViewById(R.id.evrato_about_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MISC.openPrivacyPolicy(AboutActivity.this);
            }
        });
        findViewById(R.id.evrato_about_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MISC.openUserAgreement(AboutActivity.this);
            }
        });
        findViewById(R.id.evrato_about_permissions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the permission list as a separate screen, so back returns here.
                startActivity(new Intent(AboutActivity.this, PermissionDescribe.class));
            }
        });
        findViewById(R.id.evrato_about_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AboutActivity.this, FeedbackActivity.class));
            }
        });
    }
}
