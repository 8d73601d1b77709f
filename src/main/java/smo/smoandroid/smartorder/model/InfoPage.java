/*
 * Image entry for an info page, holding the CRC string and file name set by Business.fromJson.
 */
package smo.smoandroid.smartorder.model;

import java.io.Serializable;

public final class InfoPage implements Serializable {

    public final String getImageCrc() {

        return imageCrc;
    }

    public final String getImageFileName() {
        return imageFileName;
    }

    String imageCrc;
    String imageFileName;
}
