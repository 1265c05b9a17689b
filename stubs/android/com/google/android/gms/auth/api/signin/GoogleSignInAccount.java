// Stand-in for Play services' GoogleSignInAccount (play-services-auth, not served here). Java, because the
// callers use both getEmail() and the property form account. The sign-in screen's answer makes it
// (GoogleSignIn.getSignedInAccountFromIntent); getAccount() is the android Account named by the email.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final String email;
    private final String idToken;

    public GoogleSignInAccount(String email, String idToken) {
        this.email = email;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }

    public Account getAccount() {
        return new Account(email, "com.google");
    }
}
