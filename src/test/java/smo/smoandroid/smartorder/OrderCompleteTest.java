/*
 * Robolectric tests cover the screen shown after an order is placed, with a message broker enabled
 * through withBroker. They place orders through the confirm screen and check the summary lines and
 * totals, sharing with a stored session, and where continue and back lead. They also check the
 * notifications that order news brings, the text built for a shared post, and reading orders from
 * JSON. The news test depends on a background listener, so it waits with sleeps and polling
 * between its steps.
 */
package smo.smoandroid.smartorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;
import backoffice.StartApp;
import smo.smoandroid.smartorder.messaging.StompClient;
import smo.smoandroid.smartorder.model.Order;
import smo.smoandroid.smartorder.model.OrderItem;
import smo.smoandroid.smartorder.summary.OrderTextBuilder;

@RunWith(RobolectricTestRunner.class)
public class OrderCompleteTest extends AppTestBase {

    @Override
    protected boolean withBroker() {
        // Returns true so the base test class runs these tests with a broker.
        return true;
    }

    /** Orders through the app from its start and opens the complete screen. */
    private OrderCompleteActivity placeOrder() throws Exception {
        // ConfirmOrderTest is used only for its confirm helper, which leads a fresh business to
        // the confirm screen.
        final OrderConfirmActivity confirm = new ConfirmOrderTest().confirm(openBusiness());
        confirm.order.setVenue(null);
        confirm.confirmOrder(null, null, null);
        // The Intent that the confirm screen starts is caught and used to launch the complete
        // screen directly.
        return start(OrderCompleteActivity.class, StartApp.waitForNextActivity(confirm));
    }

    static String text(OrderCompleteActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void completeScreenShowsTheOrderInItsCurrency() throws Exception {
        final OrderCompleteActivity complete = placeOrder();
        assertEquals("Order number 1000", text(complete, R.id.ordercompleteactivity_orderid));
        // Each line shows quantity, title, two spaces and price, with options indented below as "
        // * ". The Pizza's €12.50 includes its Large option.
        assertEquals("1 Espresso  €2.50\n1 Pizza  €12.50\n  * 1 Large\n", text(complete, R.id.ordercompleteactivity_lines));
        // The items add to €15.00; the 10% service charge raises that to €16.50.
        assertEquals("€16.50", text(complete, R.id.ordercompleteactivity_total));
    }

    @Test
    public void shareSignsInStoresTheSessionAndPostsTheOrder() throws Exception {
        final OrderCompleteActivity complete = placeOrder();
        final View share = complete.findViewById(R.id.ordercompleteactivity_facebookshare);
        assertEquals(View.VISIBLE, share.getVisibility());
        // The sharing session is read back from these preferences after each click.
        final SharedPreferences session = RuntimeEnvironment.getApplication().getSharedPreferences("facebook", 0);

        share.performClick();
        final String token = session.getString("access_token", null);
        assertNotNull(token);
        // The stored expiry must lie in the future.
        assertTrue(session.getLong("access_expires", 0) > System.currentTimeMillis());
        // After a post the share button hides, and a success toast appears.
        assertEquals(View.INVISIBLE, share.getVisibility());
        assertEquals(complete.getString(R.string.facebookpostsuccess), ShadowToast.getTextOfLatestToast());

        // A stored session is used again.
        share.performClick();
        // The token is unchanged after the second click.
        assertEquals(token, session.getString("access_token", null));

        // The callback is built directly on a click listener for the complete screen. A cancel
        // shows the cancel toast; an error shows its own message and removes the stored token.
        final FacebookLoginCallback callback = new FacebookLoginCallback(new FacebookLoginClickListener(complete, null), null);
        callback.onCancel();
        assertEquals(complete.getString(R.string.facebookpostcancel), ShadowToast.getTextOfLatestToast());
        callback.onFacebookError(new com.facebook.android.FacebookError("Sign-in refused"));
        assertEquals("Sign-in refused", ShadowToast.getTextOfLatestToast());
        assertNull(session.getString("access_token", null));
    }

    @Test
    public void sharedSummaryNamesTheItemsAndTheirOptions() throws Exception {
        final Order order = new Order();
        // line(item, price, quantity) builds an order line. The option line is added from the
        // product's own option list.
        final OrderItem pizza = OrderRulesTest.line(OrderRulesTest.item("{id:1,title:'Pizza',description:'',increment:'N',"
                + "options:[{id:2,title:'Large',description:'',increment:'N'}]}"), 9.0, 1);
        pizza.addOption(OrderRulesTest.line(pizza.getProduct().getOptions().get(0), 3.0, 1));
        order.addOrderItem(pizza);
        order.addOrderItem(OrderRulesTest.line(OrderRulesTest.item("{id:3,title:'Tea',description:'',increment:'N'}"), 2.0, 1));
        final JSONObject json = new JSONObject(new Gson().toJson(new OrderTextBuilder(order, "with")));
        // Each item starts with a space, options follow the word passed in, and items are joined
        // by " , " with no separator left after the last one.
        assertEquals(" Pizza with Large ,  Tea", json.getString("text"));
        // Moving the first item to the end puts Tea first; the expected text changes with that
        // order.
        order.getOrderItems().add(order.getOrderItems().remove(0));
        assertEquals(" Tea Pizza with Large ", new JSONObject(new Gson().toJson(new OrderTextBuilder(order, "with"))).getString("text"));
        // An item with nested options last leaves one separator for each level; all of them go.
        final OrderItem menu = OrderRulesTest.line(OrderRulesTest.item("{id:4,title:'Menu',description:'',increment:'N'}"), 12.0, 1);
        final OrderItem course = OrderRulesTest.line(OrderRulesTest.item("{id:5,title:'Course',description:'',increment:'N'}"), 0.0, 1);
        course.addOption(OrderRulesTest.line(OrderRulesTest.item("{id:6,title:'Soup',description:'',increment:'N'}"), 0.0, 1));
        menu.addOption(course);
        order.addOrderItem(menu);
        // The nested Soup follows its own "with", after the Course option of Menu.
        assertEquals(" Tea Pizza with Large ,  Menu with Course  with Soup ",
                new JSONObject(new Gson().toJson(new OrderTextBuilder(order, "with"))).getString("text"));
    }

    @Test
    public void continueAndBackLeadToANewOrderOrTheStart() throws Exception {
        OrderCompleteActivity complete = placeOrder();
        complete.findViewById(R.id.ordercompleteactivity_continue).performClick();
        // Continue starts a new order for the same business: identifier "demo", with no order
        // carried over.
        Intent next = nextStarted(complete);
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("order"));
        assertEquals("demo", next.getStringExtra("identifier"));

        complete = placeOrder();
        complete.onBackPressed();
        // Back asks first; the positive button starts a new order for business 7, and the negative
        // one goes to MainActivity.
        ConfirmOrderTest.click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        next = nextStarted(complete);
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("businessId", 0));
        assertFalse(next.hasExtra("order"));

