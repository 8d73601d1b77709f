/*
 * Holds one customer order: the chosen OrderItems plus business, table, delivery, payment, tip and
 * device settings, built either from a JSON order or through setters. Items enter through
 * addOrderItem, which merges repeats of simple products. They leave through removeOrderItem, which
 * also drops negative-id items whose group no longer has members. getTotal sums the item totals
 * and adds a tip, and as a side effect records the tip amount, label and applied flag.
 * getTipTotal, getTipLabel and isTipApplied return those values, so they reflect the last getTotal
 * call that applied a tip.
 */
package smo.smoandroid.smartorder.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public final class Order
implements Serializable {
    /**
     * A single shared formatter that reads only a time of day, such as "14:30:00", into a Date.
     */
    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private Integer businessId;
    private Integer tableId;
    private Date deliveryTime;
    private boolean deliveryTimeEnabled;
    private boolean additionalRequestsEnabled;
    private DeliveryLocation venue;
    private OrderReference preferredPayment;
    private Integer deliveryMinutes;
    private String comment;
    private String reference;
    private String currency;
    private String tipMode;
    private BigDecimal tipAmount;
    private BigDecimal tipPercent;
    private String tipLabel;
    private BigDecimal tipTotal;
    private boolean tipApplied;
    private boolean displayPreferredPayments;
    private List<OrderItem> orderItems = new ArrayList<OrderItem>();
    private String verKey;
    private String deviceKey;
    private String osKey;
    private String platformKey;

    public Order() {
        this.displayPreferredPayments = false;
        // Defaults to 30 minutes unless OrderDeliveryMinutes is present in the JSON or the extras.
        this.deliveryMinutes = 30;
        this.reference = "";
        // Starts at zero so that getTipTotal is non-null before any tip is applied.
        this.tipTotal = new BigDecimal(0);
        this.tipApplied = false;
    }

    public static Order fromJson(JSONObject json) throws ParseException, JSONException {
        Order order = new Order();
        // appVersion, deviceId and deviceType are read and discarded, which still makes each of
        // these keys required.
        json.getString("appVersion");
        // businessId arrives as text and is converted with Integer.valueOf, so a non-numeric value
        // throws NumberFormatException, which this method does not declare.
        order.businessId = Integer.valueOf(json.getString("businessId"));
        if (json.has("comment")) {
            order.comment = json.getString("comment");
        }
        order.currency = json.getString("currency");
        if (json.has("deliveryTime")) {
            order.deliveryTime = timeFormat.parse(json.getString("deliveryTime"));
        }
        json.getString("deviceId");
        json.getString("deviceType");
        if (json.has("orderDetails")) {
            JSONArray orderDetails = json.getJSONArray("orderDetails");
            int index = 0;
            while (index < orderDetails.length()) {
                // Each detail goes through addOrderItem. A line without orderOptions that repeats
                // an earlier product id is dropped, and the earlier line's quantity is not raised,
                // because these parsed products carry increment "N".
                OrderItem orderItem = OrderItem.fromJson(orderDetails.getJSONObject(index), null);
                order.addOrderItem(orderItem);
                ++index;
            }
        }
        if (json.has("DisplayPreferredPayments")) {
            order.displayPreferredPayments = json.getBoolean("DisplayPreferredPayments");
        }
        if (json.has("OrderDeliveryMinutes")) {
            order.deliveryMinutes = json.getInt("OrderDeliveryMinutes");
        }
        if (json.has("DISABLEAUTOFILLOFGUESTNAME")) {
            // Only the type is checked: a present key with a non-boolean value throws
            // JSONException, and the value is not kept.
            json.getBoolean("DISABLEAUTOFILLOFGUESTNAME");
        }
        return order;
    }

    public final Integer getBusinessId() {
        return this.businessId;
    }

    public final void setBusinessId(Integer businessId) {
        this.businessId = businessId;
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }

    public final void setTipAmount(BigDecimal tipAmount) {
        this.tipAmount = tipAmount;
    }

    public final void setDeliveryTime(Date deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public final void setDeliveryMinutes(Integer deliveryMinutes) {
        this.deliveryMinutes = deliveryMinutes;
    }

    public final void setVenue(DeliveryLocation venue) {
        this.venue = venue;
    }

    public final void addOrderItem(OrderItem orderItem) {
        // an item without options that is already in the order is not added again
        if (!orderItem.product.hasOptions() && orderItem.getOptions().isEmpty()) {
            boolean found = false;
            Iterator<OrderItem> iterator = this.orderItems.iterator();
            while (iterator.hasNext()) {
                OrderItem existing = iterator.next();
                // Products are matched by id with equals, so neither the title nor the price
                // matters for a merge.
                if (!existing.product.id.equals(orderItem.product.id)) continue;
                found = true;
                Integer quantity = existing.quantity;
                // When the product's increment is "YES" in any case, every matching line gains
                // exactly one, whatever the new item's quantity; for example, an existing quantity
                // of 2 becomes 3. Otherwise the match is only noted, and the new item is not
                // added.
                if (!"YES".equalsIgnoreCase(orderItem.product.increment)) continue;
                existing.quantity = quantity + 1;
            }
            if (!found) {
                this.orderItems.add(orderItem);
            }
        } else {
            // Items with options, on either the product or the order item, are always added as new
            // lines, even when they are identical to an existing line.
            this.orderItems.add(orderItem);
        }
    }

    public final void setPreferredPayment(OrderReference preferredPayment) {
        this.preferredPayment = preferredPayment;
    }

    public final void setAdditionalRequestsEnabled(boolean additionalRequestsEnabled) {
        this.additionalRequestsEnabled = additionalRequestsEnabled;
    }

    public final String getComment() {
        return this.comment;
    }

    public final void setTableId(Integer tableId) {
        this.tableId = tableId;
    }

    public final void setCurrency(String currency) {
        this.currency = currency;
    }

    public final void setTipPercent(BigDecimal tipPercent) {
        this.tipPercent = tipPercent;
    }

    public final void removeOrderItem(OrderItem orderItem) {
        // counts the remaining items per group so that negative-id items of an emptied group are dropped
        Map<Integer, Integer> groupCounts = new HashMap<Integer, Integer>();
        // Only groups that contain a negative-id item get a counter, starting at zero; for
        // example, items A (id 5, group -2) and H (id -1, group -2) give {-2: 0}.
        for (OrderItem item : this.orderItems) {
            if (item.product.id >= 0) continue;
            groupCounts.put(item.product.groupId, 0);
        }
        int n = 0;
        while (n < this.orderItems.size()) {
            OrderItem item = this.orderItems.get(n);
            if (item == orderItem) {
                // Removing while indexing forward shifts the next item into slot n, so n stays.
                this.orderItems.remove(item);
                continue;
            } else if (item.product.groupId < 0 && item.product.id >= 0) {
                // Only the items count; a negative-id item of the group does not hold itself.
                int groupId = Integer.valueOf(item.product.groupId);
                // Continuing the example, removing A leaves nothing to count in group -2, so its
                // count stays 0 and the second pass drops H. Had another item of group -2
                // remained, the count would be 1 and H would be kept.
                Integer count = 1 + groupCounts.get(groupId);
                groupCounts.put(groupId, count);
            }
            ++n;
        }
        n = 0;
        while (n < this.orderItems.size()) {
            OrderItem item = this.orderItems.get(n);
            if (item.product.id < 0) {
                // Every negative-id item got a key in the first loop, so this lookup always finds
                // a count.
                int count = groupCounts.get(Integer.valueOf(item.product.groupId));
                if (count == 0) {
                    this.orderItems.remove(item);
                    continue;
                }
            }
            ++n;
        }
    }

    public final void setDeliveryTimeEnabled(boolean deliveryTimeEnabled) {
        this.deliveryTimeEnabled = deliveryTimeEnabled;
    }

    public final DeliveryLocation getVenue() {
        return this.venue;
    }

    public final void setTipMode(String tipMode) {
        this.tipMode = tipMode;
    }

    public final void setDisplayPreferredPayments(boolean displayPreferredPayments) {
        this.displayPreferredPayments = displayPreferredPayments;
    }

    public final Date getDeliveryTime() {
        return this.deliveryTime;
    }

    public final List<OrderItem> getOrderItems() {
        return this.orderItems;
    }

    public final Double getTotal() {
        // Starts as null, so an order whose items all lack a price returns null rather than 0.
        Double total = null;
        for (OrderItem orderItem : this.orderItems) {
            Double itemTotal = orderItem.getTotalPrice();
            if (itemTotal == null) continue;
            if (total != null) {
                total = total + itemTotal;
                continue;
            }
            total = itemTotal;
        }
        try {
            // A tip is considered only when tipMode has at least two characters; its content is
            // not otherwise checked.
            if (this.tipMode != null && this.tipMode.length() > 1) {
                // Percentage branch: with items totalling 20.0 and tipPercent 10, the rate is 0.1,
                // the tip 2.0, the total 22.0 and the label "10.0%". It needs a positive total and
                // a percent above 0.00001 and below 100.01; a percent of 100.01 or more gets no
                // tip at all.
                if (total.doubleValue() > 0.0 && this.tipPercent.doubleValue() > 1.0E-5 && this.tipPercent.doubleValue() < 100.01) {
                    Double rate = this.tipPercent.doubleValue() / 100.0;
                    Double tip = total * rate;
                    this.tipTotal = new BigDecimal(tip.doubleValue());
                    total = total + tip;
                    this.tipApplied = true;
                    this.tipLabel = String.valueOf(this.tipPercent.doubleValue()) + "%";
                } else if (this.tipPercent.doubleValue() < 1.0E-9 && this.tipAmount.doubleValue() > 1.0E-5) {
                    Double amount = this.tipAmount.doubleValue();
                    total = total + amount;
                    this.tipTotal = new BigDecimal(this.tipAmount.doubleValue());
                    this.tipApplied = true;
                    this.tipLabel = String.valueOf(this.tipAmount.doubleValue()) + " " + this.currency;
                }
            }
        }
        catch (Exception exception) {
            // incomplete tip settings leave the total without a tip
        }
        // When tipMode qualifies, a null total, tipPercent or tipAmount makes a check above throw,
        // and the catch absorbs it. The total is then returned without a tip, and it is null if no
        // item had a price.
        return total;
    }

    public final void setVerKey(String verKey) {
        this.verKey = verKey;
    }

    public final void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public final void setOsKey(String osKey) {
        this.osKey = osKey;
    }

    public final void setPlatformKey(String platformKey) {
        this.platformKey = platformKey;
    }

    public final Integer getTableId() {
        return this.tableId;
    }

    /**
     * Returns true only when no item is visible.
     */
    public final boolean hasNoVisibleItems() {
        // An empty order counts as having no visible items and returns true.
        Iterator<OrderItem> iterator = this.orderItems.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().product.visible) continue;
            return false;
        }
        return true;
    }

    public final boolean isAdditionalRequestsEnabled() {
        return this.additionalRequestsEnabled;
    }

    public final boolean isDeliveryTimeEnabled() {
        return this.deliveryTimeEnabled;
    }

    public final boolean isDisplayPreferredPayments() {
        return this.displayPreferredPayments;
    }

    public final Integer getDeliveryMinutes() {
        return this.deliveryMinutes;
    }

    public final String getReference() {
        return this.reference;
    }

    public final OrderReference getPreferredPayment() {
        return this.preferredPayment;
    }

    public final BigDecimal getTipTotal() {
        return this.tipTotal;
    }

    public final boolean isTipApplied() {
        return this.tipApplied;
    }

    public final String getTipLabel() {
        return this.tipLabel;
    }

    public static void onPause() {
    }

    public static void onDestroy() {
    }

    public static void onStop() {
    }

    public static void reset() {
    }

    public static void onResume() {
    }

    public static void onStart() {
    }
}
