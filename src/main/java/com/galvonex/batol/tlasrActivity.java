/*
 * Voice command screen. It configures an AsrSession client for a remote recognition server and
 * starts a BeepRecognizeThread once per activity object. handleResult takes a raw recognition
 * string and strips its markers. Several ';'-separated candidates go to TlasrSubActivity for a
 * choice; a single one goes straight to dispatchCommand. dispatchCommand matches the first
 * space-separated token against fixed codes and markers to open contacts, the call log, messaging,
 * a video player, the library or a help screen, finishing the activity after each launch, or to
 * show a 'say=' text with a chime. parseResult fills the candidate arrays from a ResponseParser.
 */
package com.galvonex.batol;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.speech.recognition.AsrSession;
import app.speech.recognition.ResponseParser;

import java.util.Arrays;

public class tlasrActivity extends Activity {

	// 辨識伺服器
	private static final String ldAsrServer = "203.0.113.24";
	/**
	 * Port paired with the recognition server host above; both are read only when initViews
	 * creates asrClient.
	 */
	private static final int ldAsrServerPort = 6666;

	/**
	 * Created anew in initViews on each onCreate and given its client name, candidate limit and
	 * grammar settings there.
	 */
	AsrSession asrClient = null;

	public Button startButton = null;
	public TextView resultView = null;
	public ProgressDialog progressDialog = null;
	private RecognizeThread asrHelper = null;

	/**
	 * Started only on the first onCreate of this object, guarded by initialized.
	 */
	BeepRecognizeThread workerThread = null;

	/**
	 * Four slots each, matching the MaxCandidateNum of 4 sent in initViews; parseResult may
	 * replace these arrays with ones of whatever length ResponseParser returns.
	 */
	String[] categories = new String[4];
	String[] keywords = new String[4];
	String[] commands = new String[4];
	/**
	 * Candidate count ResponseParser reported in the last parseResult call; it is set to 0 when
	 * the worker thread is first started.
	 */
	int candidateCount = 0;
	boolean initialized = false;
	boolean finishing = false;

	Handler textHandler = new RecognizeTextHandler(this);
	Handler resultHandler = new RecognitionResultHandler(this);
	Handler exitHandler = new ExitHandler(this);

	// region override life cycle

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// initViews must run first: setupListeners dereferences startButton, which initViews looks
		// up.
		initViews();
		setupListeners();

		finishing = false;
		// initialized is an instance field, so a newly created activity object starts with it
		// false and launches its own worker.
		if (!initialized) {
			initialized = true;
			candidateCount = 0;
			workerThread = new BeepRecognizeThread(this);
			workerThread.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than RESULT_OK, including a backed-out chooser, closes this activity.
		// Request 1 is the candidate chooser started in handleResult; its pick comes back under
		// Result and goes through the same dispatch as a single result.
		if (resultCode != RESULT_OK) {
			finish();
		} else {
			String strResult = new String();
			switch (requestCode) {
			case 1:
				strResult = data.getExtras().getString("Result");
				dispatchCommand(strResult);
				break;
			}
		}
	}

	// endregion

	// region init
	private void initViews() {
		startButton = (Button) findViewById(R.id.btnStart);
		resultView = (TextView) findViewById(R.id.tvRcgResult);

		asrClient = new AsrSession(ldAsrServer, ldAsrServerPort);

		String clientName = "bmpasr";
		final int MaxCandidateNumber = 4;
		String asrGrammarName = "bmpasr";

		// Keys and values pair by index: ClientName is bmpasr, MaxCandidateNum is 4, AsrGrmNum is
		// 1 and AsrGrmName0 is bmpasr. That asks for one grammar named bmpasr and at most 4
		// candidates.
		String[] key = { "ClientName", "MaxCandidateNum", "AsrGrmNum", "AsrGrmName0" };
		String[] value = { clientName, String.valueOf(MaxCandidateNumber), "1", asrGrammarName };

		asrClient.setInfos(key, value);
	}
	// endregion

	final void handleResult(String inString ){
		Log.d("ASR", inString);

		// Removes every 'fl:tf!' marker and every comma, leaving ';' as the only candidate
		// separator. For example, 'fl:tf!1;fl:tf!2' becomes '1;2', which splits into two names and
		// so goes to the chooser.
		String stripString = inString.replace("fl:tf!", "");
		stripString = stripString.replace(",", "");
		final String separator = ";";
		
		// split drops trailing empty strings, so 'x;' gives one name and goes straight to
		// dispatchCommand. Empty input also gives one empty name, which ends in the no-result
		// message.
		final String[] names = stripString.split(separator);
		logMessage("strResult=" + stripString);
		logMessage("names=" + names.length);
	// 有多種組合的結果時，多一個 subactivity 來處理
	if ( names.length > 1 ){
		Bundle bundle = new Bundle();
	 	Intent i = new Intent();	 	
	 	i.setClass(this, TlasrSubActivity.class);
	 	bundle.putString("asr", stripString);
	 	i.putExtras(bundle);
			
		// The whole stripped string, separators included, is passed as 'asr'; the pick returns
		// through onActivityResult under request code 1.
		startActivityForResult(i ,1 );
	} 
	else
	 dispatchCommand(stripString);
	}

	// region event handle

	private void setupListeners() {
		startButton.setOnClickListener(new StartRecognizeClickListener(this));
	}

