/*
 * Shows the bonus screen, which starts the bonus video as soon as it is created and wires buttons
 * for going back, opening a store search, and opening Resume_Review_now for the webinar or the
 * prep kit. Videos run in VideoPlay through startActivityForResult with a fixed request code. When
 * that result returns, a dialog offers the prep kit, which opens Resume_Review_now with the same
 * extras the prep kit button sends. Every resume also reports an app activation to Facebook App
 * Events.
 */
package com.renlevel.jobqa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AppEventsLogger;

import roboguice.inject.InjectView;

public class BonusActivity extends BaseActivity {

    /**
     * Not injected; it is looked up with findViewById in onCreate once the layout is set.
     */
    private Button backButton;

    @InjectView(R.id.back_button)
    private Button prepKitButton;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.bonus_video_button)
    private Button bonusVideoButton;

    @InjectView(R.id.another_app1)
    private Button mWeb;
    @InjectView(R.id.prep_kit_button)
    private Button mAnotherApp;

    /**
     * Links a result in onActivityResult to a video launch from playVideo; results with any other
     * request code are ignored there.
     */
    private final static int VIDEO_REQUEST_CODE = 2232;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonus);

        // Injected views can be used only after setContentView has inflated the layout, so this
        // must stay below it.
        title.setText(R.string.bonus_title);

        backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAnotherApp = (Button) findViewById(R.id.another_app1);
        mAnotherApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A VIEW intent with an https Uri is resolved by whichever app handles web or
                // store links.
                Intent browserIntent = new Intent("android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/search?q=example-publisher&c=apps"));
                startActivity(browserIntent);
            }
        });

        mWeb = (Button) findViewById(R.id.interview_webinar1);
        mWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Four string extras go to Resume_Review_now: the form URL, the header text, an
                // action-set id and a flag. The prep kit button and the dialog send the same URL
                // with a different header, id and flag.
                Intent mIntent = new Intent(BonusActivity.this,Resume_Review_now.class);
                mIntent.putExtra("URL", "http://app-site.example/infusionsoft/index.php?action=actionset");
                mIntent.putExtra("top_text", "FREE Job Interview Webinar!");
                mIntent.putExtra("actionset", "21385");
                mIntent.putExtra("flag","resume_reviewed");
                startActivity(mIntent);
            }
        });

        bonusVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the same video as the automatic start below and likewise leads to the prep
                // kit dialog when it returns.
                playVideo(getString(R.string.bonus_video_url));
            }
        });

        prepKitButton = (Button) findViewById(R.id.prep_kit_button);
        prepKitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent1 = new Intent(BonusActivity.this,Resume_Review_now.class);
                mIntent1.putExtra("URL", "http://app-site.example/infusionsoft/index.php?action=actionset");
                mIntent1.putExtra("top_text", "FREE Job Interview Prep Kit!");
                mIntent1.putExtra("actionset", "21387");
                mIntent1.putExtra("flag","interview_prep_kit");
                startActivity(mIntent1);
            }
        });

        // Runs on every onCreate, so the video starts each time the activity is created, including
        // after recreation.
        playVideo(getString(R.string.bonus_video_url));
    }

    protected void openPrepKit() {
        Intent browserIntent = new Intent("android.intent.action.VIEW",
                Uri.parse(getString(R.string.prep_kit_url)));
        startActivity(browserIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not checked, so the prep kit dialog appears whether the video
        // finished or the user left it early.
        if (requestCode == VIDEO_REQUEST_CODE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.get_prep_kit_now);
            // A cancelable dialog can be dismissed with Back, which, like "No", only closes it.
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.yes_button,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent mIntent1 = new Intent(BonusActivity.this,Resume_Review_now.class);
                            mIntent1.putExtra("URL", "http://app-site.example/infusionsoft/index.php?action=actionset");
                            mIntent1.putExtra("top_text", "FREE Job Interview Prep Kit!");
                            mIntent1.putExtra("actionset", "21387");
                            mIntent1.putExtra("flag", "interview_prep_kit");
                            startActivity(mIntent1);
                        }
                    });
            builder.setNegativeButton(R.string.no_button,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Passes the video location as the "uri" extra and uses VIDEO_REQUEST_CODE, so
     * onActivityResult shows the prep kit offer afterwards.
     */
    private void playVideo(String video) {
        Intent intent = new Intent(this, VideoPlay.class);
        intent.putExtra("uri", video);

        startActivityForResult(intent, VIDEO_REQUEST_CODE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on each resume so the SDK records an app activation every time this screen
        // returns to the foreground.
        AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
    }


}
