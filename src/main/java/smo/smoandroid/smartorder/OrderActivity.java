package smo.smoandroid.smartorder;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TimeZone;

import smo.smoandroid.smartorder.listener.BusinessToggleClickListener;
import smo.smoandroid.smartorder.listener.OrderConfirmClickListener;
import smo.smoandroid.smartorder.model.MenuItem;
import smo.smoandroid.smartorder.model.MenuItemSorter;
import smo.smoandroid.smartorder.model.OptionSet;
import smo.smoandroid.smartorder.model.OptionStep;
import smo.smoandroid.smartorder.model.Order;
import smo.smoandroid.smartorder.model.OrderItem;
import smo.smoandroid.smartorder.util.AppHelper;

public class OrderActivity extends AbstractSmartOrderAppActivity
{
  protected static final Integer maxQuantity = 25;
  
  private static final String logTag = OrderActivity.class.getSimpleName();
  
  // Bundle with extras that have been passed to this activity.
  Bundle intentExtras;
    
  // The order that has been assembled in this activity.
  smo.smoandroid.smartorder.model.Order order;
  
  // The URL of the server we're working on.
  String server;
  
  // The identifier passed with the extras.
  private String identifier;
  
  // Menu options
  private boolean addButtonVisible;
  private boolean shelfItemNameLabel;
  private String  shelfItemFontColour;
  private String  shelfItemBackgroundColour;
  private String  shelfItemImageName;
  private String  addButtonSelection;
  
  private String   timeZoneId;
  
  private static HashMap dayNumberMap = new HashMap();
  
  private boolean         enableAdditionalRequests;
  
  // Format to be used when displaying prices.
  private NumberFormat currencyFormat;
    
  // The option item currently being shown.
  smo.smoandroid.smartorder.model.MenuItem currentOption;

  // Contains the current order item that the user is working on. Will change when going deeper or back up
  // on the order item tree.
  smo.smoandroid.smartorder.model.OrderItem currentOrderItem;
  
  smo.smoandroid.smartorder.model.OrderItem pendingOrder;
  
  // Stores option group information for the current order item. If the currently selected item does not have an option group, this is <code>null</code>.
  smo.smoandroid.smartorder.model.OptionSet optionGroup;
  
  final Map<TableRow, List<TableRow>> optionRowChildren = new HashMap<TableRow, List<TableRow>>(); // keys: TableRow objects, values: ArrayLists of child TableRow objects
  final Map<TableRow, MenuItem> childRowItems = new HashMap<TableRow, MenuItem>(); // keys: child TableRow objects, values: menu items
  
  private final Map      rowsByGroupId        = new HashMap();
  
  final Stack<smo.smoandroid.smartorder.model.MenuItem>  itemStack   = new Stack<smo.smoandroid.smartorder.model.MenuItem>();
  private List<String>                                   languages    = new ArrayList<String>();
  private final List<ImageView>                          menuImageViews = new ArrayList<ImageView>();
  final Stack<smo.smoandroid.smartorder.model.OrderItem> orderStack = new Stack<smo.smoandroid.smartorder.model.OrderItem>();
  
  // URL of the background image for the info pages.
  private String         infoPageBackgroundUrl  = null;
  
  private HashMap        optionSetsByName       = new HashMap();
  
  private int            selectedOptionCount    = 0;
  
  private int            maxSelections          = 0;
  
  // Whether a maximum number of selections applies to the current step.
  private boolean        hasMaxSelections       = false;
  
  int                    optionIndex            = 0;
  
  int                    optionCount            = 0;
  
  private MenuItem       parentOptionItem       = null;
  
  private boolean        mandatoryOption        = false;
  
  private HashMap        selectedOptionIds      = new HashMap();
  
  private HashMap        selectedOptionNames    = new HashMap();
  
  private int            requiredSelections     = 0;
  
  /**
   * Calculates seconds since start of day for a given time string.
   * @param time "hh:mm:ss"
   * @return seconds since 00:00:00
   */
  private static int parseSeconds(String time) {
      // The input must have three colon-separated numeric parts; fewer parts throw
      // ArrayIndexOutOfBoundsException and non-numbers throw NumberFormatException. Example:
      // "22:30:15" gives 79200 + 1800 + 15 = 81015.
      final String[] parts = time.split(":");
      final int hours   = Integer.valueOf(parts[0]).intValue();
      final int minutes = Integer.valueOf(parts[1]).intValue();
      final int seconds = Integer.valueOf(parts[2]).intValue();
      return  (hours * 60 * 60) + (minutes * 60) + seconds;
  }
  
  /**
   * Creates a row that is used to display an option.
   * 
   * @param headerPriceView TextView that shows the current price
   * @param addView Button to add the item to the order
   * @param rowsLayout TableLayout for the options
   * @param commentEdit EditText for additional comments
   * @param menuItem Option to be displayed
   * @return Table row
   */
  private TableRow createOptionRow(final TextView headerPriceView, final ImageView addView,
      final LinearLayout rowsLayout, final EditText commentEdit,
      final MenuItem menuItem)
  {
    final TableRow row;
    if (menuItem.hasOptions()) {
      // Toggle button layout
      row = (TableRow) View.inflate(this, R.layout.optionrow, null);
    }
    else {
      // Product selection layout
      row = (TableRow) View.inflate(this, R.layout.optionrowselect, null);
    }
    
    final ImageView imageView = (ImageView) row.findViewById(R.id.optionrow_image);
    if (menuItem.getLargeImageFileName() != null) {
      imageView.setVisibility(View.VISIBLE);
      imageView.setOnClickListener(new AddOptionClickListener(OrderActivity.this, menuItem));
    } else {
      imageView.setVisibility(View.INVISIBLE);
    }
    
    if (menuItem.hasOptions()) {
      if (hasNestedOptions(menuItem)) {
        final List childRows = new ArrayList();
        for (int x = 0, y = menuItem.getOptions().size(); x < y; x++) {
          final MenuItem item = menuItem.getOptions().get(x);
          // The first and last flags choose the rounded top and bottom backgrounds. A single child
          // counts as first and gets only the top shape.
          final TableRow childRow = this.createOptionSubRow(headerPriceView, addView, rowsLayout, commentEdit, item, true, (x == 0), (x == y - 1));
          childRows.add(childRow);
          this.childRowItems.put(childRow, item);
        }
        optionRowChildren.put(row, childRows);
        if (menuItem.isOrderable()) {
          row.findViewById(R.id.optionrow_options).setVisibility(View.VISIBLE);
          row.setOnClickListener(new ExpandGroupClickListener(this, menuItem, headerPriceView, addView, commentEdit, rowsLayout, row));
        }
      }
      else {
        // Adds an onclick listener that moves into the option level.
        if (menuItem.isOrderable()) {
          row.findViewById(R.id.optionrow_options).setVisibility(View.VISIBLE);
          row.setOnClickListener(new ResetClickListener(OrderActivity.this, menuItem));
        }
      }
    }
    else {
      final ImageView itemImg = (ImageView) row.findViewById(R.id.optionrow_check);
      itemImg.setTag(menuItem.getId());
      
      if (menuItem.getGroup() != null) {
        List groupRows = (List) this.rowsByGroupId.get(menuItem.getGroup());
        if (groupRows == null) {
          groupRows = new ArrayList();
          this.rowsByGroupId.put(menuItem.getGroup(), groupRows);
        }
        groupRows.add(itemImg);
        itemImg.setImageResource(R.drawable.checkbox_off_no_box);
      }
      else {
        itemImg.setImageResource(R.drawable.img_btn_checkbox);
      }
      
     
      // For a non-optional step, each item is forced into a group named after the set id and the
      // step index, so that only one item can be picked. Example: set id 12 at step 3 gives
      // "MSOGROUP123". The group is assigned after the earlier group check, so this row's checkbox
      // joins the new group's list.
      if (this.optionGroup != null && ! this.optionGroup.getSteps().get(optionIndex).isOptional()) {
        menuItem.setGroup("MSOGROUP" + this.optionGroup.getId() + optionIndex);
        List groupRows = (List) this.rowsByGroupId.get(menuItem.getGroup());
        if (groupRows == null) {
          groupRows = new ArrayList();
          this.rowsByGroupId.put(menuItem.getGroup(), groupRows);
        }
        groupRows.add(itemImg);
        itemImg.setImageResource(R.drawable.checkbox_off_no_box);
        
        // The parent is set so that applyOptionSelection can walk item.getParent().getOptions() to
        // find the other group members.
        menuItem.setParent(this.parentOptionItem);
      }
      

      
      final EditText optionAmount = (EditText) row.findViewById(R.id.optionrow_amount);
      optionAmount.setVisibility(View.INVISIBLE);
      optionAmount.addTextChangedListener(new QuantityWatcher(OrderActivity.this, menuItem, addView, headerPriceView, commentEdit));
      
      // Default options are added to the current order item while the rows are built.
      // currentOrderItem must therefore be set before rows are created.
      if (menuItem.isDefaultEnabled()) {
        // Pre-selected options are added to the current order item right away.
        this.currentOrderItem.addOption(this.createOrderItem(menuItem, Integer.valueOf(1)));
        if (menuItem.getGroup() != null) {
          itemImg.setImageResource(R.drawable.checkbox_on_no_box);
        }
        else {
          itemImg.setImageResource(R.drawable.img_btn_checkbox_hover);
        }
      }
      
      if (menuItem.isOrderable()) {
        itemImg.setVisibility(View.VISIBLE);
        // Adds an onclick listener for the checkbox
        itemImg.setOnClickListener(new OrderToggleClickListener(OrderActivity.this, menuItem, itemImg, optionAmount, headerPriceView, addView, commentEdit));
        
        // Adds an onclick listener for the row
        row.setOnClickListener(new OrderQuantityClickListener(OrderActivity.this, menuItem, itemImg, optionAmount, headerPriceView, addView, commentEdit));
      }
    }
    
    final String title = menuItem.getTitle();
    final TextView titleView = (TextView) row.findViewById(R.id.optionrow_title);
    titleView.setText((menuItem.getFoodType().equalsIgnoreCase(""))?title:title + "     *** " + menuItem.getFoodType());
    titleView.setTypeface(AppHelper.getBoldTypeface(this));
    final TextView descriptionView = (TextView) row.findViewById(R.id.optionrow_description);
    if (menuItem.getDescription() != null && ! "".equals(menuItem.getDescription())) {
      descriptionView.setText(menuItem.getDescription());
      descriptionView.setTypeface(AppHelper.getBoldTypeface(this));
    }
    else {
      descriptionView.setVisibility(View.INVISIBLE);
    }
    if (menuItem.getPrice() != null) {
      final TextView priceView = (TextView) row.findViewById(R.id.optionrow_price);
      priceView.setText(this.currencyFormat.format(menuItem.getPrice()));
      priceView.setTypeface(AppHelper.getBoldTypeface(this));
    }
    rowsLayout.addView(row);
    return row;
  }
  
