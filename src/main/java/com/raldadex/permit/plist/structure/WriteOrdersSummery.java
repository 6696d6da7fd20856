/*
 * Summary of an order: its name, applicants (each with name, type and relationship), travel dates
 * and contact details. The dates stay null until they are set.
 */
package com.raldadex.permit.plist.structure;

import java.util.ArrayList;
import java.util.Date;

public class WriteOrdersSummery {
	public static class Add {
		public String Name = "";
		public String Type = "";
		public String Relationship = "";
	}

	public String Name = "";
	public ArrayList<WriteOrdersSummery.Add> Applicants = new ArrayList<WriteOrdersSummery.Add>(); //申请人
	public Date TravelBeginDate;
	public Date TravelEndDate;
	public String Email = "";
	public String Telephone = "";
	
}
