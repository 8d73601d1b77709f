/*
 * Supplies the pages of a ViewPager: one page per entry of the info page list, then one final
 * control page. An info page shows either a web view or a server image loaded by ImageLoadTask,
 * plus a top button that fades out the whole pager. The control page shows a cached background or
 * a default drawable. It also has four buttons: jump to the first page, return to MainActivity,
 * fade out the pager, and choose a language. Each of these buttons is hidden when the matching
 * boolean extra is true. The activity and server fields are package-visible because
 * LanguageClickListener, LanguageSelectListener and QrScanClickListener read them through the
 * adapter.
 */
package smo.smoandroid.smartorder.infopage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.ByteArrayInputStream;
import java.util.List;

import smo.smoandroid.smartorder.OrderActivity;
import smo.smoandroid.smartorder.R;
import smo.smoandroid.smartorder.model.CachedBitmap;
import smo.smoandroid.smartorder.model.InfoPage;
import smo.smoandroid.smartorder.order.ImageLoadTask;
import smo.smoandroid.smartorder.util.AppHelper;

/**
 * The pager - adapter must manage it's own.
 * Views. Access to the activity is needed for starting.
 * New activities and interaction with the activity results.
 *
 */
public final class InfoPagerAdapter extends PagerAdapter
{
    /**
     * OrderActivity.
     */
    OrderActivity activity;

    /**
     * List of info pages.
     */
    private List items;

    /**
     * Image URL of the control page background.
     */
    private String backgroundImageUrl;

    /**
     * Server the images are loaded from.
     */
    String server;

    /**
     * Constructor.
     * @param items List
     * @param activity OrderActivity
     * @param server String
     * @param backgroundImageUrl String
     */
    public InfoPagerAdapter(final List items,
                            final OrderActivity activity,
                            final String server,
                            final String backgroundImageUrl)
    {
        this.items = items;
        this.activity = activity;
        this.server = server;
        this.backgroundImageUrl = backgroundImageUrl;
    }

    @Override
    public int getCount()
    {
        // The extra page is the control page. With 3 info pages the pager has 4 positions, with
        // positions 0 to 2 for info pages and 3 for the control page.
        return items.size() + 1;
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object)
    {
        // instantiateItem returns the inflated page view itself as its key object, so identity
        // comparison is enough.
        return (view == (View) object);
    }

