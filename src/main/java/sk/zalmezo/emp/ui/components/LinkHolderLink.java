/*
 * A Button with the layout used for links placed inside a LinkHolder.
 */
package sk.zalmezo.emp.ui.components;

import sk.zalmezo.emp.R;

public class LinkHolderLink extends Button
{
	public LinkHolderLink()
	{
		setLayoutId(R.layout.component_linkholder_link);
	}
}
