/*
 * Plain id and name pair; the empty constructor leaves id at 0 and name null.
 */
package sk.zalmezo.emp.entities;

public class SpeditionCompany
{
	public int id;
	public String name;
	
	public SpeditionCompany(int id, String name)
	{
		this.id = id;
		this.name = name;
	}
	
	public SpeditionCompany()
	{
		
	}
}
