/*
 * Keeps a connection to a message broker open on its own thread and turns each incoming order
 * message into an Android notification that opens OrderCompleteActivity. run is the loop. When the
 * channel is down it connects and subscribes through StompClient. Otherwise it waits for frames
 * and passes each MESSAGE frame through parseMessage and then showNotification. The timeout
 * deadline is reset when run starts and again on every received frame, so the loop ends after
 * sixty minutes without a frame. StompClient's package-level fields connected, subscribed and
 * channel are read and changed directly here to drive reconnection.
 */
package smo.smoandroid.smartorder.messaging;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;

import smo.smoandroid.smartorder.OrderCompleteActivity;
import smo.smoandroid.smartorder.R;

/**
 * run blocks the thread that calls it for as long as frames keep arriving before the deadline.
 */
public class OrderNotificationListener implements Runnable {

    private static final String TAG = OrderNotificationListener.class.getSimpleName();

    private final Activity activity;
    private final NotificationManager notificationManager;

    private final String server;
    private final String host;
    private final String login;
    private final String passcode;
    private final String topic;

    /**
     * Deadline after which run stops looping, moved sixty minutes ahead each time a frame arrives.
     */
    private Date timeout;
    /**
     * Id for the next notify call. It starts at 1 and rises by one per notification, so each order
     * gets its own entry instead of replacing the previous one.
     */
    private int notificationId;

    public OrderNotificationListener(Activity activity, NotificationManager notificationManager, String server, String host, String login, String passcode, String topic) {
        this.timeout = newTimeout();
        this.notificationId = 1;

        this.activity = activity;
        this.notificationManager = notificationManager;

        this.server = server;
        this.host = host;
        this.login = login;
        this.passcode = passcode;
        this.topic = topic;
    }

