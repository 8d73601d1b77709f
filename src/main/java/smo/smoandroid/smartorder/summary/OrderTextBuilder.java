/*
 * Builds a one-line text of an order in the text field. Each item contributes its title; an item
 * with options adds the options word and its option titles, recursing into nested options. The
 * constructor does all the work and finally adds one SummaryMarker to entries.
 */
package smo.smoandroid.smartorder.summary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import smo.smoandroid.smartorder.model.Order;
import smo.smoandroid.smartorder.model.OrderItem;

public final class OrderTextBuilder {

    private String text = "";

    private List entries = new ArrayList();

    public OrderTextBuilder(Order order, String optionsWord) {
        Iterator i = order.getOrderItems().iterator();
        while (i.hasNext()) {
            OrderItem item = (OrderItem)i.next();
            text += " " + item.getProduct().getTitle();
            appendChildren(optionsWord, item);
        }
        // Removes every trailing ", " that the last item leaves, one for each level of its options.
        while (text.endsWith(", "))
            text = text.substring(0, text.length() - 2);
        entries.add(new SummaryMarker());
    }

    /**
     * Example with the options word "with": Tea with options Milk and Sugar adds " with Milk Sugar
     * , " after " Tea", and the constructor then trims this to " Tea with Milk Sugar ". Items
     * without options add nothing here.
     */
    private void appendChildren(String optionsWord, OrderItem orderItem) {
        if (!orderItem.getOptions().isEmpty()) {
            text += " " + optionsWord + " ";
            Iterator j = orderItem.getOptions().iterator();
            while (j.hasNext()) {
                OrderItem item = (OrderItem)j.next();
                text += item.getProduct().getTitle() + " ";
                appendChildren(optionsWord, item);
            }
            text += ", ";
        }
    }
}
