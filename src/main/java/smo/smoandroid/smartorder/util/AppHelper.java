package smo.smoandroid.smartorder.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import smo.smoandroid.smartorder.messaging.OrderNotificationListener;
import smo.smoandroid.smartorder.model.MenuItemSorter;

/**
 * Static helpers shared by the screens: feedback sounds, device and app facts, HTTP access, error
 * dialogs and the values handed from the details fetch to the order screen.
 */
public final class AppHelper
{
  /**
   * Read once when the class loads. Later changes to the device locale are not seen; only
   * setLanguage replaces the value.
   */
  private static String language = Locale.getDefault().getLanguage();

  // Menu of the business loaded last.
  private static MenuItemSorter menu;

  // Option sets of the business loaded last, by flow id.
  private static HashMap optionSets;

  // Time zone id of the business loaded last.
  private static String timeZoneId;

  private AppHelper()
  {
  }

  public static void playAddSound(final Context context)
  {
    playSound(context, AudioManager.FX_KEYPRESS_STANDARD);
  }

  public static void playDeleteSound(final Context context)
  {
    playSound(context, AudioManager.FX_KEYPRESS_DELETE);
  }

  public static void playClickSound(final Context context)
  {
    playSound(context, AudioManager.FX_KEY_CLICK);
  }

  private static void playSound(final Context context, final int effect)
  {
    final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    // getSystemService may return null, in which case no sound plays.
    if (audioManager != null) {
      audioManager.playSoundEffect(effect);
    }
  }

  public static Typeface getBoldTypeface(final Context context)
  {
    return Typeface.DEFAULT_BOLD;
  }

  public static String getAppVersion(final Context context)
  {
    try {
      // Any failure, such as an unknown package name, gives "" instead of throwing.
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
    catch (final Exception e) {
      return "";
    }
  }

  public static String getDeviceId(final Context context)
  {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  public static String getDeviceType()
  {
    return "ANDROID";
  }

  /**
   * @return the language in use, which starts as the device's
   */
  public static String getLocale()
  {
    return language;
  }

  public static void setLanguage(final String newLanguage)
  {
    // A null language is ignored and the previous one stays.
    if (newLanguage != null) {
      language = newLanguage;
    }
  }

  /**
   * Opens a JSON connection; a POST connection takes a request body.
   */
  public static HttpURLConnection openConnection(final URL url, final String method) throws IOException
  {
    final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setRequestMethod(method);
    connection.setDoInput(true);
    // Only POST opens the output side for a request body; other methods send none.
    connection.setDoOutput("POST".equals(method));
    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
    // 15 s to connect and 30 s per read; exceeding either throws SocketTimeoutException.
    connection.setConnectTimeout(15000);
    connection.setReadTimeout(30000);
    return connection;
  }

  /**
   * Reads a whole stream as UTF-8 text; a null stream gives "".
   */
  public static String readStream(final InputStream in) throws IOException
  {
    if (in == null) {
      return "";
    }
    try {
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      final byte[] buffer = new byte[4096];
      int read;
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
      // The body is decoded only once it is complete, so a multi-byte character split across two
      // reads still decodes correctly.
      return out.toString("UTF-8");
    }
    finally {
      // The stream is closed even when reading fails.
      in.close();
    }
  }

  public static void showErrorDialog(final Context context, final String message)
  {
    showErrorDialog(context, message, null);
  }

  public static void showErrorDialog(final Context context, final String message,
      final DialogInterface.OnClickListener listener)
  {
    // Not cancelable, so only OK closes it. With a null listener, OK just dismisses.
    new AlertDialog.Builder(context)
      .setMessage(message)
      .setCancelable(false)
      .setPositiveButton(android.R.string.ok, listener)
      .setIcon(android.R.drawable.ic_dialog_alert)
      .show();
  }

  public static boolean isNetworkAvailable(final Context context)
  {
    final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
    // Requires a connected network; one that is only connecting counts as unavailable.
    return info != null && info.isConnected();
  }

  /**
   * @return a cache file name made of the given name's letters, digits, dots and dashes
   */
  public static String sanitizeName(final String name)
  {
    if (name == null) {
      return "unnamed";
    }
    // Each other character becomes one "_", so "Café Menu/1" gives "Caf__Menu_1". Different names
    // can collide: "a b" and "a/b" both give "a_b".
    return name.replaceAll("[^A-Za-z0-9._-]", "_");
  }

  /**
   * These statics hold what the last details fetch loaded. They are shared by all screens and are
   * gone if the process is restarted.
   */
  public static MenuItemSorter getMenu()
  {
    return menu;
  }

  public static void setMenu(final MenuItemSorter newMenu)
  {
    menu = newMenu;
  }

  public static HashMap getOptionSets()
  {
    return optionSets;
  }

  public static void setOptionSets(final HashMap newOptionSets)
  {
    optionSets = newOptionSets;
  }

  public static String getTimeZoneId()
  {
    return timeZoneId;
  }

  public static void setTimeZoneId(final String newTimeZoneId)
  {
    timeZoneId = newTimeZoneId;
  }

  /**
   * @return the text that names the operating system of an order
   */
  public static String getOsVersion()
  {
    // For example, "Android 13".
    return "Android " + Build.VERSION.RELEASE;
  }

  /**
   * Listens on the server's message broker for news of this device's orders.
   */
  public static void connectToBroker(final Activity activity, final String server)
  {
    try {
      final NotificationManager notificationManager =
        (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
      // The broker host is the server URL's host. A malformed server URL is an IOException and is
      // only logged. Each call starts another listener thread.
      final Thread thread = new Thread(new OrderNotificationListener(activity, notificationManager, server,
        new URL(server).getHost(), null, null, getDeviceId(activity)));
      // A daemon thread, so it does not keep the process alive.
      thread.setDaemon(true);
      thread.start();
    }
    catch (final IOException e) {
      android.util.Log.e(AppHelper.class.getSimpleName(), e.getMessage(), e);
    }
  }
}
