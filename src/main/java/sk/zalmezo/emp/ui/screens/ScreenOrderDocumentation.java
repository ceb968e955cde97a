/*
 * Builds an order-documentation form for the order returned by Orders.getSelectedOrder(), filling
 * each component from that order's Documentation object and writing the values back when the user
 * saves. The editable flag decides whether components accept input and whether the right button
 * saves or switches to edit mode. Documentation that does not exist yet always opens editable.
 * Saving parses the numeric and time fields, then hands the Documentation to
 * ConnectorSetDocumentation. Edit mode sets the flag, rebuilds the screen with show() and restores
 * the previous scroll offset. Most hardware fields are shown only when the order's deviceType is
 * 1, and onRefresh keeps the two IMEI fields in step with their checkboxes.
 */
package sk.zalmezo.emp.ui.screens;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.ApplicationEmp;
import sk.zalmezo.emp.R;
import sk.zalmezo.emp.autocomplete.AdapterMidImei;
import sk.zalmezo.emp.autocomplete.AdapterTerminalImei;
import sk.zalmezo.emp.entities.Documentation;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.requester.ConnectorSetDocumentation;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.actions.ActionDialogWaitingForServer;
import sk.zalmezo.emp.ui.actions.ActionHideKeyboard;
import sk.zalmezo.emp.ui.components.AutoComplete;
import sk.zalmezo.emp.ui.components.CheckBox;
import sk.zalmezo.emp.ui.components.DateField;
import sk.zalmezo.emp.ui.components.Field;
import sk.zalmezo.emp.ui.components.Link;
import sk.zalmezo.emp.ui.components.Picker;
import sk.zalmezo.emp.ui.components.PickerItem;
import sk.zalmezo.emp.ui.components.TimeField;
import sk.zalmezo.emp.ui.components.Title;
import sk.zalmezo.framework.helpers.Logger;

public class ScreenOrderDocumentation extends Screen {
    private DateField executionDate;
    private Field gpsAntenna;
    private Field gsmAntenna;
    private Picker probeCount;
    private Field probe1Length;
    private Field probe2Length;
    private Field additionalDeviceName;
    private Field additionalDeviceVoltageOff;
    private Field additionalDeviceVoltageOn;
    private CheckBox impulses;
    private CheckBox externalOpto;
    private CheckBox canBus;
    private CheckBox driverRegistration;
    private CheckBox driverRegistrationBuzzer;
    private CheckBox d8;
    private CheckBox ids;
    private CheckBox terminal;
    private AutoComplete terminalImei;
    private CheckBox mid;
    private AutoComplete midImei;
    private Field vin;
    private Field odometer;
    private Field driveDistance;
    private TimeField duration;
    private Field serviceDescription;
    private Field defectDescription;

    /**
     * Read by defineContent as each component is created. It starts false, so existing
     * documentation opens read-only. Nothing in this class sets it back to false once the edit
     * link or a new document has set it true.
     */
    private boolean editable;
    /**
     * Vertical scroll offset captured by the edit action before the screen is rebuilt, and read
     * later by the posted Runnable to scroll back to it.
     */
    private int scrollPosition;

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void onRefresh() {
        // The superclass refresh runs first, and the pull-to-refresh indicator is stopped before
        // the IMEI fields are adjusted.
        super.onRefresh();

        ActivityEmp.stopRefreshing();

        // Visibility here depends only on the checkbox value, not on deviceType as in
        // defineContent.
        midImei.setVisible(mid.getValue());
        if (!mid.getValue()){
            // Clearing to an empty PickerItem makes a later save store an empty alias for midImei,
            // so an unchecked MID never keeps an old IMEI.
            midImei.setValue(new PickerItem("", ""));
        }

        terminalImei.setVisible(terminal.getValue());
        if (!terminal.getValue()){
            // Same rule as for MID. An unchecked terminal saves an empty terminalImei.
            terminalImei.setValue(new PickerItem("", ""));
        }
    }

