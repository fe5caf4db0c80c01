/*
 * Runs one speech-recognition request against an RcgAgent server: it connects, sends a start
 * command, feeds audio either from a live recorder (mode 1) or from a wave file (mode 0), and then
 * waits for the recognized text. A single AgentLog is shared with the connection and the recorder,
 * and its message serves as both the result and the last error returned by getResult.
 * recordAndRecognize is the entry point; it starts a helper thread through startSendThread. The
 * waiting loops then watch the volatile ackPending flag and pass ackCount to waitForResult to
 * choose how the result is read.
 */
package app.speech.recognition;

import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;

public class AsrSession
{
	private String host				= "203.0.113.10";	///< The host of RcgAgent Server.
	private int port				= 6666;				///< The port of RcgAgent Server. Default:6666
	boolean recording = false;
	/**
	 * Raised when the response thread starts; the wait loops in sendWavFile and recordAndRecognize
	 * poll it until it turns false, and volatile makes a write from another thread visible to
	 * those loops.
	 */
	volatile boolean ackPending = false;
	/**
	 * Passed to waitForResult as readLen: a positive value means read that many result bytes
	 * directly, zero or less means wait for a result header first. Reset to 0 at the start of each
	 * recordAndRecognize.
	 */
	int ackCount = 0;
	/**
	 * Overwritten by every recordAndRecognize call, so it stays in force for later waits too.
	 */
	private long maxWaitTime		= 10000;		///< The maximum waiting time that clients wait in milliseconds for receiving ASR result.
	
	RcgAgentConnection client = null;
	AudioRecorder recorder = null;
	private AgentLog logger = null;
	private int mode = 1; //0:wave mode; 1:streaming audio
	private boolean enabled = true;
	
	Handler handler = new AckHandler(this);
	
	
	public AsrSession()
	{
		// Created first so the connection and the recorder both receive the same log and message
		// holder.
		this.logger = new AgentLog();
		client = new RcgAgentConnection(this.logger);
		client.setServer(this.host,this.port);
		recorder = new AudioRecorder(this.logger);
	}
	
	public AsrSession(String host, int port)
	{
		this.logger = new AgentLog();
		client = new RcgAgentConnection(this.logger);
		// The given host and port go only to the connection; the host and port fields keep their
		// defaults.
		client.setServer(host,port);
		recorder = new AudioRecorder(this.logger);
	}
	
	private void setLastMessage(String message)
	{
		this.logger.setMessage(message);
	}
	