  // ----------------------------------------------------------------------------------------------------------------
  /**
   * Creates a row that is used to display an option if it is a sub-option.
   * 
   * @param headerPriceView TextView that shows the current price
   * @param addView Button to add the item to the order
   * @param rowsLayout TableLayout for the options
   * @param commentEdit EditText for additional comments
   * @param menuItem Option to be displayed
   * @param isChild Determines whether this row is a child of an option.
   * @param isFirstChild Determines whether this row is the first child of an option.
   * @param isLastChild Determines whether this row is the last child of an option.
   * @return Table row
   */
  private TableRow createOptionSubRow(final TextView headerPriceView, final ImageView addView,
      final LinearLayout rowsLayout, final EditText commentEdit,
      final MenuItem menuItem, final boolean isChild, final boolean isFirstChild, final boolean isLastChild)
  {
    final TableRow row;
    if (menuItem.hasOptions() || menuItem.hasFlowId()) {
      // Toggle button layout
      row = (TableRow) View.inflate(this, R.layout.optionrow, null);
    }
    else {
      // Product selection layout.
      if (isChild) {
        // This is a sub-option so change the layout to show a more compact view.
        row = (TableRow) View.inflate(this, R.layout.optionsubrowselect, null);
        final LinearLayout subrow = (LinearLayout) row.findViewById(R.id.optionsubrow);
        // A child that is both first and last gets only the top shape, because the first check
        // wins.
        if (isFirstChild) {
          subrow.setBackgroundResource(R.drawable.subrow_shape_top);
        }
        else if (isLastChild) {
          subrow.setBackgroundResource(R.drawable.subrow_shape_bottom);
        }
      } else {
        row = (TableRow) View.inflate(this, R.layout.optionrowselect, null);
      }
    }
    
    final ImageView imageView = (ImageView) row.findViewById(R.id.optionrow_image);
    if (menuItem.getLargeImageFileName() != null) {
      imageView.setVisibility(View.VISIBLE);
      imageView.setOnClickListener(new ProductClickListener(OrderActivity.this, menuItem));
    } else {
      imageView.setVisibility(View.INVISIBLE);
    }
    
    if (menuItem.hasOptions() || menuItem.hasFlowId()) {
      if (hasNestedOptions(menuItem)) {
        final List childRows = new ArrayList();
        for (int x = 0, y = menuItem.getOptions().size(); x < y; x++) {
          final MenuItem item = menuItem.getOptions().get(x);
          final TableRow childRow = this.createOptionSubRow(headerPriceView, addView, rowsLayout, commentEdit, item, true, (x == 0), (x == y - 1));
          childRows.add(childRow);
          this.childRowItems.put(childRow, item);
        }
        optionRowChildren.put(row, childRows);
        if (menuItem.isOrderable()) {
          row.findViewById(R.id.optionrow_options).setVisibility(View.VISIBLE);
          row.setOnClickListener(new ToggleOptionClickListener(OrderActivity.this, menuItem, headerPriceView, addView, commentEdit, rowsLayout, row));
        }
      }
      else {
        // Adds an onclick listener that moves into the option level.
        if (menuItem.isOrderable()) {
          row.findViewById(R.id.optionrow_options).setVisibility(View.VISIBLE);
          row.setOnClickListener(new AddProductClickListener(OrderActivity.this, menuItem));
        }
      }
    }
    else {
      final ImageView itemImg = (ImageView) row.findViewById(R.id.optionrow_check);
      itemImg.setTag(menuItem.getId());
      
      if (menuItem.getGroup() != null) {
        List groupRows = (List) this.rowsByGroupId.get(menuItem.getGroup());
        if (groupRows == null) {
          groupRows = new ArrayList();
          this.rowsByGroupId.put(menuItem.getGroup(), groupRows);
        }
        groupRows.add(itemImg);
        itemImg.setImageResource(R.drawable.checkbox_off_no_box);
      }
      else {
        itemImg.setImageResource(R.drawable.img_btn_checkbox);
      }
      
      final EditText optionAmount = (EditText) row.findViewById(R.id.optionrow_amount);
      optionAmount.setVisibility(View.INVISIBLE);
      // TYPE_NULL stops the soft keyboard from opening; the amount is changed through the click
      // listener instead.
      optionAmount.setInputType(InputType.TYPE_NULL);
      optionAmount.setOnClickListener(new QuantityChangeClickListener(OrderActivity.this, optionAmount, menuItem, addView, headerPriceView, commentEdit));
      
      if (menuItem.isDefaultEnabled()) {
        // Pre-selected options are added to the current order item right away, unless it holds
        // them already because the level is rebuilt on going back up.
        if (this.currentOrderItem.findOption(menuItem) == null) {
          this.currentOrderItem.addOption(this.createOrderItem(menuItem, Integer.valueOf(1)));
        }
        if (menuItem.getGroup() != null) {
          itemImg.setImageResource(R.drawable.checkbox_on_no_box);
        }
        else {
          itemImg.setImageResource(R.drawable.img_btn_checkbox_hover);
        }
      }
      
      if (menuItem.isOrderable()) {
        itemImg.setVisibility(View.VISIBLE);
        // Adds an onclick listener for the checkbox
        itemImg.setOnClickListener(new ProductSelectClickListener(OrderActivity.this, menuItem, itemImg, optionAmount, headerPriceView, addView, commentEdit));
        
        // Adds an onclick listener for the row
        row.setOnClickListener(new AddItemClickListener(OrderActivity.this, menuItem, itemImg, optionAmount, headerPriceView, addView, commentEdit));
      }
    }
    
    final String title = menuItem.getTitle();
    final TextView titleView = (TextView) row.findViewById(R.id.optionrow_title);
    titleView.setText((menuItem.getFoodType().equalsIgnoreCase(""))?title:title + "     *** " + menuItem.getFoodType());
    titleView.setTypeface(AppHelper.getBoldTypeface(this));
    final TextView descriptionView = (TextView) row.findViewById(R.id.optionrow_description);
    if (menuItem.getDescription() != null && ! "".equals(menuItem.getDescription())) {
      descriptionView.setText(menuItem.getDescription());
      descriptionView.setTypeface(AppHelper.getBoldTypeface(this));
    }
    else {
      descriptionView.setVisibility(View.INVISIBLE);
    }
    if (menuItem.getPrice() != null) {
      final TextView priceView = (TextView) row.findViewById(R.id.optionrow_price);
      priceView.setText(this.currencyFormat.format(menuItem.getPrice()));
      priceView.setTypeface(AppHelper.getBoldTypeface(this));
    }
    // Child rows are not added here. The caller stores them in optionRowChildren so they can be
    // shown when their parent row is expanded.
    if (! isChild) {
      rowsLayout.addView(row);
    }
    return row;
  }


  /**
   * Sets the time for a Calendar object to the time that is provided in
   * an ISO time string "hh:mm:ss".
   * The ISO time uses the current date.
   * 
   * @param calendar Calendar to be modified.
   * @param time ISO time string
   * @return calendar
   */
  private static Calendar setTimeOfDay(Calendar calendar, final String time) {
    // This expects the same three-part format as parseSeconds. The date and milliseconds of the
    // calendar are left as they were.
    final String[] parts = time.split(":");
    final int hours   = Integer.valueOf(parts[0]).intValue();
    final int minutes = Integer.valueOf(parts[1]).intValue();
    final int seconds = Integer.valueOf(parts[2]).intValue();
    calendar.set(Calendar.HOUR_OF_DAY, hours);
    calendar.set(Calendar.MINUTE, minutes);
    calendar.set(Calendar.SECOND, seconds);
    return calendar;
  }
  
