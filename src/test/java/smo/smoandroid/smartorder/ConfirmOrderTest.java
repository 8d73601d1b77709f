/*
 * Robolectric tests that drive the order-confirmation screen against the local back-office server.
 * Each test builds an order on the menu screen, usually an espresso and a Large pizza through
 * confirm(), and starts the confirm activity from the intent the menu screen launched. It then
 * clicks the screen's buttons and dialogs and checks three things: the views, the Order model held
 * in the activity's order field, and the JSON the server received. The shared server, start,
 * nextStarted, latestDialog, idle and settle come from AppTestBase. openBusiness(String) replaces
 * that server, so the business data differs between parts of a test.
 */
package smo.smoandroid.smartorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backoffice.StartApp;
import smo.smoandroid.smartorder.model.Order;

/**
 * Each test starts from the sample business unless it first swaps the server through
 * openBusiness(String); the second half of some tests runs against a second, altered business.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderTest extends AppTestBase {

    /** Orders an espresso and a large pizza from the sample business and opens the confirm screen. */
    protected OrderConfirmActivity confirm(OrderActivity activity) {
        // Shelf 0, position 0 is the espresso, which goes into the order directly with no options
        // panel.
        OrderActivityTest.tapShelf(activity, 0, 0);
        // Shelf 0, position 3 is the pizza, which opens the options panel instead of being added
        // at once.
        OrderActivityTest.tapShelf(activity, 0, 3);
        // Large must be chosen before the add button, because the pizza line is only added, with
        // its chosen options, when the add button is pressed.
        OptionsTest.optionRow(activity, "Large").performClick();
        OptionsTest.addButton(activity).performClick();
        // Order-now only records an activity start; nextStarted then picks up that intent, with
        // the order as an extra, and start() builds the confirm activity from it.
        activity.findViewById(R.id.orderheader_ordernow).performClick();
        return start(OrderConfirmActivity.class, nextStarted(activity));
    }

    /**
     * Presses a dialog button and then idles, so any work the click posts has run before the
     * caller asserts on its effects.
     */
    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    @Test
    public void confirmScreenShowsTheOrderAndTheChoicesTheBusinessEnables() throws Exception {
        final OrderConfirmActivity confirm = confirm(openBusiness());
        // The pizza's Large choice is listed under its line with an indent and an asterisk, and
        // each line ends in a newline, including the last.
        assertEquals("1 Espresso  €2.50\n1 Pizza  €12.50\n  * 1 Large\n",
                OrderActivityTest.text(confirm.getWindow().getDecorView(), R.id.orderconfirmactivity_lines));
        // The total includes the 10% service charge: 2.50 + 12.50 = 15.00, plus 1.50 service,
        // gives 16.50. placingSendsTheOrder checks the same 1.50 as orderServiceCharge.
        assertEquals("€16.50 (10.0%)", ((TextView) confirm.findViewById(R.id.orderconfirmactivity_total)).getText().toString());

        ((EditText) confirm.findViewById(R.id.orderconfirmactivity_comment)).setText(" At the window ");
        // Typing alone updates the order, with surrounding spaces trimmed; no save step is needed.
        assertEquals("At the window", confirm.order.getComment());

        final Button location = (Button) confirm.findViewById(R.id.orderconfirmactivity_location);
        // The first delivery location is shown before anything is picked.
        assertEquals("Terrace", location.getText().toString());
        location.performClick();
        // Item 1 of the location dialog is the second location; both the order's venue and the
        // button label follow the pick.
        shadowOf(latestDialog()).clickOnItem(1);
        assertEquals("Board room", confirm.order.getVenue().getName());
        assertEquals("Board room", location.getText().toString());

        final Button payment = (Button) confirm.findViewById(R.id.orderconfirmactivity_payment);
        payment.performClick();
        // The sample business offers three payment choices, and item 2 of them is Cash.
        assertEquals(3, latestDialog().getListView().getAdapter().getCount());
        shadowOf(latestDialog()).clickOnItem(2);
        assertEquals("Cash", confirm.order.getPreferredPayment().getLabel());
        assertEquals("Cash", payment.getText().toString());

        final TextView pickup = (TextView) confirm.findViewById(R.id.orderconfirmactivity_pickuptime);
        assertEquals(View.VISIBLE, pickup.getVisibility());
        // Two hours ahead, which can cross midnight; the day-of-year check below shows the stored
        // delivery time takes the date of the wanted time and not simply today's.
        final Calendar wanted = Calendar.getInstance();
        wanted.add(Calendar.HOUR_OF_DAY, 2);
        pickTime(pickup, wanted);
        assertEquals(confirm.timeFormat.format(wanted.getTime()), pickup.getText().toString());
        assertEquals(wanted.get(Calendar.DAY_OF_YEAR), day(confirm.order.getDeliveryTime()));
        // Reopened and confirmed, the chosen time stays.
        pickup.performClick();
        click((TimePickerDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(confirm.timeFormat.format(wanted.getTime()), pickup.getText().toString());

        // A second business with no delivery locations, additional requests and delivery time
        // switched off, and NoPayments in place of DisplayPreferredPayments.
        final OrderConfirmActivity plain = confirm(openBusiness(OrderActivityTest.sampleWith("deliveryLocations", "[]",
                "EnableAdditionalRequests", "false", "EnableDeliveryTime", "false")
                .replace("\"DisplayPreferredPayments\":true", "\"NoPayments\":true")));
        // With those switches off, each of the four optional controls is hidden.
        assertEquals(View.GONE, plain.findViewById(R.id.orderconfirmactivity_comment).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.orderconfirmactivity_location).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.orderconfirmactivity_payment).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.orderconfirmactivity_pickuptime).getVisibility());
        // Here, ordering reaches the complete screen without the test touching any dialog.
        plain.findViewById(R.id.orderconfirmactivity_order).performClick();
        assertEquals(OrderCompleteActivity.class.getName(), StartApp.waitForNextActivity(plain).getComponent().getClassName());
    }

    /**
     * Stops the shared server and replaces it with one that serves the given business data. It
     * then opens the business through the inherited no-argument openBusiness, which uses the new
     * server.
     */
    protected OrderActivity openBusiness(String data) throws Exception {
        server.stop();
        server = new backoffice.BackOfficeServer(0, data, false);
        return openBusiness();
    }

    /**
     * Returns only the day of the year in the default time zone, so callers compare dates without
     * the year or the time of day.
     */
    static int day(Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The picker only takes an hour and a minute; the date of the stored delivery time is chosen
     * by the app's listener, not taken from the given Calendar.
     */
    static void pickTime(TextView pickup, Calendar time) {
        pickup.performClick();
        final TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Two times outside the allowed window, 12 hours ahead and 1 hour back, both fall back to the
     * earliest available time. A later time chosen for after midnight sets the day of later picks.
     * The fallback keeps its own date even when the bounds lie in another month.
     */
    @Test
    public void pickupTimesOutsideTheirBoundsFallBackToTheNextAvailableTime() throws Exception {
        // The espresso takes 45 minutes.
        final OrderConfirmActivity confirm = confirm(openBusiness(backoffice.BackOfficeServer.sampleData()
                .replace("\"title\": \"Espresso\",", "\"title\": \"Espresso\", \"deliveryTime\": \"45\",")));
        final TextView pickup = (TextView) confirm.findViewById(R.id.orderconfirmactivity_pickuptime);
        for (int hours : new int[] {12, -1}) {
            // Cleared each time round so the previous pick does not become the bound for the next
            // one.
            confirm.order.setDeliveryTime(null);
            final Calendar wanted = Calendar.getInstance();
            wanted.add(Calendar.HOUR_OF_DAY, hours);
            final long before = System.currentTimeMillis();
            pickTime(pickup, wanted);
            // Whole minutes from just before the pick: the 45-minute lead plus 20 minutes is 65.
            // The 63 to 66 window allows for rounding and for the time the pick takes.
            final long minutes = (confirm.order.getDeliveryTime().getTime() - before) / 60000;
            // the lead time and the sample business's OrderDeliveryMinutes of 20
            assertTrue("delivery in " + minutes + " minutes", minutes >= 63 && minutes <= 66);
        }

        // A time chosen for after midnight bounds the picks, which then fall on its day.
        final Calendar chosen = Calendar.getInstance();
        // Tomorrow at 01:00 is stored as the current delivery time, so the next pick of 02:00 is
        // expected to land on tomorrow, not on today.
        chosen.add(Calendar.DAY_OF_MONTH, 1);
        chosen.set(Calendar.HOUR_OF_DAY, 1);
        chosen.set(Calendar.MINUTE, 0);
        confirm.order.setDeliveryTime(chosen.getTime());
        chosen.set(Calendar.HOUR_OF_DAY, 2);
        pickTime(pickup, chosen);
        // Dividing by 60000 compares whole minutes, ignoring the seconds and milliseconds the
        // Calendar still carries from now.
        assertEquals(chosen.getTime().getTime() / 60000, confirm.order.getDeliveryTime().getTime() / 60000);

        // The fallback takes the default's whole date, also when the bounds lie in another month.
        final Calendar min = Calendar.getInstance();
        // The bounds run from 12:30 to 23:30 on a day one month ahead; 12:00 lies before the lower
        // bound.
        min.add(Calendar.MONTH, 1);
        min.set(Calendar.HOUR_OF_DAY, 12);
        min.set(Calendar.MINUTE, 30);
        final Calendar max = (Calendar) min.clone();
        max.add(Calendar.HOUR_OF_DAY, 11);
        final Calendar fallback = Calendar.getInstance();
        // The listener is built directly with a null picker, so the fallback Calendar can be set
        // exactly; only the chosen hour and minute are passed.
        new PickupTimeSetListener(new PickupTimeClickListener(confirm, pickup), min, fallback, max, pickup).onTimeSet(null, 12, 0);
        // The fallback's whole date is used, not just its time on the day of the bounds.
        assertEquals(fallback.getTime().getTime() / 60000, confirm.order.getDeliveryTime().getTime() / 60000);
    }

    @Test
    public void guestDialogFillsSavedDetailsAndNeedsAName() throws Exception {
        // Saved guest details that the guest dialog is expected to fill in.
        RuntimeEnvironment.getApplication().getSharedPreferences("SmartOrderApp", Context.MODE_PRIVATE).edit()
                .putString("GuestName", "Ann").putString("RoomOrTable", "12").commit();
        final OrderConfirmActivity confirm = confirm(openBusiness());
        confirm.findViewById(R.id.orderconfirmactivity_order).performClick();
        AlertDialog dialog = latestDialog();
        assertEquals("Who is the order for?", ((TextView) dialog.findViewById(R.id.question)).getText().toString());
        final EditText name = (EditText) dialog.findViewById(R.id.family_name);
        final EditText room = (EditText) dialog.findViewById(R.id.room_number);
        assertEquals("Ann", name.getText().toString());
        assertEquals("12", room.getText().toString());
        // The room field takes numbers only for an ordinary location.
        assertEquals(InputType.TYPE_CLASS_NUMBER, room.getInputType());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.number_of_place_settings).getVisibility());

        name.setText("");
        // With an empty name, the positive button shows a toast and nothing is sent.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please enter the name", ShadowToast.getTextOfLatestToast());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        settle();
        // Cancelling leaves nothing at the server and keeps the confirm screen open.
        assertNull(server.order(1000));
        assertFalse(confirm.isFinishing());

        // A meeting room fills the room; with autofill disabled the name stays empty.
        final OrderConfirmActivity meeting = confirm(openBusiness(OrderActivityTest.sampleWith("DISABLEAUTOFILLOFGUESTNAME", "true")));
        // The venue is set to the second delivery location taken from the extras; for it, the room
        // field is filled and locked.
        meeting.order.setVenue((smo.smoandroid.smartorder.model.DeliveryLocation)
                ((java.util.List) meeting.extras.getSerializable("deliveryLocations")).get(1));
        meeting.findViewById(R.id.orderconfirmactivity_order).performClick();
        dialog = latestDialog();
        assertEquals("", ((EditText) dialog.findViewById(R.id.family_name)).getText().toString());
        assertEquals("Meeting Room", ((EditText) dialog.findViewById(R.id.room_number)).getText().toString());
        // Not focusable, so the filled room cannot be edited.
        assertFalse(dialog.findViewById(R.id.room_number).isFocusable());
    }

    @Test
    public void placingSendsTheOrderAndOpensTheCompleteScreen() throws Exception {
        // A stored address and position, which are expected to be sent with the order.
        RuntimeEnvironment.getApplication().getSharedPreferences("SmartOrderApp", Context.MODE_PRIVATE).edit()
                .putString("address", "Harbour 1").putString("latitude", "53.5").putString("longitude", "9.9").commit();
        final OrderConfirmActivity confirm = confirm(openBusiness());
        ((TextView) confirm.findViewById(R.id.orderconfirmactivity_comment)).setText("Quickly");
        confirm.findViewById(R.id.orderconfirmactivity_payment).performClick();
        // Payment item 0 is the one sent below as id 1, with the text "Charge to room".
        shadowOf(latestDialog()).clickOnItem(0);
        confirm.findViewById(R.id.orderconfirmactivity_order).performClick();
        final AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.family_name)).setText("Ben");
        ((EditText) dialog.findViewById(R.id.room_number)).setText("7");
        ((EditText) dialog.findViewById(R.id.number_of_place_settings)).setText("2");
        // Accepting the filled guest dialog sends the order; waitForNextActivity waits for the
        // start that follows the server's reply.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        final Intent complete = StartApp.waitForNextActivity(confirm);

        final JSONObject sent = server.order(1000);
        assertEquals(DEVICE_ID, sent.getString("deviceId"));
        assertEquals("ANDROID", sent.getString("deviceType"));
        // Business 7 and table 12 come from the scanned sample business, as in MainActivityTest.
        assertEquals(7, sent.getInt("businessId"));
        assertEquals(12, sent.getInt("tableId"));
        assertEquals("Ben", sent.getString("OrderGuestName"));
        assertEquals("7", sent.getString("OrderRoomOrTable"));
        // The guest's entries are sent as strings, even the numeric ones.
        assertEquals("2", sent.getString("NumberOfPlaceSettings"));
        assertEquals("Harbour 1", sent.getString("Address"));
        assertEquals("53.5", sent.getString("Latitude"));
        // No location was picked, so the default shown, Terrace, is sent as id 1.
        assertEquals(1, sent.getInt("deliveryLocation"));
        assertEquals(1, sent.getInt("preferredPayment"));
        assertEquals("Charge to room", sent.getString("preferredPaymentText"));
        // No pickup time was picked, so "Anytime" is sent.
        assertEquals("Anytime", sent.getString("deliveryTime"));
        assertEquals("Quickly", sent.getString("comment"));
        assertEquals("en", sent.getString("locale"));
        // 16.5 is the order total with the 1.5 service charge included.
        assertEquals(16.5, sent.getDouble("orderTotal"), 0.001);
        assertEquals(1.5, sent.getDouble("orderServiceCharge"), 0.001);
        final JSONArray lines = sent.getJSONArray("orderLines");
        assertEquals(101, lines.getJSONObject(0).getInt("itemId"));
        assertEquals(2.5, lines.getJSONObject(0).getDouble("price"), 0.001);
        final JSONObject large = lines.getJSONObject(1).getJSONArray("selectedOptions").getJSONObject(0);
        assertEquals(202, large.getInt("itemId"));
        // The Large option line is sent with its item id but no price field, while the espresso
        // line carries 2.5.
        assertFalse(large.has("price"));
        // A placed order saves the guest name for the next dialog.
        assertEquals("Ben", RuntimeEnvironment.getApplication().getSharedPreferences("SmartOrderApp", 0).getString("GuestName", ""));

        assertEquals(OrderCompleteActivity.class.getName(), complete.getComponent().getClassName());
        // The order id the server returned is passed on to the complete screen.
        assertEquals(1000, complete.getIntExtra("orderId", 0));
        assertTrue(complete.getBooleanExtra("facebookShare", false));
        assertEquals("EUR", complete.getStringExtra("currency"));
        assertEquals(2, ((Order) complete.getSerializableExtra("order")).getOrderItems().size());
        // The confirm screen finishes once the complete screen is opened.
        assertTrue(confirm.isFinishing());
    }

    /**
     * Server rejections, and a server that is down, show the error dialog prefix, followed by the
     * server's reason when there is one. Neither case opens the complete screen nor finishes the
     * confirm screen.
     */
    @Test
    public void failedOrdersShowTheReasonAndKeepTheConfirmScreen() throws Exception {
        final OrderActivity activity = openBusiness();
        OrderActivityTest.tapShelf(activity, 0, 0);
        activity.findViewById(R.id.orderheader_ordernow).performClick();
        // The real intent is reused for its other extras; only the order extra is replaced in each
        // case.
        final Intent placed = nextStarted(activity);
        final Order emptyOrder = new Order();
        emptyOrder.setBusinessId(7);
        final Order unknownOrder = (Order) placed.getSerializableExtra("order");
        // The real order with its lines, but for a business the server does not know.
        unknownOrder.setBusinessId(99);
        final Intent empty = new Intent(placed).putExtra("order", emptyOrder);
        final Intent unknown = new Intent(placed).putExtra("order", unknownOrder);
        final String failed = RuntimeEnvironment.getApplication().getString(R.string.errordialog_placeorderfailed_message);
        final Object[][] cases = {{empty, "The order has no lines"}, {unknown, "Unknown business 99"}};
        for (Object[] c : cases) {
            final Intent intent = (Intent) c[0];
            final OrderConfirmActivity confirm = start(OrderConfirmActivity.class, intent);
            // Calls confirmOrder directly with no guest details, skipping the guest dialog.
            confirm.confirmOrder(null, null, null);
            assertNull(StartApp.waitForNextActivity(confirm));
            assertEquals(failed + c[1], dialogMessage());
            // Accepting the error dialog must leave the confirm screen open.
            click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
            assertFalse(confirm.isFinishing());
        }

        // With the server stopped, no reason can be returned, so only the message prefix is
        // checked.
        server.stop();
        final OrderConfirmActivity down = start(OrderConfirmActivity.class, unknown);
        down.confirmOrder(null, null, null);
        assertNull(StartApp.waitForNextActivity(down));
        assertTrue(dialogMessage().startsWith(failed));
        assertFalse(down.isFinishing());
    }

    @Test
    public void backToTheMenuKeepsTheOrder() throws Exception {
        final OrderConfirmActivity confirm = confirm(openBusiness());
        // Going back starts the menu screen with the current order instead of dropping it.
        confirm.findViewById(R.id.orderconfirmactivity_back).performClick();
        final Intent menu = nextStarted(confirm);
        assertEquals(OrderActivity.class.getName(), menu.getComponent().getClassName());
        final OrderActivity again = start(OrderActivity.class, menu);
        // Two rows: the espresso and the pizza built in confirm().
        assertEquals(2, OrderActivityTest.orderRows(again).getChildCount());
        assertTrue(confirm.isFinishing());
    }
}
