/*
 * Browses the file system from /sdcard as a list, labels each entry by its type and opens what is
 * picked. Folders are listed in place, text and braille files go to BookActivity, mp3 files go to
 * PlayActivity, and video, image and package files go to other apps through ACTION_VIEW. entries
 * and labels are parallel lists filled by refreshList, so a clicked row position selects the path
 * in entries. The book and player screens are started for a result with a saved bookmark position
 * and hand back an updated one, which is kept per file in a private app file. When started with a
 * LearnFile extra, the screen opens that file in the player and closes once the player returns.
 */
package com.galvonex.batol;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileChooser extends ListActivity {

	/**
	 * Null means normal browsing; non-null means the screen was started for this one file.
	 */
	private String learnFile = new String();
	private String learnName = new String();
	
	private String rootPath = "/sdcard";

	/**
	 * Decides whether entries hold full paths or paths relative to currentDir; onListItemClick
	 * rebuilds the target the same way.
	 */
	private final CoordinateMode pathMode = CoordinateMode.ABSOLUTE;
	
	/**
	 * entries holds the path for each row and labels holds the displayed text at the same index.
	 */
	private List<String> entries = new ArrayList<String>();
	private List<String> labels = new ArrayList<String>();
	private File currentDir = new File(rootPath);
	private int bookmarkPos = 0;

	/**
	 * Reads the saved position from a private app file named after the path with each '/' turned
	 * into '~', so /sdcard/a.txt is read from ~sdcard~a.txt. A missing file (FileNotFoundException
	 * is an IOException) or an empty one gives 0.
	 */
	private int loadBookmark(String strFileName)
	{
		int nPos = 0;
		try {
			
			// Replace / with ~
			String strResult = strFileName.replace('/', '~');
			
			String strLine = new String();
			FileInputStream fis = openFileInput(strResult);
			DataInputStream myInput = new DataInputStream(fis);
			
			strLine = myInput.readLine();
			nPos = (strLine!=null) ? Integer.parseInt(strLine) : 0;
			
			myInput.close();
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return nPos;
	}
	
	private void openEntry(File aFile) {
		// if it's a dir, then refresh the GUI
		if (aFile.isDirectory()) {
			currentDir = aFile;
			// A folder that cannot be read lists no files.
			File[] files = aFile.listFiles();
			refreshList(files != null ? files : new File[0]);
		// otherwise let another app open it
		} else {
			try {
				Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
				myIntent.setDataAndType(Uri.fromFile(aFile), "application/*");
				startActivity(myIntent);
			} catch (Exception e) {
				Toast.makeText(this, "無法啟動", Toast.LENGTH_LONG).show();
			}

		}
	}
	
	/**
	 * Overwrites the path's bookmark file with the decimal position followed by CRLF; readLine in
	 * loadBookmark strips the line end again, so 42 is stored as "42\r\n" and read back as 42.
	 */
	private void saveBookmark(String strFileName, int nBookmarkPos)
	{
		try {
			String strResult = strFileName.replace('/', '~');
			
			FileOutputStream fos = openFileOutput(strResult, Activity.MODE_PRIVATE);
			String strNum = "" + nBookmarkPos;
			fos.write(strNum.getBytes());
			fos.write("\r\n".getBytes());

			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// The result of Book or Player
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		String strFileName = new String();	
	
		// Code 1 comes from openBook and code 2 from openPlayer; both results carry the FileName
		// and BookmarkPos extras.
		switch (requestCode) {
		case (1) : { // Book
			strFileName = data.getExtras().getString("FileName");
			
			bookmarkPos = data.getExtras().getInt("BookmarkPos");
			saveBookmark(strFileName, bookmarkPos);
			break;
		}
		case (2) : { // Player
			strFileName = data.getExtras().getString("FileName");
			bookmarkPos = data.getExtras().getInt("BookmarkPos");
			saveBookmark(strFileName, bookmarkPos);
			
			// learnFile is non-null only when the screen was started with LearnFile, so that
			// screen closes together with the player instead of showing a list.
			if ( learnFile != null )
				finish();
			break;
		}
		default :
			break;
		}
	}

	/**
	 * Rebuilds both lists for currentDir and puts the labels into the list view.
	 */
	private void refreshList(File[] aFiles) {
		// first clear the lists
		entries.clear();
		labels.clear();

		// "." and ".." get the prefix 0 so that they sort ahead of folders (1) and files (2), and
		// ".." is added only when currentDir has a parent. For example, the sorted order is "0.",
		// "0..", "1/sdcard/Music", "2/sdcard/a.txt".
		entries.add("0" + ".");
		if (currentDir.getParent() != null)
			entries.add("0" + "..");

		switch (pathMode) {
			// if the mode is absolute, then just load the entries as the names are directly tied to the paths
			case ABSOLUTE:
			{
				// prefix directories with 1 and files with 2 so that sorting lists directories first
				for(File f : aFiles)
				{
					if(f.isDirectory()){
						String path = "1" + f.getPath();
						entries.add(path);
					}
					else {
						String path = "2" + f.getPath();
						entries.add(path);
					}	
				}

				int nCount = 0;
				// The size is taken before the loop, so only the first nSize sorted entries are
				// rewritten, and they line up one to one with the nSize labels built below.
				int nSize = entries.size();

				Collections.sort(entries);
				for (int i = 0; i < nSize; ++i) {
					String path = entries.get(i);
					if ( path == null )
						break;
					
					// Removes the sort prefix in place, so entries.get(i) is the plain path for
					// label i.
					path = path.substring(1);
					entries.set(i, path);
					File f = new File(path);
				
					// Labels start with a row number counted from 1.
					nCount++;
					if (path.equals(".")) {
						entries.add(path);
						String label = nCount + " [目錄] 重新整理";
						labels.add(label);		
					} else if (path.equals("..")) {
						entries.add(path);
						String label = nCount + " [目錄] 回上一層";
						labels.add(label);
					} else if (f.isDirectory()) {
						entries.add(path);
						
						String label = nCount + " [目錄] " + f.getName();
						labels.add(label);
			
					}
					else if ( endsWithIgnoreCase(path, ".txt" ) )
					{
						entries.add(path);

						String label = nCount + " [文件] " + f.getName();
						labels.add(label);					
					} 
					else if ( endsWithIgnoreCase(path, ".brl" ) )
					{
						entries.add(path);

						String label = nCount + " [點字] " + f.getName();
						labels.add(label);					
					} 
					else if ( endsWithIgnoreCase(path, ".mp3" ) )
					{
						entries.add(path);

						String label = nCount + " [音樂] " + f.getName();
						labels.add(label);					
					}
					else if ( endsWithIgnoreCase(path, ".mpg" ) || endsWithIgnoreCase(path, ".mp4" ) )
					{
						entries.add(path);

						String label = nCount + " [影片] " + f.getName();
						labels.add(label);					
					}
					else if ( endsWithIgnoreCase(path, ".bmp" ) || endsWithIgnoreCase(path, ".gif" ) ||
							  endsWithIgnoreCase(path, ".jpg" ) || endsWithIgnoreCase(path, ".png" )	)
					{
						entries.add(path);

						String label = nCount + " [影像] " + f.getName();
						labels.add(label);					
					}
					else if ( endsWithIgnoreCase(path, ".apk" ) )
					{
						entries.add(path);

						String label = nCount + " [安裝包] " + f.getName();
						labels.add(label);					
					} else {
						// add file to our cached list
						entries.add(path);
						// build the label + add
						String label = nCount + " [其他] " + f.getName();
						labels.add(label);
					
					}
				}
			}
			break;

			// if the mode is relative, store the entry paths relative to the current path
			case RELATIVE:
			{

				// Each entry keeps only the part after the current folder's path; for current
				// /sdcard/Music, the file /sdcard/Music/a.mp3 becomes "/a.mp3", and
				// onListItemClick puts the folder path back in front.
				int currentPathStringLenght = currentDir.getAbsolutePath().length();
				for (File file : aFiles) {
					String absolutePath = file.getAbsolutePath();
					entries.add(absolutePath.substring(currentPathStringLenght));
				}
								
			}
			break;
		}
		// Only labels are shown; entries stays behind as the path lookup for each row.
		setListAdapter(new StringListAdapter(this, R.layout.mylist, labels));
	}

	/**
	 * Compares from the last character backwards. A null suffix matches anything, a null or
	 * shorter string matches nothing, and a character pair that differs is lowercased only when it
	 * is ASCII (up to 0x7f), so non-ASCII characters must match exactly. For example, "Song.MP3"
	 * against ".mp3" matches after 'P' is lowered to 'p'.
	 */
	public static boolean endsWithIgnoreCase( String str , String suffix )
    {
        boolean bResult = true;

        if (suffix == null)
        {
            bResult = true;
        } else if (str == null)
        {
            bResult = false;
        } else
        {
            int nOffset1 = str.length();
            int nOffset2 = suffix.length();
            if (nOffset1 < nOffset2)
            {
                bResult = false;
            } else
            {
                Character Char1; Character Char2;
                while (nOffset2 > 0)
                {
                    --nOffset1;
                    Char1 = str.charAt(nOffset1);
                    --nOffset2;
                    Char2 = suffix.charAt(nOffset2);
                    if (Char1 != Char2 )
                    {
                        if ( Char1.charValue() <= 0x7f )
                        	Char1 = Character.toLowerCase(Char1.charValue());
                        if ( Char2.charValue() <= 0x7f )
                        	Char2 = Character.toLowerCase(Char2.charValue());
                        if (Char1 != Char2)
                        {
                            return false;
                        }
                    }
                }

                bResult = true;
            }
        }
        
        return bResult;
    }
	
	private void browseRoot() {
		openEntry(new File(rootPath));
	}
	
	/**
	 * Starts BookActivity with request code 1, passing the path and its stored bookmark; a launch
	 * failure shows a toast.
	 */
	private void openBook(String strFileName) {
		try {
			Bundle  bundle = new Bundle();
			Intent  intent = new Intent();
			
			bookmarkPos = loadBookmark(strFileName);
			intent.setClass(FileChooser.this, BookActivity.class);

			bundle.putString("FileName", strFileName);
			bundle.putInt("BookmarkPos", bookmarkPos);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			Toast.makeText(this, "無法啟動ReadFile", Toast.LENGTH_LONG).show();
		}

	}
	
	/**
	 * Does nothing at the root, where getParent() is null.
	 */
	private void goToParent() {
		if (currentDir.getParent() != null) {
			openEntry(currentDir.getParentFile());
		}
	}
	
	/**
	 * Starts PlayActivity with request code 2 and the stored bookmark, the same way openBook does.
	 */
	private void openPlayer(String strFileName) {	
		try {
			Intent in = new Intent();
			Bundle    bundle = new Bundle();
			
			bookmarkPos = loadBookmark(strFileName);
			
			in.setClass(FileChooser.this, PlayActivity.class);
			bundle.putString("FileName", strFileName);
			bundle.putInt("BookmarkPos", bookmarkPos);
			in.putExtras(bundle);
			startActivityForResult(in, 2);
		} catch (Exception e) {
			Toast.makeText(this, "無法啟動PlayFile", Toast.LENGTH_LONG).show();
		}
	}
	
	private void openVideo(String strFileName) {
		try {
			File afile = new File(strFileName);
			Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
			myIntent.setDataAndType(Uri.fromFile(afile), "video/*");
			startActivity(myIntent);
		} catch (Exception e) {
			Toast.makeText(this, "無法啟動", Toast.LENGTH_LONG).show();
		}
	}	
			
	private void openImage(String strFileName) {
		try {
			File afile = new File(strFileName);
			Intent myIntent = new Intent(
					android.content.Intent.ACTION_VIEW);
			myIntent.setDataAndType(Uri.fromFile(afile), "image/*");
			startActivity(myIntent);
		} catch (Exception e) {
			Toast.makeText(this, "無法啟動", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * The package archive MIME type hands the file to the system installer.
	 */
	private void installPackage(String strFileName) {
		try {
			File afile = new File(strFileName);
			Intent myIntent = new Intent(
					android.content.Intent.ACTION_VIEW);
			myIntent.setDataAndType(Uri.fromFile(afile),
					"application/vnd.android.package-archive");
			startActivity(myIntent);
		} catch (Exception e) {
			Toast.makeText(this, "無法啟動", Toast.LENGTH_LONG)
					.show();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title is set before the list is built and is replaced by LearnName when that extra
		// is present.
		this.setTitle("瀏覽檔案");
		super.onCreate(savedInstanceState);

		ListView lv = this.getListView();
		// 設定清單的背景圖
		lv.setBackgroundResource(R.drawable.img);

		try {
			Bundle  bundle = new Bundle();
			// getExtras() returns null when the intent has no extras; the getString call then
			// throws, and the catch sets learnFile to null, which falls through to browsing the
			// root.
			bundle = this.getIntent().getExtras();
		
			learnFile = bundle.getString("LearnFile");
			learnName = bundle.getString("LearnName");
			setTitle(learnName);
		} catch (Exception e) {
			learnFile = null;
		}
		
		if ( learnFile != null ) {
			openPlayer(learnFile);
		}
		else {
			browseRoot();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows when the screen comes back from the book, player or another app.
		getListView().invalidateViews();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		String strFileName = null;
		// The name's ending is tested before any folder check, so the path is dispatched by its
		// suffix first. Only folders and untyped files reach the final branch.
		if ( position != -1 ) {
			strFileName = entries.get(position);
			// always check for special case "." and ".." entries
			if (strFileName.equals(".")) {
				openEntry(currentDir);
			} else if (strFileName.equals("..")) {
				goToParent();
			} else if ( endsWithIgnoreCase(strFileName, ".mp3" ) ) {
				openPlayer(strFileName);					
			} else if ( endsWithIgnoreCase(strFileName, ".mpg" ) || endsWithIgnoreCase(strFileName, ".mp4" ) ) {
				openVideo(strFileName);					
			} else if ( endsWithIgnoreCase(strFileName, ".bmp" ) || endsWithIgnoreCase(strFileName, ".gif" ) ||
				  endsWithIgnoreCase(strFileName, ".jpg" ) || endsWithIgnoreCase(strFileName, ".png" )	) {
				openImage(strFileName);		
			} else if ( endsWithIgnoreCase(strFileName, ".apk" ) ) {
				installPackage(strFileName);					
			} else if ( endsWithIgnoreCase(strFileName, ".txt" ) ) {
				openBook(strFileName);					
			} else if ( endsWithIgnoreCase(strFileName, ".brl" ) ) {
				openBook(strFileName);					
			}
			else {
				// Resolves the entry through pathMode, then openEntry either lists the folder or
				// offers the file to another app.
				File targetPath = null;
				switch (pathMode) {
				case ABSOLUTE: {
					targetPath = new File(entries.get(position));
				}
					break;

				case RELATIVE: {
					targetPath = new File(currentDir.getAbsolutePath()
							+ entries.get(position));
				}
					break;
				}

				if (targetPath != null) {
					openEntry(targetPath);
				}

			}
		}
	}
}
