/*
 * Lays out its links in rows of equal count and pads the last row with invisible links. How many
 * links fit across is worked out from the display width.
 */
package sk.zalmezo.emp.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import sk.zalmezo.emp.R;
import sk.zalmezo.emp.ui.Component;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.helpers.Helper;

public class LinkHolder extends Component
{
	private int linksPerRow = 0;
	public ArrayList<LinkHolderLink> links = new ArrayList<LinkHolderLink>();

	public LinkHolder()
	{
		super(R.layout.component_link_holder);
	}

	@Override
	public View getView(ViewGroup container)
	{
		int width = ActivityFramework.getActivity().getWindowManager().getDefaultDisplay().getWidth();
		// Example: if 150 dp is 300 px on a 1080 px display, 3 links fit a row. With 7 links each
		// would get 154 px, outside the 150 to 170 dp band, so the rows hold 3, 3 and 1, and the
		// last row gets 2 invisible Links.
		linksPerRow = width / (int) Helper.convertDpToPixel(150);

		int widthPerLink = links.isEmpty() ? 0 : width / links.size();
		// If every link placed side by side would get between 150 and 170 dp, all the links go on
		// one row.
		if ((widthPerLink <= ((int) Helper.convertDpToPixel(170))) && (widthPerLink >= ((int) Helper.convertDpToPixel(150))))
			linksPerRow = links.size();

		if (linksPerRow > links.size())
			linksPerRow = links.size();

		View view = super.getView(container);

		((LinearLayout) view).removeAllViews();

		LinkHolderRow linkHolderRow = null;

		int i = 0;
		for (LinkHolderLink link : links)
		{
			if (i == 0)
			{
				linkHolderRow = new LinkHolderRow();
				linkHolderRow.getView(((LinearLayout) view));
			}

			link.getView((LinearLayout) linkHolderRow.getView());

			i++;

			// On a display narrower than 150 dp, linksPerRow is 0, so every link starts a new row.
			if (i >= linksPerRow)
				i = 0;
		}

		// fill the last row with invisible placeholders so the links keep their width
		if (i != 0)
		{
			for (int j = 0; j < (linksPerRow - i); j++)
			{
				Link link = new Link();
				link.getView((LinearLayout) linkHolderRow.getView());
				link.getView().setVisibility(View.INVISIBLE);
			}
		}

		return view;
	}
}
