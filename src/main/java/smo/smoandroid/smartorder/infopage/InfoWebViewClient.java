package smo.smoandroid.smartorder.infopage;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps link navigation inside the info page WebView.
 */
final class InfoWebViewClient extends WebViewClient
{
    @Override
    public boolean shouldOverrideUrlLoading(
                                            final WebView view,
                                            final String url)
    {
        view.loadUrl(url);
        // The URL has already been loaded into the view here, so true keeps the WebView from
        // loading it again.
        return true;
    }

}
