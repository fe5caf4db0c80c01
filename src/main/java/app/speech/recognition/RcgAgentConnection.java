/*
 * Owns the TCP socket to the RcgAgent server and speaks its framing: every message starts with a
 * 16-byte header of four little-endian ints (100, command, length, 0), followed by length body
 * bytes when there is a body. connect opens the socket with retries and then handshakes by sending
 * the client description; setInfos changes that description and sends it again if connected. Reads
 * go through readHeader for the next header and getBlockData for a text body decoded as Big5.
 * Status text is written to the shared AgentLog message, so a session holding the same log can
 * report the last connection outcome.
 */
package app.speech.recognition;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Calendar;

public class RcgAgentConnection
{
	private Socket socket			= null;
	private BufferedInputStream input = null;
	private BufferedOutputStream output = null;
	private String host				= "203.0.113.10";
	private int port				= 6666;	
	private String asrType			= "AsrAgent";		///< The type of ASR library.
	private String clientName		= "AppTest";		///< The name of the ASR client.
	private String asrEngName		= "ASR_158";		///< The name of ASR engine.
	private int maxCandidateNum		= 4;				///< The maximum number of recognition results.
	/**
	 * Extra name:value pairs from setInfos, appended after the fixed fields when connect builds
	 * the handshake text.
	 */
	private String info				= "";
	
	private AgentLog logger			= null;
	
	public RcgAgentConnection()
	{
		this.logger = new AgentLog();
	}
	
	/**
	 * Passing the session's log lets status set here be read back through it; null gives this
	 * connection a log of its own.
	 */
	public RcgAgentConnection(AgentLog sharedLog)
	{
		if(sharedLog==null)
			this.logger = new AgentLog();
		else
			this.logger = sharedLog;
	}
	
	private void writeLog(String msg)
	{
		this.logger.writeLog(msg);
	}
	
	private void setStatus(String status)
	{
		this.logger.setMessage(status);
	}
	
	/**
	 * True only for the exact ack; a wrong ack also sets the status message, while an I/O error is
	 * only logged.
	 */
	private synchronized boolean handShake(String strInfo)
	{
		boolean bHandShake = false;

		if(isConnected())
		{
			try
			{
				//56: handshake; expected ack 100 / 156 / - / 0
				sendBlock(56,strInfo.getBytes().length, strInfo.getBytes());
				int[] tmpAck = readHeader();

				if ((tmpAck[1]==156)&&(tmpAck[0]==100)&&(tmpAck[3]==0))
				{
					bHandShake=true;
				}
				else
				{
					Log.e("DEBUG","Got Wrong Ack while SendHeader : " + String.valueOf(tmpAck[0])+";"+String.valueOf(tmpAck[1])+";"+String.valueOf(tmpAck[2])+";"+String.valueOf(tmpAck[3]));
					this.writeLog("Got Wrong Ack while SendHeader : " + String.valueOf(tmpAck[0])+";"+String.valueOf(tmpAck[1])+";"+String.valueOf(tmpAck[2])+";"+String.valueOf(tmpAck[3]));
					this.setStatus("Connect To RcgAgent Fail(SendHeader):" + String.valueOf(tmpAck[0])+";"+String.valueOf(tmpAck[1])+";"+String.valueOf(tmpAck[2])+";"+String.valueOf(tmpAck[3]));
				}

			}
			catch (IOException e)
			{
				Log.e("DEBUG",e.getMessage()+"(305)");
				this.writeLog(e.getMessage()+"(305)");
			}
			this.writeLog("bHandShake():" + String.valueOf(bHandShake));
			Log.d("DEBUG","bHandShake():" + String.valueOf(bHandShake));
		}
		else
		{
			Log.e("DEBUG","bHandShake():RcgAgent Server is not Connected");
			this.writeLog("bHandShake():RcgAgent Server is not Connected");
		}
		return bHandShake;
	}
	
	public synchronized void disconnect()
	{
		Log.d("DEBUG","Disconnect from RcgAgent");
		this.writeLog("Disconnect from RcgAgent");		
		try
		{
			if(output!=null)
				output.close();
			if(input!=null)
				input.close();
			// Nulling the socket makes isConnected false, which is what lets connect build a new
			// socket.
			if (this.socket != null)
			{
				this.socket.close();
				this.socket = null;
			}
		}
		catch(UnknownHostException e)
		{
			Log.e("DEBUG",e.getMessage()+"(303)");
			this.writeLog(e.getMessage()+"(303)");			
		}
		catch (IOException e)
		{
			Log.e("DEBUG",e.getMessage()+"(304)");
			this.writeLog(e.getMessage()+"(304)");			
		}
	}
	
