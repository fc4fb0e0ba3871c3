/*
 * Reads single values from config.properties, loaded as a classpath resource, and returns them as
 * a string, int or long. Each getter calls readProperies, so the file is reloaded on every lookup,
 * and changes to the resource appear on the next call. Missing or empty numeric values come back
 * as 0, not null.
 */
package com.qualatec.twmeeting.room;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取config.properties中的key/value
 */
public class Config {
	public static final String SERVER_IP_ADDRESS="SERVER_IP_ADDRESS";
	public static final String AUDIO_SERVER_DOWN_PORT="AUDIO_SERVER_DOWN_PORT";
	public static final String AUDIO_SERVER_UP_PORT="AUDIO_SERVER_UP_PORT";
	public static final String KEEP_ALIVE="KEEP_ALIVE";
	public static final String WAIT_TIME="WAIT_TIME";
	public static final String AUDIO_SOURCE="AUDIO_SOURCE";
	public static final String AUDIO_FORMAT="AUDIO_FORMAT";
	public static final String STREAM_TYPE="STREAM_TYPE";
	public static final String CHANNEL_IN_MONO="CHANNEL_IN_MONO";
	public static final String CHANNEL_OUT_MONO="CHANNEL_OUT_MONO";
	public static final String SAMPLING_RATE="SAMPLING_RATE";
	public static final String MAX_AUDIO_SIZE="MAX_AUDIO_SIZE";
	public static final String MAX_CLIENT_NUMBER="MAX_CLIENT_NUMBER";

	/**
	 * Resolved through the class loader, so the file must be packaged on the classpath root rather
	 * than read from the file system.
	 */
	private static final String PROPERTIES_PATH = "config.properties";

	/**
     * 根据key读取value
     */
    public static String getString(String key) {
        String value = null;
       
        Properties properties = readProperies(PROPERTIES_PATH); 
        // Properties is null only when readProperies got a null or empty path, which cannot happen
        // with the fixed PROPERTIES_PATH.
        if (null != properties) {
            value = properties.getProperty(key);
        }
        return value;
    }
    
    public static Integer getInt(String key) {
        int value = 0;
       
        Properties properties = readProperies(PROPERTIES_PATH); 
        if (null != properties) {
        	String sval = properties.getProperty(key);
        	// An absent key or an empty value such as "KEEP_ALIVE=" leaves the default 0; a
        	// non-numeric value makes Integer.parseInt throw NumberFormatException to the caller.
        	if(sval != null && !"".equals(sval)){
        		value = Integer.parseInt(sval);
        	}
        }
        return value;
    }
    
    public static Long getLong(String key) {
        long value = 0;
       
        Properties properties = readProperies(PROPERTIES_PATH); 
        if (null != properties) {
        	String sval = properties.getProperty(key);
        	// Same defaulting as getInt: absent or empty gives 0, and non-numeric text throws
        	// NumberFormatException.
        	if(sval != null && !"".equals(sval)){
        		value = Long.parseLong(sval);
        	}
        }
        return value;
    }
     
     /**
      * 读取配置文件
      */
     public static Properties readProperies(String path) {
         // Returns null for a null or empty path; otherwise returns a Properties object even when
         // loading fails, possibly empty or partly filled.
         Properties properties = null;
         if (null != path && !"".equals(path)) {
             
             InputStream inputStream = null;
             try {
            	 
                 properties = new Properties();
                 
                 inputStream = Config.class.getClassLoader().getResourceAsStream(path);
                 
                 properties.load(inputStream);
 
                 inputStream.close();
 
             } catch (IOException e) {
                 // An IOException is only printed, and the caller still gets the Properties
                 // created above, so lookups then see missing keys and fall back to null or 0.
                 e.printStackTrace();
             }
         }
         
         return properties;
     }
}
