/*
 * Lets the user send an SMS with a preset emergency or safe-arrival text to one or more
 * comma-separated numbers, or call the first of them. The number list is kept encrypted in shared
 * preferences: restoreNumbers fills the phone field in onCreate, and saveNumbers writes it back in
 * onDestroy. Location updates go to a listener built with this activity and are started through
 * LocationFinder at the end of onCreate. fetchLocationAddress makes a blocking HTTP lookup and
 * returns the address of the first marker in a JSON reply.
 */
package com.galvonex.batol;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.SmsManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPSSMSActivity extends Activity {
	Button sendButton;
	Button dialButton;
	EditText phoneField;
	EditText messageField;
	private LocationFinder locationHelper;
	
	/**
	 * Built with this activity during instance initialisation and handed to
	 * LocationFinder.startLocating in onCreate.
	 */
	public LocationCallback locationListener = new GpsSmsLocationListener(this);
 	   
    /**
     * Blocks the calling thread for the whole request. It returns a single space when the request
     * or the parsing fails, or when the reply has no markers.
     */
    private String fetchLocationAddress(String url) {
    	String result = " ";
    	try {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			HttpResponse responseGet = client.execute(get);
			HttpEntity resEntityGet = responseGet.getEntity();
			// Read the web content.
			String response = EntityUtils.toString(resEntityGet);

			// Strip the prefix that would break the JSON parsing.
			if ((response != null) && (response != null))
				response = response.replace("while(1);", "");

			JSONObject jsonResponse = new JSONObject(response);
			JSONObject jsonOverlays = jsonResponse.getJSONObject("overlays");
			JSONArray jMarkers = jsonOverlays.getJSONArray("markers");

			// Only the first marker is read. If it lacks any one of the three keys, getString
			// throws JSONException before result is set, so the method returns a single space.
			for (int i = 0; i < jMarkers.length(); ++i) {
				JSONObject jMarker = jMarkers.getJSONObject(i);
				String address = jMarker.getString("laddr");
				String phone = jMarker.getString("sxph");
				String name = jMarker.getString("sxcn");
				result = address;
				break;
			}
		} catch (final MalformedURLException e) {
			// Error
		}catch (JSONException ex) {
	        ex.printStackTrace();
		}catch (IOException ex) {
	        ex.printStackTrace();
		}
		
		return result;
    }
    
    /**
     * Reads key "3edc" from gpssms.ini, Base64-decodes it and decrypts it with AesCrypto into the
     * phone field; the default " " is used when nothing has been saved yet.
     */
    public void restoreNumbers(Context context) {
		SharedPreferences config = this.getSharedPreferences("gpssms.ini", MODE_PRIVATE);
		byte[] numbers = null;
        try {
			numbers = config.getString("3edc", " ").getBytes("UTF-8");
			byte[] decoded = Base64.decode(numbers, Base64.DEFAULT);

			String phoneNumbers = AesCrypto.decrypt(decoded);
						
			phoneField.setText(phoneNumbers);
		} catch (IOException e) {
			e.printStackTrace();
		}       
    }

    public void saveNumbers(Context context) {
		SharedPreferences config = this.getSharedPreferences("gpssms.ini", MODE_PRIVATE);
		SharedPreferences.Editor editor = config.edit();
		// Encrypts the field's bytes in the platform default charset; commit() writes the value
		// synchronously before onDestroy continues.
		String encrypted = AesCrypto.encrypt( phoneField.getText().toString().getBytes( ) );
		
		editor.putString("3edc", encrypted);
        editor.commit();
    }

	public void dial(View view) {
		String phoneCID = phoneField.getText().toString();
		String telUri = "";
		if (phoneCID != null) {
			if (phoneCID.length() > 0) {
				// The appended comma makes split return at least one element even for a single
				// number, and trailing empty pieces are dropped; "111, 222" calls "tel:111".
				String[] phoneNum = (phoneCID + ",").split(",");
				if (phoneNum.length > 0) {
					try {
						telUri = "tel:" + phoneNum[0].trim();
						Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(telUri));
						startActivity(callIntent);
					} catch (ActivityNotFoundException e) {
						Log.e("gpssms", "Call failed", e);
					}
					return;
				}
			}
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.gpssms);
		
		messageField = (EditText) findViewById(R.id.msgTextField);
		sendButton =   (Button) findViewById(R.id.sendButton);
		dialButton = (Button) findViewById(R.id.dialButton);

		phoneField = (EditText) findViewById(R.id.phoneTextField);
    
		restoreNumbers(getApplicationContext());

		// Lifts StrictMode limits for this thread, so blocking work such as the HTTP request in
		// fetchLocationAddress does not raise a policy violation on the main thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}				
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
	        // getInt gives 0 when the key is missing, so extras without GPSSMSTYPE select the
	        // emergency text; values other than 0 and 1 keep the layout's texts.
	        int type = extras.getInt("GPSSMSTYPE");
	        if( type == 0 )
	        {

	        	messageField.setText("這是緊急求救簡訊，我需要幫助，我的GPS座標是");
	        	sendButton.setText("發送緊急簡訊");
	        	dialButton.setText("撥打緊急電話");
	        }
	        else if( type == 1 )
	        {
	        	messageField.setText("我已經平安到達，不要擔心喔，我的GPS座標是");
	        	sendButton.setText("發送報平安簡訊");
	        	dialButton.setText("撥打報平安電話");
	        }
		}

		locationHelper = new LocationFinder();
		locationHelper.startLocating(this, locationListener);  			
    }
    
	@Override
    public void onDestroy() {
    	// Saved before super.onDestroy(), while phoneField still holds the user's text.
    	saveNumbers(getApplicationContext());
    	super.onDestroy();
    }
        
    public void send(View view) {
    	String txtPhoneNo = phoneField.getText().toString();
        String txtMessage = messageField.getText().toString();

        // Nothing is sent unless both the numbers field and the message field are non-empty.
        if (txtPhoneNo.length()>0 && txtMessage.length()>0)
        {
			// Empty pieces are skipped, so "111,,222" sends to 111 and 222. Pieces are not trimmed
			// here, unlike in dial.
			String[] dests = (txtPhoneNo + ",").split(",");
			for (int i = 0; i < dests.length; ++i) {
			    if (dests[i].length() != 0) {
				// build the SMS and send
				Intent myIntent = new Intent(this, GPSSMSActivity.class);
				PendingIntent sentIntent = PendingIntent.getActivity(this, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);
				SmsManager sms = SmsManager.getDefault();
				sms.sendTextMessage(dests[i], null, txtMessage, sentIntent, null);
			    }
			}
			// Shown once after the loop, without waiting for any send result.
			Toast.makeText(getBaseContext(), "簡訊已發送成功", Toast.LENGTH_SHORT).show();
		}
        else
        {
            Toast.makeText(getBaseContext(), "請輸入電話及簡訊內容", Toast.LENGTH_SHORT).show();
        }    	
    }
}
