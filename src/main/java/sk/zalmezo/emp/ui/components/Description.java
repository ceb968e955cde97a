/*
 * A Text component that swaps in the description layout after the parent constructor runs.
 */
package sk.zalmezo.emp.ui.components;

import sk.zalmezo.emp.R;

public class Description extends Text
{
	public Description(String text)
	{
		super(text);
		setLayoutId(R.layout.component_description);
	}
}
