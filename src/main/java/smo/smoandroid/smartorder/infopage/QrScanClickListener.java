/*
 * Returns from the info pages to MainActivity, closing any activities above an existing
 * MainActivity, and then finishes the order activity the adapter belongs to.
 */
package smo.smoandroid.smartorder.infopage;

import android.content.Intent;
import android.view.View;

import smo.smoandroid.smartorder.MainActivity;

final class QrScanClickListener implements View.OnClickListener
{

    /**
     * The adapter is kept only to reach its package-visible activity field at click time.
     */
    private InfoPagerAdapter infoAdapter;

    /**
     * QR Scan.
     * @param infoPagerAdapter InfoPagerAdapter
     */
    QrScanClickListener(final InfoPagerAdapter infoPagerAdapter)
    {
        this.infoAdapter = infoPagerAdapter;
    }

    @Override
    public void onClick(final View v)
    {
        Intent intent = new Intent(infoAdapter.activity,
                MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        infoAdapter.activity.startActivity(intent);
        infoAdapter.activity.finish();
    }

}
