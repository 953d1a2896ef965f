/*
 * Checks packs for missing videos and downloads those packs one at a time through VideoStorage,
 * reporting progress in a single shared dialog. The next pack starts only when the previous one
 * finishes extracting; error, timeout or cancel end the chain, close the dialog and show a
 * message, and onComplete then never runs.
 */
package com.renlevel.jobqa.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.renlevel.jobqa.R;
import com.renlevel.jobqa.model.Pack;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the videos that packs are missing, one pack after another, behind a progress dialog.
 */
public class DownloadHelper {
	/**
	 * Dialogs are built on this injected context.
	 */
	@Inject
	private Context context;

	@Inject
	private VideoStorage videoStorage;

	public boolean checkAndDownloadVideos(List<Pack> packs, String progressMessage, String completeMessage) {
		return checkAndDownloadVideos(packs, progressMessage, completeMessage, null);
	}

	/**
	 * Returns true when every pack already has its videos. Otherwise starts the downloads and returns
	 * false; once all are extracted, completeMessage is shown and onComplete (may be null) runs.
	 */
	public boolean checkAndDownloadVideos(List<Pack> packs, String progressMessage, String completeMessage, Runnable onComplete) {
		// Packs whose videos pass the check are skipped, so only missing ones are downloaded.
		List<Pack> missing = new ArrayList<Pack>();
		for (Pack pack : packs) {
			if (!videoStorage.checkVideos(pack)) {
				missing.add(pack);
			}
		}
		if (missing.isEmpty()) {
			return true;
		}

		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(progressMessage);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(true);
		// Cancel only asks VideoStorage to stop; the dialog is dismissed later in onCanceled.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				videoStorage.cancel();
			}
		});
		dialog.show();
		// Starts at index 0; onExtractionComplete advances to the following pack.
		download(missing, 0, dialog, completeMessage, onComplete);
		return false;
	}

	private void download(final List<Pack> packs, final int index, final ProgressDialog dialog,
			final String completeMessage, final Runnable onComplete) {
		Pack pack = packs.get(index);
		// A new Handler is made on the calling thread, so progress callbacks reach the dialog on
		// that thread.
		videoStorage.downloadVideo(pack.getDownloadUrl(), pack.getFolder(), new Handler(), new VideoStorage.ProgressListener() {
			@Override
			public void onProgress(long total, long current) {
				// In kilobytes, so large packs fit the dialog's int range.
				if (total > 0) {
					// Example: total 5,242,880 bytes sets max 5120. A total of 0 or less, meaning
					// unknown, keeps the earlier max.
					dialog.setMax((int) (total / 1024));
				}
				dialog.setProgress((int) (current / 1024));
			}

			@Override
			public void onDownloadComplete() {
			}

			@Override
			public void onExtracting() {
			}

			@Override
			public void onExtractionComplete() {
				// The pack index and list are carried along, so each completion starts the next
				// download in turn.
				if (index + 1 < packs.size()) {
					download(packs, index + 1, dialog, completeMessage, onComplete);
				} else {
					dialog.dismiss();
					DialogUtils.showMessageBox(context, completeMessage);
					if (onComplete != null) {
						onComplete.run();
					}
				}
			}

			@Override
			public void onError(Exception e) {
				// The remaining packs in the list are not attempted.
				dialog.dismiss();
				DialogUtils.showNetworkError(context, e, R.string.download_error);
			}

			@Override
			public void onTimeout(Exception e) {
				dialog.dismiss();
				DialogUtils.showTimeoutError(context);
			}

			@Override
			public void onCanceled() {
				dialog.dismiss();
				DialogUtils.showMessageBox(context, context.getString(R.string.download_canceled));
			}
		});
	}
}
