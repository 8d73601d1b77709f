/*
 * Holds the configuration of one business, built from a JSON object by fromJson. The defaults come
 * from the field initializers and the instance block, and fromJson overwrites the fields whose
 * keys it finds. Nested arrays become BusinessGroup, Charge, DeliveryLocation, InfoPage, MenuItem
 * and OptionSet objects, and flow option sets are kept by id in flowMap. Parsing also reaches
 * outside the object: it sets AppHelper's time zone id, and with DisplayPreferredPayments it reads
 * string resources through MainActivity.getAppContext(). sortMenu reorders the menu into top items
 * followed by bottom items, moving the waiter and bill entries. The other methods are getters.
 */
package smo.smoandroid.smartorder.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import smo.smoandroid.smartorder.MainActivity;
import smo.smoandroid.smartorder.R;
import smo.smoandroid.smartorder.util.AppHelper;

public final class Business implements Serializable {

    /**
     * Each top-level key is optional and is tested with has. Inside array entries, though, the
     * named keys are required, and a missing key or a value of the wrong type throws JSONException
     * out of the method, so no Business is returned. The blocks run top to bottom, and where two
     * blocks set the same field the later one wins.
     */
    public static Business fromJson(JSONObject json) throws JSONException {

        Business business = new Business();
        if (json.has("AFTER_SCAN_QR_ACTION")) {

            business.afterScanQrAction = json.getString("AFTER_SCAN_QR_ACTION");
        }
        // Groups are created before their properties are read, because the next block finds each
        // property's group by scanning this list for a matching id. Only the id is kept on each
        // group.
        if (json.has("businessGroups")) {

            JSONArray bgArr = json.getJSONArray("businessGroups");
            for (int i=0; i<bgArr.length(); i++) {

                JSONObject bgJsonObject = bgArr.getJSONObject(i);
                int bgid = bgJsonObject.getInt("id");
                String bgdescription = bgJsonObject.getString("description");
                BusinessGroup bgroup = new BusinessGroup(bgid);
                business.businessGroups.add(bgroup);
            }
        }
        if (json.has("businessGroupProperties")) {

            JSONArray bgArr = json.getJSONArray("businessGroupProperties");
            for (int i=0; i<bgArr.length(); i++) {

                JSONObject bgJsonObject = bgArr.getJSONObject(i);
                // fromCode gives null for any propname that is not a known code, so such a Charge
                // carries a null type.
                ChargeType chargetype = ChargeType.fromCode(bgJsonObject.getString("propname"));
                String propvalue = bgJsonObject.getString("propvalue");
                String propdesc = bgJsonObject.getString("propdesc");
                Charge charge = new Charge(chargetype, propvalue, propdesc);
                int bgid = bgJsonObject.getInt("id");
                BusinessGroup group = null;
                // A linear search, so with duplicate group ids the first group in array order
                // receives the property.
                for (BusinessGroup eachgroup : (List<BusinessGroup>) business.businessGroups) {
                    if (eachgroup.id == bgid) {
                        group = eachgroup;
                        break;
                    }
                }
                group.properties.add(charge);
            }
        }

        if (json.has("ADDCHARGE_TO_ORDER_TEXT")) {

            business.addChargeText = json.getString("ADDCHARGE_TO_ORDER_TEXT");

            // The UK format is tried first. NumberFormat.parse throws only when the start of the
            // text cannot be read as a number, so the German format is reached only for such text.
            // The last attempt parses "0.00", which gives zero under either locale.
            if (json.has("ADDCHARGE_TO_ORDER_PRICE")) {

                NumberFormat parser = null;
                Number price = null;
                try {
                    parser = NumberFormat.getInstance(Locale.UK);
                    price = parser.parse(json.getString("ADDCHARGE_TO_ORDER_PRICE"));
                }catch (java.text.ParseException e) {
                    try {
                        parser = NumberFormat.getInstance(Locale.GERMANY);
                        price = parser.parse(json.getString("ADDCHARGE_TO_ORDER_PRICE"));
                    }catch (java.text.ParseException ee) {
                        try {
                            price = parser.parse("0.00");
                        }catch (java.text.ParseException eee) {
                            eee.printStackTrace();
                        }
                    }
                }
                // new BigDecimal(double) keeps the exact binary value, so a parsed 1.5 stays 1.5
                // while 0.1 becomes 0.1000000000000000055 followed by more digits. The ADDCHARGE
                // blocks near the end of the method replace these values.
                BigDecimal bd = new BigDecimal(price.doubleValue());
                business.addChargePrice = bd;

            } else {

                business.addChargePrice = new BigDecimal(0.0);
            }
            // The percentage goes through the same UK, German, then zero sequence as the price.
            if (json.has("ADDCHARGE_TO_ORDER_PERCENTAGE")) {

                Number percentage = null;
                NumberFormat numberFormat = null;
                try {
                    numberFormat = NumberFormat.getInstance(Locale.UK);
                    percentage = numberFormat.parse(json.getString("ADDCHARGE_TO_ORDER_PERCENTAGE"));
                }catch (java.text.ParseException e) {

                    try {
                        numberFormat = NumberFormat.getInstance(Locale.GERMANY);
                        percentage = numberFormat.parse(json.getString("ADDCHARGE_TO_ORDER_PERCENTAGE"));
                    }catch (java.text.ParseException ee) {

                        try {
                            percentage = numberFormat.parse("0.00");
                        }catch (java.text.ParseException eee) {
                            eee.printStackTrace();
                        }
                    }
                }
                BigDecimal bdPercentage = new BigDecimal(percentage.doubleValue());
                business.addChargePercentage = bdPercentage;
            } else {

                business.addChargePercentage = new BigDecimal(0.0);
            }


        }
        if (json.has("CONTROLPAGE_IMAGEURL")) {

            business.controlPageImageUrl = json.getString("CONTROLPAGE_IMAGEURL");
        }

        // getString returns a JSON boolean as its text, so both true and "true" give true here.
        // parseBoolean ignores case and maps any other text to false.
        if (json.has("REMOVE_ADD_BUTTON")) {

            business.removeAddButton = Boolean.parseBoolean(json.getString("REMOVE_ADD_BUTTON"));
        } else {
            business.removeAddButton = false;
        }
        if (json.has("ORDERCONFIRM_TEXT")) {

            business.orderConfirmText = json.getString("ORDERCONFIRM_TEXT");
        }
        if (json.has("CONTROLPAGE_IMAGESERVER")) {

            business.controlPageImageServer = json.getString("CONTROLPAGE_IMAGESERVER");
        }
        if (json.has("businessId")) {
            
            business.businessId = json.getInt("businessId");
        }
        if (json.has("businessName")) {
            
            business.businessName = json.getString("businessName");
        }
        if (json.has("businessMessage")) {
            
            String businessMessage = json.getString("businessMessage");
        }
        if (json.has("closedMessage")) {
            
            business.closedMessage = json.getString("closedMessage");
        }
        if (json.has("currency")) {
            
            business.currency = json.getString("currency");
        }
        // Each location needs id and name, while meetingroom is optional and defaults to false.
        // Locations are appended, so the list keeps array order.
        if (json.has("deliveryLocations")) {
            
            JSONArray locationsJsonArray = json.getJSONArray("deliveryLocations");
            for (int i = 0; i < locationsJsonArray.length(); i++) {

                JSONObject locationJsonObject = locationsJsonArray.getJSONObject(i);
                DeliveryLocation deliveryLocation = new DeliveryLocation();
                deliveryLocation.id = locationJsonObject.getInt("id");
                deliveryLocation.name = locationJsonObject.getString("name");
                if (locationJsonObject.has("meetingroom")) {

                    deliveryLocation.meetingRoom = locationJsonObject.getBoolean("meetingroom");
                } else {

                    deliveryLocation.meetingRoom = false;
                }
                business.deliveryLocations.add(deliveryLocation);
            }
        }
        if (json.has("EnableAdditionalRequests")) {

            business.enableAdditionalRequests = json.getBoolean("EnableAdditionalRequests");
        }
        if (json.has("EnableDeliveryTime")) {

            business.enableDeliveryTime = json.getBoolean("EnableDeliveryTime");
        }
        if (json.has("imageUrl")) {

            business.imageUrl = json.getString("imageUrl");
        }
        if (json.has("imageCRC")) {

            business.imageCrc = json.getString("imageCRC");
        }
        // Both imageCRC and imageFileName are required on every info page entry.
        if (json.has("infopages")) {

            JSONArray infoPagesJsonArray = json.getJSONArray("infopages");
            for (int i = 0; i < infoPagesJsonArray.length(); i++) {

                JSONObject infoPageJsonObject = infoPagesJsonArray.getJSONObject(i);
                InfoPage infoPage = new InfoPage();
                infoPage.imageCrc = infoPageJsonObject.getString("imageCRC");
                infoPage.imageFileName = infoPageJsonObject.getString("imageFileName");
                business.infoPages.add(infoPage);
            }
        }
        if (json.has("languages")) {

            JSONArray languagesJsonArray = json.getJSONArray("languages");
            for (int i = 0; i < languagesJsonArray.length(); i++) {

                String language = languagesJsonArray.getString(i);
                business.languages.add(language);
            }
        }
        if (json.has("locale")) {

            business.locale = json.getString("locale");
        }
        if (json.has("message")) {

            business.message = json.getString("message");
        }
        // Each top-level menu entry is built by MenuItem.fromJson with null as its second argument
        // and is appended in array order. sortMenu later reorders this list.
        if (json.has("menu")) {

            JSONArray mainJsonArray = json.getJSONArray("menu");
            for (int i = 0; i < mainJsonArray.length(); i++) {

                JSONObject menuItemJsonObject = mainJsonArray.getJSONObject(i);
                MenuItem menuItem = MenuItem.fromJson(menuItemJsonObject, null);
                business.menu.add(menuItem);
            }
        }
        if (json.has("promoUrl")) {

            String promoUrl = json.getString("promoUrl");
        }
        if (json.has("status")) {

            business.status = json.getString("status");
        }
        if (json.has("tableId")) {

            business.tableId = json.getInt("tableId");
        }
        
        // On Android a JSON null comes back from getString as the text "null", so that value, in
        // any case, leaves validity null.
        if (json.has("validity")) {
        
            if (json.getString("validity").equalsIgnoreCase("null") == false) {
    
                business.validity = json.getString("validity");
            }
        }
        if (json.has("ShelfItemNameLabel")) {

            business.shelfItemNameLabel = Boolean.parseBoolean(json.getString("ShelfItemNameLabel"));
        } else {
            business.shelfItemNameLabel = false;
        }

        // The flow array is kept twice. getString stores its JSON text in flow, and each element
        // becomes an OptionSet in flowMap keyed by its id, where a repeated id replaces the
        // earlier set.
        if (json.has("flow")) {

            business.flow = json.getString("flow");

            JSONArray flowArray = json.getJSONArray("flow");
            for (int i = 0; i < flowArray.length(); i++) {

                JSONObject jsonObject = flowArray.getJSONObject(i);
                OptionSet optionSet = OptionSet.fromJson(jsonObject);
                business.flowMap.put(optionSet.id, optionSet);
            }
        }
        if (json.has("MeetingRoom")) {

            business.meetingRoom = json.getString("MeetingRoom");
        }
        if (json.has("RoomKeyBoardType")) {

            business.roomKeyBoardType = json.getString("RoomKeyBoardType");
        }
        if (json.has("ShelfItemNameFontColour")) {

            business.shelfItemNameFontColour = json.getString("ShelfItemNameFontColour");
        }
        if (json.has("ShelfItemNameBackgroundColour")) {

            business.shelfItemNameBackgroundColour = json.getString("ShelfItemNameBackgroundColour");
        }
        if (json.has("ShelfItemNameImageName")) {

            business.shelfItemNameImageName = json.getString("ShelfItemNameImageName");
        }
        if (json.has("AddButtonSelection")) {

            business.addButtonSelection = json.getString("AddButtonSelection");
        }
        if (json.has("NumberOfPlaceSettings")) {

            business.numberOfPlaceSettings = json.getBoolean("NumberOfPlaceSettings");
        } else {

            business.numberOfPlaceSettings = false;
        }
        // When the key is present the three payment references are added whatever its boolean
        // value. They go in the order room charge, credit card, cash, with the numbers 1, 2 and 3.
        // Their labels come from string resources, so this branch needs
        // MainActivity.getAppContext() to be usable at parse time.
        if (json.has("DisplayPreferredPayments")) {

            business.displayPreferredPayments = json.getBoolean("DisplayPreferredPayments");

            OrderReference room = OrderReference.create("Hotel Room Charge", MainActivity.getAppContext().getResources().getString(R.string.orderconfirmactivity_displayPreferredPayments_RoomCharge), 1);
            business.addPreferredPayment(room);
            OrderReference creditCard = OrderReference.create("Credit Card", MainActivity.getAppContext().getResources().getString(R.string.orderconfirmactivity_displayPreferredPayments_CreditCard), 2);
            business.addPreferredPayment(creditCard);
            OrderReference cash = OrderReference.create("Cash", MainActivity.getAppContext().getResources().getString(R.string.orderconfirmactivity_displayPreferredPayments_Cash), 3);
            business.addPreferredPayment(cash);
        } else {
            business.displayPreferredPayments = false;
        }
        if (json.has("OrderDeliveryMinutes")) {

            business.orderDeliveryMinutes = json.getInt("OrderDeliveryMinutes");
        }
        // AppHelper's time zone id is set on every parse that gets this far, to "GMT" when the key
        // is absent. Parsing another business therefore resets the zone an earlier one set.
        if (json.has("timezone")) {

            json.getString("timezone");
            AppHelper.setTimeZoneId(json.getString("timezone"));
        } else {
            AppHelper.setTimeZoneId("GMT");
        }

        // These flags depend only on whether the key exists and never read its value, so
        // "REMOVESCANQRBUTTON": false still sets true.
        if (json.has("REMOVESCANQRBUTTON")) {
            business.removeScanQrButton = true;
        } else {
            business.removeScanQrButton = false;
        }

        if (json.has("REMOVEINFOPAGESBUTTON")) {
            business.removeInfoPagesButton = true;
        } else {
            business.removeInfoPagesButton = false;
        }

        if (json.has("REMOVELANGUAGEBUTTON")) {
            business.removeLanguageButton = true;
        } else {
            business.removeLanguageButton = false;
        }

        if (json.has("REMOVEMENUBUTTON")) {
            business.removeMenuButton = true;
        } else {
            business.removeMenuButton = false;
        }

        // The add-charge fields are set again here, after the earlier block. This time a missing
        // text becomes the empty string rather than staying null.
        if (json.has("ADDCHARGE_TO_ORDER_TEXT")) {
            business.addChargeText = json.getString("ADDCHARGE_TO_ORDER_TEXT");
        } else {
            business.addChargeText = "";
        }

        // BigDecimal(String) accepts only plain decimal text with a dot. "2.50" gives 2.50 with
        // scale 2, while "2,50" throws NumberFormatException and the price falls back to zero.
        // This result replaces any price parsed above.
        if (json.has("ADDCHARGE_TO_ORDER_PRICE")) {

            String priceStr = json.getString("ADDCHARGE_TO_ORDER_PRICE");
            try{
                BigDecimal price = new BigDecimal(priceStr);
                business.addChargePrice = price;
            }
            catch(Exception e) {

                business.addChargePrice = new BigDecimal(0);
            }
        } else {

            business.addChargePrice = new BigDecimal(0);
        }

        // The same rule applies to the percentage: "7.5" gives 7.5, and unreadable text gives
        // zero.
        if (json.has("ADDCHARGE_TO_ORDER_PERCENTAGE")) {

            String priceStr = json.getString("ADDCHARGE_TO_ORDER_PERCENTAGE");
            try{
                BigDecimal price = new BigDecimal(priceStr);
                business.addChargePercentage = price;
            }
            catch(Exception e) {

                business.addChargePercentage = new BigDecimal(0);
            }
        } else {

            business.addChargePercentage = new BigDecimal(0);
        }

        if (json.has("DISABLEAUTOFILLOFGUESTNAME")) {
            business.disableAutoFillOfGuestName = true;
        } else {
            business.disableAutoFillOfGuestName = false;
        }
       return business;
    }

