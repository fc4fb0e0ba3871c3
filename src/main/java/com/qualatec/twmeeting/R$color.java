package com.qualatec.twmeeting;

/**
 * Color resource ids, type byte 0x06; lookups go by value only.
 */
public final class R$color {
		public static final int off_text=0x7f060001;
		public static final int on_text=0x7f060000;
	}
