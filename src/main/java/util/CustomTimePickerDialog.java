package util;

import android.app.TimePickerDialog;
import android.content.Context;

/** The sleep timer picker; the picked hour and minute are a length of time. */
public class CustomTimePickerDialog extends TimePickerDialog {

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hour, int minute,
                                  boolean is24HourView) {
        // hour and minute are the starting length shown, e.g. 0 and 30 for half an hour.
        super(context, listener, hour, minute, is24HourView);
    }
}
