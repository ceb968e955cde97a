/*
 * Builds the temperature-sensor list for the currently selected order. A headline whose add action
 * opens an editable ScreenTemperatureSensor on a new sensor sits above one TemperatureSensorBox
 * per sensor in the order's map, and each box opens a read-only detail. A text line appears
 * instead of the boxes when the map is empty.
 */
package sk.zalmezo.emp.ui.screens;

import java.util.Map;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.entities.TemperatureSensor;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.components.Headline;
import sk.zalmezo.emp.ui.components.TemperatureSensorBox;
import sk.zalmezo.emp.ui.components.Text;

public class ScreenTemperatureSensors extends Screen {
    @Override
    public void defineContent() {
        super.defineContent();

        // titulok
        Headline headlineAddTemperatureSensor = new Headline();
        // v stave zakazky 5 sa cidla nedaju pridavat
        headlineAddTemperatureSensor.setAddable(Orders.getSelectedOrder().status!=Order.STATE_HANDLED);
        headlineAddTemperatureSensor.setText("Teplotné čidlá");
        headlineAddTemperatureSensor.setAction(
                new Action() {
                    @Override
                    protected int execute() {
                        // A fresh sensor goes to the detail screen in edit mode. Nothing here puts
                        // it into the order's map.
                        TemperatureSensor temperatureSensor = new TemperatureSensor();
                        ScreenTemperatureSensor screenTemperatureSensor =
                                new ScreenTemperatureSensor(temperatureSensor);
                        screenTemperatureSensor.setEditable(true);
                        screenTemperatureSensor.show();
                        return 2;
                    }
                }
        );
        addComponent(headlineAddTemperatureSensor);

        // Counts the entries iterated, so the placeholder can be added after the loop. An empty
        // map leaves the count at 0.
        int temperatureSensorsCount = 0;
        for(Map.Entry<String,TemperatureSensor> entry : Orders.getSelectedOrder().temperatureSensors.entrySet()){
            // Final so the anonymous Action below can capture it. Boxes appear in the map's
            // iteration order, and the keys are unused.
            final TemperatureSensor temperatureSensor = entry.getValue();
            temperatureSensorsCount++;
            final TemperatureSensorBox temperatureSensorBox = new TemperatureSensorBox(temperatureSensor);
            temperatureSensorBox.addAction(new Action() {
                @Override
                protected int execute() {
                    ScreenTemperatureSensor screenTemperatureSensor =
                            new ScreenTemperatureSensor(temperatureSensorBox.getTemperatureSensor());
                    screenTemperatureSensor.setEditable(false);
                    screenTemperatureSensor.show();
                    return 2;
                }
            });
            addComponent(temperatureSensorBox);
        }
        if (temperatureSensorsCount==0){
            addComponent(new Text("Žiadne teplotné čidlá"));
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Clears the action-bar spinner that the refresh menu item set before calling onRefresh.
        ActivityEmp.stopRefreshing();
    }
}
