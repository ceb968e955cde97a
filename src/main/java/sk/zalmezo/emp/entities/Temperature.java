/*
 * Serializable temperature entry with an id, a crc string, a canal number and a description, all
 * set through the single constructor; OrderConfiguration keeps a list of these.
 */
package sk.zalmezo.emp.entities;

import java.io.Serializable;

public class Temperature implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int id;
	public String crc;
	public int canal;
	public String description;
	
	public Temperature(int id, String crc, int canal, String description)
	{
		this.id = id;
		this.crc = crc;
		this.canal = canal;
		this.description = description;
	}


}
