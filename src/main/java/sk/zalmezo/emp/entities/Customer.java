/*
 * A plain customer record holding the numeric id and the display name.
 */
package sk.zalmezo.emp.entities;

public class Customer
{
	public int id;
	public String name;
}
