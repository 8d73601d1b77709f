/*
 * Hides the on-screen keyboard when the watched field loses focus. It asks the activity's input
 * method service to hide input for the window token of the field given at construction. Gaining
 * focus does nothing.
 */
package smo.smoandroid.smartorder;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class HideKeyboardFocusListener2 implements View.OnFocusChangeListener
{
    /**
     * Activity.
     */
    private OrderActivity activity;

    /**
     * EditText.
     */
    private final EditText editText;

    /**
     * Constructor.
     * @param activity OrderActivity
     * @param editText EditText
     */
    HideKeyboardFocusListener2(final OrderActivity activity,
                               final EditText editText)
    {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public final void onFocusChange(final View v,
                                    final boolean hasFocus)
    {
        if (!hasFocus)
        {
            InputMethodManager imm =
                    (InputMethodManager)
                    activity
                    .getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            // The flag argument 0 hides the keyboard whether it was opened explicitly or
            // implicitly, using the token of the stored field rather than the view that reported
            // the change.
            imm.hideSoftInputFromWindow(
                    editText
                    .getApplicationWindowToken(), 0);
        }
    }
}
