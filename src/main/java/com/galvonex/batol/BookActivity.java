/*
 * Shows a text file as a list of lines and runs MyService from a bookmarked line. onCreate loads
 * the file into list, padded with an empty entry at each end, then loads a code table and a symbol
 * table from fixed files. It uses the tables to decide whether to decode entries, writes a merged
 * copy to readfile.txt, and starts the service at BookmarkPos. When decoding is on, each entry
 * passes KillEscape, KillGoLeftChar, KillSpace and ConvertText before MergeLine joins lines into
 * paragraphs. The options menu and window focus changes stop and restart the service at a moved
 * BookmarkPos. The back key or destruction returns the adjusted position and the file name as the
 * activity result.
 */
package com.galvonex.batol;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.util.EncodingUtils;

public class BookActivity extends ListActivity {
    /**
     * Set by StartReadService and cleared by StopReadService; onWindowFocusChanged uses it to
     * decide whether to stop or restart.
     */
    private boolean isReading = false;
    /**
     * Set while the options menu is prepared and cleared on every focus change, so only a focus
     * loss caused by the menu stops the service.
     */
    private boolean isMenu = false;
    private boolean isPause=false;
    /**
     * Lets SetBookmark run SetResultBookmark at most once, since both the back key and onDestroy
     * call it.
     */
    private boolean isBookMarked = false;
    String ReadFileName = new String();
    /**
     * Text that MergeLine carries from one call to the next until it finds a paragraph boundary.
     */
    String LastChar2LineFeed = new String();
    int BookmarkPos = 0;
    /**
     * ReadWord sets it to 2 and then adds one per line written; SetResultBookmark treats any
     * position at or past it as the end.
     */
    int output2txtCount = 0;
    int output2txtHeadCnt = 0;
    int finishFlag;
    /**
     * Holds the result of isPlainTxt; when true, ReadWord decodes each entry, and
     * SetResultBookmark steps back 5 lines instead of 2.
     */
    boolean isP2M = false;
    /**
     * Set by LoadFile: 1 when no BOM is found, 2 for a UTF-8 BOM, 3 for either UTF-16 BOM.
     */
    int encoding = 0;
    private BroadcastReceiver bookmarkReceiver = new BookmarkReceiver(this);
    /**
     * Capacity of the parallel code arrays filled by LoadP2M; codeTableIndex counts the filled
     * slots.
     */
    int codeTableMax = 1327;    
    int codeTableIndex = 0;
    String codeSearchKey[] = new String[codeTableMax];
    String codeSearchValue[] = new String[codeTableMax];
    /**
     * Up to 20 symbol entries. Each key is matched as a prefix, its value is what gets output, and
     * its type holds the flag bits read by CheckSymbolType.
     */
    int symSearchIndexMax = 20;
    int symSearchIndex = 0;
    String symSearchKey[] = new String[symSearchIndexMax];
    String symSearchValue[] = new String[symSearchIndexMax];
    /**
     * Sorted copy of the symbol values, kept so isBlankChar, isPlainTxt and MergeLine can use
     * binarySearch.
     */
    String sortsymSearchValue[] = new String[symSearchIndexMax];
    int symSearchType[] = new int[symSearchIndexMax];
    /**
     * Output slot of ConvertP2Symbol; ConvertText reads it right after that call.
     */
    String P2MbufString = new String();
    private ArrayList<String> list;
    private ArrayAdapter<String> adapter;
    
