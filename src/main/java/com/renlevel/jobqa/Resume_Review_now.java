/*
 * Collects first name, last name, email and phone, posts them as JSON to the URL given in the
 * intent extras, and on a recognised success status moves on to ThankYouScreen. Submit checks
 * connectivity and then that email, first name and last name are non-empty after trimming; phone
 * is not checked. After that it shows a non-cancellable progress dialog and runs postData on a new
 * thread. That thread stores the reply body in _response and sends message 1 to the handler, which
 * parses it on the main thread. The extras top_text, URL, actionset and flag come from the caller,
 * and flag is passed on unchanged.
 */
package com.renlevel.jobqa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is used for Resume_Review_now and Interview Prep screen.
 */
public class Resume_Review_now extends Activity {
	private EditText mEmail;
	private EditText mFirstName;
	private EditText mLastName;
	private EditText mPhone;
	private Button mSubmit;
	private Thread mUpdateThread = null;
	private TextView mTopText;
	private CheckBox _rememberMeChk;
	private ProgressDialog _Progress;
	String _response;
	StringBuffer _xml;
	
	/**
	 * Runs on the main thread and handles what == 1, which the worker posts after postData
	 * returns. Only the two exact status strings count as success. Any other status shows a
	 * generic error, as do a null response, when the request failed, and a body that isn't the
	 * expected JSON.
	 */
	Handler handle= new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1:
				if(_response!=null)
				{
					try {
						JSONObject jsonObj = new JSONObject(_response);
						String result=jsonObj.getString("status");
						if(result.equals("Contact updated successfully")||result.equals("Contact added successfully")){
							Toast.makeText(Resume_Review_now.this,result, 700).show();
							Intent i=new Intent(Resume_Review_now.this,ThankYouScreen.class);
							// The caller's flag is forwarded so ThankYouScreen can choose which
							// confirmation text to show.
							i.putExtra("flag", getIntent().getExtras().getString("flag"));
							startActivity(i);
							finish();
						}else{
							Toast.makeText(Resume_Review_now.this,"This is some error. Please try after some time.", 700).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(Resume_Review_now.this,"This is some error. Please try after some time.", 700).show();
					}
				  // break sits inside the null check, so the generic toast below is reached only
				  // when _response is null.
				  break;
				}
				Toast.makeText(Resume_Review_now.this,"This is some error. Please try after some time.", 700).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView; calling it afterwards throws an
		// AndroidRuntimeException.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.resume_review);
		mTopText=(TextView)findViewById(R.id.top_text);
		// The heading text comes from the caller, letting the same layout serve both the review
		// and prep-kit flows.
		mTopText.setText(getIntent().getExtras().getString("top_text"));
		mEmail = (EditText) findViewById(R.id.email);
		mFirstName = (EditText) findViewById(R.id.firstname);
		mLastName = (EditText) findViewById(R.id.lastname);
		mPhone=(EditText)findViewById(R.id.phone_number);
		mSubmit=(Button)findViewById(R.id.submit);
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Connection _con=new Connection();
				 if(_con.connectionAvailable(Resume_Review_now.this)){
					// Fields are checked email, then first name, then last name, and only the
					// first empty one gets a toast.
					if(mEmail.getText().toString().trim().length()>0)
					{
			            if(mFirstName.getText().toString().trim().length()>0){
			               if(mLastName.getText().toString().trim().length()>0){
			            	    _Progress = new ProgressDialog(Resume_Review_now.this);
								_Progress.setMessage("Please wait......");
								_Progress.setCancelable(false);
								_Progress.show();
			            	  // The request runs off the main thread because Android disallows
			            	  // network calls on the UI thread.
			            	  mUpdateThread=new Thread(){
								 @Override
									public void run() {
									try {
										_response=postData();
									} catch (JSONException e) {
										e.printStackTrace();
									}
			    					// The message is sent whatever postData returned. The handler
			    					// was created on the main thread, so handleMessage runs there.
			    					handle.sendEmptyMessage(1);
			    					_Progress.dismiss();
			    					}
			              };mUpdateThread.start();
			               }
			               else
			               {
			            	   Toast.makeText(Resume_Review_now.this,"Please enter Last Name",Toast.LENGTH_SHORT).show();  
			               }
			             }
			            else
			            {
			            	 Toast.makeText(Resume_Review_now.this,"Please enter First Name",Toast.LENGTH_SHORT).show();
			            }
					}
					else
					{
						Toast.makeText(Resume_Review_now.this,"Please enter Email Address",Toast.LENGTH_SHORT).show();
					}
			}
			else{
				Toast.makeText(Resume_Review_now.this,"Check Internet Connection",Toast.LENGTH_SHORT).show();
			}
		 }
	 });
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
	}
	
	//postData method posts the data on given URL
	public String  postData() throws JSONException {
		String getResult = null;
		String mUrl = getIntent().getExtras().getString("URL");
	    // Create a new HttpClient and Post Header
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(mUrl);
	    httppost.setHeader("Accept", "application/json");
	    try {
	    	JSONObject mjson=new JSONObject();
	        mjson.put("first_name", mFirstName.getText().toString());
	        mjson.put("last_name", mLastName.getText().toString());
	        mjson.put("email", mEmail.getText().toString());
	        mjson.put("phone", mPhone.getText().toString());
	        mjson.put("actionset", getIntent().getExtras().getString("actionset"));
	        StringEntity se = new StringEntity(mjson.toString());
	        httppost.setEntity(se);
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");
	        HttpResponse response = httpclient.execute(httppost);
	        HttpEntity entity = response.getEntity();
	        getResult= EntityUtils.toString(entity);
	        Log.d("sssssssssssssss",""+getResult);
	    } catch (ClientProtocolException e) {
	    } catch (IOException e) {
	    }
	    return getResult;
	}

}
