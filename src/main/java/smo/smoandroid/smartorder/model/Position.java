/*
 * A placement value that MenuItemSorter uses to split items into two groups.
 */
package smo.smoandroid.smartorder.model;

public enum Position {
    BOTTOM,
    TOP
}
