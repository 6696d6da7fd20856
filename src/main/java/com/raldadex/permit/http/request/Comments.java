/*
 * Default query values for a comment list: rateable type, id and limit.
 */
package com.raldadex.permit.http.request;

public class Comments {
	public String rateable_type = "Tour";
	public String rateable_id = "V-80P_8ejs8";
	public String limit = "20";
}
