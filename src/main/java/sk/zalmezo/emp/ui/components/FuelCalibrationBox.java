/*
 * Clickable list box for one fuel calibration entry. It shows the entry's N and l values and tags
 * the built view with the entry.
 */
package sk.zalmezo.emp.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sk.zalmezo.emp.R;
import sk.zalmezo.emp.entities.FuelCalibration;

public class FuelCalibrationBox extends Clickable
{
	private FuelCalibration fuelCalibration;

	public FuelCalibrationBox(FuelCalibration fuelCalibration)
	{
		setLayoutId(R.layout.component_fuel_calibration_item_box);
		// The entity is only stored here and is read in getView, so it must be non-null before the
		// view is built.
		setFuelCalibration(fuelCalibration);
	}

	public FuelCalibration getFuelCalibration()
	{
		return fuelCalibration;
	}

	public void setFuelCalibration(FuelCalibration fuelCalibration)
	{
		this.fuelCalibration = fuelCalibration;
	}

	@Override
	public View getView(ViewGroup container)
	{
		View view = super.getView(container);

		((TextView) view.findViewById(R.id.n)).setText("N: " + fuelCalibration.n);
		((TextView) view.findViewById(R.id.l)).setText("l: " + fuelCalibration.l);

		view.setTag(fuelCalibration);

		return view;
	}
}
