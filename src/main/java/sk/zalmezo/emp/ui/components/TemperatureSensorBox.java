/*
 * Shows one temperature sensor in a clickable box with its number, CRC, serial number and name. It
 * also tags the root view with the sensor object.
 */
package sk.zalmezo.emp.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sk.zalmezo.emp.R;
import sk.zalmezo.emp.entities.TemperatureSensor;

public class TemperatureSensorBox extends Clickable {
    private TemperatureSensor temperatureSensor;

    public TemperatureSensorBox(TemperatureSensor temperatureSensor){
        setLayoutId(R.layout.component_temperature_sensor_box);
        setTemperatureSensor(temperatureSensor);
    }

    public TemperatureSensor getTemperatureSensor() {
        return temperatureSensor;
    }

    /**
     * Only replaces the field; the texts are written when getView runs.
     */
    public void setTemperatureSensor(TemperatureSensor temperatureSensor) {
        this.temperatureSensor = temperatureSensor;
    }

    @Override
    public View getView(ViewGroup parent) {
        View view = super.getView(parent);

        TextView sensorNumber = (TextView) view.findViewById(R.id.sensorNumber);
        sensorNumber.setText("Číslo senzora: " + temperatureSensor.sensorNumber);

        TextView crc = (TextView) view.findViewById(R.id.crc);
        crc.setText("CRC: " + temperatureSensor.crc);

        TextView snum = (TextView) view.findViewById(R.id.serialNumber);
        snum.setText("Sériové číslo: " + temperatureSensor.serialNumber);

        TextView lbl = (TextView) view.findViewById(R.id.label);
        lbl.setText("Názov: " + temperatureSensor.label);

        // Attaches the sensor object itself to the view, so a click handler can read it back with
        // getTag.
        view.setTag(temperatureSensor);

        return view;
    }
}
