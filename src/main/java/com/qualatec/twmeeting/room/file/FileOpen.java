/*
 * Turns a file path into a view intent, typing the file's URI by looking up its extension in
 * MimeTypeMap.
 */
package com.qualatec.twmeeting.room.file;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Builds the intent that hands a downloaded document to an app that can show it.
 */
public class FileOpen {

	/**
	 * ACTION_VIEW on the file, typed by its extension (any type when the extension is unknown).
	 * Returns null when the file is not there.
	 */
	public static Intent openFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		String ext = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (type == null) {
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK lets the intent be started from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}
}