    /**
     * Appends in call order, so preferredPayments keeps the order in which fromJson adds the
     * references.
     */
    private void addPreferredPayment(OrderReference room) {

        preferredPayments.add(room);
    }

    public final boolean isShelfItemNameLabel() {

        return shelfItemNameLabel;
    }

    public final String getFlow() {

        return flow;
    }

    /**
     * Returns the map field itself, so the caller's changes are seen by this business.
     */
    public final HashMap getFlowMap() {

        return flowMap;
    }

    public final String getMeetingRoom() {

        return meetingRoom;
    }

    public final String getRoomKeyBoardType() {

        return roomKeyBoardType;
    }

    public final String getShelfItemNameFontColour() {

        return shelfItemNameFontColour;
    }

    public final String getShelfItemNameImageName() {

        return shelfItemNameImageName;
    }

    public final String getAddButtonSelection() {

        return addButtonSelection;
    }

    public final String getShelfItemNameBackgroundColour() {

        return shelfItemNameBackgroundColour;
    }

    public final boolean isNumberOfPlaceSettings() {

        return numberOfPlaceSettings;
    }

    public final Integer getOrderDeliveryMinutes() {

        return orderDeliveryMinutes;
    }

    public final boolean isDisplayPreferredPayments() {

        return displayPreferredPayments;
    }

