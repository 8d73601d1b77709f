package smo.smoandroid.smartorder;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Stores the typed text as the comment of the option last toggled in an option group step.
 */
final class SearchTextWatcher2 implements TextWatcher
{
    /**
     * Activity.
     */
    private OrderActivity activity;

    /**
     * Constructor.
     * @param activity OrderActivity
     */
    SearchTextWatcher2(final OrderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(final CharSequence s,
                                  final int start,
                                  final int count,
                                  final int after)
    {
    }

    @Override
    public void onTextChanged(final CharSequence s,
                              final int start,
                              final int before,
                              final int count)
    {
    }

    @Override
    public void afterTextChanged(final Editable s)
    {
        // Surrounding whitespace is trimmed, so "  no ice " and "no ice" give the same comment.
        activity.pendingOrder.setComment(s.toString().trim());
    }
}
