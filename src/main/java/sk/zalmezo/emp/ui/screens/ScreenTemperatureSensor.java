/*
 * Shows one temperature sensor of the selected order, either read-only or editable, on the same
 * screen instance. In read-only mode it offers edit and delete buttons, but only while the order
 * status is not STATE_HANDLED. In edit mode it offers save. Edit sets the flag and re-shows the
 * screen so defineContent rebuilds the fields. Save validates the input, checks it against the
 * order's other sensors, writes it into the sensor object and starts the set connector. Delete
 * asks for confirmation before starting the delete connector.
 */
package sk.zalmezo.emp.ui.screens;

import java.util.Map;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.ApplicationEmp;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.entities.TemperatureSensor;
import sk.zalmezo.emp.requester.ConnectorDeleteTemperatureSensor;
import sk.zalmezo.emp.requester.ConnectorSetTemperatureSensor;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.actions.ActionDialogWaitingForServer;
import sk.zalmezo.emp.ui.actions.ActionHideKeyboard;
import sk.zalmezo.emp.ui.components.Field;
import sk.zalmezo.emp.ui.components.Link;
import sk.zalmezo.emp.ui.components.Title;

public class ScreenTemperatureSensor extends Screen 
{
	private TemperatureSensor temperatureSensor;
	private Field sensorNumber;
	private Field crc;
	private Field serialNumber;
	private Field label;
	
	/**
	 * Defaults to false, so the screen opens read-only unless setEditable(true) is called before
	 * show.
	 */
	private boolean editable;
	
	public ScreenTemperatureSensor(TemperatureSensor temperatureSensor)
	{
		this.temperatureSensor = temperatureSensor;
	}

