/*
 * Serializable record of the work done on an order, held in Order.documentation: execution time,
 * distance and duration, vehicle and device identifiers, antenna and probe details, flags for
 * connected equipment, and an additional device with its on and off voltages.
 */
package sk.zalmezo.emp.entities;

import java.io.Serializable;

public class Documentation implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts false for every new instance, and nothing in this class sets it.
	 */
	public boolean alreadyExist = false;
	
	public long executionDate;
	public double driveDistance; 
	public long duration;
	public String vin;
	public String serviceDescription;
	public String defectDescription;

	public int odometer;

	public String terminalImei;
	public String midImei; 

	public String gsmAntenna; 
	public String gpsAntenna; 
	public int probeCount;
	public int probe1Length; 
	public int probe2Length;

	public boolean terminal;
	public boolean mid;
	public boolean externalOpto;
	public boolean ids;
	public boolean canBus;
	public boolean d8;

	public boolean driverRegistration;
	public boolean driverRegistrationBuzzer;
	public boolean impulses; 
	
	public double additionalDeviceVoltageOn; 
	public double additionalDeviceVoltageOff; 
	public String additionalDeviceName;


}
