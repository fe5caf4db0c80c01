/*
 * Browses an online library as a list. It logs in with stored credentials, downloads list pages or
 * books from the server, and tracks the position as a slash-separated path of item numbers in
 * currentPath. The login reply becomes queryParams, which every later request URL carries. A reply
 * containing file= opens the reader; otherwise the listing saved at tmpFilePath is parsed into
 * four parallel lists that back the ListView. Clicking an item appends its number to currentPath
 * and then opens a search dialog, a media chooser or the next list page; Back, non-OK results and
 * returns from the reader pop one level.
 */
package com.galvonex.batol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ElibActivity extends ListActivity {

	/**
	 * Adapter over displayItems, rebuilt on every readBookIndex call.
	 */
	private ArrayAdapter<String> listAdapter;
	/**
	 * Row texts, each "number name", plus the final "#" exit row.
	 */
	private ArrayList<String> displayItems;
	/**
	 * bookNames, bookPaths and bookNumbers are filled in step from the listing file and indexed by
	 * list position; bookNumbers holds one more entry than the other two, the trailing "#".
	 */
	private ArrayList<String> bookNames;
	private ArrayList<String> bookPaths;
	private ArrayList<String> bookNumbers;
	/**
	 * Local file the listing or book text is read from; readBookIndex parses it and openReader
	 * hands its path to BookActivity.
	 */
	String tmpFilePath = new String();
	/**
	 * Session part of every request URL, "md5=<login reply>&besb_version=2.20"; it stays empty
	 * until a login succeeds.
	 */
	String queryParams = new String();
	private String pageTitle = new String();
	/**
	 * Slash-separated item numbers from the root to the current page, such as "2/1/3"; an empty
	 * string means the root.
	 */
	String currentPath = new String();
	private String userId = new String();
	private String password = new String();
	/**
	 * Taken from the VoiceCommand extra; when non-null, it replaces the plain root list after
	 * login.
	 */
	private String voiceCommand = new String();
	/**
	 * Last server reply; checkLoginResult, openBookFromResponse and saveBookmark read it instead
	 * of taking a parameter.
	 */
	String serverResponse = new String();
	String savedPath = new String();
	/**
	 * Set after opening a book so the next list load can adjust selectedIndex.
	 */
	private boolean returningFromBook = false;
	boolean fromListClick = false;
	boolean skipNextClick = false;
	/**
	 * bookmarkPos is the reading position sent to and returned by BookActivity; savedBookmarkPos
	 * keeps the value parsed from the server, so saveBookmark only uploads a changed position.
	 */
	private int bookmarkPos = 0;
	private int savedBookmarkPos = 0;
	private int selectedIndex = 0;
	/**
	 * First character of the first list entry's number when a book was opened, or '1' for voice
	 * commands; openBookFromResponse compares it against the next list.
	 */
	private char rootType;
	int selectedItem = 0;
	String dialogMessage = new String();
	ProgressDialog progressDialog = null;
	int pendingIndex = -1;
	private Context context = null;

    
    /**
     * FAVORITE_ID is 1 and DELETE_ID is 2, while CANCEL_ID is 0, so all three menu ids differ.
     */
    final static int FAVORITE_ID     = Menu.FIRST;
    final static int DELETE_ID     = Menu.FIRST + 1;
    final static int CANCEL_ID     = 0;
    
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them. Code 0 is the
     * one openReader uses.
     */
    final static int REQUEST_READ_BOOK = 0;
    final static int REQUEST_LOGIN = 2;
    final static int REQUEST_SEARCHBOOK = 3;
    final static int REQUEST_SEARCHSTOCK = 4;
    final static int REQUEST_EDICT = 5;
    final static int REQUEST_SEARCHMASSAGE = 6;
    
    /**
     * Ids for showDialog. DIALOG_LOGIN equals REQUEST_LOGIN (2), so the login dialog is given the
     * same value as its DialogType and as its request code.
     */
    final static int DIALOG_PROGRESS = 0;
    final static int DIALOG_ERROR = 1;
    final static int DIALOG_LOGIN = 2;
    final static int DIALOG_NO_WOLUBOLEN = 3;
    final static int DIALOG_EMPTY = 4;
    final static int DIALOG_MESSAGE = 5;


    @Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The title is set before super.onCreate; the starting path and the extras are also read
		// before the list view is configured.
		this.setTitle("網路博覽家");	 
		context = this;
		
        // Relaxing the thread policy lets the blocking URL requests in saveBookmark, addFavorite
        // and removeFavorite run on the UI thread.
        if (Build.VERSION.SDK_INT > 9) 
        {
          StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
          StrictMode.setThreadPolicy(policy);
        }
		
		// get argument
		String msg = getIntent().getStringExtra("message");
		// A one-character message is ignored, so the start path stays at the root.
		if(msg != null && msg.length() > 1)
		{
			currentPath = msg;
			Log.i("ElibActivity", currentPath);
		}
		
		super.onCreate(savedInstanceState);

		ListView lv = getListView();
		lv.setDividerHeight(0);
		lv.setDivider(null);
		lv.setBackgroundResource(R.drawable.img);
		
		// getExtras returns null when the intent has no extras; the resulting exception is caught
		// and voiceCommand becomes null, meaning no voice command.
		try {
			Bundle extras = new Bundle();
			extras = getIntent().getExtras();
			voiceCommand = extras.getString("VoiceCommand");
		}
		catch(Exception e)
		{
			voiceCommand = null;
		}
		
		displayItems = new ArrayList<String>();
		bookNames = new ArrayList<String>();
		bookPaths = new ArrayList<String>();
		bookNumbers = new ArrayList<String>();
		
		tmpFilePath = "/sdcard/bmp/elib_tmp.txt";
		savedPath = null;

		
		// Credentials must be loaded first, because loginToServer builds its URL from userId and
		// password.
		loadLoginPrefs();
		loginToServer();
		
		getListView().setOnTouchListener(new PinchZoomListener());
		lv.setOnItemLongClickListener(new ElibItemLongClickListener(this));	
	}
    
    /**
     * Maps a clicked row to the row to open. It returns -1 for an empty list or the "#" exit row;
     * onListItemClick then exits. For a number starting with 'B', it returns the first later row
     * whose name contains the clicked name. For example, names "Poems" and "Poems (2019)" with
     * numbers "B3" and "B4": clicking row 0 returns 1. Any other row returns itself.
     */
    private int findNextIndex(int index)
    {
    	int ret = -1;
    	String title = new String();
    	
    	// The size check short-circuits, so get(index) is never called on an empty list.
    	if( bookNumbers.size() == 0 || bookNumbers.get(index).charAt(0) == '#')
    	{
    		return ret;
    	}
    	
    	ret = index;
    	if( bookNumbers.get(index).charAt(0) == 'B') // find first book title match
    	{
    		title = bookNames.get(index);
    		for(int i = index + 1;i < bookNames.size();++i)
    		{
    			if( bookNames.get(i).contains(title) == true)
    			{
    				ret = i;
    				break;
    			}
    		}
    		
    	}
    	return ret;
    	
    }
	    
    /**
     * Percent-encodes text in Big5 for the server's query strings. If the charset is unsupported,
     * the exception is caught and the input is returned unencoded.
     */
    private String urlEncodeBig5(String src)
    {
    	String dest = src;
    	
      	try {
     		dest = URLEncoder.encode(dest, "big5");
    	} catch (IOException e) {
    		e.printStackTrace();
    	}

    	return dest;
    }
    
    
    /**
     * Reads two stored strings, Base64-decodes them and passes them to AesCrypto.decrypt. A
     * missing key defaults to a single space before decoding. Only the charset exception from
     * getBytes is caught.
     */
    private void loadLoginPrefs()
    {
    	byte[] buff;
    	
    	try 
    	{
	    	SharedPreferences settings = getSharedPreferences("elib.ini", 0);
	    	
	    	buff = settings.getString("1qaz", " ").getBytes("UTF-8");
	    	userId = AesCrypto.decrypt(Base64.decode(buff, Base64.DEFAULT));
	    	buff = settings.getString("2wsx", " ").getBytes("UTF-8");
	    	password = AesCrypto.decrypt(Base64.decode(buff, Base64.DEFAULT));
    	} catch (IOException e) {
    		e.printStackTrace();
    	}

    	
    }
    
    /**
     * Handles leaf items by their four-character suffix, compared case-sensitively; a path of four
     * characters or fewer is not checked. For example, path "x/lesson.MP3" with name "Lesson
     * (2019)" starts FileChooser with LearnFile "x/lesson" and LearnName "Lesson", then pops the
     * segment onListItemClick just appended and returns true. A "._IE" path opens the text before
     * the suffix as a URI, and ret stays false.
     */
    private boolean openMediaFile(String path, String name)
    {
 
		boolean ret = false;
		Bundle bundle = new Bundle();
		Intent mIntent = new Intent();	
		String mediaPath = new String();
		String mediaName = new String();
		int cust_pos = -1;
		
		int pathLen = path.length();
		
		if( pathLen > 4)
		{
			String mediaType = path.substring(pathLen - 4);
			
			try {
			
				if( mediaType.equals(".MP3") || mediaType.equals(".BRC"))
				{
					mIntent.setClass(ElibActivity.this, VideoPlayer.class);
					
					// Get Learn file path without extension
					mediaPath = path.substring(0, pathLen - 4);
					
					/* remove date info from book name if exist */
					cust_pos = name.indexOf(" (20");
					if(cust_pos != -1 )
					{
						mediaName = name.substring(0, cust_pos);
					}
					else
						mediaName = name;
					
					
					// The intent is recreated here, so only FileChooser is started.
					mIntent = new Intent();
					mIntent.setClass(this, FileChooser.class);
	
					bundle.putString("LearnFile", mediaPath);
					bundle.putString("LearnName", mediaName);
					mIntent.putExtras(bundle);
					startActivity(mIntent);
					popPathLevel();
					ret = true;
				}
				else if( mediaType.equals("._IE"))
				{
					mediaPath = path.substring(0, pathLen - 4);
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(mediaPath));
					startActivity(i);
				}
				
			}
			catch(Exception e)
			{
				Toast.makeText(this, "無法啟動對話方塊！", Toast.LENGTH_LONG).show();
			}
		}
			
		return ret;
    }
    
    /**
     * Writes the credentials only when userId has at least two characters and password at least
     * one, under the same two keys loadLoginPrefs reads. commit writes synchronously.
     */
    private void saveLoginPrefs()
    {
    	if( (userId != null) && (userId.length() >= 2) && (password != null) && (password.length() >= 1))
    	{
    	    SharedPreferences.Editor ed;

    		SharedPreferences mySharedPreferences = getSharedPreferences("elib.ini", 0);
    		ed = mySharedPreferences.edit();
    		ed.putString("1qaz", AesCrypto.encrypt(userId.getBytes()));
    		ed.putString("2wsx", AesCrypto.encrypt(password.getBytes()));
    		ed.commit();
    	}
    }
    
    private void scrollToItem(int index)
    {
    	ListView lv = getListView();
        lv.setFocusableInTouchMode(true);
        lv.setSelection(index);	
    }
            
	/**
	 * Returns false only when the path matches none of the five dialog names, so the caller goes
	 * on to try media and then a list load. ret starts true, so a launch failure still returns
	 * true after the toast.
	 */
	boolean startDialogByName(String path)
	{
		boolean ret = true;
		Intent dialog = new Intent();
		Bundle bundle = new Bundle();
		
		try {
        	if( path.equals("ElibLogin.DLG") )	// 登入
	    	{
				dialog.setClass(ElibActivity.this, DialogActivity.class);
				// The login dialog gets DIALOG_LOGIN as its type; the other four pass their
				// request code as the type.
				bundle.putInt("DialogType", DIALOG_LOGIN);
				dialog.putExtras(bundle);
				startActivityForResult(dialog, REQUEST_LOGIN);
	    	}
        	else if( path.equals("ElibSearchBook.DLG") )	// 查詢圖書資料登入
	    	{
				dialog.setClass(ElibActivity.this, DialogActivity.class);
				bundle.putInt("DialogType", REQUEST_SEARCHBOOK);
				dialog.putExtras(bundle);
				startActivityForResult(dialog, REQUEST_SEARCHBOOK);
	    	}
        	else if(path.equals("ElibSearchStock.DLG") )	// 查詢资源库存量
	    	{
				dialog.setClass(ElibActivity.this, DialogActivity.class);
				bundle.putInt("DialogType", REQUEST_SEARCHSTOCK);
				dialog.putExtras(bundle);
				startActivityForResult(dialog, REQUEST_SEARCHSTOCK);
	    	}
        	else if( path.equals("ElibEdict.DLG"))	// 查詢靈活字典
	    	{
				dialog.setClass(ElibActivity.this, DialogActivity.class);
				bundle.putInt("DialogType", REQUEST_EDICT);
				dialog.putExtras(bundle);
				startActivityForResult(dialog, REQUEST_EDICT);
	    	}
        	else if( path.equals("ElibSearchMassage.DLG"))	// 查詢按摩穴
	    	{
				dialog.setClass(ElibActivity.this, DialogActivity.class);
				bundle.putInt("DialogType", REQUEST_SEARCHMASSAGE);
				dialog.putExtras(bundle);
				startActivityForResult(dialog, REQUEST_SEARCHMASSAGE);
	    	}
		    else 
		    	ret = false;
		}
        catch(Exception e)
        {
			Toast.makeText(this, "無法啟動對話方塊！", Toast.LENGTH_LONG).show();
        }
		
		return ret;
	}
    
    
    /**
     * The credentials are Big5-encoded into the query string.
     */
    private void loginToServer()
    {
    	String strurl = new String();
    	strurl = "https://books.elib.example/besb_login.php?userid=" + urlEncodeBig5(userId) + "&password=" + urlEncodeBig5(password);
    	// The reply comes to handleLoginResponse off the main thread, so a slow network does not freeze the screen.
    	new ElibLoginTask(this).execute(strurl);
    }
    
    /**
     * Classifies the login reply in a fixed order: empty or null means a network failure, then
     * "loginerror=" and "imeierror" anywhere in the text mean rejection, and anything else is
     * taken as the session token. On success, it saves the credentials and either runs the voice
     * command or loads the list at currentPath. Returns false on each failure branch.
     */
    final boolean handleLoginResponse(String response)
    {
    	boolean ret = true;
    	String url;
    	
    	if(response == null || response.length() == 0)
    	{		
			dialogMessage = "網路連線失敗";
			showDialog(DIALOG_LOGIN);
			ret = false;
    	}
		else if( response.indexOf("loginerror=") != -1)
		{	
			dialogMessage = "登入失敗";
			showDialog(DIALOG_LOGIN);
			ret = false;
		}
		else if( response.indexOf("imeierror") != -1)
		{
			showDialog(DIALOG_NO_WOLUBOLEN);
			ret = false;
		}
		else
		{		
			queryParams = "md5=" + response + "&besb_version=2.20";
			
			saveLoginPrefs();
			if(voiceCommand != null )
			{
				url = new String();
				// "E_Learning" jumps to path "12". "E_HelpMeSee" opens another screen and leaves
				// url empty, so nothing is downloaded. Any other command is appended as raw query
				// text.
				if (voiceCommand.equals("E_Learning")) {
					url = "https://books.elib.example/besb.php?" + queryParams;
					currentPath = "12";
					url = url + "&numb=" + currentPath;
				}
				else if ( voiceCommand.equals("E_HelpMeSee")) {
					Intent i = new Intent();
					i.setClass(this, HelpMeSeeActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
				else {
					url = "https://books.elib.example/besb.php?" + queryParams + "&" + voiceCommand;
				}
				if (url.length() > 0) new ElibDownloadTask(ElibActivity.this).execute(url);
			}
			else
			{	
				loadBookList(null);
			}			
		}
		
		return ret;
    }
    
    /**
     * A null url means "the page at currentPath". For example, currentPath "2/1/3" gives
     * besb.php?<queryParams>&numb=2/1/3, and an empty path omits numb. A non-null url, as the
     * search results pass, is used as is.
     */
    private void loadBookList(String url)
    {
    	String listUrl = new String();   //缓存字符串
    	if( url == null)
    	{    		
    		listUrl = "https://books.elib.example/besb.php?" + queryParams;
    		if( currentPath.length() > 0)
    		{
    			listUrl = listUrl + "&numb=" + currentPath;
    		}
    	}
    	else
    	{
    		listUrl = url;
    	}
    	logDebug("strurl=" + listUrl);
    	new ElibDownloadTask(this).execute(listUrl);

    }
    
    /**
     * Same flow as handleLoginResponse, but it reads serverResponse and has no empty-reply branch.
     * The dialog text is everything after the first 11 characters, which is the length of
     * "loginerror=". For example, "loginerror=wrong" shows "wrong".
     */
    final boolean checkLoginResult()
    {
    	boolean ret = true;
    	String url;
    	
		if( serverResponse.indexOf("loginerror=") != -1)
		{	
			dialogMessage = serverResponse.substring(11);
			showDialog(DIALOG_LOGIN);
			ret = false;
		}
		else if( serverResponse.indexOf("imeierror") != -1)
		{
			showDialog(DIALOG_NO_WOLUBOLEN);
			ret = false;
		}
		else
		{		
			queryParams = "md5=" + serverResponse + "&besb_version=2.20";

			saveLoginPrefs();
			if(voiceCommand != null )
			{
				url = new String();
				if (voiceCommand.equals("E_Learning")) {
					url = "https://books.elib.example/besb.php?" + queryParams;
					currentPath = "12";
					url = url + "&numb=" + currentPath;
				}
				else if ( voiceCommand.equals("E_HelpMeSee")) {
					Intent i = new Intent();
					i.setClass(this, HelpMeSeeActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
				else {
					url = "https://books.elib.example/besb.php?" + queryParams + "&" + voiceCommand;
				}
				if (url.length() > 0) new ElibDownloadTask(this).execute(url);
			}
			else
			{	
				loadBookList(null);
			}			
		}
		
		return ret;
    }
       
    /**
     * Dispatches the reply in serverResponse. A file= reply opens the reader at the parsed
     * bookmark. Otherwise the listing file is reloaded and the selection is adjusted. After a
     * book, selectedIndex moves down one when the new list's first entry type differs from
     * rootType. After a list click, the selection resets to 0.
     */
    final void openBookFromResponse()
    {               
		if( serverResponse.indexOf("file=") != -1)
		{
			if(voiceCommand != null )
			{
				rootType = '1';
			}
			else
			{
				// This reads the list that was shown when the book was chosen.
				rootType = bookNumbers.get(0).charAt(0);
			}
			
			parseBookmark(serverResponse);
			openReader();
			returningFromBook = true;
		}
		else
		{
			readBookIndex();
			if( returningFromBook)
			{
				// readBookIndex always appends the "#" row, so get(0) has an element here.
				if( bookNumbers.get(0).charAt(0) != rootType)
				{
					selectedIndex++;
				}
			}
			else if( fromListClick)
			{
				selectedIndex = 0;
			}
			
			scrollToItem(selectedIndex);
			returningFromBook = false;
		}
    }
    
    /**
     * Built once per id and cached by the framework; onPrepareDialog refreshes the messages on
     * each showing. DIALOG_ERROR and DIALOG_EMPTY are built identically.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case DIALOG_PROGRESS:
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getText(R.string.elib_connect).toString());
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new ElibCancelListener(this));
            progressDialog.show();
            dialog = progressDialog;
            break;
        case DIALOG_ERROR:
            dialog = new AlertDialog.Builder(ElibActivity.this)
                .setIcon(R.drawable.alert_dialog_icon)
                .setPositiveButton("關閉對話盒", new ElibNoopClickListener(this))
                .setNegativeButton("回主選單", new ElibExitClickListener(this))
                .setMessage(dialogMessage)
                .create();
            break;
        case DIALOG_LOGIN:
            dialog = new AlertDialog.Builder(ElibActivity.this)    
                .setIcon(R.drawable.alert_dialog_icon)
                .setPositiveButton("重新登入", new ElibLoginClickListener(this))
                .setNegativeButton("回主選單", new ElibOpenBmpClickListener(this))
                .setMessage(dialogMessage)
                .create();
            break;
        case DIALOG_NO_WOLUBOLEN:
    		dialog = new AlertDialog.Builder(ElibActivity.this)    
            .setIcon(R.drawable.alert_dialog_icon)
            .setPositiveButton(R.string.alert_dialog_ok, new ElibQuitClickListener(this))
            .setMessage(R.string.alert_dialog_no_wolubolen_message)
            .create();
            break;
        case DIALOG_EMPTY:
            dialog = new AlertDialog.Builder(ElibActivity.this)
                .setIcon(R.drawable.alert_dialog_icon)
                .setPositiveButton("關閉對話盒", new ElibNoopClickListener(this))
                .setNegativeButton("回主選單", new ElibExitClickListener(this))
                .setMessage(dialogMessage)
                .create();
            break;
        case DIALOG_MESSAGE:
            dialog = new AlertDialog.Builder(ElibActivity.this)
                .setIcon(R.drawable.alert_dialog_icon)
                .setPositiveButton("確定", new ElibDismissClickListener(this))
                .setMessage(dialogMessage)
                .create();
            break;

        default:
            dialog = null;
        }
        return dialog;
    }

    @Override 
    public void onPrepareDialog(int id, Dialog dialog) {
        // ProgressDialog extends AlertDialog, so this cast also succeeds for DIALOG_PROGRESS.
        AlertDialog alert = (AlertDialog)dialog;

        Vibrator vibrator = (Vibrator)getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        switch(id) {
	        case DIALOG_PROGRESS:
	        	break;
	        case DIALOG_ERROR:
	            // Pattern: wait 100 ms, vibrate 200 ms, pause 100 ms, vibrate 200 ms; repeat index
	            // -1 plays it once.
	            vibrator.vibrate(new long[] {100, 200, 100, 200}, -1);
	            // The error dialog always shows the resource text, not dialogMessage.
	            alert.setMessage(getResources().getText(R.string.elib_error).toString());
	        	break;
	        case DIALOG_LOGIN:
	            vibrator.vibrate(new long[] {100, 200, 100, 200}, -1);
	            alert.setMessage(dialogMessage);
	            break;
	        case DIALOG_NO_WOLUBOLEN:
	            vibrator.vibrate(new long[] {100, 200, 100, 200}, -1);
	            alert.setMessage(getResources().getText(R.string.alert_dialog_no_wolubolen_message).toString());
	            break;
	        case DIALOG_EMPTY:
	            vibrator.vibrate(new long[] {100, 200, 100, 200}, -1);
	            alert.setMessage(dialogMessage);
	            break;
	        case DIALOG_MESSAGE:
	            vibrator.vibrate(new long[] {100, 200, 100, 200}, -1);
	            alert.setMessage(dialogMessage);
	            break;
        }
    }
    
    /**
     * Parses "file=...&pos=N" into bookmarkPos and savedBookmarkPos, after first resetting both to
     * 0. It returns false only when the text does not start with file=. For example,
     * "file=abc&pos=120": "&pos=" is at 8, the digits start at 13, and both positions become 120.
     * An empty "&pos=" leaves 0. Non-numeric text such as "12&x=1" throws; the catch keeps both at
     * 0 and still returns true.
     */
    private boolean parseBookmark(String data)
    {
    	boolean ret = false;
    	int index = -1;
        try {  
            
            logDebug("GetBookmark=" + data);
            bookmarkPos = 0;
            savedBookmarkPos = 0;
            
            if( !data.substring(0, 5).equals("file="))
            {
            	return ret;
            }
            
            index = data.indexOf("&pos=");
            if( index < 0 )
            {
            	ret = true;
            	return ret;
            }
            
        	String tail = data.substring(index);
        	if( tail.length() > 5)
        	{
        		
        		index += 5;
	            bookmarkPos = Integer.parseInt(data.substring(index));
        	}
        	savedBookmarkPos = bookmarkPos;
            ret = true;

        }  
        catch (NumberFormatException e) {  
            System.out.println("catch NumberFormatException...");  
            System.out.println(e.toString());
            ret = true;
        }  

        return ret;
    }

    /**
     * Parses the listing file line by line; the checks are ordered, so a line containing "Title="
     * is never read as an entry. Each Numb= line must follow its Name= line, because the row text
     * uses the name at the same index. For example, "Name=Poems" then "Numb=B7" gives the row "B7
     * Poems". Path values drop their first seven characters. If the file cannot be opened, the
     * lists keep their old contents and no "#" row is added; the adapter is rebuilt either way.
     */
    private void readBookIndex()
    {
    	String line = new String();
    	String value = new String();
    	String exitRow = new String();
    	
    	try {
			FileReader fr = new FileReader(tmpFilePath);
			BufferedReader br = new BufferedReader(fr);		
			int index = 0;
			displayItems.clear();
			bookNames.clear();
			bookPaths.clear();
			bookNumbers.clear();

			while ((line = br.readLine()) != null) {
				index = line.indexOf("Title=");
				if( index != -1)
				{
					index += 6;
					pageTitle = line.substring(index);
					continue;
				}
				index = line.indexOf("Name=");
				if( index != -1)
				{
					value = line.substring(5);
					bookNames.add(value);
					continue;
				}
				index = line.indexOf("Path=");
				if( index != -1)
				{
					value = line.substring(7);
					bookPaths.add(value);
					continue;
				}
				index = line.indexOf("Numb=");
				if( index != -1)
				{
					value = line.substring(5);
					bookNumbers.add(value);
					line = bookNumbers.get(bookNumbers.size() - 1);
					line = line + " " + bookNames.get(bookNumbers.size() - 1);
					displayItems.add(line);
					continue;					
				}
			}
			// add ElibExit (#)
		    exitRow = "#";
		    // Added only to bookNumbers and displayItems, so bookNames and bookPaths have no entry
		    // at this index.
		    bookNumbers.add(exitRow);
		    exitRow = exitRow + " 回主選單";
		    displayItems.add(exitRow);
		    
			br.close();
			fr.close();			
		} catch (IOException e) {
			e.printStackTrace();
		}
       	listAdapter = new StringListAdapter(this, R.layout.mylist, displayItems);
        setListAdapter(listAdapter);
	}

    
    /**
     * For example, "" plus "3" gives "3", and "2/1" plus "4" gives "2/1/4".
     */
    private void appendPathSegment(String numb)
    {
    	if(currentPath.length() != 0)	// add sub segment "/"
    	{
    		currentPath = currentPath + "/";
    	}
    	
    	currentPath = currentPath + numb;
    	
    }
	
    private void openReader()
    {
    	try {
			Intent mIntent = new Intent();
			mIntent.setClass(this, BookActivity.class);    
			Bundle bundle = new Bundle();
			bundle.putString("FileName", tmpFilePath);
			bundle.putInt("BookmarkPos", bookmarkPos);
			mIntent.putExtras(bundle);
			// Request code 0 is REQUEST_READ_BOOK, so the returned position reaches
			// onActivityResult.
			startActivityForResult(mIntent, 0);
		}
		catch(Exception e)
		{
			Toast.makeText(this, "無法啟動ReadFile", Toast.LENGTH_LONG).show();
		}
    }
    
    /**
     * Empty body, so every logDebug call discards its text.
     */
    private void logDebug(String msg)
    {
    	
 
    }

    /**
     * Uploads the position only when the book reply carried "&pos=" and the reader returned a
     * different value. The reply's prefix up to "&pos=" is reused with the new number. For
     * example, "file=abc&pos=120" with bookmarkPos 300 appends "&file=abc&pos=300". The response
     * body is opened and closed unread, and failures are only printed.
     */
    private void saveBookmark()
    {
    	try {
			int index = -1;
			String url = new String();
			
			// save book mark pos if needed
			index = serverResponse.indexOf("&pos=");
			if( index >= 0 )
			{
				if( bookmarkPos != savedBookmarkPos)
				{
					url = "https://books.elib.example/bookmark_pos_besb.php?" + queryParams;
					url = url + "&" + serverResponse.substring(0, index + 5) + bookmarkPos;
					logDebug("Url=" + url);
					URL request = new URL(url);
	                InputStream in = request.openStream();
	                in.close();
				}
			}
		} catch (IOException e) {
			logDebug("Error SetBookmark1");
			logDebug(e.toString());
			e.printStackTrace();
		}
		catch(Exception e)
    	{
    		logDebug("Error SetBookmark2");
			logDebug(e.toString());
    		e.printStackTrace();
    	}	
    }
    
    /**
     * Only paths starting "2/1/" or "5/2/", at least four characters, are rewritten. The last
     * segment is replaced with "1". For example, "2/1/3" becomes "2/1/1". Returns whether the path
     * changed.
     */
    private boolean moveToParentVolume() {
    	final String sub = "/1";
    	boolean ret = false;
    	String cut = new String();   //缓存字符串
    	final String check1 = "2/1";
    	final String check2 = "5/2";
    	    	
    	if( currentPath.length() < (check1.length() + 1))
    	{
    		return ret;
    	}
    	cut = currentPath.substring(0, check1.length() + 1);
    	if( cut.equals(check1 + "/") || cut.equals(check2 + "/"))
    	{
    		// drop the last path segment and go to its first volume
    		int end = currentPath.length() - 1;
    		// Scans back to the last '/'; end stops at 0 if none is found.
    		while( end > 0 && currentPath.charAt(end) != '/')
    		{  
    			end--;
    		}
    		currentPath = currentPath.substring(0, end);
    		currentPath = currentPath + sub;
    		ret = true;
    	}
    	return ret;
    }

    /**
     * Removes the last segment of currentPath and returns it as a number, or 0. For example,
     * "2/1/3" becomes "2/1" and returns 3, and "7" becomes "" and returns 7. At the root, or at
     * "12" under the E_Learning command, it finishes the activity and returns 0. A non-numeric
     * segment such as "B12" makes parseInt throw; currentPath is then left unchanged and 0 is
     * returned.
     */
    final int popPathLevel() {
    	int ret = 0;
    	
    	try {
    		if( voiceCommand != null && voiceCommand.equals("E_Learning")
    			&& currentPath != null && currentPath.equals("12") ) {
				finish();
			}
    		else if( currentPath == null || currentPath.length() == 0) {
    			finish();
    		} else if( currentPath.length() > 0) {
				int pend = currentPath.lastIndexOf('/');
				if( pend != -1) {
					ret = Integer.parseInt(currentPath.substring(pend + 1));
					currentPath = currentPath.substring(0, pend);
				}
				else {
		    		ret = Integer.parseInt(currentPath);
					currentPath = "";
				}
			}
		} catch (NumberFormatException e) {
            System.out.println("catch NumberFormatException...");  
            System.out.println(e.toString());
        }
    	
    	return ret;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
			fromListClick = false;
    		// savedPath keeps the path from before this pop.
    		savedPath = currentPath;
    		int pathLevel = popPathLevel();
    		// Segment numbers count from 1 while list rows count from 0. Popping "3" reloads the
    		// parent list and selects row 2. A result of 0 falls through to the default Back
    		// handling.
    		if( pathLevel > 0) {
    			loadBookList(null);
    			pathLevel--;
    			selectedIndex = pathLevel;    		
    			return true;
    		}    		
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
 
    	super.onListItemClick(l, v, position, id);

    	fromListClick = true;
    	// The -1 result covers the "#" exit row and an empty list, and ends the whole process.
    	selectedIndex = findNextIndex(position);
    	if(selectedIndex == -1)
    		System.exit(0);
    	
    	// selectedIndex is already updated when a click is swallowed; the flag is cleared so only
    	// one click is skipped.
    	if( skipNextClick == true)
    	{
    		skipNextClick = false;
    		return;
    	}    	
    	    	
    	// The segment is appended before any action. openMediaFile pops it again on success, and a
    	// dialog result later reads or pops the extended path.
    	appendPathSegment(bookNumbers.get(selectedIndex));
    	if(startDialogByName(bookPaths.get(selectedIndex))) return;
    	if( openMediaFile(bookPaths.get(selectedIndex), bookNames.get(selectedIndex)) == true)
			return;

    	// else run default action
    	loadBookList(null);
    	
    }

    /**
     * Adding is offered only below the top level and outside these sections. indexOf(...) == 0 is
     * a prefix test, so "1" also excludes "12" and "10/3". For example, "2/3/4" allows adding, and
     * "2/1/4" does not.
     */
    private boolean canAddFavorite()
    {
    	boolean ret = false;
    	
    	if(currentPath == null || currentPath.length() == 0) return false;

		if(currentPath.indexOf("1") == 0 ||currentPath.indexOf("2/1") == 0 ||currentPath.indexOf("3/1") == 0 ||
				currentPath.indexOf("4/1") == 0 ||currentPath.indexOf("5/1") == 0) return false;

    	ret = true;
    	return ret;
    }
    
    /**
     * Offers removal when the page title contains the favorites phrase or the personal-bookmarks
     * phrase.
     */
    private boolean canRemoveFavorite()
    {
    	boolean ret = false;
    	
    	logDebug("CanDel=" + pageTitle);
    	if(pageTitle.length() != 0) {
    		logDebug("111");
    		if(pageTitle.indexOf("我的最愛") != -1 ) {
        		ret = true;
    		} else {
        		logDebug("222");        	
    			if(pageTitle.indexOf("個人書籤") != -1 ) {
            		ret = true;
    			} else {
            		logDebug("333");   
    			}
    		}
    	}

    	return ret;
    }
    
    /**
     * Sends an insert for the entry at selectedItem, whose path is currentPath plus its number.
     * For example, path "2/3" and number "B7" send numb=2/3/B7. The reply body is ignored. The
     * confirmation shows only if the request returns without an exception.
     */
    private void addFavorite()
    {
    	try {
			URL request;
			String url;
			
			url = new String();
			
			dialogMessage = "已將「" + bookNames.get(selectedItem) + "」加到我的最愛。";
			
			url = "https://books.elib.example/favorites_besb.php?numb=" + currentPath;
			url += "/" + bookNumbers.get(selectedItem) + "&action=insert&" + queryParams;
			request = new URL(url);
			
			InputStream inputStream = request.openStream();
	        inputStream.close();
			showDialog(DIALOG_MESSAGE);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
		    e.printStackTrace();
		}

    }
    
    /**
     * Sends a delete with the entry number in n and the page path in numb. The caller reloads the
     * list afterwards so the removed entry disappears.
     */
    private void removeFavorite()
    {
    	try {
			URL request;
			String url;
			
			url = new String();
			
			dialogMessage = "已將「" + bookNames.get(selectedItem) + "」移除我的最愛。";
			url = "https://books.elib.example/favorites_besb.php?n=" + bookNumbers.get(selectedItem) + "&numb=" + currentPath; 
			url += "&action=delete&" + queryParams;
			request = new URL(url);

			InputStream inputStream = request.openStream();
			inputStream.close();
			showDialog(DIALOG_MESSAGE);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
		    e.printStackTrace();
		}

    }

    /**
     * The menu is cleared and rebuilt before every showing, so the favorite items follow the
     * current path and title. The order counter keeps add, remove and back in that sequence.
     */
    @Override
    public boolean onPrepareOptionsMenu( Menu menu ) 
    {
        super.onPrepareOptionsMenu(menu);

        int groupId = 0;
        int order = Menu.NONE;
        
        menu.clear();

        if(canAddFavorite())
        	menu.add(groupId, FAVORITE_ID, order++, "加到我的最愛");
        
        if(canRemoveFavorite())
        	menu.add(groupId, DELETE_ID, order++, "移除我的最愛");

        menu.add(groupId, CANCEL_ID, order++, "回主選單");

        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch(item.getItemId())
    	{
	    	case CANCEL_ID:
	        	// Back to main menu ends the whole process, not just this activity.
	        	System.exit(0);
        		break;
	    	case FAVORITE_ID:
	    		addFavorite();
        		break;
	    	case DELETE_ID:
	    		removeFavorite();
	    		loadBookList(null);
    		    break;
    	}
    	
    	return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void openOptionsMenu()
    {
    	super.openOptionsMenu();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    /**
     * Any non-OK result pops one level: a positive number reloads the parent list, and 0 exits the
     * process. OK results are handled by request code. The search forms build a URL from
     * Big5-encoded fields, each added with a leading "&", and pass it whole to loadBookList, so
     * currentPath is not appended. For example, REQUEST_EDICT gives
     * edict_besb.php?<queryParams>&word=<encoded>.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	   	
    	String url = new String();
    	String param = "&";
        super.onActivityResult(requestCode, resultCode, data);

        if( resultCode != RESULT_OK ) {
        	if(popPathLevel() > 0 ) 
        	{
    			loadBookList(null);
        	} else {
        		System.exit(0);
        	}

        	return;
        } 
        
        switch( requestCode ) {
	        case REQUEST_READ_BOOK:
	            bookmarkPos = data.getExtras().getInt("BookmarkPos");
	            logDebug("elib bookmarkpos=" + bookmarkPos);
	            // serverResponse still holds the book's file= reply here, which saveBookmark needs
	            // to rebuild the bookmark URL.
	            saveBookmark();
	        	// Removes the book's segment first. Under "2/1/" or "5/2/", the path is then moved
	        	// to its first volume; for example, "2/1/3/5" pops to "2/1/3" and becomes "2/1/1"
	        	// before reloading.
	        	if( popPathLevel() > 0) 
	        	{
	        		moveToParentVolume();
	        		loadBookList(null);
	        	}

	        	break;
	        case REQUEST_LOGIN:
	            userId = data.getExtras().getString("1qaz");
	            userId = userId.trim();
	            password = data.getExtras().getString("2wsx");
	            password = password.trim();
	            // A new login attempt with the trimmed values from the dialog; saveLoginPrefs
	            // stores them only if that login succeeds.
	            loginToServer();
	        	break;
	        case REQUEST_SEARCHBOOK:
	        	 url = "https://books.elib.example/searchbook_besb.php?" + queryParams;
	        	 param = param + "bookname=";
	        	 param = param + urlEncodeBig5(data.getExtras().getString("bookname"));
	        	 param = param + "&author=";
	        	 param = param + urlEncodeBig5(data.getExtras().getString("author"));
	        	 param = param + "&publisher=";
	        	 param = param + urlEncodeBig5(data.getExtras().getString("publisher"));
	        	 url = url + param;
	        	 loadBookList(url);
	        	break;
	        case REQUEST_SEARCHMASSAGE:
	        	 url = "https://books.elib.example/searchmassage_besb.php?" + queryParams;
	        	 param = param + "line=";
	        	 param = param + urlEncodeBig5(data.getExtras().getString("line"));
	        	 param = param + "&point=";
	        	 param = param + urlEncodeBig5(data.getExtras().getString("point"));
	        	 param = param + "&area=";
	        	 param = param + urlEncodeBig5(data.getExtras().getString("area"));
	        	 param = param + "&point_no=";
	        	 param = param + urlEncodeBig5(data.getExtras().getString("point_no"));
	        	 url = url + param;
	        	 loadBookList(url);
	        	break;
	        case REQUEST_SEARCHSTOCK:
	        	 url = "https://books.elib.example/searchstock_besb.php?" + queryParams;
	        	 param = param + "name=";
	        	 param = param + urlEncodeBig5(data.getExtras().getString("name"));
	        	 param = param + "&s_no=";
	        	 param = param + urlEncodeBig5(data.getExtras().getString("s_no"));
	        	 param = param + "&subject=";
	        	 param = param + urlEncodeBig5(data.getExtras().getString("subject"));
	        	 url = url + param;
	        	 loadBookList(url);
	        	 break;
	        case REQUEST_EDICT:
	        	 url = "https://books.elib.example/edict_besb.php?" + queryParams;
	        	 param = param + "word=";
	        	 param = param + urlEncodeBig5(data.getExtras().getString("word"));
	        	 url = url + param;
	        	 loadBookList(url);
	        	 break;
	        default:
	        	break;
        }
   
    }

}