        complete = placeOrder();
        complete.onBackPressed();
        ConfirmOrderTest.click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MainActivity.class.getName(), nextStarted(complete).getComponent().getClassName());

        // The QR timeout is removed while the order is placed and set to a past date only
        // afterwards, so just the continue step sees it and leads to MainActivity.
        RuntimeEnvironment.getApplication().getSharedPreferences("SmartOrderApp", Context.MODE_PRIVATE).edit()
                .remove("QRTimeout").commit();
        complete = placeOrder();
        RuntimeEnvironment.getApplication().getSharedPreferences("SmartOrderApp", Context.MODE_PRIVATE).edit()
                .putString("QRTimeout", "2000-01-01").commit();
        complete.findViewById(R.id.ordercompleteactivity_continue).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(complete).getComponent().getClassName());
    }

    @Test
    public void orderNewsArrivesAsANotificationThatOpensTheLoadedOrder() throws Exception {
        final OrderConfirmActivity confirm = new ConfirmOrderTest().confirm(openBusiness());
        Thread.sleep(2500); // the listener connects and subscribes
        // News without an order id is passed over.
        final jakarta.jms.Connection jms = new org.apache.activemq.ActiveMQConnectionFactory("vm://backoffice?create=false").createConnection();
        final jakarta.jms.Session session = jms.createSession(false, jakarta.jms.Session.AUTO_ACKNOWLEDGE);
        final jakarta.jms.TextMessage news = session.createTextMessage("Kitchen closed");
        news.setStringProperty("message", "Kitchen closed");
        session.createProducer(session.createTopic("smarto." + DEVICE_ID)).send(news);
        jms.close();
        Thread.sleep(500); // the listener takes each read as one frame
        confirm.order.setVenue(null);
        // Two orders, one after the other: each notification opens its own order.
        for (int placed = 0; placed < 2; placed++) {
            confirm.confirmOrder(null, null, null);
            StartApp.waitForNextActivity(confirm);
            Thread.sleep(500); // the listener takes each read as one frame
        }

        final NotificationManager manager = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 100 times, 100 ms apart, about ten seconds, until both order notifications
        // are present. The order-less news must have produced none, or the count would not be
        // exactly two.
        List<Notification> notifications = manager == null ? null : shadowOf(manager).getAllNotifications();
        for (int i = 0; i < 100 && notifications.size() < 2; i++) {
            Thread.sleep(100);
            notifications = shadowOf(manager).getAllNotifications();
        }
        assertEquals(2, notifications.size());
        // The second notification belongs to the second order, 1001; the first order was 1000.
        final Notification notification = notifications.get(1);
        assertEquals("SmartOrder", shadowOf(notification).getContentTitle().toString());
        assertEquals("Order 1001 of Harbour Cafe received", shadowOf(notification).getContentText().toString());

        // The notification's pending Intent carries the order id, and the complete screen loads
        // that order from the server.
        final Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(1001, opened.getIntExtra("orderId", 0));
        final OrderCompleteActivity complete = start(OrderCompleteActivity.class, opened);
        StartApp.settle(1500);
        assertEquals("Order 1001 of Harbour Cafe received", text(complete, R.id.ordercompleteactivity_message));
        assertEquals("1 Espresso  €2.50\n1 Pizza  €12.50\n  * 1 Large\n", text(complete, R.id.ordercompleteactivity_lines));
        // The loaded order shows €15.00, not the €16.50 the screen showed straight after placing
        // an order.
        assertEquals("€15.00", text(complete, R.id.ordercompleteactivity_total));

        // An order the server does not know: the dialog leads back to the start.
        final OrderCompleteActivity unknown = start(OrderCompleteActivity.class, new Intent(opened).putExtra("orderId", 1)
                .setClass(RuntimeEnvironment.getApplication(), OrderCompleteActivity.class));
        StartApp.settle(1500);
        assertEquals(unknown.getString(R.string.errordialog_retrieveorderfailed_message), dialogMessage());
        ConfirmOrderTest.click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), nextStarted(unknown).getComponent().getClassName());

        // A broker that refuses the connection: disconnecting still closes the socket.
        server.stop();
        server = new BackOfficeServer(0, BackOfficeServer.sampleData(), false);
        // A plain socket on the broker port 61616 plays a broker that refuses. connect runs in its
        // own thread because accept blocks this one until the client dials in.
        try (ServerSocket refusing = new ServerSocket()) {
            refusing.setReuseAddress(true);
            refusing.bind(new InetSocketAddress("127.0.0.1", 61616));
            final StompClient client = new StompClient();
            final Thread connecting = new Thread(() -> {
                try {
                    client.connect("127.0.0.1", null, null);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            connecting.start();
            try (Socket broker = refusing.accept()) {
                // A STOMP ERROR frame: command, one header, a blank line and the NUL terminator.
                broker.getOutputStream().write("ERROR\nmessage:Refused\n\n\0".getBytes(StandardCharsets.UTF_8));
                connecting.join();
                client.disconnect();
                broker.setSoTimeout(3000);
                final InputStream in = broker.getInputStream();
                // The loop ends only when the client closes the socket. If no close arrives within
                // the 3-second timeout, the read throws and the test fails.
                while (in.read() != -1) {
                    // the CONNECT frame, then the end of the stream
                }
            }
        }
    }

    @Test
    public void ordersReadFromJsonMergePlainLinesAndShowComments() throws Exception {
        // The two plain Tea lines merge into one. The two Menu lines carry different options and
        // stay separate, so three lines remain.
        final Order order = Order.fromJson(new JSONObject("{appVersion:'1',businessId:'7',currency:'EUR',deviceId:'d',"
                + "deviceType:'ANDROID',deliveryTime:'12:30:00',orderDetails:["
                + "{id:1,title:'Tea',description:'',quantity:1,price:2.0,comment:'Hot'},"
                + "{id:1,title:'Tea',description:'',quantity:1,price:2.0},"
                + "{id:2,title:'Menu',description:'',quantity:1,price:9.0,orderOptions:[{id:3,title:'Soup',description:'',quantity:2,price:1.5},{id:5,title:'Bread',description:'',price:0.5}]},"
                + "{id:2,title:'Menu',description:'',quantity:1,price:9.0,orderOptions:[{id:4,title:'Salad',description:'',quantity:1,price:0}]}]}"));
        assertEquals(Integer.valueOf(7), order.getBusinessId());
        // The plain Tea lines merge; the two Menu lines hold different options and stay two.
        assertEquals(3, order.getOrderItems().size());
        // The comment from the first Tea line survives the merge as its display text.
        assertEquals("Hot", order.getOrderItems().get(0).getDisplayText());
        assertEquals(23.0, order.getTotal(), 0.001);
        try {
            // Reading an order without deviceId must throw JSONException.
            Order.fromJson(new JSONObject("{appVersion:'1',businessId:'7',currency:'EUR'}"));
            throw new AssertionError("an order without a device was read");
        } catch (org.json.JSONException expected) {
            // deviceId is required
        }
    }
}
