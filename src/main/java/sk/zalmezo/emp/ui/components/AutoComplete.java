/*
 * Provides a Component with a label and a delayed autocomplete field; its layout depends on screen
 * size. Each setter stores its setting and, if the view already exists, applies it at once, while
 * getView applies every stored setting when the view is built, so setters work before or after it.
 * An editable field gets the adapter, a one-character threshold, the click listener and a watcher
 * that writes typed text back into the current PickerItem.
 */
package sk.zalmezo.emp.ui.components;

import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.ApplicationEmp;
import sk.zalmezo.emp.R;
import sk.zalmezo.emp.autocomplete.AdapterGeretId;
import sk.zalmezo.emp.autocomplete.DelayAutoCompleteTextView;
import sk.zalmezo.emp.ui.Component;

public class AutoComplete extends Component {

	/*
	 * @dependencies
	 */
	private AdapterGeretId adapter;
	/**
	 * Attached to the field only when it is editable, in getView or in setOnItemClickListener.
	 */
	private AdapterView.OnItemClickListener onItemClickListener;

	/*
	 * @configurations
	 */
	private boolean editable = true;
	private String label = null;
	/**
	 * The watcher writes typed text into this same object, so callers see edits through their own
	 * reference.
	 */
	private PickerItem value = null;
	private String hint = null;

	public AutoComplete() {
		// Large screens get the regular layout and others the small one; both must contain views
		// with the label and field ids.
		super(ActivityEmp.hasDeviceLargeScreen() ? R.layout.component_autocomplete : R.layout.component_autocomplete_small);
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		// This only toggles the enabled state; the background colour and the adapter are set only
		// in getView.
		if (getView() != null) {
			getView().findViewById(R.id.field).setEnabled(editable);
		}
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
		if (getView() != null) {
			if (label != null) {
				((TextView)getView().findViewById(R.id.label)).setText(label);
				getView().findViewById(R.id.label).setVisibility(View.VISIBLE);
			} else {
				getView().findViewById(R.id.label).setVisibility(View.GONE);
			}
		}
	}

	public PickerItem getValue() {
		return value;
	}

	public void setValue(PickerItem value) {
		this.value = value;
		if (getView() != null) {
			// A null value hides the field. Otherwise the field is shown again and the watcher is
			// detached around setText, so programmatic text is not copied back into the value.
			if (value != null) {
				((TextView)getView().findViewById(R.id.field)).removeTextChangedListener(textWatcher);
				((TextView)getView().findViewById(R.id.field)).setText(value.getName());
				((TextView)getView().findViewById(R.id.field)).addTextChangedListener(textWatcher);
				getView().findViewById(R.id.field).setVisibility(View.VISIBLE);
			} else {
				getView().findViewById(R.id.field).setVisibility(View.GONE);
			}
		}
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
		if (getView() != null) {
			// A null hint is stored but leaves the hint already on the field unchanged.
			if (hint != null) {
				((TextView) getView().findViewById(R.id.field)).setHint(hint);
			}
		}
	}

	@Override
	public View getView(ViewGroup parent) {
		View view = super.getView(parent);

		if (label != null) {
			((TextView)view.findViewById(R.id.label)).setText(label);
		} else {
			view.findViewById(R.id.label).setVisibility(View.GONE);
		}
		if (value != null) {
			((TextView)view.findViewById(R.id.field)).setText(value.getName());
		} else {
			// With no value the field is hidden, and a later setValue with an item shows it again.
			view.findViewById(R.id.field).setVisibility(View.GONE);
		}
		if (hint != null) {
			((TextView) getView().findViewById(R.id.field)).setHint(hint);
		}

		view.findViewById(R.id.field).setEnabled(isEditable());
		// A threshold of 1 makes suggestions appear after the first typed character.
		if (isEditable()) {
			view.findViewById(R.id.field).setBackgroundColor(ContextCompat.getColor(ApplicationEmp.getApplication(), R.color.white));
			((DelayAutoCompleteTextView) getView().findViewById(R.id.field)).setThreshold(1);
			((DelayAutoCompleteTextView) getView().findViewById(R.id.field)).setAdapter(adapter);
			((DelayAutoCompleteTextView) getView().findViewById(R.id.field)).setOnItemClickListener(onItemClickListener);

			((DelayAutoCompleteTextView)getView().findViewById(R.id.field)).addTextChangedListener(textWatcher);

		} else {
			// A read-only field gets no adapter, no listener and no watcher, so its text is never
			// copied into value.
			view.findViewById(R.id.field).setBackgroundColor(ContextCompat.getColor(ApplicationEmp.getApplication(), R.color.lightyellow));
		}

		return view;
	}

	public AdapterGeretId getAdapter() {
		return adapter;
	}

	public void setAdapter(AdapterGeretId adapter) {
		this.adapter = adapter;
		if (getView() != null) {
			((DelayAutoCompleteTextView) getView().findViewById(R.id.field)).setThreshold(1);
			((DelayAutoCompleteTextView) getView().findViewById(R.id.field)).setAdapter(adapter);
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			// Each edit replaces both alias and name with the whole field text, so typing b after
			// a sets both to ab.
			value.setAlias(s.toString());
			value.setName(s.toString());
		}
	};

	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		// Before the view exists, the listener is only stored, and getView attaches it if the
		// field is editable.
		if (getView() != null) {
			((DelayAutoCompleteTextView) getView().findViewById(R.id.field)).setOnItemClickListener(onItemClickListener);
		}
	}
}