	/**
	 * Stores the recognized text as the last message and returns true only if it arrived before
	 * maxWaitTime, counted from entry. Clearing ackPending first ends any polling loop still
	 * waiting on it.
	 */
	public boolean waitForResult(int readLen)
	{
		boolean bResult=false;
		this.ackPending = false;
		
		String strRcgResult;
		this.writeLog("bGetRcgResult():" + String.valueOf(readLen));	
		long elapsed;
    	Calendar dtS = Calendar.getInstance();
    	boolean bWhile=true;
    		
    	// Length known: poll for readLen bytes of text, then expect the speech-end ack
    	// 100/163/-/0. A wrong ack is only logged and does not change the result.
    	if(readLen>0)
    	{
    		while(bWhile)
			{	
				Log.d("DEBUG","Start Wait for ASR result:" + String.valueOf(readLen));
				strRcgResult = client.getBlockData(readLen);

				Calendar dtCurr = Calendar.getInstance();	
				elapsed = dtCurr.getTimeInMillis()-dtS.getTimeInMillis();	
				
				// An empty string means nothing was read yet; the loop retries until text arrives
				// or elapsed reaches maxWaitTime, e.g. 10000 ms by default.
				if(strRcgResult.length()<=0)
				{
					Log.d("DEBUG","Asr is running..."+String.valueOf(elapsed));
					this.writeLog("Still Wait for ASR result : " + String.valueOf(elapsed));
					if(elapsed>=this.maxWaitTime)
					{
						Log.d("DEBUG","MaxRcgWaitTime(" + String.valueOf(elapsed) + "): > " + String.valueOf(this.maxWaitTime));
						this.writeLog("MaxRcgWaitTime(" + String.valueOf(elapsed) + "): > " + String.valueOf(this.maxWaitTime));
						this.setLastMessage("MaxRcgWaitTime(" + String.valueOf(elapsed) + "): > " + String.valueOf(this.maxWaitTime));
						bWhile = false;
						bResult = false;
					}
				}
				else
				{
					bWhile=false; //得到辨識結果了即停止等待	
					bResult=true;
					this.setLastMessage(strRcgResult);
		     		Log.d("DEBUG","GOT strRcgResult : " + strRcgResult +"("+String.valueOf(elapsed)+")");
		     		this.writeLog("GOT strRcgResult : " + strRcgResult +"("+String.valueOf(elapsed)+")");	    
				}
			}
			int[] aID = client.readHeader();
			//163: speech end ack
			if ((aID[1] == 163)&&(aID[0]==100)&&(aID[3]==0)) 
			{
				Log.d("DEBUG", "GOT SC_SPEECH_END_ACK(bGetRcgResult)");
				this.writeLog("GOT SC_SPEECH_END_ACK(bGetRcgResult)");
			}
			else 
			{
				Log.d("DEBUG", "Got Wrong Ack while waiting for SC_SPEECH_END_ACK(bGetRcgResult) :" + String.valueOf(aID[0]) + ";"+ String.valueOf(aID[1]) + ";"+ String.valueOf(aID[2]) + ";" + String.valueOf(aID[3]));
				this.writeLog("Got Wrong Ack while waiting for SC_SPEECH_END_ACK(bGetRcgResult) :" + String.valueOf(aID[0]) + ";" + String.valueOf(aID[1])+ ";" + String.valueOf(aID[2])+ ";" + String.valueOf(aID[3]));
			}
    	}
    	else //(readLen<=0)
    	{
    		// Length unknown: read headers until one is 100/203/-/0, then read the text whose
    		// length that header carries. readHeader blocks without a socket timeout, so the
    		// elapsed check runs only after a non-matching header has arrived.
    		while(bWhile)
			{	
				//203: result ack, aID[2] holds the result length
    			int[] aID = client.readHeader();
				if( (aID[1] == 203)&&(aID[0]==100)&&(aID[3]==0))
				{
					Log.d("DEBUG","Start Wait for ASR result(2):" + String.valueOf(aID[2]));
					this.writeLog("Start Wait for ASR result(2):" + String.valueOf(aID[2]));	
					strRcgResult = client.getBlockData(aID[2]);
    				
					bResult=true;
					this.setLastMessage(strRcgResult);
					Log.d("DEBUG","GOT strRcgResult(2) : " + strRcgResult);
					this.writeLog("GOT strRcgResult(2) : " + strRcgResult);
    				bWhile = false;
    				// bWhile is already false, so continue leaves the loop without the timeout
    				// check.
    				continue;
				}
				Calendar dtCurr = Calendar.getInstance();	
				elapsed = dtCurr.getTimeInMillis()-dtS.getTimeInMillis();
				Log.d("DEBUG","Asr is running...(2)"+String.valueOf(elapsed));
				this.writeLog("Asr is running...(2)"+String.valueOf(elapsed));
				if(elapsed>=maxWaitTime)
				{
					Log.d("DEBUG","MaxRcgWaitTime(" + String.valueOf(elapsed) + "): > " + String.valueOf(this.maxWaitTime));
					this.writeLog("MaxRcgWaitTime(" + String.valueOf(elapsed) + "): > " + String.valueOf(this.maxWaitTime));
					this.setLastMessage("MaxRcgWaitTime(" + String.valueOf(elapsed) + "): > " + String.valueOf(this.maxWaitTime));
					bWhile = false;
					bResult = false;
				}	
			}
    	}

		if (!bResult)
		{
			Log.e("DEBUG", "GetRcgResult():failed");
			this.writeLog("GetRcgResult():failed");
		}
		
		return bResult;
	}
	
	final void writeLog(String msg)
	{
		this.logger.writeLog(msg);
	}

	private void stopRecorder()
	{
		// The recorder is only started in streaming mode, so it is stopped only then.
		if(this.mode==1)
		{
			recorder.stopRecording();
		}
	}

	
	final void startSendThread()
	{
		WaitResponseThread rt = new WaitResponseThread(this);
		// Raised before start() so the new thread cannot clear it before it has been set.
		this.ackPending = true;
		rt.start();
	}
	
