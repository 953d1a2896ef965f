/*
 * Shows one interview question from a pack, found in local storage from the two id extras, and
 * offers three actions: play the question video, record or review the user's own answer video, and
 * play the model answer video. Every video action is gated on CardUtils.isSDCardAvailable(), and
 * recording is also gated on camera hardware. Playback is handed to VideoPlay through playVideo,
 * and recording to CaptureVideoActivity with the user video path as the target file. Several flags
 * are written to shared preferences along the way, and onResume relabels the record button from
 * whether that user video file exists and is non-empty.
 */
package com.renlevel.jobqa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlevel.jobqa.model.Pack;
import com.renlevel.jobqa.model.Question;
import com.renlevel.jobqa.utils.CardUtils;
import com.renlevel.jobqa.utils.DialogUtils;
import com.renlevel.jobqa.utils.LocalStorage;
import com.renlevel.jobqa.utils.VideoStorage;
import com.facebook.AppEventsLogger;
import com.google.inject.Inject;

import java.io.File;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;
import roboguice.inject.SharedPreferencesProvider;

public class QuestionActivity extends BaseActivity {

  @InjectView(R.id.question)
  private Button questionButton;
  @InjectView(R.id.title)
  private TextView title;
  @InjectView(R.id.back_button)
  private Button backButton;
  @InjectView(R.id.record_answer)
  private Button recordAnswerButton;
  @InjectView(R.id.answer)
  private Button answerButton;

  @Inject
  private VideoStorage videoStorage;
  @Inject
  private CardUtils cardUtils;
  @Inject
  private LocalStorage localStorage;
  @Inject
  private SharedPreferencesProvider preferencesProvider;

  @InjectExtra("pack_id")
  private long packId;
  @InjectExtra("question_id")
  private long questionId;

  private Pack pack;
  private Question question;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.question);

    // The long extras are narrowed to int for the storage lookups, so the question is always
    // resolved inside the pack found first.
    pack = localStorage.findPackById((int) packId);
    question = pack.findQuestionById((int) questionId);

    title.setText(R.string.question_title);
    backButton.setText(R.string.questions_title);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closing this screen returns to whatever started it; the button is only labelled as the
        // question list.
        finish();
      }
    });
    questionButton.setText(question.getQuestion());
    questionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Videos play only when the card check passes; otherwise a message box asks for the card
        // instead of opening the player.
        if (CardUtils.isSDCardAvailable()) {
          playVideo(videoStorage.getQuestionVideoPath(pack, question));
        }
        else {
          DialogUtils.showMessageBox(QuestionActivity.this, getString(R.string.sdcard_required));
        }
      }
    });
    recordAnswerButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Checks run in a fixed order: camera first, then card, then whether an answer was already
        // recorded. Only the last case asks the user to choose; with no usable recording, capture
        // starts directly.
        if (checkCameraHardware(QuestionActivity.this)) {
          if (CardUtils.isSDCardAvailable()) {
            if (userVideoExists()) {
              AlertDialog.Builder builder = new AlertDialog.Builder(QuestionActivity.this);
              builder.setMessage(R.string.previous_video);
              builder.setCancelable(true);
              // Positive button replays the user's stored recording, and the neutral button starts
              // a new capture to the same path.
              builder.setPositiveButton(R.string.see_previous_button,
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      dialog.dismiss();
                      playVideo(videoStorage.getUserVideoPath(pack, question));
                    }
                  });
              builder.setNeutralButton(R.string.record_video_button,
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                      dialog.dismiss();
                      startCaptureVideo();
                    }
                  });
              builder.show();
            }
            else {
              startCaptureVideo();
            }
          }
          else {
            DialogUtils.showMessageBox(QuestionActivity.this, getString(R.string.sdcard_required));
          }
        }
        else {
          // Without a camera the button only shows a dismissable notice and nothing is recorded.
          AlertDialog.Builder builder = new AlertDialog.Builder(QuestionActivity.this);
          builder.setMessage(R.string.camera_not_available);
          builder.setCancelable(true);

          builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              dialog.dismiss();
            }
          });
          builder.show();
        }
      }
    });
    answerButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (CardUtils.isSDCardAvailable()) {
          playVideo(videoStorage.getAnswerVideoPath(pack, question));
        }
        else {
          DialogUtils.showMessageBox(QuestionActivity.this, getString(R.string.sdcard_required));
        }
      }
    });
    // Stored on every creation of this screen, so the flag is set true each time a question is
    // opened.
    this.setShowBonus(true);
    // Called last in onCreate, so the stored value is whatever rotation the display has when the
    // question screen is built.
    savePortraitOrientation();
  }

  private void savePortraitOrientation() {
    // getRotation returns one of the Surface.ROTATION_* constants, an int from 0 to 3, which is
    // stored as is.
    int orientation = getWindowManager().getDefaultDisplay().getRotation();
    // commit() writes synchronously on the calling thread; its boolean result is not checked.
    preferencesProvider.get().edit().putInt("device_portrait_orientation", orientation).commit();
  }

  private void setShowBonus(boolean showBonus) {
    preferencesProvider.get().edit().putBoolean("showBonus", showBonus).commit();
  }

  /**
   * The path string is passed as the uri extra and parsed by VideoPlay with Uri.parse.
   */
  private void playVideo(String uri) {
    Intent intent = new Intent(this, VideoPlay.class);
    intent.putExtra(VideoPlay.URI_PARAMETER, uri);
    startActivity(intent);
  }

  /**
   * FEATURE_CAMERA reports a back-facing camera, so a device with only a front camera counts as
   * having none here.
   */
  private boolean checkCameraHardware(Context context) {
    return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
  }

  @Override
  protected void onResume() {
    super.onResume();
    AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
    // Done in onResume rather than onCreate so the label updates after returning from the capture
    // screen.
    if (userVideoExists()) {
      recordAnswerButton.setText(R.string.see_your_answer);
    }
    else {
      recordAnswerButton.setText(R.string.record_answer);
    }
  }

  private void startCaptureVideo() {
    // Preferences are reset before capture starts: the tip is turned on and the spinner index is
    // cleared to -1.
    setShowTipMessage(true);
    setCurrentSpinnerIndex(-1);
    Intent intent = new Intent(this, CaptureVideoActivity.class);
    // This is the same path userVideoExists checks, so a finished recording changes the button
    // label on the next resume.
    intent.putExtra("user_video_filename", videoStorage.getUserVideoPath(pack, question));
    startActivity(intent);
  }

  private void setCurrentSpinnerIndex(int value) {
    preferencesProvider.get().edit().putInt("current_spinner_index", value).commit();

  }

  protected void setShowTipMessage(boolean showTipMessage) {
    preferencesProvider.get().edit().putBoolean("show_tip_message", showTipMessage).commit();
  }

  /**
   * A file that exists but has zero length counts as no recording, so an empty or aborted capture
   * still offers direct recording.
   */
  private boolean userVideoExists() {
    boolean userVideoExists = false;
    File file = new File(videoStorage.getUserVideoPath(pack, question));
    if (file.exists() && file.length() > 0) {
      userVideoExists = true;
    }
    return userVideoExists;
  }
}