  private void applyAddButtonImage(final ImageView addView ) {
    try {
      if(addButtonSelection != null)
      { 
        if (addButtonSelection.equals("btn_add_selector_green")) {
          addView.setImageResource(R.drawable.btn_add_selector_green);
        } else if (addButtonSelection.equals("btn_add_selector_green_plus")) {
          addView.setImageResource(R.drawable.btn_add_selector_green_plus);
        } else if (addButtonSelection.equals("Add_button_darkgreen")) {
          addView.setImageResource(R.drawable.add_button_darkgreen);
        } else if (addButtonSelection.equals("Add_button_brightgreen")) {
          addView.setImageResource(R.drawable.add_button_brightgreen);
        } else if (addButtonSelection.equals("Add_button_darkgreen2")) {
          addView.setImageResource(R.drawable.add_button_darkgreen2);
        } else if (addButtonSelection.equals("Add_button_darkgreen2add")) {
          addView.setImageResource(R.drawable.add_button_darkgreen2add);
        } else if (addButtonSelection.equals("btn_add_selector_greenadd")) {
          addView.setImageResource(R.drawable.btn_add_sign_greenadd);
        } else if (addButtonSelection.equals("Add_button_darkgreenadd")) {
          addView.setImageResource(R.drawable.add_button_darkgreenadd);
        } else if (addButtonSelection.equals("Add_button_brightgreenadd")) {
          addView.setImageResource(R.drawable.add_button_brightgreenadd);
        } else if (addButtonSelection.equals("Add_buttonredbigadd")) {
          addView.setImageResource(R.drawable.add_buttonredbigplusadd);
        }
      }
     } catch (Exception e) {
       Log.e(logTag, e.getMessage(), e);
     } 
  }
  /**
   * Shows the info page view.
   * 
   * @param infoPages Info pages to be displayed
   * @param hideHeader Whether to move the pager past the last info page
   */
  private void showInfoPages(final List infoPages, final boolean hideHeader)
  {
      final ViewPager viewPager = (ViewPager) this.findViewById(R.id.infopage_viewpager);
      viewPager.setAdapter(new smo.smoandroid.smartorder.infopage.InfoPagerAdapter(infoPages, this, this.server, this.infoPageBackgroundUrl));
      // Setting the index past the last page moves the pager beyond the info pages; ViewPager
      // clamps an index past the end to the last item.
      if (hideHeader) viewPager.setCurrentItem(infoPages.size() + 1);
    
    // Show the info page
    viewPager.setVisibility(View.VISIBLE);
    viewPager.bringToFront();
  }
  
  // ----------------------------------------------------------------------------------------------------------------
  /**
   * Shows the large preview of an image together with its title.
   * 
   * @param activity Activity that shows the preview
   * @param title Title of the preview
   * @param imageFileName Image to be loaded
   * @param imageCrc CRC of the image
   */
  static void showLargeImage(final OrderActivity activity, final String title, final String imageFileName,
      final String imageCrc)
  {
    AppHelper.playClickSound(activity);
    final LinearLayout previewLayout = (LinearLayout) activity.findViewById(R.id.orderactivity_largeimagepreview);
    // setAlpha takes 0 to 255; 255 keeps the background's own colour.
    previewLayout.getBackground().setAlpha(255);
    previewLayout.setOnClickListener(new EmptyViewClickListener());
    previewLayout.bringToFront();
    
    final ImageView imageView = (ImageView) activity.findViewById(R.id.orderactivity_largeimagepreview_image);
    imageView.setImageResource(R.drawable.spinner);
    
    final ImageView closeView = (ImageView) activity.findViewById(R.id.orderactivity_largeimagepreview_close);
    closeView.setOnClickListener(new HideLayoutClickListener(previewLayout));
    
    final TextView titleView = (TextView) activity.findViewById(R.id.orderactivity_largeimagepreview_title);
    titleView.setText(title);
    titleView.setTypeface(AppHelper.getBoldTypeface(activity));
    
    new smo.smoandroid.smartorder.order.ImageLoadTask(activity, activity.server, imageFileName, imageCrc, imageView).execute();
    previewLayout.setVisibility(View.VISIBLE);
    previewLayout.bringToFront();
  }
  
  // ----------------------------------------------------------------------------------------------------------------
  /**
   * Shows the given info pages, moving the pager past the last page.
   * 
   * @param activity Activity that shows the info pages
   * @param infoPages Info pages to be displayed
   */
  static void openInfoPages(final OrderActivity activity, final List infoPages)
  {
    activity.showInfoPages(infoPages, true);
  }
  
  // ----------------------------------------------------------------------------------------------------------------
  /**
   * Shows all menu items that are active at the current time.
   * 
   * @param menu Menu of the business
   * @param server Server to get the images from
   */
  private void populateMenuItems(final MenuItemSorter menu, final String server)
  {
    final TableRow topTableRow = (TableRow) this.findViewById(R.id.orderactivity_menuTopTableRow);
    final TableRow bottomTableRow = (TableRow) this.findViewById(R.id.orderactivity_menuBottomTableRow);
    
    final Calendar cr = Calendar.getInstance(TimeZone.getTimeZone(this.timeZoneId));
    final long time = (cr.getTime().getTime() / 1000);

    for (final MenuItem menuItem : menu.getSortedItems())
    {
      Calendar crStartTime = Calendar.getInstance(TimeZone.getTimeZone(this.timeZoneId));
      Calendar crEndTime = Calendar.getInstance(TimeZone.getTimeZone(this.timeZoneId));
      int itemStartSeconds = 0;
      int itemEndSeconds = 0;
      
      if (menuItem.getStart() != null && ! "".equals(menuItem.getStart())) {
        crStartTime = setTimeOfDay(crStartTime, menuItem.getStart());
        // Convert time string to seconds since start of day.
        itemStartSeconds = parseSeconds(menuItem.getStart());
      }
      if (menuItem.getEnd() != null && ! "".equals(menuItem.getEnd())) {
        crEndTime = setTimeOfDay(crEndTime, menuItem.getEnd());
        // Convert time string to seconds since start of day.
        itemEndSeconds = parseSeconds(menuItem.getEnd());
      }
      
      // If an item is visible across midnight, e.g. from 22:00 to 3:00, the start or the end date
      // needs to be moved by one day.
      if (itemEndSeconds <= itemStartSeconds && (cr.get(Calendar.HOUR_OF_DAY) * 60 * 60) < itemEndSeconds) {
        crStartTime.add(Calendar.SECOND, -86400);
      }      
      // After the end hour, the window ends tomorrow, so the end moves forward one day. Example:
      // 22:00:00 to 03:00:00 at 23:10 gives 82800 > 10800, so the window runs from today 22:00 to
      // tomorrow 03:00. If the hour equals the end exactly, neither date moves.
      if (itemEndSeconds <= itemStartSeconds && (cr.get(Calendar.HOUR_OF_DAY) * 60 * 60) > itemEndSeconds) {
        crEndTime.add(Calendar.SECOND, +86400);
      }      

      final Date startDate = crStartTime.getTime();
      final Date endDate = crEndTime.getTime();
      final long startTime = startDate.getTime() / 1000;
      final long endTime = endDate.getTime() / 1000;

      // Both bounds are exclusive, so an item is hidden during the exact second its window opens
      // or closes.
      boolean displayIt = time > startTime && time < endTime;
      if (displayIt)
      {
        // Calendar numbers Sunday as 1 through Saturday as 7. dayNumberMap turns this into Monday
        // 1 through Sunday 7, so Sunday "1" becomes "7". The map must be filled before this runs,
        // which onCreate does before calling populateMenuItems.
        final String curDay = mapDayNumber(String.valueOf(cr.get(Calendar.DAY_OF_WEEK)));
        final String startDay = mapDayNumber(String.valueOf(crStartTime.get(Calendar.DAY_OF_WEEK)));
        final String endDay = mapDayNumber(String.valueOf(crEndTime.get(Calendar.DAY_OF_WEEK)));

        final String itemDays = menuItem.getWeekdays();
        // The weekday string is searched by substring. The item stays visible if either the day
        // its window starts or the day it ends is listed.
        if (!itemDays.contains(startDay) && !itemDays.contains(endDay))
        {
          displayIt = false;
        }
      }
      
      if (displayIt)
      {
        final FrameLayout menuItemLayout = (FrameLayout) View.inflate(this, R.layout.menuitem,
            null);

        if (!shelfItemNameLabel) 
        {
          // The price tag is shown only for a price above zero, so free or unpriced items display
          // no tag.
          if (menuItem.getPrice() != null && menuItem.getPrice().compareTo(Double.valueOf(0)) > 0)
          {
            final TextView priceView = (TextView) menuItemLayout.findViewById(R.id.orderactivity_menuitem_price);
            priceView.setText(currencyFormat.format(menuItem.getPrice()));
            priceView.setBackgroundResource(R.drawable.img_pricetag);
              
            // "transparent" is the only image name handled. Any other non-empty name keeps the
            // price tag background set above.
            if(shelfItemImageName != null && ! shelfItemImageName.isEmpty() )
            {
              if( shelfItemImageName.equals("transparent") )
              {   
                priceView.setBackgroundResource(R.drawable.img_pricetag_transparent );
              } 
            }
            else
            { 
              priceView.setBackgroundResource(R.drawable.img_pricetag);
            } 
            if(shelfItemBackgroundColour != null && ! shelfItemBackgroundColour.isEmpty() )
            {   
              // The colour settings are hex values without the leading '#'. Color.parseColor
              // throws IllegalArgumentException on an unknown value, which leaves
              // populateMenuItems through onCreate's catch.
              priceView.setBackgroundColor(Color.parseColor("#" + shelfItemBackgroundColour ));
            } 
            if(shelfItemFontColour != null && ! shelfItemFontColour.isEmpty() )
            {   
              priceView.setTextColor(Color.parseColor("#" + shelfItemFontColour ));
            } 
            priceView.setTypeface(AppHelper.getBoldTypeface(this));
          } 
        }
        else
        {  
          final TextView nameView = (TextView) menuItemLayout.findViewById(R.id.orderactivity_menuitem_name);
          nameView.setText(menuItem.getTitle());
          // For the name label, a non-empty image name other than "transparent" leaves the name
          // view with no background resource set here.
          if(shelfItemImageName != null && ! shelfItemImageName.isEmpty() )
          {
            if( shelfItemImageName.equals("transparent") )
            {  
              nameView.setBackgroundResource(R.drawable.img_pricetag6_transparent );
            }  
          }
          else
          {
            nameView.setBackgroundResource(R.drawable.img_pricetag6);
          }  
          if(shelfItemBackgroundColour != null && ! shelfItemBackgroundColour.isEmpty() )
          {   
            nameView.setBackgroundColor(Color.parseColor("#" + shelfItemBackgroundColour ));
          } 
          if(shelfItemFontColour != null && ! shelfItemFontColour.isEmpty() )
          {   
            nameView.setTextColor(Color.parseColor("#" + shelfItemFontColour ));
          } 
          nameView.setTypeface(AppHelper.getBoldTypeface(this));
        } 
                
        final ImageView imgView = (ImageView) menuItemLayout.findViewById(R.id.orderactivity_menuitem_image);
        if (smo.smoandroid.smartorder.model.Position.TOP.equals(menuItem.getTarget())) {
          topTableRow.addView(menuItemLayout);
        } else {
          bottomTableRow.addView(menuItemLayout);
        }
        imgView.setOnClickListener(new BusinessToggleClickListener(OrderActivity.this, menuItem));

        this.menuImageViews.add(imgView);
        // Asynchronously load the corresponding image for the menu item.
        new smo.smoandroid.smartorder.order.ImageLoadTask(this, server, menuItem.getImageFileName(), menuItem.getImageCrc(), imgView).execute();
      }
    }

  }
  
