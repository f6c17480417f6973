/*
 * Writes the chosen time, together with the calendar's current date, into a text field as a
 * date-time string.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.TimePicker;

import dk.galbemex.gui.ChannelPropActivity;

import java.util.Calendar;
import java.util.Locale;

public final class TimePickerListener implements TimePickerDialog.OnTimeSetListener {
    public final Calendar calendar;
    public final EditText field;

    public TimePickerListener(Calendar calendar, EditText editText) {
        this.calendar = calendar;
        this.field = editText;
    }

    @Override // android.app.TimePickerDialog.OnTimeSetListener
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        Calendar calendar = this.calendar;
        // Fields 11, 12 and 13 are Calendar.HOUR_OF_DAY, MINUTE and SECOND; the seconds are zeroed
        // even though the text leaves them out.
        calendar.set(11, hourOfDay);
        calendar.set(12, minute);
        calendar.set(13, 0);
        // MONTH is zero-based, hence the plus one; picking 9:05 ends the text with T09:05.
        String format = String.format(Locale.ROOT, "%04d-%02d-%02dT%02d:%02d", Integer.valueOf(calendar.get(1)), Integer.valueOf(calendar.get(2) + 1), Integer.valueOf(calendar.get(5)), Integer.valueOf(calendar.get(11)), Integer.valueOf(calendar.get(12)));
        this.field.setText(format);
    }
}
