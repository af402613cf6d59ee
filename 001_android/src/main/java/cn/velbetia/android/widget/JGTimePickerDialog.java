/*
 * Shows a bottom-aligned, cancelable time picker with hour, minute and second wheels, plus an
 * AM/PM wheel in 12-hour mode, and returns the chosen time in 24-hour form. Each constructor sets
 * hour, minute and second, from the current Calendar time or from its arguments, and then calls
 * bindViews, which finds the wheels in rootView, fills their lists and preselects the starting
 * values. The value lists stay in fields because notifySelected maps wheel positions back to
 * values through them. Confirm reports to the optional listener and then dismisses; cancel only
 * dismisses.
 */
package cn.velbetia.android.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.velbetia.android.base.R;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class JGTimePickerDialog extends JGBaseDialog implements View.OnClickListener {

    /**
     * All four are found in rootView by bindViews; the AM/PM wheel is only made visible outside
     * 24-hour mode.
     */
    private WheelPicker amPmPicker, hourPicker, minutePicker, secondPicker;
    private View cancelView, confirmView;
    private TextView titleView;
    private OnDataSelectedListener selectedListener;
    /**
     * Filled by the setup methods and read back by notifySelected; each wheel position equals an
     * index in its list.
     */
    private List<Integer> hourList, minuteList, secondList;
    /**
     * Starting values for preselection; both constructors overwrite all three, and the setup
     * methods may clamp them in place.
     */
    private int hour = -1, minute = -1, second = 1;
    /**
     * Only the no-argument constructor sets this.
     */
    private Calendar calendar;

    public JGTimePickerDialog(Context context) {
        super(context);
        calendar = Calendar.getInstance();
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
        this.second = calendar.get(Calendar.SECOND);
        // bindViews reads rootView, so it relies on rootView already being set when the
        // constructor body runs.
        bindViews();
    }

    public JGTimePickerDialog(Context context, int hour, int minute, int second) {
        super(context);
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        bindViews();
    }

    @Override
    public void init() {
        super.init();
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_time_picker, null);
        addContentView(rootView);
        setCancelable(true);
        setGravity(Gravity.BOTTOM);

    }

    @Override
    public void show() {
        super.show();
        startAnmin(rootView);
    }

    public JGTimePickerDialog setOnDataSelectedListener(OnDataSelectedListener listener){
        selectedListener = listener;
        return this;
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE and applies it to the
     * seconds wheel alone.
     */
    public JGTimePickerDialog isShowSecond(int visible){
        secondPicker.setVisibility(visible);
        return this;
    }

    private void bindViews(){
        amPmPicker = (WheelPicker)rootView.findViewById(R.id.wheel_time_picker_local);
        hourPicker = (WheelPicker)rootView.findViewById(R.id.wheel_time_picker_hour);
        minutePicker = (WheelPicker)rootView.findViewById(R.id.wheel_time_picker_minute);
        secondPicker = (WheelPicker)rootView.findViewById(R.id.wheel_time_picker_second);

        cancelView = rootView.findViewById(R.id.tv_cancel);
        confirmView = rootView.findViewById(R.id.tv_confirm);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        // Each setup step reads the hour, minute and second fields already set by the constructor
        // and sets a wheel's data before its selected position.
        setupAmPm();
        setupHours();
        setupMinutes();
        setupSeconds();
    }

    /**
     * The AM/PM wheel is only shown in 12-hour mode. Hours 12 and above select PM and hours 1 to 11
     * select AM. An hour of 0 or less leaves the wheel's default, AM.
     */
    private void setupAmPm() {
        if(!DateFormat.is24HourFormat(context)) {
            amPmPicker.setVisibility(View.VISIBLE);
            List<String> ampmList = new ArrayList<>();
            ampmList.add(context.getString(R.string.str_am));
            ampmList.add(context.getString(R.string.str_pm));
            amPmPicker.setData(ampmList);
            if(hour > 0){
                if(hour >= 12) {
                    amPmPicker.setSelectedItemPosition(1);
                }else{
                    amPmPicker.setSelectedItemPosition(0);
                }
            }
        }
    }

    /**
     * Positions equal values 0 to 59.
     */
    private void setupSeconds() {
        secondList = new ArrayList<>();
        for(int i=0;i<60;i++){
            secondList.add(i);
        }
        secondPicker.setData(secondList);
        // A second of 0 or less leaves the wheel's default position; above 59 it is clamped and
        // written back to the field, so 75 selects position 59.
        if(second > 0 )
            secondPicker.setSelectedItemPosition(second>59?second=59:second);
    }

    private void setupMinutes() {
        minuteList = new ArrayList<>();
        for(int i=0;i<60;i++){
            minuteList.add(i);
        }
        minutePicker.setData(minuteList);
        // Follows the seconds rule: 0 or less skips selection, and values above 59 are stored back
        // as 59 and selected.
        if(minute > 0) {
            minutePicker.setSelectedItemPosition(minute>59?minute=59:minute);
        }
    }

    /**
     * The 12-hour list holds 1 to 12, so a value sits at position value - 1. For example, hour 15
     * gives (15 + 11) % 12 = 2, which shows 3, and hours 0 and 12 give 11, which shows 12. The
     * 24-hour list holds 0 to 23, so position equals hour.
     */
    private void setupHours() {
        hourList = new ArrayList<>();
        if(!DateFormat.is24HourFormat(context)){
            for(int i=1;i<=12;i++){
                hourList.add(i);
            }
        }else {
            for(int i=0;i<24;i++){
                hourList.add(i);
            }
        }
        hourPicker.setData(hourList);

        if(!DateFormat.is24HourFormat(context)){
            if(hour >= 0) {
                hourPicker.setSelectedItemPosition((hour + 11) % 12);
            }
        }else{
            // In 24-hour mode the value is used directly as the position; for example hour 25 is
            // stored back as 23 and selects 23.
            hourPicker.setSelectedItemPosition(hour>24?hour=23:hour);
        }
    }

    @Override
    public void onClick(View v) {
        // Matches by view ID; clicks from any other view are ignored.
        if(v.getId() == R.id.tv_cancel){
            dismiss();
        }else if(v.getId() == R.id.tv_confirm){
            // The listener runs before dismiss, while the wheels still hold their positions.
            notifySelected();
            dismiss();
        }
    }

    /**
     * In 12-hour mode, the shown 12 counts as 0 and PM adds 12. For example, 3 with PM gives 15,
     * 12 with AM gives 0 and 12 with PM gives 12. The seconds
     * wheel is read even when it is hidden.
     */
    private void notifySelected() {
        int hour;
        if(!DateFormat.is24HourFormat(context)){
            hour = hourList.get(hourPicker.getCurrentItemPosition()) % 12 + (amPmPicker.getCurrentItemPosition() == 1?12:0);
        }else {
            hour = hourList.get(hourPicker.getCurrentItemPosition());
        }
        // Minutes and seconds map straight back through their lists, so position 7 yields 7.
        int minute = minuteList.get(minutePicker.getCurrentItemPosition());
        int second = secondList.get(secondPicker.getCurrentItemPosition());
        if(selectedListener != null){
            selectedListener.selected(hour, minute, second);
        }
    }

    /**
     * Receives the hour as 0 to 23 in either display mode.
     */
    public interface OnDataSelectedListener{
        void selected(int hour, int minute, int second);
    }
}
