package com.qualatec.twmeeting;

/**
 * Dimension resource ids, type byte 0x07, entries 0 and 1.
 */
public final class R$dimen {
		public static final int activity_horizontal_margin=0x7f070000;
		public static final int activity_vertical_margin=0x7f070001;
	}
