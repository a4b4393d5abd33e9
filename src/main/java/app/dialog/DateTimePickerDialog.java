/*
 * Fills the given Dialog with five number pickers (month, day, hour, minute, second) that start at
 * the current time. The day range follows the length of the chosen month. On confirm it builds a
 * Date from the calendar's year and the picker values, passes it to the listener and dismisses the
 * dialog. There is no year picker: a month earlier than the current one is taken as next year's.
 * setDateTime loads a "yyyy-MM-dd HH:mm:ss" string into the calendar and the pickers.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.valsarel.assistant.view.CustomNumberPicker;

import com.valsarel.assistant.R;
import app.support.DialogUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class DateTimePickerDialog {


    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    public CustomNumberPicker monthPicker;
    public CustomNumberPicker dayPicker;
    public CustomNumberPicker hourPicker;
    public CustomNumberPicker minutePicker;
    public CustomNumberPicker secondPicker;
    /**
     * Supplies the year used on confirm and the month lengths for the day picker; onMonthChanged
     * and setDateTime both overwrite it.
     */
    public Calendar calendar;
    /**
     * One-based and fixed at construction; onMonthChanged compares against it to choose the year.
     */
    public int currentMonth;
    public int currentYear;
    public TextView confirmView;

    public DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());


    public Dialog dialog;
    public OnDateSelectedListener listener;

    @SuppressLint("DefaultLocale")
    public DateTimePickerDialog(Dialog dialog, OnDateSelectedListener listener) {

        this.dialog = dialog;
        this.listener = listener;
        dialog.getWindow().setWindowAnimations(R.style.MyDialog);
        dialog.setContentView(R.layout.datetimepicker);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        confirmView = dialog.findViewById(R.id.confirm);
        monthPicker = dialog.findViewById(R.id.time1);
        dayPicker = dialog.findViewById(R.id.time2);
        hourPicker = dialog.findViewById(R.id.time3);
        minutePicker = dialog.findViewById(R.id.time4);
        secondPicker = dialog.findViewById(R.id.time5);


        // Blocking descendant focus keeps each picker's inner text field from taking focus, so
        // values change by scrolling rather than typing.
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        secondPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        calendar = Calendar.getInstance();
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentYear = calendar.get(Calendar.YEAR);

        monthPicker.setMinValue(1);
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        monthPicker.setMaxValue(12);

        dayPicker.setMinValue(1);
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        // The day limit comes from the current month's real length, for example 30 for April.
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));


        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        hourPicker.setMaxValue(23);
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
        minutePicker.setMaxValue(59);
        secondPicker.setValue(calendar.get(Calendar.SECOND));
        secondPicker.setMaxValue(59);


        monthPicker.setOnValueChangedListener(this::onMonthChanged);
        confirmView.setOnClickListener(this::onConfirm);
    }

    private void onMonthChanged(NumberPicker picker, int oldVal, int newVal) {
        if (oldVal != newVal) {
            // Example: when constructed in May, picking February (2 is less than 5) sets the
            // calendar to the first of February next year, so the day limit becomes 28 or 29 for
            // that year. Day 1 is valid in every month, so the set never rolls over into the next
            // month.
            calendar.set(monthPicker.getValue() < currentMonth ? currentYear + 1 : currentYear, monthPicker.getValue() - 1, 1);
            dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
    }

    private void onConfirm(View v) {
        try {
            // 使用DateFormat对象解析日期时间字符串
            String updateDateTimeStr = String.format("%04d-%02d-%02d %02d:%02d:%02d",
                    calendar.get(Calendar.YEAR),
                    monthPicker.getValue(),
                    dayPicker.getValue(),
                    hourPicker.getValue(),
                    minutePicker.getValue(),
                    secondPicker.getValue()
            );
            Date updatedDateTime = dateFormat.parse(updateDateTimeStr);
            // Passes the parsed date to the listener; if parsing fails the listener is not called,
            // but the dialog is still dismissed below.
            listener.onDateSelected(updatedDateTime);
            // 现在updatedDateTime包含了更新后的Date对象

        } catch (ParseException e) {
            // 处理解析异常
            e.printStackTrace();
        }

        // Dismisses on both paths, the failed parse included.
        DialogUtils.dismiss(dialog);
    }


    /**
     * If parsing fails, the calendar keeps its earlier time and the pickers are refreshed from it;
     * a null string throws from parse.
     */
    public void setDateTime(String dateTime) {
        // 解析日期时间字符串
        try {
            // 创建一个Calendar对象并设置日期时间
            calendar.setTime(Objects.requireNonNull(dateFormat.parse(dateTime)));
        } catch (ParseException e) {
            // 处理解析异常
            e.printStackTrace();
        }


        monthPicker.setMinValue(1);
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        monthPicker.setMaxValue(12);

        dayPicker.setMinValue(1);
        // The new month's length first, so that a day past the old one is not clamped to it.
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));

        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        hourPicker.setMaxValue(23);
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
        minutePicker.setMaxValue(59);
        secondPicker.setValue(calendar.get(Calendar.SECOND));
        secondPicker.setMaxValue(59);

    }
}
