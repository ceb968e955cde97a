/*
 * Clickable box showing a message text that can be replaced or appended to, before or after its
 * view is built.
 */
package sk.zalmezo.emp.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sk.zalmezo.emp.R;

public class MessageBox extends Clickable
{
	private String text;

	public MessageBox()
	{
		setLayoutId(R.layout.component_message_box);
	}

	public String getText()
	{
		if (getView() != null)
			return ((TextView) getView().findViewById(R.id.message)).getText().toString();
		else
			return text;
	}

	public void setText(String text)
	{
		this.text = text;

		if (getView() != null)
			((TextView) getView().findViewById(R.id.message)).setText(text);
	}

	public void appendText(String text)
	{
		// A null text counts as empty, so the first append stores just the argument, and appending
		// goes through setText to reach a built view.
		this.text = (this.text == null ? "" : this.text) + text;
		setText(this.text);
	}

	@Override
	public View getView(ViewGroup container)
	{
		View view = super.getView(container);

		((TextView) view.findViewById(R.id.message)).setText(text);

		return view;
	}
}
