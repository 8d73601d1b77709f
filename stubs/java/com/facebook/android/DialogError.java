/*
 * Stand-in for the Facebook Android SDK's com.facebook.android.DialogError, the error of a dialog.
 * Nothing here talks to any service.
 */
package com.facebook.android;

public class DialogError extends Exception {
    public DialogError(String message) {
        super(message);
    }
}
