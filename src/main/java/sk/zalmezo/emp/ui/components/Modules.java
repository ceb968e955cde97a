/*
 * Checkbox tree for choosing modules. getView builds one top-level checkbox per module without a
 * parent, and nests a checkbox for each of its children in the parent's content area. Every box
 * also goes into one flat list, which setEditable, setValue and getValue walk. Selections are
 * exchanged as a map keyed by module id, and only childless boxes are reported back.
 */
package sk.zalmezo.emp.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.R;
import sk.zalmezo.emp.entities.Module;
import sk.zalmezo.emp.ui.Component;

public class Modules extends Component
{
	private boolean editable = true;
	private String label = null;
	/**
	 * Module ids to check; an id counts as selected when it maps to a non-null value.
	 */
	private LinkedHashMap<String, String> values;

	/**
	 * Flat list holding every checkbox, parents and children alike; each parent also keeps its own
	 * list of children.
	 */
	ArrayList<CheckBox> checkboxes = new ArrayList<CheckBox>();

	public Modules()
	{
		super(ActivityEmp.hasDeviceLargeScreen() ? R.layout.component_modules : R.layout.component_modules_small);
	}

	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;

		// Each checkbox takes the flag when the view is built; once built, the container and
		// every checkbox are enabled or disabled here.
		if (getView() != null)
		{
			getView().findViewById(R.id.modules).setEnabled(editable);
			for (CheckBox checkbox : checkboxes)
				checkbox.setEditable(editable);
		}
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

	public LinkedHashMap<String, String> getValue()
	{
		// Example: module 1 has children 2 and 3, and boxes 1 and 2 are checked, so the map is
		// {2=2}. Box 1 is left out because it has children. Before the view is built, null is
		// returned, not the stored values.
		if (getView() != null)
		{
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			for (CheckBox checkbox : checkboxes)
			{
				// only leaf checkboxes are reported
				if ((checkbox.getValue()) && (checkbox.checkboxes.isEmpty()))
				{
					String id = checkbox.getId();
					map.put(id, id);
				}
			}

			return map;
		}
		else
			return null;
	}

	public void setValue(LinkedHashMap<String, String> values)
	{
		this.values = values;

		if ((getView() != null) && (values != null))
		{
			for (CheckBox checkbox : checkboxes)
			{
				// Ids missing from the map uncheck their box, so this replaces the whole
				// selection.
				checkbox.setValue(values.get(checkbox.getId()) != null);
			}
		}
	}

	@Override
	public View getView(ViewGroup container)
	{
		View view = super.getView(container);

		if (label != null)
			((TextView) view.findViewById(R.id.label)).setText(label);
		else
			view.findViewById(R.id.label).setVisibility(View.GONE);

		LinearLayout modulesLayout = (LinearLayout) view.findViewById(R.id.modules);

		for (Map.Entry<String, Module> entry : Module.modules.entrySet())
		{
			Module module = entry.getValue();
			if (module.parent == null)
			{
				CheckBox mainCheckbox = new CheckBox(module.label);
				checkboxes.add(mainCheckbox);
				mainCheckbox.setEditable(editable);
				// Id and value are set before the view is built: a change after it would fire the
				// box's listener and refresh the screen still current.
				mainCheckbox.setId(String.valueOf(module.id));
				if (values != null) mainCheckbox.setValue(values.get(mainCheckbox.getId()) != null);
				mainCheckbox.getView(modulesLayout);

				for (Module childModule : module.children)
				{
					CheckBox childCheckbox = new CheckBox(childModule.label);
					checkboxes.add(childCheckbox);
					mainCheckbox.checkboxes.add(childCheckbox);
					childCheckbox.setEditable(editable);
					childCheckbox.setId(String.valueOf(childModule.id));
					if (values != null) childCheckbox.setValue(values.get(childCheckbox.getId()) != null);

					// The child is placed inside the parent's built view, so the parent's getView
					// must run first.
					childCheckbox.getView((LinearLayout) mainCheckbox.getView().findViewById(R.id.content));
				}
			}
		}

		// Applies the stored map to every box again; with null values nothing changes.
		setValue(values);

		return view;
	}
}