    public final BigDecimal getAddChargePercentage() {
        return addChargePercentage;
    }

    public final boolean isRemoveScanQrButton() {

        return removeScanQrButton;
    }

    public final boolean isRemoveInfoPagesButton() {

        return removeInfoPagesButton;
    }

    public final boolean isRemoveLanguageButton() {

        return removeLanguageButton;
    }

    public final boolean isRemoveMenuButton() {

        return removeMenuButton;
    }

    public final boolean isDisableAutoFillOfGuestName() {

        return disableAutoFillOfGuestName;
    }

    public final String getOrderConfirmText() {

        return orderConfirmText;
    }

    public final void setValidity(String validity) {

        this.validity = validity;
    }

    public final boolean isRemoveAddButton() {

        return removeAddButton;
    }

    public final String getControlPageImageUrl() {

        return controlPageImageUrl;
    }

    public final String getControlPageImageServer() {

        return controlPageImageServer;
    }

    public final String getAfterScanQrAction() {

        return afterScanQrAction;
    }

    public final Integer getBusinessId() {

        return businessId;
    }

    public final String getBusinessName() {

        return businessName;
    }

    public final String getClosedMessage() {

        return closedMessage;
    }

    public final String getCurrency() {

        return currency;
    }

    /**
     * Like the other list getters, this returns the field itself rather than a copy.
     */
    public final List getDeliveryLocations() {

        return deliveryLocations;
    }