  // ----------------------------------------------------------------------------------------------------------------
  /**
   * Appends the options of an order item, and their sub-options, to a text view.
   * 
   * @param orderItem Order item whose options are shown
   * @param textView Text view to append to
   * @param tabCount Indentation level
   */
  private void appendOptionTree(final OrderItem orderItem, final TextView textView, final int tabCount)
  {
    // Display any amends
    String tabs = "";
    for (int x = 0; x < tabCount; x++)
    {
      tabs += "  ";
    }
    
    // Each level is indented two spaces deeper than its parent. Example: tabCount 2 gives four
    // spaces before "* ".
    for (final OrderItem subItem : orderItem.getOptions())
    {
      String text = textView.getText().toString();
      if (! text.equals(""))
      {
        text += "\r\n";
      }

      text += tabs + "* "
          + subItem.getQuantity() + " "
          + subItem.getProduct().getTitle();
      if(subItem.getDisplayText() != null && !subItem.getDisplayText().equals("")) {
        text += "\r\n" + tabs + "** " + subItem.getDisplayText();
      }
      textView.setText(text);
      
      appendOptionTree(subItem, textView, tabCount + 1);
    }
  }
  
  private static String mapDayNumber(final String weekday) {
      return (String) dayNumberMap.get(weekday);
  }
  
  // ----------------------------------------------------------------------------------------------------------------
  /**
   * Goes one step back or restores the original screen if the user is not within the option dialog.
   */
  final void goBackOneOption()
  {
	// Each back step pops one layer from both stacks. If either stack becomes empty, or there was
	// no item to pop, the options screen closes completely.
	AppHelper.playDeleteSound(this);
    // Remove a layer from the stack
    final MenuItem oldItem = !this.itemStack.isEmpty() ? this.itemStack.pop() : null;

    // A layer has been removed, so the selected options don't belong to it anymore
    if (!this.orderStack.isEmpty()) {
      this.orderStack.pop();
    }
    
    // The child row map is cleared before the level is rebuilt; showItemOptions recreates the
    // entries.
    this.optionRowChildren.clear();

    if (this.itemStack.isEmpty() || this.orderStack.isEmpty() || oldItem == null)
    {
      // Final layer removed - remove the options layer
      this.currentOrderItem = null;
      this.orderStack.clear();
      this.itemStack.clear();

      final LinearLayout optionsActivity = (LinearLayout) this.findViewById(R.id.orderactivity_options_main);

      final Animation animation = new AlphaAnimation(1.0f, 0.0f);
      animation.setDuration(500);
      optionsActivity.setAnimation(animation);
      optionsActivity.setVisibility(View.INVISIBLE);

      // Menu button
      final Button menuButton = (Button)findViewById(R.id.orderactivity_button_menutop);
      menuButton.setVisibility(View.VISIBLE);

      // Re-enable the menu image buttons
      for (final ImageView imageView : this.menuImageViews)
      {
        // 255 shows the image fully opaque, undoing the dimming of 100.
        imageView.setAlpha(255);
        imageView.setEnabled(true);
      }
      // Update the state of the Order list
      this.refreshOrderView();
    }
    else
    {
      // Remove the item that is not within the stack anymore
      this.currentOrderItem = this.orderStack.peek();
      // The popped menu item is removed from the options of the order item that is now on top, so
      // choices made at the abandoned level are dropped from the order.
      this.currentOrderItem.removeOption(oldItem);

      // A layer has been removed - go to the stack again
      showItemOptions(this.itemStack.peek());
    }
  }

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * Resets everything to the root layer.
   */
  final void resetToMenu()
  {
    AppHelper.playDeleteSound(this);
    this.optionRowChildren.clear();

    this.currentOrderItem = null;
    this.orderStack.clear();
    this.itemStack.clear();

    final LinearLayout optionsActivity = (LinearLayout) this.findViewById(R.id.orderactivity_options_main);

    final Animation animation = new AlphaAnimation(1.0f, 0.0f);
    animation.setDuration(500);
    optionsActivity.setAnimation(animation);
    optionsActivity.setVisibility(View.INVISIBLE);

    // Menu button
    final Button menuButton = (Button)this.findViewById(R.id.orderactivity_button_menutop);
    menuButton.setVisibility(View.VISIBLE);

    // Re-enable the menu image buttons
    for (final ImageView imageView : this.menuImageViews)
    {
      imageView.setAlpha(255);
      imageView.setEnabled(true);
    }
    // Update the state of the Order list
    this.refreshOrderView();
  }

