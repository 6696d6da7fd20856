/*
 * Holds one step of a task flow read from a property list: its question, type, navigation targets,
 * validation pattern and message, and display texts. Each field name matches a key constant in
 * TaskPList.Task. Strings default to "", so unset keys read as empty rather than null. Options
 * holds choices that each carry their own Next.
 */
package com.raldadex.permit.plist.structure;

import java.util.ArrayList;
import java.util.List;

public class ActualTask {
	public String Question = "";
	public String Type = "";
	public String DataKey = "";
	public String TotalStep = "";
	public String CurrentStep = "";
	public String Prev = "";
	public String Next = "";
	public String NextYes = "";
	public String NextNo = "";
	public String Tip = "";
	public String Tips = "";
	public String Pattern = "";
	public String ValidateMessage = "";
	public String Keyboard = "";
	public String SkipTo = "";
	public String Link = "";
	public String Notice = "";
	public String Hint = "";
	public String Sample = "";
	public String CustomId = "";
	public String TaskPerson = "";
	public static class Option {
		public String Name = "";
		public String Value = "";
		public String Next = "";
		
	}
	public List<Option> Options = new ArrayList<Option>();
	
	/**
	 * One element of Fields; its members match the keys in TaskPList.Task.Field.
	 */
	public static class Filed {
		public String Type = "";
		public String Question = "";
		public String DataKey = "";
		public String Keyboard = "";
		public String Hint = "";
		public String Icon = "";
		public String Pattern = "";
	}
	public List<Filed> Fields = new ArrayList<Filed>();
}
