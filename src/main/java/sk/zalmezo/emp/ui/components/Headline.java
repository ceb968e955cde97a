/*
 * Section heading with a title and an optional action button that runs a stored Action. Setters
 * update a built view directly, and getView applies the stored text, the button's visibility and
 * the click binding when it builds the view.
 */
package sk.zalmezo.emp.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sk.zalmezo.emp.R;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.Component;

public class Headline extends Component
{
	private Action action;

	private String text;
	/**
	 * Defaults to true, so the action button shows unless it is switched off.
	 */
	private boolean addable = true;

	public Headline()
	{
		super(R.layout.component_headline);
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;

		if (getView() != null)
			((TextView) getView().findViewById(R.id.title)).setText(text);
	}

	public Action getAction()
	{
		return action;
	}

	public void setAction(Action action)
	{
		this.action = action;

		if (getView() != null)
			getView().findViewById(R.id.action).setOnClickListener(new View.OnClickListener()
			{			
				@Override
				public void onClick(View v)
				{
					// The action field is read at click time, so a later setAction takes effect
					// even without rebinding.
					Headline.this.action.run();
				}
			});
	}

	@Override
	public View getView(ViewGroup container)
	{
		View view = super.getView(container);

		((TextView) view.findViewById(R.id.title)).setText(text);
		// The button is hidden but still bound, so a later setAddable(true) shows a working
		// button.
		if (!isAddable())
			view.findViewById(R.id.action).setVisibility(View.GONE);
		view.findViewById(R.id.action).setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				Headline.this.action.run();
			}
		});

		return view;
	}

	public boolean isAddable()
	{
		return addable;
	}

	public void setAddable(boolean addable)
	{
		this.addable = addable;

		if (getView() != null)
		{
			if (isAddable())
				getView().findViewById(R.id.action).setVisibility(View.VISIBLE);
			else
				getView().findViewById(R.id.action).setVisibility(View.GONE);
		}
	}
}
