/*
 * Loads images in the background by reading a `BookItem`'s path through
 * `NetUtil.getPageFromSdcard` with 120 and 120*120. Any other data yields null, which the worker
 * never displays.
 */
package com.qualatec.twmeeting.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.qualatec.twmeeting.room.BookItem;
import com.qualatec.twmeeting.util.NetUtil;

public class ImageFetcher extends ImageWorker {

	public ImageFetcher(Context context) {
		super(context);
	}

	protected Bitmap processBitmap(Object data) { 
		Bitmap bitmap=null;
		if(data instanceof BookItem){
			BookItem item=((BookItem)data);
			String page=item.path;
			bitmap=NetUtil.getPageFromSdcard(page,120,120*120);
		}
		return bitmap;
	}
 

}
