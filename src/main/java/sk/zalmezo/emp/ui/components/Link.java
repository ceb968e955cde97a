/*
 * A Button that uses the link layout instead of its default one.
 */
package sk.zalmezo.emp.ui.components;

import sk.zalmezo.emp.R;

public class Link extends Button
{
	public Link()
	{
		setLayoutId(R.layout.component_link);
	}
}
