/*
 * Key strings for reading a task property list. The top level uses Entry, NavTitle and Tasks, and
 * each step under Tasks uses the keys in Task. The nested interfaces follow the data's nesting, so
 * Option and Field name the keys inside each element of the Options and Fields arrays.
 */
package com.raldadex.permit.plist.structure;

public interface TaskPList {
		public static final String Entry = "Entry";
		public static final String NavTitle = "NavTitle";
		public static final String Tasks = "Tasks";
		
		/**
		 * Keys of one step; each matches the field of the same name in ActualTask.
		 */
		public interface Task {
			public static final String Question = "Question";
			public static final String Type = "Type";
			public static final String DataKey = "DataKey";
			public static final String TotalStep = "TotalStep";
			public static final String CurrentStep = "CurrentStep";
			public static final String Prev = "Prev";
			public static final String Next = "Next";
			public static final String NextYes = "NextYes";
			public static final String NextNo = "NextNo";
			public static final String Tip = "Tip";
			public static final String Tips = "Tips";
			public static final String Pattern = "Pattern";
			public static final String ValidateMessage = "ValidateMessage";
			public static final String Keyboard = "Keyboard";
			public static final String SkipTo = "SkipTo";
			public static final String Link = "Link";
			public static final String Notice = "Notice"; 
			public static final String Hint = "Hint";
			public static final String Sample = "Sample";
			public static final String CustomId = "CustomId";
			public static final String TaskPerson = "TaskPerson";
			public static final String Options = "Options";
			/**
			 * Keys of one element of Options, matching ActualTask.Option. Each choice has its own
			 * Next key alongside the step-level Next.
			 */
			public interface Option {
				public static final String Name = "Name";
				public static final String Value = "Value";
				public static final String Next = "Next";
			}
			public static final String Fields = "Fields";
			/**
			 * Keys of one element of Fields, matching the members of ActualTask.Filed.
			 */
			public interface Field {
				public static final String Type = "Type";
				public static final String Question = "Question";
				public static final String DataKey = "DataKey";
				public static final String Keyboard = "Keyboard";
				public static final String Hint = "Hint";
				public static final String Icon = "Icon";
				public static final String Pattern = "Pattern";
				
			}
		}
	}
