/*
 * Sells one pack described entirely by intent extras. The buy button asks Billing for the
 * purchase; once paid, the pack's questions are fetched from the server behind a progress dialog,
 * then its videos are downloaded if missing, and only then is the pack stored and the screen
 * finished with RESULT_OK. Every other outcome keeps the RESULT_CANCELED set at creation.
 */
package com.renlevel.jobqa;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlevel.jobqa.model.Pack;
import com.renlevel.jobqa.model.Question;
import com.renlevel.jobqa.model.Questions;
import com.renlevel.jobqa.utils.DataCallback;
import com.renlevel.jobqa.utils.DialogUtils;
import com.renlevel.jobqa.utils.DownloadHelper;
import com.renlevel.jobqa.utils.HttpUtils;
import com.renlevel.jobqa.utils.LocalStorage;
import com.google.inject.Inject;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;

import billing.Billing;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * Shows a pack for sale and buys it. Once paid, the pack's questions and videos are fetched and the
 * pack is stored, with RESULT_OK; anything else leaves RESULT_CANCELED.
 */
public class PurchaseActivity extends BaseActivity {

	@InjectView(R.id.back_button)
	private Button backButton;

	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.description)
	private TextView descriptionView;

	@InjectView(R.id.buy_button)
	private Button buyButton;

	/**
	 * These extras are copied unchanged into the Pack that gets stored.
	 */
	@InjectExtra("pack_id")
	private long packId;
	@InjectExtra("description")
	private String description;
	@InjectExtra("video_url")
	private String videoUrl;
	@InjectExtra("folder")
	private String folder;
	@InjectExtra("pack_name")
	private String packName;
	@InjectExtra("pack_status")
	private String packStatus;
	@InjectExtra("purchase_id")
	private String purchaseId;

	@Inject
	private HttpUtils httpUtils;

	@Inject
	private DownloadHelper downloadHelper;

	@Inject
	private LocalStorage localStorage;

	/**
	 * Made in onCreate on the main thread, so the network callbacks arrive on the UI thread where
	 * dialogs can be shown.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		setContentView(R.layout.purchase);

		// Set first so back, an unpaid purchase or a failed fetch all report canceled; only
		// savePack sets OK.
		setResult(RESULT_CANCELED);
		title.setText(packName);
		descriptionView.setText(description);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Billing.purchase(purchaseId, new Billing.PurchaseListener() {
					@Override
					public void onPurchaseFinished(String purchaseId, boolean paid) {
						if (paid) {
							fetchPack();
						} else {
							finish();
						}
					}
				});
			}
		});
	}

	private void fetchPack() {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.fetching_data));
		// Not cancelable; each of the three callbacks dismisses it.
		dialog.setCancelable(false);
		dialog.show();

		// The long id is narrowed to int for the request file name and for the stored Pack.
		httpUtils.getQuestions((int) packId, handler, new DataCallback<Questions>() {
			@Override
			public void onReady(Questions data) {
				dialog.dismiss();

				final Pack pack = new Pack((int) packId, packName, description, purchaseId, folder, videoUrl, packStatus);
				pack.setQuestions(new ArrayList<Question>(data.getQuestions()));
				Runnable savePack = new Runnable() {
					@Override
					public void run() {
						localStorage.savePack(pack);
						setResult(RESULT_OK);
						finish();
					}
				};
				// True means the videos are already present, so the pack is saved now; otherwise
				// savePack runs only after every download and extraction succeeds, and a failed or
				// canceled download leaves the pack unsaved with the screen open.
				if (downloadHelper.checkAndDownloadVideos(Collections.singletonList(pack), getString(R.string.download_pack),
						getString(R.string.download_pack_complete), savePack)) {
					savePack.run();
				}
			}

			@Override
			public void onTimeout(SocketTimeoutException e) {
				// On timeout or error the dialog closes and the screen stays open with
				// RESULT_CANCELED.
				Log.e(getPackageName(), "can't retrieve questions", e);
				dialog.dismiss();
				DialogUtils.showTimeoutError(PurchaseActivity.this);
			}

			@Override
			public void onError(Exception e) {
				Log.e(getPackageName(), "can't retrieve questions", e);
				dialog.dismiss();
				DialogUtils.showNetworkError(PurchaseActivity.this, e, R.string.questions_error);
			}
		});
	}
}
