/*
 * Stand-in for the social sign-in and share SDK's error type (the app names it com.a.a.a): an
 * error the share client reports. Nothing here talks to any service.
 */
package com.a.a;

public class a extends Exception {
    public a(String message) {
        super(message);
    }
}