	/**
	 * When not connected it only logs and sends nothing; an IOException from the stream is passed
	 * to the caller.
	 */
	public void sendBlock(int command, int length, byte[] pDataBuf) throws IOException
	{
		if (isConnected())
		{
			int[] tmpAckHBuf = new int[4]; //16-byte header: 100, command, length, 0 (little-endian)
			byte[] tmpAckBuf = new byte[4 * 4];

			tmpAckHBuf[0] = 100;
			tmpAckHBuf[1] = command;
			tmpAckHBuf[2] = length;
			tmpAckHBuf[3] = 0;

			for (int i = 0; i < 4; i++)
			{
				for (int j = 0; j < 4; j++)
				{
					// Byte j of int i lands at i*4+j, low byte first: command 62 with length 512
					// becomes 100,0,0,0, 62,0,0,0, 0,2,0,0, 0,0,0,0.
					tmpAckBuf[i * 4 + j] = (byte) ((tmpAckHBuf[i] >> (8 * j)) & 0xff);
				}
			}
			
			output.write(tmpAckBuf);

			// Exactly length bytes are written from offset 0, so length must not exceed
			// pDataBuf.length. A null buffer or a length of 0 sends the header alone.
			if ((pDataBuf != null) && (length > 0))
			{
				output.write(pDataBuf,0,length);//可指定送多少				
			}
			// Pushes the buffered header and body out now rather than when the buffer fills.
			output.flush();	 //強迫連線電路送出資料	
		}
		else
		{
			Log.e("DEBUG","vSendBlockData():RcgAgent Server is not Connected");
			this.writeLog("vSendBlockData():RcgAgent Server is not Connected");
		}
	}

	public synchronized void setServer(String host, int port)
	{
		this.host = host;
		this.port = port;
	}
	
	/**
	 * True only if a socket is connected and the handshake ack is right. When already connected
	 * the loop is skipped and only the handshake is repeated.
	 */
	public synchronized boolean connect(long timeout)
	{
		boolean bHandShake=false;
		// Each field is followed by a comma; with the defaults this reads
		// "AsrType:AsrAgent,ClientName:AppTest,AsrEngName:ASR_158,MaxCandidateNum:4,".
		String strInfo = "AsrType:" + asrType + ","+"ClientName:" + clientName + ","+"AsrEngName:" + asrEngName + ","+"MaxCandidateNum:" + String.valueOf(this.maxCandidateNum) + ",";
		if(this.info!="")
			strInfo += this.info;
		Log.d("DEBUG",strInfo);
		this.writeLog(strInfo);

		long elapse=0;
	    Calendar dtFirst = Calendar.getInstance(); //開始時間
		boolean bConnect=isConnected();

		// Each pass discards the old socket and tries a fresh one with a 2000 ms connect timeout.
		// The overall timeout is checked only after an attempt, so with timeout 10000 a pass may
		// start at 9999 ms and the call can run about 2 s past it.
		while (!isConnected())
		{
			disconnect();
			socket = new Socket();
			Log.d("DEBUG","Connect to(" + this.host + ":" + String.valueOf(this.port) + ")");
			this.writeLog("Connect to(" + this.host + ":" + String.valueOf(this.port) + ")");

			InetSocketAddress sockaddr = new InetSocketAddress(this.host, this.port);
			try
			{
				socket.setKeepAlive(true);
				socket.setPerformancePreferences(2,1,3);//connectionTime ; latency ; bandwidth
				socket.connect(sockaddr, 2000);
				output = new BufferedOutputStream(socket.getOutputStream());
				input = new BufferedInputStream(socket.getInputStream());
				bConnect = true;
			}
			catch (IOException e1)
			{
				Log.e("DEBUG",e1.getMessage()+"(301)");
				this.writeLog(e1.getMessage()+"(301)");
			}

			elapse = Calendar.getInstance().getTimeInMillis() - dtFirst.getTimeInMillis();
			if(elapse>timeout)//連線時間過久 - 回應連線失敗
			{
				Log.e("DEBUG","Connect To RcgAgent Failed(" + String.valueOf(elapse) + ")");
				this.setStatus("Connect To RcgAgent Failed(" + String.valueOf(elapse) + ")");
				this.writeLog("Connect To RcgAgent Failed(" + String.valueOf(elapse) + ")");
				break;
			}
		}
		if(bConnect)
		{
			Log.d("DEBUG","Connect To RcgAgent Success(" +this.host+":"+String.valueOf(this.port)+"):" + String.valueOf(elapse));
			this.setStatus("Connect To RcgAgent Success(" +this.host+":"+String.valueOf(this.port)+"):" + String.valueOf(elapse));
			this.writeLog("Connect To RcgAgent Success(" +this.host+":"+String.valueOf(this.port)+"):" + String.valueOf(elapse));
			bHandShake=handShake(strInfo);
		}
		else
		{
			Log.e("DEBUG","Connect To RcgAgent Fail("+ String.valueOf(elapse) + ")");
			this.setStatus("Connect To RcgAgent Fail("+ String.valueOf(elapse) + ")");
			this.writeLog("Connect To RcgAgent Fail("+ String.valueOf(elapse) + ")");
		}
		return bHandShake;
	}