    @Override
    public void defineContent() {
        // The superclass setup runs before any component is added, so the title and fields below
        // follow whatever it creates.
        super.defineContent();

        // A document that does not exist on the server yet always opens editable, whatever the
        // order status. Existing documentation keeps the current flag.
        if (!Orders.getSelectedOrder().documentation.alreadyExist){
            setEditable(true);
        }

        addComponent(new Title("Dokumentácia zákazky"));

        executionDate = new DateField();
        executionDate.setLabel("Dátum realizácie");
        executionDate.setHint("Zadajte dátum realizácie");
        executionDate.setEditable(isEditable());
        // A zero date is replaced with the current time on the shared Documentation object itself,
        // not only in the field, so the order carries this value even if the user never saves.
        if (Orders.getSelectedOrder().documentation.executionDate == 0){
            Orders.getSelectedOrder().documentation.executionDate = System.currentTimeMillis();
        }
        if (Orders.getSelectedOrder().documentation.executionDate != 0){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Orders.getSelectedOrder().documentation.executionDate);
            // Uses the device locale and time zone. The same pattern is used to parse the value
            // back on save, so the text round-trips to a midnight-local timestamp.
            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            executionDate.setValue(formatter.format(calendar.getTime()));
        }else{
            executionDate.setValue("");
        }
        addComponent(executionDate);

        gpsAntenna = new Field();
        gpsAntenna.setLabel("GPS anténa");
        gpsAntenna.setHint("Zadajte informácie o GPS anténe");
        gpsAntenna.setEditable(isEditable());
        // This deviceType == 1 check gates every hardware component up to odometer. Execution
        // date, drive distance, duration and the two descriptions have no such check.
        gpsAntenna.setVisible(Orders.getSelectedOrder().deviceType == 1);
        gpsAntenna.setValue(Orders.getSelectedOrder().documentation.gpsAntenna);
        addComponent(gpsAntenna);

        gsmAntenna = new Field();
        gsmAntenna.setLabel("GSM anténa");
        gsmAntenna.setHint("Zadajte informácie o GSM anténe");
        gsmAntenna.setEditable(isEditable());
        gsmAntenna.setVisible(Orders.getSelectedOrder().deviceType == 1);
        gsmAntenna.setValue(Orders.getSelectedOrder().documentation.gsmAntenna);
        addComponent(gsmAntenna);

        probeCount = new Picker();
        probeCount.setLabel("Počet sond");
        // Code and alias are the same digit for each option. Save reads getAlias() and parses it,
        // so the alias "2" becomes probeCount 2.
        probeCount.getOptions().add(new PickerItem("0", "0"));
        probeCount.getOptions().add(new PickerItem("1", "1"));
        probeCount.getOptions().add(new PickerItem("2", "2"));
        probeCount.setEditable(isEditable());
        probeCount.setVisible(Orders.getSelectedOrder().deviceType == 1);
        // The stored count is turned into text so it can match one of the three option strings
        // above.
        probeCount.setValue(String.valueOf(Orders.getSelectedOrder().documentation.probeCount));
        addComponent(probeCount);

        probe1Length = new Field();
        probe1Length.setLabel("Dĺžka sondy 1 v mm");
        probe1Length.setHint("Zadajte dĺžku sondy 1 v mm");
        probe1Length.setType(Field.TYPE_NUMERIC);
        probe1Length.setEditable(isEditable());
        probe1Length.setVisible(Orders.getSelectedOrder().deviceType == 1);
        // Numeric values are shown with String.valueOf and parsed back with Integer.valueOf on
        // save, so a stored 0 shows as "0" rather than an empty field.
        probe1Length.setValue(String.valueOf(Orders.getSelectedOrder().documentation.probe1Length));
        addComponent(probe1Length);