  // ----------------------------------------------------------------------------------------------------------------
  public final String getIdentifier()
  {
    return this.identifier;
  }

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * Creates a new smo.smoandroid.smartorder.model.OrderItem for the order item in item with quantity.
   * The price is taken from the menu item.
   * 
   * @param item Menu item
   * @param quantity Quantity
   * @return new order item.
   */
  public final smo.smoandroid.smartorder.model.OrderItem createOrderItem(final smo.smoandroid.smartorder.model.MenuItem item,
      final Integer quantity)
  {
    final smo.smoandroid.smartorder.model.OrderItem orderItem = new smo.smoandroid.smartorder.model.OrderItem();
    orderItem.setProduct(item);

    // While an option group step still needs more selections than have been made, new order items
    // are priced at zero. Only once the required count is reached does the menu item's own price
    // apply. Example: requiredSelections 2 with one selection so far gives a price of 0.0.
    // A choice that replaces the selected members of its group is priced as if they were gone.
    int selections = this.selectedOptionIds.size();
    if (this.optionGroup != null && this.requiredSelections > 0 && item.getGroup() != null) {
      for (final MenuItem member : this.optionGroup.getSteps().get(this.optionIndex).getOptions()) {
        if (item.getGroup().equals(member.getGroup()) && this.selectedOptionIds.containsKey(member.getId().toString())) {
          selections--;
        }
      }
    }
    if (this.optionGroup != null && this.requiredSelections > 0 && selections < this.requiredSelections ) {
    	orderItem.setPrice(0.0);
    }
    else {
      orderItem.setPrice(item.getPrice());
    }
    
    orderItem.setQuantity(quantity);
    return orderItem;
  }

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * Calculates a new order total and updates the state of the order button.
   * 
   * @param addView order button
   * @param headerPriceView price text
   * @param commentEdit comment field
   */
  public final void updateAddButtonState(final ImageView addView, final TextView headerPriceView,
      final EditText commentEdit)
  {
    // The total is always read from the bottom of orderStack, the root order item, so the header
    // shows the whole item being built rather than the current level. orderStack must not be empty
    // here, or get(0) throws.
    final Double orderTotal = this.orderStack.get(0).getTotalPrice();
    
    // Disabling happens only when the top item is not orderable and there is no positive total. An
    // orderable item can always be added, even with a zero total.
    if (! this.orderStack.peek().getProduct().isOrderable()
        && (orderTotal == null || !(orderTotal > 0)))
    {
      // Nothing added and only orderable items so far - not possible to add
      headerPriceView.setText("");
      headerPriceView.setTypeface(AppHelper.getBoldTypeface(this));
      addView.setEnabled(false);
      addView.setAlpha(100);

      commentEdit.setText("");
      commentEdit.setEnabled(false);
    }
    else
    {
      if (orderTotal != null && orderTotal > 0)
      {
        headerPriceView.setText(this.currencyFormat.format(orderTotal));
        headerPriceView.setTypeface(AppHelper.getBoldTypeface(this));
      }
      addView.setEnabled(true);
      addView.setAlpha(255);
      if(enableAdditionalRequests) {
        commentEdit.setEnabled(true);
      }
    }
  }

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * Adds item with quantity 1 to this.order.
   * 
   * @param item Menu item to be added.
   */
  public final void addItemToOrder(final smo.smoandroid.smartorder.model.MenuItem item)
  {

    final OrderItem orderItem = this.createOrderItem(item, Integer.valueOf(1));
    this.order.addOrderItem(orderItem);
  }

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * Updates the check images after an option has been selected or deselected.
   * 
   * @param item Selected option
   * @param checkView Check image of the option
   * @param quantity Quantity field of the option
   * @param quantityInt Selected quantity
   */
  public final void applyOptionSelection(final MenuItem item, final ImageView checkView, final EditText quantity,
      final TextView headerPriceView, final ImageView addView,
      final EditText commentEdit, final Integer quantityInt)
  {
    final LinearLayout mainLayout = (LinearLayout) this.findViewById(R.id.orderactivity_options_main);

    // Selecting a group item turns off and removes every other member of its group among the
    // parent's options. The item's parent must be set for this to work.
    if (item.getGroup() != null) {
      List groupMenuItems = item.getParent().getOptions();
      Iterator groupMenuItemsIter = groupMenuItems.iterator();
      while(groupMenuItemsIter.hasNext()) {
        final MenuItem grpMenuItem = (MenuItem) groupMenuItemsIter.next();
        if (item.getGroup().equals(grpMenuItem.getGroup())) {
          // Checkbox views are found by their id tag set when the rows were built. A member whose
          // row is not on screen is still removed from the order, but no image changes.
          final ImageView view = (ImageView) mainLayout.findViewWithTag(grpMenuItem.getId());
          if (! grpMenuItem.equals(item)) {
            this.currentOrderItem.removeOption(grpMenuItem);
            if (view != null) view.setImageResource(R.drawable.checkbox_off_no_box);
          }
          else {
            // Quantity 0 shows the tapped member as deselected.
            if (view != null) view.setImageResource(quantityInt.intValue() == 0 ? R.drawable.checkbox_off_no_box : R.drawable.checkbox_on_no_box);
          }
        }
      }
    }
    else if (checkView != null) {
      if (quantityInt.intValue() == 0) {
        checkView.setImageResource(R.drawable.img_btn_checkbox);
        quantity.setVisibility(View.INVISIBLE);
      }
      else {
        checkView.setImageResource(R.drawable.img_btn_checkbox_hover);
        // The quantity field appears only for items whose increment is "YES".
        if (quantity != null && "YES".equals(item.getIncrement())) {
          quantity.setText(quantityInt.toString());
          quantity.setSelected(false);
          quantity.setVisibility(View.VISIBLE);
        }
      }
    }
   
    this.updateAddButtonState(addView, headerPriceView, commentEdit);
  }

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * Shows the options of the current step of an option group.
   * 
   * @param flowItem Item whose option group is shown
   * @param optionSet Option group, or <code>null</code> to look it up by the item's flow id
   */
  public final void showOptionGroup(final MenuItem flowItem, OptionSet optionSet)
  {
    try {

      final String indexName = flowItem.getFlowId();

      if (optionSet != null) { 
        final OptionStep curStepObj = optionSet.getSteps().get(this.optionIndex);
        this.maxSelections = curStepObj.getMaxSelections();
        // Every step starts with an empty selection, so choices from the previous step do not
        // count against this step's limits.
        this.hasMaxSelections = false;
        this.selectedOptionCount = 0;
        this.selectedOptionIds = new HashMap();
        this.selectedOptionNames = new HashMap();
        if (maxSelections > 0) {
          this.hasMaxSelections = true;
        }
        this.mandatoryOption = curStepObj.isMandatory();
        // The required count is read from optionGroup rather than from the optionSet argument, so
        // both must refer to the same steps at this index.
        this.requiredSelections = this.optionGroup.getSteps().get(optionIndex).getRequiredSelections();
      }
      else  {
        // The option set is looked up by flow id only when entering a group at its first step with
        // no group active. Later steps must pass the set in explicitly.
        if (this.optionSetsByName.containsKey(indexName) && this.optionIndex == 0  && this.optionGroup == null)
        { 
          optionSet = (OptionSet) optionSetsByName.get(indexName);
          // Both resets run before optionGroup is assigned, because resetSelectionState nulls
          // optionGroup.
          this.resetOptionState();
          this.resetSelectionState();
          this.optionGroup = (OptionSet) this.optionSetsByName.get(indexName);
          this.optionCount = this.optionGroup.getSteps().size();
          this.parentOptionItem = flowItem;
          maxSelections = this.optionGroup.getSteps().get(optionIndex).getMaxSelections();
          hasMaxSelections = false;
          if (maxSelections > 0) {
            hasMaxSelections = true;
          }
          mandatoryOption = this.optionGroup.getSteps().get(optionIndex).isMandatory();
          requiredSelections = this.optionGroup.getSteps().get(optionIndex).getRequiredSelections();
        }
      }
      
      // Reset the current option
      this.currentOption = null;
      this.optionRowChildren.clear();
      this.childRowItems.clear();
      this.rowsByGroupId.clear();
    
      // User shouldn't be able to press image buttons at this point, hide them
      // Main activity
      final LinearLayout mainActivity = (LinearLayout) this.findViewById(R.id.order_main);
      mainActivity.setVisibility(View.INVISIBLE);
    
      // Menu button
      final Button menuButton = (Button) this.findViewById(R.id.orderactivity_button_menutop);
      menuButton.setVisibility(View.INVISIBLE);
    
      // Make sure that the scroll view will be shown at the beginning
      final ScrollView scrollView = (ScrollView) this.findViewById(R.id.options_scrollview);
      scrollView.scrollTo(0, 0);
    
      // Clear the table layouts
      final TableLayout headerLayout = (TableLayout) this.findViewById(R.id.options_layout_header);
      headerLayout.removeAllViewsInLayout();
    
      final TableRow optionRow = (TableRow) View.inflate(this, R.layout.optionitem, null);
      final ImageView addView = (ImageView) optionRow.findViewById(R.id.optionitem_add);
      this.applyAddButtonImage(addView);
      if (this.addButtonVisible) {
        addView.setVisibility(View.VISIBLE);
        
        // The same mandatory check is repeated after the orderable and total check, because that
        // check can re-enable the button.
        if(this.optionGroup != null && mandatoryOption && selectedOptionCount <= 0)
        { 
          addView.setEnabled(false);
          addView.setAlpha(100);
        }
        else
        {  
          addView.setEnabled(true);
          addView.setAlpha(255);
        } 
        // In an option group, the add button moves on through the group using the flow item,
        // unlike the reset listener used for plain item options.
        addView.setOnClickListener(new FinishOrderClickListener(OrderActivity.this, flowItem));
      }
    
      // This reads the root total as in updateAddButtonState, so orderStack must already hold at
      // least one order item.
      Double orderTotal = this.orderStack.get(0).getTotalPrice();
      if (! flowItem.isOrderable() && (orderTotal == null || !(orderTotal > 0)) )
      {
        addView.setEnabled(false);
        addView.setAlpha(100);
      }
      else
      {
        addView.setEnabled(true);
        addView.setAlpha(255);
      }
      // This repeats the mandatory check because the block above may have just enabled the button.
      if(this.optionGroup != null && mandatoryOption && selectedOptionCount <= 0)
      { 
        addView.setEnabled(false);
        addView.setAlpha(100);
      }
    
      final TextView titleView = (TextView) optionRow.findViewById(R.id.optionitem_title);
      titleView.setText(this.getString(R.string.orderactivity_chooseselections) + flowItem.getTitle() + "\n");
      titleView.setTypeface(AppHelper.getBoldTypeface(this));
      titleView.setTextColor(Color.RED);
      
      String stepTitle = "";
      String stepDescription = "";
      if (optionSet != null) {
        stepTitle = optionSet.getSteps().get(this.optionIndex).getTitle();
        stepDescription = optionSet.getSteps().get(this.optionIndex).getSubtitle();
        // The subtitle is appended on its own line only when it is not empty.
        if (! "".equals(stepDescription)) {
          stepTitle += "\n" + stepDescription;
        }
      }

      String itemDescription = "";
      final TextView descriptionView = (TextView) optionRow.findViewById(R.id.optionitem_description);
      if (flowItem.getDescription() != null && ! "".equals(flowItem.getDescription())) {
        descriptionView.setText(flowItem.getDescription());
        descriptionView.setTypeface(AppHelper.getBoldTypeface(this));
        descriptionView.setVisibility(View.VISIBLE);
        itemDescription = flowItem.getDescription();
      }
      else {
        descriptionView.setVisibility(View.INVISIBLE);
      }
      
      // A step title replaces the description text with the item description followed by the step
      // title.
      if (! "".equals(stepTitle)) {
        descriptionView.setText(itemDescription + "\n" + stepTitle);
          descriptionView.setTypeface(AppHelper.getBoldTypeface(this));
          descriptionView.setVisibility(View.VISIBLE);
      }
    
      headerLayout.addView(optionRow);
    
      final ImageView xImg = (ImageView) optionRow.findViewById(R.id.optionheader_close);
      xImg.setImageResource(R.drawable.blackdelete);
      xImg.setOnClickListener(new OrderButtonClickListener(OrderActivity.this));
    
      // Clear the table layouts
      final TableLayout rowsLayout = (TableLayout) this.findViewById(R.id.options_layout_rows);
      rowsLayout.removeAllViewsInLayout();
    
      final TextView headerPriceView = (TextView) optionRow.findViewById(R.id.optionheader_price);
      final TableRow commentRow = (TableRow) View.inflate(this, R.layout.optioncomment, null);
      final EditText commentEdit = (EditText) commentRow.findViewById(R.id.optionrow_comment);
      commentEdit.setTypeface(AppHelper.getBoldTypeface(this));
    
      final TextView commentView = (TextView) commentRow.findViewById(R.id.optionrow_comment_text);
      commentView.setTypeface(AppHelper.getBoldTypeface(this));
      // Display menu items from flow
      if (optionSet != null) {
        // Rows are built only when a set is known. Without one, the screen shows just the header
        // and the comment row.
        for (int x = 0; x < optionSet.getSteps().get(this.optionIndex).getOptions().size(); x++) {
          MenuItem menuItem = optionSet.getSteps().get(this.optionIndex).getOptions().get(x);
          this.createOptionRow(headerPriceView, addView, rowsLayout, commentEdit, menuItem);
        }
      }
      // The header shows the total after the rows have added the default options.
      orderTotal = this.orderStack.get(0).getTotalPrice();
      if (orderTotal != null && orderTotal > 0)
      {
        headerPriceView.setText(this.currencyFormat.format(orderTotal));
        headerPriceView.setTypeface(AppHelper.getBoldTypeface(this));
      }
 
      // The comment field starts disabled; updateAddButtonState enables it once something can be
      // added.
      if(enableAdditionalRequests) {
    	  commentEdit.addTextChangedListener(new SearchTextWatcher2(OrderActivity.this));
    	  commentEdit.setOnFocusChangeListener(new HideKeyboardFocusListener2(OrderActivity.this, commentEdit));
    	  commentEdit.setSelected(false);
    	  commentEdit.setEnabled(false);
    	  rowsLayout.addView(commentRow);
      } else {
    	  commentView.setVisibility(View.INVISIBLE);
    	  commentEdit.setVisibility(View.INVISIBLE);
      }
      
    }
    catch (final Throwable t)
    {
      Log.e(logTag, t.getMessage(), t);
      AppHelper.showErrorDialog(this, this.getString(R.string.errordialog_general_error_message),
        new ReturnToMainDialogListener(OrderActivity.this));
    }
  }

 

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * @return the languages
   */
  public final List<String> getLanguages()
  {
    return this.languages;
  }

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * Shows the options of the given menu item.
   */
  public final void showItemOptions(final smo.smoandroid.smartorder.model.MenuItem curMenuItem)
  {
    try {

      // Reset the current option
      this.currentOption = null;
      this.optionRowChildren.clear();
      this.childRowItems.clear();
      this.rowsByGroupId.clear();
  
      // User shouldn't be able to press image buttons at this point, hide them
      // Main activity
      final LinearLayout mainActivity = (LinearLayout) this.findViewById(R.id.order_main);
      mainActivity.setVisibility(View.INVISIBLE);
  
      // Menu button
      final Button menuButton = (Button) this.findViewById(R.id.orderactivity_button_menutop);
      menuButton.setVisibility(View.INVISIBLE);
  
      // Make sure that the scroll view will be shown at the beginning
      final ScrollView scrollView = (ScrollView) this.findViewById(R.id.options_scrollview);
      scrollView.scrollTo(0, 0);
  
      // Clear the table layouts
      final TableLayout headerLayout = (TableLayout) this.findViewById(R.id.options_layout_header);
      headerLayout.removeAllViewsInLayout();
  
      final TableRow optionRow = (TableRow) View.inflate(this, R.layout.optionitem, null);
      final ImageView addView = (ImageView) optionRow.findViewById(R.id.optionitem_add);
      this.applyAddButtonImage(addView);
      
      if (this.addButtonVisible) {
        addView.setVisibility(View.VISIBLE);
        addView.setOnClickListener(new ResetOrderClickListener(OrderActivity.this));
      }
  
      Double orderTotal = this.orderStack.get(0).getTotalPrice();
      if (! curMenuItem.isOrderable() && (orderTotal == null || !(orderTotal > 0)) )
      {
        addView.setEnabled(false);
        addView.setAlpha(100);
      }
      else
      {
        addView.setEnabled(true);
        addView.setAlpha(255);
      }
  
      final TextView titleView = (TextView) optionRow.findViewById(R.id.optionitem_title);
      titleView.setText(curMenuItem.getTitle());
      titleView.setTypeface(AppHelper.getBoldTypeface(this));
  
      final TextView descriptionView = (TextView) optionRow.findViewById(R.id.optionitem_description);
      if (curMenuItem.getDescription() != null && ! "".equals(curMenuItem.getDescription())) {
        descriptionView.setText(curMenuItem.getDescription());
        descriptionView.setTypeface(AppHelper.getBoldTypeface(this));
        descriptionView.setVisibility(View.VISIBLE);
      }
      else {
        descriptionView.setVisibility(View.INVISIBLE);
      }
  
      headerLayout.addView(optionRow);
  
      final ImageView xImg = (ImageView) optionRow.findViewById(R.id.optionheader_close);
      xImg.setImageResource(R.drawable.blackdelete);
      xImg.setOnClickListener(new MenuClickListener(OrderActivity.this));
  
      // Clear the table layouts
      final TableLayout rowsLayout = (TableLayout) this.findViewById(R.id.options_layout_rows);
      rowsLayout.removeAllViewsInLayout();
  
      final TextView headerPriceView = (TextView) optionRow.findViewById(R.id.optionheader_price);
  
      final TableRow commentRow = (TableRow) View.inflate(this, R.layout.optioncomment, null);
      final EditText commentEdit = (EditText) commentRow.findViewById(R.id.optionrow_comment);
      commentEdit.setTypeface(AppHelper.getBoldTypeface(this));

      final TextView commentView = (TextView) commentRow.findViewById(R.id.optionrow_comment_text);
      commentView.setTypeface(AppHelper.getBoldTypeface(this));
  
      // Display menu items of that item.
      for (int x = 0; x < curMenuItem.getOptions().size(); x++) {
        // Top-level options are added directly as rows. Only nested options become hidden child
        // rows.
        this.createOptionSubRow(headerPriceView, addView, rowsLayout, commentEdit, curMenuItem.getOptions().get(x),
            false, (x == 0), (x == curMenuItem.getOptions().size() - 1));
      }
      // The header shows the total after the rows have added the default options.
      orderTotal = this.orderStack.get(0).getTotalPrice();
      if (orderTotal != null && orderTotal > 0)
      {
        headerPriceView.setText(this.currencyFormat.format(orderTotal));
        headerPriceView.setTypeface(AppHelper.getBoldTypeface(this));
      }
  
      if(enableAdditionalRequests) {
    	  commentEdit.addTextChangedListener(new SearchTextWatcher(OrderActivity.this));
    	  commentEdit.setOnFocusChangeListener(new HideKeyboardFocusListener(OrderActivity.this, commentEdit));
    	  commentEdit.setSelected(false);
    	  commentEdit.setEnabled(false);
    	  rowsLayout.addView(commentRow);
      } else {
    	  commentView.setVisibility(View.INVISIBLE);
    	  commentEdit.setVisibility(View.INVISIBLE);
      }
      
    }
    catch (final Throwable t)
    {
      Log.e(logTag, t.getMessage(), t);
      AppHelper.showErrorDialog(this, getString(R.string.errordialog_general_error_message),
        new OrderActivityExitDialogListener(this));
    }
  }

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * Selects or deselects an option of the current option group step and keeps track of the selections.
   */
  public final void toggleOption(final MenuItem item, final ImageView checkView,
      final EditText quantity, final TextView headerPriceView, final ImageView addView,
      final EditText commentEdit, final Integer quantityInt)
  {
    final LinearLayout mainLayout = (LinearLayout) this.findViewById(R.id.orderactivity_options_main);
    
    // In a group only one item can be on. Every other member of the same group in the current step
    // is removed from the order item and from the selection maps.
    if (item.getGroup() != null) {
      List groupMenuItems = this.optionGroup.getSteps().get(this.optionIndex).getOptions();
      Iterator groupMenuItemsIter = groupMenuItems.iterator();
      Boolean groupItemSelected = false;
      while(groupMenuItemsIter.hasNext()) {
        final MenuItem grpMenuItem = (MenuItem) groupMenuItemsIter.next();
        if (item.getGroup().equals(grpMenuItem.getGroup())) {
          final ImageView view = (ImageView) mainLayout.findViewWithTag(grpMenuItem.getId());
          if (! grpMenuItem.equals(item)) {
            this.currentOrderItem.removeOption(grpMenuItem);
            if (view != null) {
              view.setImageResource(R.drawable.checkbox_off_no_box);
              // The other group item is deselected, so remove it from the maps tracking group items
              if (this.selectedOptionIds.containsKey(Integer.toString(grpMenuItem.getId()))) {
                this.selectedOptionIds.remove(grpMenuItem.getId().toString());
                this.selectedOptionCount--;
              }
              if (this.selectedOptionNames.containsKey(Integer.toString(grpMenuItem.getId()))) {
                this.selectedOptionNames.remove(grpMenuItem.getId().toString());
              }
            }
          }
          else if (view != null && quantityInt.intValue() == 0) {
            // The tapped member has been taken out of the order, so it is no longer selected or
            // counted.
            view.setImageResource(R.drawable.checkbox_off_no_box);
            this.selectedOptionIds.remove(item.getId().toString());
            this.selectedOptionNames.remove(item.getId().toString());
            if (this.selectedOptionCount > 0) {
              this.selectedOptionCount--;
            }
          }
          else {
            if (view != null) { 
              view.setImageResource(R.drawable.checkbox_on_no_box);
              groupItemSelected = true;
              // User has selected an item from a group so add it to the maps tracking group items
              this.selectedOptionIds.put(item.getId().toString(), item.getTitle());
              this.selectedOptionNames.put(item.getId().toString(), item.getTitle());
            }            
          }
        }
      }
      
      // selectedOptionCount grows by one on every group pick whose checkbox view exists; a member
      // it replaces was taken off the count above.
      if(groupItemSelected) {
        this.selectedOptionCount++;
      }
    }
    else if (checkView != null) {
      if (quantityInt.intValue() == 0) {
        checkView.setImageResource(R.drawable.img_btn_checkbox);
        quantity.setVisibility(View.INVISIBLE);
        // The count never drops below zero, even when deselecting an item that was never counted.
        if(this.selectedOptionCount > 0) {
          this.selectedOptionCount--;
        }
        if (this.selectedOptionIds.containsKey(Integer.toString(item.getId()))) {
          this.selectedOptionIds.remove(item.getId().toString());
        }
        if (this.selectedOptionNames.containsKey(Integer.toString(item.getId()))) {
          this.selectedOptionNames.remove(item.getId().toString());
        }
      }
      else {
        // If a maximum number of selections is set, new selections beyond it are refused
        if (this.hasMaxSelections) {
          final String itemIndex = Integer.toString(item.getId());
          // Check whether the item is already selected
          if (this.selectedOptionIds.size() >= this.maxSelections && ! this.selectedOptionIds.containsKey(itemIndex)) {
            // Too many selections, display error and abort
            new AlertDialog.Builder(OrderActivity.this)
            .setTitle(getString(R.string.orderactivity_toomanyselectionstitle))
            .setMessage(getString(R.string.orderactivity_toomanyselections) + " " + Integer.valueOf(this.maxSelections))
            .setPositiveButton(android.R.string.ok, new EmptyDialogClickListener())
            .setIcon(android.R.drawable.ic_dialog_alert).show();
            // The refused option, which the caller has just added, is taken out again. Returning
            // here leaves the checkbox image, the counters and the add button unchanged.
            this.currentOrderItem.removeOption(item);
            return;
          }
        }
        
        
        checkView.setImageResource(R.drawable.img_btn_checkbox_hover);
        // Only items whose increment is "YES" and that have a quantity field show their amount;
        // every checked item counts toward maxSelections and the mandatory check.
        if (quantity != null && "YES".equals(item.getIncrement())) {
          quantity.setText(quantityInt.toString());
          quantity.setSelected(false);
          quantity.setVisibility(View.VISIBLE);
        }

        this.selectedOptionCount++;
        // User has selected an item so add it to the maps tracking group items
        this.selectedOptionIds.put(item.getId().toString(), item.getTitle());
        this.selectedOptionNames.put(item.getId().toString(), item.getTitle());
      }
    }
   
    this.updateAddButtonState(addView, headerPriceView, commentEdit);
    
    // This runs after updateAddButtonState so that a mandatory step with no selection keeps the
    // add button disabled whatever the total is.
    if(this.optionGroup != null && mandatoryOption && selectedOptionCount <= 0)
    { 
      addView.setEnabled(false);
      addView.setAlpha(100);
    }
    else
    {  
      addView.setEnabled(true);
      addView.setAlpha(255);
    } 

  }

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * Checks whether the options of an item are shown as sub-rows: only below the top level and only if none of
   * the options has options of its own.
   */
  private boolean hasNestedOptions(final MenuItem item)
  {
    // Sub-rows appear only below the top level; with fewer than two order items on the stack,
    // options always open as their own level.
    if (this.orderStack.size() < 2) {
      return false;
    }
    
    // One option with options of its own is enough to disqualify the whole item from the sub-row
    // layout.
    for (final MenuItem option : item.getOptions()) {
      if (! option.getOptions().isEmpty())
        return false;
    }
    
    return true;
  }

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * Adds an order item for the given item to the current order item's list of options and makes it the
   * current order item.
   * 
   * @param item
   * @param quantity
   */
  public final void pushOrderItem(final smo.smoandroid.smartorder.model.MenuItem item, final Integer quantity)
  {
    final smo.smoandroid.smartorder.model.OrderItem orderItem = this.createOrderItem(item, quantity);

    // The first pushed item has no parent, becomes the root at orderStack index 0 and supplies the
    // totals shown in the headers.
    if (this.currentOrderItem != null) {
      this.currentOrderItem.addOption(orderItem);
    }

    this.currentOrderItem = orderItem;
    // orderStack and currentOrderItem move together; callers pushing here are expected to keep
    // itemStack in step through pushItem.
    this.orderStack.push(orderItem);
  }

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * @return the menuImageViews
   */
  public final List getMenuImageViews()
  {
    return this.menuImageViews;
  }

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * Pushes the given item onto the item stack.
   * 
   * @param item Menu item
   */
  public final void pushItem(final smo.smoandroid.smartorder.model.MenuItem item)
  {
    this.itemStack.push(item);
  }

