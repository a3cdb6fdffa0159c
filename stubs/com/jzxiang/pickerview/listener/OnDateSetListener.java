// Stand-in for jzxiang TimePickerDialog's listener.OnDateSetListener (com.jzxiang.pickerview),
// which no registry serves: told the picked moment when the user confirms.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    /** millseconds: the picked moment (seconds zero) in milliseconds since the epoch. */
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
