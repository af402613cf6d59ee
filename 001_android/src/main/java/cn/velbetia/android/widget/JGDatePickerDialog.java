/*
 * Shows a bottom-anchored dialog around a platform DatePicker, preset from the constructor's year,
 * month and day or else left on the picker's own date. It passes the picked date to a confirm
 * listener.
 */
package cn.velbetia.android.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import cn.velbetia.android.base.R;

public class JGDatePickerDialog extends JGBaseDialog
{
    /**
     * -1 means unset; month is 1-based, as the caller gives it.
     */
    private Integer          year                   = -1;
    private Integer          month                  = -1;
    private Integer          day                    = -1;
    private OnConfirmListener confirmListener;

    public interface OnConfirmListener
    {
        public void getText(int y, int m, int d);
    }

    public JGDatePickerDialog(Context context) {
        super(context);
        initViews();
    }

    public JGDatePickerDialog(Context context, int year, int month, int day) {
        super(context);
        this.year = year;
        this.month = month;
        this.day = day;

        initViews();
    }

    @Override
    public void init() {
        super.init();
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_simple_date, null);
        addContentView(rootView);
        setCancelable(true);
        setGravity(Gravity.BOTTOM);

    }

    private void initViews() {
        final DatePicker dpDate = (DatePicker) rootView.findViewById(R.id.dp_date);
        // Each value of 0 or less keeps the picker's current field. The 1-based month becomes the
        // picker's 0-based one, so 3 sets index 2.
        dpDate.updateDate(year > 0 ? year : dpDate.getYear(),
                month > 0 ? month - 1 : dpDate.getMonth(),
                day > 0 ? day : dpDate.getDayOfMonth());

        rootView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    // Adds 1 back so the listener gets a 1-based month; unlike cancel, this
                    // handler does not dismiss the dialog.
                    confirmListener.getText(dpDate.getYear(), dpDate.getMonth() + 1, dpDate.getDayOfMonth());
                }
            }
        });
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * Not chainable; a later call replaces the earlier listener.
     */
    public void setOnConfirmListener(OnConfirmListener listener) {
        confirmListener = listener;
    }

}
