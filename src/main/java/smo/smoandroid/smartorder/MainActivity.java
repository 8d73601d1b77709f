/*
 * Start screen that turns a scanned QR text into a server address and a business id and hands them
 * to DetailsFetchTask behind a progress dialog. onCreate stores the application context in a
 * static field, opens the "SmartOrderApp" preferences, wires the scan and reopen buttons, then
 * checks the network and asks for the location. The scanner's answer arrives in onActivityResult,
 * which calls loadBusiness. onResume shows the reopen button only while hasValidQrCode finds a
 * stored QR text with a future validity date. That button reloads the business from the stored
 * text.
 */
package smo.smoandroid.smartorder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import smo.smoandroid.smartorder.listener.ScanClickListener;
import smo.smoandroid.smartorder.order.DetailsFetchTask;
import smo.smoandroid.smartorder.util.AppHelper;

/**
 * The start screen: scans the QR code of a business, or reopens the business scanned last while its
 * QR code is still valid.
 */
public class MainActivity extends AbstractSmartOrderAppActivity
{
  static final String TAG = MainActivity.class.getSimpleName();

  // Application context, through which the models read their texts.
  private static Context appContext;

  // Preferences that hold the QR code scanned last and its validity.
  private SharedPreferences preferences;

  /**
   * Returns null until this activity's onCreate has run, since appContext is assigned only there.
   */
  public static Context getAppContext()
  {
    return appContext;
  }

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * @return the first address line at the given position, or "" when there is none
   */
  String getAddress(final double latitude, final double longitude)
  {
    // Asks the geocoder for at most one result and uses its first address line.
    try {
      final List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
      // Gives "" when there is no result or the first result has no line.
      if (addresses != null && ! addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
        return addresses.get(0).getAddressLine(0);
      }
    }
    catch (final Exception e) {
      // Any failure of the lookup is logged and also ends in "".
      Log.e(TAG, "No address for the location", e);
    }
    return "";
  }

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * Loads the business that a QR code names: the server is the URL's scheme and authority, the
   * business its "id" parameter.
   *
   * @param qrText Text of the QR code
   */
  final void loadBusiness(final String qrText)
  {
    final Uri uri = Uri.parse(qrText);
    final String server = uri.getScheme() + "://" + uri.getEncodedAuthority();
    final String identifier = uri.getQueryParameter("id");

    ((Button) this.findViewById(R.id.mainactivity_button_qrscan)).setText(R.string.mainactivity_button_loading);
    // The dialog is indeterminate and cannot be cancelled, and it is handed to the task.
    final ProgressDialog progressDialog = ProgressDialog.show(this,
        this.getString(R.string.progressdialog_orderactivity_loaddata_title),
        this.getString(R.string.progressdialog_orderactivity_loaddata_message), true, false);
    // The task runs in the background, so this method returns before any details have arrived.
    new DetailsFetchTask(progressDialog, this, identifier, server).execute();
  }

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * @return whether a QR code is stored whose validity has not passed
   */
  private boolean hasValidQrCode()
  {
    // Both keys must be present, or the code counts as invalid without any parsing.
    if (! this.preferences.contains("QRDiagram") || ! this.preferences.contains("QRTimeout")) {
      return false;
    }
    try {
      // The stored day is parsed as its midnight in the device's time zone. The code therefore
      // stays valid only until that day begins. An empty or malformed value throws and is caught
      // below.
      return new SimpleDateFormat("yyyy-MM-dd", Locale.UK).parse(this.preferences.getString("QRTimeout", ""))
        .after(new Date());
    }
    catch (final Exception e) {
      return false;
    }
  }

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
   */
  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Only an OK result for request code 0 that carries data is acted on. A cancelled scan leaves
    // the screen as it is.
    if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
      this.loadBusiness(data.getStringExtra("SCAN_RESULT"));
    }
  }

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * @see android.app.Activity#onResume()
   */
  @Override
  protected void onResume()
  {
    super.onResume();
    // The check runs again on every return to this screen, so a code that expired meanwhile hides
    // the button. INVISIBLE keeps the button's space in the layout.
    final Button openMenuButton = (Button) this.findViewById(R.id.mainactivity_button_openmenu);
    openMenuButton.setVisibility(this.hasValidQrCode() ? View.VISIBLE : View.INVISIBLE);
  }

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    // Any Throwable during setup ends in the general error dialog, with MainActivityFinishListener
    // on its button.
    try
    {
      super.onCreate(savedInstanceState);
      // Set before anything else runs, so code reached from here can use getAppContext.
      appContext = this.getApplicationContext();
      this.setContentView(R.layout.mainactivity);
      // This is the same preferences file that OrderConfirmActivity.confirmOrder writes the
      // guest's name and room to.
      this.preferences = this.getSharedPreferences("SmartOrderApp", Context.MODE_PRIVATE);

      final Button scanButton = (Button) this.findViewById(R.id.mainactivity_button_qrscan);
      scanButton.setOnClickListener(new ScanClickListener(this));

      final Button openMenuButton = (Button) this.findViewById(R.id.mainactivity_button_openmenu);
      openMenuButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View view)
        {
          AppHelper.playAddSound(MainActivity.this);
          // Falls back to "" when no text is stored, although the button is visible only when one
          // is.
          MainActivity.this.loadBusiness(MainActivity.this.preferences.getString("QRDiagram", ""));
        }
      });

      // The network is checked first, and without it no location is requested. That dialog cannot
      // be dismissed except through its OK button.
      if (! AppHelper.isNetworkAvailable(this)) {
        new AlertDialog.Builder(this)
          .setTitle(R.string.errordialog_nointernet_title)
          .setMessage(R.string.errordialog_nointernet_message)
          .setCancelable(false)
          .setPositiveButton(android.R.string.ok, new MainActivityFinishListener(this))
          .show();
      }
      else if (! new LocationFinder().requestLocation(this, new SaveLocationCallback(this))) {
        // Shown when LocationFinder.requestLocation reports false. It offers the location settings
        // or a cancel.
        new AlertDialog.Builder(this)
          .setTitle(R.string.mainactivity_location_title)
          .setMessage(R.string.mainactivity_location_message)
          .setPositiveButton(R.string.mainactivity_location_settings, new LocationSettingsClickListener(this))
          .setNegativeButton(R.string.mainactivity_location_cancel, new DialogCancelListener())
          .show();
      }
    }
    catch (final Throwable t)
    {
      // getMessage may be null. The Throwable itself is still logged.
      Log.e(TAG, t.getMessage(), t);
      AppHelper.showErrorDialog(this, this.getString(R.string.errordialog_general_error_message),
        new MainActivityFinishListener(this));
    }
  }
}
