/*
 * Stand-in for the social sign-in and share SDK's client, which OrderCompleteActivity holds. It
 * keeps the token and expiry it is given, signs in at once with a token of its own making, and
 * answers a post by calling back with what it was sent. Nothing leaves the machine.
 */
package com.a.a;

import android.app.Activity;
import android.os.Bundle;

import java.util.UUID;

public class b {
    private static final long SESSION_MILLIS = 60L * 60L * 1000L;

    private String token;
    private long expires;

    /** Sets the access token of a stored session. */
    public void a(String accessToken) {
        this.token = accessToken;
    }

    /** Sets the expiry (milliseconds since the epoch) of a stored session. */
    public void a(long accessExpires) {
        this.expires = accessExpires;
    }

    /** @return the access token of the session */
    public String b() {
        return this.token;
    }

    /** @return the expiry of the session */
    public long c() {
        return this.expires;
    }

    private boolean isSessionValid() {
        return this.token != null && (this.expires == 0 || this.expires > System.currentTimeMillis());
    }

    /** Signs in with the given permissions, keeping a still valid session. */
    public void a(Activity activity, String[] permissions, d listener) {
        if (!isSessionValid()) {
            this.token = UUID.randomUUID().toString();
            this.expires = System.currentTimeMillis() + SESSION_MILLIS;
        }
        final Bundle values = new Bundle();
        values.putString("access_token", this.token);
        values.putLong("expires", this.expires);
        listener.a(values);
    }

    /** Posts the parameters under the action; answers with them, or an error without a session. */
    public void a(Activity activity, String action, Bundle parameters, d listener) {
        if (!isSessionValid()) {
            listener.a(new a("No session for " + action));
            return;
        }
        final Bundle values = new Bundle(parameters);
        values.putString("action", action);
        listener.a(values);
    }
}
