// Stand-in for Google sign-in (com.google.android.gms:play-services-auth): builds the sign-in intent. No
// real account chooser exists here; whoever answers the intent returns the chosen account name in the
// result's AccountManager.KEY_ACCOUNT_NAME extra.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import java.util.ArrayList;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final String packageName;
    private final GoogleSignInOptions options;

    GoogleSignInClient(String packageName, GoogleSignInOptions options) {
        this.packageName = packageName;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra(Intent.EXTRA_PACKAGE_NAME, packageName)
                .putStringArrayListExtra("scopes", new ArrayList<>(options.scopes));
    }
}
