/*
 * Serializable sensor record with a numeric crc, serial number, sensor number and label, which
 * start at zero or an empty string; Order keeps these in a map.
 */
package sk.zalmezo.emp.entities;

import java.io.Serializable;

public class TemperatureSensor implements Serializable
{
	
	private static final long serialVersionUID = 1L;

	public int id = 0;
	public int crc = 0;
	public String serialNumber = "";
	public int sensorNumber = 0;
	public String label = "";

}
