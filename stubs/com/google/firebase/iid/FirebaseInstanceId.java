/*
 * Stand-in for Google's token service, which can't be reached here: the token is the one last
 * handed to the FCM service's onNewToken, else null.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private volatile String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    /** Stand-in only: kept from onNewToken. */
    public void setToken(String token) {
        this.token = token;
    }
}
