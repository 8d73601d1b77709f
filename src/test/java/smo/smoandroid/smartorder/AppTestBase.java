package smo.smoandroid.smartorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backoffice.BackOfficeServer;
import backoffice.StartApp;
import smo.smoandroid.smartorder.util.AppHelper;

/**
 * Starts the back-office stand-in for each test and drives the app from its start as a user would.
 */
public abstract class AppTestBase {
    protected static final String DEVICE_ID = "test-device";

    protected BackOfficeServer server;
    protected MainActivity main;

    /** @return the businesses the stand-in serves */
    protected String data() throws Exception {
        return BackOfficeServer.sampleData();
    }

    protected boolean withBroker() {
        return false;
    }

    @Before
    public void startServer() throws Exception {
        // Set before any activity reads the device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
        // AppHelper's language is static and survives between tests, so it is reset each time.
        AppHelper.setLanguage("en");
        server = new BackOfficeServer(0, data(), withBroker());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    protected MainActivity startMain() {
        main = Robolectric.setupActivity(MainActivity.class);
        return main;
    }

    /** Taps the scan button and answers the scanner with the QR text; @return the screen started next */
    protected Intent scan(String qrText) throws Exception {
        main.findViewById(R.id.mainactivity_button_qrscan).performClick();
        // The scanner request is captured and answered with RESULT_OK, which runs onActivityResult
        // with that request's code.
        final Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qrText));
        return StartApp.waitForNextActivity(main);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Scans the sample business and opens its order screen. */
    protected OrderActivity openBusiness() throws Exception {
        startMain();
        // "/?id=demo" makes loadBusiness use "demo" as the identifier.
        final OrderActivity activity = start(OrderActivity.class, scan(server.url() + "/?id=demo"));
        // Waits for background tasks, so the order screen has its data before the test uses it.
        settle();
        return activity;
    }

    /** Runs the main looper while background tasks finish. */
    protected static void settle() throws InterruptedException {
        StartApp.settle(600);
    }

    protected static void idle() {
        // Runs the tasks already posted to the main looper without advancing time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String dialogMessage() {
        final AlertDialog dialog = latestDialog();
        // Null when no dialog has been shown.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** @return the next screen the activity started, skipping requests to other apps */
    protected static Intent nextStarted(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }
}
