/*
 * Checks that PageIndicatorView keeps one dot per page of the ViewPager it follows, green for the
 * current page and black for the others, and that ViewPager shows a replaced page list.
 */
package cn.velbetia.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageIndicatorViewTest {

    /**
     * Reads the resource a dot was drawn from: the background before any page change, the image
     * drawable after one.
     */
    private static int dot(PageIndicatorView indicator, int i, boolean image) {
        ImageView dot = (ImageView) indicator.getChildAt(i);
        return shadowOf(image ? dot.getDrawable() : dot.getBackground()).getCreatedFromResId();
    }

    @Test
    public void dotsFollowPagesAndSelection() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < 3; i++) pages.add(new View(activity));
        ViewPager pager = new ViewPager(activity);
        pager.setViewList(pages);
        PageIndicatorView indicator = new PageIndicatorView(activity);
        indicator.setOnViewPagerListener(pager);

        assertEquals(3, indicator.getChildCount());
        assertEquals(R.drawable.shape_green, dot(indicator, 0, false));
        assertEquals(R.drawable.shape_black, dot(indicator, 1, false));

        // Selecting the third page moves green to the third dot and turns the first black.
        pager.setCurrentItem(2);
        assertEquals(R.drawable.shape_black, dot(indicator, 0, true));
        assertEquals(R.drawable.shape_black, dot(indicator, 1, true));
        assertEquals(R.drawable.shape_green, dot(indicator, 2, true));

        // Adding a page to the same list and notifying the pager adds a dot.
        pages.add(new View(activity));
        pager.notifyDataSetChanged();
        assertEquals(4, indicator.getChildCount());

        // A shorter list replaces the shown pages.
        activity.setContentView(pager);
        int size = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        // Measuring makes the pages the pager's children; three page views are children here.
        pager.measure(size, size);
        assertEquals(3, pager.getChildCount());
        View only = new View(activity);
        pager.setViewList(List.of(only));
        pager.measure(size, size);
        // Replacing the list with one page leaves one dot and one child, the new page itself.
        assertEquals(1, indicator.getChildCount());
        assertEquals(1, pager.getChildCount());
        assertSame(only, pager.getChildAt(0));
    }
}