	// 分發語音動作
	private void dispatchCommand(String strResult) {
		String ASRResult = "";

		// 動作分發
		String[] names = strResult.split(" ");
		// Only the first space-separated token is matched below; a second token, if present, is
		// used only as the video title. A leading space makes names[0] empty: ' 1' splits into ''
		// and '1', so it ends in the no-result branch.
		ASRResult = names[0].trim();


		Log.d("ASR", ASRResult);
		logMessage("ASR1=" + ASRResult);

		if (ASRResult != null && ASRResult.length() != 0) {
			// Codes 1, 2 and 3 must equal the whole token. 1 opens the contacts list, 2 the call
			// log by its MIME type, and 3 the messaging app, and each then finishes this activity.
			// For 1 and 2, a failed launch first shows a toast.
			if (ASRResult.compareTo("1") == 0) {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Contacts.People.CONTENT_URI, Contacts.People.CONTENT_TYPE);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(this, "無法啟動電話簿", Toast.LENGTH_LONG).show();
				}
				this.finish();
			} else if (ASRResult.compareTo("2") == 0) {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Contacts.People.CONTENT_URI, "vnd.android.cursor.dir/calls");
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(this, "無法啟動簡訊", Toast.LENGTH_LONG).show();
				}
				this.finish();
			} else if (ASRResult.compareTo("3") == 0) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				PendingIntent pi;
				intent.setType("vnd.android-dir/mms-sms");
				pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
				startActivity(intent);
				this.finish();
			} else {
				// search media
				int offset = ASRResult.indexOf("vc1=radio");
				if (offset != -1) {
					String movieName = new String();
					String channelName = new String();
					Bundle bundle = new Bundle();
					Intent i = new Intent();
					// The substring starts at the marker, so anything before it in the token is
					// dropped before the 'vc1=radio&vc2=' prefix is removed. For example,
					// 'xvc1=radio&vc2=abc' gives FileName 'abc'.
					movieName = ASRResult.substring(offset).replace("vc1=radio&vc2=", "");
					i.setClass(this, VideoPlayer.class);
					bundle.putString("FileName", movieName);
					
					// names 的來源 split 具有不確定輸出的弊端
					if (names.length > 1) {
						channelName = names[1];
					}
					else{
						 // With a single token the extra is put as null, so VideoPlayer receives a
						 // TitleName key that holds null.
						 channelName = null;
					}
					bundle.putString("TitleName", channelName);

					i.putExtras(bundle);
					startActivity(i);
					this.finish();
				} else {
					// search stock
					int offs = ASRResult.indexOf("vc1=ct");
					// 'vc1=ct' is tried first, and 'vc1=stock' is searched into offs only when it
					// is absent. The library then receives the token from the found marker onward
					// as VoiceCommand.
					if (offs != -1 || (offs = ASRResult.indexOf("vc1=stock")) != -1) {
						String videoName = ASRResult.substring(offs);
						Bundle bundle = new Bundle();
						Intent i = new Intent();
						i.setClass(this, ElibActivity.class);
						bundle.putString("VoiceCommand", videoName);
						i.putExtras(bundle);
						startActivity(i);
						this.finish();
					} else {
						offs = ASRResult.indexOf("HelpMeSee");
						// HelpMeSee is tried before HowMuch, and the help screen gets the token
						// from whichever marker is found onward.
						if (offs != -1 || (offs = ASRResult.indexOf("HowMuch")) != -1) {
							String command = ASRResult.substring(offs);
							Bundle bundle = new Bundle();
							Intent i = new Intent();
							i.setClass(this, HelpMeSeeActivity.class);
							bundle.putString("VoiceCommand", command);
							i.putExtras(bundle);
							startActivity(i);
							this.finish();
						} else {
							offs = ASRResult.indexOf("say=");
							if( offs != -1 ){
								String command = ASRResult.substring(offs);

								// substring(4) skips the four characters of 'say=' itself, so
								// 'say=hello' shows 'hello'. Unlike the launch branches, this one
								// leaves the activity open.
								resultView.setText(command.substring(4));
								MediaPlayer mPlayer = new MediaPlayer();

									try {
										// The player releases itself when playback completes, or
										// is released at once in the catch if any setup step
										// throws.
										mPlayer.setOnCompletionListener(MediaPlayer::release);
										mPlayer.setDataSource("/sdcard/bmp/chimes.wav");
										mPlayer.prepare();
										mPlayer.start();
									} catch (Exception e) {
										e.printStackTrace();
										mPlayer.release();
									}

							
							}	
								else {
								// Reached when the token matches no code or marker; the message is
								// shown and spoken, and the activity stays open.
								logMessage("無辨識結果");
								resultView.setText("沒有辨識結果");
								SpeechHelper.speak("沒有辨識結果");
							}
						}
					}
				}
			}
		} else {
			logMessage("ASR=0");
			resultView.setText("沒有辨識結果");
			SpeechHelper.speak("沒有辨識結果");
		}
		logMessage("Finish!");
	}
	
	// endregion

	/** Parse the recognition response text into categories, keywords and commands.
	 * @param text response text
	 */
	final boolean parseResult(String text) {
		// Clears the arrays first so no earlier result survives when the parser reports no
		// candidates. With a count of 1 or more, the arrays are replaced by the parser's
		// first-column values for category, keyword and cmd, and the parser decides their length.
		Arrays.fill(categories, "");
		Arrays.fill(keywords, "");
		Arrays.fill(commands, "");
		
		ResponseParser p = new ResponseParser();
		p.setSource(text);
		candidateCount = p.getCount();
		if (candidateCount >= 1) {
			categories = p.getFirstColumn("category");
			keywords = p.getFirstColumn("keyword");
			commands = p.getFirstColumn("cmd");
		}
		return false;
	}

	// Debug output is disabled.
	private void logMessage(String msg) {
	}
}
