/*
 * Two-valued outcome that DetailsFetchTask sets on each ProductDetails it returns.
 */
package smo.smoandroid.smartorder.model;

public enum Result {
	FAILURE,
	SUCCESS;
}
