/*
 * Holds the update server base address and the file names used by the update code; the fields that
 * are not final can be reassigned at runtime.
 */
package com.qualatec.update;

public class Constants {
     public static String SERVER_URL = "http://192.168.1.1/twmeeting/";

    public static final String PACKAGENAME = "com.qualatec.twmeeting";

    public static final String UPDATE_VERJSON = "ver.json";
    public static final String UPDATE_LOG = "update_log.json";

    public static String UPDATE_APKNAME = "TwMeeting.apk";
    public static String UPDATE_SAVENAME = "updateapk_twmeeting.apk";
}
