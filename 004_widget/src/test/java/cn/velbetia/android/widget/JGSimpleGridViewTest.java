/*
 * Robolectric test that builds a JGSimpleGridView over one annotated Fruit and lays it out so that
 * a row view exists. It then checks that each annotated field reached its view, and that click,
 * long-click and double-click listeners registered by view id fire with the view and its item.
 * Every listener appends to one shared list, so a single equality check proves both which events
 * fired and in what order.
 */
package cn.velbetia.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velbetia.android.widget.annotation.View;
import cn.velbetia.android.widget.annotation.ViewType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JGSimpleGridViewTest {

    // 004_widget has no resources of its own, so the row is a platform layout (icon and text1).
    @View(layout = android.R.layout.activity_list_item)
    public static class Fruit {
        @View(id = android.R.id.text1, viewType = ViewType.TEXTVIEW) String name = "apple";
        /**
         * This field and the next both target the icon view. This one, typed IMAGEVIEW, is
         * expected to become the view's background, while the next, bound through
         * setImageResource, becomes its drawable, so the test tells the two binding routes apart.
         */
        @View(id = android.R.id.icon, viewType = ViewType.IMAGEVIEW) int background = android.R.drawable.star_off;
        @View(id = android.R.id.icon, method = "setImageResource") int image = android.R.drawable.star_on;
        public String getName() { return name; }
        public int getBackground() { return background; }
        public int getImage() { return image; }
    }

    @Test
    public void bindsFieldsAndAttachesListenersToTheirViews() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        JGSimpleGridView<Fruit> grid = new JGSimpleGridView<>(activity);
        Fruit fruit = new Fruit();
        List<Fruit> items = new ArrayList<>();
        items.add(fruit);
        grid.setViewList(items);
        List<Object> calls = new ArrayList<>();
        // ArrayList.add always returns true, so the && chain never stops early and each click
        // records the marker, the view and the item in that order; the cast fixes the lambda's
        // target type to the adapter's listener.
        grid.setOnClickListener(android.R.id.text1, (JGSimpleAdapter.OnClickListener<Fruit>) (view, item) -> calls.add("click") && calls.add(view) && calls.add(item));
        grid.setOnLongClickListener(android.R.id.text1, (JGSimpleAdapter.OnLongClickListener<Fruit>) (view, item) -> calls.add("long"));
        grid.setOnDoubleClickListener(android.R.id.icon, (JGSimpleAdapter.OnDoubleClickListener<Fruit>) (view, item) -> calls.add("double") && calls.add(view) && calls.add(item));
        // A fixed 480 by 800 measure and layout makes the grid create its row views; getChildAt(0)
        // below relies on it.
        grid.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);

        TextView name = grid.getChildAt(0).findViewById(android.R.id.text1);
        ImageView icon = grid.getChildAt(0).findViewById(android.R.id.icon);
        assertEquals("apple", name.getText().toString());
        // Robolectric's drawable shadow remembers the resource a drawable was loaded from, which
        // is how the background and image resources are told apart.
        assertEquals(android.R.drawable.star_off, shadowOf(icon.getBackground()).getCreatedFromResId());
        assertEquals(android.R.drawable.star_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Binding and layout alone must fire no listener.
        assertEquals(List.of(), calls);

        name.performClick();
        assertTrue(name.performLongClick());
        // Two clicks in a row on the icon are expected to give exactly one double-click entry and
        // no plain click entry.
        icon.performClick();
        icon.performClick();
        assertEquals(List.of("click", name, fruit, "long", "double", icon, fruit), calls);
    }
}
