/*
 * Represents one line of an order: a product, quantity, price and comment, plus nested option
 * lines that form a tree through parent links. fromJson rebuilds such a tree from JSON with a
 * minimal MenuItem per line. getTotalPrice sums price times quantity down the tree, and findOption
 * and removeOption locate options by product id. Order reads product and quantity directly to
 * merge, remove and total lines. equals and hashCode compare the line's content rather than its
 * identity.
 */
package smo.smoandroid.smartorder.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrderItem
implements Serializable {
    /**
     * Order dereferences product and product.id directly, so a line added to an Order needs a
     * non-null product with a non-null id.
     */
    MenuItem product;
    Integer quantity;
    private String comment;
    private List<OrderItem> options = new ArrayList<OrderItem>();
    private OrderItem parent;
    private HashMap selectedOptions = new HashMap();
    private Double price;

    public static OrderItem fromJson(JSONObject json, OrderItem parent) throws JSONException {
        OrderItem orderItem = new OrderItem();
        if (json.has("comment")) {
            orderItem.comment = json.getString("comment");
        }
        // The line's product is a fresh MenuItem holding only id, description and title. It has no
        // options, no price, increment "N" and visible true, regardless of the real menu entry.
        MenuItem menuItem = new MenuItem();
        menuItem.id = json.getInt("id");
        menuItem.description = json.getString("description");
        menuItem.title = json.getString("title");
        orderItem.product = menuItem;
        if (json.has("orderOptions")) {
            JSONArray orderOptions = json.getJSONArray("orderOptions");
            int index = 0;
            while (index < orderOptions.length()) {
                OrderItem option = OrderItem.fromJson(orderOptions.getJSONObject(index), orderItem);
                // addOption sets the child's parent again, to the same object that fromJson
                // already passed in.
                orderItem.addOption(option);
                ++index;
            }
        }
        orderItem.parent = parent;
        if (json.has("price")) {
            orderItem.price = json.getDouble("price");
        }
        if (json.has("quantity")) {
            // quantity and price stay null when their keys are absent, and getTotalPrice then
            // skips this line's own amount.
            orderItem.quantity = json.getInt("quantity");
        }
        return orderItem;
    }

    public final String getDisplayText() {
        String text;
        // With selected options, the comment is ignored and each value is appended after " ; ", so
        // values a and b give " ; a ; b" in the map's iteration order, which HashMap does not fix.
        // With no selected options, the comment is returned, possibly null.
        if (this.selectedOptions.size() <= 0) {
            text = this.comment;
        } else {
            text = "";
            for (String key : (Set<String>) this.selectedOptions.keySet()) {
                text += " ; " + this.selectedOptions.get(key);
            }
        }
        return text;
    }

    public final OrderItem findOption(MenuItem menuItem) {
        OrderItem orderItem = this;
        // Searches depth first, checking each option before its subtree, and when a child's
        // subtree holds the match, the loop restarts with that child. For options [A, B] where A
        // holds C, asking for C's product id checks A, finds C under A, then returns C. This item
        // itself is never compared.
        while (true) {
            Iterator<OrderItem> iterator = orderItem.options.iterator();
            // descends into the first option whose subtree contains the match
            do {
                if (!iterator.hasNext()) {
                    return null;
                }
                orderItem = iterator.next();
                if (orderItem.product.id.equals(menuItem.id)) {
                    return orderItem;
                }
            } while (orderItem.findOption(menuItem) == null);
        }
    }

    public final void setPrice(Double price) {
        this.price = price;
    }

    public final void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }

    public final void addOption(OrderItem orderItem) {
        orderItem.parent = this;
        this.options.add(orderItem);
    }

    public final MenuItem getProduct() {
        return this.product;
    }

    public final void removeOption(MenuItem menuItem) {
        Iterator<OrderItem> iterator = this.options.iterator();
        while (iterator.hasNext()) {
            OrderItem option = iterator.next();
            if (!option.product.id.equals(menuItem.id)) continue;
            // The break is needed because removing through the list while its iterator is open
            // makes the next call to next throw ConcurrentModificationException. Only the first
            // option with that product id is removed.
            this.options.remove(option);
            break;
        }
    }

    public final List<OrderItem> getOptions() {
        return this.options;
    }

    public final void setProduct(MenuItem product) {
        this.product = product;
    }

    public final Double getPrice() {
        return this.price;
    }

    public final String getComment() {
        return this.comment;
    }

    public final Integer getQuantity() {
        return this.quantity;
    }

    public final Double getTotalPrice() {
        // A price without a quantity gives no total, as no price does; for example, a price of 2.5
        // with quantity 3 gives 7.5 plus the option totals.
        Double total = this.price != null && this.quantity != null ? Double.valueOf(this.price.doubleValue() * this.quantity.intValue()) : null;
        for (OrderItem option : this.options) {
            Double optionTotal = option.getTotalPrice();
            if (optionTotal == null) continue;
            if (total != null) {
                total = total + optionTotal;
                continue;
            }
            total = optionTotal;
        }
        return total;
    }

    /**
     * Compares comment, product, options, price and quantity. MenuItem does not override equals,
     * so two lines match only when they share the same MenuItem object. parent and selectedOptions
     * are ignored; since each option holds its parent, comparing parent would loop between parent
     * and options.
     */
    @Override
    public final boolean equals(Object object) {
        if (this == object) return true;
        if (object == null) {
            return false;
        }
        if (this.getClass() != object.getClass()) {
            return false;
        }
        OrderItem other = (OrderItem)object;
        if (this.comment == null) {
            if (other.comment != null) {
                return false;
            }
        } else if (!this.comment.equals(other.comment)) {
            return false;
        }
        if (this.product == null) {
            if (other.product != null) {
                return false;
            }
        } else if (!this.product.equals(other.product)) {
            return false;
        }
        if (this.options == null) {
            if (other.options != null) {
                return false;
            }
        } else if (!this.options.equals(other.options)) {
            return false;
        }
        if (this.price == null) {
            if (other.price != null) {
                return false;
            }
        } else if (!this.price.equals(other.price)) {
            return false;
        }
        if (this.quantity == null) {
            if (other.quantity == null) return true;
            return false;
        }
        if (this.quantity.equals(other.quantity)) return true;
        return false;
    }

    public final OrderItem getParent() {
        return this.parent;
    }

    @Override
    public final int hashCode() {
        // Combines the same five fields as equals, in the same order, so equal lines get equal
        // hash codes.
        int quantityHash = 0;
        int commentHash = 31 + (this.comment == null ? 0 : this.comment.hashCode());
        int productHash = this.product == null ? 0 : this.product.hashCode();
        int optionsHash = this.options == null ? 0 : this.options.hashCode();
        int priceHash = this.price == null ? 0 : this.price.hashCode();
        if (this.quantity != null) {
            quantityHash = this.quantity.hashCode();
        }
        return ((((commentHash * 31 + productHash) * 31 + optionsHash) * 31 + priceHash) * 31 + quantityHash) * 31 + 1237;
    }
}
