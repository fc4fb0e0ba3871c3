package com.qualatec.twmeeting;

public final class R$styleable {
		/**
		 * Attr ids stay in ascending order, so textOn is index 0 and textOff is index 1.
		 */
		public static final int[] switchbutton=new int[]{0x7f010000,0x7f010001};
		public static final int switchbutton_textOff=1;
		public static final int switchbutton_textOn=0;
	}
