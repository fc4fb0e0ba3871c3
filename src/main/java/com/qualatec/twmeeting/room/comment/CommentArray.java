/*
 * Keeps the drawn shapes of one page in drawing order, with an undo and redo stack, draws them,
 * erases those that touch a rectangle, and turns them into JSON. A dirty flag tracks unsaved
 * changes. addComment, clearNoteArea, undo and redo set the flag, and markSave clears it. undo
 * moves the newest shape onto redocomments, and redo moves the newest of those back.
 */
package com.qualatec.twmeeting.room.comment;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentArray {
	/**
	 * Starts true, but isNeedSave still answers false while comments is empty.
	 */
	private boolean needsave = true;
	public ArrayList comments = new ArrayList();
	public ArrayList redocomments = new ArrayList();
	
	/**
	 * Only addComment enlarges these bounds. undo, clearNoteArea and clean never shrink them. The
	 * rectangle starts at (0,0,0,0), and RectF.union with a point only extends an edge, so the
	 * bounds always include the origin.
	 */
	private RectF commentRectF = new RectF();
	
	public void addComment(CommentPaint comment){
		comments.add(comment);
		// A new comment ends what could still be redone.
		redocomments.clear();
		needsave = true;
		comment.union(commentRectF);
	}
	
	/**
	 * Leaves needsave and commentRectF as they are.
	 */
	public void clean(){
		comments.clear();
		redocomments.clear();
	}
	
	/**
	 * Removes every shape whose contains() matches and returns whether any was removed. Removal
	 * goes through the iterator so the loop does not throw ConcurrentModificationException.
	 */
	public boolean clearNoteArea(RectF clearRect){
		boolean deled = false;
		for (Iterator iterator = comments.iterator(); iterator.hasNext();) {
			CommentPaint type = (CommentPaint) iterator.next();
			if(type.contains(clearRect)){
				iterator.remove();
				deled = true;
				needsave = true;
			}
		}
		return deled;
		
	}
	
	public void draw(Canvas canvas, float ratio, float psc, float xxoffset, float yyoffset){
		int sz = comments.size();
		for (int i = 0; i < sz; i++) {
			CommentPaint comment = (CommentPaint) comments.get(i);
			comment.draw(canvas, ratio, psc, xxoffset, yyoffset);
		}
	}
	public String getJson(){

		JSONArray aj = new JSONArray();
		for (int i = 0; i < comments.size(); i++) {
			CommentPaint comment = (CommentPaint) comments.get(i);
			JSONObject json = comment.toJson();
			aj.put(json);
		}
		
		return aj.toString();
	}
	public JSONArray getJsonArray(){
		JSONArray aj = new JSONArray();
		for (int i = 0; i < comments.size(); i++) {
			CommentPaint comment = (CommentPaint) comments.get(i);
			JSONObject json = comment.toJson();
			aj.put(json);
		}
		return aj;
	}
	public RectF getRectF(){
		return commentRectF;
	}
	

	public boolean isNeedSave() {
		if(comments.size() == 0){
			return false;
		}
		return needsave;
	}

	public void markSave() {
		this.needsave = false;

	}

	/**
	 * Pushing back onto comments keeps undo and redo symmetric, and the shape is not unioned into
	 * commentRectF again.
	 */
	public boolean redo() {
		int sz = redocomments.size();
		if(sz==0){
			return false;
		}
		CommentPaint c = (CommentPaint) redocomments.remove(redocomments.size()-1);
		comments.add(c);
		
		needsave = true;
		// sz is non-zero here, so this always returns true.
		return sz != 0;
	}
	

	public boolean undo() {
		int sz = comments.size();
		if(sz==0){
			return false;
		}
		CommentPaint c = (CommentPaint) comments.remove(comments.size()-1);
		redocomments.add(c);
		needsave = true;
		return sz != 0;
	}

	
	
}
