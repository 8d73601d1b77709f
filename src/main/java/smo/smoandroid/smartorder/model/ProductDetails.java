/*
 * Carries per-business configuration and content as a flat set of fields, each with a plain getter
 * and setter and no validation or derived values. Setters store the references they receive and
 * getters return them directly, so the lists, the flow map and the MenuItemSorter are shared with
 * every caller rather than copied. Boxed Boolean and Integer fields read null until set, while
 * primitive flags read false.
 */
package smo.smoandroid.smartorder.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serializable holder for the details of a business that DetailsFetchTask hands to the order
 * screen, accessed only through plain getters and setters.
 */
public final class ProductDetails
implements Serializable {
    private String flow;
    private String meetingRoom;
    private String roomKeyBoardType;
    private String shelfItemNameFontColour;
    private String shelfItemNameImageName;
    private String addButtonSelection;
    private String shelfItemNameBackgroundColour;
    /**
     * A boxed Boolean, so it reads null until set, and unboxing it in a condition before then
     * throws NullPointerException.
     */
    private Boolean numberOfPlaceSettings;
    /**
     * Also boxed; passing a null value to Order.setDisplayPreferredPayments, which takes a
     * primitive boolean, throws NullPointerException during unboxing.
     */
    private Boolean displayPreferredPayments;
    /**
     * Null until set. Order keeps its own delivery minutes, which default to 30, so copying this
     * null through Order.setDeliveryMinutes replaces that default with null.
     */
    private Integer orderDeliveryMinutes;
    /**
     * Holds a list of OrderReference entries, while Order keeps only a single OrderReference set
     * through setPreferredPayment.
     */
    private List<OrderReference> preferredPayments;
    /**
     * The BigDecimal fields here, addChargePercentage and addChargePrice, are stored as given with
     * no scale or rounding applied.
     */
    private BigDecimal addChargePercentage;
    /**
     * The remove flags are primitives and report false until their setters are called.
     */
    private boolean removeScanQrButton;
    private boolean removeInfoPagesButton;
    private boolean removeLanguageButton;
    private boolean removeMenuButton;
    private boolean disableAutoFillOfGuestName;
    private String afterScanQrAction;
    /**
     * An Integer, like tableId, matching the Integer types that Order.setBusinessId and
     * Order.setTableId accept, so a null passes through without unboxing.
     */
    private Integer businessId;
    private String businessName;
    private String currency;
    /**
     * enableAdditionalRequests and enableDeliveryTime are primitives defaulting to false, matching
     * the primitive flags that Order.setAdditionalRequestsEnabled and Order.setDeliveryTimeEnabled
     * accept.
     */
    private boolean enableAdditionalRequests;
    private String imageCrc;
    /**
     * infoPages, businessGroups, deliveryLocations and languages are untyped List<Object>, so
     * their element types are not enforced here.
     */
    private List<Object> infoPages;
    private String locale;
    private String title;
    private String addChargeText;
    private String controlPageImageServer;
    private String message;
    private BigDecimal addChargePrice;
    private String controlPageImageUrl;
    private boolean removeAddButton;
    private String orderConfirmText;
    private boolean shelfItemNameLabel;
    private Result result;
    private Integer tableId;
    private List<Object> businessGroups;
    private List<Object> deliveryLocations;
    /**
     * The held sorter is shared: calling getSortedItems on it reorders its list and rewrites the
     * target of the "waiter" and "bill" items in place.
     */
    private MenuItemSorter menu;
    /**
     * A raw HashMap with no key or value types, so any value read from it needs a cast that is
     * checked only at run time.
     */
    private HashMap flowMap;
    private List<Object> languages;
    private String imageUrl;
    private boolean enableDeliveryTime;


    /**
     * Languages and flowMap start out non-null; preferredPayments, businessGroups,
     * deliveryLocations and infoPages stay null until they are set.
     */
    public ProductDetails() {
        this.languages = new ArrayList<Object>();
        this.flowMap = new HashMap();
    }

    /**
     * Static and always returns null; it reads no instance field.
     */
    public static String getPromoUrl() {
        return null;
    }

    public final String getFlow() {
        return this.flow;
    }

    public final HashMap getFlowMap() {
        // Returns the live map; the non-null value from the constructor lasts only until
        // setFlowMap stores null.
        return this.flowMap;
    }

    public final String getMeetingRoom() {
        return this.meetingRoom;
    }

    public final String getRoomKeyBoardType() {
        return this.roomKeyBoardType;
    }

    public final String getShelfItemNameFontColour() {
        return this.shelfItemNameFontColour;
    }

    public final String getShelfItemNameImageName() {
        return this.shelfItemNameImageName;
    }

    public final String getAddButtonSelection() {
        return this.addButtonSelection;
    }

    public final String getShelfItemNameBackgroundColour() {
        return this.shelfItemNameBackgroundColour;
    }

    public final Boolean getNumberOfPlaceSettings() {
        return this.numberOfPlaceSettings;
    }

    public final Boolean getDisplayPreferredPayments() {
        return this.displayPreferredPayments;
    }

    public final Integer getOrderDeliveryMinutes() {
        return this.orderDeliveryMinutes;
    }

    public final List<OrderReference> getPreferredPayments() {
        // Returns the stored list itself, which is null before setPreferredPayments is called.
        return this.preferredPayments;
    }

    public final BigDecimal getAddChargePercentage() {
        return this.addChargePercentage;
    }

    public final boolean isRemoveScanQrButton() {
        return this.removeScanQrButton;
    }

    public final boolean isRemoveInfoPagesButton() {
        return this.removeInfoPagesButton;
    }

    public final boolean isRemoveLanguageButton() {
        return this.removeLanguageButton;
    }

    public final boolean isRemoveMenuButton() {
        return this.removeMenuButton;
    }

    public final boolean isDisableAutoFillOfGuestName() {
        return this.disableAutoFillOfGuestName;
    }

    public final String getAfterScanQrAction() {
        return this.afterScanQrAction;
    }

    public final void setNumberOfPlaceSettings(Boolean numberOfPlaceSettings) {
        this.numberOfPlaceSettings = numberOfPlaceSettings;
    }

    public final void setBusinessId(Integer businessId) {
        this.businessId = businessId;
    }

    public final void setAfterScanQrAction(String afterScanQrAction) {
        this.afterScanQrAction = afterScanQrAction;
    }

    public final void setAddChargePrice(BigDecimal addChargePrice) {
        this.addChargePrice = addChargePrice;
    }

    /**
     * Replaces the map reference; entries in the previous map are not copied over.
     */
    public final void setFlowMap(HashMap flowMap) {
        this.flowMap = flowMap;
    }

    public final void setDeliveryLocations(List<Object> deliveryLocations) {
        this.deliveryLocations = deliveryLocations;
    }

    /**
     * Stores the sorter reference; the items it holds are not sorted until getSortedItems is
     * called.
     */
    public final void setMenu(MenuItemSorter menu) {
        this.menu = menu;
    }

    public final void setResult(Result result) {
        this.result = result;
    }

    public final void setEnableAdditionalRequests(boolean enableAdditionalRequests) {
        this.enableAdditionalRequests = enableAdditionalRequests;
    }

    public final Integer getBusinessId() {
        return this.businessId;
    }

    public final void setDisplayPreferredPayments(Boolean displayPreferredPayments) {
        this.displayPreferredPayments = displayPreferredPayments;
    }

    public final void setTableId(Integer tableId) {
        this.tableId = tableId;
    }

    public final void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public final void setAddChargePercentage(BigDecimal addChargePercentage) {
        this.addChargePercentage = addChargePercentage;
    }

    public final void setInfoPages(List<Object> infoPages) {
        this.infoPages = infoPages;
    }

    public final void setEnableDeliveryTime(boolean enableDeliveryTime) {
        this.enableDeliveryTime = enableDeliveryTime;
    }

    public final String getBusinessName() {
        return this.businessName;
    }

    public final void setOrderDeliveryMinutes(Integer orderDeliveryMinutes) {
        this.orderDeliveryMinutes = orderDeliveryMinutes;
    }

    public final void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Accepts null, which replaces the empty list the constructor set.
     */
    public final void setLanguages(List<Object> languages) {
        this.languages = languages;
    }

    public final void setRemoveAddButton(boolean removeAddButton) {
        this.removeAddButton = removeAddButton;
    }

    public final String getCurrency() {
        return this.currency;
    }

    public final void setBusinessGroups(List<Object> businessGroups) {
        this.businessGroups = businessGroups;
    }

    public final void setImageCrc(String imageCrc) {
        this.imageCrc = imageCrc;
    }

    public final void setShelfItemNameLabel(boolean shelfItemNameLabel) {
        this.shelfItemNameLabel = shelfItemNameLabel;
    }

    /**
     * Returns null until setDeliveryLocations is called, since the constructor creates no list for
     * it.
     */
    public final List<Object> getDeliveryLocations() {
        return this.deliveryLocations;
    }

    /**
     * Stores the caller's list, so later edits through either reference are seen by both.
     */
    public final void setPreferredPayments(List<OrderReference> preferredPayments) {
        this.preferredPayments = preferredPayments;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final void setRemoveScanQrButton(boolean removeScanQrButton) {
        this.removeScanQrButton = removeScanQrButton;
    }

    public final String getImageCrc() {
        return this.imageCrc;
    }

    public final void setLocale(String locale) {
        this.locale = locale;
    }

    public final void setRemoveInfoPagesButton(boolean removeInfoPagesButton) {
        this.removeInfoPagesButton = removeInfoPagesButton;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setRemoveLanguageButton(boolean removeLanguageButton) {
        this.removeLanguageButton = removeLanguageButton;
    }

    /**
     * Null until setInfoPages is called, unlike getLanguages.
     */
    public final List<Object> getInfoPages() {
        return this.infoPages;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setRemoveMenuButton(boolean removeMenuButton) {
        this.removeMenuButton = removeMenuButton;
    }

    /**
     * Returns the live list, which is the constructor's empty ArrayList unless it has been
     * replaced.
     */
    public final List<Object> getLanguages() {
        return this.languages;
    }

    public final void setAddChargeText(String addChargeText) {
        this.addChargeText = addChargeText;
    }

    public final void setDisableAutoFillOfGuestName(boolean disableAutoFillOfGuestName) {
        this.disableAutoFillOfGuestName = disableAutoFillOfGuestName;
    }

    public final String getLocale() {
        return this.locale;
    }

    public final void setControlPageImageUrl(String controlPageImageUrl) {
        this.controlPageImageUrl = controlPageImageUrl;
    }

    /**
     * May be null, since no default sorter is created.
     */
    public final MenuItemSorter getMenu() {
        return this.menu;
    }

    public final void setControlPageImageServer(String controlPageImageServer) {
        this.controlPageImageServer = controlPageImageServer;
    }

    public final String getMessage() {
        return this.message;
    }

    public final void setOrderConfirmText(String orderConfirmText) {
        this.orderConfirmText = orderConfirmText;
    }

    public final void setFlow(String flow) {
        this.flow = flow;
    }

    public final Result getResult() {
        return this.result;
    }

    public final void setMeetingRoom(String meetingRoom) {
        this.meetingRoom = meetingRoom;
    }

    public final Integer getTableId() {
        return this.tableId;
    }

    public final void setRoomKeyBoardType(String roomKeyBoardType) {
        this.roomKeyBoardType = roomKeyBoardType;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setShelfItemNameFontColour(String shelfItemNameFontColour) {
        this.shelfItemNameFontColour = shelfItemNameFontColour;
    }

    public final boolean isEnableAdditionalRequests() {
        return this.enableAdditionalRequests;
    }

    public final void setShelfItemNameImageName(String shelfItemNameImageName) {
        this.shelfItemNameImageName = shelfItemNameImageName;
    }

    public final boolean isEnableDeliveryTime() {
        return this.enableDeliveryTime;
    }

    public final void setAddButtonSelection(String addButtonSelection) {
        this.addButtonSelection = addButtonSelection;
    }

    public final String getAddChargeText() {
        return this.addChargeText;
    }

    public final void setShelfItemNameBackgroundColour(String shelfItemNameBackgroundColour) {
        this.shelfItemNameBackgroundColour = shelfItemNameBackgroundColour;
    }

    public final BigDecimal getAddChargePrice() {
        return this.addChargePrice;
    }

    public final String getControlPageImageUrl() {
        return this.controlPageImageUrl;
    }

    public final String getControlPageImageServer() {
        return this.controlPageImageServer;
    }

    public final boolean isRemoveAddButton() {
        return this.removeAddButton;
    }

    public final String getOrderConfirmText() {
        return this.orderConfirmText;
    }

    /**
     * Null until setBusinessGroups is called, since the constructor creates no list for it.
     */
    public final List<Object> getBusinessGroups() {
        return this.businessGroups;
    }

    public final boolean isShelfItemNameLabel() {
        return this.shelfItemNameLabel;
    }
}
