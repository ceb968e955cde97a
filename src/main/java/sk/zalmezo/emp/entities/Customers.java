/*
 * Keeps one static customer list for the whole app; getCustomers hands out that live list itself,
 * not a copy.
 */
package sk.zalmezo.emp.entities;

import java.util.ArrayList;

public class Customers
{
	private static ArrayList<Customer> customers = new ArrayList<Customer>();

	public static void clearCustomers()
	{
		customers.clear();
	}

	public static ArrayList<Customer> getCustomers()
	{
		return customers;
	}

	public static void addCustomer(Customer customer)
	{
		customers.add(customer);
	}
}