	@Override
	public void defineContent() 
	{
		super.defineContent();
		
		addComponent(new Title("Teplotné čidlo"));
		
		sensorNumber = new Field();
		sensorNumber.setLabel("Číslo senzoru");
		sensorNumber.setHint("Zadajte číslo senzoru");
		sensorNumber.setType(Field.TYPE_NUMERIC);
		sensorNumber.setEditable(isEditable());
		// A stored 0 is shown as an empty field, so a sensor number of 0 cannot be told apart from
		// an unset one; CRC below works the same way.
		sensorNumber.setValue(temperatureSensor.sensorNumber == 0 ? "" : String.valueOf(temperatureSensor.sensorNumber));
		
		addComponent(sensorNumber);
		
		crc = new Field();
		crc.setLabel("CRC");
		crc.setHint("Zadajte CRC");
		crc.setType(Field.TYPE_NUMERIC);
		crc.setEditable(isEditable());
		crc.setValue(temperatureSensor.crc == 0 ? "" : String.valueOf(temperatureSensor.crc));
		
		addComponent(crc);
		
		serialNumber = new Field();
		serialNumber.setLabel("Sériové číslo");
		serialNumber.setHint("Zadajte sériové číslo");
		serialNumber.setEditable(isEditable());
		serialNumber.setValue(temperatureSensor.serialNumber);
		
		addComponent(serialNumber);
		
		label = new Field();
		label.setLabel("Názov");
		label.setHint("Zadajte názov (umiestnenie)");
		label.setEditable(isEditable());
		label.setValue(temperatureSensor.label);
		
		addComponent(label);
		
		if(isEditable())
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
					ScreenTemperatureSensor.this.setEditable(true);
					// Re-showing makes defineContent run again with editable fields and the save
					// button.
					ScreenTemperatureSensor.this.show();
					
					return 2;
				}
			});
			
			if(Orders.getSelectedOrder().status != Order.STATE_HANDLED)
				setButtonRight(link);
		}
		
		if(!isEditable())
		{
			Link link = new Link();
			link.setTitle("Odstrániť");
			link.addAction(new Action()
			{
				@Override
				protected int execute() 
				{
					// The delete action is attached to the dialog's left button, so nothing is
					// deleted until the user confirms.
					DialogQuestion question = new DialogQuestion("Naozaj si prajete odstrániť teplotné čidlo?");
					question.show();
					question.getButtonLeft().addAction(new ActionHideKeyboard());
					question.getButtonLeft().addAction(actionDeleteItem);
					return 2;
				}
			});
			
			if(Orders.getSelectedOrder().status != Order.STATE_HANDLED)
				setButtonLeft(link);
		}
	}

	@Override
	public void onRefresh() 
	{
		super.onRefresh();
		
		ActivityEmp.stopRefreshing();
	}
	
	private Action actionSaveItem = new Action()
	{
		@Override
		protected int execute() 
		{
			if(sensorNumber.getValue().equals(""))
			{
				ActivityEmp.showToast("Číslo senzoru musí byť zadané...");
				return 2;
			}
			
			// At least one of CRC and serial number is required; the sensor number always is.
			if(crc.getValue().equals("") && serialNumber.getValue().equals(""))
			{
				ActivityEmp.showToast("CRC alebo sériové číslo musí byť zadané...");
				return 2;
			}
			
			// A number beyond int range (or a lone sign) is refused before it is compared or stored.
			try
			{
				Integer.valueOf(sensorNumber.getValue());
				if(!crc.getValue().equals(""))
					Integer.valueOf(crc.getValue());
			}
			catch(NumberFormatException e)
			{
				ActivityEmp.showToast("Číslo senzoru a CRC musia byť čísla...");
				return 2;
			}
			
			for(Map.Entry<String, TemperatureSensor> temperatureSensorEntry:Orders.getSelectedOrder().temperatureSensors.entrySet())
			{
				TemperatureSensor currentTemperatureSensor = temperatureSensorEntry.getValue();
				// Comparing by identity skips the sensor being edited, so saving it unchanged does
				// not collide with itself.
				if(currentTemperatureSensor != temperatureSensor)
				{
					// The boxed Integer is unboxed for the comparison, so the values compare as
					// numbers. For example, entering "5" while another sensor has 5 is refused.
					if(Integer.valueOf(sensorNumber.getValue()) == currentTemperatureSensor.sensorNumber)
					{
						ActivityEmp.showToast("Teplotné čidlo s uvedeným číslom už bolo zadané...");
						return 2;
					}
					
					// An empty CRC takes no part in the duplicate check, so several sensors can
					// have no CRC; the serial check below treats empty values the same way.
					if(!crc.getValue().equals(""))
					{
						if(Integer.valueOf(crc.getValue()) == currentTemperatureSensor.crc)
						{
							ActivityEmp.showToast("Teplotné čidlo s uvedeným CRC už bolo zadané...");
							return 2;
						}
					}
					
					if(!serialNumber.getValue().equals("") && serialNumber.getValue().equals(currentTemperatureSensor.serialNumber))
					{
						ActivityEmp.showToast("Teplotné čidlo s uvedeným sériovým číslom už bolo zadané...");
						return 2;
					}
				}
			}
			
			// The sensor is changed only after every check has passed, so rejected input leaves it
			// untouched.
			temperatureSensor.sensorNumber = Integer.valueOf(sensorNumber.getValue());
			
			// An empty CRC is stored as 0, the value that shows as an empty field.
			if(!crc.getValue().equals(""))
				temperatureSensor.crc = Integer.valueOf(crc.getValue());
			else
				temperatureSensor.crc = 0;
			
			temperatureSensor.serialNumber = serialNumber.getValue();
			temperatureSensor.label = label.getValue();
			
			new ActionDialogWaitingForServer().run();
			ApplicationEmp.setDownloading(true);
			// The edited sensor object itself is handed to the connector.
			new ConnectorSetTemperatureSensor(temperatureSensor).start();
			return 2;
		}
	};
	
	private Action actionDeleteItem = new Action()
	{
		@Override
		protected int execute() 
		{
			new ActionDialogWaitingForServer().run();
			ApplicationEmp.setDownloading(true);
			new ConnectorDeleteTemperatureSensor(temperatureSensor).start();
			return 2;
		}
	};

	public boolean isEditable() 
	{
		return editable;
	}

	public void setEditable(boolean editable) 
	{
		this.editable = editable;
	}
}