    /**
     * Scans the symbol keys in order and returns the first whose key is a prefix of inStr and
     * whose type check passes on the rest of the string; returns -1 when none match.
     */
    private int SearchSym (String inStr, int inLangId) {
    	String tempStr = new String();    	
        int i = 0;    

        for (i = 0; i < symSearchIndex && i < symSearchIndexMax; i++) {
        	int m = symSearchKey[i].length();
        	if (inStr.length() < m)
            	continue;        	
        	tempStr = inStr.substring(0, m);
            if (symSearchKey[i].equals(tempStr)) {
                // -1 skips the context check; CheckSymbolType calls back with -1, so the recursion
                // stops after one level.
                if (inLangId == -1 || (inLangId!=-1 && CheckSymbolType (inStr.substring(m), inLangId, symSearchType[i]) != 0))
                	return i;
            }
        }
        return -1;
    }
    /**
     * Returns 1 if a symbol of type inType may stand before inStr, given the context inLangId, and
     * 0 otherwise.
     */
    private int CheckSymbolType (String inStr, int inLangId, int inType)    {
        // Bit 0x10 is a veto tested first: the rest must be a blank line or start with another
        // symbol.
        if ((inType & 0x10) != 0)            {
            if (!IsBlankLine (inStr) && SearchSym(inStr, -1) < 0)
                return 0;
        }
        // Bit 0x01 accepts when the rest starts with a code word or a symbol. Bit 0x02 accepts
        // when bit 0x0002 is set in inLangId, which ConvertText passes after a code word or
        // symbol. Type 0 always accepts.
        if ((inType & 0x01) != 0 && (SearchCodeWord(inStr) >= 0 || SearchSym(inStr, -1) >= 0))
            return 1;
        else if ((inType & 0x02) != 0 && (inLangId & 0x0002) != 0)
            return 1;
        else if (inType == 0)
            return 1;

        return 0;
    }    
    /**
     * Strips the leading run of aC or bC characters only when that run is longer than 10; for
     * example, 11 copies of '5' followed by "x" give "x", while 10 copies leave the string
     * unchanged.
     */
    private String Filter(String inStr, char aC, char bC) {
        int i = 0;
        int inStrLen = inStr.length();
        for (i = 0; i < inStrLen; i++) {
            if (inStr.charAt(i) == aC || inStr.charAt(i)==bC) {
                continue;
            }
            break;
        }
        if ((i) > 10) {
            return inStr.substring(i);
        }
        return inStr;
    }    
    /**
     * Strips the leading run of aC only when it is longer than minLen; with minLen 0 any run goes,
     * and with 5, seven '-' followed by "x" give "x" while three are kept.
     */
    private String FilterP2(String inStr, char aC, int minLen) {        
        int i = 0;    

        for (i = 0; i < inStr.length() && (inStr.charAt(i) == aC); i++)
        	;
        if (i > minLen)
            return inStr.substring(i);
        return inStr;
    }
	private void StartReadService () {
		// Clamps to [0, list.size()]; for example, -2 after moving up past the top becomes 0.
		if (BookmarkPos < 0)
			BookmarkPos = 0;
		else if (BookmarkPos > list.size ())
			BookmarkPos = list.size ();
		isReading = true;
		Intent i = new Intent(this, MyService.class);
		i.putExtra("BookmarkPos", BookmarkPos);		
		startService(i);		
	}
	private boolean LoadFile (String inFileName)	{
		try {
			String res = null;
			int start = 1;
			FileInputStream fin = new FileInputStream(inFileName);
			// The buffer is sized from available() and filled by a single read.
			int length = fin.available();

			  byte [] tempBuf = new byte[length];
			  fin.read(tempBuf);
			  fin.close();
			  // Checks the first bytes for the FF FE or FE FF UTF-16 BOM and the EF BB BF UTF-8
			  // BOM.
			  if (tempBuf.length >= 2 && tempBuf[0]==-1 && tempBuf[1]==-2)  encoding = 3;
			  else if (tempBuf.length >= 2 && tempBuf[0]==-2 && tempBuf[1]==-1)  encoding = 3;//BE
			  else if (tempBuf.length >= 3 && tempBuf[0]==-17 && tempBuf[1]==-69 && tempBuf[2]==-65)  encoding = 2; //utf-8
			  else encoding = 1; //gbk
			  // start stays 1 only for UTF-8, which skips the BOM character that UTF-8 decoding
			  // keeps at index 0.
			  if (encoding == 1)
			     {
			      res = EncodingUtils.getString(tempBuf, "GBK");
			      start = 0;
			     }
			 else if (encoding == 3)
			     {
			      res = EncodingUtils.getString(tempBuf, "UNICODE");
			      start = 0;
			     }
			 else
			      res = EncodingUtils.getString(tempBuf, "UTF-8");

			list.clear();
			// The empty first entry puts the first line of text at index 1.
			list.add("");
			int i;
			for (i = 0; i < res.length(); i++) {
				// A newline at start is not split, so "a\n\nb" yields "a" and then "\nb", with the
				// blank line joined to the next one. For CRLF text, "a\r\n\r\nb" yields "a", ""
				// and "b".
				if (res.charAt(i) == '\n' && i != start) {
					String s;

					if (i > 0 && res.charAt(i - 1) == '\r')
						s = res.substring(start, i - 1);
					else
						s = res.substring(start, i);

					start = i + 1;
					list.add(s);						
				}
			}
			// Adds the last line when the text does not end in a newline.
			if (i != start) {
				String s = res.substring(start, i);
				list.add(s);
			}
			// The trailing empty entry makes MergeLine flush whatever it still holds.
			list.add("");
		} catch (IOException e) {
			e.printStackTrace();
			// On failure the adapter is not set, and onCreate skips the tables, the text output
			// and the service.
			return false;
		}
		adapter = new StringListAdapter(this,R.layout.mylist, list);
		this.setListAdapter(adapter);
		getListView().setOnTouchListener(new PinchZoomListener());
		return true;
	}

