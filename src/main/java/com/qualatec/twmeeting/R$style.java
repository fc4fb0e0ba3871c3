package com.qualatec.twmeeting;

/**
 * Style ids, type byte 0x09, the kind setTheme and theme-taking constructors accept. Line order
 * differs from value order.
 */
public final class R$style {
		public static final int AppBaseTheme=0x7f090000;
		public static final int AppTheme=0x7f090001;
		public static final int CustDialog=0x7f090003;
		public static final int MyCheckBox=0x7f090004;
		public static final int MyDialog=0x7f090002;
		public static final int Theme_NoBackground=0x7f090006;
		public static final int Theme_empty=0x7f090005;
		public static final int Theme_meeting=0x7f090007;
	}
