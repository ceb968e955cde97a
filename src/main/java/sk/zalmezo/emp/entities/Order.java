/*
 * Serializable work order for a technician, holding client, vehicle, device and scheduling data
 * plus maps of invoice items, fuel calibrations, temperature sensors, photos and modules keyed by
 * string. The two getters turn the status and order type codes into display labels. compareTo
 * orders by the arranged date, falls back to the suggested date plus time, and puts undated orders
 * last. The Bitmap and View fields are transient, so serialization drops them and they must be
 * rebuilt afterwards.
 */
package sk.zalmezo.emp.entities;

import android.graphics.Bitmap;
import android.view.View;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class Order implements Serializable, Comparable<Order>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Status codes read by getStatusString; 10 lies outside the 1 to 7 run and is the default
	 * status of a new order.
	 */
	public static final int STATE_NEW = 1;
	public static final int STATE_RELEASED = 2;
	public static final int STATE_PLANNED = 3;
	public static final int STATE_IN_PROGRESS = 4;
	public static final int STATE_HANDLED = 5;
	public static final int STATE_SENT = 6;
	public static final int STATE_CLOSED = 7;
	public static final int STATE_RELEASED_ON_TECHNICIAN = 10;
	
	public int id = 0;
	public int technicianId;
	public int userId;
	public String orderNumber = "";
	/**
	 * Default 3 matches no case in getOrderTypeString, so a new order shows the default label
	 * until it is set to 0, 1 or 2.
	 */
	public int orderType = 3;
	public int clientId = 0;
	public String clientName = "";
	
	public int serviceType = 0;
	public int removalType = 1;
	public int deviceType = 1;
	public String attendanceDeviceId = "";
	public String attendanceDeviceSn = "";
	public String attendanceOldDeviceId = "";
	public String attendanceOldDeviceSn = "";
	public int attendanceDeviceModel = 0;
	
	public int oldGeretId;
	public String defectDescription = "";
	public String contact = "";
	public String phoneNumber = "";
	public String contact2 = "";
	public String phoneNumber2 = "";
	public String place = "";
	public int geretTypeId;
	public int simProgram;
	public String vehicleKind = "";
	public int vehicleType = 99;
	public String rn = "";
	public String simTelNum = "";
	public String accessories = "";
	
	public long arrangedDate;
	public String arrangedDateText;
	
	public long suggestedDateStart;
	public long suggestedDateEnd;
	public long suggestedTimeStart;
	public long suggestedTimeEnd;
	public String suggestedDates;
	public String suggestedTimes;
	
	public int geretId;
	public long executionDate; 
	public String note = "";
	public int status = STATE_RELEASED_ON_TECHNICIAN;
	public Documentation documentation;
	public LinkedHashMap<String, InvoiceItem> invoiceItems = new LinkedHashMap<String, InvoiceItem>();
	public LinkedHashMap<String, FuelCalibration> fuelCalibrations = new LinkedHashMap<String, FuelCalibration>();
	public LinkedHashMap<String, TemperatureSensor> temperatureSensors = new LinkedHashMap<String, TemperatureSensor>();
	
	public LinkedHashMap<String, Photo> photos = new LinkedHashMap<String, Photo>();

	public LinkedHashMap<String, String> modules = new LinkedHashMap<String, String>();
	
	/**
	 * Transient: not written during serialization, so it is null after an order is read back.
	 */
	public transient Bitmap scheme;
	
	public LinkedHashMap<String, String> spedition_companies;
	public LinkedHashMap<String, String> speditionCompanies = new LinkedHashMap<String, String>();
	
	public transient View view;
	
	/**
	 * Maps each STATE_ constant to its label; any other value yields a question mark.
	 */
	public String getStatusString()
	{
		switch (this.status)
		{
			case STATE_NEW: return "Nová";
			case STATE_RELEASED: return "Vyskladnená";
			case STATE_RELEASED_ON_TECHNICIAN: return "Vyskladnená na technika";
			case STATE_PLANNED: return "Naplánovaná";
			case STATE_IN_PROGRESS: return "Rozpracovaná";
			case STATE_HANDLED: return "Vybavená";
			case STATE_SENT: return "Odoslaná";
			case STATE_CLOSED: return "Uzatvorená";
			default: return "?";
		}
	}
	
	public String getOrderTypeString()
	{
		switch (this.orderType)
		{
			case 0: return "Montáž";
			case 1: return "Servis";
			case 2: return "Demontáž";
			default: return "Nešpecifikovaná";
		}
	}

	/**
	 * Sorts by when the order is due: arrangedDate if it is nonzero, otherwise suggestedDateStart
	 * plus suggestedTimeStart. For example, arrangedDate 0 with a date start of 1000 and a time
	 * start of 200 gives 1200, which sorts before an order arranged at 1500. A key of 0 counts as
	 * undated and sorts after every dated order, and two undated orders compare equal.
	 */
	@Override
	public int compareTo(Order another)
	{
		long currentSuggestedDate;
		long anotherSuggestedDate;
		if (this.arrangedDate != 0) currentSuggestedDate = this.arrangedDate;
		else currentSuggestedDate = this.suggestedDateStart + this.suggestedTimeStart;
		if (another.arrangedDate != 0) anotherSuggestedDate = another.arrangedDate;
		else anotherSuggestedDate = another.suggestedDateStart + another.suggestedTimeStart;
		if (currentSuggestedDate == 0 && anotherSuggestedDate == 0) return 0;
		if (currentSuggestedDate == 0) return 1;
		if (anotherSuggestedDate == 0) return -1;
		if (currentSuggestedDate < anotherSuggestedDate) return -1;
		else if (currentSuggestedDate > anotherSuggestedDate) 	return 1;
		return 0;
	}
}
