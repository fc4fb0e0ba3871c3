/*
 * Shows a dialog that first lists meeting subjects and then lets the user browse the device's
 * folders and pick one file to upload. Showing the dialog creates its views in onCreate, then
 * show() starts browsing at external storage. Choosing a subject stores its id in the shared
 * static subjectid and swaps the subject list for the file list. Tapping a folder refills the
 * list, and tapping a file asks for confirmation; confirming stores the path and dismisses, so
 * callers read getSelectedFile after dismissal, where null means nothing was chosen.
 */
package com.qualatec.twmeeting.room.file;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.twmeeting.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileUpload extends AlertDialog {
	
	private Activity activity = null;
	/**
	 * FileItem rows backing the file list adapter; fill clears and rebuilds it on every folder
	 * change.
	 */
	List items = null;
	private TextView txttitle = null;
	ListView listview;
	ListView subjectlist;
	String selectedPath;
	/**
	 * Parent of the folder on show, or null at the top, where no up-entry is added and back closes
	 * the dialog.
	 */
	private String parentpath = null;
	private FileListAdapter fileList;
	private FileSubjectListAdapter subjectList;
	ArrayList subject;
	/**
	 * Static, so the last chosen subject id is shared by every instance and outlives the dialog.
	 */
	public static String subjectid;
	protected FileUpload(Context context,ArrayList subject) {
		super(context);
		init(context);
		this.subject=subject;
	}

	public FileUpload(Context context,ArrayList subject, int theme) {
		super(context, theme);
		init(context);
		this.subject=subject;
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Row positions match items, including the up-entry, whose path is the parent folder,
			// so tapping it climbs one level.
			File file = new File(((FileItem)items.get(arg2)).filepath);
			if( file.isDirectory() )
		     {
			    	doFill( file  );
		     }else {
		    	 String ext = file.getPath().toLowerCase();
		    	 if( isDocument( ext ))
		    	 {
		    		 doexit(file.getPath(),file.getName());
		    	 }
		     }
		}
	};
	
	/**
	 * Used by the back key: climbs to parentpath if it is a folder; with no parent it closes the
	 * dialog and clears the selection.
	 */
	final void doChangeParent()
	{
		if( parentpath != null )
		{
    		File file = new File( parentpath );
    		if( file.isDirectory() )
    		{
    			doFill( file );	
    		}
		}
		else
		{
			dismiss();
			selectedPath = null;
		}
	}
	
	final void doFill( File f )
    {
		fill( f.getParent() , f.getPath() , f.listFiles() );
    }

	/**
	 * Always returns true, so every non-hidden file is listed and any file can be picked.
	 */
	final boolean isDocument( String file )
	{
		boolean isDoc = true;
		return isDoc;
	}
	
	/**
	 * Asks before taking the file: OK stores the path and dismisses the whole picker, while Cancel
	 * only closes the question and leaves browsing open.
	 */
	final void doexit( String str ,String filename)
	{
		AlertDialog alertDialog = new AlertDialog.Builder( activity )
		                          .setTitle( activity.getResources().getString( R.string.msg_dialog_info ) )
		                          .setMessage( "是否上传 "+filename ).create();
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,   activity.getResources().getString( R.string.msg_dialog_ok ),  new DialogInterface.OnClickListener() {      
			public void onClick(DialogInterface dialog, int which) { 
				dialog.cancel();
	     		selectedPath = str;
	     		dismiss();
			}
		});   
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,    activity.getResources().getString( R.string.msg_dialog_cancel ),   new DialogInterface.OnClickListener() {      
			public void onClick(DialogInterface dialog, int which) {     
				dialog.cancel();
			}
		});   
		alertDialog.show();
	}
	
	@SuppressWarnings("unchecked")
	private void fill(String parent, String title, File[] list)
    {
           // listFiles returns null for unreadable folders; returning early keeps the current
           // listing and parentpath unchanged.
           if( title == null || list == null )
        	   return;
           parentpath = parent;
           txttitle.setText( title );
           txttitle.postInvalidate();
           ArrayList lst = new ArrayList();
           for( int i = 0; i < list.length; i ++ )
           {
        	   if( list[i].isHidden() )
        		   continue;
        	   String ext = list[i].getName().toLowerCase();
        	   if( list[i].isDirectory() || isDocument( ext ))
        	   {
        		   lst.add( new FileWrapper( list[i] ));
        	   }
           }
           FileWrapper[] files = new FileWrapper[ lst.size() ];
           for( int i = 0; i < files.length; i ++ )
           {
        	   files[i] = (FileWrapper) lst.get( i );
           }        
           // Sorts by exact file name through FileWrapper, with folders and files mixed together.
           Arrays.sort(  files );
           if( items.size() > 0 )
           {
        	   items.clear();
        	   fileList.notifyDataSetChanged();
           }
           // entry for going up to the parent directory
           if( parentpath != null )
           {
        	   FileItem item = new FileItem();
        	   item.filename = activity.getResources().getString(R.string.string_fileselect_parent);
        	   item.filepath = parent;
        	   item.isFile = false;
           	   items.add( item );
           }
           for( int i = 0; i < files.length; i ++ )
           {
        	   FileItem item = new FileItem();
        	   item.filename = files[i].getFile().getName();
        	   item.filepath = files[i].getFile().getPath();
        	   item.isFile = files[i].getFile().isFile();
        	   items.add( item );
        	   // Clears the wrapper slot once copied; the rows keep only names, paths and the file
        	   // flag.
        	   files[i] = null;
           }
           fileList.notifyDataSetChanged();
		   listview.postInvalidate();
    }
	
	/**
	 * optJSONObject yields null for entries that are not objects, so the list can contain nulls.
	 */
	private List getJSONList(JSONArray json){
		List<JSONObject> lst = new ArrayList<JSONObject>();
		for (int i = 0; i < json.length(); i++) {
			try {
				lst.add(json.optJSONObject(i));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lst;
	}

	/**
	 * Falls back to the root with a null parent when the storage path is "/" or missing; otherwise
	 * doFill sets parentpath to the storage folder's parent, so the user can climb above it.
	 */
	private void initDir() {

		String sd = Environment.getExternalStorageDirectory().getPath();
		if( sd == null )
			sd = "/";
		if( sd.equals( "/" ))
            fill( null, "/", new File("/").listFiles() );
		else
		{
			File file = new File( sd );
			if( !file.exists() )
	            fill( null, "/" , new File("/").listFiles() );
			else
			    doFill( file );
		}

	}

	/**
	 * Runs from onCreate, after the layout is set, so the findViewById calls can find the views.
	 */
	private void initview() {
		items = new ArrayList();
		fileList = new FileListAdapter(activity, R.layout.file_row, items);
		subjectList = new FileSubjectListAdapter(activity, R.layout.file_row, subject);
		txttitle = (TextView) findViewById( R.id.txt_filetitle );
		listview = ( ListView )findViewById( R.id.id_filelist );
		subjectlist = ( ListView )findViewById( R.id.listViewsubject );
		listview.setAdapter(fileList);
		subjectlist.setAdapter(subjectList);
        Button button = (Button)findViewById( R.id.exit_upload );
        button.setOnClickListener( new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				selectedPath = null;
			}
        });
		setOnKeyListener(new OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
	    		boolean ret = false;
	    		if( keyCode == KeyEvent.KEYCODE_BACK )
	    		{
	    			// The key comes down and up again: one press moves up one level, on the up.
	    			if( event.getAction() == KeyEvent.ACTION_UP )
	    				doChangeParent();
	    			// Back is consumed on both down and up, so the dialog's default back cancel
	    			// never runs; other keys return false.
	    			ret = true;
	    		}
	    		return ret;
			}
		});
		subjectlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,long arg3) {
				// If the lookup fails, obj stays an empty object and subjectid becomes "".
				JSONObject obj = new JSONObject();
				try {
					obj = (JSONObject) subject.get(index);
				} catch (Exception e) {
					e.printStackTrace();
				}
				subjectid = obj.optString("id","");
				subjectlist.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
			}
		});
		setCancelable( true );
		setCanceledOnTouchOutside( true );
		
		listview.setOnItemClickListener( mItemClickListener );
	}

	public String getSelectedFile()
    {
    	return selectedPath;
    }

	public void init(Context context) {
		activity = (Activity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.file_select);
		Window dialogWindow = getWindow();
        Display d = dialogWindow.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用 
        // Pins the dialog to the right edge.
        dialogWindow.setGravity( Gravity.RIGHT | Gravity.CENTER_VERTICAL );
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.height = (int) (d.getHeight() * 1.0F); // 高度设置为屏幕的1.0
        lp.width = (int) (d.getWidth() * 0.6F); // 宽度设置为屏幕的0.6
        dialogWindow.setAttributes(lp);
        initview();
	}

	@Override
	public void show() {
		// super.show() triggers onCreate on first display, which creates items, fileList and the
		// views that initDir needs.
		super.show();
		// Cleared on each show so a path from an earlier pick is not returned again.
		selectedPath = null;
		try
		{
			initDir();
		}
		catch( Exception e )
		{
			// Errors from reading storage are only logged; the dialog stays open with whatever
			// list it already had.
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Shows the dialog, then resizes it: in landscape it starts at left and fills the rest of the
	 * width (1920 wide, left 400 gives width 1520); in portrait it starts at 10% and spans 80%
	 * (1080 wide gives x 108, width 864).
	 */
	public void showDialog(int left){
		show();
		Window dialogWindow = getWindow();
	    Display d = dialogWindow.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用 
	    WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
	    if(d.getWidth()>=d.getHeight()){
	    	lp.x =left;
	        lp.height = (int) (d.getHeight() * 1.0F); // 高度设置为屏幕的1.0
	        lp.width = d.getWidth()-left;
	    }else{
	    	lp.x =(int) (d.getWidth()*0.1);
	        lp.height = (int) (d.getHeight() * 1.0F); // 高度设置为屏幕的1.0
	        lp.width = (int) (d.getWidth()*0.8F); // 宽度设置为屏幕的0.8
	    }
	    dialogWindow.setAttributes(lp);
	}
}
