/*
 * Stand-in for the WheelPicker library (com.aigestudio.wheelpicker), which no registry serves.
 * Written from this project's callers only: it keeps the data and the selected position, draws the
 * selected item with its neighbours, and a vertical drag that settles on another item selects it
 * and tells the listeners. Setting the position from code tells no listener.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public static final int ALIGN_CENTER = 0, ALIGN_LEFT = 1, ALIGN_RIGHT = 2;
    public static final int SCROLL_STATE_IDLE = 0, SCROLL_STATE_DRAGGING = 1;

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    private static final int VISIBLE_ITEMS = 5;

    private List data = new ArrayList();
    private int selected;
    private boolean cyclic;
    private int itemSpace = 12;
    private int itemAlign = ALIGN_CENTER;
    private int textColor = Color.GRAY, selectedTextColor = Color.BLACK;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnItemSelectedListener itemSelectedListener;
    private OnWheelChangeListener wheelChangeListener;
    private float downY;
    private int offset;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 20 sp, as JGWheelDialog sets it, so a wheel inflated from a layout fits its column.
        paint.setTextSize((int) (20 * context.getResources().getDisplayMetrics().scaledDensity + 0.5f));
    }

    public void setData(List data) {
        this.data = data;
        if (selected >= data.size()) {
            selected = Math.max(0, data.size() - 1);
        }
        requestLayout();
        invalidate();
    }

    public List getData() {
        return data;
    }

    public void setSelectedItemPosition(int position) {
        selected = Math.max(0, Math.min(position, data.size() - 1));
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selected;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        wheelChangeListener = listener;
    }

    /**
     * The flag is ignored in this stub, which only redraws; the library's WheelPicker uses it to
     * switch its atmospheric effect, which fades items away from the centre.
     */
    public void setAtmospheric(boolean atmospheric) {
        invalidate();
    }

    /**
     * Also ignored here: the library's WheelPicker draws a curtain over the selected item's area
     * when this is true, while this stub never draws one.
     */
    public void setCurtain(boolean curtain) {
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setItemAlign(int align) {
        itemAlign = align;
        invalidate();
    }

    public void setItemTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    public void setItemTextSize(int size) {
        paint.setTextSize(size);
        requestLayout();
    }

    public void setItemSpace(int space) {
        itemSpace = space;
        requestLayout();
    }

    private int itemHeight() {
        return (int) (paint.getFontSpacing() + itemSpace);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        for (Object item : data) {
            width = Math.max(width, (int) paint.measureText(String.valueOf(item)));
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }
        int h = itemHeight();
        for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
            int position = selected + i;
            if (cyclic) {
                position = ((position % data.size()) + data.size()) % data.size();
            } else if (position < 0 || position >= data.size()) {
                continue;
            }
            String text = String.valueOf(data.get(position));
            float textWidth = paint.measureText(text);
            float x = itemAlign == ALIGN_LEFT ? getPaddingLeft()
                    : itemAlign == ALIGN_RIGHT ? getWidth() - getPaddingRight() - textWidth
                    : (getWidth() - textWidth) / 2;
            float y = getHeight() / 2f + i * h + offset + paint.getTextSize() / 3;
            paint.setColor(i == 0 ? selectedTextColor : textColor);
            canvas.drawText(text, x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                if (wheelChangeListener != null) {
                    wheelChangeListener.onWheelScrollStateChanged(SCROLL_STATE_DRAGGING);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                offset = (int) (event.getY() - downY);
                if (wheelChangeListener != null) {
                    wheelChangeListener.onWheelScrolled(offset);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release this stub snaps by rounding the drag distance to whole items, with no
                // fling; the library's WheelPicker keeps scrolling by the release velocity before
                // it settles on an item.
                int steps = Math.round((downY - event.getY()) / itemHeight());
                offset = 0;
                if (wheelChangeListener != null) {
                    wheelChangeListener.onWheelScrollStateChanged(SCROLL_STATE_IDLE);
                }
                if (steps != 0 && !data.isEmpty()) {
                    int position = selected + steps;
                    position = cyclic ? ((position % data.size()) + data.size()) % data.size()
                            : Math.max(0, Math.min(position, data.size() - 1));
                    if (position != selected) {
                        selected = position;
                        if (wheelChangeListener != null) {
                            wheelChangeListener.onWheelSelected(position);
                        }
                        if (itemSelectedListener != null) {
                            itemSelectedListener.onItemSelected(this, data.get(position), position);
                        }
                    }
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
