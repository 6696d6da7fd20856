/*
 * Form data for the main applicant; boxed fields start null to mean unanswered.
 */
package com.raldadex.permit.plist.structure;

public class WritePersonMain {
	public Boolean CollectiveRegisteredResidence = null;
	public Boolean RegisteredResidenceOwner = null;
	public String Email = "";
	public String IdNumber = "";
	public String Name = "";
	public Integer PropertyProofWay = null;
	public String Telephone = "";
}
