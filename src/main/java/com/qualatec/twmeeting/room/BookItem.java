/*
 * Holds one page's local file path, download URL, names, and its index out of a total count; both
 * numbers are -1 until set.
 */
package com.qualatec.twmeeting.room;

import com.qualatec.twmeeting.room.comment.CommentArray;

public class BookItem {
	public String path;
	public String docname;
	public String url;
	public String name;
	public int allsize=-1;
	public int index=-1;
	CommentArray commentarray=new CommentArray();
}
