/*
 * Provides a static logging configure hook whose body does nothing.
 */
package com.qualatec.meeting;

public class ConfigureLog4J
{
	public static void configure() {
    }
}
