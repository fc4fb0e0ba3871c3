/*
 * Reads versionCode and versionName of the installed package Constants.PACKAGENAME; if that
 * package is not found, it prints the trace and returns -1 or an empty string.
 */
package com.qualatec.update;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 当前安装版本的版本号与版本名
 */
public class Config {

	public static int getVerCode(Context context) {
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(Constants.PACKAGENAME, 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

	public static String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(Constants.PACKAGENAME, 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}
}
