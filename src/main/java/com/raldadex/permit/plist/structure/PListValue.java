/*
 * String values and codes used in task property lists: step type names, an end marker and input
 * keyboard kinds.
 */
package com.raldadex.permit.plist.structure;

public interface PListValue {
	/**
	 * Each type name has an int code from 0 to 6 in the same order, so Options is 2 and Form is 6.
	 */
	public interface Type {
		public static final String Input = "Input";
		public static final String Image = "Image";
		public static final String Options = "Options";
		public static final String Boolean = "Boolean";
		public static final String Notice = "Notice";
		public static final String Custom = "Custom";
		public static final String Form = "Form";
		
		public static final int TYPE_INPUT = 0;
		public static final int TYPE_IMAGE = 1;
		public static final int TYPE_OPTIONS = 2;
		public static final int TYPE_BOOLEAN = 3;
		public static final int TYPE_NOTICE = 4;
		public static final int TYPE_CUSTOM = 5;
		public static final int TYPE_FORM = 6;
	}
	
	public static final String EndYes = "EndYes";
	
	/**
	 * Keyboard values; the constant Id holds the string "IdNumber", not "Id".
	 */
	public interface Input {
		public static final String Number = "Number";
		public static final String Email = "Email";
		public static final String Id = "IdNumber";
	}
}