    private void StopReadService () {    	
		isReading = false;
		stopService(new Intent(this, MyService.class));		
	}	
    private void Log (String msg)	{
        // Debug messages are discarded.
    }
    /**
     * Runs from both onKeyDown and onDestroy; the flag keeps the result from being set twice.
     */
    final void SetBookmark () {
    	if (isBookMarked == false)     	{
    		SetResultBookmark ();
    		isBookMarked = true;
    	}
    }    
    /**
     * Returns true for an empty string, a string that starts with NUL, '\n' or '\r', or a single
     * symbol value that is alone or followed by a newline.
     */
    private boolean isBlankChar (String inStr)  {
        boolean isSkip = true;

        if (inStr.length() != 0) {
            if (inStr.charAt(0) != (char)0 && inStr.charAt(0) != '\n' && inStr.charAt(0) != '\r')            {
                String val = new String();
                int n;

                val = inStr.substring(0, 1);
                // Searches only the first symSearchIndex slots, which LoadP2msign has sorted.
                n = Arrays.binarySearch(sortsymSearchValue, 0, symSearchIndex, val);
                if (n < 0 || (inStr.length() !=1 && (inStr.charAt(1) != '\n' && inStr.charAt(1)!='\r')))
                	isSkip = false;
            }                
        }        
        return isSkip; 
    }
    private void SetResultBookmark ()  {
    	try {        
            Intent intent = new Intent();            
            Bundle bundle = new Bundle();            
            // Steps back so reading resumes a little earlier; for example, 40 becomes 38 for plain
            // text or 35 when decoding. A position at or past the written count resets to 0.
            if (BookmarkPos < output2txtCount)            {
                if (isP2M == true) {            	
                	BookmarkPos -= 5;
                } else {
                	BookmarkPos -= 2;
                }
                if (BookmarkPos < 0)
                	BookmarkPos = 0;
            }
            else BookmarkPos = 0;
			// This Log call is the private method that discards its text; Log.d below is
			// android.util.Log.
			Log("book setbookmark=" + BookmarkPos);            
            bundle.putInt("BookmarkPos", BookmarkPos);
            bundle.putString("FileName", ReadFileName);                        
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            Log.d("BookActivity", "SetBookmark BookmarkPos: "+String.valueOf(BookmarkPos));
    	}
    	catch (Exception e) {
    		Toast.makeText(BookActivity.this, "無法啟動ReadFile", Toast.LENGTH_LONG).show();
    	}
    }    
    /**
     * Writes every list entry, decoded if isP2M is set and merged by MergeLine, to readfile.txt,
     * and counts the written lines in output2txtCount.
     */
    private void ReadWord ()    {
        String merged = new String();
        FileWriter fw_file;
        BufferedWriter bw;    

        fw_file = null;
        bw = null;

        try {
        	File file = new File("/sdcard/bmp/readfile.txt");
        	fw_file = new FileWriter("/sdcard/bmp/readfile.txt");
        	bw = new BufferedWriter(fw_file);
            output2txtCount = 2;

            for (int i = 0; i < this.list.size(); i++) {            	    
            	String line = this.list.get(i);
                if (isP2M == true) {
                    // A null from decoding skips the entry, so MergeLine never sees it.
                    line = DecodeLineString (line);
                    if (line==null)
                    	continue;
                }
                merged = MergeLine (line);
                // Each non-empty merged paragraph is preceded by a blank line; its text is written
                // unless isBlankChar rejects it.
                if (merged.length() > 0){
                	output2txtCount++;
                    bw.write("\r\n");
                }                
                if (isBlankChar (merged)==false) {
                    output2txtCount++;                    	
                    bw.write(merged);
                    bw.write("\r\n");
                }
            }
            bw.close();
            fw_file.close();
            fw_file = null;
            bw = null;        	
        } catch (IOException e) {e.printStackTrace();}        	 
    }
    
