/*
 * Shows one invoiced material item of the selected order and lets the user edit, save or delete
 * it. defineContent builds a store card picker, a count field, a serial number picker and a note
 * field from the InvoiceItem given to the constructor. An editable screen offers a save button; a
 * read-only one offers edit and delete buttons, which are hidden while the order is handled.
 * Picking a store card writes its id, name and type into the item at once and switches between
 * count and serial input. Save copies the other fields into the same item for
 * ConnectorSetInvoiceItem, and delete, after a confirmation dialog, sends it to
 * ConnectorDeleteInvoiceItem.
 */
package sk.zalmezo.emp.ui.screens;

import android.view.View;
import android.widget.AdapterView;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.ApplicationEmp;
import sk.zalmezo.emp.autocomplete.AdapterStoreCardSns;
import sk.zalmezo.emp.autocomplete.AdapterStoreCards;
import sk.zalmezo.emp.entities.InvoiceItem;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.requester.ConnectorDeleteInvoiceItem;
import sk.zalmezo.emp.requester.ConnectorSetInvoiceItem;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.actions.ActionDialogWaitingForServer;
import sk.zalmezo.emp.ui.actions.ActionHideKeyboard;
import sk.zalmezo.emp.ui.components.AutoComplete;
import sk.zalmezo.emp.ui.components.Field;
import sk.zalmezo.emp.ui.components.Link;
import sk.zalmezo.emp.ui.components.PickerItem;
import sk.zalmezo.emp.ui.components.Title;

public class ScreenInvoiceItem extends Screen
{
    /**
     * The item being shown. The pickers write into it as soon as a choice is made and save writes
     * the rest, so the object the caller passed in is changed in place.
     */
    private InvoiceItem orderItem;
    private Field fieldCount;
    private Field fieldNote;
    private AutoComplete pickerStoreCard;
    private AutoComplete pickerSn;
    /**
     * Defaults to false, so the screen is read-only unless setEditable(true) is called before
     * defineContent reads the flag.
     */
    private boolean editable;

    public ScreenInvoiceItem(InvoiceItem orderItem)
    {
        this.orderItem = orderItem;
    }
    