  // ----------------------------------------------------------------------------------------------------------------
  private void resetOptionState()
  {
    this.optionIndex          = 0;
    this.optionCount          = 0;
    this.hasMaxSelections     = false;
    this.maxSelections        = 0;
    this.selectedOptionCount  = 0;
    this.mandatoryOption      = false;
    this.selectedOptionIds    = new HashMap();
    this.selectedOptionNames  = new HashMap();
    this.requiredSelections   = 0;
  }

  // ----------------------------------------------------------------------------------------------------------------
  private void resetSelectionState()
  {
    // The group and parent are cleared together with the counters, so the next flow lookup in
    // showOptionGroup can succeed.
    this.optionGroup = null;
    this.parentOptionItem = null;
    this.resetOptionState();
  }

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * Refreshes the order view.
   */
  public final void refreshOrderView()
  {
    try
    {
      final LinearLayout mainActivity = (LinearLayout) this.findViewById(R.id.order_main);
      final ImageView imgView = (ImageView) this.findViewById(R.id.orderactivity_businessimage);
      
      // When the whole order is marked visible, the business image is shown instead of the order
      // list, and no rows or footer are built.
      if (this.order.hasNoVisibleItems())
      {
        mainActivity.setVisibility(View.INVISIBLE);
        imgView.setVisibility(View.VISIBLE);
      }
      else
      {
        imgView.setVisibility(View.INVISIBLE);
        mainActivity.setVisibility(View.VISIBLE);
        // Clear the table layouts
        final TableLayout rowsLayout = (TableLayout) this.findViewById(R.id.order_layout_rows);
        rowsLayout.removeAllViews();

        // Footer
        final TableRow footerTableRow = (TableRow) View.inflate(this, R.layout.orderfooter, null);
        final TextView totalTextView = (TextView) footerTableRow.findViewById(R.id.orderfooter_total_text);
        totalTextView.setTypeface(AppHelper.getBoldTypeface(this));

        final TextView orderPriceView = (TextView) footerTableRow.findViewById(R.id.orderfooter_ordertotal);

        if (this.order.getTotal() != null)
        {
          orderPriceView.setText(this.currencyFormat.format(this.order.getTotal()));
        }
        orderPriceView.setTypeface(AppHelper.getBoldTypeface(this));


        try
         {
         if(this.order.isTipApplied()){
            totalTextView.setText("Total (" + this.order.getTipLabel() +" service charge)");  
            // Without a tag, or with the tag "normal" or "small", the label shrinks to size 10 so
            // the longer service charge text fits. Any other tag keeps the layout's size.
            if (totalTextView.getTag() != null) {
             String label = (String) totalTextView.getTag();
             if(label.equals("normal")||label.equals("small")) 
                   totalTextView.setTextSize(10);
            }else 
                totalTextView.setTextSize(10);
            }
         }catch(Exception e){
         }

        final Button orderNowButton = (Button) this.findViewById(R.id.orderheader_ordernow);
        orderNowButton.setTypeface(AppHelper.getBoldTypeface(this));
        orderNowButton.setOnClickListener(new OrderConfirmClickListener(this, this.order, this.getExtras()));
        
        final TableLayout footerLayout = (TableLayout) this.findViewById(R.id.order_layout_footer);
        footerLayout.removeAllViews();
        footerLayout.addView(footerTableRow);
        
        // The footer appears only when there is a positive total.
        if(this.order.getTotal() != null && this.order.getTotal() > 0) {
          footerLayout.setVisibility(View.VISIBLE);
        }
        else {
          footerLayout.setVisibility(View.INVISIBLE);
        }
        
        // Rows
        Collections.sort(this.order.getOrderItems(), new OrderLineComparator());
        for (int x = 0, y = this.order.getOrderItems().size(); x < y; x++)
        {
          final OrderItem currentItem = (OrderItem) this.order.getOrderItems().get(x);
          
          final TableRow tableRow = (TableRow) View.inflate(this, R.layout.orderrow, null);
          // A single row gets the shape with all corners rounded. Middle rows keep the layout's
          // default background.
          if (y == 1) {
            tableRow.setBackgroundResource(R.drawable.orderrow_shape_single);
          }
          else if (x == 0) {
            tableRow.setBackgroundResource(R.drawable.orderrow_shape_top);
          }
          else if (x == y - 1) {
            tableRow.setBackgroundResource(R.drawable.orderrow_shape_bottom);
          }
          if (currentItem.getProduct().isVisible()) {
           
            final ImageView xImg = (ImageView) tableRow.findViewById(R.id.orderrow_delete);
            xImg.setImageResource(R.drawable.blackdelete);
            tableRow.setOnClickListener(new RemoveOrderClickListener(this, currentItem));
          }
          // The quantity is shown only for items without options. Items with options show their
          // option tree instead.
          if (currentItem.getOptions().isEmpty()) {
            final TextView priceView = (TextView) tableRow.findViewById(R.id.orderrow_quantity);
            priceView.setText(Integer.toString(currentItem.getQuantity().intValue()));
            priceView.setTypeface(AppHelper.getBoldTypeface(this));
          }
    
          final TextView titleView = (TextView) tableRow.findViewById(R.id.orderrow_title);
          titleView.setText(currentItem.getProduct().getTitle());
          titleView.setTypeface(AppHelper.getBoldTypeface(this));
    
          final TextView descriptionView = (TextView) tableRow.findViewById(R.id.orderrow_description);
          if (currentItem.getProduct().getDescription() != null && ! "".equals(currentItem.getProduct().getDescription())) {
            descriptionView.setText(currentItem.getProduct().getDescription());
            descriptionView.setTypeface(AppHelper.getBoldTypeface(this));
            descriptionView.setVisibility(View.VISIBLE);
          }
          else {
            descriptionView.setVisibility(View.INVISIBLE);
          }
    
          // Price
          if (currentItem.getTotalPrice() != null) {
            final TextView sumView = (TextView) tableRow.findViewById(R.id.orderrow_price);
            sumView.setText(this.currencyFormat.format(currentItem.getTotalPrice()));
            sumView.setTypeface(AppHelper.getBoldTypeface(this));
          }
    
          rowsLayout.addView(tableRow);
    
          // Display suboptions if there are any
          final TextView optionView = (TextView) tableRow.findViewById(R.id.orderrow_options);
          // The option text is built by appending to the view's current text, so each row must
          // start with a freshly inflated, empty view.
          this.appendOptionTree(currentItem, optionView, 0);
          if(currentItem.getDisplayText() != null && !currentItem.getDisplayText().equals("")) {
            String text = optionView.getText() + "\r\n" + "** " + currentItem.getDisplayText();
            optionView.setText(text);
          }
          optionView.setTypeface(AppHelper.getBoldTypeface(this));
          optionView.setVisibility(View.VISIBLE);
        }
      }
      
      // Every refresh of the order list also drops any option group state, so the next flow starts
      // at step 0.
      this.resetSelectionState();
      
    }
    catch (final Throwable t)
    {
      Log.e(logTag, t.getMessage(), t);
      AppHelper.showErrorDialog(this, this.getString(R.string.errordialog_general_error_message),
        new OrderActivityRedirectDialogListener(this));
    }
  }
  
