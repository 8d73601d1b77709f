package smo.smoandroid.smartorder;

/**
 * This handler is called when the location finder finishes execution.
 */
public abstract class LocationCallback {
    /**
     * The location may be null when nothing could be determined.
     */
    public abstract void onLocation(final android.location.Location location);
}