	/**
	 * Replaces info and updates fields whose name ends with a known key: names
	 * {"AsrEngName","Lang"} with values {"E1","zh"} set asrEngName to E1 and info to
	 * "AsrEngName:E1,Lang:zh,". pValues must be at least as long as pInfoNames, and a non-numeric
	 * MaxCandidateNum value throws NumberFormatException.
	 */
	public synchronized boolean setInfos(String[] pInfoNames, String[] pValues)
	{		
		boolean bSuccess = true;
		int[] tmpAck = new int[4];

		this.info="";

		for (int i = 0; i < pInfoNames.length; i++)
		{
			if (pInfoNames[i].endsWith("AsrType"))
			{
				this.asrType = pValues[i];
			}
			else if (pInfoNames[i].endsWith("ClientName"))
			{
				this.clientName = pValues[i];
			}
			else if (pInfoNames[i].endsWith("AsrEngName"))
			{
				this.asrEngName = pValues[i];
			}
			else if (pInfoNames[i].endsWith("MaxCandidateNum"))
			{
				this.maxCandidateNum = Integer.valueOf(pValues[i]);
			}
			// Every pair, known or not, is kept in info, so a later connect sends a known field
			// twice: once in the base text and once here.
			this.info += pInfoNames[i] + ":" + pValues[i] + ",";
		}
		Log.d("DEBUG",this.info);
		this.writeLog(this.info);
		// When not connected the fields still change and false is returned; the new values are
		// sent at the next connect.
		if (isConnected())
		{			
			int buflen=this.info.getBytes().length;
			byte[] buf = this.info.getBytes();
			try
			{
				//58: set infos; expected ack 100 / 158 / - / 0
				sendBlock(58,buflen, buf);
			}
			catch (IOException e)
			{
				Log.e("DEBUG",e.getMessage()+"(309)");
				this.writeLog(e.getMessage()+"(309)");
				return false;
			}

			// Blocks until the server's reply header arrives.
			tmpAck = readHeader();
			if ((tmpAck[1] == 158) && (tmpAck[0] == 100) && (tmpAck[3] == 0))
			{
				Log.d("DEBUG","bSetInfos....OK");
			}
			else
			{
				Log.e("DEBUG","Got Wrong Ack while SetInfos : " + String.valueOf(tmpAck[0]) + ";" + String.valueOf(tmpAck[1]) + ";" + String.valueOf(tmpAck[2]) + ";" + String.valueOf(tmpAck[3]));
				this.setStatus("Error : Got Wrong Ack After SetInfos : " + String.valueOf(tmpAck[0]) + ";" + String.valueOf(tmpAck[1]) + ";" + String.valueOf(tmpAck[2]) + ";" + String.valueOf(tmpAck[3]));
				this.writeLog("Got Wrong Ack while SetInfos : " + String.valueOf(tmpAck[0]) + ";"+ String.valueOf(tmpAck[1])+";"+String.valueOf(tmpAck[2])+";"+String.valueOf(tmpAck[3]));
				bSuccess = false;
			}
		}
		else
		{
			bSuccess = false;
		}
		return bSuccess;
	}

