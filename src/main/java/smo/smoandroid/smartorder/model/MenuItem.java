/*
 * Parses one menu entry from a JSON object into a MenuItem. Through the "options" array it also
 * builds a tree of child MenuItems, and each child points back to the item that contains it.
 * Absent optional keys get defaults, and a missing required key throws JSONException, which
 * abandons the whole tree being built. After parsing, the item is read through getters.
 * MenuItemSorter, Order and OrderItem in the same package read or write package-private fields
 * such as title, target, id, increment and visible directly, so changing those fields affects
 * sorting, merging and order totals.
 */
package smo.smoandroid.smartorder.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MenuItem
implements Serializable {
    /**
     * The constructor sets this to true and nothing else in this class changes it;
     * Order.hasNoVisibleItems reads it directly.
     */
    boolean visible;
    private String deliveryTime;
    private String group;
    Integer id;
    private MenuItem parent;
    String description;
    /**
     * The "N" default holds only for items built by the plain constructor, such as those
     * OrderItem.fromJson makes, because fromJson here always overwrites it from the required
     * "increment" key. Order.addOrderItem raises a repeated product's quantity only when this
     * reads "YES", ignoring case.
     */
    String increment = "N";
    private Double price;
    private boolean orderable;
    private boolean defaultEnabled;
    private List<MenuItem> options = new ArrayList<MenuItem>();
    String title;
    /**
     * Left null when the JSON has no "target", and MenuItemSorter then places the item among the
     * bottom items.
     */
    Position target;
    private String imageFileName;
    private String imageCrc;
    private String largeImageFileName;
    private String largeImageCrc;
    int groupId;
    private String flowId;
    private String foodType;
    private String start;
    private String end;
    private String weekdays;


    public MenuItem() {
        this.visible = true;
    }

    public static MenuItem fromJson(JSONObject json, MenuItem parent) throws JSONException {
        MenuItem menuItem = new MenuItem();
        menuItem.parent = parent;
        if (json.has("defaultEnabled")) {
            menuItem.defaultEnabled = json.getBoolean("defaultEnabled");
        }
        if (json.has("deliveryTime")) {
            menuItem.deliveryTime = json.getString("deliveryTime");
        }
        // description, id, increment and title are read without has(), so each one is required and
        // a missing one throws JSONException.
        menuItem.description = json.getString("description");
        menuItem.id = json.getInt("id");
        if (json.has("group")) {
            menuItem.group = json.getString("group");
        }
        if (json.has("imageFileName")) {
            menuItem.imageFileName = json.getString("imageFileName");
        }
        if (json.has("imageCRC")) {
            menuItem.imageCrc = json.getString("imageCRC");
        }
        menuItem.increment = json.getString("increment");
        if (json.has("largeImageCrc")) {
            menuItem.largeImageCrc = json.getString("largeImageCrc");
        }
        if (json.has("largeImageFileName")) {
            String largeImageFileName = json.getString("largeImageFileName");
            // A value whose text is "null" is treated like an absent key and leaves
            // largeImageFileName null.
            if (largeImageFileName != null && !"null".equals(largeImageFileName)) {
                menuItem.largeImageFileName = json.getString("largeImageFileName");
            }
        }
        if (json.has("options")) {
            JSONArray options = json.getJSONArray("options");
            int index = 0;
            while (index < options.length()) {
                // Each option is parsed with this new item as its parent, before this item's own
                // title is read, so a fault in any nested option aborts the parse of every
                // ancestor.
                MenuItem option = MenuItem.fromJson(options.getJSONObject(index), menuItem);
                menuItem.options.add(option);
                ++index;
            }
        }
        if (json.has("orderable")) {
            menuItem.orderable = json.getBoolean("orderable");
        } else {
            // An absent "orderable" means orderable, unlike defaultEnabled, which stays false when
            // its key is absent.
            menuItem.orderable = true;
        }
        if (json.has("price")) {
            menuItem.price = json.getDouble("price");
        }
        if (json.has("target")) {
            // Enum.valueOf needs the exact constant name, so only "TOP" or "BOTTOM" is accepted;
            // any other text, even "top", throws IllegalArgumentException.
            menuItem.target = Position.valueOf(json.getString("target"));
        }
        if (json.has("groupid")) {
            menuItem.groupId = json.getInt("groupid");
        }
        if (json.has("flowid")) {
            // Only this exact text is mapped to the empty string, and getFlowId then returns ""
            // rather than null, so a caller that checks only for null will treat it as a flow id.
            if (!json.getString("flowid").equalsIgnoreCase("-1")) {
                menuItem.flowId = json.getString("flowid");
            } else {
                menuItem.flowId = "";
            }
        }
        if (json.has("foodtype")) {
            menuItem.foodType = json.getString("foodtype");
        }
        if (json.has("start")) {
            menuItem.start = json.getString("start");
        }
        if (json.has("end")) {
            menuItem.end = json.getString("end");
        }
        if (json.has("weekdays")) {
            menuItem.weekdays = json.getString("weekdays");
        } else {
            menuItem.weekdays = "1234567";
        }
        menuItem.title = json.getString("title");
        return menuItem;
    }

    public static boolean isDisabled() {
        return false;
    }

    public final String getDeliveryTime() {
        return this.deliveryTime;
    }

    public final void setGroup(String group) {
        this.group = group;
    }

    public final void setParent(MenuItem parent) {
        this.parent = parent;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getGroup() {
        return this.group;
    }

    public final Integer getId() {
        return this.id;
    }

    public final String getImageCrc() {
        return this.imageCrc;
    }

    public final String getImageFileName() {
        return this.imageFileName;
    }

    public final String getIncrement() {
        return this.increment;
    }

    public final String getLargeImageCrc() {
        return this.largeImageCrc;
    }

    public final String getLargeImageFileName() {
        return this.largeImageFileName;
    }

    /**
     * Returns the live list, so changes made by the caller alter this item's options and the
     * result of hasOptions.
     */
    public final List<MenuItem> getOptions() {
        return this.options;
    }

    public final MenuItem getParent() {
        return this.parent;
    }

    public final Double getPrice() {
        return this.price;
    }

    public final Position getTarget() {
        return this.target;
    }

    public final String getTitle() {
        return this.title;
    }

    public final boolean hasOptions() {
        return !this.options.isEmpty();
    }

    public final boolean isDefaultEnabled() {
        return this.defaultEnabled;
    }

    public final boolean isOrderable() {
        return this.orderable;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final int getGroupId() {
        return this.groupId;
    }

    public final String getFlowId() {
        return this.flowId;
    }

    /**
     * False when the JSON had no flowid key, as for "-1".
     */
    public final boolean hasFlowId() {
        return this.flowId != null && !this.flowId.equalsIgnoreCase("");
    }

    public final String getFoodType() {
        return this.foodType;
    }

    public final String getStart() {
        return this.start;
    }

    public final String getEnd() {
        return this.end;
    }

    public final String getWeekdays() {
        return this.weekdays;
    }
}
