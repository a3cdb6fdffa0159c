// Stand-in for jzxiang TimePickerDialog's data.Type (com.jzxiang.pickerview), which no registry
// serves: which fields the picker shows.
package com.jzxiang.pickerview.data;

public enum Type {
    /** Year, month, day, hour and minute. */
    ALL
}