    /**
     * The object is the page view that instantiateItem added to the pager, so the same view is
     * removed here.
     */
    @Override
    public void destroyItem(final View container, final int position,
                         final Object object)
    {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(final View collection,
                          final int position)
    {
        // LayoutInflater must be called in the ViewPager
        // context.
        LayoutInflater inflater =
                (LayoutInflater)
                collection.getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        // The page is inflated without a parent and added to the pager by hand right after the
        // lookups.
        FrameLayout view = (FrameLayout)
                inflater.inflate(R.layout.infopage, null);
        Button menuTop = (Button) view.findViewById(
                R.id.infopage_button_menutop);
        ImageView imageView =
                (ImageView) view.findViewById(
                        R.id.infopage_imageview);
        LinearLayout buttons =
                (LinearLayout) view.findViewById(
                        R.id.infopage_buttons);
        ((ViewPager) collection).addView(view, 0);
        WebView webView = (WebView) view.findViewById(
                R.id.infopage_webview);

        // Any position below the list size is an info page. The single remaining position is the
        // control page.
        if (position < items.size())
        {
            menuTop.setVisibility(View.VISIBLE);
            // The listener is bound to the pager, so tapping this button fades out the whole pager
            // rather than the page.
            menuTop.setOnClickListener(
                    new HideViewClickListener(collection));
            // Hide the menu buttons.
            buttons.setVisibility(View.INVISIBLE);
            // The list is untyped, so each entry is cast to InfoPage.
            InfoPage page = (InfoPage) items.get(position);
            // An image file name starting with "http", in any case, is loaded as a web page; all
            // other names are loaded from server.
            if (page.getImageFileName().toLowerCase()
                    .startsWith("http"))
            {
                // Display URL.
                imageView.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                webView.setWebViewClient(
                        new InfoWebViewClient());
                webView.getSettings()
                        .setJavaScriptEnabled(true);
                webView.loadUrl(page
                        .getImageFileName());
            }
            else
            {
                webView.setVisibility(View.INVISIBLE);
                imageView.setVisibility(View.VISIBLE);
                ImageLoadTask imageTask =
                        new ImageLoadTask(activity,
                                          server,
                                          page
                                          .getImageFileName(),
                                          page.getImageCrc(),
                                          imageView);
                // The image arrives asynchronously, so the view may show nothing until the task
                // finishes.
                imageTask.execute();
            }
        }
        else
        {
            webView.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
            menuTop.setVisibility(View.INVISIBLE);
            // This stays true unless a cached background is found. It then selects the bundled
            // drawable, stretched to the view's bounds.
            boolean defaultFrame = true;
            // Try to load the configured background.
            if (backgroundImageUrl != null)
            {
                // The image URL is sanitized before use as a lookup name, with
                // "infoPageBackGroundCRC" as the second argument.
                CachedBitmap infoPageBackground =
                        CachedBitmap.load(activity,
                                          AppHelper
                                          .sanitizeName(
                                                  backgroundImageUrl),
                                          "infoPageBackGroundCRC");
                // load returns null when nothing is cached under that name, so the default
                // drawable is used.
                if (infoPageBackground != null)
                {
                    // If the cached bytes cannot be decoded, decodeStream returns null. The view
                    // then gets no bitmap and the default drawable is not applied, because the
                    // flag is already cleared.
                    Bitmap bitmap = BitmapFactory
                            .decodeStream(
                                    new ByteArrayInputStream(
                                            infoPageBackground
                                            .getImageBytes()));
                    imageView.setImageBitmap(bitmap);
                    defaultFrame = false;
                }
            }
            if (defaultFrame)
            {
                imageView.setImageResource(
                        R.drawable.controlpage6);
                imageView.setScaleType(
                        ImageView.ScaleType.FIT_XY);
            }
            buttons.setVisibility(View.VISIBLE);
            Button infoPages = (Button) buttons.findViewById(
                    R.id.infopage_button_informationpages);
            // This button moves the pager to position 0, the first info page.
            infoPages.setOnClickListener(
                    new ShowFirstPageClickListener(collection));
            // Bundle.getBoolean returns false for a missing key, so each button is shown unless
            // its extra is explicitly true.
            if (activity.getExtras()
                    .getBoolean("removeINFOPAGESBUTTON"))
            {
                infoPages.setVisibility(View.INVISIBLE);
            }
            Button qrScan = (Button) buttons.findViewById(
                    R.id.infopage_button_qrscan);
            // The QR button returns to MainActivity and finishes the order activity.
            qrScan.setOnClickListener(
                    new QrScanClickListener(this));
            if (activity.getExtras()
                    .getBoolean("removeSCANQRBUTTON"))
            {
                qrScan.setVisibility(View.INVISIBLE);
            }
            Button menu = (Button) buttons.findViewById(
                    R.id.infopage_button_menu);
            // The menu button fades out the pager, which uncovers the views beneath it.
            menu.setOnClickListener(
                    new HideMenuClickListener(collection));
            if (activity.getExtras()
                    .getBoolean("removeMENUBUTTON"))
            {
                menu.setVisibility(View.INVISIBLE);
            }
            Button changeLanguage = (Button)
                    buttons.findViewById(
                            R.id.infopage_button_changelanguage);
            changeLanguage.setOnClickListener(
                    new LanguageClickListener(this));
            if (activity.getExtras()
                    .getBoolean("removeLANGUAGEBUTTON"))
            {
                changeLanguage.setVisibility(View.INVISIBLE);
            }
        }
        // The same view is the object later passed to isViewFromObject and destroyItem.
        return view;
    }
}
