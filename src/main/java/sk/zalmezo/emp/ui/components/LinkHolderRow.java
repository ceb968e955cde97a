/*
 * Row container that LinkHolder fills with links.
 */
package sk.zalmezo.emp.ui.components;

import sk.zalmezo.emp.R;
import sk.zalmezo.emp.ui.Component;

public class LinkHolderRow extends Component
{
	public LinkHolderRow()
	{
		super(R.layout.component_link_holder_row);
	}
}
