/*
 * RelativeLayout that guesses soft keyboard visibility during measurement. When the height offered
 * by its parent is less than its current height, listeners are told the keyboard is shown, and
 * otherwise that it is hidden. Listeners are called on every measure pass, not only when the state
 * changes, so they may see the same notice many times. It reacts only when this layout's own
 * offered height changes.
 */
package cn.velbetia.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.velbetia.android.util.JGLog;

import java.util.ArrayList;

public class KeyboardDetectorRelativeLayout extends RelativeLayout {

    public KeyboardDetectorRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public interface OnKeyboardChanged{
        public void onKeyboardShown();
        public void onKeyboardHidden();
    }

    /**
     * Called in the order added; adding or removing a listener from inside a callback throws
     * ConcurrentModificationException.
     */
    private ArrayList<OnKeyboardChanged> listeners = new ArrayList<>();

    public void addKeyboardStateChangedListener(OnKeyboardChanged listener){
        listeners.add(listener);
    }

    public void removeKeyboardStateChangedListener(OnKeyboardChanged listener){
        listeners.remove(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int proposedHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // Height from the last layout, 0 before the first one, so the first pass reports hidden.
        // Example: current 1800, offered 1000 reports shown; offered 1800 reports hidden.
        final int actualHeight = getHeight();

        JGLog.d("KeyboardDetectorRelativeLayout","widthMeasureSpec=" + widthMeasureSpec + " heightMeasureSpec=" + heightMeasureSpec);
        if (actualHeight > proposedHeight){
            notifyKeyboardShown();
        }else if (actualHeight <= proposedHeight){
            notifyKeyboardHidden();
        }
        // Listeners run before super.onMeasure, so during callbacks the layout still has its old
        // size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void notifyKeyboardHidden()
    {
        for (KeyboardDetectorRelativeLayout.OnKeyboardChanged listener : listeners)
        {
            listener.onKeyboardHidden();
        }
    }

    private void notifyKeyboardShown()
    {
        for (KeyboardDetectorRelativeLayout.OnKeyboardChanged listener : listeners)
        {
            listener.onKeyboardShown();
        }
    }
}
