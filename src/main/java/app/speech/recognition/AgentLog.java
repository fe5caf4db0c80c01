/*
 * Keeps the latest status or result text in memory and, when level is above zero, appends
 * timestamped lines to a per-id text file in a TLRcgAgentClient folder on external storage.
 * Setting and clearing the message and both file methods are synchronized, so callers on different
 * threads can share one instance.
 */
package app.speech.recognition;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AgentLog
{
	/**
	 * writeLog and deleteLogFile act only when this is above 0.
	 */
	private int level = 0; 	// no log message.
	/**
	 * Chooses the file name: id 0 gives 0_Log.txt in the log folder.
	 */
	private int fileId = 0;
	private String message = null;

	public int getLevel()
	{
		return this.level;
	}
	
	public synchronized void setMessage(String message)
	{
		this.message = message;
	}
	
	public String getMessage()
	{
		return this.message;
	}	
	
	//寫入輸入進來的log訊息字串，將其寫入裝置的"<fileId>_Log.txt"檔中//writeLog方法
	public synchronized void writeLog(String msg) //寫入log訊息
	{
		if (this.level >0)
		{		
			String path = Environment.getExternalStorageDirectory().getPath();
			File fileDir = new File(path,"TLRcgAgentClient" );	//新的dir物件
			// The pattern ends with a space, so the timestamp and msg are separated by exactly one
			// space on the line.
			String logTime=(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ")).format(new Date());
			if (!fileDir.exists())
				fileDir.mkdirs();
				
			File file = new File(fileDir.getAbsolutePath() + "/" + String.valueOf(this.fileId) + "_Log.txt");	
			if (!file.exists()) 
				try
				{
					file.createNewFile();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
			
			BufferedWriter bufWriter;
			try
			{
				// FileWriter in append mode keeps earlier lines; the file is opened and closed on
				// every call, so nothing stays buffered between calls.
				bufWriter = new BufferedWriter(new FileWriter(file,true));
				bufWriter.append(logTime);
				bufWriter.append(msg);//寫入msg	
				bufWriter.newLine();
				bufWriter.close();//記得關閉
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public synchronized void clearMessage()
	{
	    this.message = null;
	}
	
	public synchronized void deleteLogFile()
	{
		if (this.level >0)
		{
			String path = Environment.getExternalStorageDirectory().getPath();
			File fileDir = new File(path,"TLRcgAgentClient" );	//新的dir物件
			File file = new File(fileDir.getAbsolutePath() + "/" + String.valueOf(this.fileId) + "_Log.txt");
			if (file.exists()) 
			{
				file.delete();
			}	
		}
	}

	public int getFileId() {
		return fileId;
	}		
}
