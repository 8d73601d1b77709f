/*
 * Robolectric tests drive the ordering screen through its views. Each test opens the sample
 * business from a local BackOfficeServer, taps shelf images, order rows, footer and info-page
 * buttons, and checks the resulting texts, visibilities, drawables and started Intents. The static
 * helpers at the top find shelf rows, order rows and footer texts by resource id, so each test
 * reads as a series of taps and lookups. Some tests reopen the business with changed settings,
 * made by sampleWith or by text replacement in the sample data; these replace the shared server
 * field before opening again.
 */
package smo.smoandroid.smartorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backoffice.BackOfficeServer;
import backoffice.StartApp;
import smo.smoandroid.smartorder.model.CachedBitmap;
import smo.smoandroid.smartorder.model.Order;
import smo.smoandroid.smartorder.order.ImageLoadTask;
import smo.smoandroid.smartorder.util.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest extends AppTestBase {

    /** The sample business with the given settings changed. */
    static String sampleWith(String... keysAndValues) throws Exception {
        // Parses the whole sample data, edits the object under "demo" in place, then serialises
        // everything back, so other businesses in the data stay as they were.
        final JSONObject all = new JSONObject(BackOfficeServer.sampleData());
        final JSONObject demo = all.getJSONObject("demo");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Each value is read as a JSON literal by wrapping it in {"v":...}. So "\"true\"" is
            // stored as the string true, while "true" is stored as the boolean true. Keys and
            // values alternate, so an odd argument count throws ArrayIndexOutOfBoundsException on
            // the last key.
            demo.put(keysAndValues[i], new JSONObject("{\"v\":" + keysAndValues[i + 1] + "}").get("v"));
        }
        return all.toString();
    }

    /** Reopens the sample business from a stand-in serving the given data. */
    protected OrderActivity openBusiness(String data) throws Exception {
        // The running server is stopped before the field is replaced. The new one gets port 0 and
        // the given data, and the no-argument openBusiness then opens the business again.
        server.stop();
        server = new BackOfficeServer(0, data, false);
        return openBusiness();
    }

    static TableRow shelf(OrderActivity activity, int row) {
        // Row 0 selects the top shelf; any other value selects the bottom one.
        return (TableRow) activity.findViewById(row == 0 ? R.id.orderactivity_menuTopTableRow : R.id.orderactivity_menuBottomTableRow);
    }

    static void tapShelf(OrderActivity activity, int row, int index) {
        // The click goes to the image view inside the shelf entry, not to the entry itself. The
        // index counts entries from the left.
        shelf(activity, row).getChildAt(index).findViewById(R.id.orderactivity_menuitem_image).performClick();
    }

    static TableLayout orderRows(OrderActivity activity) {
        return (TableLayout) activity.findViewById(R.id.order_layout_rows);
    }

    static String text(View parent, int id) {
        // Throws ClassCastException if the id does not name a TextView inside the parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String footerTotal(OrderActivity activity) {
        return text(activity.findViewById(R.id.order_layout_footer), R.id.orderfooter_ordertotal);
    }

    @Test
    public void shelfShowsTheActiveItemsSortedWithPriceTagsAndImages() throws Exception {
        final OrderActivity activity = openBusiness();
        final TableRow top = shelf(activity, 0);
        // Espresso, Water, waiter (moved to the third place), Pizza; bill moves to the bottom row.
        assertEquals(4, top.getChildCount());
        assertEquals("€2.50", text(top.getChildAt(0), R.id.orderactivity_menuitem_price));
        // An empty price text marks the entry without a price, the waiter.
        assertEquals("", text(top.getChildAt(2), R.id.orderactivity_menuitem_price));
        assertEquals("€9.50", text(top.getChildAt(3), R.id.orderactivity_menuitem_price));
        final ImageView image = (ImageView) top.getChildAt(0).findViewById(R.id.orderactivity_menuitem_image);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // The image must come from the server: a bitmap made from the placeholder resource fails
        // this check.
        assertTrue(shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId() != R.drawable.imagenotfound);

        // A waiter set at the bottom still takes the third place of the top row, once.
        final OrderActivity moved = openBusiness(BackOfficeServer.sampleData().replace("\"target\": \"TOP\", \"start\": \"00:00:00\", \"end\": \"23:59:59\",\n"
                + "       \"imageFileName\": \"/images/waiter.png\"", "\"target\": \"BOTTOM\", \"start\": \"00:00:00\", \"end\": \"23:59:59\",\n"
                + "       \"imageFileName\": \"/images/waiter.png\""));
        // The replaced text moves the waiter's target from TOP to BOTTOM. The top row still holds
        // four entries with the unpriced one at index 2. The bottom row keeps the same count as
        // before, so the waiter is not shown a second time there.
        assertEquals(4, shelf(moved, 0).getChildCount());
        assertEquals("", text(shelf(moved, 0).getChildAt(2), R.id.orderactivity_menuitem_price));
        assertEquals(shelf(activity, 1).getChildCount(), shelf(moved, 1).getChildCount());
    }

    @Test
    public void shelfNameLabelsTakeTheConfiguredColours() throws Exception {
        // The values are JSON-quoted, so the settings are stored as strings.
        final OrderActivity activity = openBusiness(sampleWith("ShelfItemNameLabel", "\"true\"",
                "ShelfItemNameFontColour", "\"FF0000\"", "ShelfItemNameImageName", "\"transparent\""));
        final TextView name = (TextView) shelf(activity, 0).getChildAt(0).findViewById(R.id.orderactivity_menuitem_name);
        assertEquals("Espresso", name.getText().toString());
        // The six-digit colour FF0000 becomes the opaque int 0xFFFF0000; full alpha is added in
        // front.
        assertEquals(0xFFFF0000, name.getCurrentTextColor());
        assertEquals(R.drawable.img_pricetag6_transparent, shadowOf(name.getBackground()).getCreatedFromResId());
    }

    @Test
    public void simpleItemsAreAddedCountedListedAndRemoved() throws Exception {
        final OrderActivity activity = openBusiness();
        // Water is tapped twice but ends with quantity 1, while two taps on Espresso give quantity
        // 2. Water's row comes first because it was tapped first.
        tapShelf(activity, 0, 1); // Water, increment N
        tapShelf(activity, 0, 1);
        tapShelf(activity, 0, 0); // Espresso, increment YES
        tapShelf(activity, 0, 0);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.order_main).getVisibility());
        final TableLayout rows = orderRows(activity);
        assertEquals(2, rows.getChildCount());
        assertEquals("Water", text(rows.getChildAt(0), R.id.orderrow_title));
        assertEquals("1", text(rows.getChildAt(0), R.id.orderrow_quantity));
        assertEquals("Espresso", text(rows.getChildAt(1), R.id.orderrow_title));
        assertEquals("2", text(rows.getChildAt(1), R.id.orderrow_quantity));
        assertEquals("Double shot", text(rows.getChildAt(1), R.id.orderrow_description));
        // The row price is the line total: 2 × €2.50 = €5.00.
        assertEquals("€5.00", text(rows.getChildAt(1), R.id.orderrow_price));

        // Tapping an order row removes that line, leaving only the Espresso row.
        rows.getChildAt(0).performClick();
        assertEquals(1, orderRows(activity).getChildCount());
        assertEquals("Espresso", text(orderRows(activity).getChildAt(0), R.id.orderrow_title));

        // Three lines of one item with other options: only the tapped line goes.
        for (String option : new String[] {null, "Large", "Extra cheese"}) {
            // The null pass adds Pizza with its default option, and the other passes add one extra
            // option each. That gives rows Espresso, Pizza, Pizza Large and Pizza Extra cheese.
            tapShelf(activity, 0, 3);
            if (option != null) {
                OptionsTest.optionRow(activity, option).performClick();
            }
            OptionsTest.addButton(activity).performClick();
        }
        // Index 2 is the Large line. After it goes, the default Pizza sits at index 1 and the
        // Extra cheese one at index 2, each still listing the default Small option.
        orderRows(activity).getChildAt(2).performClick();
        assertEquals(3, orderRows(activity).getChildCount());
        assertEquals("* 1 Small", OptionsTest.orderOptions(activity, 1));
        assertEquals("* 1 Small\r\n* 1 Extra cheese", OptionsTest.orderOptions(activity, 2));
    }

    @Test
    public void footerShowsTheTotalWithItsServiceChargeAndOrderNowConfirms() throws Exception {
        OrderActivity activity = openBusiness();
        tapShelf(activity, 0, 2); // waiter, no price
        // With only the unpriced waiter in the order, the footer stays hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.order_layout_footer).getVisibility());
        tapShelf(activity, 0, 0); // Espresso 2.50 plus 10 %
        assertEquals(View.VISIBLE, activity.findViewById(R.id.order_layout_footer).getVisibility());
        // €2.50 plus the 10% service charge gives €2.75.
        assertEquals("€2.75", footerTotal(activity));
        assertEquals("Total (10.0% service charge)", text(activity.findViewById(R.id.order_layout_footer), R.id.orderfooter_total_text));

        activity.findViewById(R.id.orderheader_ordernow).performClick();
        final Intent confirm = nextStarted(activity);
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // The order holds both lines, the waiter and the Espresso.
        assertEquals(2, ((Order) confirm.getSerializableExtra("order")).getOrderItems().size());
        assertTrue(activity.isFinishing());

        // With the percentage set to zero and a fixed charge of 1.50, the total becomes 2.50 +
        // 1.50 = €4.00, and the label names the amount instead of a percentage.
        activity = openBusiness(sampleWith("ADDCHARGE_TO_ORDER_PERCENTAGE", "\"0\"", "ADDCHARGE_TO_ORDER_PRICE", "\"1.50\""));
        tapShelf(activity, 0, 0);
        assertEquals("€4.00", footerTotal(activity));
        assertEquals("Total (1.5 EUR service charge)", text(activity.findViewById(R.id.order_layout_footer), R.id.orderfooter_total_text));
    }

    static ViewGroup controlPage(ViewPager pager) {
        // Returns the first pager child whose button block is visible, or null if none is. Only
        // pages the pager has created are its children, so the control page must be among them.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.infopage_buttons).getVisibility() == View.VISIBLE) {
                return (ViewGroup) pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void infoPagesOpenAtTheControlPageWhoseButtonsWork() throws Exception {
        final OrderActivity activity = openBusiness();
        activity.findViewById(R.id.orderactivity_button_menutop).performClick();
        settle();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.infopage_viewpager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // The menu-top button opens the pager on item 2, the control page.
        assertEquals(2, pager.getCurrentItem());
        final ViewGroup control = controlPage(pager);

        control.findViewById(R.id.infopage_button_informationpages).performClick();
        settle();
        // The information-pages button goes back to item 0.
        assertEquals(0, pager.getCurrentItem());
        boolean imageShown = false;
        // Every info page shows either a web view, whose last loaded URL is checked, or an image.
        // The control page is left out of the image check, and at least one page must show a
        // bitmap.
        for (int i = 0; i < pager.getChildCount(); i++) {
            final ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.infopage_imageview);
            final WebView web = (WebView) pager.getChildAt(i).findViewById(R.id.infopage_webview);
            if (web.getVisibility() == View.VISIBLE) {
                assertEquals(server.url() + "/images/info2.png", shadowOf(web).getLastLoadedUrl());
            } else if (pager.getChildAt(i) != control) {
                imageShown |= image.getDrawable() instanceof BitmapDrawable;
            }
        }
        assertTrue(imageShown);

        control.findViewById(R.id.infopage_button_menu).performClick();
        // The menu button hides the whole pager.
        assertEquals(View.INVISIBLE, pager.getVisibility());

        control.findViewById(R.id.infopage_button_qrscan).performClick();
        // The QR scan button starts MainActivity and finishes this screen.
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void languageChoiceReloadsTheBusinessInThatLanguage() throws Exception {
        final OrderActivity activity = openBusiness();
        activity.findViewById(R.id.orderactivity_button_menutop).performClick();
        settle();
        final ViewGroup control = controlPage((ViewPager) activity.findViewById(R.id.infopage_viewpager));

        control.findViewById(R.id.infopage_button_changelanguage).performClick();
        AlertDialog dialog = latestDialog();
        // The dialog lists two languages.
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(0); // English, in use: nothing happens
        settle();
        // Choosing the language already in use starts no activity.
        assertNull(nextStarted(activity));

        control.findViewById(R.id.infopage_button_changelanguage).performClick();
        shadowOf(latestDialog()).clickOnItem(1);
        // Choosing the second entry starts the reload with locale "de" in its Intent and also
        // changes the app locale.
        final Intent reloaded = StartApp.waitForNextActivity(activity);
        assertEquals("de", reloaded.getStringExtra("locale"));
        assertEquals("de", AppHelper.getLocale());
    }

    @Test
    public void afterScanActionAndRemoveSettingsShapeTheInfoPages() throws Exception {
        // The booleans are left unquoted, so they are stored as JSON true. With the InfoPages
        // action set, the pager shows on opening at page 0 without any tap.
        final OrderActivity activity = openBusiness(sampleWith("AFTER_SCAN_QR_ACTION", "\"InfoPages\"",
                "REMOVESCANQRBUTTON", "true", "REMOVELANGUAGEBUTTON", "true"));
        settle();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.infopage_viewpager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(0, pager.getCurrentItem());
        // Moving to page 2 makes the pager create the control page, so controlPage can find it.
        pager.setCurrentItem(2);
        settle();
        final ViewGroup control = controlPage(pager);
        // Removed buttons are made INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, control.findViewById(R.id.infopage_button_qrscan).getVisibility());
        assertEquals(View.INVISIBLE, control.findViewById(R.id.infopage_button_changelanguage).getVisibility());
        assertEquals(View.VISIBLE, control.findViewById(R.id.infopage_button_menu).getVisibility());
    }

    @Test
    public void largeImagePreviewOpensAndClosesAndBackStepsOut() throws Exception {
        final OrderActivity activity = openBusiness();
        tapShelf(activity, 0, 3); // Pizza, with options
        final View options = activity.findViewById(R.id.orderactivity_options_main);
        assertEquals(View.VISIBLE, options.getVisibility());
        final TableLayout rows = (TableLayout) activity.findViewById(R.id.options_layout_rows);
        final View cheese = rows.getChildAt(2);
        // The option title text carries trailing spaces and a marker suffix as the row shows it.
        assertEquals("Extra cheese     *** V", text(cheese, R.id.optionrow_title));

        cheese.findViewById(R.id.optionrow_image).performClick();
        settle();
        final View preview = activity.findViewById(R.id.orderactivity_largeimagepreview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The preview title is looked up from the decor view, the whole window.
        assertEquals("Extra cheese", text(activity.getWindow().getDecorView(), R.id.orderactivity_largeimagepreview_title));
        final ImageView image = (ImageView) activity.findViewById(R.id.orderactivity_largeimagepreview_image);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        activity.findViewById(R.id.orderactivity_largeimagepreview_close).performClick();
        assertEquals(View.INVISIBLE, preview.getVisibility());

        // Back closes the preview, then the options screen, then leaves for the main screen.
        cheese.findViewById(R.id.optionrow_image).performClick();
        // The first back press closes only the preview and leaves the options screen open.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, preview.getVisibility());
        assertEquals(View.VISIBLE, options.getVisibility());
        // The second back press closes the options screen, and the third leaves for MainActivity.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, options.getVisibility());
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imagesAreCachedUnderTheirCrcAndMissingOnesShowThePlaceholder() throws Exception {
        final OrderActivity activity = openBusiness();
        // Opening the business caches the Espresso image under its sanitised path and the key
        // "espresso-1".
        assertNotNull(CachedBitmap.load(activity, AppHelper.sanitizeName("/images/espresso.png"), "espresso-1"));

        // With the server stopped, the first task can get its bitmap only from the cache, and the
        // second finds nothing anywhere.
        server.stop();
        final ImageView cachedView = new ImageView(activity);
        new ImageLoadTask(activity, server.url(), "/images/espresso.png", "espresso-1", cachedView).execute();
        final ImageView missingView = new ImageView(activity);
        new ImageLoadTask(activity, server.url(), "/images/missing.png", "missing-1", missingView).execute();
        settle();
        final Bitmap cached = ((BitmapDrawable) cachedView.getDrawable()).getBitmap();
        assertTrue(shadowOf(cached).getCreatedFromResId() != R.drawable.imagenotfound);
        final Bitmap missing = ((BitmapDrawable) missingView.getDrawable()).getBitmap();
        // A missing image shows the placeholder resource, and nothing is cached under its key.
        assertEquals(R.drawable.imagenotfound, shadowOf(missing).getCreatedFromResId());
        assertNull(CachedBitmap.load(activity, AppHelper.sanitizeName("/images/missing.png"), "missing-1"));
    }
}
