/*
 * Same fields as WritePersonMain: contact details plus boxed answers that are null until set.
 */
package com.raldadex.permit.plist.structure;

public class WriteProgress {
	public Boolean CollectiveRegisteredResidence = null;
	public Boolean RegisteredResidenceOwner = null;
	public String Email = "";
	public String IdNumber = "";
	public String Name = "";
	public Integer PropertyProofWay = null;
	public String Telephone = "";
}
