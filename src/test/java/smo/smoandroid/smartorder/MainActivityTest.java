package smo.smoandroid.smartorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsAndShowsTheScanButton() {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final Button scan = (Button) activity.findViewById(R.id.mainactivity_button_qrscan);
        assertEquals(View.VISIBLE, scan.getVisibility());
        assertEquals(activity.getString(R.string.mainactivity_button_qrscan), scan.getText().toString());
        assertTrue(activity.findViewById(R.id.mainactivity_button_openmenu).getVisibility() != View.VISIBLE);
    }
}
