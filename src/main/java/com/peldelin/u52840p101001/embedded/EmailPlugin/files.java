/*
 * Holds a file name and a directory path as separate strings, both empty until set, and joins them
 * with a slash when the full path is asked for.
 */
package com.peldelin.u52840p101001.embedded.EmailPlugin;

public class files 
{
	private String _filename = "";
	private String _filepath = "";
	
	public String getFileName() 
	{
		return _filename;
	}
	
	public String getFilePath() 
	{
		return _filepath;
	}
	
	public void setFileName(String fileName) 
	{
		this._filename = fileName;
	}
	
	public void setFilePath(String filePath) 
	{
		this._filepath = filePath;
	}
	
	public String getAbsolutePath() 
	{
		return _filepath + "/" + _filename;
	}
}
