/*
 * Holds an order's name and id, both empty strings by default.
 */
package com.raldadex.permit.bean;

public class Order {
	public String name = "";
	public String orderId = "";
}
