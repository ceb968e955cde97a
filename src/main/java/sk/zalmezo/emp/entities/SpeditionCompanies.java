/*
 * Static list of spedition companies shared by the process; add appends without checking for
 * duplicates, clear empties it, and the getter returns the live list.
 */
package sk.zalmezo.emp.entities;

import java.util.ArrayList;

public class SpeditionCompanies
{
	private static ArrayList<SpeditionCompany> companies = new ArrayList<SpeditionCompany>();
	
	public static void clearSpeditionCompanies()
	{
		companies.clear();
	}
	
	public static ArrayList<SpeditionCompany> getSpeditionCompanies()
	{
		return companies;
	}	
	
	public static void addSpeditionCompany(SpeditionCompany company)
	{
		companies.add(company);
	}	
}
