/*
 * Stand-in for the social sign-in and share SDK's dialog error type (the app names it com.a.a.e).
 * Nothing here talks to any service.
 */
package com.a.a;

public class e extends Exception {
    public e(String message) {
        super(message);
    }
}
