// Stand-in for Google sign-in (com.google.android.gms:play-services-auth). No real authentication: the
// account named in a sign-in result is recorded, with the scopes its client asked for and a fresh
// random token, in this stand-in's own preferences, where getLastSignedInAccount finds it.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class GoogleSignIn {

    private static final String PREFS = "gms_sign_in_standin";
    /** The last client made: its application records the sign-in result, with the scopes it asked for. */
    private static Context appContext;
    private static Set<String> requestedScopes = new LinkedHashSet<>();

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String email = prefs.getString("email", null);
        if (email == null) {
            return null;
        }
        return new GoogleSignInAccount(email, prefs.getStringSet("scopes", new HashSet<>()), prefs.getString("token", null));
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        requestedScopes = options.scopes;
        return new GoogleSignInClient(activity.getPackageName(), options);
    }

    /**
     * The result of the sign-in intent: a Task that completes with the account it names, or fails
     * when it names none (the user backed out).
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        String email = data != null ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
        if (email == null || appContext == null) {
            source.setException(new IllegalStateException("Sign-in was cancelled"));
        } else {
            Set<String> scopes = new LinkedHashSet<>(requestedScopes);
            String token = UUID.randomUUID().toString();
            appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString("email", email)
                    .putStringSet("scopes", scopes)
                    .putString("token", token)
                    .commit();
            source.setResult(new GoogleSignInAccount(email, scopes, token));
        }
        return source.getTask();
    }
}
