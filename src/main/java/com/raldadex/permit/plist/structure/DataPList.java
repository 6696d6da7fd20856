/*
 * Key names "Name" and "Task", the same as the two fields of ProcessTask.
 */
package com.raldadex.permit.plist.structure;

public interface DataPList {
	public static final String Name = "Name";
	public static final String Task = "Task";
}
