/*
 * Second step of a date-time pick: the chosen date is stored in the shared Calendar, then a
 * 24-hour TimePickerDialog opens on the activity, preset to the calendar's hour and minute. Its
 * TimePickerListener gets the same calendar and EditText, so it continues from the date set here.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import dk.galbemex.gui.ChannelPropActivity;

import java.util.Calendar;

public final class DatePickedListener implements DatePickerDialog.OnDateSetListener {

    public final ChannelPropActivity activity;
    public final Calendar calendar;
    public final EditText editText;

    public DatePickedListener(ChannelPropActivity activity, Calendar calendar, EditText editText) {
        this.activity = activity;
        this.calendar = calendar;
        this.editText = editText;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // month is zero-based as DatePicker reports it, matching Calendar.MONTH, so it is stored
        // without adjustment.
        Calendar calendar = this.calendar;
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        EditText editText = this.editText;
        ChannelPropActivity activity = this.activity;
        TimePickerListener onTimeSetListener = new TimePickerListener(calendar, editText);
        int minute = calendar.get(Calendar.MINUTE);
        // The final true selects 24-hour display.
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, onTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY), minute, true);

        String heading = "PILIH JAM";
        timePickerDialog.setTitle(heading);
        timePickerDialog.show();
    }
}
