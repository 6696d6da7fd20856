/*
 * Form data for an additional applicant. Boxed Boolean and Integer fields stay null until
 * answered, so "not set" is distinct from false or 0.
 */
package com.raldadex.permit.plist.structure;

public class WritePersonAdd {
	public Boolean CollectiveRegisteredResidence = null;
	public Boolean RegisteredResidenceOwner = null;
	public String Email = "";
	public String IdNumber = "";
	public String Name = "";
	public Integer PropertyProofWay = null;
	public String Telephone = "";
	public String RelationshipWithMainApplier = "";
	public Integer Relative_RelationshipProofWay = null;
}