    /**
     * Reads up to codeTableMax lines. The first character of each line is the key and the rest is
     * the value, so a line "K" followed by "ab" gives key "K" and value "ab". codeTableIndex ends
     * as the number read.
     */
    private void LoadP2M (String inFileName)  {
    	FileReader p2mFile;
    	BufferedReader br;    	
    	codeTableIndex = 0;
    	
    	try {
	    	p2mFile = new FileReader(inFileName);
	        br = new BufferedReader(p2mFile);
	    	String tempS = new String();
	    	try {
	    		int j;
	    		for (j = 0; j < codeTableMax; j++) {
	    			tempS = br.readLine();
	    			if (tempS == null) 
	    				break;
	    			codeSearchKey[j] = tempS.substring(0, 1);
	    			codeSearchValue[j] = tempS.substring(1);
	    		}
	    		codeTableIndex = j;
	    		br.close();
	        	p2mFile.close();
	        	br = null;
	        	p2mFile = null;    		
	    	} catch (IOException e) {e.printStackTrace();}
    	} catch (IOException e1) {	e1.printStackTrace();    	}
    }
    /**
     * Reads records of three lines each: key, value, then an integer type. The count is bounded by
     * both codeTableIndex and symSearchIndexMax.
     */
    private void LoadP2msign (String inFileName)  {
    	FileReader p2mFile;
    	BufferedReader br;
    	symSearchIndex = 0;
    	try {
	    	p2mFile = new FileReader(inFileName);
	        br = new BufferedReader(p2mFile);
	    	String tempS = new String();
	    	
	    	try {
	    		int j;
	    		for (j = 0; j < codeTableIndex && j < symSearchIndexMax; j++) {
	    			symSearchKey[j] = br.readLine();    			
	    			symSearchValue[j] = br.readLine();
	    			sortsymSearchValue[j] = symSearchValue[j];
	    			tempS = br.readLine();	    			
	    			// A non-numeric type line, or null at end of file, throws
	    			// NumberFormatException, so symSearchIndex stays 0 and no symbol is used.
	    			symSearchType[j] = Integer.parseInt(tempS);	    			
	    		}	    		
	    		br.close();
	    		p2mFile.close();
	    		br = null;
	    		p2mFile = null;
	    		symSearchIndex = j;
	    		// Only the copy is sorted; symSearchValue keeps file order so that its indexes
	    		// still match symSearchKey.
	    		Arrays.sort(sortsymSearchValue, 0, symSearchIndex);    		     		     		     		
	    	}catch (NumberFormatException e) {	                		
                System.out.println("catch NumberFormatException...");
                System.out.println(e.toString());		    		
		    }catch (IOException e) {e.printStackTrace();}      		    	
    	}
    	catch (IOException e1) {	e1.printStackTrace();    	}
    }    
    
