/*
 * Serializable installation settings for a vehicle unit: identifiers, antenna and device types,
 * cable colours for optional inputs paired with the flags that turn them on, fuel probe count and
 * lengths, connection and check options, and lists of temperature entries and fuel readings.
 */
package sk.zalmezo.emp.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderConfiguration implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String ecv = "";
	public int vehicleType = 0;
	public int deviceType = 0;
	public int gpsAntenaType = 0;
	public int gsmAntenaType = 0;
	public String deviceSN = "";

	public int cableColorEngineDetection = 0;

	public boolean isAttachment = false;
	public int cableColorAttachment = 0;

	public boolean isPrivateDrive = false;
	public int cableColorPrivateDrive = 0;

	public boolean isPanicButton = false;
	public int cableColorPanicButton = 0;

	public boolean isDoorSensor = false;
	public int cableColorDoorSensor = 0;

	public boolean isTemperatureSensor = false;

	public int fuelSondsCount = 1;
	public int fuelSond1Length = 0;
	public int fuelSond2Length = 0;

	public int currentFuelSond = 0;
	public int currentFuelLitres = 0;
	public int currentNcount =0;

	public boolean hasCan = false;
	public boolean hasTachograf = false;
	public boolean hasIbutton = false;
	public boolean hasMid = false;

	/**
	 * The iButton check starts off while its beep, blink and logout options start on, with a
	 * logout timeout of 5.
	 */
	public boolean checkIbutton = false;
	public boolean checkIbuttonBeep = true;
	public boolean checkIbuttonBlink = true;
	public boolean checkIbuttonLogout = true;
	public int ibuttonLogoutTimeout = 5; 

	public boolean checkIds = false;	
	public boolean checkTachograf = true;	
	public int tachografConstant = 4000;

	/**
	 * Each list starts empty rather than null, so callers can add to it without a null check.
	 */
	public ArrayList<Temperature> temperatures = new ArrayList<Temperature>();
	public ArrayList<Fuel> fuels1 = new ArrayList<Fuel>();
	public ArrayList<Fuel> fuels2 = new ArrayList<Fuel>();
}