	/**
	 * Reads one 16-byte header, in as many reads as it takes. A stream that ends first, a
	 * timeout or an error returns all zeros, and any bytes read are consumed. Zeros never pass the
	 * reply checks because field 0 must be 100.
	 */
	public int[] getBlockHeader(int timeout)
	{
		byte[] tmp_buf = new byte[16];
		int[] aid = new int[4];
		int readLen = 0; //讀取入丟buf的unit長度,也就是byte	
		if(isConnected())
		{
			try
			{
			    // Java treats 0 as no read timeout, which is what readHeader passes.
			    socket.setSoTimeout(timeout);
				int n;
				// A return of 0 also stops the loop, leaving the header incomplete.
				while (readLen < 16 && (n = input.read(tmp_buf, readLen, 16 - readLen)) > 0)
					readLen += n;
			}
			catch (IOException e)
			{
				Log.e("DEBUG",e.getMessage()+"(306)");
				this.writeLog(e.getMessage()+"(306)");
			}
			if(readLen==16) //接收到完整(16byte)的ACK
			{
				for (int i=0;i<4;i++)
				{
					for(int j=0;j<4;j++)
					{
						// Reverses sendBlock's low-byte-first packing: bytes 100,0,0,0, 203,0,0,0,
						// 20,0,0,0, 0,0,0,0 decode to {100, 203, 20, 0}.
						aid[i] += (tmp_buf[i*4+j] & 0xff)<<(8*j);
					}
				}
			}
			Log.d("DEBUG","Got Ack :"+String.valueOf(aid[0])+";"+String.valueOf(aid[1])+";"+String.valueOf(aid[2])+";"+String.valueOf(aid[3]));
			this.writeLog("Got Ack :"+String.valueOf(aid[0])+";"+String.valueOf(aid[1])+";"+String.valueOf(aid[2])+";"+String.valueOf(aid[3]));
		}
		else
		{
			Log.e("DEBUG","iGetBlockHeader():RcgAgent Server is not Connected");
			this.writeLog("iGetBlockHeader():RcgAgent Server is not Connected");
		}
		return aid;
	}
	
	/**
	 * Returns null when bufLength is zero or less, when not connected or when decoding fails;
	 * otherwise the bytes actually read as Big5 text, which is shorter than bufLength, or empty,
	 * if the stream ends first.
	 */
	public String getBlockData(int bufLength)
	{
		String strGetBlockData = null;

		if (bufLength <= 0)
		{
			Log.d("DEBUG","(TEST)strGetBlockData Length<=0");
		}
		else
		{
			if (isConnected())
			{
				ByteArrayOutputStream buf_Body = new ByteArrayOutputStream();
				// Chunks are capped at 8192 bytes: for bufLength 20000 the reads ask for 8192,
				// 8192 and 3616. No timeout is set here, so the one last given to getBlockHeader
				// applies.
				byte[] chunk = new byte[Math.min(bufLength, 8192)];
				try
				{
					int total = 0;
					while (total < bufLength)
					{
						int n = input.read(chunk, 0, Math.min(chunk.length, bufLength - total));
						if (n <= 0)
							break;
						buf_Body.write(chunk, 0, n);
						total += n;
					}
				}
				catch (IOException e)
				{
					Log.e("DEBUG",e.getMessage()+"(307)");
					this.writeLog(e.getMessage()+"(307)");
				}
				try
				{
					strGetBlockData=new String(buf_Body.toByteArray(),"Big5");
				}
				catch (IOException e)
				{
					Log.e("DEBUG",e.getMessage()+"(308)");
					this.writeLog(e.getMessage()+"(308)");
				}

				this.writeLog("Got Data :" + strGetBlockData);
			}
			else
			{
				Log.e("DEBUG","strGetBlockData():RcgAgent Server is not Connected");
				this.writeLog("strGetBlockData():RcgAgent Server is not Connected");
			}
		}

		return strGetBlockData;
	}
	
	/**
	 * Socket.isConnected stays true once a connection was made, even after the peer closes, so
	 * this only detects a missing or never-connected socket; disconnect nulls the socket to make
	 * it false.
	 */
	public boolean isConnected()
	{
		if(socket==null)
			return false;
		else
			return socket.isConnected();
	}
	
	public int[] readHeader()
	{
		// Passing 0 disables the read timeout, so this waits for a full header, the end of the
		// stream or an error.
		return getBlockHeader(0);
	}
}
