/*
 * The host's part of `stubs/start`: starts the back-office stand-in and its broker on this machine,
 * launches MainActivity under Robolectric, answers its QR scan request with the QR text (system
 * property "qr", default the sample business), and prints what each screen it reaches shows.
 * Run through surefire: mvn -B -q test -Dtest=StartApp -Dqr=...
 */
package backoffice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import smo.smoandroid.smartorder.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "robolectric-device");
        final BackOfficeServer server = new BackOfficeServer(Integer.getInteger("backoffice.port", 8080),
                BackOfficeServer.sampleData(), true);
        try {
            final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            print("Main screen", main);
            main.findViewById(smo.smoandroid.smartorder.R.id.mainactivity_button_qrscan).performClick();
            final Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
            final String qr = System.getProperty("qr", server.url() + "/?id=demo");
            System.out.println("Scanner asked (" + scan.getAction() + "), answering " + qr);
            shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qr));
            final Intent next = waitForNextActivity(main);
            if (next == null) {
                print("Main screen", main);
            } else {
                final Activity order = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                settle(2000);
                print("Order screen of " + next.getStringExtra("businessName"), order);
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper until the activity starts another one or shows a dialog. */
    public static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            final Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            final Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog)) {
                return null;
            }
            Thread.sleep(50);
        }
        return null;
    }

    public static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    static void print(String title, Activity activity) {
        System.out.println("== " + title);
        dump(activity.getWindow().getDecorView(), "");
        final Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            dump(dialog.getWindow().getDecorView(), "");
        }
    }

    /** Prints the shown views that carry text or an image, indented by depth. */
    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        final String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": "
                    + ((TextView) view).getText().toString().replace("\r\n", " / ").replace("\n", " / "));
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && !id.isEmpty()) {
            System.out.println(indent + "ImageView " + id);
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            final boolean named = !id.isEmpty() && view.getId() != android.R.id.content;
            if (named && group.getChildCount() > 0) {
                System.out.println(indent + id + ":");
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), named ? indent + "  " : indent);
            }
        }
    }
}
