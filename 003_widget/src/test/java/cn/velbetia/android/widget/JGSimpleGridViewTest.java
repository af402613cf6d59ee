/*
 * Checks that JGSimpleGridView builds one row per item from the layout named by each item class's
 * @View annotation. It fills the annotated child views from the item's getters and adds a foot
 * view after the rows. Fruit binds text and an image by view type, while Colour binds by calling
 * setTextColor on its view. Click and double-click listeners are registered per view id and
 * receive the row, the clicked view and the item.
 */
package cn.velbetia.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewConfiguration;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velbetia.android.widget.annotation.View;
import cn.velbetia.android.widget.annotation.ViewType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JGSimpleGridViewTest {

    @View(layout = android.R.layout.activity_list_item)
    public static class Fruit {
        @View(id = android.R.id.text1, viewType = ViewType.TEXTVIEW) String name;
        /**
         * The test expects this drawable as the image view's background, not as its image.
         */
        @View(id = android.R.id.icon, viewType = ViewType.IMAGEVIEW) int picture = android.R.drawable.star_on;
        Fruit(String name) { this.name = name; }
        /**
         * Public getters named after the fields, since values are read by getter name as in
         * ReflectClass.invokeGet.
         */
        public String getName() { return name; }
        public int getPicture() { return picture; }
    }

    @View(layout = android.R.layout.simple_list_item_2)
    public static class Colour {
        /**
         * method names the view method that receives the field value, so setTextColor(int) is
         * called with Color.RED.
         */
        @View(id = android.R.id.text1, method = "setTextColor") int color = Color.RED;
        public int getColor() { return color; }
    }

    private final List<Object> clicks = new ArrayList<>();

    /**
     * Measures and lays the grid out at a fixed size so it creates its child rows; 2000 px of
     * height leaves room for every row.
     */
    private static void layOut(android.view.View v) {
        v.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 2000);
    }

    @Test
    public void bindsFieldsListenersFootViewAndChanges() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        JGSimpleGridView<Object> grid = new JGSimpleGridView<>(activity);
        Colour colour = new Colour();
        List<Object> items = new ArrayList<>();
        items.add(new Fruit("apple"));
        items.add(colour);
        grid.setViewList(items);
        // ArrayList.add always returns true, so the && chain records all three values in order.
        grid.setOnClickListener(android.R.id.text1, (JGSimpleAdapter.OnClickListener<Object>) (row, view, item) -> clicks.add(row) && clicks.add(view) && clicks.add(item));
        android.view.View foot = new android.view.View(activity);
        grid.setFootView(foot);
        layOut(grid);

        // Two item rows plus the foot view.
        assertEquals(3, grid.getChildCount());
        android.view.View fruitRow = grid.getChildAt(0);
        assertEquals("apple", ((TextView) fruitRow.findViewById(android.R.id.text1)).getText().toString());
        ImageView picture = fruitRow.findViewById(android.R.id.icon);
        assertEquals(android.R.drawable.star_on, shadowOf(picture.getBackground()).getCreatedFromResId());
        TextView colourRow = grid.getChildAt(1).findViewById(android.R.id.text1);
        assertEquals(Color.RED, colourRow.getCurrentTextColor());
        assertSame(foot, grid.getChildAt(2));
        // The foot view's position has no item.
        assertNull(grid.getItemAtPosition(2));

        // The method-bound view gets the listener registered for its own id.
        colourRow.performClick();
        assertEquals(List.of(grid.getChildAt(1), colourRow, colour), clicks);

        // The list handed to the grid is changed, then notified. The new row appears before the
        // foot view, which stays last.
        items.add(new Fruit("pear"));
        grid.notifyDataSetChanged();
        layOut(grid);
        assertEquals(4, grid.getChildCount());
        assertEquals("pear", ((TextView) grid.getChildAt(2).findViewById(android.R.id.text1)).getText().toString());
        assertSame(foot, grid.getChildAt(3));
    }

    @Test
    public void aSecondQuickClickIsADoubleClickAndEveryClickStillClicks() {
        JGSimpleGridView<Object> grid = new JGSimpleGridView<>(Robolectric.setupActivity(Activity.class));
        Fruit fruit = new Fruit("apple");
        grid.setViewList(List.of(fruit));
        List<Object> doubleClicks = new ArrayList<>();
        grid.setOnClickListener(android.R.id.text1, (JGSimpleAdapter.OnClickListener<Object>) (row, view, item) -> clicks.add(item));
        grid.setOnDoubleClickListener(android.R.id.text1, (JGSimpleAdapter.OnDoubleClickListener<Object>) (row, view, item) -> doubleClicks.add(row) && doubleClicks.add(view) && doubleClicks.add(item));
        layOut(grid);
        TextView name = grid.getChildAt(0).findViewById(android.R.id.text1);

        // Two clicks with no time between them make a double click, and both still reach the click
        // listener.
        name.performClick();
        name.performClick();
        assertEquals(List.of(grid.getChildAt(0), name, fruit), doubleClicks);
        assertEquals(List.of(fruit, fruit), clicks);

        doubleClicks.clear();
        name.performClick();
        // Advancing past the double-tap timeout makes the next click a fresh first click. No
        // double click is reported, while clicks reaches four.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 1));
        name.performClick();
        assertEquals(List.of(), doubleClicks);
        assertEquals(4, clicks.size());
    }
}
