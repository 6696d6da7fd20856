/*
 * Form data for an emergency contact, including living address and residence answers. Boxed fields
 * are null until answered, and strings start empty.
 */
package com.raldadex.permit.plist.structure;

public class WritePersonEmergency {
	public Boolean CollectiveRegisteredResidence = null;
	public Boolean RegisteredResidenceOwner = null;
	public String LivingAddress = "";
	public String Telephone = "";
	public String IdNumber = "";
	public String Name = "";
	public String RelationshipWithMainApplier = "";
	public Integer Relative_RelationshipProofWay = null;
	public Boolean SharedResidence = null;
	public Integer OriginResidenceType = null;
	public String Email = "";
}
