/*
 * Shows the order returned by Orders.getSelectedOrder() as a form with one component per order
 * attribute. Each component is filled from that order and is made editable or read-only from the
 * editable flag. In read-only mode the right button sets the flag, saves the scroll offset, calls
 * show() and restores the offset in a posted Runnable. In editable mode the same button checks the
 * typed ids, writes every component value back into the selected Order, shows a waiting dialog and
 * starts ConnectorSetOrder. onRefresh shows or hides components by the chosen order and device
 * types, passes the current selections to Orders and clears the downloading flag; deletion goes
 * through a question dialog whose left button runs actionDeleteOrder.
 */
package sk.zalmezo.emp.ui.screens;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.ApplicationEmp;
import sk.zalmezo.emp.R;
import sk.zalmezo.emp.autocomplete.AdapterAttendanceDeviceId;
import sk.zalmezo.emp.autocomplete.AdapterClient;
import sk.zalmezo.emp.autocomplete.AdapterEcv;
import sk.zalmezo.emp.autocomplete.AdapterGeretId;
import sk.zalmezo.emp.autocomplete.AdapterTelNum;
import sk.zalmezo.emp.entities.GeretType;
import sk.zalmezo.emp.entities.Module;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.requester.ConnectorDeleteOrder;
import sk.zalmezo.emp.requester.ConnectorSetOrder;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.actions.ActionDialogWaitingForServer;
import sk.zalmezo.emp.ui.actions.ActionHideKeyboard;
import sk.zalmezo.emp.ui.components.AutoComplete;
import sk.zalmezo.emp.ui.components.DateField;
import sk.zalmezo.emp.ui.components.Field;
import sk.zalmezo.emp.ui.components.Link;
import sk.zalmezo.emp.ui.components.Modules;
import sk.zalmezo.emp.ui.components.Picker;
import sk.zalmezo.emp.ui.components.PickerItem;
import sk.zalmezo.emp.ui.components.SpeditionCompanies;
import sk.zalmezo.emp.ui.components.TimeField;
import sk.zalmezo.emp.ui.components.Title;
import sk.zalmezo.framework.helpers.Logger;

/**
 * Every component is a field so that the save action and onRefresh can read the current values
 * after defineContent has built the form.
 */
public class ScreenOrderDetails extends Screen {

    /**
     * Read-only in both modes; on save its displayed value is copied back into the order
     * unchanged.
     */
    private Field orderNumber;
    /**
     * Option aliases are the order type codes "1", "0", "2" and "3". The alias is saved into
     * orderType, and onRefresh uses it to decide whether serviceType, removalType and the two
     * device serial fields are shown.
     */
    private Picker actType;
    private Picker serviceType;
    private Picker removalType;
    private Picker deviceType;
    private AutoComplete pickerClient;
    private Field contact;
    private Field contact2;
    private Field phoneNumber;
    private Field phoneNumber2;
    private Field place;
    private DateField suggestedDateStart;
    private DateField suggestedDateEnd;
    private TimeField suggestedTimeStart;
    private TimeField suggestedTimeEnd;
    private DateField arrangedDate;
    private TimeField arrangedTime;
    private Field accessories;
    private Field note;

    private Field vehicleKind;
    private Picker vehicleType;
    private AutoComplete ecv;
    private Modules modules;
    private Picker pickerGeretType;
    private AutoComplete geretId;
    private AutoComplete oldGeretId;
    private AutoComplete deviceSn;
    private AutoComplete oldDeviceSn;
    private SpeditionCompanies speditionCompanies;
    private AutoComplete telNum;
    private Picker simProgram;

    /**
     * Starts false, so a new screen shows the order read-only until the edit action sets it to
     * true.
     */
    private boolean editable;

    /**
     * Vertical offset of the ScrollView that holds R.id.content. It is captured before show() and
     * applied again afterwards, so switching to edit mode keeps the user's place in the form.
     */
    private int scrollPosition;

    /**
     * Recomputed by onRefresh as the highest type among the modules currently selected.
     */
    private int geretTypeId;


