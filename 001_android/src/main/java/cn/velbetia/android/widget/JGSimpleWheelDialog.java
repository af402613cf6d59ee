/*
 * Shows a bottom-aligned, cancelable single wheel of text items and reports the chosen text and
 * its index when the confirm view is tapped. The items live in the contents array, and the inner
 * adapter reads it for both the item count and each label, so the wheel and the reported value
 * come from the same data. show runs the base show and then starts the entry animation on
 * rootView. The confirm listener is optional and is called after dismiss.
 */
package cn.velbetia.android.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.velbetia.android.base.R;
import cn.velbetia.android.util.JGLog;
import cn.velbetia.android.widget.wheel.WheelView;
import cn.velbetia.android.widget.wheel.adapters.AbstractWheelTextAdapter;

import java.util.List;

/**
 * 简单的选择器，只显示文本
 *
 */
public class JGSimpleWheelDialog extends JGBaseDialog implements View.OnClickListener {

    private WheelView wheelView;
    /**
     * Indexed by wheel position; the adapter and onClick both read it, so its length bounds every
     * valid position.
     */
    private String[] contents;

    public JGSimpleWheelDialog(Context ctx, String[] contents){
        super(ctx);
        this.contents = contents;
    }

    /**
     * Copies the list into an array once, so later changes to the list do not reach the wheel.
     */
    public JGSimpleWheelDialog(Context ctx, List<String> contentList) {
        super(ctx);
        //noinspection ToArrayCallWithZeroLengthArrayArgument
        this.contents = contentList.toArray(new String[contentList.size()]);
    }

    @Override
    public void init() {
        super.init();

        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_simple_wheel, null);
        rootView.findViewById(R.id.tv_confirm).setOnClickListener(this);

        wheelView = (WheelView)rootView.findViewById(R.id.content);
        wheelView.setViewAdapter(new SimpleWheelTextAdapter(context));
        wheelView.setWheelBackground(R.drawable.wheel_simple_wheel_bg);
        wheelView.setWheelForeground(R.drawable.wheel_simple_wheel_val);
        wheelView.setShadowColor(0x5ffafafa, 0xffffff, 0x5ffafafa);

        addContentView(rootView);

        setCancelable(true);
        setGravity(Gravity.BOTTOM);
    }

    @Override
    public void show() {
        super.show();
        startAnmin(rootView);
    }

    /**
     * Delegates to the wheel; the index should lie within contents, because onClick later uses the
     * current item to index that array.
     */
    public JGSimpleWheelDialog setCurrentItem(int index){
        wheelView.setCurrentItem(index);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Dismisses before the callback, so the listener runs with the dialog already closing; the
        // wheel's current item gives both the string and the index.
        if (v.getId() == R.id.tv_confirm) {
            dismiss();
            if(confirmListener!=null) confirmListener.getText(contents[wheelView.getCurrentItem()], wheelView.getCurrentItem());
        }
    }

    /**
     * Binds each wheel row to dialog_simple_wheel_text and writes the label into its tv_content
     * view.
     */
    private class SimpleWheelTextAdapter extends AbstractWheelTextAdapter {

        protected SimpleWheelTextAdapter(Context context) {
            super(context, R.layout.dialog_simple_wheel_text, 0);
            setItemTextResource(R.id.tv_content);
        }

        @Override
        protected CharSequence getItemText(int i) {
            return contents[i];
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Adds only a debug log of each requested index; the view comes unchanged from the
            // base adapter.
            View view = super.getItem(index, cachedView, parent);
            JGLog.d("JGSimpleWheelDialog", "index="+index);
            return view;
        }

        @Override
        public int getItemsCount() {
            return contents.length;
        }
    }

    private OnConfirmListener confirmListener;
    public void setOnConfirmListener(OnConfirmListener onConfirmListener){
        this.confirmListener = onConfirmListener;
    }
    /**
     * Receives the selected string and its position in contents.
     */
    public interface OnConfirmListener {
        void getText(String content, int index);
    }
}
