/*
 * Serializable invoice line that points to a store card by id, name and type, with an amount that
 * starts at 1, a serial number and a note.
 */
package sk.zalmezo.emp.entities;

import java.io.Serializable;

public class InvoiceItem implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public int id = 0;
	public String storeCardId = "";
	public String storeCardName = "";	
	public int storeCardType = 0;
	public int amount = 1;
	public String serialNumber = "";
	public String note = "";

}
