/*
 * Stand-in for the social sign-in and share SDK's callback (the app names it com.a.a.d): a() is a
 * cancel, a(Bundle) a completion with its values, a(a) and a(e) the two kinds of error.
 */
package com.a.a;

import android.os.Bundle;

public interface d {
    void a();

    void a(Bundle values);

    void a(a error);

    void a(e error);
}
