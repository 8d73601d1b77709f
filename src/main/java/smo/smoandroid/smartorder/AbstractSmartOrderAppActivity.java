package smo.smoandroid.smartorder;

import android.app.Activity;

/**
 * Base of the app's screens.
 */
public abstract class AbstractSmartOrderAppActivity extends Activity
{
  /**
   * Shared tag that every screen logs under, so one filter shows them all.
   */
  public static final String LOG_TAG = "SmartOrderApp";
}
