package sk.zalmezo.emp.entities;

/**
 * Pairs a litre value with its nCount; both stay public and mutable.
 */
public class Fuel 
{
	public int litres;
	public int nCount;

	public Fuel (int litres, int nCount)
	{
		this.litres = litres;
		this.nCount = nCount;
	}
}
