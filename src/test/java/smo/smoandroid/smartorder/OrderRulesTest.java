/*
 * Checks three order-screen rules under Robolectric. The first test serves a changed business and
 * reads the prices shown on its first shelf, which shows which timed or weekday items appear now.
 * The other two tests build orders in memory to check how totals add a service charge and how
 * removing a line also drops its group's charge lines. The helpers build items from JSON, lines
 * with a price and quantity, and clock times relative to a moment.
 */
package smo.smoandroid.smartorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backoffice.BackOfficeServer;
import smo.smoandroid.smartorder.model.MenuItem;
import smo.smoandroid.smartorder.model.Order;
import smo.smoandroid.smartorder.model.OrderItem;

/** The rules the order screen rests on: menu time windows and weekdays, charges, removal. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest extends AppTestBase {

    /**
     * The short JSON in the tests has unquoted keys and single quotes, which org.json's lenient
     * parser accepts.
     */
    static MenuItem item(String json) throws Exception {
        return MenuItem.fromJson(new JSONObject(json), null);
    }

    /**
     * The price is a boxed Double so that a test can pass null for an unpriced line.
     */
    static OrderItem line(MenuItem product, Double price, int quantity) {
        final OrderItem line = new OrderItem();
        line.setProduct(product);
        line.setPrice(price);
        line.setQuantity(quantity);
        return line;
    }

    /**
     * Works on a clone so the caller's moment is not shifted; the hour is added on the clock and
     * wraps past midnight, so for 12:30:10 an offset of -3 gives "09:30:10" and +13 gives
     * "01:30:10".
     */
    static String time(Calendar now, int hours) {
        final Calendar c = (Calendar) now.clone();
        c.add(Calendar.HOUR_OF_DAY, hours);
        return String.format("%02d:%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    @Test
    public void shelfShowsItemsByTimeWindowAcrossMidnightAndByWeekday() throws Exception {
        // A zone where it is about noon, so that windows of a few hours stay within the day.
        final int offset = 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset lies between -11 and +12, so every zone name is valid; at 15:xx UTC the
        // offset is -3, giving "GMT-03:00", where the local hour is 12.
        final String zone = String.format("GMT%s%02d:00", offset < 0 ? "-" : "+", Math.abs(offset));
        final Calendar now = Calendar.getInstance(TimeZone.getTimeZone(zone));
        // Maps Calendar's Sunday=1 through Saturday=7 to Monday=1 through Sunday=7: Monday 2 gives
        // (2+5)%7+1 = 1, and Sunday 1 gives (1+5)%7+1 = 7.
        final String today = String.valueOf((now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
        // Each digit appears once, so removing today's digit leaves the other six days.
        final String otherDays = "1234567".replace(today, "");
        // Each row holds id, start, end and weekdays, and the id also becomes the item's price.
        // The shown price text therefore tells which items passed: 1 and 3 are open now, 2 and 4
        // are not, and 5 is open on today's day while 6 is not.
        final String[][] windows = {
            {"1", time(now, -1), time(now, 1), "1234567"},   // open now
            {"2", time(now, -3), time(now, -2), "1234567"},  // closed earlier today
            {"3", time(now, -1), time(now, -2), "1234567"},  // open now until tomorrow, across midnight
            {"4", time(now, 1), time(now, -1), "1234567"},   // opens later, across midnight
            {"5", "00:00:00", "23:59:59", today},
            {"6", "00:00:00", "23:59:59", otherDays},
        };
        final JSONArray menu = new JSONArray();
        for (String[] w : windows) {
            menu.put(new JSONObject().put("id", Integer.parseInt(w[0])).put("title", "Item " + w[0]).put("description", "")
                    .put("increment", "N").put("price", Double.parseDouble(w[0])).put("target", "TOP")
                    .put("start", w[1]).put("end", w[2]).put("weekdays", w[3]));
        }
        // Only the demo business's menu and timezone are replaced. The timezone makes the app
        // judge the windows by the same local clock the rows were built with.
        final JSONObject all = new JSONObject(BackOfficeServer.sampleData());
        all.getJSONObject("demo").put("menu", menu).put("timezone", zone);
        // The running server keeps the old data, so it is stopped and replaced on a free port (0),
        // without a broker.
        server.stop();
        server = new BackOfficeServer(0, all.toString(), false);

        final TableRow top = OrderActivityTest.shelf(openBusiness(), 0);
        final List<String> shown = new ArrayList<String>();
        for (int i = 0; i < top.getChildCount(); i++) {
            shown.add(((TextView) top.getChildAt(i).findViewById(R.id.orderactivity_menuitem_price)).getText().toString());
        }
        // Items 1, 3 and 5 carry prices 1, 3 and 5, so this list shows exactly the open items, in
        // menu order.
        assertEquals("[€1.00, €3.00, €5.00]", shown.toString());
    }

    @Test
    public void totalAddsAPercentageOrElseAFixedServiceCharge() throws Exception {
        // 5 coffees at 4.0 make a base of 20.0 for every total below.
        final MenuItem coffee = item("{id:1,title:'Coffee',description:'',increment:'N'}");
        final Order order = new Order();
        order.setCurrency("EUR");
        order.addOrderItem(line(coffee, 4.0, 5));
        assertEquals(20.0, order.getTotal(), 0.0001);   // no charge named: no charge

        order.setTipMode("Service");
        order.setTipPercent(new BigDecimal(15));
        order.setTipAmount(new BigDecimal(2));
        // 15% of 20.0 is 3.0, so the total is 23.0, and the fixed amount of 2 is ignored.
        assertEquals(23.0, order.getTotal(), 0.0001);   // the percentage wins
        assertEquals("15.0%", order.getTipLabel());

        order.setTipPercent(new BigDecimal(0));
        assertEquals(22.0, order.getTotal(), 0.0001);   // no percentage: the fixed amount
        assertEquals("2.0 EUR", order.getTipLabel());

        order.setTipPercent(new BigDecimal(120));
        // The fixed amount is still set, yet the total stays 20.0, so an out-of-range percentage
        // drops the charge rather than falling back to the fixed amount.
        assertEquals(20.0, order.getTotal(), 0.0001);   // a percentage out of range: none

        final Order unpriced = new Order();
        unpriced.setTipMode("Service");
        unpriced.setTipPercent(new BigDecimal(10));
        // One line without a price makes the whole total null, even with a percentage set.
        unpriced.addOrderItem(line(coffee, null, 1));
        assertNull(unpriced.getTotal());
    }

    @Test
    public void removingTheLastItemOfAGroupDropsItsChargeLine() throws Exception {
        // All four items share group -5. The negative ids mark tray and cutlery as the group's
        // charge items, and pizza and pasta as ordinary ones.
        final MenuItem pizza = item("{id:1,title:'Pizza',description:'',increment:'N',groupid:-5}");
        final MenuItem pasta = item("{id:2,title:'Pasta',description:'',increment:'N',groupid:-5}");
        final MenuItem tray = item("{id:-1,title:'Tray',description:'',increment:'N',groupid:-5}");
        final MenuItem cutlery = item("{id:-2,title:'Cutlery',description:'',increment:'N',groupid:-5}");

        final Order order = new Order();
        final OrderItem pizzaLine = line(pizza, 9.0, 1);
        order.addOrderItem(pizzaLine);
        order.addOrderItem(line(pasta, 8.0, 1));
        order.addOrderItem(line(tray, 0.5, 1));
        order.removeOrderItem(pizzaLine);
        // After the pizza is removed, pasta and the tray remain.
        assertEquals(2, order.getOrderItems().size());   // pasta still holds the tray

        final Order single = new Order();
        // The same pizza line object is reused in a second order. Once it is removed, no ordinary
        // item of group -5 is left, so both charge lines go with it.
        single.addOrderItem(pizzaLine);
        single.addOrderItem(line(tray, 0.5, 1));
        single.addOrderItem(line(cutlery, 0.2, 1));
        single.removeOrderItem(pizzaLine);
        assertEquals(0, single.getOrderItems().size());
    }
}
