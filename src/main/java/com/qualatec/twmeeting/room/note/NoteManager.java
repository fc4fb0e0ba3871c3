/*
 * Keeps per-page annotation data for one document, with one ObjectNote per page number in
 * allNotes, built either from server JSON or from local drawing. parseNote walks a notes array;
 * each entry's gzipped note payload is unpacked, and its strokes and tips become CommentPaint
 * objects attached to that page's ObjectNote. addNotes and addTips create a page entry on first
 * use, stamped with this manager's creator and document ids, and addTips hands each new tip to the
 * TipsActionInterface for display. The other page methods look up the page's note and delegate
 * drawing, erasing, tip lookup and saving to it, doing nothing when the page has no note.
 * getCommentSize instead returns 0 in that case.
 */
package com.qualatec.twmeeting.room.note;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;

import com.qualatec.twmeeting.room.comment.CommentPaint;
import com.qualatec.twmeeting.room.comment.FreeCommentPaint;
import com.qualatec.twmeeting.room.comment.LineCommentPaint;
import com.qualatec.twmeeting.util.ZipUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteManager {
	
	private String creatorId;
	
	private String docId;
	
	private String docUuid;
	
	private TipsActionInterface tipsAction;
	
	/**
	 * Keyed by page number; a later put for the same page replaces the earlier note.
	 */
	public SparseArray allNotes = new SparseArray();
	
	public NoteManager(String creatorId, String docId, String docUuid, TipsActionInterface action){
		this.creatorId = creatorId;
		this.docId = docId;
		this.docUuid = docUuid;
		this.tipsAction = action;
	}
	
	/**
	 * Registers the new note in allNotes before returning it, so the caller and later lookups
	 * share the same object. Offsets default to "0" and the type to freehand.
	 */
	private ObjectNote getNewObjectNote(int pageNo){
		ObjectNote oNote = new ObjectNote();
		oNote.creatorId = this.creatorId;
		oNote.docId = this.docId;
		oNote.docUuid = this.docUuid;
		oNote.offsetX = "0";
		oNote.offsetY = "0";
		oNote.noteType = "freehand";
		oNote.pageNo = pageNo;
		this.allNotes.put(oNote.pageNo, oNote);
		return oNote;
	}
	
	/**
	 * Each stroke with shapeType "line" becomes a LineCommentPaint, and every other type,
	 * including a missing one, becomes a FreeCommentPaint. Color.parseColor throws on an
	 * unparseable penColor, and nothing here catches it, so later strokes are not read.
	 */
	private void parseNotes(ObjectNote note, JSONArray comments) {
		JSONObject item = null;
		int penSize = 0;
		String shapeType = "";
		String color = "";
		int color_value = 0;
		double alpha = 0;
		int alpha_value = 0;
		CommentPaint commentPaint = null;
		JSONArray j_points = null;
		if(comments == null || comments.length() == 0){
			return;
		}
		for(int i = 0; i < comments.length(); i++){
			item = comments.optJSONObject(i);
			if(item != null){
				j_points = item.optJSONArray("shapePoints");
				shapeType = item.optString("shapeType");
				penSize = item.optInt("penSize");
				color = item.optString("penColor");
				alpha = item.optDouble("penAlpha");
				// Alpha in 0..1 is scaled to 0..255 and truncated: 0.5 gives 127. A missing
				// penAlpha reads as NaN, and the cast turns that into 0.
				alpha_value = (int)(alpha * 255);
				color_value = Color.parseColor(color);
				if("freehand".equals(shapeType)){
					commentPaint = new FreeCommentPaint(color_value, penSize, alpha_value);
				}else if("line".equals(shapeType)){
					commentPaint = new LineCommentPaint(color_value, penSize, alpha_value);
				}else{
					commentPaint = new FreeCommentPaint(color_value, penSize, alpha_value);
				}
				commentPaint.parseJson(j_points);
				note.notes.addComment(commentPaint);
			}
		}
	}
	
	private void parseOneNote(JSONObject jnote){
		if(jnote == null){
			return;
		}		
		// A fresh ObjectNote is built from the server fields, not merged into an existing one for
		// the page.
		ObjectNote note = new ObjectNote();
		note.pageNo = jnote.optInt("pageNo");
		note.id = jnote.optString("id");
		note.creatorId = jnote.optString("creatorId");
		note.docId = jnote.optString("docId");
		note.docUuid = jnote.optString("docUuid");
		note.offsetX = jnote.optString("offsetX");
		note.offsetY = jnote.optString("offsetY");
		note.noteType = jnote.optString("noteType");
		note.createDate = jnote.optString("createDate");
		note.updateDate = jnote.optString("updateDate");
		String temp = "";
		JSONObject jsonObject = null;	
		JSONArray comments = null;
		
		temp = jnote.optString("note");
		// The "note" field is a gzipped payload. If it does not parse as JSON, jsonObject stays
		// null and the page is still stored, just without strokes or tips.
		temp = ZipUtil.gunzip(temp);
		try {
			jsonObject = new JSONObject(temp);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		if(jsonObject != null){
			comments = jsonObject.optJSONArray("notes");
			this.parseNotes(note, comments);
			comments = jsonObject.optJSONArray("tips");
			this.parseTips(note, comments);
		}
		// Replaces whatever note the page had before, including strokes added locally through
		// addNotes.
		this.allNotes.put(note.pageNo, note);
	}
	
	/**
	 * A tip whose JSON flag is true is stored with flag 0 and its "tips" array parsed as strokes.
	 * A false or missing flag gives flag 1, and "tips" is then kept as a string in tipHand.
	 */
	private void parseTips(ObjectNote note, JSONArray objTips){
		JSONObject item = null;		
		ObjectTip tip = null;
		JSONArray comments = null;
		JSONObject pointJson = null;
		
		if(objTips == null || objTips.length() == 0){
			return;
		}
		for(int i = 0; i < objTips.length();i++){
			item = objTips.optJSONObject(i);
			if(item != null){
				tip = new ObjectTip();
				boolean flag = item.optBoolean("flag");
				pointJson = item.optJSONObject("position");
				if(pointJson != null){
					// x and y are read as strings and converted with Float.valueOf, which throws
					// on non-numeric text.
					tip.position.x = Float.valueOf(pointJson.optString("x"));
					tip.position.y = Float.valueOf(pointJson.optString("y"));
				}
				if(flag){
					tip.flag = 0;
					comments = item.optJSONArray("tips");
					// Resolves to the ObjectTip overload below, because tip is an ObjectTip.
					this.parseTips(tip, comments);
				}else{
					tip.flag = 1;
					tip.tipHand = item.optString("tips");
				}
				note.tips.add(tip);
			}
		}
	}
	
	/**
	 * Uses the same stroke and alpha rules as parseNotes, but fills the tip's own comment list
	 * instead of the page's.
	 */
	private void parseTips (ObjectTip note, JSONArray tips){
		JSONObject item = null;
		int penSize = 0;
		String color = "";
		int colorValue = 0;
		double alpha = 0;
		int alphaValue = 0;
		String shapeType = "";
		CommentPaint commentPaint = null;
		JSONArray jpoints = null;
		
		if(tips == null || tips.length() == 0){
			return;
		}
		for(int i = 0; i < tips.length(); i ++){
			item = tips.optJSONObject(i);
			if(item != null){
				jpoints = item.optJSONArray("shapePoints");
				shapeType = item.optString("shapeType");
				penSize = item.optInt("penSize");
				color = item.optString("penColor");
				alpha = item.optDouble("penAlpha");
				alphaValue = (int)(alpha * 255);
				colorValue = Color.parseColor(color);
				if("freehand".equals(shapeType)){
					commentPaint = new FreeCommentPaint(colorValue, penSize, alphaValue);
				}else if("line".equals(shapeType)){
					commentPaint = new LineCommentPaint(colorValue, penSize, alphaValue);
				}else{
					commentPaint = new FreeCommentPaint(colorValue, penSize, alphaValue);
				}
				commentPaint.parseJson(jpoints);
				note.tips.addComment(commentPaint);
			}
		}
	}
	
	public void addNotes(int pageNo, CommentPaint commentPaint){
		ObjectNote note = null;
		note = (ObjectNote) this.allNotes.get(pageNo);
		if(note == null){			
			note = this.getNewObjectNote(pageNo);
		}
		note.notes.addComment(commentPaint);
		// Marks the page note as changed after the stroke is added.
		note.needSave = true;
	}
	
	public void addTips(int pageNo, PointF p, int flag){
		ObjectNote note = null;
		note = (ObjectNote) this.allNotes.get(pageNo);
		if(note == null){			
			note = this.getNewObjectNote(pageNo);
		}
		ObjectTip tip = new ObjectTip();
		tip.flag = flag;
		// The tip keeps the PointF passed in as its position.
		tip.position = p;
		note.addTip(tip);
		// The new tip is shown at once through the action interface.
		tipsAction.showTip(note, tip);
	}
	
	public void clearNoteArea(int pageNo, RectF rect){
		ObjectNote note = null;
		note = (ObjectNote) this.allNotes.get(pageNo);
		if(note != null){
			note.clearNoteArea(rect);
		}
	}
	public void draw(int pageNo, Bitmap srcBitmap, Canvas canvas,float pWidth, float pHeight, float vWidth, float vHeight, Paint bitmapPaint){
		ObjectNote note = null;
		note = (ObjectNote)this.allNotes.get(pageNo);
		if(note != null){
			note.draw(srcBitmap, canvas, pWidth, pHeight, vWidth, vHeight, bitmapPaint);
		}
	}
	
	public int getCommentSize(int pageNo) {
		ObjectNote note = (ObjectNote) this.allNotes.get(pageNo);
		if(note == null) {
			return 0;
		}else {
			return note.notes.comments.size();
		}
	}
	
	public void parseNote(JSONObject jo){
		// Entries that are not objects reach parseOneNote as null and are skipped there.
		JSONArray jnotes = jo.optJSONArray("notes");
		if(jnotes == null || jnotes.length() == 0){
			return;
		}
		for(int i =  0; i < jnotes.length(); i++){
			this.parseOneNote(jnotes.optJSONObject(i));
		}
	}
	
	public void saveTip(int page){
		ObjectNote note = null;
		note = (ObjectNote) this.allNotes.get(page);
		if(note != null){
			note.save();
		}
	}
	
	public void showTips(int pageNo, RectF clickPosition){
		ObjectNote note = null;
		ObjectTip foundTip = null;
		
		note = (ObjectNote) this.allNotes.get(pageNo);
		if(note != null){
			// The click rectangle is matched against the page's tips, and the interface is called
			// only when one is found.
			foundTip = note.foundTip(clickPosition);
			if(foundTip != null){
				this.tipsAction.showTip(note, foundTip);				
			}
		}
	}
}
