// Stand-in for Google Play services auth (com.google.android.gms:play-services-auth-base), called by
// google-api-client-android's GoogleAccountCredential. No real authentication: the token is the one the
// sign-in stand-in recorded for the signed-in account, given only for scopes that sign-in granted.
package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    /** scope is "oauth2:" followed by space-separated scope URIs. */
    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || !account.getEmail().equals(accountName)) {
            throw new UserRecoverableAuthException("NeedPermission", new Intent(GoogleSignInClient.ACTION_SIGN_IN));
        }
        Set<String> granted = new HashSet<>();
        for (Scope s : account.getGrantedScopes()) {
            granted.add(s.getScopeUri());
        }
        for (String wanted : scope.replaceFirst("^oauth2:", "").trim().split("\\s+")) {
            if (!granted.contains(wanted)) {
                throw new UserRecoverableAuthException("NeedPermission", new Intent(GoogleSignInClient.ACTION_SIGN_IN));
            }
        }
        return account.getIdToken();
    }

    /** The stand-in's token lasts as long as its sign-in, so there is no cached copy to drop. */
    public static void clearToken(Context context, String token) {
    }
}
