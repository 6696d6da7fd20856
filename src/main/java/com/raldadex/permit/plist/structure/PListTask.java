/*
 * Parsed task flow: its Entry, NavTitle and ActualTask steps keyed by string.
 */
package com.raldadex.permit.plist.structure;

import java.util.HashMap;

public class PListTask {
	public String Entry = ""; 
	public String NavTitle = "";
	public HashMap<String, ActualTask> Tasks = new HashMap<String, ActualTask>(); 
}
