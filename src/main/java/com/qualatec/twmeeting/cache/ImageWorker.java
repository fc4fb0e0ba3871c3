package com.qualatec.twmeeting.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public abstract class ImageWorker {
    
	private static final int FADE_IN_TIME = 200; 
	protected Context mContext;
	private Bitmap mLoadingBitmap;
    private boolean mFadeInBitmap = false;
    boolean mExitTasksEarly = false;
	ImageCache mImageCache;
	protected abstract Bitmap processBitmap(Object data);
	/**
	 * Returns false only when the view's current task is still loading data equal to this data.
	 * Otherwise that task is cancelled and true is returned. The comparison uses data, not the
	 * cache key.
	 */
	public static boolean cancelPotentialWork(Object data, ImageView imageView) {  
		 BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);  
  
        if (bitmapWorkerTask != null) {  
            final Object bitmapData = bitmapWorkerTask.data;  
            if (bitmapData == null || !bitmapData.equals(data)
                    || bitmapWorkerTask.getStatus() == AsyncTask.Status.FINISHED) {  
                bitmapWorkerTask.cancel(true);  
            } else {   
                // The same work is already in progress.
                return false;  
            }  
        }  
        // No task associated with the ImageView, or an existing task was  
        // cancelled  
        return true;  
    } 
	/**
	 * A task is found only through an AsyncDrawable currently set on the view. Any other drawable
	 * means there is no task.
	 */
	static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {  
        if (imageView != null) {  
            final Drawable drawable = imageView.getDrawable();  
            if (drawable instanceof AsyncDrawable) {  
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();  
            }  
        }  
  
        return null;  
    }
	public static  void cancelWork(ImageView imageView) {  
		BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);  
		if (bitmapWorkerTask != null) {  
			bitmapWorkerTask.cancel(true); 
		}  
    }
	
	final void setImageBitmap(ImageView imageView, Bitmap bitmap) {  
        // Fades from transparent to the bitmap over FADE_IN_TIME ms, with the loading bitmap kept
        // as the background.
        if (mFadeInBitmap) {  
            // Transition drawable with a transparent drawable and the final  
            // bitmap  

            final TransitionDrawable td = new TransitionDrawable(  
                    new Drawable[] {  
                            new ColorDrawable(Color.TRANSPARENT),  
                            new BitmapDrawable(mContext.getResources(),  
                                    bitmap) });  
            // Set background to loading bitmap  
            imageView.setBackgroundDrawable(new BitmapDrawable(mContext  
                    .getResources(), mLoadingBitmap));  
  
            imageView.setImageDrawable(td);  
            td.startTransition(FADE_IN_TIME);  
        } else {  
            imageView.setImageBitmap(bitmap);  
        }  
        imageView.setVisibility(View.VISIBLE);
    }
	/**
	 * Holds the view weakly, so a pending task does not keep the view alive.
	 */
	static class BitmapWorkerTask extends AsyncTask {

		final ImageWorker  worker; 
		Object data;
		private final WeakReference imageViewReference;
		public BitmapWorkerTask(ImageWorker  w,ImageView imageView) {
			worker=w;
			imageViewReference = new WeakReference(imageView);
		}
		@Override
		protected Object doInBackground(Object... params) {
			// params must be {data, key}. The key is turned into a string with String.valueOf, so
			// a null key becomes "null".
			data = params[0];
			final String key = String.valueOf(params[1]);
			Bitmap bitmap = null;
			// Decoding is skipped if the task is cancelled, the view is gone or now belongs to
			// another task, or the worker is exiting early.
			if (!isCancelled() && getAttachedImageView() != null
					&& !worker.mExitTasksEarly) {
				bitmap = worker.processBitmap(data);
			}
			// The result is cached even if the task is cancelled afterwards, so the next lookup
			// for the key can still hit it.
			if (bitmap != null && worker.mImageCache != null && !bitmap.isRecycled()) {
				worker.mImageCache.addBitmapToCache(key, bitmap);
			}
			return bitmap;
		}
		@Override
		protected void onPostExecute(Object value) {
			// The raw AsyncTask dispatches to this Object overload, which forwards to the Bitmap
			// overload.
			onPostExecute((Bitmap)value);
		}
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled() || worker.mExitTasksEarly) {
                bitmap = null;
            }
			ImageView imageView = getAttachedImageView();
			if(bitmap!=null&&imageView!=null&&!bitmap.isRecycled()){
				worker.setImageBitmap(imageView, bitmap);
			}
		}
		 
		/**
		 * Returns the view only while it still shows this task's AsyncDrawable. A reused view then
		 * never gets an image loaded for different data.
		 */
		private ImageView getAttachedImageView() {  
		    final ImageView imageView = (ImageView) imageViewReference.get();
		    final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		    if (this == bitmapWorkerTask) {
		        return imageView;  
		    }  

		    return null;  
		} 
	}
	
	/**
	 * Holds the task weakly, so the placeholder does not keep a finished task alive.
	 */
	static class AsyncDrawable extends BitmapDrawable {  
	    private final WeakReference bitmapWorkerTaskReference;  
	  
	    public AsyncDrawable(Resources res, Bitmap bitmap,  
	            BitmapWorkerTask bitmapWorkerTask) {  
	        super(res, bitmap);  
	        bitmapWorkerTaskReference = new WeakReference(  
	                bitmapWorkerTask);  
	    }  
	  
	    public BitmapWorkerTask getBitmapWorkerTask() {  
	        return (BitmapWorkerTask) bitmapWorkerTaskReference.get();  
	    }  
	}
	
	
	protected ImageWorker(Context context) {
		mContext = context;
	}

	/**
	 * The cache is keyed by key, not by data. A hit is shown at once; a recycled hit falls through
	 * to a reload.
	 */
	public void loadImage(String key,Object data, ImageView imageView) {
		Bitmap bitmap = null;
		if (mImageCache != null) {
			bitmap = mImageCache.getBitmapFromMemCache(key);
		}
		if (bitmap != null && imageView!=null&&!bitmap.isRecycled()) {
			imageView.setImageBitmap(bitmap);
		}else if(cancelPotentialWork(data, imageView)){
			final BitmapWorkerTask task = new BitmapWorkerTask(this,imageView);
			final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), mLoadingBitmap, task);  
			// The placeholder must be set before execute, because getAttachedImageView matches the
			// task through this drawable.
			imageView.setImageDrawable(asyncDrawable);  
	  
			task.execute(data,key);
		   
		}
	}

	/**
	 * @param exitTasksEarly
	 *            the mExitTasksEarly to set
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	/**
	 * @param imageCache
	 *            the mImageCache to set
	 */
	public void setImageCache(ImageCache imageCache) {
		mImageCache = imageCache;

	}

	/**
	 * If set to true, the image will fade-in once it has been loaded by the
	 * background thread.
	 */
	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/**
	 * Set placeholder bitmap that shows when the the background thread is
	 * running.
	 */
	public void setLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
	}

	/**
	 * Set placeholder bitmap that shows when the the background task is running
	 * ImageView.
	 */
	public void setLoadingImage(int resId) {
		// Decodes at full size with default options.
		mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				resId);
	}

	public void cleanCache() {
		if(mImageCache!=null){
			mImageCache.clearCaches();
		}
	}

	public void delBitmapFromCache(String data) {
		if(mImageCache!=null){
			mImageCache.delBitmapFromCache(data);
		}
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

}
