/*
 * Stand-in for the Facebook Android SDK's client, com.facebook.android.Facebook, which
 * OrderCompleteActivity holds. It keeps the token and expiry it is given, signs in at once with a
 * token of its own making, and answers a post by calling back with what it was sent. Nothing
 * leaves the machine.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {
    /**
     * Callback of a sign-in or a post: a cancel, a completion with its values, or one of the two
     * kinds of error.
     */
    public interface DialogListener {
        void onCancel();

        void onComplete(Bundle values);

        void onFacebookError(FacebookError error);

        void onError(DialogError error);
    }

    private static final long SESSION_MILLIS = 60L * 60L * 1000L;

    private String token;
    private long expires;

    /** Sets the access token of a stored session. */
    public void setAccessToken(String accessToken) {
        this.token = accessToken;
    }

    /** Sets the expiry (milliseconds since the epoch) of a stored session. */
    public void setAccessExpires(long accessExpires) {
        this.expires = accessExpires;
    }

    /** @return the access token of the session */
    public String getAccessToken() {
        return this.token;
    }

    /** @return the expiry of the session */
    public long getAccessExpires() {
        return this.expires;
    }

    private boolean isSessionValid() {
        return this.token != null && (this.expires == 0 || this.expires > System.currentTimeMillis());
    }

    /** Signs in with the given permissions, keeping a still valid session. */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        // Completes at once with a random token, unlike the SDK, which opens a sign-in dialog.
        if (!isSessionValid()) {
            this.token = UUID.randomUUID().toString();
            this.expires = System.currentTimeMillis() + SESSION_MILLIS;
        }
        final Bundle values = new Bundle();
        values.putString("access_token", this.token);
        values.putLong("expires", this.expires);
        listener.onComplete(values);
    }

    /** Posts the parameters under the action; answers with them, or an error without a session. */
    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        if (!isSessionValid()) {
            listener.onFacebookError(new FacebookError("No session for " + action));
            return;
        }
        // Answers at once with the parameters, unlike the SDK, which shows a dialog.
        final Bundle values = new Bundle(parameters);
        values.putString("action", action);
        listener.onComplete(values);
    }
}