        probe2Length = new Field();
        probe2Length.setLabel("Dĺžka sondy 2 v mm");
        probe2Length.setHint("Zadajte dĺžku sondy 2 v mm");
        probe2Length.setType(Field.TYPE_NUMERIC);
        probe2Length.setEditable(isEditable());
        probe2Length.setVisible(Orders.getSelectedOrder().deviceType == 1);
        probe2Length.setValue(String.valueOf(Orders.getSelectedOrder().documentation.probe2Length));
        addComponent(probe2Length);

        additionalDeviceName = new Field();
        additionalDeviceName.setLabel("Prídavné zariadenie - názov");
        additionalDeviceName.setHint("Zadajte názov prídavného zariadenia");
        additionalDeviceName.setEditable(isEditable());
        additionalDeviceName.setVisible(Orders.getSelectedOrder().deviceType == 1);
        additionalDeviceName.setValue(Orders.getSelectedOrder().documentation.additionalDeviceName);
        addComponent(additionalDeviceName);

        additionalDeviceVoltageOff = new Field();
        additionalDeviceVoltageOff.setLabel("Prídavné zariadenie - vypnuté");
        additionalDeviceVoltageOff.setHint("Zadajte napätie vypnutého prídavného zariadenia vo V");
        // TYPE_DOUBLE field. Save swaps a comma for a dot before Double.valueOf, so typing 12,5
        // stores 12.5, the same as typing 12.5.
        additionalDeviceVoltageOff.setType(Field.TYPE_DOUBLE);
        additionalDeviceVoltageOff.setEditable(isEditable());
        additionalDeviceVoltageOff.setVisible(Orders.getSelectedOrder().deviceType == 1);
        additionalDeviceVoltageOff.setValue(String.valueOf(Orders.getSelectedOrder().documentation.additionalDeviceVoltageOff));
        addComponent(additionalDeviceVoltageOff);

        additionalDeviceVoltageOn = new Field();
        additionalDeviceVoltageOn.setLabel("Prídavné zariadenie - zapnuté");
        additionalDeviceVoltageOn.setHint("Zadajte napätie zapnutého prídavného zariadenia vo V");
        additionalDeviceVoltageOn.setType(Field.TYPE_DOUBLE);
        additionalDeviceVoltageOn.setEditable(isEditable());
        additionalDeviceVoltageOn.setVisible(Orders.getSelectedOrder().deviceType == 1);
        additionalDeviceVoltageOn.setValue(String.valueOf(Orders.getSelectedOrder().documentation.additionalDeviceVoltageOn));
        addComponent(additionalDeviceVoltageOn);

        impulses = new CheckBox("Impulzy");
        impulses.setEditable(isEditable());
        impulses.setVisible(Orders.getSelectedOrder().deviceType == 1);
        impulses.setValue(Orders.getSelectedOrder().documentation.impulses);
        addComponent(impulses);

        externalOpto = new CheckBox("Externé opto");
        externalOpto.setEditable(isEditable());
        externalOpto.setVisible(Orders.getSelectedOrder().deviceType == 1);
        externalOpto.setValue(Orders.getSelectedOrder().documentation.externalOpto);
        addComponent(externalOpto);

        canBus = new CheckBox("CAN");
        canBus.setEditable(isEditable());
        canBus.setVisible(Orders.getSelectedOrder().deviceType == 1);
        canBus.setValue(Orders.getSelectedOrder().documentation.canBus);
        addComponent(canBus);

        driverRegistration = new CheckBox("Prihlasovanie");
        driverRegistration.setEditable(isEditable());
        driverRegistration.setVisible(Orders.getSelectedOrder().deviceType == 1);
        driverRegistration.setValue(Orders.getSelectedOrder().documentation.driverRegistration);
        addComponent(driverRegistration);

        driverRegistrationBuzzer = new CheckBox("Prihlasovanie - pískač");
        driverRegistrationBuzzer.setEditable(isEditable());
        driverRegistrationBuzzer.setVisible(Orders.getSelectedOrder().deviceType == 1);
        driverRegistrationBuzzer.setValue(Orders.getSelectedOrder().documentation.driverRegistrationBuzzer);
        addComponent(driverRegistrationBuzzer);

