/*
 * Tests for the options panel of the menu screen. Tapping a menu item opens its options. Rows are
 * checked and unchecked, and one choice replaces another in the same group. Amounts count up to a
 * cap, prices update in the header, nested options open their own level through the activity's
 * orderStack, and each item takes a comment. Multi-step option group flows enforce mandatory steps
 * and the most selections allowed. The last test checks Order and OrderItem directly: totals over
 * an option tree, and which lines merge. The static row and header helpers are also used by
 * ConfirmOrderTest to add a Large pizza.
 */
package smo.smoandroid.smartorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import smo.smoandroid.smartorder.model.MenuItem;
import smo.smoandroid.smartorder.model.Order;
import smo.smoandroid.smartorder.model.OrderItem;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest extends AppTestBase {

    /**
     * The sample business, its default Small priced, Extra cheese without a flowid, and Fries a
     * default choice of the flow's second step.
     */
    @Override
    protected String data() throws Exception {
        // Three edits to the sample data: Small costs 2.00, which makes the default pizza €11.50
        // over a €9.50 base; Extra cheese loses its flowid; Fries becomes a default choice.
        return backoffice.BackOfficeServer.sampleData()
                .replace("\"price\": 0, \"group\": \"size\"", "\"price\": 2.0, \"group\": \"size\"")
                .replace("\"largeImageCrc\": \"cheese-1\", \"flowid\": \"-1\",", "\"largeImageCrc\": \"cheese-1\",")
                .replace("\"title\": \"Fries\",", "\"title\": \"Fries\", \"defaultEnabled\": true,");
    }

    static TableLayout optionRows(OrderActivity activity) {
        return (TableLayout) activity.findViewById(R.id.options_layout_rows);
    }

    /**
     * Returns the first row whose title starts with the given text, skipping rows without a title
     * view, or null when no row matches; Olives, for example, is null until its parent is
     * expanded.
     */
    static View optionRow(OrderActivity activity, String title) {
        final TableLayout rows = optionRows(activity);
        for (int i = 0; i < rows.getChildCount(); i++) {
            final View title1 = rows.getChildAt(i).findViewById(R.id.optionrow_title);
            if (title1 != null && OrderActivityTest.text(rows.getChildAt(i), R.id.optionrow_title).startsWith(title)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    static String header(OrderActivity activity, int id) {
        return OrderActivityTest.text(activity.findViewById(R.id.options_layout_header), id);
    }

    static View addButton(OrderActivity activity) {
        return activity.findViewById(R.id.options_layout_header).findViewById(R.id.optionitem_add);
    }

    /**
     * The drawable resource the check image was made from, so tests can compare check states by
     * resource id.
     */
    static int check(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.optionrow_check)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The option lines an order row shows for the added item.
     */
    static String orderOptions(OrderActivity activity, int row) {
        return OrderActivityTest.text(OrderActivityTest.orderRows(activity).getChildAt(row), R.id.orderrow_options);
    }

    @Test
    public void itemOptionsAreChosenCountedPricedAndAddedWithTheItem() throws Exception {
        final OrderActivity activity = openBusiness();
        OrderActivityTest.tapShelf(activity, 0, 3); // Pizza
        assertEquals(View.VISIBLE, activity.findViewById(R.id.orderactivity_options_main).getVisibility());
        // While the panel is open, the menu images are disabled.
        assertFalse(activity.getMenuImageViews().get(0).toString(), ((View) activity.getMenuImageViews().get(0)).isEnabled());
        assertEquals("Pizza", header(activity, R.id.optionitem_title));
        assertEquals("€11.50", header(activity, R.id.optionheader_price));

        // Small is enabled by default; choosing Large, of the same group, drops it.
        assertEquals(R.drawable.checkbox_on_no_box, check(optionRow(activity, "Small")));
        // Large belongs to Small's group, so choosing it unchecks Small; the header goes to
        // €12.50.
        optionRow(activity, "Large").performClick();
        assertEquals(R.drawable.checkbox_off_no_box, check(optionRow(activity, "Small")));
        assertEquals(R.drawable.checkbox_on_no_box, check(optionRow(activity, "Large")));
        assertEquals("€12.50", header(activity, R.id.optionheader_price));
        // Tapping the chosen member again takes it out and unchecks it.
        optionRow(activity, "Large").performClick();
        assertEquals(R.drawable.checkbox_off_no_box, check(optionRow(activity, "Large")));
        // With no size chosen, only the €9.50 base is left; Large is chosen again straight after.
        assertEquals("€9.50", header(activity, R.id.optionheader_price));
        optionRow(activity, "Large").performClick();

        // Extra cheese counts up to the cap, its amount field shows and steps.
        final View cheese = optionRow(activity, "Extra cheese");
        final EditText amount = (EditText) cheese.findViewById(R.id.optionrow_amount);
        // Thirty taps stop at the cap of 25.
        for (int i = 0; i < 30; i++) {
            cheese.performClick();
        }
        assertEquals(View.VISIBLE, amount.getVisibility());
        assertEquals("25", amount.getText().toString());
        // Tapping the amount field adds one, but at the cap it stays 25.
        amount.performClick();
        assertEquals("25", amount.getText().toString());
        amount.setText("2");
        amount.performClick();
        assertEquals("3", amount.getText().toString());
        // 3 extra cheese on the Large pizza: 16.10 − 12.50 = 3.60, which is 1.20 each.
        assertEquals("€16.10", header(activity, R.id.optionheader_price));

        // Tapping the check of a chosen option takes it out; tapping again adds one.
        cheese.findViewById(R.id.optionrow_check).performClick();
        assertEquals(R.drawable.img_btn_checkbox, check(cheese));
        assertEquals(View.INVISIBLE, amount.getVisibility());
        cheese.findViewById(R.id.optionrow_check).performClick();
        // The hover drawable marks an option counted by amount once it is chosen again with one
        // unit.
        assertEquals(R.drawable.img_btn_checkbox_hover, check(cheese));

        addButton(activity).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.orderactivity_options_main).getVisibility());
        assertEquals("Pizza", OrderActivityTest.text(OrderActivityTest.orderRows(activity).getChildAt(0), R.id.orderrow_title));
        // Option lines are joined by "\r\n", and each starts with an asterisk and its count.
        assertEquals("* 1 Large\r\n* 1 Extra cheese", orderOptions(activity, 0));
        // Adding the item enables the menu images again.
        assertTrue(((View) activity.getMenuImageViews().get(0)).isEnabled());
    }

    @Test
    public void nestedOptionsOpenTheirLevelExpandInPlaceAndCloseOneLevelUp() throws Exception {
        final OrderActivity activity = openBusiness();
        OrderActivityTest.tapShelf(activity, 0, 3);
        final View toppings = optionRow(activity, "Toppings");
        // The options marker shows that Toppings has options of its own.
        assertEquals(View.VISIBLE, toppings.findViewById(R.id.optionrow_options).getVisibility());
        // Tapping such a row opens its level in place of the pizza's options.
        toppings.performClick();
        assertEquals("Toppings", header(activity, R.id.optionitem_title));
        assertNull(optionRow(activity, "Olives"));

        optionRow(activity, "Vegetables").performClick();
        optionRow(activity, "Olives").performClick();
        // Expanding a row in place makes its line the current item, while the level's item waits
        // on orderStack.
        final OrderItem vegetables = activity.currentOrderItem;
        assertEquals("Vegetables", vegetables.getProduct().getTitle());
        assertEquals(1, vegetables.getOptions().size());

        // Choosing Meat collapses Vegetables and drops its choice.
        optionRow(activity, "Meat").performClick();
        assertNull(optionRow(activity, "Olives"));
        optionRow(activity, "Ham").performClick();
        final OrderItem toppingsItem = activity.orderStack.peek();
        assertEquals(1, toppingsItem.getOptions().size());
        assertEquals("Meat", toppingsItem.getOptions().get(0).getProduct().getTitle());

        // The close button goes one level up and drops that level's choices.
        activity.findViewById(R.id.options_layout_header).findViewById(R.id.optionheader_close).performClick();
        assertEquals("Pizza", header(activity, R.id.optionitem_title));
        assertEquals(1, activity.orderStack.size());
        assertEquals("€11.50", header(activity, R.id.optionheader_price)); // the default Small once
        for (OrderItem option : activity.currentOrderItem.getOptions()) {
            assertFalse("Toppings".equals(option.getProduct().getTitle()));
        }
        // At the top level, back closes the panel.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.orderactivity_options_main).getVisibility());
    }

    @Test
    public void commentsGoToTheItemAndTheKeyboardHidesOnLeavingTheField() throws Exception {
        final OrderActivity activity = openBusiness();
        OrderActivityTest.tapShelf(activity, 0, 3);
        final EditText comment = (EditText) optionRows(activity).findViewById(R.id.optionrow_comment);
        assertEquals(View.VISIBLE, comment.getVisibility());
        // The comment field stays disabled until an option is chosen.
        assertFalse(comment.isEnabled());
        optionRow(activity, "Large").performClick();
        assertTrue(comment.isEnabled());
        comment.setText(" Well done ");
        final InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(comment, 0);
        // Losing focus hides the soft keyboard.
        comment.getOnFocusChangeListener().onFocusChange(comment, false);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        addButton(activity).performClick();
        // The comment is trimmed and listed under the item's options with a double asterisk.
        assertEquals("* 1 Large\r\n** Well done", orderOptions(activity, 0));
    }

    @Test
    public void optionGroupFlowStepsThroughItsStepsAndAddsTheItem() throws Exception {
        final OrderActivity activity = openBusiness();
        OrderActivityTest.tapShelf(activity, 1, 0); // Lunch menu
        optionRow(activity, "Compose your lunch").performClick();

        // Step one: a single, mandatory choice included in the price.
        assertEquals("Choose your selections for Compose your lunch\n", header(activity, R.id.optionitem_title));
        assertEquals("Starter and sides\nStarter\nOne starter is included", header(activity, R.id.optionitem_description));
        // The step is mandatory, so add stays disabled until a starter is chosen.
        assertFalse(addButton(activity).isEnabled());
        final View soup = optionRow(activity, "Soup");
        assertEquals(R.drawable.checkbox_off_no_box, check(soup));
        soup.performClick();
        assertTrue(addButton(activity).isEnabled());
        // Its check takes it out again: unchecked, and the mandatory step cannot go on.
        soup.findViewById(R.id.optionrow_check).performClick();
        assertEquals(R.drawable.checkbox_off_no_box, check(soup));
        assertFalse(addButton(activity).isEnabled());
        soup.performClick();
        // Salad replaces Soup and is included as Soup was; then Soup replaces Salad.
        optionRow(activity, "Salad").performClick();
        // Switching starter keeps it included, at price 0, in both directions.
        assertEquals(0.0, activity.currentOrderItem.findOption(findMenuItem(activity, "Salad")).getPrice(), 0.0);
        soup.performClick();
        assertEquals(0.0, activity.currentOrderItem.findOption(findMenuItem(activity, "Soup")).getPrice(), 0.0);
        // Taken out after the changes, nothing is chosen and the mandatory step cannot go on.
        soup.findViewById(R.id.optionrow_check).performClick();
        assertFalse(addButton(activity).isEnabled());
        soup.performClick();
        final EditText comment = (EditText) optionRows(activity).findViewById(R.id.optionrow_comment);
        comment.setText("No croutons");
        // On the first step, add moves on to the next step rather than adding the item.
        addButton(activity).performClick();

        // Step two: at most two sides; the quantity field sets the amount.
        assertEquals("Starter and sides\nSides", header(activity, R.id.optionitem_description));
        // The price already includes the default Fries of the second step.
        assertEquals("€14.00", header(activity, R.id.optionheader_price)); // with the default Fries
        optionRow(activity, "Fries").performClick();
        ((EditText) optionRow(activity, "Fries").findViewById(R.id.optionrow_amount)).setText("3");
        optionRow(activity, "Bread").findViewById(R.id.optionrow_check).performClick();
        optionRow(activity, "Rice").performClick();
        // A third side is refused with a dialog that names the limit of 2, and Rice stays
        // unchecked.
        assertEquals(activity.getString(R.string.orderactivity_toomanyselections) + " 2", dialogMessage());
        assertEquals(R.drawable.img_btn_checkbox, check(optionRow(activity, "Rice")));
        latestDialog().dismiss();
        addButton(activity).performClick();

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.orderactivity_options_main).getVisibility());
        assertEquals("Lunch menu", OrderActivityTest.text(OrderActivityTest.orderRows(activity).getChildAt(0), R.id.orderrow_title));
        // Each step's choices are listed under the group option, one level deeper, with the
        // comment under Soup.
        assertEquals("* 1 Compose your lunch\r\n  * 1 Soup\r\n  ** No croutons\r\n  * 3 Fries\r\n  * 1 Bread", orderOptions(activity, 0));
        // The lunch menu total, €19.00, over the choices listed above.
        assertEquals("€19.00", OrderActivityTest.text(OrderActivityTest.orderRows(activity).getChildAt(0), R.id.orderrow_price));
    }

    @Test
    public void aMandatoryStepCountsCheckedItemsThatTakeNoAmount() throws Exception {
        // Sides made mandatory, with Bread and Rice taking no amount.
        server.stop();
        server = new backoffice.BackOfficeServer(0, backoffice.BackOfficeServer.sampleData()
                .replace("\"mustselectone\": false", "\"mustselectone\": true")
                .replace("\"Bread\", \"description\": \"\", \"increment\": \"YES\"", "\"Bread\", \"description\": \"\", \"increment\": \"N\"")
                .replace("\"Rice\", \"description\": \"\", \"increment\": \"YES\"", "\"Rice\", \"description\": \"\", \"increment\": \"N\""), false);
        final OrderActivity activity = openBusiness();
        OrderActivityTest.tapShelf(activity, 1, 0);
        optionRow(activity, "Compose your lunch").performClick();
        optionRow(activity, "Soup").performClick();
        addButton(activity).performClick();
        assertEquals("Starter and sides\nSides", header(activity, R.id.optionitem_description));
        assertFalse(addButton(activity).isEnabled());
        optionRow(activity, "Bread").performClick();
        assertTrue(addButton(activity).isEnabled());
        optionRow(activity, "Rice").performClick();
        optionRow(activity, "Fries").performClick();
        assertEquals(activity.getString(R.string.orderactivity_toomanyselections) + " 2", dialogMessage());
    }

    /**
     * Searches every step of the activity's current option group for an option with that exact
     * title; null if none has it.
     */
    static MenuItem findMenuItem(OrderActivity activity, String title) {
        for (Object step : activity.optionGroup.getSteps()) {
            for (MenuItem item : ((smo.smoandroid.smartorder.model.OptionStep) step).getOptions()) {
                if (title.equals(item.getTitle())) {
                    return item;
                }
            }
        }
        return null;
    }

    @Test
    public void closingAGroupFlowReturnsToTheMenuWithoutTheItem() throws Exception {
        final OrderActivity activity = openBusiness();
        OrderActivityTest.tapShelf(activity, 1, 0);
        optionRow(activity, "Compose your lunch").performClick();
        optionRow(activity, "Soup").performClick();
        activity.findViewById(R.id.options_layout_header).findViewById(R.id.optionheader_close).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.orderactivity_options_main).getVisibility());
        assertTrue(activity.order.getOrderItems().isEmpty());
        assertTrue(activity.orderStack.isEmpty());
    }

    @Test
    public void orderItemsTotalTheirOptionTreeAndOrdersMergeOnlyPlainItems() throws Exception {
        final MenuItem menu = OrderRulesTest.item("{id:1,title:'Menu',description:'',increment:'N',"
                + "options:[{id:2,title:'Side',description:'',increment:'N',"
                + "options:[{id:3,title:'Dip',description:'',increment:'N'}]}]}");
        final MenuItem side = menu.getOptions().get(0);
        final MenuItem dip = side.getOptions().get(0);
        final OrderItem root = OrderRulesTest.line(menu, 10.0, 2);
        final OrderItem sideLine = OrderRulesTest.line(side, null, 1);
        final OrderItem dipLine = OrderRulesTest.line(dip, 0.5, 3);
        root.addOption(sideLine);
        sideLine.addOption(dipLine);
        // The total sums each line's price times its own quantity: 2 × 10.0 + 3 × 0.5 = 21.5, and
        // Side's null price adds nothing.
        assertEquals(21.5, root.getTotalPrice(), 0.0001);
        // findOption searches the whole subtree below a line; the line's own product is not found.
        assertSame(dipLine, root.findOption(dip));
        assertSame(root, dipLine.getParent().getParent());
        assertNull(root.findOption(menu));

        final MenuItem tea = OrderRulesTest.item("{id:5,title:'Tea',description:'',increment:'YES'}");
        final MenuItem cake = OrderRulesTest.item("{id:6,title:'Cake',description:'',increment:'N'}");
        final Order order = new Order();
        order.addOrderItem(OrderRulesTest.line(tea, 2.0, 1));
        order.addOrderItem(OrderRulesTest.line(tea, 2.0, 1));
        order.addOrderItem(OrderRulesTest.line(cake, 3.0, 1));
        order.addOrderItem(OrderRulesTest.line(cake, 3.0, 1));
        order.addOrderItem(OrderRulesTest.line(menu, 10.0, 1));
        order.addOrderItem(OrderRulesTest.line(menu, 10.0, 1));
        // Six added lines end up as four: the two teas share one line of quantity 2, while the
        // first cake keeps its own line with quantity 1.
        assertEquals(4, order.getOrderItems().size());
        assertEquals(Integer.valueOf(2), order.getOrderItems().get(0).getQuantity());
        assertEquals(Integer.valueOf(1), order.getOrderItems().get(1).getQuantity());
    }
}
