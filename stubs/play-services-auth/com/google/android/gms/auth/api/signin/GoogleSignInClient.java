// Stand-in for Google Sign-In's client (play-services-auth, which the registry does not serve):
// the app only keeps a reference to one in AppSession and calls nothing on it.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInClient {
}
