// Stand-in for jzxiang's TimePickerDialog (com.jzxiang.pickerview), which no registry serves: a
// support DialogFragment at the bottom of the screen with a title bar (cancel, title, confirm) and
// five wheels (year, month, day, hour, minute) built on android.widget.NumberPicker. The wheels
// only offer moments between the minimum and the maximum; "确定" hands the picked moment to the
// OnDateSetListener and closes the dialog. Made with TimePickerDialog.Builder; shown with
// show(FragmentManager, tag), again as often as wanted.
package com.jzxiang.pickerview;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

/**
 * Builder sets the dialog's fields before it is shown. onCreateView then builds the bar and the
 * five wheels, rounds the minimum up to a whole minute, and starts the wheels at the current time,
 * held between the bounds. Whenever the year, month, day or hour wheel moves, updateRanges narrows
 * the wheels below it so that only moments between the minimum and the maximum can be picked.
 */
public class TimePickerDialog extends DialogFragment {
    private long minMillseconds;
    private long maxMillseconds;
    private String title = "";
    private boolean cyclic = true;
    private int themeColor = 0xff444444;
    private Type type = Type.ALL;
    private OnDateSetListener callBack;

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private final Calendar min = Calendar.getInstance();
    private final Calendar max = Calendar.getInstance();

    public static class Builder {
        private final TimePickerDialog dialog = new TimePickerDialog();
        private boolean minSet;
        private boolean maxSet;

        /** Earliest moment offered (default 1970-01-01 00:00). */
        public Builder setMinMillseconds(long millseconds) {
            dialog.minMillseconds = millseconds;
            minSet = true;
            return this;
        }

        /** Latest moment offered (default the end of the year fifty years from now). */
        public Builder setMaxMillseconds(long millseconds) {
            dialog.maxMillseconds = millseconds;
            maxSet = true;
            return this;
        }

        /** Text in the middle of the title bar. */
        public Builder setTitleStringId(String title) {
            dialog.title = title;
            return this;
        }

        /** Whether the wheels wrap around at their ends. */
        public Builder setCyclic(boolean cyclic) {
            dialog.cyclic = cyclic;
            return this;
        }

        /** Colour of the title bar. */
        public Builder setThemeColor(int color) {
            dialog.themeColor = color;
            return this;
        }

        public Builder setType(Type type) {
            dialog.type = type;
            return this;
        }

        public Builder setCallBack(OnDateSetListener listener) {
            dialog.callBack = listener;
            return this;
        }

