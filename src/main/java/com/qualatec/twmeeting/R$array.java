package com.qualatec.twmeeting;

/**
 * Array resource ids, type byte 0x05; menu_order_items is entry 0.
 */
public final class R$array {
		public static final int menu_order_items=0x7f050000;
	}
