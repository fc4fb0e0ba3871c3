/*
 * Adapter that shows a list of BookItem pages. Each row shows a page-number label and an image
 * that ImageFetcher loads from the item's local path. While setBusy(true) is in force, rows skip
 * image loading and are marked unfinished in their view holder, so a caller can fill them later
 * through loadItem(position, holder).
 */
package com.qualatec.twmeeting.room;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.cache.ImageCache;
import com.qualatec.twmeeting.cache.ImageFetcher;

import java.util.ArrayList;

public class PageListAdapter extends ArrayAdapter {
	/**
	 * When true, loadItem sets the label but not the image, and marks the holder's finishload as
	 * false.
	 */
	private boolean mBusy = false;
	private ImageFetcher mImageWorker;

	public PageListAdapter(Context context, int resource, ArrayList items) {
		super(context, resource, items);
		mImageWorker = new ImageFetcher(context);

		// A null loading image means no placeholder is shown while the page loads.
		mImageWorker.setLoadingImage(null);
		mImageWorker.setImageCache(new ImageCache());
	}


	public void cleanCache(){
		mImageWorker.cleanCache();
	}
	
	/**
	 * Only triggers notifyDataSetChanged, so visible rows go through getView again and load their
	 * images if the adapter is no longer busy.
	 */
	public void cleanht(){
		this.notifyDataSetChanged();
	}
	
	
	/**
	 * Reuses the holder stored in a recycled row's tag and creates one only for new rows. The
	 * context must be an Activity, because it is cast to get the inflater.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		BookItem item=(BookItem) this.getItem(position);
		LayoutInflater inflater = ((Activity)this.getContext()).getLayoutInflater();
		PageListAdapterItemViewHolder viewHolder=null;
		if(view!=null){
			viewHolder = (PageListAdapterItemViewHolder)view.getTag();
		}else{
			view =inflater.inflate(R.layout.page_test, null);
			viewHolder = new PageListAdapterItemViewHolder(this);
			viewHolder.page = (ImageView) view.findViewById(R.id.slide_page_resource);
			viewHolder.nameView = (TextView)view.findViewById(R.id.slide_page_position);
			view.setTag(viewHolder);
		}
		this.loadItem(position,item,viewHolder);
		return view;
	}

	
	
	public void loadItem(int position,BookItem item,
			PageListAdapterItemViewHolder viewholder) {
		if(item!=null){
			// The label is pdf_page_str1, then the position counted from 1, then pdf_page_str2;
			// position 0 shows page 1.
			viewholder.nameView.setText(this.getContext().getString(R.string.pdf_page_str1) + (position + 1)
				    + this.getContext().getString(R.string.pdf_page_str2));
			if (!mBusy) {
				viewholder.finishload=true;
				mImageWorker.loadImage(item.path, item, viewholder.page);
			}else{
				viewholder.finishload=false;
			}
		}
	}

	/**
	 * Looks up the item for the position itself. Any exception, such as a position past the end,
	 * is printed and the row is left as it was.
	 */
	public void loadItem(int position,
			PageListAdapterItemViewHolder viewholder) {
		try{
			loadItem(position, (BookItem) this.getItem(position), viewholder);
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	public void setBusy(Boolean busy) {
		mBusy = busy;
	}
	public void setExitTasksEarly(boolean bool) {
		mImageWorker.setExitTasksEarly(bool);
	}

	/**
	 * Keeps a row's image and label views, plus finishload, which records whether the image load
	 * for the row was started.
	 */
	public static class PageListAdapterItemViewHolder {
		final PageListAdapter adapter;
		public ImageView page;
		public TextView nameView;
		public boolean finishload;

		public PageListAdapterItemViewHolder(PageListAdapter pageListAdapter) {
			adapter = pageListAdapter;
		}
	}
}
