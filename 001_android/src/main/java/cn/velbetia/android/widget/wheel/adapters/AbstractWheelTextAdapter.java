/*
 * Subclasses supply the item count and each item's text. getItem turns an index into a view and
 * returns null for indices outside 0 to count-1, which WheelView turns into blank rows.
 */
package cn.velbetia.android.widget.wheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter that shows each item's text in a TextView of the item layout. With no item text
 * resource the item layout itself is the TextView.
 */
public abstract class AbstractWheelTextAdapter {

    protected Context context;
    protected int itemResourceId;
    protected int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    protected abstract CharSequence getItemText(int index);

    public abstract int getItemsCount();

    public View getItem(int index, View cachedView, ViewGroup parent) {
        // Covers negative indices and an empty adapter, where every index is out of range.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = cachedView != null ? cachedView
                : LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        // With a text resource id of 0 the root view itself is cast, so a layout whose root isn't
        // a TextView throws ClassCastException.
        TextView textView = (TextView) (itemTextResourceId == 0 ? view : view.findViewById(itemTextResourceId));
        textView.setText(getItemText(index));
        return view;
    }
}
