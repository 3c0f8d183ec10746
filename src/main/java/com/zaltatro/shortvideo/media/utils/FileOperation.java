/*
 * Dumps raw audio bytes to "Log/AudioPlayback.pcm" on external storage. The constructor resolves
 * the storage path, creates the folder and file, and opens a stream on it. Write then appends each
 * buffer and Close flushes and releases the stream, after which Write does nothing. If storage is
 * missing or any setup step throws, the stream stays null and every Write is skipped.
 */
package com.zaltatro.shortvideo.media.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileOperation {
	private String _SDCardPath = null;
	private String _LogFolderPath = "/Log/";
	private String _LogFilePath = null;
	private FileOutputStream _FileOutputStream = null;
	
	public FileOperation(){
		_SDCardPath = this.GetExternalStoragePath();
		if(_SDCardPath != null){
			// When storage is unavailable the path stays null, so CreateFile throws, the exception
			// is caught below, and no stream is opened.
			_LogFilePath = _SDCardPath+_LogFolderPath+"AudioPlayback.pcm";
		}
		
		try {
			this.CreateFile(_LogFilePath);
			// The stream is not opened in append mode, so anything already in the file is
			// replaced.
			_FileOutputStream = new FileOutputStream(_LogFilePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void Write(byte[] p_Buffer){
		try {
			if(_FileOutputStream != null)
				_FileOutputStream.write(p_Buffer);			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public void Close(){
		if(_FileOutputStream != null){
			try {
				_FileOutputStream.flush();
				_FileOutputStream.close();				
			} catch (IOException e) {
				e.printStackTrace();
			}
			_FileOutputStream = null;
		}
	}
	
	private String GetExternalStoragePath(){
		String _State = Environment.getExternalStorageState();
		// The path is used only when the media is mounted and the root directory is writable.
		if(Environment.MEDIA_MOUNTED.equals(_State) && Environment.getExternalStorageDirectory().canWrite()){
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}
	
	private void CreateFile(String p_Path)throws IOException{
		File _LogFile = new File(p_Path);
		if(!_LogFile.exists()){
			// This takes everything before the last '/', for example "/sdcard/Log" from
			// "/sdcard/Log/AudioPlayback.pcm".
			String _FolderPath = p_Path.substring(0, p_Path.lastIndexOf("/"));
			this.IsFolderExists(_FolderPath);
			_LogFile.delete();
			_LogFile.createNewFile();
		}
	}
	
	private boolean IsFolderExists(String p_Folder){
		File _File = new File(p_Folder);
		// mkdir creates a single level, so this fails if the parent of the folder is missing.
		return (_File.exists() || _File.mkdir());
	} 
}