	//上傳.wav檔及等待辨識結果的方法
	private boolean sendWavFile()
	{	
		// Stays false when not connected, when FM1.wav is missing (only its path is logged) or
		// when reading it throws; otherwise holds waitForResult's answer.
		boolean	bRcgResponse = false;
		
		File sdCard = Environment.getExternalStorageDirectory();//取得sd所在的位置
		String pathWav1 = sdCard.getAbsolutePath()+"/" + "FM1.wav";
		File fileWav1 = new File(pathWav1);
			
		if (!client.isConnected())
		{
			this.setLastMessage("ERROR : RcgAgent Server Not Connected");
			Log.e("DEBUG", "ERROR : RcgAgent Server Not Connected");
		}
		else
		{	
			Calendar dtS = Calendar.getInstance(); 
			
			if (fileWav1.exists()) //"FM1.wav"已存在
			{
				byte[] buf = new byte[512]; //每一次上傳512byte; (每次讀取檔案中的資料內容)
				int fileLen = -1; //每次讀取的長度
				this.recording = true;
				this.startSendThread();
				try {
					FileInputStream inputS = new FileInputStream(fileWav1);//"FM1.wav"
					// Stops early if recording is cleared. Each block carries only the bytes read:
					// a 1300-byte file goes out as 512, 512 and 276.
					while (((fileLen = inputS.read(buf))!= -1)&&this.recording) 
					{
							client.sendBlock(62,fileLen,buf); //62: speech data
					}
			
					Log.d("DEBUG","Send CS_SPEECH_END(1)");
					// Command 63 with no body marks the end of speech.
					client.sendBlock(63,0, null);	
	
					// Spins until ackPending turns false before the result is read.
					while(ackPending)//不斷查詢別的執行緒通知的資料回來沒
					{
					}
					bRcgResponse = waitForResult(ackCount);
				} 
				catch (FileNotFoundException e1) 
				{
					this.setLastMessage(e1.getMessage() + "(103)");
					Log.e("DEBUG",e1.getMessage() + "(103)");
				}
				catch (IOException e) 
				{
					this.setLastMessage(e.getMessage() + "(104)");
					Log.e("DEBUG",e.getMessage() + "(104)");
				}
			}
			else
			{
				Log.d("DEBUG",pathWav1);
			}
		
			Calendar dtCurr = Calendar.getInstance();
			long elapsed = dtCurr.getTimeInMillis()-dtS.getTimeInMillis();
			Log.d("DEBUG","Done:"+String.valueOf(elapsed));
		}

		return bRcgResponse;
	}
	
	public String getResult()
	{
		return this.logger.getMessage();
	}	
	
	public boolean startConn(long lTimeout)
	{
		// On failure the already started recorder is stopped, so capture does not keep running
		// with no server.
		boolean bConned = client.connect(lTimeout);
		if(!bConned&&recorder.isRecording())
		{
			this.stopRecord();
		}
		this.writeLog("startConn():" + String.valueOf(bConned));
		Log.d("DEBUG","startConn():" + String.valueOf(bConned));
		return bConned;
	}
	
