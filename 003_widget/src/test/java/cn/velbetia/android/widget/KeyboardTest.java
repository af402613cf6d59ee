/*
 * Checks the two keyboard widgets. KeyboardAboveEditText adds an input bar to a RelativeLayout
 * content root and removes it on confirm or on a touch. KeyboardDetectorRelativeLayout reports the
 * keyboard from changes in its measured height.
 */
package cn.velbetia.android.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    private final List<String> events = new ArrayList<>();

    @Test
    public void aboveEditTextShowsBarAndReportsEnteredValue() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RelativeLayout root = new RelativeLayout(activity);
        // The bar is added to the activity's content root, so root must be set as the content view
        // first.
        activity.setContentView(root);
        KeyboardAboveEditText keyboard = new KeyboardAboveEditText(activity);
        keyboard.setOnValueConfirmListener(events::add);

        keyboard.show("Name", "your name");
        assertEquals(2, root.getChildCount());
        assertEquals("Name", ((TextView) root.findViewById(R.id.tv_title)).getText().toString());
        EditText value = root.findViewById(R.id.et_value);
        assertEquals("your name", value.getHint().toString());
        value.setText("Ann");
        // Enter pressed down alone does not confirm. The up event reports the typed text and
        // removes both added children.
        value.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(2, root.getChildCount());
        value.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(List.of("Ann"), events);
        assertEquals(0, root.getChildCount());

        keyboard.show("Name", "your name");
        // A touch on the first added child closes the bar; no second value is reported.
        root.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(0, root.getChildCount());
    }

    @Test
    public void aboveEditTextNeedsRelativeLayoutRoot() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        new KeyboardAboveEditText(activity).show("Name", "your name");
        // With a FrameLayout root nothing is added.
        assertEquals(0, root.getChildCount());
    }

    @Test
    public void detectorTellsShownOnShrinkAndHiddenOnGrowth() {
        KeyboardDetectorRelativeLayout layout = new KeyboardDetectorRelativeLayout(Robolectric.setupActivity(Activity.class));
        layout.addKeyboardStateChangedListener(new KeyboardDetectorRelativeLayout.OnKeyboardChanged() {
            public void onKeyboardShown() { events.add("shown"); }
            public void onKeyboardHidden() { events.add("hidden"); }
        });
        // layout sets an initial height of 1000 before any measure. A shorter measure, 600, counts
        // as the keyboard shown; a taller one, 1200, counts as hidden.
        layout.layout(0, 0, 480, 1000);
        int width = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        layout.measure(width, View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        layout.measure(width, View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        assertEquals(List.of("shown", "hidden"), events);
    }
}
