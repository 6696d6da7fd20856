/*
 * Request holding only an email string, empty by default, with no login fields.
 */
package com.raldadex.permit.http.request;

public class Forget{
	public String email = "";
}
