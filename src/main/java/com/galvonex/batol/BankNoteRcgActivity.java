/*
 * Photographs a bank note through a camera preview on a SurfaceView, posts an image file to a
 * server as a multipart upload, and turns the server's HTML report into a message that is spoken
 * and shown. surfaceCreated opens the camera, surfaceChanged sets orientation, picture format and
 * macro focus, and surfaceDestroyed releases it, while callback objects built from this activity
 * handle focus, shutter and picture data. uploadPhoto and fetchNoteValue share the conn field and
 * write resultMessage, which the volume and center keys read aloud through SpeechHelper.
 */
package com.galvonex.batol;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BankNoteRcgActivity extends Activity implements SurfaceHolder.Callback {
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	
	TextView resultText;
	String lastResult;
	
	Camera camera = null;
	BankNoteAutoFocusCallback autoFocusCallback = new BankNoteAutoFocusCallback(this);
	
	String snapPath = "/sdcard/camera_snap.jpg";
	Boolean captureDone = false;
    
    /**
     * Starts empty, so the center key speaks a prompt to take a picture until a result has been
     * stored.
     */
    public String resultMessage = "";
    
    private String scaledPath = "/sdcard/camera_snap2.jpg";
	/**
	 * Base address for both requests: the upload goes to serverUrl plus serverScript, and the
	 * report is fetched from serverUrl plus the key the upload returns.
	 */
	private String serverUrl = "http://203.0.113.10/demo-s3wap/webpage/20120517_NTDollars/";
	private String serverScript = "s3wap.php";
	
 	private InputStream is = null;
 	
	/**
	 * Any key press dismisses and drops this dialog before the key itself is handled.
	 */
	public CancelConnectDialog dialog = null;
	
	public BankNoteRecognizeThread pendingTask = null;
	
 	public boolean uploading = false;
	DataOutputStream outputStream = null;
 	
	public long startTime;
	public long endTime;

    /**
     * Set just before the request body is written and checked again once the reply stream is open;
     * if something clears it in between, uploadPhoto returns -1 without reading the reply.
     */
    public boolean uploadStarted = false;
 	
    Handler handler = new BankNoteHandler(this);
    
    private Camera.ShutterCallback shutterCallback = new BankNoteShutterCallback(this);
	private Camera.PictureCallback rawCallback = new NullPictureCallback(this);
	private Camera.PictureCallback jpegCallback = new BankNoteSavePictureCallback(this);

	/**
	 * Returns 0 only when the server answers the upload with a non-empty key and fetchNoteValue
	 * then reads the report, 1 on an empty reply or any exception, and -1 when uploadStarted was
	 * cleared mid-request.
	 */
	final int uploadPhoto(String filePath)
    {
      	int result = 1;
      	// Upload the image to the specific URL

		try
    	{

 	        URL url = null;
 	        url = new URL(serverUrl + serverScript);
 	    	conn = (HttpURLConnection) url.openConnection();
 	        conn.setDoInput(true);
 	        conn.setDoOutput(true);
 	        conn.setUseCaches(false);
 	        // Reads time out after 10 seconds and connecting after 15 seconds; either throws and
 	        // ends in the catch block with result 1.
 	        conn.setReadTimeout(10 * 1000); 
 	        conn.setConnectTimeout(15 * 1000);

 	        conn.setRequestMethod("POST");
 	        conn.setAllowUserInteraction(true);
 	        conn.setRequestProperty("HTTP-Version", "HTTP/1.0");
 	        conn.setRequestProperty("Connection", "Keep-Alive");
 	        conn.setRequestProperty("Charset", "UTF-8");
 	        // The boundary named here must match the "*****" written around the body below, or the
 	        // server cannot split the parts.
 	        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");   
 	        
 	        	String end = "\r\n";
 	        	String twoHyphens = "--";
 	        	String boundary = "*****";
 	 
 	        	uploadStarted = true;
 	        	
 	        	Log.d("DEBUG", "start DataOutputStream...");
 	            // Upload POST Data
 	        	outputStream = new DataOutputStream( conn.getOutputStream() );
 	        	// The body is "--*****", a disposition line naming field myfile with the fixed
 	        	// filename DEMO.jpg, a blank line, the raw file bytes, then a closing "--*****--",
 	        	// each line ending in CRLF.
 	        	outputStream.writeBytes(twoHyphens + boundary + end);
 	            outputStream.writeBytes("Content-Disposition: form-data; name=\"myfile\";" + "filename=\"" + "DEMO.jpg" +"\"" + end);
 	            outputStream.writeBytes(end);
 	            
 	            Log.d("DEBUG", "start fStream...");
 	            
 	            byte[] buf = new byte[1024]; 
 	            
 	            int len;
 	            // The file is closed however the upload ends.
 	            try (FileInputStream fStream = new FileInputStream(filePath)) {
 	            while ((len = fStream.read(buf)) != -1)
 	            {
 	            	// The last read can return fewer than 1024 bytes, so only len bytes are
 	            	// written each time.
 	            	outputStream.write(buf, 0, len);
 	            } 
 	            }
 	            outputStream.writeBytes(end);
 	            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + end); 
	 	        
    	        // Flushing before getInputStream makes sure the whole body has gone out before the
    	        // reply is awaited.
    	        outputStream.flush();
    	        
    	        Log.d("DEBUG", "start getInputStream...");
    	        
 	            is = conn.getInputStream();
 	            		
				if(uploadStarted == false)
					return -1;
 	            
 	            StringBuffer sb = new StringBuffer(); 
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8")); 
				String line = null; 
				// Reply lines are joined with no separator, so a reply "abc.html" followed by a
				// newline becomes the key "abc.html".
				while ((line = reader.readLine()) != null)
				{ 
					sb.append(line);
				} 
				
				// The stream and connection are closed before fetchNoteValue runs because that
				// method reassigns the shared conn field.
				outputStream.close();
				outputStream = null;
				
				conn.disconnect();
				conn = null;
				
 	            String strUploadKey = "";

 	            if ( sb.length() > 0 )
 					strUploadKey =	sb.toString();
 	
 	           	if ( strUploadKey.length() > 0 )
 	           	{

 	           		Log.d("DEBUG", "start readFromInternet...");
 		           	String reportUrl = serverUrl + strUploadKey;
 		           	int fetchResult = fetchNoteValue(reportUrl);
 	           		Log.d("DEBUG", "end readFromInternet...");
 	           		
 	           		if(fetchResult == 0)
 	           			result = 0;
 	            }
 	           	else
 	           	{
					//对于辨识失败这样的错误则刷新重新拍摄。
 	           		resultMessage = "　無法辨識，請再拍一次";
 	           	}
		}
    	catch(Exception ex )
    	{
    		// On failure everything opened so far is closed and uploading cleared, and result
    		// keeps its initial value 1.
    		if(conn != null)
    		{
    			conn.disconnect();
    			conn = null;
    		}
    		if(outputStream != null)
    		{
    			try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				outputStream = null;
    		}
			uploading = false;
    	}
      
      return result;
    }
	
 	/**
 	 * Shared by uploadPhoto and fetchNoteValue; each nulls it after disconnecting.
 	 */
 	HttpURLConnection conn = null;
 	
    /**
     * The first line of the file replaces serverUrl and the second replaces serverScript; a
     * missing line keeps the current value, and a missing file throws an IOException that is only
     * printed, keeping both defaults.
     */
    private void loadServerConfig()
    {
    	try {        		
    	    String str = new String();
   			
    	    FileReader reader = new FileReader("/sdcard/bmp/server.ini");
    	    BufferedReader         br = new BufferedReader (reader);
    	        	            
    	    str = br.readLine();
    	    if(str != null)
    	    	serverUrl = str;
    	    str = br.readLine();
    	    if(str != null)
    	    	serverScript = str;
    	    
    	    br.close();
    	    reader.close();
    	    
  	   	} catch (IOException e) {
   			e.printStackTrace();
   		}
    }
	
    //提示框
	private void showAlert(String titleStr, String msgStr)
	{
		// The alert has only a negative button, whose listener receives this activity.
		new AlertDialog.Builder(this)
			.setTitle(titleStr)
			.setMessage(msgStr)
			.setNegativeButton("確認", new BankNoteDialogListener(this))
			.show();
	}
	
 	/**
 	 * Scans the report line by line for a table row following a .jpg cell: the next cell is the
 	 * currency and the one after it the value. For "<td>a.jpg</td><td>NTD</td><td>100</td>",
 	 * lowercasing gives currency "ntd" and value "100", producing the NT dollar message with 100.
 	 * Returns 0 once the whole report is read and 1 on a connection failure.
 	 */
 	private int fetchNoteValue(String reportUrl)
    {
      	String str = "";
      	int result = 1;
		Log.d("DEBUG", reportUrl);
		
		// 只要有任何一行辨識成功，結束時就不覆蓋結果
		boolean dataValid = false;
		
    	try
    	{
    		URL url = new URL(reportUrl);
    		conn = (HttpURLConnection) url.openConnection();
    		conn.setReadTimeout(10 * 1000 /* milliseconds */);
    		conn.setConnectTimeout(15 * 1000 /* milliseconds */);
    		conn.setRequestMethod("GET");
    		conn.setRequestProperty("accept", "*/*");
    		conn.setDoInput(true);
    		// Starts the query
    		conn.connect();
    		InputStream is = conn.getInputStream();
    		
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8")); 
            String line = null;
            
            while ((line = reader.readLine()) != null)
            { 
            	// Lowercasing first lets the markers and currency codes match whatever case the
            	// server uses.
            	line = line.toLowerCase();
            	Log.d("DEBUG", line);
            	String currency = "";
 	        	int x = line.indexOf(".jpg</td><td>");
 	        	if(x != -1)
 	        	{
 	        		// 13 is the length of ".jpg</td><td>", so str starts right at the currency
 	        		// cell.
 	        		str = line.substring(x+13);
 	        		x = str.indexOf("</td>");
 	        			
 	        		if(x != -1)
 	        		{
 	        			currency = str.substring(0, x);
 	        			currency = currency.replace(" ", "");
 	        			currency = currency.replace("<", "");
 	        			currency = currency.replace(">", "");
 	        			currency = currency.replace("/", "");

 	        			Log.d("DEBUG", currency);
 	        			
 	        			x = str.indexOf("</td><td>");
 	        			
		        		if(x != -1)
		        		{
		        			// 9 is the length of "</td><td>", so value starts at the cell after
		        			// the currency.
		        			String value = str.substring(x+9);
		        			x = value.indexOf("</td>");
		        			
			        		if(x != -1)
			        		{
			        			value = value.substring(0, x);
			        			value = value.replace(" ", "");
			        			value = value.replace("<", "");
			        			value = value.replace(">", "");
			        			value = value.replace("/", "");
			        			
			        			Log.d("DEBUG", value);
			        			
			        			// A value of exactly "0" is the server's way of saying no note was
			        			// recognized.
			        			if(value.compareTo("0") == 0)
			        			{
			        				// 對於辨識失敗這樣的錯誤則刷新重新拍攝。
			        				str = "　無法辨識，請再拍一次";
			        			}
			        			else
			        			{
				        			if(currency.equals("ntd"))
				        				str = "　　這張是新台幣" + value + "元";
				        			else if(currency.equals("usd"))
				        				str = "　　這張是美金" + value + "元";
				        			else if(currency.equals("eur"))
				        				str = "　　這張是歐元" + value + "元";
				        			else if(currency.equals("jpy"))
				        				str = "　　這張是日幣" + value + "元";
				        			else if(currency.equals("rmb"))
				        				str = "　　這張是人民幣" + value + "元";
				        			else
				        				str = "　不知道是哪國鈔票!";
			        			}
			        			
			        			dataValid = true;
			        		}
		        		}
 	        			
 	        		}
 	        		// Each matching row overwrites resultMessage, so with several rows the last
 	        		// one decides the message.
 	        		resultMessage = str;
 	        	}
            	else if (dataValid == false)
            	{
    				// 對於辨識失敗這樣的錯誤則刷新重新拍攝。
    				resultMessage = "　無法辨識，請再拍一次";
            	}
            } 
            
            // When no row parsed fully, the failure message replaces whatever an unmatched row
            // left behind.
            if(dataValid == false)
            	resultMessage = "　無法辨識，請再拍一次";
    		
            is.close();
            
    		conn.disconnect();
    		conn = null;
    		
    		// Reached only after the report was fully read, whatever message it produced.
    		result = 0;
    		
    	}
    	catch(MalformedURLException e)
    	{
    		conn.disconnect();
    		conn = null;
        	uploading = false;
    	}
    	catch(IOException e)
    	{
    		conn.disconnect();
    		conn = null;
        	uploading = false;
    	}
    	
    	return result;
    }

	//對攝影機進行快照
    final void takePicture()
    {
      // With no open camera the call does nothing; the three callbacks receive the shutter event,
      // raw data and JPEG data.
      if (camera != null) 
    	  camera.takePicture(shutterCallback, rawCallback, jpegCallback);
    }

    //啟動攝影機預覽
    final void startPreview()
    {
      if (null != camera) {
        try {
          // Format and size are applied on every start; any failure is swallowed, which can leave
          // the preview stopped.
          Camera.Parameters parameters = camera.getParameters();
          parameters.setPictureFormat(ImageFormat.JPEG);
          parameters.setPictureSize(640, 480);
          camera.setParameters(parameters);
          camera.startPreview();
        } catch (Exception e) {
        }
      }
    }

  //停止攝影機預覽
    final void stopPreview()
    {
      if (camera != null) {
        try {
          if (null != camera) {
            camera.stopPreview();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    //檢查是否安裝記憶卡
    private boolean isStorageMounted()
    {
    	String state = Environment.getExternalStorageState();
    	// Only the fully mounted state counts; a card mounted read-only is treated as missing.
    	if(state.equals(Environment.MEDIA_MOUNTED))
    		return true;
    	else
    		return false;
    }
    
    public void saveScaledBitmap(Bitmap bmp, int w, int h)
    {
    	// The factor is the smaller of 640/w and 640/h, so the longer side becomes 640 and the
    	// aspect ratio is kept: w=2048, h=1536 gives 0.3125 and a 640x480 result. Smaller images
    	// are scaled up the same way.
    	float size = 640f / w < 640f / h ? 640f / w : 640f / h;
    	
        w = (int)(w * size);
        h = (int)(h * size);
        
        {
	        Bitmap oldbmp = bmp;
	        bmp = Bitmap.createScaledBitmap(oldbmp, w, h, true); // 设置图片大小
        }
        
		try {
			FileOutputStream fout = new FileOutputStream(scaledPath);
			// The scaled copy is written as JPEG at quality 80 and recycled right after
			// compressing, so it cannot be reused; the caller's bitmap is not recycled here.
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, fout);
	    	bmp.recycle();
			fout.flush();
			fout.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
	//開啟Activity時
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.banknotercg);
    	// The keys show the result here even when no memory card is mounted.
    	resultText = (TextView)findViewById(R.id.textView1);
    	//判斷是否安裝記憶卡
        if(!isStorageMounted())
      		showAlert("警示", "未安裝記憶卡！");
        else
        {
        	//取得SurfaceView的Surface
        	surfaceView = (SurfaceView)this.findViewById(R.id.mSurfaceView);
            //取得SurfaceHolder
        	surfaceHolder = surfaceView.getHolder();
        	//加入Callback物件
        	surfaceHolder.addCallback(this);
        	//設定Surface不需要維護自己的緩存區
        	surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        	
        	SpeechHelper.context = this;
    		SpeechHelper.init();

    		// Loaded here so any replacement address is in place before an upload can start.
    		loadServerConfig();
        
        	//觸發結束Activity的事件
    		((Button)findViewById(R.id.button2)).setOnClickListener(new BankNoteFinishListener(this));
    		//觸發重新擷取的事件
    		((Button)findViewById(R.id.button1)).setOnClickListener(new RetakeClickListener(this));
        }
    }
 
    //捕捉鍵盤事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 

        if(dialog != null)
        {
        	dialog.dismiss();
        	dialog = null;
        }
        
		switch(keyCode)
		{
		// 音量減
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		//音量增
		case KeyEvent.KEYCODE_VOLUME_UP:
			{
				// Both volume keys repeat the last result and then fall through to the superclass.
				SpeechHelper.speak(resultMessage);
				resultText.setText(resultMessage);
			}
			break;
			
		case KeyEvent.KEYCODE_DPAD_CENTER:
			{
				// A message shorter than two characters, such as the initial empty one, gets a
				// prompt first; the stored message is still spoken afterwards.
				if(resultMessage.length() < 2)
					SpeechHelper.speak("請先按鈕拍照！");
				SpeechHelper.speak(resultMessage);

				resultText.setText(resultMessage);
			}
			break;
			
		//鍵盤menu事件，不交給系統處理
		case KeyEvent.KEYCODE_MENU:
	        // Returning true consumes the menu key so the system shows no menu.
	        return true;
	        
		}
		return super.onKeyDown(keyCode, event); 
	} 
	

    //Surface尺寸改變
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		// The camera could not be opened in surfaceCreated.
		if(camera == null)
			return;
		// Rotating the display by 90 degrees gives a portrait preview; stopping before restarting
		// lets startPreview apply its parameters to a fresh preview.
		camera.setDisplayOrientation(90);
		
		stopPreview();
		startPreview();
  		
        Camera.Parameters parameters = camera.getParameters();
        // Macro focus is set after the preview restarts, which suits a note held close to the
        // lens.
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
        camera.setParameters(parameters);
	}

    //Surface產生時
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
        try
        {
        	Log.d("DEBUG", "Camera.open()");
        	// The camera is opened once and reused on later surface creations while it is still
        	// held.
        	if(camera == null)
        	{
                //開啟Camera
        		camera = Camera.open();
                //設置顯示
                camera.setPreviewDisplay(holder);
        	}
        }
        catch(IOException | RuntimeException e)
        {
            // A failed open or preview setup leaves camera null, which makes surfaceChanged return
            // early and takePicture do nothing.
            if(camera != null)
            	camera.release();
            camera = null;
        }
	}

    //Surface結束時
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		if(camera != null)
		{
			// The preview is stopped before release, and nulling the field lets the next
			// surfaceCreated open the camera again.
			stopPreview();
			camera.release();
			camera = null;
		}
	}
}