        d8 = new CheckBox("D8");
        d8.setEditable(isEditable());
        d8.setVisible(Orders.getSelectedOrder().deviceType == 1);
        d8.setValue(Orders.getSelectedOrder().documentation.d8);
        addComponent(d8);

        ids = new CheckBox("IDS");
        ids.setEditable(isEditable());
        ids.setVisible(Orders.getSelectedOrder().deviceType == 1);
        ids.setValue(Orders.getSelectedOrder().documentation.ids);
        addComponent(ids);

        terminal = new CheckBox("Mobilný terminál");
        terminal.setEditable(isEditable());
        terminal.setVisible(Orders.getSelectedOrder().deviceType == 1);
        terminal.setValue(Orders.getSelectedOrder().documentation.terminal);
        addComponent(terminal);

        terminalImei = new AutoComplete();
        terminalImei.setLabel("Mobilný terminál - IMEI");
        terminalImei.setHint("Zadajte IMEI mobilného terminála");
        terminalImei.setEditable(isEditable());
        terminalImei.setVisible(Orders.getSelectedOrder().deviceType == 1);
        // The adapter supplies IMEI suggestions. Picking one stores the whole PickerItem as the
        // value, so save later reads that item's alias.
        terminalImei.setAdapter(new AdapterTerminalImei(ActivityEmp.getActivity()));
        terminalImei.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                PickerItem pickerItem = (PickerItem) adapterView.getItemAtPosition(position);
                terminalImei.setValue(pickerItem);
            }
        });
        // The stored IMEI is used as both code and alias, so saving without picking a suggestion
        // writes back the same string.
        PickerItem imeiTerminalPickerItem = new PickerItem(Orders.getSelectedOrder().documentation.terminalImei, Orders.getSelectedOrder().documentation.terminalImei);
        terminalImei.setValue(imeiTerminalPickerItem);
        addComponent(terminalImei);

        mid = new CheckBox("MID");
        mid.setEditable(isEditable());
        mid.setVisible(Orders.getSelectedOrder().deviceType == 1);
        mid.setValue(Orders.getSelectedOrder().documentation.mid);
        addComponent(mid);

        midImei = new AutoComplete();
        midImei.setLabel("MID - IMEI");
        midImei.setHint("Zadajte IMEI MID");
        midImei.setEditable(isEditable());
        midImei.setVisible(Orders.getSelectedOrder().deviceType == 1);
        // Same wiring as the terminal IMEI field, with a separate adapter for MID IMEIs.
        midImei.setAdapter(new AdapterMidImei(ActivityEmp.getActivity()));
        midImei.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                PickerItem pickerItem = (PickerItem) adapterView.getItemAtPosition(position);
                midImei.setValue(pickerItem);
            }
        });
        // As with the terminal, the stored MID IMEI fills both parts of the PickerItem so
        // getAlias() on save returns it unchanged.
        PickerItem imeiMidPickerItem = new PickerItem(Orders.getSelectedOrder().documentation.midImei, Orders.getSelectedOrder().documentation.midImei);
        midImei.setValue(imeiMidPickerItem);
        addComponent(midImei);

        vin = new Field();
        vin.setLabel("VIN");
        vin.setHint("Zadajte VIN číslo");
        vin.setType(Field.TYPE_TEXT);
        vin.setEditable(isEditable());
        vin.setVisible(Orders.getSelectedOrder().deviceType == 1);
        vin.setValue(String.valueOf(Orders.getSelectedOrder().documentation.vin));
        addComponent(vin);

        odometer = new Field();
        odometer.setLabel("Stav tachometra (v km)");
        odometer.setHint("Zadajte stav tachometra v km");
        odometer.setType(Field.TYPE_NUMERIC);
        odometer.setEditable(isEditable());
        odometer.setVisible(Orders.getSelectedOrder().deviceType == 1);
        // Parsed with Integer.valueOf on save, so a kilometre count must be a whole number. Text
        // such as 1200.5 or an empty field stops the save with the toast.
        odometer.setValue(String.valueOf(Orders.getSelectedOrder().documentation.odometer));
        addComponent(odometer);

        driveDistance = new Field();
        driveDistance.setLabel("Prejdená vzdialenosť k zákazke (v km)");
        driveDistance.setHint("Zadajte prejdenú vzdialenosť k zákazke v km");
        driveDistance.setType(Field.TYPE_DOUBLE);
        driveDistance.setEditable(isEditable());
        // Not gated by deviceType, so it shows for every order. Like the voltages it is parsed as
        // a double with comma-to-dot conversion.
        driveDistance.setValue(String.valueOf(Orders.getSelectedOrder().documentation.driveDistance));
        addComponent(driveDistance);

        duration = new TimeField();
        duration.setLabel("Trvanie realizácie");
        duration.setHint("Zadajte trvanie realizácie");
        duration.setEditable(isEditable());
        // The duration is a length in milliseconds, not a clock time. Formatting in GMT keeps the
        // device zone out, so 5400000 ms shows as "01:30". A zero duration shows as empty text.
        if (Orders.getSelectedOrder().documentation.duration != 0){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Orders.getSelectedOrder().documentation.duration);
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            duration.setValue(formatter.format(calendar.getTime()));
        }else{
            duration.setValue("");
        }
        addComponent(duration);

        serviceDescription = new Field();
        serviceDescription.setLabel("Popis realizácie");
        serviceDescription.setHint("Zadajte popis realizácie");
        serviceDescription.setEditable(isEditable());
        serviceDescription.setValue(Orders.getSelectedOrder().documentation.serviceDescription);
        addComponent(serviceDescription);

        defectDescription = new Field();
        defectDescription.setLabel("Popis závady");
        defectDescription.setHint("Zadajte popis závady");
        defectDescription.setEditable(isEditable());
        defectDescription.setValue(Orders.getSelectedOrder().documentation.defectDescription);
        addComponent(defectDescription);

        // Editable mode gets a save link. Read-only mode gets an edit link, and only for orders
        // that are not yet handled.
        if (isEditable()){
            Link link = new Link();
            link.setTitle("Uložiť");
            link.addAction(new ActionHideKeyboard());
            link.addAction(new Action() {
                @Override
                protected int execute() {

                    // All assignments below go straight into the selected order's Documentation,
                    // so the shared object is changed before the server has answered.
                    Documentation documentation = Orders.getSelectedOrder().documentation;

                    SimpleDateFormat sdf1 = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                    Date date;
                    try {
                        // An unparseable date, such as empty text, throws here. The catch only
                        // prints the trace, so the previous executionDate stays and the save goes
                        // on. SimpleDateFormat is lenient by default, so an out-of-range day rolls
                        // into the next month instead of failing.
                        date = sdf1.parse(executionDate.getValue());
                        documentation.executionDate = date.getTime();
                        Logger.log("Execution date : " + documentation.executionDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    documentation.gpsAntenna = gpsAntenna.getValue();
                    documentation.gsmAntenna = gsmAntenna.getValue();
                    // Integer.valueOf and Double.valueOf throw on empty or non-numeric text. The save
                    // then stops with a toast and sends nothing; fields assigned before that point
                    // are already changed on the order. Decimals may be typed with a comma.
                    try {
                        // The alias of the chosen option is parsed, for example "1" gives
                        // probeCount 1.
                        documentation.probeCount = Integer.valueOf(probeCount.getValue().getAlias());
                        documentation.probe1Length = Integer.valueOf(probe1Length.getValue());
                        documentation.probe2Length = Integer.valueOf(probe2Length.getValue());
                        documentation.additionalDeviceName = additionalDeviceName.getValue();
                        documentation.additionalDeviceVoltageOff = Double.valueOf(additionalDeviceVoltageOff.getValue().replace(',', '.'));
                        documentation.additionalDeviceVoltageOn = Double.valueOf(additionalDeviceVoltageOn.getValue().replace(',', '.'));
                        documentation.impulses = impulses.getValue();
                        documentation.externalOpto = externalOpto.getValue();
                        documentation.canBus = canBus.getValue();
                        documentation.driverRegistration = driverRegistration.getValue();
                        documentation.driverRegistrationBuzzer = driverRegistrationBuzzer.getValue();
                        documentation.d8 = d8.getValue();
                        documentation.ids = ids.getValue();
                        documentation.terminal = terminal.getValue();
                        // For an unchecked terminal, onRefresh has already set an empty
                        // PickerItem, so an empty string is stored here.
                        documentation.terminalImei = terminalImei.getValue().getAlias();
                        documentation.mid = mid.getValue();
                        documentation.midImei = midImei.getValue().getAlias();
                        documentation.vin = vin.getValue();
                        documentation.odometer = Integer.valueOf(odometer.getValue());
                        documentation.driveDistance = Double.valueOf(driveDistance.getValue().replace(',', '.'));
                    } catch (NumberFormatException e) {
                        ActivityEmp.showToast("Číselné údaje musia byť zadané číslom...");
                        return 2;
                    }

                    // Parsing in GMT mirrors the display format, so "01:30" gives back 5400000 ms.
                    // A parse failure, such as empty text, keeps the old duration and the save
                    // continues.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    try {
                        date = sdf.parse(duration.getValue());
                        Logger.log("Duration value : " + duration.getValue());
                        documentation.duration = date.getTime();
                        Logger.log("Duration : " + documentation.duration);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reached only when all the numeric fields parsed. If the number check fails,
                    // the descriptions are not copied from the form.
                    documentation.defectDescription = defectDescription.getValue();
                    documentation.serviceDescription = serviceDescription.getValue();

                    //Save changes !!!
                    new ActionDialogWaitingForServer().run();
                    // The waiting dialog and the downloading flag are set before the connector is
                    // started, so both are already in place when any result from it can arrive.
                    ApplicationEmp.setDownloading(true);
                    new ConnectorSetDocumentation(documentation).start();

                    // The same value is returned here and on the number-parse failure path above,
                    // so the caller cannot tell a sent save from a rejected one by the return
                    // value.
                    return 2;
                }
            });

            // The save link replaces whatever right button the screen would otherwise show.
            setButtonRight(link);
        }else{
            Link link = new Link();
            link.setTitle("Upraviť");
            link.addAction(new Action() {
                @Override
                protected int execute() {

                    // Relies on the parent of the R.id.content view being a ScrollView. The cast
                    // fails with a ClassCastException if the layout is different.
                    ScrollView scrollView = (ScrollView) ActivityEmp.getContentView()
                            .findViewById(R.id.content).getParent();

                    // The offset is read before show() is called, because the rebuild changes the
                    // content under the scroll view.
                    scrollPosition = scrollView.getScrollY();

                    // Setting the flag before show() means every component created during the
                    // rebuild gets setEditable(true).
                    ScreenOrderDocumentation.this.setEditable(true);
                    ScreenOrderDocumentation.this.show();

                    // Restore the scroll position once the screen has been rebuilt
                    Handler handler = new Handler();
                    // The Handler is bound to the current thread's looper, so the Runnable runs
                    // after this action returns. It looks the scroll view up again at that point
                    // instead of reusing the reference taken above.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((ScrollView)(ActivityEmp.getContentView()).findViewById(R.id.content).getParent()).scrollTo(0, scrollPosition);
                        }
                    });

                    // Returns the same value as the save action.
                    return 2;
                }
            });

            // Orders in STATE_HANDLED get no edit link, so their existing documentation stays
            // read-only. Documentation that does not exist yet was already made editable earlier.
            if (Orders.getSelectedOrder().status != Order.STATE_HANDLED){
                setButtonRight(link);
            }
        }
    }
}
