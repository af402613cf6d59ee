/*
 * Rebuilds its five child rows from scratch whenever the current item changes or the view is
 * attached. Blank views fill the places where the adapter returns null, so the current item is
 * always the middle child. The wheel takes each touch whole: only the down and up positions
 * matter, and on release the row offset is rounded, clamped to the adapter's range and applied
 * through setCurrentItem. Shadows and the foreground are drawn over the rows after the children.
 */
package cn.velbetia.android.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.velbetia.android.widget.wheel.adapters.AbstractWheelTextAdapter;

/**
 * Vertical wheel that shows the adapter's items around the current one, the current item in the
 * middle. A drag moves the current item by the number of rows dragged. The adapter is read only
 * when the rows are built, so its items may be set after setViewAdapter.
 */
public class WheelView extends LinearLayout {

    /**
     * Also fixes the drawing geometry: each row is a fifth of the height, and the middle row is
     * child index 2.
     */
    private static final int VISIBLE_ITEMS = 5;

    private AbstractWheelTextAdapter viewAdapter;
    private int currentItem;
    private Drawable foreground;
    private int[] shadowColors;
    private float downY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
    }

    /**
     * Clears the rows but builds none; they appear on the next setCurrentItem or attach.
     */
    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        removeAllViews();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    public void setWheelForeground(int resource) {
        foreground = getContext().getResources().getDrawable(resource, null);
        invalidate();
    }

    public void setShadowColor(int start, int middle, int end) {
        shadowColors = new int[]{start, middle, end};
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * There is no range check here; an index outside the adapter just gives more blank rows.
     */
    public void setCurrentItem(int index) {
        currentItem = index;
        buildItems();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        buildItems();
    }

    /**
     * One row per visible place; places before the first or after the last item stay empty.
     */
    private void buildItems() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        // With currentItem 0 the indices run from -2 to 2, so the first two rows are blank.
        for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
            View item = viewAdapter.getItem(i, null, this);
            if (item == null) {
                item = new View(getContext());
            }
            // Height 0 with weight 1 gives each row an equal share of the wheel's height.
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Integer division: a height of 503 gives rows of 100, so the overlays can be off by the
        // remainder.
        int rowHeight = getHeight() / VISIBLE_ITEMS;
        if (shadowColors != null) {
            // The bottom gradient runs BOTTOM_TOP, so both shadows start with the first color at
            // the outer edge.
            GradientDrawable top = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
            top.setBounds(0, 0, getWidth(), rowHeight * 2);
            top.draw(canvas);
            GradientDrawable bottom = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
            bottom.setBounds(0, getHeight() - rowHeight * 2, getWidth(), getHeight());
            bottom.draw(canvas);
        }
        if (foreground != null) {
            foreground.setBounds(0, rowHeight * 2, getWidth(), rowHeight * 3);
            foreground.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true keeps every touch away from the child rows.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // At least 1, so a wheel not yet laid out never divides by a zero row height.
                int rowHeight = Math.max(1, getHeight() / VISIBLE_ITEMS);
                // Dragging up counts as positive: with rows of 100, a down at 1000 and an up at
                // 850 give round(1.5) = 2 items later.
                int moved = currentItem + Math.round((downY - event.getY()) / rowHeight);
                // The upper bound is applied first, so an empty adapter gives -1 and then 0.
                setCurrentItem(Math.max(0, Math.min(moved, viewAdapter.getItemsCount() - 1)));
                return true;
        }
        return super.onTouchEvent(event);
    }
}
