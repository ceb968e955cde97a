/*
 * Process-wide static holder for the loaded orders and the current selection. Orders sit in an
 * insertion-ordered map keyed by the string form of their id, so addOrder with an id already
 * present replaces the earlier entry, and getOrderById looks up by that same key. Each selection
 * field has its own setter and getter. clearOrders empties the map but leaves the selection
 * untouched.
 */
package sk.zalmezo.emp.entities;

import java.util.LinkedHashMap;

public class Orders
{
	private static LinkedHashMap<String, Order> orders = new LinkedHashMap<String, Order> ();
	private static Order selectedOrder;
	private static String selectedGeretTypeId;
	private static String selectedOrderType;
	private static String selectedClientId;
	
	
	public static void clearOrders()
	{
		orders.clear();
	}
	
	/**
	 * Returns the live map, so changes made by the caller change the shared state.
	 */
	public static LinkedHashMap<String, Order> getOrders()
	{
		return orders;
	}	
	
	public static void addOrder(Order order)
	{
		orders.put(String.valueOf(order.id), order);
	}	
	
	public static boolean isOrderSelected()
	{
		return (selectedOrder != null);
	}	
	
	public static Order getSelectedOrder()
	{
		return selectedOrder;
	}

	public static void setSelectedOrder(Order selectedOrder)
	{
		Orders.selectedOrder = selectedOrder;
	}

	public static String getSelectedGeretTypeId()
	{
		return selectedGeretTypeId;
	}

	public static void setSelectedGeretTypeId(String selectedGeretTypeId)
	{
		Orders.selectedGeretTypeId = selectedGeretTypeId;
	}

	public static Order getOrderById(int orderId)
	{
		return orders.get(String.valueOf(orderId));
	}

	public static String getSelectedOrderType()
	{
		return selectedOrderType;
	}

	public static void setSelectedOrderType(String selectedOrderType)
	{
		Orders.selectedOrderType = selectedOrderType;
	}

	public static String getSelectedClientId()
	{
		return selectedClientId;
	}

	public static void setSelectedClientId(String selectedClientId)
	{
		Orders.selectedClientId = selectedClientId;
	}
}
