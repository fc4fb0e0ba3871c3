package com.qualatec.twmeeting;

/**
 * XML resource id, type byte 0x04; meetingconfig is entry 0.
 */
public final class R$xml {
        public static final int meetingconfig = 0x7f040000;
    }
