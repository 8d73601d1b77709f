/*
 * Stand-in for the Facebook Android SDK's com.facebook.android.FacebookError: an error the share
 * client reports. Nothing here talks to any service.
 */
package com.facebook.android;

public class FacebookError extends Exception {
    public FacebookError(String message) {
        super(message);
    }
}
