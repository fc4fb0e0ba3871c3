package com.qualatec.twmeeting;

/**
 * These values must equal the switchbutton entries in R$styleable, in that order.
 */
public final class R$attr {
		public static final int textOff=0x7f010001;
		/**
		 * textOn has the lower id, so it is index 0 in R$styleable.switchbutton.
		 */
		public static final int textOn=0x7f010000;
	}
