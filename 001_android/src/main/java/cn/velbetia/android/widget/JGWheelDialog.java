/*
 * Builds a bottom-aligned, cancelable dialog with one WheelPicker per data list, laid side by side
 * at equal width, and reports every wheel's position and value on confirm. The setters only store
 * data and starting selections; show calls buildPickers before the base show, so all setters must
 * run before show. Each show clears the container and picker list and rebuilds them from
 * dataLists, while dataLists keeps growing with every setData call. Cancel only dismisses.
 */
package cn.velbetia.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velbetia.android.base.R;
import cn.velbetia.android.util.ScaleUtil;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public class JGWheelDialog extends JGBaseDialog implements View.OnClickListener {

    private LinearLayout pickerContainer;
    private View cancelView, confirmView;
    private TextView titleView;
    private OnDataSelectedListener selectedListener;
    /**
     * Raw lists of any element type; the wheels display them and collectResult returns the objects
     * unchanged.
     */
    private List<List> dataLists = new ArrayList<>();
    /**
     * Rebuilt by buildPickers in the same order as dataLists; collectResult reads it in that
     * order.
     */
    private List<WheelPicker> pickers = new ArrayList<>();
    /**
     * Values to match with equals, one per wheel; ignored whenever selectedItems is set.
     */
    private Object [] selectedData;
    /**
     * Start positions, one per wheel; checked before selectedData, so it wins when both are set.
     */
    private int[] selectedItems;

    public JGWheelDialog(Context context) {
        super(context);
        bindViews();
    }

    public JGWheelDialog setTitle(String title){
        titleView.setText(title);
        return this;
    }

    public JGWheelDialog setOnDataSelectedListener(OnDataSelectedListener listener){
        selectedListener = listener;
        return this;
    }

    /**
     * Called from the constructor and looks every view up in rootView, so rootView must already be
     * set by then.
     */
    private void bindViews(){
        pickerContainer = (LinearLayout)rootView.findViewById(R.id.ll_content);
        cancelView = rootView.findViewById(R.id.tv_cancel);
        confirmView = rootView.findViewById(R.id.tv_confirm);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    protected void init() {
        super.init();
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_wheel, null);
        addContentView(rootView);
        setCancelable(true);
        setGravity(Gravity.BOTTOM);

    }

    /**
     * Entry i is the start position of wheel i; setSelectedItem(2, 0) starts the first wheel at 2
     * and the second at 0.
     */
    public JGWheelDialog setSelectedItem(int... i){
        selectedItems = i;
        return this;
    }

    public JGWheelDialog setSelectedData(Object... selectedData){
        this.selectedData = selectedData;
        return this;
    }



    /**
     * Each array becomes a new list appended after earlier ones, so a second setData call adds
     * wheels rather than replacing them.
     */
    public JGWheelDialog setData(Object[]... arrays) {
        for(Object[] array:arrays) {
            List list = new ArrayList();
            Collections.addAll(list, array);
            dataLists.add(list);
        }
        return this;
    }

    /**
     * Adds the given lists themselves, not copies, so later changes to them appear the next time
     * the pickers are built.
     */
    public JGWheelDialog setData(List... lists) {
        Collections.addAll(dataLists, lists);
        return this;
    }

    @Override
    public void show() {
        buildPickers();
        super.show();
        startAnmin(rootView);
    }

    private void buildPickers() {
        // Clearing first lets show run more than once without stacking duplicate wheels.
        pickerContainer.removeAllViews();
        pickers.clear();
        for(int i=0;i<dataLists.size(); i++) {
            List item = dataLists.get(i);
            WheelPicker picker = new WheelPicker(context);
            // Zero width with weight 1 splits the container width evenly across all wheels.
            LinearLayout.LayoutParams pickerLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            pickerLayout.weight = 1;
            picker.setBackgroundColor(Color.TRANSPARENT);
            picker.setAtmospheric(true);
            picker.setCurtain(true);
            // Only lists longer than five items wrap around; shorter ones stop at their ends.
            picker.setCyclic(item.size() > 5);
            picker.setItemAlign(WheelPicker.ALIGN_CENTER);
            picker.setItemTextColor(Color.parseColor("#3e3e3e"));
            picker.setItemTextSize(new ScaleUtil().sp2px(context, 20));
            picker.setItemSpace((int)new ScaleUtil().dip2px(context, 5));
            picker.setSelectedItemTextColor(Color.parseColor("#ff8d20"));

            picker.setData(item);
            if(selectedItems!=null) {
                try {
                    // If selectedItems has fewer entries than there are wheels, the index error is
                    // caught and that wheel keeps its default position.
                    picker.setSelectedItemPosition(selectedItems[i]);
                }catch (Exception ignore){ }
            }else if(selectedData!=null){
                try {
                    // A missing entry here is caught and leaves the wheel unset. Otherwise the
                    // first equal item wins, and no match or a null value leaves position 0; for
                    // example items [a, b, c] with value c select 2.
                    Object itemData = selectedData[i];
                    int position = 0;
                    for (int j = 0; j < item.size(); j++) {
                        if (item.get(j).equals(itemData)) {
                            position = j;
                            break;
                        }
                    }
                    picker.setSelectedItemPosition(position);
                }catch (Exception ignore){}
            }
            pickers.add(picker);
            pickerContainer.addView(picker, pickerLayout);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_cancel){
            dismiss();
        }else if(v.getId() == R.id.tv_confirm){
            collectResult();
            dismiss();
        }
    }

    private void collectResult() {
        // Sized to the pickers built at show time, so the results match the wheels on screen even
        // if setData has added lists since.
        Object[] objects= new Object[pickers.size()];
        int[] items = new int[pickers.size()];
        for(int i=0;i<pickers.size();i++) {
            // Reads the value through the picker's own data, so the returned object is the one the
            // wheel shows.
            objects[i] = pickers.get(i).getData().get(pickers.get(i).getCurrentItemPosition());
            items[i] = pickers.get(i).getCurrentItemPosition();
        }
        if(selectedListener != null){
            selectedListener.selected(items, objects);
        }
    }

    /**
     * items[i] and result[i] belong to wheel i, in the order the data was added.
     */
    public interface OnDataSelectedListener{
        void selected(int[] items, Object[] result);
    }
}
