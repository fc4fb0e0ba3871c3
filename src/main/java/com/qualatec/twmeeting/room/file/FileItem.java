/*
 * Holds one list entry's path, page and name; a new entry counts as a file.
 */
package com.qualatec.twmeeting.room.file;

public class FileItem {
	
	public FileItem(){
		this.isFile = true;
	}
	public boolean isFile;
	public String filepath;
	public int filepage;
	public String filename;
}
