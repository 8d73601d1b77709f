/*
 * Tests for the start screen. Scanning a code URL fetches the business from the local back-office
 * server and opens its menu screen: business details go as intent extras, the menu and option sets
 * through AppHelper. The scanned code is stored with a timeout date, and a stored code lets the
 * open-menu button reopen the business until that date passes. A failed fetch shows a message and
 * deletes the stored code. Start-up stores the device position and address, or offers the location
 * settings, and without a network offers only to close. startMain, scan, dialogMessage and main
 * are inherited from AppTestBase.
 */
package smo.smoandroid.smartorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backoffice.BackOfficeServer;
import smo.smoandroid.smartorder.model.MenuItem;
import smo.smoandroid.smartorder.util.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /**
     * The same preferences file the tests elsewhere read and seed, "SmartOrderApp".
     */
    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SmartOrderApp", Context.MODE_PRIVATE);
    }

    /**
     * The date offset days from today as yyyy-MM-dd, the form the stored QRTimeout is compared
     * with; for example day(5) is five days ahead.
     */
    private static String day(int offset) {
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(calendar.getTime());
    }

    @Test
    public void startsAndShowsTheScanButton() {
        startMain();
        final Button scan = (Button) main.findViewById(R.id.mainactivity_button_qrscan);
        assertEquals(View.VISIBLE, scan.getVisibility());
        assertEquals(main.getString(R.string.mainactivity_button_qrscan), scan.getText().toString());
        // The open-menu button is not shown on this start.
        assertTrue(main.findViewById(R.id.mainactivity_button_openmenu).getVisibility() != View.VISIBLE);
    }

    @Test
    public void scanLoadsTheBusinessAndOpensItsMenu() throws Exception {
        startMain();
        // scan returns the intent that was started, or null when nothing was opened.
        final Intent intent = scan(server.url() + "/?id=demo");

        // A successful scan finishes the start screen and moves to the menu screen.
        assertEquals(OrderActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(7, intent.getIntExtra("businessId", 0));
        assertEquals("Harbour Cafe", intent.getStringExtra("businessName"));
        assertEquals("EUR", intent.getStringExtra("currency"));
        assertEquals(server.url(), intent.getStringExtra("server"));
        assertEquals("demo", intent.getStringExtra("identifier"));
        assertEquals("en", intent.getStringExtra("locale"));
        assertEquals(12, intent.getIntExtra("tableId", 0));
        assertEquals("Service", intent.getStringExtra("serviceChargeName"));
        assertEquals(10.0, intent.getDoubleExtra("serviceChargePercentage", 0), 0.001);
        // The list sizes below follow the sample business: two languages, two locations, three
        // payments and two info pages.
        assertEquals(2, intent.getStringArrayListExtra("languages").size());
        assertEquals(2, ((java.util.List) intent.getSerializableExtra("deliveryLocations")).size());
        assertEquals(3, ((java.util.List) intent.getSerializableExtra("preferredPayments")).size());
        assertEquals(2, ((java.util.List) intent.getSerializableExtra("infoPages")).size());
        assertEquals(20, intent.getIntExtra("OrderDeliveryMinutes", 0));
        assertTrue(intent.getBooleanExtra("DisplayPreferredPayments", false));
        assertTrue(intent.getBooleanExtra("enableAdditionalRequests", false));
        assertEquals("Board room", intent.getStringExtra("meetingRoomName"));
        assertEquals("Who is the order for?", intent.getStringExtra("confirmationText"));

        // The menu and the option sets are handed on through AppHelper.
        final java.util.List<MenuItem> items = AppHelper.getMenu().getSortedItems();
        assertEquals("Espresso", items.get(0).getTitle());
        assertEquals("waiter", items.get(2).getTitle());
        assertTrue(AppHelper.getOptionSets().containsKey("1"));
        assertEquals("Europe/Berlin", AppHelper.getTimeZoneId());

        // The stored code is the scanned URL, and it stays valid until five days from today.
        assertTrue(preferences().getString("QRDiagram", "").contains("id=demo"));
        assertEquals(day(5), preferences().getString("QRTimeout", ""));
    }

    @Test
    public void scanWithoutNetworkShowsTheNoInternetDialogAndFetchesNothing() {
        startMain();
        final ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as no connection for the app's check.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        main.findViewById(R.id.mainactivity_button_qrscan).performClick();

        assertEquals(main.getString(R.string.errordialog_nointernet_message), dialogMessage());
        // No scanner activity was started, so nothing was fetched.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    /**
     * Four failures, each starting with a valid stored code: a business that is closed, an unknown
     * id, a reply that is not JSON, and a port with no server. Each must show its message, put the
     * scan button back and delete both stored keys.
     */
    @Test
    public void failedLoadsShowTheirMessageAndForgetTheStoredCode() throws Exception {
        final JSONObject all = new JSONObject(BackOfficeServer.sampleData());
        // A copy of the demo business under the id "closed", with a closing message the app is
        // expected to show as it is.
        all.put("closed", new JSONObject(all.getJSONObject("demo").toString()).put("closedMessage", "Closed today"));
        final BackOfficeServer closing = new BackOfficeServer(0, all.toString(), false);
        final BackOfficeServer broken = new BackOfficeServer(0, "not json", false);
        try {
            final String[][] cases = {
                {closing.url() + "/?id=closed", "Closed today"},
                {server.url() + "/?id=nobody", "Unknown business nobody"},
                {broken.url() + "/?id=demo", RuntimeEnvironment.getApplication().getString(R.string.errordialog_servercommunicationerror_message)},
                {"http://127.0.0.1:1/?id=demo", RuntimeEnvironment.getApplication().getString(R.string.errordialog_servercommunicationerror_message)},
            };
            for (String[] c : cases) {
                // Seeded before each case so that deleting the stored code is checked every time
                // round.
                preferences().edit().putString("QRDiagram", "http://old/?id=old").putString("QRTimeout", day(3)).commit();
                startMain();
                assertNull(c[0], scan(c[0]));
                assertEquals(c[0], c[1], dialogMessage());
                assertEquals(main.getString(R.string.mainactivity_button_qrscan),
                        ((Button) main.findViewById(R.id.mainactivity_button_qrscan)).getText().toString());
                assertFalse(c[0], preferences().contains("QRDiagram"));
                assertFalse(c[0], preferences().contains("QRTimeout"));
                // Dismissed so the next round's latestDialog is that round's dialog.
                latestDialog().dismiss();
            }
        } finally {
            // Only the two extra servers are stopped here; the shared one stays up for the
            // harness.
            closing.stop();
            broken.stop();
        }
    }

    @Test
    public void openMenuReopensTheStoredBusinessWhileItsCodeIsValid() throws Exception {
        startMain();
        // A successful scan stores the code that the next start reads.
        scan(server.url() + "/?id=demo");

        startMain();
        final View openMenu = main.findViewById(R.id.mainactivity_button_openmenu);
        assertEquals(View.VISIBLE, openMenu.getVisibility());
        openMenu.performClick();
        final Intent intent = backoffice.StartApp.waitForNextActivity(main);
        assertEquals(OrderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("demo", intent.getStringExtra("identifier"));

        // A timeout of yesterday hides the button, as INVISIBLE and not GONE.
        preferences().edit().putString("QRTimeout", day(-1)).commit();
        startMain();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mainactivity_button_openmenu).getVisibility());
    }

    @Test
    public void startUpSavesTheLocationOrOffersTheLocationSettings() {
        startMain();
        final LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(53.55);
        location.setLongitude(9.99);
        location.setTime(System.currentTimeMillis());
        // A simulated GPS fix, which start-up saves as string preferences, along with a looked-up
        // address.
        shadowOf(locations).simulateLocation(location);
        idle();
        assertEquals("53.55", preferences().getString("latitude", null));
        assertEquals("9.99", preferences().getString("longitude", null));
        assertNotNull(preferences().getString("address", null));

        // With both providers switched off, the next start asks to open the location settings.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        startMain();
        final AlertDialog dialog = latestDialog();
        assertEquals(main.getString(R.string.mainactivity_location_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog's positive button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void startUpWithoutNetworkOffersOnlyToClose() {
        final ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before start-up, so the no-internet dialog appears at once.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        startMain();
        assertEquals(main.getString(R.string.errordialog_nointernet_message), dialogMessage());
        // The only button closes the app: the start screen finishes.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }
}