    /**
     * Tries a 3-character prefix first and then a 2-character one, and returns the index into the
     * code arrays, or -1.
     */
    private int SearchCodeWord(String inStr) {
    	String codeStr = new String();
    	int k;

    	if (inStr.length() >= 3) {
	    	codeStr = inStr.substring(0, 3);
	    	// binarySearch needs the values in the code file to be listed in sorted order.
	    	k = Arrays.binarySearch(codeSearchValue, 0, codeTableIndex, codeStr);
	    	if (k >= 0) {
	    		return k;
	    	}
    	}
    	if (inStr.length() >= 2) {
    		codeStr = inStr.substring(0, 2);
    		k = Arrays.binarySearch(codeSearchValue, 0, codeTableIndex, codeStr);
    		if (k >= 0) {
    			return k;
    		}
    	}
    	return -1;
    }
    /**
     * Looks at entries 2 through 9 and returns true when every character there passes the test
     * below; it also returns true when those entries are empty or missing.
     */
    private boolean isPlainTxt () {
    	boolean isPlainTxt = false;
        String line = new String();
        String ch = new String();

        for (int i=2; (i<10 && i < this.list.size());i++) {
            line = this.list.get(i);
            for (int j = 0; j < line.length(); j++) {
                ch = line.substring(j, j + 1);
                
                // While the symbol table holds fewer than 20 entries, the first character examined
                // already gives false. The whole-array binarySearch runs only when all 20 slots
                // are filled and sorted.
                if (symSearchIndex < symSearchIndexMax || Arrays.binarySearch(sortsymSearchValue, ch) >= 0) {
                    isPlainTxt = false;
                    return isPlainTxt;
                }
            }
        }         
        isPlainTxt = true;
        return isPlainTxt;
    } 
    private boolean IsBlankLine (String s) {    	
        // 0x3000 is the ideographic space.
        if (s.length() == 0 || s.charAt(0) == ' ' || s.charAt(0) == (char)0x3000 || s.charAt(0) == '\n')
                return true;
        return false;
    }    
    /**
     * Converts a number sign sequence at the start of inStr into P2MbufString and returns how many
     * characters it used, or 0 if inStr does not start with one.
     */
    private int ConvertP2Symbol (String inStr)    {
        int i=0;
        int strLen = inStr.length();
        String symbolText = new String();

        symbolText = "";
        // A leading '#' starts the sequence; "7#" or "{#", with more characters after them, also
        // start it and add '('. ConvertText always passes a non-empty string, so charAt(0) is in
        // range.
        if (inStr.charAt(0) == '#')  i =1;
        else if (strLen >2 && inStr.charAt(1) == '#' && ((inStr.charAt(0) == '7')||inStr.charAt(0) == '{'))  {
            symbolText += '(';
            i = 2;
        }
        else return 0;

        for (; i < strLen; i++)        {
            // Letters a to i become 1 to 9 and j becomes 0, so "#abc" gives "123" and returns 4.
            if (inStr.charAt(i) >= 'a' && inStr.charAt(i) <= 'i')
                symbolText += (char)(inStr.charAt(i) - 'a' + '1');
            else if (inStr.charAt(i) == 'j')
                symbolText += '0';            
            else if (inStr.charAt(i) >= '*' && inStr.charAt(i) <= '/')
                symbolText += inStr.charAt(i);
            else if (i > 0 && inStr.charAt(i - 1) >= 'a' && inStr.charAt(i - 1) <= 'j')
            {
                if (inStr.charAt(i) == '1')
                    symbolText += ',';
                else if (inStr.charAt(i) == '3')
                    symbolText += ':';
                else if (inStr.charAt(i) == '4')
                    symbolText += '.';
                else if (inStr.charAt(i) == '7' || inStr.charAt(i) == 'o')
                    symbolText += ')';
                else break;
            }
            else break;
        }    
        P2MbufString = symbolText;
        return i;
    }
    