    public final List getPreferredPayments() {

        return preferredPayments;
    }

    public final String getImageCrc() {

        return imageCrc;
    }

    public final String getImageUrl() {

        return imageUrl;
    }

    public final List getInfoPages() {

        return infoPages;
    }

    public final List getLanguages() {

        return languages;
    }

    public final String getLocale() {

        return locale;
    }

    public final List getBusinessGroups() {

        return businessGroups;
    }

    /**
     * Splits the menu by target into top and bottom lists, keeping the original order within each.
     * It then moves the waiter item into the top list and the bill item into the bottom list,
     * changing their target fields. Finally it stores top followed by bottom as the new menu and
     * returns that new field.
     */
    public final List sortMenu() {

        MenuItem waiterItem = null;
        MenuItem billItem = null;
        List menuItemsTop = new ArrayList();
        List menuItemsBottom = new ArrayList();
        for (Iterator i = menu.iterator(); i.hasNext();) {
            MenuItem menuItem = (MenuItem)i.next();
            // Titles are matched exactly and case-sensitively. If several items share a title,
            // only the last one seen is moved.
            if ("waiter".equals(menuItem.title)) {
               
                waiterItem = menuItem;
            } else if ("bill".equals(menuItem.title)) {
                
                billItem = menuItem;
            }
            // Any target other than TOP, null included, sends the item to the bottom list.
            if (Position.TOP.equals(menuItem.target)) {
                
                menuItemsTop.add(menuItem);
            } else {
                
                menuItemsBottom.add(menuItem);
            }
        }

        if (waiterItem != null) {

            // The item is taken out of whichever list it landed in before it is placed again.
            menuItemsTop.remove(waiterItem);
            menuItemsBottom.remove(waiterItem);
            // Like the bill below, the waiter's target is changed on the item itself.
            waiterItem.target = Position.TOP;
            // With two or more top items the waiter goes to index 2, so [A, B, C] becomes [A, B,
            // W, C] and [A, B] becomes [A, B, W]. With zero or one item it is appended, so [A]
            // becomes [A, W].
            if(menuItemsTop.size() > 1){
                menuItemsTop.add(2, waiterItem);
            } else {
                menuItemsTop.add(waiterItem);
            }
        }

        if (billItem != null) {
            menuItemsTop.remove(billItem);
            menuItemsBottom.remove(billItem);
            billItem.target = Position.BOTTOM;
            // The bill goes to index 2 only when the bottom list has more than two items: [X, Y,
            // Z] becomes [X, Y, B, Z], while [X, Y] becomes [X, Y, B].
            if(menuItemsBottom.size() > 2) {
                menuItemsBottom.add(2, billItem);
            } else {
                menuItemsBottom.add(billItem);
            }
        }
        // A fresh list replaces menu, so a list returned by an earlier call no longer tracks this
        // business's menu.
        menu = new ArrayList();
        menu.addAll(menuItemsTop);
        menu.addAll(menuItemsBottom);
        return menu;
    }