  // ----------------------------------------------------------------------------------------------------------------
  /**
   * @return the extras
   */
  public final Bundle getExtras()
  {
    return this.intentExtras;
  }

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * @see android.app.Activity#onBackPressed()
   */
  @Override
  public void onBackPressed()
  {
    final ViewPager viewPager = (ViewPager) this.findViewById(R.id.infopage_viewpager);
    final LinearLayout previewLayout = (LinearLayout) this.findViewById(R.id.orderactivity_largeimagepreview);
    final LinearLayout optionsActivity = (LinearLayout) this.findViewById(R.id.orderactivity_options_main);
    final Animation animation;

    // Back closes the topmost overlay first: the image preview, then the info pages, then the
    // options screen, and otherwise leaves the activity.
    if (previewLayout.isShown())
    {
      // Hide the preview layout
      animation = new AlphaAnimation(1.0f, 0.0f);
      animation.setDuration(500);
      previewLayout.setAnimation(animation);
      previewLayout.setVisibility(View.INVISIBLE);
    }
    else if (viewPager.isShown())
    {
      // Hide the info page
      animation = new AlphaAnimation(1.0f, 0.0f);
      animation.setDuration(500);
      viewPager.setAnimation(animation);
      viewPager.setVisibility(View.INVISIBLE);
    }
    else if (optionsActivity.isShown())
    {
      // Inside an option group, back does not step through the group; it leaves all the way to the
      // menu.
      if (this.optionGroup != null) {
        this.resetToMenu();
      }
      else {
        this.goBackOneOption();
      }
    }
    else
    {
      // Return to the main screen, clearing out this activity off the stack
      final Intent mainIntent = new Intent(this, MainActivity.class);
      // CLEAR_TOP brings back the existing main activity instance and removes the screens above
      // it, rather than stacking a new one.
      mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      this.startActivity(mainIntent);
      this.finish();
    }
  }

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    try
    {
      super.onCreate(savedInstanceState);

      this.setContentView(R.layout.orderactivity);
      
      // Allow the volume buttons to set the music volume
      this.setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);

