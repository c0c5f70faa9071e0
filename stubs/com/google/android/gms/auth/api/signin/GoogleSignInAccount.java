// Stand-in for Google sign-in (com.google.android.gms:play-services-auth): a signed-in Google account with
// the scopes it granted and the token this stand-in handed it at sign-in.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInAccount {

    private final String email;
    private final Set<String> scopes;
    private final String idToken;

    GoogleSignInAccount(String email, Set<String> scopes, String idToken) {
        this.email = email;
        this.scopes = scopes;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public Account getAccount() {
        return new Account(email, "com.google");
    }

    public String getIdToken() {
        return idToken;
    }

    public Set<Scope> getGrantedScopes() {
        Set<Scope> granted = new LinkedHashSet<>();
        for (String scope : scopes) {
            granted.add(new Scope(scope));
        }
        return granted;
    }
}
