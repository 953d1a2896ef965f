/*
 * Plays the video at the uri string passed in the URI_PARAMETER extra, full screen in a VideoView
 * with a MediaController. The activity listens to its own player: preparing hides the progress
 * bar, completion finishes the activity, and errors are logged. Playback is stopped in onPause,
 * and RESULT_OK is set as soon as the screen is created.
 */
package com.renlevel.jobqa;

import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.facebook.AppEventsLogger;

/**
 * This activity is used to play a video on device.
 */
public class VideoPlay extends BaseActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener {
	public static final String URI_PARAMETER = "uri";

	private Uri mUri;
	private VideoView mVideoView;
	private View mProgressBar;

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Makes the hardware volume keys adjust media volume while the player is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Window features have to be requested before setContentView below, or the request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);

		window.setFormat(PixelFormat.TRANSLUCENT);

		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Bundle extras = getIntent().getExtras();
		String uri = extras.getString(URI_PARAMETER);

		setContentView(R.layout.videoplay);

		mVideoView = (VideoView) findViewById(R.id.video_view);
		mProgressBar = findViewById(R.id.videoPlay_progressBar);

		mVideoView.setKeepScreenOn(true);
		mProgressBar.setKeepScreenOn(true);

		mUri = Uri.parse(uri);

		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setVideoURI(mUri);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.requestFocus();
		// VideoView remembers the start request and begins playing once the media is prepared, so
		// calling start before onPrepared is fine.
		mVideoView.start();
		
		// Set right away, so a caller using startActivityForResult gets RESULT_OK whether or not
		// the video plays.
		setResult(RESULT_OK, getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
	}

	public void onPause() {
		// Stopping before super.onPause releases the player whenever the screen leaves the
		// foreground.
		mVideoView.stopPlayback();

		super.onPause();
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(getPackageName(), String.format("MediaPlayerError %d %d", what,
				extra));
		// Returning false lets VideoView show its default error dialog. Dismissing it calls
		// onCompletion, which finishes this activity.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The progress view is hidden only once the media is prepared. It stays visible if
		// preparation never succeeds.
		mProgressBar.setVisibility(View.GONE);
	}
}
