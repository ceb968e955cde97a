/*
 * Labelled text input that keeps its label, value, hint, editability and input type in fields and
 * pushes them into the view. Setters update a view that is already built, and getView applies
 * every stored setting when it builds one. The type is read only in getView. Numeric and decimal
 * types add a focus listener that hides the zero placeholder while editing, and a read-only phone
 * field shows a call button.
 */
package sk.zalmezo.emp.ui.components;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.ApplicationEmp;
import sk.zalmezo.emp.R;
import sk.zalmezo.emp.ui.Component;
import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.helpers.Logger;

public class Field extends Component
{
	private boolean editable = true;
	private String label = null, value = null, hint = null;

	private int type = TYPE_TEXT;

	/**
	 * Type codes read in getView; any other value falls through to the plain multi-line text
	 * setup.
	 */
	public final static int TYPE_TEXT = 1;
	public final static int TYPE_NUMERIC = 2;
	public final static int TYPE_DOUBLE = 3;
	public final static int TYPE_PHONE = 4;

	public Field()
	{
		// The layout is picked once, at construction, from the screen size.
		super(ActivityEmp.hasDeviceLargeScreen() ? R.layout.component_field : R.layout.component_field_small);
	}

	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;

		if (getView() != null)
			getView().findViewById(R.id.field).setEnabled(editable);
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;

		if (getView() != null)
		{
			if (label != null)
				((TextView) getView().findViewById(R.id.label)).setText(label);
			else
				getView().findViewById(R.id.label).setVisibility(View.GONE);
		}
	}

	/**
	 * Once a view exists, the live text is returned, including user edits, rather than the stored
	 * value.
	 */
	public String getValue()
	{
		if (getView() != null)
			return ((TextView) getView().findViewById(R.id.field)).getText().toString();
		else
			return value;
	}

	public void setValue(String value)
	{
		this.value = value;

		if (getView() != null)
		{
			// A null value hides the input instead of clearing it, and a later non-null value sets
			// the text without making it visible again.
			if (value != null)
				((TextView) getView().findViewById(R.id.field)).setText(value);
			else
				getView().findViewById(R.id.field).setVisibility(View.GONE);
		}
	}

	public String getHint()
	{
		return hint;
	}

	public void setHint(String hint)
	{
		this.hint = hint;

		// A null hint leaves any hint already shown in place.
		if ((getView() != null) && (hint != null))
			((TextView) getView().findViewById(R.id.field)).setHint(hint);
	}

	@Override
	public View getView(ViewGroup container)
	{
		View view = super.getView(container);

		if (label != null)
			((TextView) view.findViewById(R.id.label)).setText(label);
		else
			view.findViewById(R.id.label).setVisibility(View.GONE);

		if (value != null)
			((TextView) view.findViewById(R.id.field)).setText(value);
		else
			view.findViewById(R.id.field).setVisibility(View.GONE);

		if (hint != null)
			((TextView) getView().findViewById(R.id.field)).setHint(hint);

		view.findViewById(R.id.field).setEnabled(isEditable());

		// Read-only fields get a light yellow background, editable ones white.
		if (isEditable())
			view.findViewById(R.id.field).setBackgroundColor(ContextCompat.getColor(ApplicationEmp.getApplication(), R.color.white));
		else
			view.findViewById(R.id.field).setBackgroundColor(ContextCompat.getColor(ApplicationEmp.getApplication(), R.color.lightyellow));

		if (type == TYPE_NUMERIC)
		{
			((EditText) view.findViewById(R.id.field)).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
			((EditText) view.findViewById(R.id.field)).setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View view, boolean hasFocus)
				{
					// Example: a field showing 0 is cleared on focus; if it is still empty on
					// blur, 0 is written back, while other text such as 12 is kept.
					if ((hasFocus) && (((EditText) view).getText().toString().equals("0")))
					{
						((EditText) view).setText("");
					}
					else if ((!hasFocus) && (((EditText) view).getText().toString().equals("")))
					{
						((EditText) view).setText("0");
					}
				}
			});
		}
		else if (type == TYPE_DOUBLE)
		{
			((EditText) view.findViewById(R.id.field)).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			((EditText) view.findViewById(R.id.field)).setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View view, boolean hasFocus)
				{
					// Same placeholder handling as the integer case, with 0.0 as the placeholder
					// text.
					if ((hasFocus) && (((EditText) view).getText().toString().equals("0.0")))
					{
						((EditText) view).setText("");
					}
					else if ((!hasFocus) && (((EditText) view).getText().toString().equals("")))
					{
						((EditText) view).setText("0.0");
					}
				}
			});
		}
		else if (type == TYPE_PHONE)
		{
			// Only read-only phone fields get the call button; editable ones just get text input
			// like the default type.
			if (!isEditable())
			{
				((ImageView) view.findViewById(R.id.caller)).setVisibility(View.VISIBLE);
				((ImageView) view.findViewById(R.id.caller)).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							// When the dialer package named here is installed, a broadcast carries
							// the stored value as the number extra, and
							// FLAG_INCLUDE_STOPPED_PACKAGES lets a package that has not run yet
							// still receive it. Otherwise the store page for that package is
							// opened.
							if (Helper.appInstalled("sk.zalmezo.mddialer"))
							{
								Logger.log("Going to call");

								Intent intent = new Intent("sk.zalmezo.mddialer.intent.call");
								intent.putExtra("number", value);
								intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
								ActivityEmp.getActivity().sendBroadcast(intent);
							}
							else
							{
								ActivityEmp.getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=sk.zalmezo.mddialer")));
							}
						}
						catch (Exception e)
						{
							// Any failure, such as no activity able to open the store link, is
							// only logged.
							e.printStackTrace();
						}
					}
				});
			}
			else
			{
				((EditText) view.findViewById(R.id.field)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			}
		}
		else
		{
			((EditText) view.findViewById(R.id.field)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		}

		return view;
	}

	public int getType()
	{
		return type;
	}

	/**
	 * Takes effect only in views built after this call.
	 */
	public void setType(int type)
	{
		this.type = type;
	}
}