	/**
	 * lTimeout goes to the recorder, and maxWaitTime replaces the session wait for this and later
	 * calls. Returns true only if recognized text was stored as the last message.
	 */
	public boolean recordAndRecognize(long lTimeout, long maxWaitTime, boolean bReConnent)
	{
		this.maxWaitTime = maxWaitTime;
		this.recording = true;
		this.ackCount = 0;
		boolean bRcgResponse = false;
		int loopState = 1;
		int[] tmpAck = new int[4];
		
		// Each run starts with a fresh log file.
		this.logger.deleteLogFile();
		Calendar dtS = Calendar.getInstance();	
		if(this.mode==1)
		{
			// Capture starts before any reconnect, so it is already running while connecting; a
			// failed connect stops it again inside startConn.
			recorder.startRecording(lTimeout);
		}
		
		if(bReConnent||!client.isConnected())
		{
			Log.d("DEBUG","bReConnent:"+String.valueOf(bReConnent));
			// Drops any old socket first so connect() builds a new one and repeats the handshake.
			disconnect();
			if(!this.connect())
				return bRcgResponse;
		}
		
		try {
			client.sendBlock(59,0,null);//start to recording
			// If sending or reading throws, tmpAck stays all zeros and lands in the wrong-ack
			// branch below.
			tmpAck = client.readHeader();
		}
		catch (IOException e) 
		{
			Log.e("DEBUG",e.getMessage()+"(101)");
			this.writeLog(e.getMessage()+"(101)");
		}
		//159: start ack
		if ((tmpAck[1]==159)&&(tmpAck[0]==100)&&(tmpAck[3]==0)) 
		{
			this.writeLog("Start Rcg...");
			if(this.mode == 0)
			{
				bRcgResponse = sendWavFile(); 
				loopState = 1;
			}
			else if(this.mode==1)
			{
				// The response thread is started and ackPending raised before streaming begins; a
				// false from startTransform skips the wait loop, so false is returned.
				this.startSendThread();
				recorder.setSocket(client);				
				if(recorder.startTransform())		
				  loopState = 1;
				else
				  loopState = 0;
			}
		}
		else 
		{
			Log.e("DEBUG","Got Wrong Ack while startRecordAndRcg :" + String.valueOf(tmpAck[0]) + ";" +String.valueOf(tmpAck[1]) + ";" + String.valueOf(tmpAck[2])+ ";" + String.valueOf(tmpAck[3]));
			this.writeLog("Got Wrong Ack while startRecordAndRcg :" + String.valueOf(tmpAck[0]) + ";" +String.valueOf(tmpAck[1]) + ";" + String.valueOf(tmpAck[2])+ ";" + String.valueOf(tmpAck[3]));
			if(recorder.isRecording())
				stopRecord();
			disconnect();
			this.setLastMessage("Connect To RcgAgent Fail(startRecordAndRcg):" + String.valueOf(tmpAck[0]) + ";" +String.valueOf(tmpAck[1]) + ";" + String.valueOf(tmpAck[2])+ ";" + String.valueOf(tmpAck[3]));
			loopState = 0;
		}
		
		// Re-checks until the recorder reports it has stopped; only then does the wait on
		// ackPending begin.
		while (loopState!=0)
		{				
			if(!recorder.isRecording())
			{
				// The wait budget is measured from the moment recording stopped, not from the
				// start of the call.
				Calendar dtS1 = Calendar.getInstance();	
				loopState = 1;
				while(loopState!=0)
				{
					if(client.isConnected())
					{
						Calendar dtCurr = Calendar.getInstance();
						long	elapsed = dtCurr.getTimeInMillis()-dtS1.getTimeInMillis();	
						// Strictly greater: with maxWaitTime 10000, an elapsed of exactly 10000
						// keeps waiting here.
						if((elapsed)>maxWaitTime)
						{
							this.ackPending=false;
							Log.d("DEBUG","MaxRcgWaitTime:" +String.valueOf(elapsed)+">"+String.valueOf(maxWaitTime));
							this.writeLog("MaxRcgWaitTime:" +String.valueOf(elapsed)+">"+String.valueOf(maxWaitTime));
							this.setLastMessage("MaxRcgWaitTime:" +String.valueOf(elapsed)+">"+String.valueOf(maxWaitTime));
							loopState=0;
						}
						else if(!this.ackPending)
						{
							loopState=0;
							// The result is read with whatever ackCount holds once ackPending has
							// cleared.
							bRcgResponse = this.waitForResult(this.ackCount);
						}
					}
					else
					{
						Log.e("DEBUG","startRecordAndRcg():RcgAgent Server Not Connected");
						this.writeLog("startRecordAndRcg():RcgAgent Server Not Connected");
						this.setLastMessage("startRecordAndRcg():RcgAgent Server Not Connected");
						loopState=0;
					}
				}
				Calendar dtE = Calendar.getInstance();		
				long	elapsed = dtE.getTimeInMillis()-dtS.getTimeInMillis();
				Log.d("DEBUG","Done(開始錄音~結果回傳):"+String.valueOf(elapsed));
				this.writeLog("Done(開始錄音~結果回傳):"+String.valueOf(elapsed));	
				loopState = 0;
			}			
		}

		return bRcgResponse;
	}
	
	public boolean setInfos(String[] pInfoNames, String[] pValues)
	{
		return client.setInfos(pInfoNames, pValues);
	}
	
	public boolean connect()
	{
		// Gives the connect loop a fixed 10-second budget.
		return this.startConn(10000L);
	}
	
	public void disconnect()
	{
		client.disconnect();
		// After this, getResult() returns null until a new message is set.
		this.logger.clearMessage();
	}
	
	public void stopRecord()
	{
		this.stopRecorder();
	}	
}
