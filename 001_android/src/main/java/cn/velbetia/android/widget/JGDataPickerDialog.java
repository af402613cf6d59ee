/*
 * Shows a bottom-anchored date picker with three wheels for year, month and day, and reports the
 * chosen date to a listener on confirm. Construction fills the wheels in order: years, months,
 * then days, because the day list is sized from the year and month currently selected. Picking a
 * year or month rebuilds the day wheel, and picking a day stores it in day so the rebuild can keep
 * it. Any of year, month or day left at -1 takes today's value from calendar.
 */
package cn.velbetia.android.widget;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.velbetia.android.base.R;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class JGDataPickerDialog extends JGBaseDialog implements View.OnClickListener, WheelPicker.OnItemSelectedListener, WheelPicker.OnWheelChangeListener
{
    /**
     * Holds the chosen date with a 1-based month; -1 means unset and selects today's value.
     */
    private Integer year  = -1;
    private Integer month = -1;
    private Integer day   = -1;

    private WheelPicker yearPicker;
    private WheelPicker monthPicker;
    private WheelPicker dayPicker;


    /**
     * The year wheel runs from minYear up to maxYear minus one, so 1000 to 2999.
     */
    private       Integer    minYear  = 1000;
    private       Integer    maxYear  = 3000;
    private       Calendar   calendar = Calendar.getInstance();
    private       List<Integer> years;
    private       List<Integer> months;
    private       List<Integer> days;
    private       View     cancelView;
    private       View     confirmView;
    private       TextView titleView;
    private OnDataSelectedListener dataSelectedListener;

    public interface OnDataSelectedListener
    {
        public void selected(int year, int month, int day);
    }

    public JGDataPickerDialog(Context context) {
        super(context);
        initViews();
    }

    /**
     * month is 1-based, as shown on the wheel; for example, 3 means the wheel value 3.
     */
    public JGDataPickerDialog(Context context, int year, int month, int day) {
        super(context);
        this.year = year;
        this.month = month;
        this.day = day;
        initViews();
    }

    public JGDataPickerDialog setTitle(String text) {
        titleView.setText(text);
        return this;
    }

    /**
     * Every show plays the base animation on rootView.
     */
    @Override
    public void show() {
        super.show();

        startAnmin(rootView);
    }

    @Override
    public void init() {
        super.init();
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null);
        addContentView(rootView);
        // Enables cancel, undoing the base init's non-cancelable default.
        setCancelable(true);
        setGravity(Gravity.BOTTOM);
    }

    public JGDataPickerDialog setOnDataSelectedListener(OnDataSelectedListener listener) {
        this.dataSelectedListener = listener;
        return this;
    }

    private void initViews() {
        yearPicker = (WheelPicker) rootView.findViewById(R.id.wheel_date_picker_year);
        yearPicker.setOnItemSelectedListener(this);
        monthPicker = (WheelPicker) rootView.findViewById(R.id.wheel_date_picker_month);
        monthPicker.setOnItemSelectedListener(this);
        dayPicker = (WheelPicker) rootView.findViewById(R.id.wheel_date_picker_day);
        dayPicker.setOnItemSelectedListener(this);
        // The wheel change callbacks below are empty; only item selection drives updates.
        dayPicker.setOnWheelChangeListener(this);
        cancelView = rootView.findViewById(R.id.tv_cancel);
        confirmView = rootView.findViewById(R.id.tv_confirm);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);


        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        // Order matters: setupDays reads the current positions of the year and month wheels.
        setupYears();
        setupMonths();
        setupDays();
    }

    private void setupYears() {
        years = new ArrayList<>();
        for (int i = minYear; i < maxYear; i++) {
            years.add(i);
        }
        yearPicker.setData(years);
        if (year > 0) {
            Log.d("DataPickerDialog", "setPickerYear1: " + (year - minYear));
            // The position is the offset from minYear; for example, year 2024 gives position 1024.
            yearPicker.setSelectedItemPosition(year - minYear);
        } else {
            Log.d("DataPickerDialog", "setPickerYear2: " + calendar.get(Calendar.YEAR));
            yearPicker.setSelectedItemPosition(calendar.get(Calendar.YEAR) - minYear);
        }
    }

    private void setupMonths() {
        months = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            months.add(i);
        }

        monthPicker.setData(months);
        if (month > 0) {
            Log.d("DataPickerDialog", "setPickerMonth1: " + (month - 1));
            monthPicker.setSelectedItemPosition(month - 1);
        } else {
            Log.d("DataPickerDialog", "setPickerMonth2: " + calendar.get(Calendar.MONTH));
            // Calendar.MONTH is 0-based, so it is already the wheel position: March is 2, which
            // points at value 3.
            monthPicker.setSelectedItemPosition(calendar.get(Calendar.MONTH));
        }
    }

    private void setupDays() {
        // A copy on the 1st, so a day past the chosen month's end cannot roll it into the next
        // month, and calendar keeps today's day for the default below.
        Calendar monthStart = (Calendar) calendar.clone();
        monthStart.set(Calendar.DAY_OF_MONTH, 1);
        monthStart.set(Calendar.YEAR, years.get(yearPicker.getCurrentItemPosition()));
        monthStart.set(Calendar.MONTH, months.get(monthPicker.getCurrentItemPosition()) - 1);
        days = new ArrayList<>();
        // getActualMaximum gives the length of the chosen month; for example, 29 for February
        // 2024, so days runs from 1 to 29.
        for (int i = 1; i <= monthStart.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            days.add(i);
        }

        dayPicker.setData(days);
        if (day > 0) {
            // A stored day past the new month's end is lowered by one; for example, day 31 with a
            // 30-day month becomes 30, at position 29.
            if (day > days.size()) {
                day -= 1;
            }
            dayPicker.setSelectedItemPosition(day - 1);
        } else {
            // With no stored day, today's day of month is selected.
            dayPicker.setSelectedItemPosition(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        }
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        // All three wheels share this listener, so the wheel is told apart by view id. A year or
        // month change rebuilds the day wheel for the new month length.
        if (picker.getId() == R.id.wheel_date_picker_year) {
            //年份选择响应
            setupDays();
        } else if (picker.getId() == R.id.wheel_date_picker_month) {
            //月份选择响应
            setupDays();
        } else if (picker.getId() == R.id.wheel_date_picker_day) {
            // The day is kept so that a later year or month change reselects it.
            day = days.get(dayPicker.getCurrentItemPosition());
        }
    }

    @Override
    public void onWheelScrolled(int offset) {

    }

    @Override
    public void onWheelSelected(int position) {

    }

    @Override
    public void onWheelScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Confirm reads each wheel's current position back through its list, so the month passed
        // on is 1-based; both buttons dismiss.
        if (v.getId() == R.id.tv_cancel) {
            dismiss();
        } else if (v.getId() == R.id.tv_confirm) {
            if (dataSelectedListener != null) {
                dataSelectedListener.selected(years.get(yearPicker.getCurrentItemPosition()), months.get(monthPicker.getCurrentItemPosition()), days.get(dayPicker.getCurrentItemPosition()));
            }
            dismiss();
        }
    }
}
