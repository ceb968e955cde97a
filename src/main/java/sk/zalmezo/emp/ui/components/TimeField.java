/*
 * Turns the inherited text field into a time input that cannot be typed into. Tapping it opens a
 * 24-hour time dialog that starts at the field's current HH:mm value, and the chosen time is
 * written back into the same field in that format.
 */
package sk.zalmezo.emp.ui.components;

import android.app.TimePickerDialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.R;

/**
 * Predstavuje element pre zadávanie času
 */

public class TimeField extends Field {
    /**
     * Vráti view reprezentujúce pole pre čas
     *
     * @param parent rodičovský element
     * @return view reprezentujúce pole pre čas
     */
    @Override
    public View getView(ViewGroup parent) {
        View view = super.getView(parent);

        // Uses a 24-hour hours:minutes pattern, which serves both for parsing the field's current
        // text and for formatting the picked time.
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());

        ((EditText) view.findViewById(R.id.field)).setInputType(InputType.TYPE_NULL);
        ((EditText) view.findViewById(R.id.field)).setFocusable(false);
        ((EditText) view.findViewById(R.id.field)).setClickable(true);
        // Kept in a final variable so that both listeners can read and write the same EditText.
        final View field = view.findViewById(R.id.field);
        view.findViewById(R.id.field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar newCalendar = Calendar.getInstance();

                String time = ((EditText)field).getText().toString();

                // An empty field opens the dialog at 01:00.
                if(time.equals("")) {
                    time = "01:00";
                }

                // If parsing fails, the stack trace is printed and the calendar keeps the current
                // time, so the dialog opens at now.
                try {
                    newCalendar.setTime(dateFormatter.parse(time));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The final true argument selects 24-hour mode, and the starting hour and minute
                // come from the parsed calendar.
                TimePickerDialog timePickerDialog = new TimePickerDialog(ActivityEmp.getActivity(), new TimePickerDialog.OnTimeSetListener() {

                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(Calendar.HOUR_OF_DAY, hour);
                        newDate.set(Calendar.MINUTE, minute);
                        // Only hour and minute reach the text; for example, hour 9 and minute 5
                        // are written as "09:05".
                        newDate.set(Calendar.SECOND, 0);
                        ((EditText)field).setText(dateFormatter.format(newDate.getTime()));
                    }

                },newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), true);
                timePickerDialog.show();
            }
        });
        return view;
    }
}