    /**
     * Returns the current time plus sixty minutes. Calendar.add carries the change into the hour
     * and day as needed.
     */
    private static Date newTimeout() {
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 60);
        return calendar.getTime();
    }

    /**
     * Fills the fields of a bare Notification and calls setLatestEventInfo, hence the deprecation
     * suppression. synchronized keeps the id increment and notify together.
     */
    @SuppressWarnings("deprecation")
    private synchronized void showNotification(final String[] messages, final String server) {
        final Notification notification = new Notification();

        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.vibrate = new long[] { 100, 100, 200, 300 };
        notification.defaults = Notification.DEFAULT_ALL;
        notification.icon = R.drawable.appicon;
        notification.when = System.currentTimeMillis();

        // Expects at least two '|' separated values, message text then a numeric order id; fewer
        // values throw ArrayIndexOutOfBounds and a non-numeric id throws NumberFormatException,
        // and run then skips that message.
        final String message = messages[0];
        final String orderId = messages[1];

        // For a header "message:Table ready|42", messages is ["Table ready", "42"], so the orderId
        // extra and the PendingIntent request code are both 42.
        final String title = activity.getString(R.string.app_name);
        final Intent detailsIntent = new Intent(activity, OrderCompleteActivity.class);
        detailsIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        final Bundle extras = new Bundle();
        extras.putString("server", server);
        extras.putInt("orderId", Integer.valueOf(orderId));
        extras.putString("message", message);
        detailsIntent.putExtras(extras);

        // The order id is the request code, so each order's notification keeps its own intent;
        // FLAG_ONE_SHOT lets the PendingIntent be fired only once.
        final PendingIntent contentIntent = PendingIntent.getActivity(activity.getApplicationContext(), Integer.valueOf(orderId), detailsIntent, PendingIntent.FLAG_ONE_SHOT);

        notification.setLatestEventInfo(activity.getApplicationContext(), title, message, contentIntent);
        // Post-increment: the first notification uses id 1, the next 2, and so on for the life of
        // this listener.
        notificationManager.notify(this.notificationId++, notification);
    }

    // Returns the "message:" header split into its '|' separated values, or null if absent
    private static String[] parseMessage(final String message) throws IOException {
        final BufferedReader reader = new BufferedReader(new StringReader(message));
        String line;
        String[] result = null;
        while ((line = reader.readLine()) != null) {
            // The first line starting with "message:" wins. Its 8-character prefix is cut before
            // splitting, so "message:Ready|17" gives ["Ready", "17"], and a space after the colon
            // would stay in the text.
            if (line.startsWith("message:")) {
                result = line.substring(8).split("\\|");
                break;
            }
        }
        return result;
    }

    @Override
    public void run() {
        // A new client for each run, so connected starts false and channel starts null until the
        // first connect.
        final StompClient client = new StompClient();
        this.timeout = newTimeout();
        try {
            // Each pass either reads frames or reconnects; a failed read closes the channel for the
            // next pass to reconnect, and any other exception leaves the loop and skips the
            // unsubscribe and disconnect below.
            while (new Date().before(this.timeout)) {
                final String topicName = "smarto." + topic;
                boolean hasMessage = false;
                // connected is tested first, so the null channel of a fresh client is never
                // dereferenced. After an ERROR frame or a read failure the closed channel reports
                // not connected, and the else branch reconnects.
                final boolean isConnected = client.connected && client.channel.isConnected();
                if (isConnected) {
                    String frame = null;
                    // receiveFrame returns null after about five seconds of silence, so this keeps
                    // waiting until a MESSAGE or ERROR frame arrives or the deadline passes.
                    while ((frame == null || !(frame.startsWith("MESSAGE") || frame.startsWith("ERROR")))
                            && new Date().before(this.timeout)) {
                        try {
                            frame = client.receiveFrame();
                        } catch (IOException ex) {
                            Log.e(TAG, ex.getMessage(), ex);
                            // The next pass connects and subscribes again.
                            client.subscribed = false;
                            client.channel.close();
                            break;
                        }
                        if (frame != null) {
                            // Any frame counts as activity and pushes the deadline out, even one
                            // that is neither MESSAGE nor ERROR.
                            this.timeout = newTimeout();
                            if (frame.startsWith("MESSAGE")) {
                                hasMessage = true;
                                break;
                            } else if (frame.startsWith("ERROR")) {
                                Log.e(TAG, frame);
                                Log.e(TAG, client.error);
                                // disconnect closes the channel, and on a live subscribed channel
                                // it unsubscribes first, clearing subscribed so the next pass
                                // subscribes again.
                                client.disconnect();
                                break;
                            }
                        }
                    }
                    if (hasMessage) {
                        // frame holds a MESSAGE frame here, because hasMessage is set only just
                        // before the inner loop breaks on one.
                        final String[] messageValues = parseMessage(frame);
                        if (messageValues != null) {
                            try {
                                this.showNotification(messageValues, this.server);
                            } catch (RuntimeException ex) {
                                Log.e(TAG, ex.getMessage(), ex);
                            }
                        }
                    }
                } else {
                    // connect opens a new channel on every call and sets connected only when the
                    // broker replies with a CONNECTED frame. Without that reply the next pass
                    // calls connect again.
                    client.connect(this.host, this.login, this.passcode);
                    if (!client.subscribed) {
                        // The frame is a command line, one header per line, a blank line and a NUL
                        // terminator. With topic "orders" the destination is /topic/smarto.orders.
                        final StringWriter message = new StringWriter();
                        message.write("SUBSCRIBE");
                        message.write('\n');
                        message.write("destination:/topic/" + topicName);
                        message.write('\n');
                        message.write("ack: auto");
                        message.write('\n');
                        message.write('\n');
                        message.write('\0');
                        client.sendFrame(message.toString());
                        client.subscribed = true;
                        // subscription keeps the bare topic name, and unsubscribe puts it back
                        // behind /topic/.
                        client.subscription = topicName;
                    }
                }
            }
            // Reached only when the deadline passes without an exception. It unsubscribes and then
            // disconnects, so disconnect finds subscribed already cleared and sends only
            // DISCONNECT.
            client.unsubscribe();
            client.disconnect();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }
}
