/*
 * Serializable pair of a fuel volume in litres and an nCount reading, kept in the
 * OrderConfiguration fuel lists.
 */
package sk.zalmezo.emp.entities;

import java.io.Serializable;

public class Fuel implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int litres;
	public int nCount;

	public Fuel (int litres, int nCount)
	{
		this.litres = litres;
		this.nCount = nCount;
	}
}
