/*
 * Memberless class; OrderTextBuilder adds one instance after building its text.
 */
package smo.smoandroid.smartorder.summary;

public final class SummaryMarker {
}