    @Override
    public void defineContent()
    {
        super.defineContent();

        addComponent(new Title("Použitý materiál"));

        pickerStoreCard = new AutoComplete();
        pickerStoreCard.setLabel("Skladová karta");
        pickerStoreCard.setHint("Zadajte skladovú kartu");
        pickerStoreCard.setAdapter(new AdapterStoreCards(ActivityEmp.getActivity()));
        // This listener uses pickerSn and fieldCount, which are created further down. It runs only
        // when the user picks an entry, and by then both exist.
        pickerStoreCard.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                PickerItem selectedPickerItem = (PickerItem) parent.getItemAtPosition(position);

                orderItem.storeCardId = selectedPickerItem.getAlias();
                orderItem.storeCardName = selectedPickerItem.getName();
                orderItem.storeCardType = selectedPickerItem.getType();

                pickerStoreCard.setValue(selectedPickerItem);

                // Store card types 1 and 2 are picked by serial number, with a count of one
                if (orderItem.storeCardType == 1 || orderItem.storeCardType == 2)
                {
                    pickerSn.setVisible(true);
                    pickerSn.setAdapter(new AdapterStoreCardSns(ActivityEmp.getActivity(), orderItem.storeCardId));
                    
                    fieldCount.setVisible(false);
                    fieldCount.setValue("1");
                }
                else
                {
                    pickerSn.setVisible(false);
                    fieldCount.setVisible(true);
                    
                    // Clearing the serial picker makes save read an empty alias from it, so a card
                    // without serials does not keep the serial of a card picked earlier.
                    pickerSn.setValue(new PickerItem("", ""));
                }
            }
        });
        pickerStoreCard.setEditable(isEditable());

        PickerItem selectedPickerItem = new PickerItem(orderItem.storeCardName, orderItem.storeCardId);
        pickerStoreCard.setValue(selectedPickerItem);

        addComponent(pickerStoreCard);
        
        fieldCount = new Field();
        fieldCount.setLabel("Počet");
        fieldCount.setHint("Zadajte počet položiek");
        fieldCount.setType(Field.TYPE_NUMERIC);
        fieldCount.setEditable(isEditable());
        // An amount of 0 shows as an empty field, so a new item shows its hint instead; an amount
        // of 5 shows as 5.
        fieldCount.setValue(orderItem.amount == 0 ? "" : "" + orderItem.amount);
        // The count is visible only for items without a serial number, the reverse of the serial
        // picker's visibility set below.
        fieldCount.setVisible(orderItem.serialNumber.equals(""));

        addComponent(fieldCount);

        pickerSn = new AutoComplete();
        pickerSn.setLabel("Sériové číslo");
        pickerSn.setHint("Zadajte sériové číslo");
        // The serial list is filtered by the current store card id. Picking another card replaces
        // this adapter in the card listener.
        pickerSn.setAdapter(new AdapterStoreCardSns(ActivityEmp.getActivity(), orderItem.storeCardId));
        pickerSn.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                PickerItem selectedPickerItem = (PickerItem) parent.getItemAtPosition(position);

                orderItem.serialNumber = selectedPickerItem.getAlias();
                pickerSn.setValue(selectedPickerItem);
            }
        });
        pickerSn.setEditable(isEditable());
        
        // The serial number is used as both label and value.
        selectedPickerItem = new PickerItem(orderItem.serialNumber, orderItem.serialNumber);
        pickerSn.setValue(selectedPickerItem);
        pickerSn.setVisible(!orderItem.serialNumber.equals(""));

        addComponent(pickerSn);

        fieldNote = new Field();
        fieldNote.setLabel("Poznámka");
        fieldNote.setHint("Zadajte poznámku");
        fieldNote.setEditable(isEditable());
        fieldNote.setValue(orderItem.note);

        addComponent(fieldNote);

        // Editable screens get only a save button. Read-only screens get edit and delete buttons,
        // both hidden once the selected order is handled.
        if (isEditable())
        {
            Link link = new Link();
            link.setTitle("Uložiť");
            link.addAction(new ActionHideKeyboard());
            link.addAction(actionSaveItem);
            
            setButtonRight(link);
        }
        else
        {
            Link link = new Link();
            link.setTitle("Upraviť");
            link.addAction(new Action()
            {
                @Override
                protected int execute()
                {
                    // The flag is set before show() is called again, because defineContent reads
                    // isEditable() to build the editable form.
                    setEditable(true);
                    show();

                    return 2;
                }
            });

            if (Orders.getSelectedOrder().status != Order.STATE_HANDLED)
                setButtonRight(link);
        }

        if (!isEditable())
        {
            Link link = new Link();
            link.setTitle("Odstrániť");
            link.addAction(new Action()
            {
                @Override
                protected int execute()
                {
                    DialogQuestion question =
                            new DialogQuestion("Naozaj si prajete odstrániť fakturovanú položku?");
                    // The deletion runs only from the dialog's confirm button, which gets its
                    // actions here; this link itself deletes nothing.
                    question.show();

                    question.getButtonLeft().addAction(new ActionHideKeyboard());
                    question.getButtonLeft().addAction(actionDeleteItem);

                    return 2;
                }
            });

            if (Orders.getSelectedOrder().status != Order.STATE_HANDLED)
                setButtonLeft(link);
        }
    }

    public boolean isEditable()
    {
        return editable;
    }

    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    @Override
    public void onRefresh()
    {
        // Nothing is reloaded here; the refresh indicator stops right after the base refresh.
        super.onRefresh();
        ActivityEmp.stopRefreshing();
    }

    /**
     * A field initializer, so it already exists when defineContent attaches it to the save link.
     */
    private Action actionSaveItem = new Action()
    {
        @Override
        protected int execute()
        {
            // An empty count is rejected here. Text that Integer.valueOf cannot parse, such as
            // non-digits or values beyond int range, is rejected below before the item changes.
            if (fieldCount.getValue().equals(""))
            {
                ActivityEmp.showToast("Počet položiek musí byť zadaný...");
                return 2;
            }

            try
            {
                orderItem.amount = Integer.valueOf(fieldCount.getValue());
            }
            catch (NumberFormatException e)
            {
                ActivityEmp.showToast("Počet položiek musí byť číslo...");
                return 2;
            }

            // Store card type is not copied here; it was set in the card picker's listener when
            // the card was chosen.
            orderItem.storeCardId = pickerStoreCard.getValue().getAlias();
            orderItem.storeCardName = pickerStoreCard.getValue().getName();
            orderItem.serialNumber = pickerSn.getValue().getAlias();
            orderItem.note = fieldNote.getValue();

            // The waiting dialog and the downloading flag are set before the connector starts, so
            // both are in place before its request runs.
            new ActionDialogWaitingForServer().run();
            ApplicationEmp.setDownloading(true);

            new ConnectorSetInvoiceItem(orderItem).start();

            return 2;
        }
    };

    /**
     * Runs only from the confirmation dialog. The item is sent as it stands, without reading any
     * fields.
     */
    private Action actionDeleteItem = new Action()
    {
        @Override
        protected int execute()
        {
            new ActionDialogWaitingForServer().run();
            ApplicationEmp.setDownloading(true);

            new ConnectorDeleteInvoiceItem(orderItem).start();

            return 2;
        }
    };
}