    /**
     * Walks inStr greedily, trying at each position a code word, then a symbol in context, then a
     * number sign sequence, and otherwise copying one character.
     */
    private String ConvertText (String inStr) {
        if (inStr != null)        {
            int i = 0;
            int skipStep = 1;
            String outStr = new String();
            int searchIndex = 0;
            int searchIndex1 = 0;
            int strLen = inStr.length();
            int beforeType = 0;

            for (i = 0; i < strLen; i += skipStep) {
                searchIndex = SearchCodeWord(inStr.substring(i));
                if (searchIndex >= 0) {
                    outStr += codeSearchKey[searchIndex];
                    // A code word match is found by its 2- or 3-character value, so the step
                    // equals that value's length.
                    skipStep = codeSearchValue[searchIndex].length();
                    beforeType = 2;
                }
                else {
                	// beforeType is 2 right after a code word or symbol and 0 otherwise, which
                	// enables or disables type 0x02 symbols.
                	searchIndex1 = SearchSym(inStr.substring(i), beforeType);
                    if (searchIndex1 >=0) {
                        outStr += symSearchValue[searchIndex1];
                        skipStep = symSearchKey[searchIndex1].length();
                        beforeType = 2;
                    }
                    else        {
                        int tryGetStep = ConvertP2Symbol (inStr.substring(i));       
                        if (tryGetStep > 0) {
                            outStr += P2MbufString;
                            skipStep = tryGetStep;
                            beforeType = 0;
                        }
                        else	{
                            // Newlines are dropped except at index 0, and beforeType keeps its
                            // value across them.
                            if (i > 0 && (inStr.charAt(i) == '\n' || inStr.charAt(i) == '\r')) {
                                skipStep = 1;
                            }
                            else {
                                outStr += inStr.substring(i, i+1);
                                skipStep = 1;
                                beforeType = 0;
                            }                        
                        }
                    } //not found
                }
            }
            return outStr;
        }
        return inStr;
    }    
    private String DecodeLineString (String inTextBufString) { 
    	// An empty entry goes on as it is, so the last one flushes the paragraph MergeLine holds.
    	if (inTextBufString.length() == 0)
    		return inTextBufString;
    	String tempCodeString = new String();
    	// KillGoLeftChar may return null, and KillSpace and ConvertText pass the null through to
    	// ReadWord.
    	tempCodeString = KillGoLeftChar (KillEscape (inTextBufString));
        return ConvertText(KillSpace(tempCodeString));
    }
    
    /**
     * Strips leading spaces first, then long runs of each filler character, in this order; each
     * step sees the output of the one before.
     */
    private String KillSpace (String tempCodeString)    {
        String tempCode1 = new String();
        if (tempCodeString == null) return tempCodeString;

        tempCode1 = tempCodeString;
        tempCode1 = FilterP2 (tempCode1, ' ', 0);
        tempCode1 = FilterP2(tempCode1, '-', 5);
        tempCode1 = FilterP2(tempCode1, '3', 5);
        tempCode1 = FilterP2(tempCode1, '=', 5);
        tempCode1 = FilterP2(tempCode1, 'g', 5);
        tempCode1 = FilterP2 (tempCode1, '7', 5);
        tempCode1 = Filter(tempCode1, '5', '9');
        tempCode1 = Filter(tempCode1, 'o', '{');            
        return tempCode1;
    }
    
    String skipSymList[] = {
    	 "\\p","p4#", "p4 #", ",p4#", ",p4 #",
    };
    