        public TimePickerDialog build() {
            if (!minSet) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(1970, Calendar.JANUARY, 1, 0, 0, 0);
                dialog.minMillseconds = c.getTimeInMillis();
            }
            if (!maxSet) {
                Calendar c = Calendar.getInstance();
                c.set(c.get(Calendar.YEAR) + 50, Calendar.DECEMBER, 31, 23, 59, 0);
                c.set(Calendar.MILLISECOND, 0);
                dialog.maxMillseconds = c.getTimeInMillis();
            }
            return dialog;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(getActivity());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(themeColor);
        int barHeight = (int) (48 * density + 0.5f);
        TextView cancel = barText("取消", false);
        TextView titleView = barText(title, true);
        TextView sure = barText("确定", false);
        bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight));
        bar.addView(titleView, new LinearLayout.LayoutParams(0, barHeight, 1));
        bar.addView(sure, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight));
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(getActivity());
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        yearPicker = wheel(wheels, "年");
        monthPicker = wheel(wheels, "月");
        dayPicker = wheel(wheels, "日");
        hourPicker = wheel(wheels, "时");
        minutePicker = wheel(wheels, "分");
        root.addView(wheels);

        // The wheels show whole minutes: the first one offered is the first at or after the minimum.
        min.setTimeInMillis(minMillseconds);
        if (min.get(Calendar.SECOND) != 0 || min.get(Calendar.MILLISECOND) != 0) {
            min.set(Calendar.SECOND, 0);
            min.set(Calendar.MILLISECOND, 0);
            min.add(Calendar.MINUTE, 1);
        }
        max.setTimeInMillis(maxMillseconds);
        Calendar start = Calendar.getInstance();
        if (start.before(min)) {
            start.setTimeInMillis(min.getTimeInMillis());
        }
        if (start.after(max)) {
            start.setTimeInMillis(maxMillseconds);
        }
        yearPicker.setMaxValue(max.get(Calendar.YEAR));
        yearPicker.setMinValue(min.get(Calendar.YEAR));
        yearPicker.setValue(start.get(Calendar.YEAR));
        yearPicker.setWrapSelectorWheel(cyclic);
        updateRanges(start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH),
                start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE));

        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateRanges(monthPicker.getValue(), dayPicker.getValue(), hourPicker.getValue(),
                        minutePicker.getValue());
            }
        };
        yearPicker.setOnValueChangedListener(onChange);
        monthPicker.setOnValueChangedListener(onChange);
        dayPicker.setOnValueChangedListener(onChange);
        hourPicker.setOnValueChangedListener(onChange);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long picked = getCurrentMillSeconds();
                dismiss();
                if (callBack != null) {
                    callBack.onDateSet(TimePickerDialog.this, picked);
                }
            }
        });
        return root;
    }

    /** The moment the wheels show now, seconds zero. */
    public long getCurrentMillSeconds() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue(),
                hourPicker.getValue(), minutePicker.getValue(), 0);
        return c.getTimeInMillis();
    }

    /**
     * Narrows month, day, hour and minute to what lies between min and max for the year shown,
     * keeping the wished values where they still fit and the nearest bound where they do not.
     */
    private void updateRanges(int month, int day, int hour, int minute) {
        int year = yearPicker.getValue();
        boolean atMin = year == min.get(Calendar.YEAR);
        boolean atMax = year == max.get(Calendar.YEAR);
        month = setRange(monthPicker, atMin ? min.get(Calendar.MONTH) + 1 : 1,
                atMax ? max.get(Calendar.MONTH) + 1 : 12, month);

        atMin = atMin && month == min.get(Calendar.MONTH) + 1;
        atMax = atMax && month == max.get(Calendar.MONTH) + 1;
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        day = setRange(dayPicker, atMin ? min.get(Calendar.DAY_OF_MONTH) : 1,
                atMax ? max.get(Calendar.DAY_OF_MONTH) : first.getActualMaximum(Calendar.DAY_OF_MONTH), day);

        atMin = atMin && day == min.get(Calendar.DAY_OF_MONTH);
        atMax = atMax && day == max.get(Calendar.DAY_OF_MONTH);
        hour = setRange(hourPicker, atMin ? min.get(Calendar.HOUR_OF_DAY) : 0,
                atMax ? max.get(Calendar.HOUR_OF_DAY) : 23, hour);

        atMin = atMin && hour == min.get(Calendar.HOUR_OF_DAY);
        atMax = atMax && hour == max.get(Calendar.HOUR_OF_DAY);
        setRange(minutePicker, atMin ? min.get(Calendar.MINUTE) : 0,
                atMax ? max.get(Calendar.MINUTE) : 59, minute);
    }

    private int setRange(NumberPicker picker, int from, int to, int wished) {
        // NumberPicker checks the new bounds against the old ones and the value: widen first.
        picker.setMinValue(Math.min(from, picker.getMinValue()));
        picker.setMaxValue(Math.max(to, picker.getMaxValue()));
        int value = Math.max(from, Math.min(to, wished));
        picker.setValue(value);
        picker.setMinValue(from);
        picker.setMaxValue(to);
        picker.setWrapSelectorWheel(cyclic);
        return value;
    }

    private NumberPicker wheel(LinearLayout parent, String unit) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(0);
        picker.setMaxValue(0);
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView label = new TextView(getActivity());
        label.setText(unit);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        parent.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return picker;
    }

    private TextView barText(String text, boolean isTitle) {
        TextView view = new TextView(getActivity());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTitle ? 16 : 15);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density + 0.5f);
        view.setPadding(pad, 0, pad, 0);
        return view;
    }
}
