/*
 * Reorders a flat list of menu items into the top items followed by the bottom items, grouped by
 * each item's target. The item titled "waiter" is forced into the top group and the item titled
 * "bill" into the bottom group. getSortedItems also rewrites those two items' target fields and
 * replaces the held list, so setItems must be called first, and later calls re-sort the previous
 * result.
 */
package smo.smoandroid.smartorder.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MenuItemSorter
implements Serializable {
    private List<MenuItem> items = new ArrayList<MenuItem>();

    public final List<MenuItem> getSortedItems() {
        ArrayList<MenuItem> topItems = new ArrayList<MenuItem>();
        ArrayList<MenuItem> bottomItems = new ArrayList<MenuItem>();
        MenuItem bill = null;
        MenuItem waiter = null;
        Iterator<MenuItem> iterator = this.items.iterator();
        while (iterator.hasNext()) {
            MenuItem item = iterator.next();
            // Titles must match exactly, and if several items share a title, only the last one
            // found is moved.
            if ("waiter".equals(item.title)) {
                waiter = item;
            } else if ("bill".equals(item.title)) {
                bill = item;
            }
            if (Position.TOP.equals(item.target)) {
                topItems.add(item);
                continue;
            }
            bottomItems.add(item);
        }
        // the waiter item is moved to the third place of the top items
        if (waiter != null) {
            topItems.remove(waiter);
            bottomItems.remove(waiter);
            // Like the bill below, the shared MenuItem keeps its new place.
            waiter.target = Position.TOP;
            // Example: top [A, B] gives [A, B, waiter], top [A, B, C] gives [A, B, waiter, C], and
            // top [A] gives [A, waiter].
            if (topItems.size() > 1) {
                topItems.add(2, waiter);
            } else {
                topItems.add(waiter);
            }
        }
        // the bill item always goes to the bottom, at the third place when possible
        if (bill != null) {
            topItems.remove(bill);
            bottomItems.remove(bill);
            bill.target = Position.BOTTOM;
            if (bottomItems.size() > 2) {
                bottomItems.add(2, bill);
            } else {
                bottomItems.add(bill);
            }
        }
        this.items = new ArrayList<MenuItem>();
        this.items.addAll(topItems);
        this.items.addAll(bottomItems);
        return this.items;
    }

    public final void setItems(List<MenuItem> items) {
        this.items = items;
    }
}