    /**
     * Returns null for a short line that matches a skip entry, ignoring case. Otherwise it cuts
     * off a "#" tail that follows a '-'.
     */
    private String KillGoLeftChar (String inStr)    {
    	int i = 0;
        char c;
        int listsize = skipSymList.length;
        if (inStr != null) {        	
        	if (inStr.length() < 10) {
        		for (i = 0; i < listsize; i++)	{       			
	        		if (inStr.compareToIgnoreCase(skipSymList[i].substring(0,skipSymList[i].length())) == 0)
	        			 return null;
        		}
        	}
            // Walks back from the end over letters and digits; i stops at the first other
            // character, or at -1 if there is none.
            for (i = inStr.length()-1; i>=0; i--)        {
                c = inStr.charAt(i);
                if (!Character.isLetter(c) && !Character.isDigit(c))
                	break;
            }
            // For "abc--#12", i stops at '#' at index 5, and the inner loop does not move because
            // that character is not '-'. The result is "abc--".
            if (i > 0 && inStr.charAt(i) == '#' && inStr.charAt(i-1) == '-') {
                for (; i >= 0 && inStr.charAt(i) == '-'; i--) ;
                inStr = inStr.substring(0, i);
            }
        }
        return inStr;
    }
    
    /**
     * After stripping leading spaces, removes one '=' from each end when the line is at least 5
     * long and starts and ends with '='; "=abc=" becomes "abc".
     */
    private String KillEscape (String inStr)    {
        if (inStr == null) return inStr;
        inStr = FilterP2(inStr, ' ', 0);
        if (inStr.length() < 5 || inStr.charAt(0) != '=' || inStr.charAt(inStr.length()-1) != '=')
            return inStr;
        inStr = inStr.substring(1);
        inStr = inStr.substring(0, inStr.length()-1);
        return inStr;   	
    }
    /**
     * Joins lines into paragraphs through LastChar2LineFeed and returns a finished paragraph, or
     * "" while it is still collecting.
     */
    private String MergeLine (String inStr)	{
        int i;
        String tmpString = new String();
        String outputString = new String();

        // A line that is empty, starts with a space or ideographic space, or starts with a digit
        // starts a new paragraph: the held text plus this line is returned.
        if (inStr.length() == 0 || (inStr.charAt(0) == ' ') || (inStr.charAt(0) == (char) 0x3000)) i= 0;

        else if (inStr.charAt(0) >= '0' && inStr.charAt(0) <= '9')        	i = 0;
        else 
        {
            // Otherwise i becomes the position after the last symbol value or space in the line,
            // or stays -1 if there is none.
            i = -1;
            for (int j = 0; j < inStr.length(); j++)            {
                tmpString = inStr.substring(j, j + 1);
                if (Arrays.binarySearch(sortsymSearchValue, 0, symSearchIndex, tmpString) >= 0	|| (inStr.charAt(j) == ' ') || (inStr.charAt(j) == (char) 0x3000)) i = j + 1;
            }
        }        	

        if (i == -1)        {
            // With no break point the line is held, and the text is released only once it grows
            // past 100 characters.
            LastChar2LineFeed += inStr;
            if (LastChar2LineFeed.length() > 100)            {
                outputString = LastChar2LineFeed;
                LastChar2LineFeed = "";
            }
        }
        else if (i == 0)        {
        	LastChar2LineFeed += inStr;
            outputString = LastChar2LineFeed;
            LastChar2LineFeed = "";
        }
        else        {
            // The text up to the break point completes the paragraph and the rest is held. With
            // "ab" held and the line "cdXef", where X is a symbol value, the result is "abcdX" and
            // "ef" is held.
            String next1stPart = inStr.substring(i);

            LastChar2LineFeed += inStr.substring(0, i);
            outputString = LastChar2LineFeed;            
            LastChar2LineFeed = next1stPart;
        }
        return outputString;
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
        if (bookmarkReceiver != null)        {
            IntentFilter aIntentFilter = new IntentFilter("MyServiceToBookActivity");            
            // Registers for broadcasts with the action "MyServiceToBookActivity" until onDestroy
            // unregisters it.
            registerReceiver(bookmarkReceiver, aIntentFilter);
        }
        getListView().setBackgroundResource(R.drawable.img);
        Bundle bundle = new Bundle();
        Intent intent = getIntent();
        bundle = intent.getExtras();
	    ReadFileName = bundle.getString("FileName");
	    BookmarkPos = bundle.getInt("BookmarkPos");
		list = new ArrayList<String>();			  				
		
		// Order matters: isPlainTxt needs the sorted symbol table, ReadWord needs isP2M and both
		// tables, and the service starts last.
		if (LoadFile (ReadFileName))	{
			LoadP2M ("/sdcard/bmp/p2m.txt");
			LoadP2msign ("/sdcard/bmp/p2m_sign.txt");			
			isP2M = isPlainTxt ();
			ReadWord ();
			StartReadService ();				
		}
	}
	@Override
	public void onDestroy () {        
        Intent i = new Intent (this, MyService.class);
        // Stops the service before the result is set and the receiver is removed.
        stopService (i);
        Log.d("BookActivity", "onDestroy BookmarkPos: "+String.valueOf(BookmarkPos));
        SetBookmark ();
        this.unregisterReceiver(bookmarkReceiver);
        super.onDestroy ();
	}
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
    	// The back key records the result before the default handling finishes the activity.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		SetBookmark ();
    	}
		return super.onKeyDown(keyCode, event);
    }	
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	// Tapping any line opens the options menu instead of selecting the line.
    	openOptionsMenu();	
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The item ids come from onPrepareOptionsMenu. The moves only change BookmarkPos; they
    	// take effect when the focus returns and the service restarts, which also clamps the
    	// position.
    	switch (item.getItemId()) {
    	case 0:    		
    		if (isPause) isPause = false;
    		else isPause = true;
    		break;    
    	case 1:
    		BookmarkPos = 0;
    		isPause = false;
    		break;
    	case 2:
    		BookmarkPos -=10;
    		isPause = false;
    		break;
    	case 3:
    		BookmarkPos -=100;
    		isPause = false;
    		break;  
       	case 4:
    		BookmarkPos +=10;
    		isPause = false;
    		break;
    	case 5:
    		BookmarkPos +=100;
    		isPause = false;
    		break;     		  		
    	}    	
        return super.onOptionsItemSelected(item);
    }
        
    @Override
    public void openOptionsMenu() {
    	super.openOptionsMenu();
    }
    
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Rebuilt each time so item 0 reads either pause or resume auto reading; items 1 to 5 jump
    	// to the first line or move up or down 10 or 100 lines.
    	menu.clear();
    	if (isPause)	menu.add(0, 0, 0, "繼續自動朗讀");
    	else 	menu.add(0, 0, 0, "暫停自動朗讀");
    	menu.add(0, 1, 1, "跳至第一行");
    	menu.add(0, 2, 2, "向上10行");
    	menu.add(0, 3, 3, "向上100行");
    	menu.add(0, 4, 4, "向下10行");
    	menu.add(0, 5, 5, "向下100行");
    	isMenu = true;
    	Log ("MENU");
    	return super.onPrepareOptionsMenu(menu);
    }    
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);		
		Log("Focus=" + hasFocus + " Read=" + isReading + " Menu=" + isMenu + " Pause=" + isPause);		
		// The menu taking focus stops the service; regaining focus restarts it unless the user
		// paused.
		if (hasFocus == false)
	    {
			if (isMenu && isReading)
				StopReadService();
	    }
		else
	    {	
	    	if (isReading == false && isPause == false) {	    		
	    		// Steps back two lines before restarting, so a jump to the first line gives -2,
	    		// which StartReadService clamps to 0.
	    		BookmarkPos -=2;
	    		StartReadService();
	    	}	    		
	    }
	    	isMenu = false;
	}
}
