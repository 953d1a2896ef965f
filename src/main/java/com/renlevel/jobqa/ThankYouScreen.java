/*
 * Shows a confirmation message chosen by the flag extra passed on from Resume_Review_now, plus a
 * Home button that returns to MainActivity and closes this screen.
 */
package com.renlevel.jobqa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AppEventsLogger;

/**
 * This activity is used to show thank you screen.
 */
public class ThankYouScreen extends Activity{
	private TextView mThank_You_Text;
	private Button mHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thank_you);
		mHome=(Button)findViewById(R.id.home);
		mThank_You_Text=(TextView)findViewById(R.id.thankyou_text);
		// Only the flags resume_reviewed and interview_prep_kit set text; any other value leaves
		// the layout's own text in the view.
		if(getIntent().getExtras().getString("flag").equals("resume_reviewed"))
		{
			mThank_You_Text.setText("Thanks for filling out our form! \n\n We just"
					+ " sent you an email with a link to confirm your email address. If you don\u2019t"
					+ " click the link, we\u2019ll continue to email you, but we can\u2019t guarantee that"
					+ " the emails will get through. \n\n Shortly we will send you an email with the date"
					+ " and time of our next Free Job Interview Webinar.");
		}
		else if(getIntent().getExtras().getString("flag").equals("interview_prep_kit"))
		{
            mThank_You_Text.setText("Thanks for filling out our form! \n\n We just"
            		+ " sent you an email with a link to confirm your email address. If you don\u2019t"
            		+ " click the link, we\u2019ll continue to email you, but we can\u2019t guarantee that"
            		+ " the emails will get through. \n\n Shortly we will send you an email with access"
            		+ " information for the Job Interview Prep Kit.");

		}
        mHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(ThankYouScreen.this,MainActivity.class);
				// REORDER_TO_FRONT brings an existing MainActivity instance forward instead of
				// creating a new one. finish() then removes this screen from the stack.
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// App event logging is activated on every resume, as in the other screens.
		AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
	}
}