      // Get the settings passed with the intent (business, images to show)
      this.intentExtras = this.getIntent().getExtras();
      // getInt returns 0 when the extra is missing, so a new order then gets business id 0.
      final Integer businessId = intentExtras.getInt("businessId");
      final MenuItemSorter menu = AppHelper.getMenu();
      final List infoPages = (List) this.intentExtras.getSerializable("infoPages");
      final String currency = this.intentExtras.getString("currency");
      final String imageUrl = this.intentExtras.getString("imageUrl");
      final String imageCrc = this.intentExtras.getString("imageCrc");
      final String controlPageImageUrl = this.intentExtras.getString("controlPageImageUrl");
      final String controlPageImageServer = this.intentExtras.getString("controlPageImageServer");
      final String locale = this.intentExtras.getString("locale");
      // The add button is shown unless the intent asks to remove it; a missing extra leaves it
      // visible.
      this.addButtonVisible = ! this.intentExtras.getBoolean("removeAddButton");
      this.shelfItemNameLabel = this.intentExtras.getBoolean("shelfItemNameLabel");
      
      AppHelper.setLanguage(locale);

      final boolean displayTime = this.intentExtras.getBoolean("enableDeliveryTime");
      enableAdditionalRequests = this.intentExtras.getBoolean("enableAdditionalRequests");
      final String afterQrScanAction = this.intentExtras.getString("afterScanQRAction");
      // The action is removed from the extras once it has been read. The same Bundle is passed on
      // through getExtras, so a later screen does not repeat the scan action.
      this.intentExtras.remove("afterScanQRAction");
      this.languages = this.intentExtras.getStringArrayList("languages");
      this.identifier = this.intentExtras.getString("identifier");
      this.server = this.intentExtras.getString("server");
      
      
      optionSetsByName = AppHelper.getOptionSets();
      
      final Integer tableId = this.intentExtras.getInt("tableId");
      // An order passed in the extras is used as it is; the device, tip and business setup below
      // applies only to a new order.
      this.order =  (Order) this.intentExtras.getSerializable("order");
      if(this.order == null) { 
        this.order  = new Order();
        
        this.order.setVerKey(AppHelper.getAppVersion(this));
        this.order.setDeviceKey(AppHelper.getDeviceId(this));
        this.order.setOsKey(AppHelper.getOsVersion());
        this.order.setPlatformKey(AppHelper.getDeviceType()); 
        this.order.setBusinessId(businessId);
        this.order.setCurrency(currency);
        
        this.order.setAdditionalRequestsEnabled(enableAdditionalRequests);
        this.order.setDeliveryTimeEnabled(displayTime);
        this.order.setDeliveryMinutes(this.intentExtras.getInt("OrderDeliveryMinutes", this.order.getDeliveryMinutes()));
        Order.reset();
        this.order.setTableId(tableId);
        
        this.order.setTipMode(this.intentExtras.getString("serviceChargeName")); 
        
        // Missing service charge extras give 0.0. new BigDecimal(double) keeps the exact binary
        // value, so a value such as 0.1 carries a long fraction.
        this.order.setTipAmount(new BigDecimal(this.intentExtras.getDouble("serviceChargePrice")));
        this.order.setTipPercent(new BigDecimal(this.intentExtras.getDouble("serviceChargePercentage")));
      }

      shelfItemFontColour = this.intentExtras.getString("ShelfItemNameFontColour");
      shelfItemBackgroundColour = this.intentExtras.getString("ShelfItemNameBackgroundColour");
      shelfItemImageName = this.intentExtras.getString("ShelfItemNameImageName");
      addButtonSelection = this.intentExtras.getString("AddButtonSelection");
    
      timeZoneId = AppHelper.getTimeZoneId();
      
      // These entries must exist before populateMenuItems runs; mapDayNumber returns null for any
      // key not put here. The map is static, so each onCreate puts the same values again.
      dayNumberMap.put("1","7");
      dayNumberMap.put("2","1");
      dayNumberMap.put("3","2");
      dayNumberMap.put("4","3");
      dayNumberMap.put("5","4");
      dayNumberMap.put("6","5");
      dayNumberMap.put("7","6");
     
      // Number format to be used in order display and tip dialog.
      Currency currencyObject = Currency.getInstance(currency);
      this.currencyFormat = NumberFormat.getCurrencyInstance();
      currencyFormat.setCurrency(currencyObject);
      // Setting both the minimum and maximum to the currency's own digit count gives a fixed
      // number of decimals. Example: two decimals for a currency with cents, none for one without.
      currencyFormat.setMaximumFractionDigits(currencyObject.getDefaultFractionDigits());
      currencyFormat.setMinimumFractionDigits(currencyObject.getDefaultFractionDigits());
    
      // Show the business image if one has been passed
      if (imageUrl != null)
      {
          final ImageView imgView = (ImageView) this.findViewById(R.id.orderactivity_businessimage);
          new smo.smoandroid.smartorder.order.ImageLoadTask(this, this.server, imageUrl, imageCrc, imgView).execute();
      }
      
      // Set up the state for the background image of the info pages.
      if (controlPageImageUrl != null) {
        this.infoPageBackgroundUrl = controlPageImageUrl;
        // Only the loaded image is needed here, so no target view is passed; the pages read
        // infoPageBackgroundUrl when they are built.
        new smo.smoandroid.smartorder.order.ImageLoadTask(this, controlPageImageServer, controlPageImageUrl, "infoPageBackGroundCRC", null).execute();
      }
      
      final Button showOrderListButton = (Button) this.findViewById(R.id.orderactivity_button_menutop);
      showOrderListButton.setOnClickListener(new OrderListClickListener(OrderActivity.this, infoPages));
      
      // Show the menu items of the business
      this.populateMenuItems(menu, this.server);
      
      // Initializes the current order
      this.refreshOrderView();
      
      // Here we check if we are coming from a Scan QR.
      if ("InfoPages".equals(afterQrScanAction)) {
        this.showInfoPages(infoPages, false);
      }
      
    }
    catch (final Throwable t)
    {
      Log.e(logTag, t.getMessage(), t);
      AppHelper.showErrorDialog(this, this.getString(R.string.errordialog_general_error_message),
        new ReturnToMainFromOrderListener(OrderActivity.this));
    }
  }
}
