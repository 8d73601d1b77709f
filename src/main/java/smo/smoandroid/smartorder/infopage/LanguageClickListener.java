/*
 * Opens a single-choice dialog listing the activity's languages, each named in its own language,
 * with the current locale preselected. The choice is handled by LanguageSelectListener, which gets
 * the raw language codes so the index of the chosen row maps back to a code.
 */
package smo.smoandroid.smartorder.infopage;

import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import smo.smoandroid.smartorder.R;
import smo.smoandroid.smartorder.util.AppHelper;

final class LanguageClickListener implements View.OnClickListener
{

    /**
     * Page adapter.
     */
    InfoPagerAdapter adapter;

    /**
     * Constructor.
     * @param infoPagerAdapter InfoPagerAdapter
     */
    LanguageClickListener(final InfoPagerAdapter infoPagerAdapter)
    {
        this.adapter = infoPagerAdapter;
    }

    @Override
    public void onClick(final View v)
    {
        // Build the localized language names.
        int checked = 0;
        List<String> languages = adapter.activity.getLanguages();
        List<String> localizedNames = new ArrayList<String>();
        for (int i = 0; i < languages.size(); i++)
        {
            String language = languages.get(i);
            // If no code equals the current locale, the first entry stays preselected at index 0.
            if (language.equals(AppHelper.getLocale()))
            {
                checked = i;
            }
            Locale locale = new Locale(languages.get(i));
            // getDisplayLanguage with the same locale names each language in itself, so "de" shows
            // as "Deutsch" and "fr" as "français".
            localizedNames.add(locale.getDisplayLanguage(locale));
        }
        AlertDialog.Builder builder =
                new AlertDialog.Builder(adapter.activity);
        builder.setTitle(adapter.activity
                .getString(R.string.languages_header));
        builder.setCancelable(true);
        // The names and the codes share one order, which is the only link between the chosen row
        // and its code.
        builder.setSingleChoiceItems(
                (String[]) localizedNames.toArray(
                        new String[localizedNames.size()]),
                                    checked,
                                    new LanguageSelectListener(this,
                                            languages));
        builder.create();
        // show creates and displays a dialog on its own, so the dialog built by create above is
        // not the one shown.
        builder.show();

    }

}