    /**
     * Every component reads isEditable() when it is created, so the flag must already hold its
     * final value when this runs. All values are read from Orders.getSelectedOrder(), which must
     * be non-null here.
     */
    public void defineContent() {
        super.defineContent();

        addComponent(new Title("Detaily zákazky"));

        orderNumber = new Field();
        orderNumber.setLabel("Číslo zákazky");
        orderNumber.setHint("Číslo zákazky bude vygenerované automaticky");
        orderNumber.setEditable(false);
        orderNumber.setValue(Orders.getSelectedOrder().orderNumber);
        addComponent(orderNumber);


        actType = new Picker();
        actType.setLabel("Typ zákazky");
        actType.getOptions().add(new PickerItem("servis", "1"));
        actType.getOptions().add(new PickerItem("montáž", "0"));
        actType.getOptions().add(new PickerItem("demontáž", "2"));
        actType.getOptions().add(new PickerItem("nešpecifikovaný", "3"));
        actType.setEditable(isEditable());
        // Pickers are set by alias, so the int is turned into text: orderType 2 becomes "2", which
        // selects "demontáž".
        actType.setValue(String.valueOf(Orders.getSelectedOrder().orderType));
        Logger.log("Order type : " + Orders.getSelectedOrder().orderType);
        addComponent(actType);
        serviceType = new Picker();
        serviceType.setLabel("Typ servisu");
        serviceType.getOptions().add(new PickerItem("záručný","0"));
        serviceType.getOptions().add(new PickerItem("pozáručný","1"));
        serviceType.setEditable(isEditable());
        serviceType.setValue(String.valueOf(Orders.getSelectedOrder().serviceType));
        // This is only the starting visibility, taken from the stored order type; onRefresh
        // recomputes it from the picker's current alias.
        serviceType.setVisible(String.valueOf(Orders.getSelectedOrder().orderType).equals("0"));
        addComponent(serviceType);
        removalType = new Picker();
        removalType.setLabel("Typ demontáže");
        removalType.getOptions().add(new PickerItem("ostáva u zákazníka","0"));
        removalType.getOptions().add(new PickerItem("naskladní sa u nás","1"));
        removalType.setEditable(isEditable());
        removalType.setValue(String.valueOf(Orders.getSelectedOrder().removalType));
        removalType.setVisible(String.valueOf(Orders.getSelectedOrder().orderType).equals("2"));
        addComponent(removalType);
        deviceType = new Picker();
        deviceType.setLabel("Typ zariadenia");
        deviceType.getOptions().add(new PickerItem("vozidlo", "1"));
        deviceType.getOptions().add(new PickerItem("dochádzkový systém", "2"));
        deviceType.setEditable(isEditable());
        deviceType.setValue(String.valueOf(Orders.getSelectedOrder().deviceType));
        addComponent(deviceType);
        pickerClient = new AutoComplete();
        pickerClient.setLabel("Spoločnosť");
        pickerClient.setHint("Zadajte spoločnosť");
        // Suggestions are PickerItems. Picking one stores the whole item, so the alias carries the
        // numeric client id and the name carries the company text.
        pickerClient.setAdapter(new AdapterClient(ActivityEmp.getActivity()));
        pickerClient.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                PickerItem pickerItem = (PickerItem) l.getItemAtPosition(position);
                pickerClient.setValue(pickerItem);
            }
        });
        pickerClient.setEditable(isEditable());
        // The stored client is rebuilt as a PickerItem with the id as its alias. An order with
        // clientId 0 therefore gets alias "0", which passes the numeric check on save.
        PickerItem itemClient = new PickerItem(Orders.getSelectedOrder().clientName, String.valueOf(Orders.getSelectedOrder().clientId));
        pickerClient.setValue(itemClient);
        addComponent(pickerClient);
        contact = new Field();
        contact.setLabel("Kontaktná osoba 1");
        contact.setHint("Zadajte kontaktnú osobu 1");
        contact.setEditable(isEditable());
        contact.setValue(Orders.getSelectedOrder().contact);
        addComponent(contact);
        phoneNumber = new Field();
        phoneNumber.setLabel("Telefón kontaktu 1");
        phoneNumber.setHint("Zadajte telefón kontaktnej osoby 1");
        phoneNumber.setType(Field.TYPE_PHONE);
        phoneNumber.setEditable(isEditable());
        phoneNumber.setValue(Orders.getSelectedOrder().phoneNumber);
        addComponent(phoneNumber);
        contact2 = new Field();
        contact2.setLabel("Kontaktná osoba 2");
        contact2.setHint("Zadajte kontaktnú osobu 2");
        contact2.setEditable(isEditable());
        contact2.setValue(Orders.getSelectedOrder().contact2);
        addComponent(contact2);
        phoneNumber2 = new Field();
        phoneNumber2.setLabel("Telefón kontaktu 2");
        phoneNumber2.setHint("Zadajte telefón kontaktnej osoby 2");
        phoneNumber2.setType(Field.TYPE_PHONE);
        phoneNumber2.setEditable(isEditable());
        phoneNumber2.setValue(Orders.getSelectedOrder().phoneNumber2);
        addComponent(phoneNumber2);
        place = new Field();
        place.setLabel("Miesto");
        place.setHint("Zadajte miesto zákazky");
        place.setEditable(isEditable());
        place.setValue(Orders.getSelectedOrder().place);
        addComponent(place);
        suggestedDateStart = new DateField();
        suggestedDateStart.setLabel("Navrhovaný dátum zákazky od");
        suggestedDateStart.setHint("Zadajte navrhovaný dátum zákazky od");
        suggestedDateStart.setEditable(isEditable());
        // A timestamp of 0 means the date is not set and is shown as an empty field. Here both
        // Calendar and the formatter use the device's default time zone, the same zone the save
        // action uses to parse the date back.
        if (Orders.getSelectedOrder().suggestedDateStart != 0) {
            Calendar dateValue = Calendar.getInstance();
            dateValue.setTimeInMillis(Orders.getSelectedOrder().suggestedDateStart);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            suggestedDateStart.setValue(dateFormat.format(dateValue.getTime()));
        } else
            suggestedDateStart.setValue("");
        addComponent(suggestedDateStart);
        suggestedDateEnd = new DateField();
        suggestedDateEnd.setLabel("Navrhovaný dátum zákazky do");
        suggestedDateEnd.setHint("Zadajte navrhovaný dátum zákazky do");
        suggestedDateEnd.setEditable(isEditable());
        if (Orders.getSelectedOrder().suggestedDateEnd != 0) {
            Calendar dateValue = Calendar.getInstance();
            dateValue.setTimeInMillis(Orders.getSelectedOrder().suggestedDateEnd);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            suggestedDateEnd.setValue(dateFormat.format(dateValue.getTime()));
        } else
            suggestedDateEnd.setValue("");
        addComponent(suggestedDateEnd);
        suggestedTimeStart = new TimeField();
        suggestedTimeStart.setLabel("Navrhovaný čas zákazky od");
        suggestedTimeStart.setHint("Zadajte navrhovaný čas zákazky od");
        suggestedTimeStart.setEditable(isEditable());
        // Times of day are stored as milliseconds from midnight GMT, so the formatter is forced to
        // GMT. For example, 30600000 ms is 8.5 hours and displays as "08:30"; the save action
        // parses "08:30" in GMT back to 30600000.
        if (Orders.getSelectedOrder().suggestedTimeStart != 0) {
            Calendar dateValue = Calendar.getInstance();
            dateValue.setTimeInMillis(Orders.getSelectedOrder().suggestedTimeStart);
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            suggestedTimeStart.setValue(dateFormat.format(dateValue.getTime()));
        } else

            suggestedTimeStart.setValue("");
        addComponent(suggestedTimeStart);
        suggestedTimeEnd = new TimeField();
        suggestedTimeEnd.setLabel("Navrhovaný čas zákazky do");
        suggestedTimeEnd.setHint("Zadajte navrhovaný čas zákazky do");
        suggestedTimeEnd.setEditable(isEditable());
        if (Orders.getSelectedOrder().suggestedTimeEnd != 0) {
            Calendar dateValue = Calendar.getInstance();
            dateValue.setTimeInMillis(Orders.getSelectedOrder().suggestedTimeEnd);
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            suggestedTimeEnd.setValue(dateFormat.format(dateValue.getTime()));
        } else
            suggestedTimeEnd.setValue("");
        addComponent(suggestedTimeEnd);
        arrangedDate = new DateField();
        arrangedDate.setLabel("Dohodnutý dátum zákazky");
        arrangedDate.setHint("Zadajte dohodnutý dátum zákazky");
        arrangedDate.setEditable(isEditable());
        // One stored timestamp feeds both the arranged date and the arranged time. Both are
        // formatted in GMT, matching the combined "dd.MM.yyyy HH:mm" GMT parse done on save.
        if (Orders.getSelectedOrder().arrangedDate != 0) {
            Calendar dateValue = Calendar.getInstance();
            dateValue.setTimeInMillis(Orders.getSelectedOrder().arrangedDate);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            arrangedDate.setValue(dateFormat.format(dateValue.getTime()));
        } else
            arrangedDate.setValue("");
        addComponent(arrangedDate);
        arrangedTime = new TimeField();
        arrangedTime.setLabel("Dohodnutý čas zákazky");
        arrangedTime.setHint("Zadajte dohodnutý čas zákazky");
        arrangedTime.setEditable(isEditable());
        // Reads the same arrangedDate value as the date field above and shows only its hour and
        // minute part in GMT.
        if (Orders.getSelectedOrder().arrangedDate != 0) {
            Calendar dateValue = Calendar.getInstance();
            dateValue.setTimeInMillis(Orders.getSelectedOrder().arrangedDate);
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            arrangedTime.setValue(dateFormat.format(dateValue.getTime()));
        } else
            arrangedTime.setValue("");
        addComponent(arrangedTime);


        vehicleKind = new Field();
        vehicleKind.setLabel("Druh vozidla");
        vehicleKind.setHint("Zadajte značku vozidla");
        vehicleKind.setEditable(isEditable());
        vehicleKind.setValue(Orders.getSelectedOrder().vehicleKind);
        addComponent(vehicleKind);
        vehicleType = new Picker();
        vehicleType.setLabel("Typ vozidla");

        // Alias "99" is the placeholder entry. If the user leaves it selected, 99 is saved as the
        // vehicle type.
        vehicleType.getOptions().add(new PickerItem("Vybrať typ vozidla", "99"));
        vehicleType.getOptions().add(new PickerItem("Osobné vozidlo", "0"));
        vehicleType.getOptions().add(new PickerItem("Nákladné vozidlo do 3,5t", "1"));
        vehicleType.getOptions().add(new PickerItem("Nákladné vozidlo od 3,5t do 7,5t", "2"));
        vehicleType.getOptions().add(new PickerItem("Nákladné vozidlo od 7,5t do 12t", "3"));
        vehicleType.getOptions().add(new PickerItem("Kamión", "4"));
        vehicleType.getOptions().add(new PickerItem("Náves", "5"));
        vehicleType.getOptions().add(new PickerItem("Pracovný stroj", "6"));
        vehicleType.getOptions().add(new PickerItem("Autobus", "7"));

        vehicleType.setEditable(isEditable());
        vehicleType.setValue(String.valueOf(Orders.getSelectedOrder().vehicleType));

        addComponent(vehicleType);
        ecv = new AutoComplete();
        ecv.setLabel("EČV");
        ecv.setHint("Zadajte EČV vozidla");
        ecv.setEditable(isEditable());
        ecv.setAdapter(new AdapterEcv(ActivityEmp.getActivity()));
        ecv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                PickerItem pickerItem = (PickerItem) l.getItemAtPosition(position);
                ecv.setValue(pickerItem);
            }
        });
        ecv.setEditable(isEditable());
        // The registration number is used as both the name and the alias, and only the alias is
        // written back on save.
        PickerItem itemEcv = new PickerItem(Orders.getSelectedOrder().rn, Orders.getSelectedOrder().rn);
        ecv.setValue(itemEcv);
        addComponent(ecv);
        modules = new Modules();
        modules.setEditable(isEditable());
        modules.setValue(Orders.getSelectedOrder().modules);
        modules.setLabel("Moduly jednotky");
        addComponent(modules);
        pickerGeretType = new Picker();
        pickerGeretType.setLabel("Typ jednotky");
        // Alias "0" is the placeholder. It is also selected when the order's geretTypeId is 0, and
        // 0 is then saved back.
        pickerGeretType.getOptions().add(new PickerItem("Vyberte typ jednotky", "0"));
        // The remaining options follow the iteration order of the GeretType.geretTypes map, with
        // each type's id turned into text as the alias.
        for (Map.Entry<String, GeretType> entry : GeretType.geretTypes.entrySet()) {
            GeretType value = entry.getValue();
            pickerGeretType.getOptions().add(new PickerItem(value.name, String.valueOf(value.id)));
        }
        pickerGeretType.setEditable(isEditable());
        String defaultGeretType = "0";
        if (Orders.getSelectedOrder().geretTypeId != 0) defaultGeretType = String.valueOf(Orders.getSelectedOrder().geretTypeId);
        pickerGeretType.setValue(defaultGeretType);
        addComponent(pickerGeretType);
        geretId = new AutoComplete();
        geretId.setLabel("Id jednotky");
        geretId.setHint("Zadajte id jednotky");
        geretId.setAdapter(new AdapterGeretId(ActivityEmp.getActivity()));
        geretId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                PickerItem pickerItem = (PickerItem) l.getItemAtPosition(position);
                geretId.setValue(pickerItem);
            }
        });
        geretId.setEditable(isEditable());
        // The int unit id becomes both name and alias, so an order without a unit shows "0". That
        // value passes the numeric check in the save action.
        PickerItem itemGeretId = new PickerItem(String.valueOf(Orders.getSelectedOrder().geretId), String.valueOf(Orders.getSelectedOrder().geretId));
        geretId.setValue(itemGeretId);
        addComponent(geretId);
        oldGeretId = new AutoComplete();
        oldGeretId.setLabel("Id pôvodnej jednotky");
        oldGeretId.setHint("Zadajte id pôvodnej jednotky");
        oldGeretId.setAdapter(new AdapterGeretId(ActivityEmp.getActivity()));
        oldGeretId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                PickerItem pickerItem = (PickerItem) l.getItemAtPosition(position);
                oldGeretId.setValue(pickerItem);
            }
        });
        oldGeretId.setEditable(isEditable());
        PickerItem itemOldGeretId = new PickerItem(String.valueOf(Orders.getSelectedOrder().oldGeretId), String.valueOf(Orders.getSelectedOrder().oldGeretId));
        oldGeretId.setValue(itemOldGeretId);
        // The component is always created and filled, but it is added to the form only for order
        // types 1 and 2. The save action still validates and saves its alias, and onRefresh still
        // sets its visibility, even when it is not added.
        if (Orders.getSelectedOrder().orderType == 1 || Orders.getSelectedOrder().orderType == 2) addComponent(oldGeretId);


        deviceSn = new AutoComplete();
        deviceSn.setLabel("SN zariadenia");
        deviceSn.setHint("Zadajte SN zariadenia");
        deviceSn.setAdapter(new AdapterAttendanceDeviceId(ActivityEmp.getActivity()));
        deviceSn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                PickerItem pickerItem = (PickerItem) l.getItemAtPosition(position);
                deviceSn.setValue(pickerItem);
            }
        });
        deviceSn.setEditable(isEditable());
        // The name holds the serial number and the alias holds the device id. The save action
        // compares these two to tell a picked device from typed text.
        PickerItem itemDevice = new PickerItem(String.valueOf(Orders.getSelectedOrder().attendanceDeviceSn), String.valueOf(Orders.getSelectedOrder().attendanceDeviceId));
        deviceSn.setValue(itemDevice);
        addComponent(deviceSn);
        oldDeviceSn = new AutoComplete();
        oldDeviceSn.setLabel("SN pôvodného zariadenia");
        oldDeviceSn.setHint("Zadajte SN pôvodného zariadenia");
        oldDeviceSn.setAdapter(new AdapterAttendanceDeviceId(ActivityEmp.getActivity()));
        oldDeviceSn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                PickerItem pickerItem = (PickerItem) l.getItemAtPosition(position);
                oldDeviceSn.setValue(pickerItem);
            }
        });
        oldDeviceSn.setEditable(isEditable());
        // Filled the same way as deviceSn, but from the order's old-device serial and id.
        PickerItem itemOldDevice = new PickerItem(String.valueOf(Orders.getSelectedOrder().attendanceOldDeviceSn), String.valueOf(Orders.getSelectedOrder().attendanceOldDeviceId));
        oldDeviceSn.setValue(itemOldDevice);
        addComponent(oldDeviceSn);

        telNum = new AutoComplete();
        telNum.setLabel("Telefónne číslo SIM karty");
        telNum.setHint("Zadajte telefónne číslo SIM karty");
        telNum.setAdapter(new AdapterTelNum(ActivityEmp.getActivity()));
        telNum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                PickerItem pickerItem = (PickerItem) l.getItemAtPosition(position);
                telNum.setValue(pickerItem);
            }
        });
        telNum.setEditable(isEditable());
        // The SIM phone number is stored as both the name and the alias, and the alias is saved
        // back.
        PickerItem itemTel = new PickerItem(Orders.getSelectedOrder().simTelNum, Orders.getSelectedOrder().simTelNum);
        telNum.setValue(itemTel);
        addComponent(telNum);
        simProgram = new Picker();
        simProgram.setLabel("Program SIM karty");
        simProgram.getOptions().add(new PickerItem("SR", "0"));
        simProgram.getOptions().add(new PickerItem("EU", "1"));
        simProgram.getOptions().add(new PickerItem("Roaming", "2"));
        simProgram.setEditable(isEditable());
        simProgram.setValue(String.valueOf(Orders.getSelectedOrder().simProgram));
        addComponent(simProgram);


        speditionCompanies = new SpeditionCompanies();
        speditionCompanies.setEditable(isEditable());
        speditionCompanies.setValue(Orders.getSelectedOrder().speditionCompanies);
        speditionCompanies.setLabel("Špedičné spoločnosti");
        addComponent(speditionCompanies);
        accessories = new Field();
        accessories.setLabel("Príslušenstvo");
        accessories.setHint("Zadajte príslušenstvo");
        accessories.setEditable(isEditable());
        accessories.setValue(Orders.getSelectedOrder().accessories);
        addComponent(accessories);
        note = new Field();
        note.setLabel("Poznámka k zákazke");
        note.setHint("Zadajte poznámku");
        note.setEditable(isEditable());
        note.setValue(Orders.getSelectedOrder().note);
        addComponent(note);

        // The screen gets either the save button or the edit button, chosen from the editable flag
        // at build time.
        if (isEditable()) {
            Link buttonRight = new Link();
            buttonRight.setTitle("Uložiť");
            buttonRight.addAction(new ActionHideKeyboard());
            buttonRight.addAction(new Action() {
                @Override
                protected int execute() {
                    // Returns the selected order itself, not a copy. Every assignment below
                    // changes that object directly, before the server request is made.
                    Order order = Orders.getSelectedOrder();
                    // These log lines call getValue() on the pickers before any check, so they
                    // rely on each picker already holding a value.
                    Logger.log("pickerItem Alias " + pickerClient.getValue().getAlias());
                    Logger.log("pickerItem Name " + pickerClient.getValue().getName());
                    Logger.log("actType alias " + actType.getValue().getName());
                    // A company or unit id typed without picking a suggestion has the typed text
                    // as its alias; unless that is a number, the save stops here with a toast and
                    // the order is left unchanged.
                    try {
                        Integer.valueOf(pickerClient.getValue().getAlias());
                        Integer.valueOf(geretId.getValue().getAlias());
                        Integer.valueOf(oldGeretId.getValue().getAlias());
                    } catch (NumberFormatException e) {
                        ActivityEmp.showToast("Spoločnosť a jednotku vyberte z ponuky...");
                        return 2;
                    }
                    order.orderNumber = orderNumber.getValue();
                    // Each alias read with Integer.valueOf must be numeric text; the picker options
                    // are, and the typed ones are checked above.
                    order.orderType = Integer.valueOf(actType.getValue().getAlias());
                    // serviceType and removalType are read even while they are hidden, so their
                    // stored or default selection is saved as well.
                    order.serviceType = Integer.valueOf(serviceType.getValue().getAlias());
                    order.removalType = Integer.valueOf(removalType.getValue().getAlias());
                    order.deviceType = Integer.valueOf(deviceType.getValue().getAlias());
                    order.clientId = Integer.valueOf(pickerClient.getValue().getAlias());
                    order.clientName = pickerClient.getValue().getName();
                    order.contact = contact.getValue();
                    order.phoneNumber = phoneNumber.getValue();
                    order.contact2 = contact2.getValue();
                    order.phoneNumber2 = phoneNumber2.getValue();
                    order.place = place.getValue();
                    // The suggested dates are parsed in the device's default zone, matching how
                    // defineContent displayed them.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                    // Each date is parsed on its own, so an empty start date keeps its previous
                    // value without skipping the end date.
                    try {
                        order.suggestedDateStart = dateFormat.parse(suggestedDateStart.getValue()).getTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        order.suggestedDateEnd = dateFormat.parse(suggestedDateEnd.getValue()).getTime();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Both time fields share one formatter forced to GMT, so "08:30" is saved as
                    // 30600000.
                    dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    // As with the dates, each time is parsed on its own.
                    try {
                        order.suggestedTimeStart = dateFormat.parse(suggestedTimeStart.getValue()).getTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        order.suggestedTimeEnd = dateFormat.parse(suggestedTimeEnd.getValue()).getTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The date text and time text are joined with a space and parsed as one
                    // timestamp in GMT. If either field is empty the parse throws, the exception
                    // is caught, and arrangedDate keeps its previous value.
                    dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    try {
                        order.arrangedDate = dateFormat.parse(arrangedDate.getValue() + " " + arrangedTime.getValue()).getTime();
                        Logger.log("Arranged date : " + order.arrangedDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    order.vehicleKind = vehicleKind.getValue();
                    // A vehicle type still on the placeholder is saved as 99.
                    order.vehicleType = Integer.valueOf(vehicleType.getValue().getAlias());
                    order.rn = ecv.getValue().getAlias();
                    order.modules = modules.getValue();
                    order.speditionCompanies = speditionCompanies.getValue();
                    // A unit type still on the placeholder is saved as 0.
                    order.geretTypeId = Integer.valueOf(pickerGeretType.getValue().getAlias());
                    order.geretId = Integer.valueOf(geretId.getValue().getAlias());
                    order.oldGeretId = Integer.valueOf(oldGeretId.getValue().getAlias());
                    // a typed serial number without a selected device has equal alias and name
                    if (deviceSn.getValue().getAlias().equals(deviceSn.getValue().getName())) {
                        // "0" stands for "no device id" when the serial number was typed rather
                        // than picked.
                        order.attendanceDeviceId = "0";
                    } else {
                        order.attendanceDeviceId = deviceSn.getValue().getAlias();
                    }
                    order.attendanceDeviceSn = deviceSn.getValue().getName();
                    // Same rule as deviceSn: when alias and name are equal the id becomes "0",
                    // otherwise the picked alias is saved.
                    if (oldDeviceSn.getValue().getAlias().equals(oldDeviceSn.getValue().getName())) {
                        order.attendanceOldDeviceId = "0";
                    } else {
                        order.attendanceOldDeviceId = oldDeviceSn.getValue().getAlias();
                    }
                    order.attendanceOldDeviceSn = oldDeviceSn.getValue().getName();
                    order.simTelNum = telNum.getValue().getAlias();
                    order.simProgram = Integer.valueOf(simProgram.getValue().getAlias());
                    order.note = note.getValue();
                    order.accessories = accessories.getValue();
                    // The waiting dialog is shown and the downloading flag is set before the
                    // ConnectorSetOrder thread starts. onRefresh is where the flag is set back to
                    // false.
                    new ActionDialogWaitingForServer().run();
                    ApplicationEmp.setDownloading(true);
                    new ConnectorSetOrder(order).start();
                    return 2;
                }
            });
            setButtonRight(buttonRight);


        } else {
            Link buttonRight = new Link();
            buttonRight.setTitle("Upraviť");
            // This action only switches the mode: it changes no order data, and the form is shown
            // again with editable components.
            buttonRight.addAction(new Action() {
                @Override
                protected int execute() {
                    setEditable(true);
                     // Requires R.id.content to sit directly inside a ScrollView; if the parent is
                     // another view type, the cast throws.
                     scrollPosition = ((ScrollView) ActivityEmp.getContentView().findViewById(R.id.content).getParent()).getScrollY();
                    show();
                    // The Handler posts to the current thread's looper. The scroll therefore runs
                    // after show() returns and after any work already queued, not during show().
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((ScrollView) ActivityEmp.getContentView().findViewById(R.id.content).getParent()).scrollTo(0,scrollPosition);
                        }
                    });
                    return 2;
                }
            });
            // The edit button is left off for orders whose status is STATE_HANDLED, so a handled
            // order stays read-only.
            if (Orders.getSelectedOrder().status != Order.STATE_HANDLED) {
                setButtonRight(buttonRight);
            }

        }
        // The delete button appears only when the order's technicianId equals its userId, and only
        // if the order is not handled.
        if (Orders.getSelectedOrder().technicianId == Orders.getSelectedOrder().userId) {
            Link buttonLeft = new Link();
            buttonLeft.setTitle("Odstrániť");
            buttonLeft.addAction(new Action() {
                @Override
                protected int execute() {
                    // The actions are added to the dialog's left button after show(): first the
                    // keyboard is hidden, then actionDeleteOrder runs.
                    DialogQuestion deleteOrderQuestion = new DialogQuestion("Naozaj si prajete odstrániť zákazku?");
                    deleteOrderQuestion.show();
                    deleteOrderQuestion.getButtonLeft().addAction(new ActionHideKeyboard());
                    deleteOrderQuestion.getButtonLeft().addAction(actionDeleteOrder);
                    return 2;
                }
            });
            if (Orders.getSelectedOrder().status != Order.STATE_HANDLED) {
                setButtonLeft(buttonLeft);
            }

        }
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Only stores the flag. Components already built keep their old editable state until the form
     * is built again, which is why the edit action calls show() after setting it.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Recomputes visibility from the current picker aliases. Device type "1" shows the vehicle,
     * unit, SIM, spedition and accessory components. Device type "2" shows deviceSn for order
     * types "0", "1" or "3", and oldDeviceSn for types "1" or "2". For example, device "2" with
     * order type "2" shows only oldDeviceSn.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        // This picks serviceType by alias "1", while defineContent set its starting visibility
        // from order type "0".
        serviceType.setVisible(actType.getValue().getAlias().equals("1"));
        removalType.setVisible(actType.getValue().getAlias().equals("2"));
        vehicleKind.setVisible(deviceType.getValue().getAlias().equals("1"));
        vehicleType.setVisible(deviceType.getValue().getAlias().equals("1"));
        ecv.setVisible(deviceType.getValue().getAlias().equals("1"));
        modules.setVisible(deviceType.getValue().getAlias().equals("1"));
        pickerGeretType.setVisible(deviceType.getValue().getAlias().equals("1"));
        geretId.setVisible(deviceType.getValue().getAlias().equals("1"));
        oldGeretId.setVisible(deviceType.getValue().getAlias().equals("1"));
        simProgram.setVisible(deviceType.getValue().getAlias().equals("1"));
        telNum.setVisible(deviceType.getValue().getAlias().equals("1"));
        speditionCompanies.setVisible(deviceType.getValue().getAlias().equals("1"));
        accessories.setVisible(deviceType.getValue().getAlias().equals("1"));
        deviceSn.setVisible(deviceType.getValue().getAlias().equals("2") && (actType.getValue().getAlias().equals("0") || actType.getValue().getAlias().equals("1") || actType.getValue().getAlias().equals("3")));
        oldDeviceSn.setVisible(deviceType.getValue().getAlias().equals("2") && (actType.getValue().getAlias().equals("1") || actType.getValue().getAlias().equals("2")));
        // The unit type picker is the only one checked for a null value before its alias is read.
        // The client and order type aliases below are passed to Orders without such a check, and
        // the client alias may still be the typed text.
        if (pickerGeretType.getValue() != null)  Orders.setSelectedGeretTypeId(pickerGeretType.getValue().getAlias());
        Orders.setSelectedOrderType(actType.getValue().getAlias());
        Orders.setSelectedClientId(pickerClient.getValue().getAlias());
        // highest module type among the selected modules
        geretTypeId = 0;
        // The modules map's values are the lookup keys into Module.modules, and keys with no
        // Module are skipped. For example, selected modules of types 1 and 3 give geretTypeId 3.
        for (Map.Entry<String, String> entry : modules.getValue().entrySet()) {
            String key = entry.getValue();
            Module module = Module.modules.get(key);
                if (module != null) {
                if (module.type > geretTypeId) geretTypeId = module.type;

            }
        }

        // Clears the downloading flag set before ConnectorSetOrder or ConnectorDeleteOrder
        // started, enables the action bar home button and stops the refresh indicator.
        ApplicationEmp.setDownloading(false);
        ActivityEmp.getActivity().getSupportActionBar().setHomeButtonEnabled(true);
        ActivityEmp.stopRefreshing();
    }

    /**
     * Created together with the screen and shared by every delete dialog. It reads
     * Orders.getSelectedOrder() only when it runs, so it deletes whichever order is selected at
     * that moment.
     */
    private Action actionDeleteOrder = new Action() {
        protected int execute() {
            // As with saving, the waiting dialog is shown and the downloading flag is set before
            // the connector thread starts, and onRefresh clears the flag again.
            new ActionDialogWaitingForServer().run();
            ApplicationEmp.setDownloading(true);
            new ConnectorDeleteOrder(Orders.getSelectedOrder()).start();
            return 2;
        }
    };
}
