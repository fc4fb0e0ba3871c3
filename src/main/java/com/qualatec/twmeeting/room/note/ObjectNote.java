/*
 * A page note: a list of strokes plus a list of tips, each tip anchored at a point. Every change
 * calls setChanged, which stamps updateDate and sets needSave. save then turns the page into JSON,
 * gzips it through ZipUtil and wraps it with the metadata fields. It sends the result through
 * SocketManager, updating by id when one is known and creating a note otherwise. The reply
 * callback records the returned id and clears needSave only if the page has not changed since it
 * was sent.
 */
package com.qualatec.twmeeting.room.note;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.qualatec.twmeeting.room.comment.CommentArray;
import com.qualatec.twmeeting.room.comment.CommentPaint;
import com.qualatec.twmeeting.socketio.SocketManager;
import com.qualatec.twmeeting.util.HttpActionCallback;
import com.qualatec.twmeeting.util.ZipUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectNote {
	/**
	 * Timestamps are 14 digits running from year down to second, in the device's default locale.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
	
	public String id = "";
	public String creatorId = "";
	public String docId = "";
	public String docUuid = "";
	public int pageNo = 0;
	public String offsetX = "";
	public String offsetY = "";
	public String noteType = "";
	public String createDate = "";
	public String updateDate = "";
	
	/**
	 * 页笔记批注
	 */
	public CommentArray notes = new CommentArray();
	/**
	 * 页资源
	 */
	public List tips = new ArrayList();

	public boolean needSave = false;
	/**
	 * Locale.US keeps the decimal point as '.' on every device; at most three fraction digits are
	 * kept, so 0.12345 becomes "0.123" and 1.0 becomes "1".
	 */
	protected DecimalFormat myFormatter = new DecimalFormat("####.###", new DecimalFormatSymbols(Locale.US));

	public ObjectNote(){
		// A new note starts out marked as changed, so its first save sends it.
		createDate =  formatter.format(new Date()); 
		setChanged();

	}
	
	//addTipNotes
	public void addTipNotes(ObjectTip tip , CommentPaint comtObject){
		tip.addNotes(comtObject);
		
		setChanged();
	}
	
	//addTipNotesHand
	public void addTipNotes(ObjectTip tip , String tipHand){
		// Only the handwriting string is replaced; the tip's flag is left as it is.
		tip.tipHand = tipHand;
		
		setChanged();
	}
	
	public void addTip(ObjectTip tip){ 
		tips.add(tip);
		
		setChanged();//设置有需要保存的内容
	}
	
	public void clearTipNoteArea(ObjectTip tip , RectF rect ){
		// The note is marked as changed only when the tip reports that something was removed.
		if(	tip.clearNoteArea(rect)	){
			setChanged();
		}
	}
	
	/**
	 * 删除区域清理tip
	 */
	private boolean clearTipArea(RectF rect ){
		boolean isOk = false;
		ObjectTip roTip; 
		// Removal goes through the iterator, so the list can shrink while it is being walked.
		for(final Iterator itr = tips.iterator();itr.hasNext();){
			roTip = (ObjectTip)itr.next(); 
			// RectF.contains is false for an empty rectangle, so a zero-width box from a plain tap
			// removes nothing.
			if(rect.contains(roTip.position.x, roTip.position.y)){
				itr.remove();
				isOk = true;
			}
		}
		return isOk;
	}
	
	/**
	 * 删区域内tip笔记对象
	 */
	public void clearNoteArea(RectF rect ){
		// Both clearings run before the test, so tips and strokes in the area are removed
		// together.
		boolean tips = clearTipArea(rect);
		boolean notes = this.notes.clearNoteArea(rect);
		if (notes||tips) {
			setChanged();
		}
	}
	
	
	//设置有需要保存的内容
	private void setChanged(){
		updateDate = formatter.format(new Date());
		needSave = true;
	}
	//设置保存完成
	private void setSaved(){
		needSave = false;
	}
	
	
	public void save() {
		
		if(needSave){
			// The exact JSON that is sent is kept for the comparison in the reply callback.
			String json = getNoteJSON();
			// The note field carries this gzipped form rather than the raw JSON.
			String zright = ZipUtil.gzip(json);
			JSONObject joresult = new JSONObject();
			try {
				if(id != null && id.length() > 0){
					joresult.put("id",id);
				}
				joresult.put("creatorId",creatorId);
				joresult.put("docId",docId);
				joresult.put("docUuid",docUuid);
				joresult.put("pageNo",pageNo);
				joresult.put("noteType",noteType);
				joresult.put("offsetX",offsetX);
				joresult.put("offsetY",offsetY);
				joresult.put("note", zright);
				joresult.put("createDate",createDate);
				joresult.put("updateDate", updateDate);
				//发送到网络
				HttpActionCallback callback = new HttpActionCallback() {
					
					@Override
					public void onHttpActionVal(String val) {
						String x = "dosave success "+val;
						// The server's id is kept, so later saves update this note.
						try {
							id = new JSONObject(val).optString("id", id);
						} catch (Exception e) {
							e.printStackTrace();
							// Not the note: a refused update comes back as its status code.
							return;
						}
						
						// needSave is cleared only on success, and only while the page is still what
						// was sent: an edit made meanwhile stays to be saved. After an error it stays
						// true, so the next save sends the page again.
						if (getNoteJSON().equals(json)) {
							needSave = false;
						}
					}
					
					@Override
					public void onHttpActionError(String err) {
						String x = "dosave erroe "+err;
					}
				};
				// A note the server already holds is updated; a new one is created.
				if(id != null && id.length() > 0){
					// A non-numeric id makes parseInt throw; the outer catch logs the error and
					// nothing is sent.
					SocketManager.getInstance().putCreateNote(callback, joresult.toString(), Integer.parseInt(id));
				}else {
					SocketManager.getInstance().postCreateNote(callback, joresult.toString());
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * The result has the form {"notes":[...], "tips":[{"flag", "position":{"x","y"}, "tips"}]},
	 * with coordinates passed through format.
	 */
	private String getNoteJSON() {
		JSONObject joresult = null;
		try {
			JSONArray ja_note = new JSONArray();
			JSONObject jotip = null;
			ObjectTip roTip;
			joresult = new JSONObject();
			for( int i = 0 ; i < tips.size() ; i ++ ){
				jotip = new JSONObject();
				roTip = (ObjectTip)tips.get(i);
				JSONObject position = new JSONObject();
				position.put("x",format( roTip.position.x ) );
				position.put("y",format( roTip.position.y ) );
				// The flag is written as a boolean: true for flag 0, false for any other value.
				jotip.put("flag",roTip.flag == 0);
				jotip.put("position",position);
				if(roTip.flag == 0){
					// A flag-0 tip carries its stroke array, while any other tip carries its
					// tipHand string.
					jotip.put("tips",roTip.tips.getJsonArray());
				}else {
					jotip.put("tips",roTip.tipHand);
				}
				ja_note.put(jotip);
			}
			
			if(notes.comments.size() == 0){
				joresult.put("notes",new JSONArray());
			}else {
				joresult.put("notes",notes.getJsonArray());
			}
			if(ja_note.length() == 0){
				joresult.put("tips",new JSONArray());
			}else {
				joresult.put("tips",ja_note);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return joresult.toString();
	}
	
	
	/**
	 * This returns the first tip in list order whose anchor lies in the rectangle, or null if
	 * there is none.
	 */
	public ObjectTip foundTip(RectF rectf){
		ObjectTip ot = null;
		for( int i = 0 ; i < tips.size() ; i ++ ){
			ot = (ObjectTip)tips.get(i);
			if( rectf.contains(ot.position.x, ot.position.y) ){
				return ot;
			}
		}
		return null;
	}
	
	protected String format(float v){
		return myFormatter.format(v);
	}

	public void removeTip(ObjectTip foundTip) {
		// The note is marked as changed only when the tip was actually in the list.
		if(tips.remove(foundTip)){
			setChanged();
		}
	}
	
	public void draw(Bitmap tipbitmap, Canvas canvas, float tmpw,
			float tmph, float xX, float yY, Paint tpaint) {
		// The page strokes are drawn first; tips are drawn as copies of the bitmap only while that
		// bitmap exists and has not been recycled.
		notes.draw(canvas, tmpw, tmph, xX, yY);
		if(tipbitmap != null && !tipbitmap.isRecycled()){
			for(ObjectTip roTip:(List<ObjectTip>)tips){
				roTip.drawtip(tipbitmap, canvas, tmpw, tmph, xX, yY, tpaint);
			}
		}
	}
	
}
