/*
 * Name and task of one process entry, read with the keys in DataPList.
 */
package com.raldadex.permit.plist.structure;

public class ProcessTask {
	public String Name = "";
	public String Task = "";
}
