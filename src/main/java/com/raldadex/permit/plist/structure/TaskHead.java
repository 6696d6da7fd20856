/*
 * Entry point and navigation title of a task flow, both empty by default.
 */
package com.raldadex.permit.plist.structure;

public class TaskHead {
	public String Entry = "";
	public String NavTitle = "";
}
