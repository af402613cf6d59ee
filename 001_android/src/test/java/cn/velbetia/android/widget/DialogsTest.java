/*
 * Robolectric tests that drive each dialog type the way a user would. A fresh activity is opened
 * before every test, and views are found by id under the dialog's rootView. Buttons are clicked
 * and wheels dragged with synthetic touches, and every listener appends to one list whose order is
 * then asserted. Where a dialog posts work to the main looper, the test idles the looper before
 * reading values.
 */
package cn.velbetia.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import cn.velbetia.android.app.JGBaseActivity;
import cn.velbetia.android.base.R;
import cn.velbetia.android.widget.wheel.WheelView;

import com.aigestudio.wheelpicker.WheelPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private Activity activity;
    /**
     * Shared by all dialogs in a test, so its final contents also prove which listeners did not
     * run.
     */
    private final List<Object> calls = new ArrayList<>();

    @Before
    public void openActivity() {
        // uploadingShowsClosesAndClosesItself calls this again after its activity has been
        // finished.
        activity = Robolectric.buildActivity(JGBaseActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView text(View root, int id) {
        return (TextView) root.findViewById(id);
    }

    private static View rootOf(JGBaseDialog d, int id) {
        return d.rootView.findViewById(id);
    }

    /** A user's drag by whole rows on a wheel of five rows; positive rows move to later items. */
    private static void drag(View wheel, int rows) {
        // The row height is the view height over five, matching WheelView's five rows: a height of
        // 500 gives 100, so one row lifts the up event from 1000 to 900.
        int y = 1000, row = wheel.getHeight() / 5;
        long t = SystemClock.uptimeMillis();
        // Only a down and an up are sent, with the same timestamp and no moves between them, which
        // is all WheelView reads.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y - rows * row, 0));
    }

    private static Object shown(WheelPicker p) {
        // The value at the picker's current position in its data list.
        return p.getData().get(p.getCurrentItemPosition());
    }

    @Test
    public void twoButtonDialogsRunTheirListenerThenClose() {
        JGAlterDialog alter = new JGAlterDialog(activity, "Delete?", "Yes", "No")
                .setOnYesOnClickListener(v -> calls.add("yes")).setOnNoOnClickListener(v -> calls.add("no"));
        alter.show();
        assertEquals("Delete?", text(alter.rootView, R.id.tv_message).getText().toString());
        assertEquals("No", text(alter.rootView, R.id.tv_normal).getText().toString());
        text(alter.rootView, R.id.tv_yes).performClick();
        // The yes click ran its listener and closed the dialog.
        assertFalse(alter.isShow());

        new JGDialog(activity, "Quit?", "OK", "Stay").setOnNoOnClickListener(v -> calls.add("no2")).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Quit?", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        assertEquals("OK", ((TextView) dialog.findViewById(R.id.tv_yes)).getText().toString());
        // Back does not close this dialog; only a button does.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // tv_normal is the no button, so its listener runs and the dialog closes.
        dialog.findViewById(R.id.tv_normal).performClick();
        assertFalse(dialog.isShowing());
        // There is no "no" from the first dialog and nothing from the back press.
        assertEquals(Arrays.asList("yes", "no2"), calls);
    }

    @Test
    public void hintAndViewDialogsShowTheirContentAndClose() {
        JGHintDialog hint = new JGHintDialog(activity, "Saved", "Got it");
        hint.show();
        assertEquals("Saved", text(hint.rootView, R.id.tv_message).getText().toString());
        // The hint dialog has no listener; its button just closes it.
        text(hint.rootView, R.id.tv_yes).performClick();
        assertFalse(hint.isShow());

        TextView content = new TextView(activity);
        JGViewDialog view = new JGViewDialog(activity, content, "Look", "Close");
        view.show();
        // The given view is placed inside ll_content, and the hint text goes to tv_hint.
        assertSame(rootOf(view, R.id.ll_content), content.getParent());
        assertEquals("Look", text(view.rootView, R.id.tv_hint).getText().toString());
        assertEquals("Close", text(view.rootView, R.id.tv_yes).getText().toString());
        text(view.rootView, R.id.tv_yes).performClick();
        assertFalse(view.isShow());
    }

    @Test
    public void editDialogHandsTheTypedText() {
        // The arguments are the text, the hint and the title, as the asserts below show.
        JGEditDialog edit = new JGEditDialog(activity, "old", "Your name", "Name")
                .setOnYesOnClickListener(text -> calls.add(text.toString()));
        edit.show();
        EditText et = (EditText) rootOf(edit, R.id.et_content);
        assertEquals("Name", text(edit.rootView, R.id.tv_title).getText().toString());
        assertEquals("Your name", et.getHint().toString());
        assertEquals("old", et.getText().toString());
        et.setText("Ann");
        // The yes listener gets the typed text, not the text given at construction.
        rootOf(edit, R.id.tv_yes).performClick();
        assertFalse(edit.isShow());

        // Null text and hint are accepted, and the no listener takes no argument.
        JGEditDialog other = new JGEditDialog(activity, null, null, "T").setOnNoOnClickListener(() -> calls.add("no"));
        other.show();
        rootOf(other, R.id.tv_normal).performClick();
        assertFalse(other.isShow());
        assertEquals(Arrays.asList("Ann", "no"), calls);
    }

    @Test
    public void listDialogRowsAnswerAndCancelCloses() {
        // The title and description are read as HTML, so the tags are dropped from the shown text.
        JGListDialog list = new JGListDialog(activity, "<b>Share</b>", "to <i>friends</i>")
                .addOption("Mail", v -> calls.add("mail")).addOption("Chat", v -> calls.add("chat"))
                .addCancelOption("Cancel");
        list.show();
        assertEquals("Share", text(list.rootView, R.id.tv_title).getText().toString());
        assertEquals(View.VISIBLE, rootOf(list, R.id.tv_title).getVisibility());
        assertEquals("to friends", text(list.rootView, R.id.tv_description).getText().toString());
        ViewGroup rows = (ViewGroup) rootOf(list, R.id.ll_option);
        // Two options plus the cancel row, which is added last.
        assertEquals(3, rows.getChildCount());
        assertEquals("Cancel", text(rows.getChildAt(2), R.id.tv_option).getText().toString());
        rows.getChildAt(1).performClick();
        // An option runs its listener but leaves the dialog open; only the cancel row closes it.
        assertTrue(list.isShow());
        rows.getChildAt(2).performClick();
        assertFalse(list.isShow());
        assertEquals(Arrays.asList("chat"), calls);
    }

    @Test
    public void wheelDialogHandsPositionsAndValues() {
        // setSelectedItem takes one position per column, so column 0 starts at M and column 1 at
        // 3.
        JGWheelDialog wheel = new JGWheelDialog(activity).setTitle("Size")
                .setData(Arrays.asList("S", "M", "L"), Arrays.asList(1, 2, 3, 4))
                .setSelectedItem(1, 2)
                .setOnDataSelectedListener((items, values) -> calls.addAll(Arrays.asList(items[0], items[1], values[0], values[1])));
        wheel.show();
        idle();
        assertEquals("Size", text(wheel.rootView, R.id.tv_title).getText().toString());
        ViewGroup columns = (ViewGroup) rootOf(wheel, R.id.ll_content);
        assertEquals(2, columns.getChildCount());
        assertEquals(3, shown((WheelPicker) columns.getChildAt(1)));
        // Dragging column 0 down one row moves it from M at position 1 to L at position 2.
        drag(columns.getChildAt(0), 1);
        rootOf(wheel, R.id.tv_confirm).performClick();
        assertFalse(wheel.isShow());
        // The listener gets the positions first, then the values: items are 2 and 2, and values
        // are L and 3.
        assertEquals(Arrays.asList(2, 2, "L", 3), calls);

        // setSelectedData selects by value rather than by position.
        JGWheelDialog byData = new JGWheelDialog(activity).setData(new Object[]{"a", "b", "c"}).setSelectedData("b")
                .setOnDataSelectedListener((items, values) -> calls.add("called"));
        byData.show();
        ViewGroup one = (ViewGroup) rootOf(byData, R.id.ll_content);
        assertEquals("b", shown((WheelPicker) one.getChildAt(0)));
        rootOf(byData, R.id.tv_cancel).performClick();
        assertFalse(byData.isShow());
        // Cancel closes the dialog without calling the listener, so the list still holds only the
        // first four entries.
        assertEquals(4, calls.size());
    }

    @Test
    public void simpleWheelDialogHandsTheShownString() {
        JGSimpleWheelDialog simple = new JGSimpleWheelDialog(activity, Arrays.asList("red", "green", "blue"));
        simple.setOnConfirmListener((content, index) -> calls.addAll(Arrays.asList(content, index)));
        simple.setCurrentItem(1).show();
        idle();
        WheelView wheel = (WheelView) rootOf(simple, R.id.content);
        // The current item is the middle child, index 2 of five; index 1 shows the item before it,
        // and index 0 is blank.
        assertEquals("green", text(wheel.getChildAt(2), R.id.tv_content).getText().toString());
        assertEquals("red", text(wheel.getChildAt(1), R.id.tv_content).getText().toString());
        drag(wheel, 1);
        // Dragging one row rebuilds the rows with blue in the middle.
        assertEquals("blue", text(wheel.getChildAt(2), R.id.tv_content).getText().toString());
        rootOf(simple, R.id.tv_confirm).performClick();
        assertFalse(simple.isShow());
        // The confirm listener gets the shown string and its position.
        assertEquals(Arrays.asList("blue", 2), calls);
    }

    @Test
    public void dataPickerDaysFollowMonthAndYear() throws Exception {
        // The day is given as -1, so the day the picker ends on comes from the calendar field
        // replaced below.
        JGDataPickerDialog picker = new JGDataPickerDialog(activity, 2023, 1, -1)
                .setOnDataSelectedListener((y, m, d) -> calls.addAll(Arrays.asList(y, m, d)));
        // Today is taken as 30 January 2023, a day past February's end.
        Calendar today = Calendar.getInstance();
        today.set(2023, Calendar.JANUARY, 30);
        Field calendar = JGDataPickerDialog.class.getDeclaredField("calendar");
        calendar.setAccessible(true);
        // Set through reflection before show, so the dialog takes the value written above as
        // today.
        calendar.set(picker, today);
        picker.show();
        idle();
        WheelPicker year = (WheelPicker) rootOf(picker, R.id.wheel_date_picker_year);
        WheelPicker month = (WheelPicker) rootOf(picker, R.id.wheel_date_picker_month);
        WheelPicker day = (WheelPicker) rootOf(picker, R.id.wheel_date_picker_day);
        // Month 1 moves to 2, and February 2023 has 28 days.
        drag(month, 1);
        assertEquals(28, day.getData().size());
        // 2024 is a leap year, so February grows to 29 days.
        drag(year, 1);
        assertEquals(29, day.getData().size());
        // March has 31 days, and the picker is back on day 30 even though February could not show
        // it.
        drag(month, 1);
        assertEquals(31, day.getData().size());
        assertEquals(30, shown(day));
        rootOf(picker, R.id.tv_confirm).performClick();
        assertFalse(picker.isShow());

        new JGDataPickerDialog(activity, 2020, 12, 25)
                .setOnDataSelectedListener((y, m, d) -> calls.addAll(Arrays.asList(y, m, d)))
                .rootView.findViewById(R.id.tv_confirm).performClick();
        new JGDataPickerDialog(activity)
                .setOnDataSelectedListener((y, m, d) -> calls.addAll(Arrays.asList(y, m, d)))
                .rootView.findViewById(R.id.tv_confirm).performClick();
        Calendar now = Calendar.getInstance();
        // The first dialog reports 2024, 3 and 30 after the three drags.
        assertEquals(Arrays.asList(2024, 3, 30, 2020, 12, 25, now.get(Calendar.YEAR),
                now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)), calls);
    }

    @Test
    public void datePickerDialogUsesOneBasedMonths() {
        JGDatePickerDialog date = new JGDatePickerDialog(activity, 2024, 3, 15);
        date.setOnConfirmListener((y, m, d) -> calls.addAll(Arrays.asList(y, m, d)));
        date.show();
        DatePicker dp = (DatePicker) rootOf(date, R.id.dp_date);
        // The constructor's month is one-based and DatePicker's is zero-based, so 3 shows as 2.
        assertEquals(Arrays.asList(2024, 2, 15), Arrays.asList(dp.getYear(), dp.getMonth(), dp.getDayOfMonth()));
        dp.updateDate(2025, 0, 1);
        rootOf(date, R.id.tv_confirm).performClick();
        // On confirm the month converts back: zero-based month 0 is reported as 1.
        assertEquals(Arrays.asList(2025, 1, 1), calls);
        rootOf(date, R.id.tv_cancel).performClick();
        assertFalse(date.isShow());
    }

    private JGTimePickerDialog time(String mode, int hour, int minute, int second) {
        // The 12/24-hour setting is written before the dialog is built, so each dialog picks up
        // the mode under test.
        Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, mode);
        JGTimePickerDialog dialog = new JGTimePickerDialog(activity, hour, minute, second)
                .setOnDataSelectedListener((h, m, s) -> calls.addAll(Arrays.asList(h, m, s)));
        dialog.show();
        idle();
        return dialog;
    }

    @Test
    public void timePickerIn24HourMode() {
        // isShowSecond returns the dialog, and GONE hides the seconds column.
        JGTimePickerDialog dialog = time("24", 13, 45, 30).isShowSecond(View.GONE);
        // In 24-hour mode the AM/PM column is hidden.
        assertEquals(View.GONE, rootOf(dialog, R.id.wheel_time_picker_local).getVisibility());
        assertEquals(View.GONE, rootOf(dialog, R.id.wheel_time_picker_second).getVisibility());
        assertEquals(13, shown((WheelPicker) rootOf(dialog, R.id.wheel_time_picker_hour)));
        drag(rootOf(dialog, R.id.wheel_time_picker_minute), 1);
        rootOf(dialog, R.id.tv_confirm).performClick();
        assertFalse(dialog.isShow());
        // Minute 45 dragged one row gives 46, and the hidden seconds are still reported as 30.
        assertEquals(Arrays.asList(13, 46, 30), calls);
    }

    @Test
    public void timePickerIn12HourMode() {
        JGTimePickerDialog noon = time("12", 12, 5, 0);
        WheelPicker amPm = (WheelPicker) rootOf(noon, R.id.wheel_time_picker_local);
        assertEquals(View.VISIBLE, amPm.getVisibility());
        // Noon shows as PM with hour 12.
        assertEquals("PM", shown(amPm));
        assertEquals(12, shown((WheelPicker) rootOf(noon, R.id.wheel_time_picker_hour)));
        rootOf(noon, R.id.tv_confirm).performClick();

        JGTimePickerDialog afternoon = time("12", 15, 0, 0);
        assertEquals("PM", shown((WheelPicker) rootOf(afternoon, R.id.wheel_time_picker_local)));
        // 15 shows as 3 PM.
        assertEquals(3, shown((WheelPicker) rootOf(afternoon, R.id.wheel_time_picker_hour)));
        rootOf(afternoon, R.id.tv_confirm).performClick();

        JGTimePickerDialog midnight = time("12", 0, 30, 0);
        assertEquals("AM", shown((WheelPicker) rootOf(midnight, R.id.wheel_time_picker_local)));
        // Midnight shows as 12 AM.
        assertEquals(12, shown((WheelPicker) rootOf(midnight, R.id.wheel_time_picker_hour)));
        rootOf(midnight, R.id.tv_confirm).performClick();
        // The listener gets the 24-hour values 12, 15 and 0, not the 12-hour ones shown.
        assertEquals(Arrays.asList(12, 5, 0, 15, 0, 0, 0, 30, 0), calls);
    }

    private static Dialog uploading(String message, int color) {
        // Idles first so that anything posted by show has run.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = (TextView) dialog.findViewById(R.id.uploading_message);
        assertEquals(message, text.getText().toString());
        // The color is read from the background of the message's parent, which has to be a
        // ColorDrawable.
        assertEquals(color, ((ColorDrawable) ((View) text.getParent()).getBackground()).getColor());
        return dialog;
    }

    @Test
    public void uploadingShowsClosesAndClosesItself() throws Exception {
        JGFloatingDialog.ShowUploading.show("Saving");
        Dialog normal = uploading("Saving", 0xCC000000);
        // The dialog is checked only after idling, so a posted close has run.
        JGFloatingDialog.ShowUploading.close();
        idle();
        assertFalse(normal.isShowing());

        JGFloatingDialog.ShowUploading.show(JGFloatingDialog.ShowUploading.Style.BEAT, "Sending");
        Dialog beat = uploading("Sending", 0xCC1976D2);
        // With the default flag, back closes the dialog and finishes the activity too.
        beat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(beat.isShowing());
        assertTrue(activity.isFinishing());

        // A new activity replaces the finishing one.
        openActivity();
        JGFloatingDialog.ShowUploading.show(JGFloatingDialog.ShowUploading.Style.NORMAL, "Stay", false);
        Dialog kept = uploading("Stay", 0xCC000000);
        // With false as the third argument, back closes only the dialog.
        kept.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(kept.isShowing());
        assertFalse(activity.isFinishing());

        // The fourth argument makes the dialog close itself. The loop below polls up to 100 times
        // at 20 ms, idling each time so that a posted close can run.
        JGFloatingDialog.ShowUploading.show(JGFloatingDialog.ShowUploading.Style.NORMAL, "Wait", false, 50);
        Dialog timed = uploading("Wait", 0xCC000000);
        for (int i = 0; i < 100 && timed.isShowing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertFalse(timed.isShowing());
    }

    @Test
    public void baseDialogSettersReachTheWindow() {
        JGHintDialog hint = new JGHintDialog(activity, "m", "ok");
        // setScale comes after setSize, so its 0.5 width replaces the 300, and the height scale of
        // 0 leaves the 200.
        hint.setLocation(10, 20).setAlpha(0.5f).setGravity(Gravity.TOP).setSize(300, 200).setScale(0.5f, 0);
        WindowManager.LayoutParams lp = hint.dialog.getWindow().getAttributes();
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        // On a screen 480 px wide, the expected width is 240.
        assertEquals(Arrays.asList(10, 20, Gravity.TOP, screen.x / 2, 200),
                Arrays.asList(lp.x, lp.y, lp.gravity, lp.width, lp.height));
        assertEquals(0.5f, lp.alpha, 0f);
        hint.show(true);
        // show(true) starts an animation on the root view.
        assertNotNull(hint.rootView.getAnimation());
    }
}
