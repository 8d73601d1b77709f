/*
 * Applies a language chosen in the language dialog. It always closes the dialog. When the chosen
 * code differs from the current locale, it sets the new language through AppHelper. It then shows
 * an indeterminate progress dialog that cannot be cancelled, and starts a DetailsFetchTask with
 * that dialog, the activity, its identifier and the adapter's server. Picking the language already
 * in use only closes the dialog.
 */
package smo.smoandroid.smartorder.infopage;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.List;

import smo.smoandroid.smartorder.R;
import smo.smoandroid.smartorder.order.DetailsFetchTask;
import smo.smoandroid.smartorder.util.AppHelper;

final class LanguageSelectListener implements DialogInterface.OnClickListener
{
    /**
     * Language list.
     */
    private final List languages;

    /**
     * LanguageClickLister.
     */
    private LanguageClickListener owner;

    /**
     * Constructor.
     * @param languageClickListener LanguageClickListener
     * @param languages List
     */
    LanguageSelectListener(
            final LanguageClickListener languageClickListener,
            final List languages)
    {
        this.owner = languageClickListener;
        this.languages = languages;
    }

    @Override
    public void onClick(final DialogInterface dialog,
                        final int which)
    {
        // Set the selected language.
        dialog.dismiss();
        // which is the tapped row index and matches an index in the code list used to build the
        // dialog rows.
        String newLanguage = (String) languages.get(which);
        if (!AppHelper.getLocale()
                .equals(newLanguage))
        {
            // The language is set before the fetch starts, so the task runs with the new language
            // already in place.
            AppHelper.setLanguage(newLanguage);
            // Show progress while the data is loaded again.
            ProgressDialog progressDialog =
                    ProgressDialog.show(owner.adapter.activity,
                            owner.adapter.activity.getString(
                                    R.string.progressdialog_orderactivity_loaddata_title),
                                             owner.adapter.activity.getString(
                                                     R.string.progressdialog_orderactivity_loaddata_message),
                                             true, false);
            // The task takes the progress dialog, the activity identifier and the server of the
            // adapter.
            DetailsFetchTask loadFileTask =
                    new DetailsFetchTask(progressDialog,
                            owner.adapter.activity,
                            owner.adapter.activity
                                    .getIdentifier(),
                            owner.adapter.server);
            // The task runs asynchronously. The progress dialog is handed to it and is not
            // dismissed here.
            loadFileTask.execute();
        }

    }
}
