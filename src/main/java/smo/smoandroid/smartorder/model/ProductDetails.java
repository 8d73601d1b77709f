package smo.smoandroid.smartorder.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serializable holder for product, address and display data, accessed only through plain getters
 * and setters.
 */
public final class ProductDetails
implements Serializable {
    private String alias;
    private String address;
    private String city;
    private String zip;
    private String state;
    private String region;
    private String country;
    private Boolean starred;
    private Boolean verified;
    private Integer count;
    private List<ProductDetails> children;
    private BigDecimal totalPrice;
    private boolean expanded;
    private boolean selected;
    private boolean checked;
    private boolean locked;
    private boolean pinned;
    private String name;
    private Integer sortOrder;
    private String code;
    private String description;
    private boolean enabled;
    private String imageUrl;
    private List<Object> modifiers;
    private String title;
    private String subtitle;
    private String priceText;
    private String unit;
    private String note;
    private BigDecimal basePrice;
    private String type;
    private boolean active;
    private String tag;
    private boolean hidden;
    private Result payment;
    private Integer maxQuantity;
    private List<Object> options;
    private List<Object> choices;
    private MenuItemSorter itemList;
    private HashMap attributes;
    private List<Object> extras;
    private String label;
    private boolean required;


    /**
     * Extras and attributes start out non-null; children, options, choices and modifiers stay null
     * until they are set.
     */
    public ProductDetails() {
        this.extras = new ArrayList<Object>();
        this.attributes = new HashMap();
    }

    /**
     * Always returns null.
     */
    public static String defaultName() {
        return null;
    }

    public final String getAlias() {
        return this.alias;
    }

    /**
     * Raw HashMap, so keys and values are untyped and callers must cast them.
     */
    public final HashMap getAttributes() {
        return this.attributes;
    }

    public final String getAddress() {
        return this.address;
    }

    public final String getCity() {
        return this.city;
    }

    public final String getZip() {
        return this.zip;
    }

    public final String getState() {
        return this.state;
    }

    public final String getRegion() {
        return this.region;
    }

    public final String getCountry() {
        return this.country;
    }

    public final Boolean getStarred() {
        return this.starred;
    }

    public final Boolean getVerified() {
        return this.verified;
    }

    public final Integer getCount() {
        return this.count;
    }

    public final List<ProductDetails> getChildren() {
        return this.children;
    }

    public final BigDecimal getTotalPrice() {
        return this.totalPrice;
    }

    public final boolean isExpanded() {
        return this.expanded;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final boolean isChecked() {
        return this.checked;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    public final boolean isPinned() {
        return this.pinned;
    }

    public final String getName() {
        return this.name;
    }

    public final void setStarred(Boolean starred) {
        this.starred = starred;
    }

    public final void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setBasePrice(BigDecimal basePrice) {
        this.basePrice = basePrice;
    }

    public final void setAttributes(HashMap attributes) {
        this.attributes = attributes;
    }

    public final void setChoices(List<Object> choices) {
        this.choices = choices;
    }

    public final void setItemList(MenuItemSorter itemList) {
        this.itemList = itemList;
    }

    public final void setPayment(Result payment) {
        this.payment = payment;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final Integer getSortOrder() {
        return this.sortOrder;
    }

    public final void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public final void setMaxQuantity(Integer maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }

    public final void setModifiers(List<Object> modifiers) {
        this.modifiers = modifiers;
    }

    public final void setRequired(boolean required) {
        this.required = required;
    }

    public final String getCode() {
        return this.code;
    }

    public final void setCount(Integer count) {
        this.count = count;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setExtras(List<Object> extras) {
        this.extras = extras;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setOptions(List<Object> options) {
        this.options = options;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public final List<Object> getChoices() {
        return this.choices;
    }

    public final void setChildren(List<ProductDetails> children) {
        this.children = children;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final List<Object> getModifiers() {
        return this.modifiers;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final List<Object> getExtras() {
        return this.extras;
    }

    public final void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    public final void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final MenuItemSorter getItemList() {
        return this.itemList;
    }

    public final void setUnit(String unit) {
        this.unit = unit;
    }

    public final String getNote() {
        return this.note;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final void setAlias(String alias) {
        this.alias = alias;
    }

    public final Result getPayment() {
        return this.payment;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final Integer getMaxQuantity() {
        return this.maxQuantity;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final void setZip(String zip) {
        this.zip = zip;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setState(String state) {
        this.state = state;
    }

    public final boolean isRequired() {
        return this.required;
    }

    public final void setRegion(String region) {
        this.region = region;
    }

    public final String getPriceText() {
        return this.priceText;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public final BigDecimal getBasePrice() {
        return this.basePrice;
    }

    public final String getType() {
        return this.type;
    }

    public final String getUnit() {
        return this.unit;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final String getTag() {
        return this.tag;
    }

    public final List<Object> getOptions() {
        return this.options;
    }

    public final boolean isHidden() {
        return this.hidden;
    }
}
