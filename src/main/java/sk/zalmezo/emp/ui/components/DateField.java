/*
 * Turns the generic Field into a date input. Typing is blocked, and a tap opens a date picker
 * preset from the field's text. The date chosen there is written back in day.month.year form. One
 * formatter both parses on open and formats on set, so the two sides always use the same pattern.
 */
package sk.zalmezo.emp.ui.components;

import android.app.DatePickerDialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.R;

public class DateField extends Field
{
	@Override
	public View getView(ViewGroup container)
	{
		View view = super.getView(container);

		final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

		((EditText) view.findViewById(R.id.field)).setInputType(InputType.TYPE_NULL);
		((EditText) view.findViewById(R.id.field)).setFocusable(false);
		((EditText) view.findViewById(R.id.field)).setClickable(true);
		// Input type TYPE_NULL with focus turned off keeps the soft keyboard closed, so this click
		// listener is the only way to change the value.
		view.findViewById(R.id.field).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View field)
			{
				final Calendar calendar = Calendar.getInstance();
				String dateText = ((EditText) field).getText().toString();

				try
				{
					// If the text does not parse, for example when the field is empty, the
					// calendar keeps the current date and the picker opens on today.
					calendar.setTime(dateFormatter.parse(dateText));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				DatePickerDialog dialog = new DatePickerDialog(ActivityEmp.getActivity(), new DatePickerDialog.OnDateSetListener()
				{
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day)
					{
						Calendar newDate = Calendar.getInstance();
						// DatePicker months are zero-based like Calendar.MONTH, so they pass
						// straight through, and the format drops the time of day left by
						// getInstance.
						newDate.set(year, month, day);

						((EditText) field).setText(dateFormatter.format(newDate.getTime()));
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});

		return view;
	}
}