    public final String getMessage() {

        return message;
    }

    public final String getStatus() {

        return status;
    }

    public final Integer getTableId() {

        return tableId;
    }

    public final String getValidity() {

        return validity;
    }

    public final boolean isEnableAdditionalRequests() {

        return enableAdditionalRequests;
    }

    public final boolean isEnableDeliveryTime() {

        return enableDeliveryTime;
    }

    public final BigDecimal getAddChargePrice() {

        return addChargePrice;
    }

    public final String getAddChargeText() {

        return addChargeText;
    }

    private String currency;
    private Integer businessId;
    private String businessName;
    private String closedMessage;
    private final List deliveryLocations = new ArrayList();
    private String imageCrc;
    private String imageUrl;
    private List infoPages;
    private final List languages = new ArrayList();
    private String locale;
    private String message;
    private List menu;
    private String status;
    private Integer tableId;
    private String validity;
    private boolean enableAdditionalRequests;
    private boolean enableDeliveryTime;
    private BigDecimal addChargePrice;
    private String addChargeText;
    private BigDecimal addChargePercentage;
    private List businessGroups;
    private String afterScanQrAction;
    private String controlPageImageUrl;
    private String controlPageImageServer;
    private boolean removeAddButton;
    private String orderConfirmText;
    private boolean removeScanQrButton;
    private boolean removeInfoPagesButton;
    private boolean removeLanguageButton;
    private boolean removeMenuButton;
    private boolean disableAutoFillOfGuestName;

    private String flow;
    /**
     * Option sets from the flow array, keyed by OptionSet id.
     */
    private HashMap flowMap = new HashMap();
    private String shelfItemNameFontColour;
    private boolean shelfItemNameLabel;
    private String shelfItemNameImageName;
    private String shelfItemNameBackgroundColour;
    private String addButtonSelection;
    private boolean numberOfPlaceSettings = false;
    private String meetingRoom;
    private String roomKeyBoardType;
    /**
     * Stays 30 unless OrderDeliveryMinutes is given.
     */
    private Integer orderDeliveryMinutes = 30;
    private boolean displayPreferredPayments = false;
    private final List preferredPayments = new ArrayList();

    {
        // Runs before fromJson fills any field, so currency defaults to EUR and these lists start
        // empty rather than null.
        currency = "EUR";
        infoPages = new ArrayList();
        menu = new ArrayList();
        businessGroups = new ArrayList();
    }
}
