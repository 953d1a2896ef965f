/*
 * Locates and fetches the video files of question packs under a video folder of the app's external
 * files directory, one subfolder per pack. The path getters and checkVideos resolve each
 * question's answer and question video names inside the pack folder. downloadVideo fetches a zip
 * archive on a new thread into a per-thread temp file, extracts it into the pack folder and
 * reports progress, completion, errors, timeouts and cancellation through a ProgressListener. Each
 * callback is posted to the given Handler when one is supplied, otherwise it runs on the download
 * thread. cancel interrupts the most recently started download, which the worker notices after its
 * next buffer read.
 */
package com.renlevel.jobqa.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.renlevel.jobqa.model.Pack;
import com.renlevel.jobqa.model.Question;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@Singleton
public class VideoStorage {

	private File externalFilesDir;
	private String packageName;
	
	@Inject
	private CardUtils cardUtils;
	
	/**
	 * Listener that is used to inform about progress of some operation<br>
	 * Methods may be invoked from the background thread
	 */
	public interface ProgressListener {
		/**
		 * total is the Content-Length widened to long, so it is -1 when the server sent none;
		 * current is the running byte count, reported before that chunk is written to the temp
		 * file.
		 */
		void onProgress(long total, long current);
		void onDownloadComplete();
		void onExtracting();
		void onExtractionComplete();
        void onError(Exception e);
        void onTimeout(Exception e);
		void onCanceled();
	}
	
	@Inject
	public VideoStorage(Provider<Context> contextProvider) {
		packageName = contextProvider.get().getPackageName();
		externalFilesDir = contextProvider.get().getExternalFilesDir(null);
	}
	
	public String getAnswerVideoPath(Pack pack, Question q) {
		return new File(getOutputFolder(pack.getFolder()), q.getAnswerVideo()).getAbsolutePath();
	}
	
	public String getUserVideoPath(Pack pack, Question q) {
        // Kept beside the pack's answer video under the same name prefixed with "user", so answer
        // "a1.mp4" gives "usera1.mp4".
        return new File(getOutputFolder(pack.getFolder()), "user" + q.getAnswerVideo()).getAbsolutePath();
    }
	
	public String getQuestionVideoPath(Pack pack, Question q) {
		return new File(getOutputFolder(pack.getFolder()), q.getQuestionVideo()).getAbsolutePath();
	}
	
	/**
	 * Returns false at the first question whose answer or question video is missing, is not a
	 * regular file or has length zero, checking the answer video first; a pack with no questions
	 * passes.
	 */
	public boolean checkVideos(Pack pack) {
		boolean result = true;
		
		Log.i(packageName, "Checking pack '" + pack.getName() + "'");
		File videoFolder = getOutputFolder(pack.getFolder());
		for (int i = 0; i < pack.getQuestions().size(); i++) {
			Log.i(packageName, " Checking question '" + pack.getQuestions().get(i).getQuestion() + "'");
			File answerVideo = new File(videoFolder, pack.getQuestions().get(i).getAnswerVideo());
			if (!answerVideo.exists()) {
				Log.i(packageName, "Answer video does not exist");
				result = false;
				break;
			}
			else if (!answerVideo.isFile()){
				Log.i(packageName, "Answer video is not file");
				result = false;
				break;
			}
			else {
				Log.i(packageName, "Answer video size " + answerVideo.length());
				if (answerVideo.length() == 0) {
					result = false;
					break;
				}
			}
			File questionVideo = new File(videoFolder, pack.getQuestions().get(i).getQuestionVideo());
			if (!questionVideo.exists()) {
				Log.i(packageName, "Question video does not exist");
				result = false;
				break;
			}
			else if (!questionVideo.isFile()) {
				Log.i(packageName, "Question video is not file");
				result = false;
				break;
			}
			else {
				Log.i(packageName, "Question video size " + questionVideo.length());
				if (questionVideo.length() == 0) {
					result = false;
					break;
				}
			}
		}
		return result;
	}
	
	private static final String NOMEDIA_FILENAME = ".nomedia";
	/**
	 * Headroom kept free beyond the data size: with 52,428,800 bytes free, at most 51,380,224
	 * bytes are accepted, both for the whole download and again for each extracted entry.
	 */
	protected static final long AVAILABLE_SPACE_RESERV = 1024 * 1024;// 1 MB
	
	public void downloadVideo(final String url, final String folder, final Handler handler, final ProgressListener listener) {
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				// Resolved here on the worker thread so the temp name carries this thread's id.
				final File tempTarget = getTempFile();
				final File target = getOutputFolder(folder);
				long downloaded = 0;
				Log.i(packageName, "Downloading video pack " + url);
				boolean interrupted = false;
				try {
					URLConnection connection = new URL(url).openConnection();
					connection.setConnectTimeout(CONNECTION_TIMEOUT);
					connection.setReadTimeout(READ_TIMEOUT);
					// getContentLength gives -1 when the length is unknown; then both the free
					// space check and the final size comparison are skipped and only a warning is
					// logged.
					final long fileSize = connection.getContentLength();
					if (fileSize > 0) {
						long availableBytes = cardUtils.getAvailableBytesOnSDCard();
						// -1 from cardUtils is taken as a card that cannot be read; the
						// RuntimeException lands in the general catch below, which cleans up and
						// calls onError.
						if (availableBytes == -1) {
							Log.e(packageName, "SDCard can't report free space. Probably card is unavailable");
							throw new RuntimeException("Can't check free space on sdcard");
						}
						if (availableBytes - AVAILABLE_SPACE_RESERV < fileSize) {
							Log.e(packageName, "Sdcard has " + availableBytes + " bytes, but we need " + fileSize );
							throw new RuntimeException("Not enough space on sdcard");
						}
                    }
					InputStream is = connection.getInputStream();
					try {
						byte [] buffer = new byte[16 * 1024];
						FileOutputStream fos = new FileOutputStream(tempTarget);
						try {
							int read;
							while ((read = is.read(buffer)) != -1) {
								// Thread.interrupted clears the flag, so the local interrupted
								// carries the cancel past this loop to skip extraction and reach
								// the onCanceled path at the end.
								if (Thread.interrupted()) {
									interrupted = true;
									break;
								}
								downloaded += read;
			                    // Copied into a final local so the posted Runnable sees this
			                    // chunk's value.
			                    final long finalDownloaded = downloaded;
			                    if (handler != null) {
			                    	handler.post(new Runnable() {
										
										@Override
										public void run() {
											listener.onProgress(fileSize, finalDownloaded);
										}
									});
			                    }
			                    else {
			                    	listener.onProgress(fileSize, finalDownloaded);
			                    }
								fos.write(buffer, 0, read);
							}
						}
						finally {
							fos.close();
						}
					}
					finally {
						is.close();
					}
					if (!interrupted) {
						if (fileSize > 0) {
							// A short body, such as 900 bytes when 1000 were announced, is an
							// error, so a truncated archive never gets extracted.
							if (fileSize == downloaded) {
								Log.i(packageName, "Downloaded " + downloaded);
							}
							else {
								Log.e(packageName, "Error: video pack " + url + ". Should be downloaded " + fileSize + " but downloaded " + downloaded);
								throw new RuntimeException("Downloaded only " + downloaded + " instead of " + fileSize);
							}
						}
						else {
							Log.w(packageName, "Warning: video pack " + url + ". Size is " + fileSize);
						}
						// Both callbacks go in one posted Runnable so the Handler runs them back
						// to back in this order.
						if (handler != null) {
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									listener.onDownloadComplete();
									listener.onExtracting();
								}
							});
						}
						else {
							listener.onDownloadComplete();
							listener.onExtracting();
						}
						try {
							// An empty .nomedia file in the pack folder tells the Android media
							// scanner to skip it; failing to create it is only logged.
							FileOutputStream noMediaOut = new FileOutputStream(new File(target, NOMEDIA_FILENAME));
							noMediaOut.close();
							Log.i(packageName, ".nomedia file is created");
						}
						catch (Exception e) {
							Log.w(packageName, "can't create .nomedia file");
						}
						Log.i(packageName, "Extracting video pack " + url);
						FileInputStream fis = new FileInputStream(tempTarget);
						try {
							ZipInputStream zis = new ZipInputStream(fis);
							try {
								ZipEntry ze;
								// Stop reading entries as soon as extraction was interrupted
								while (!interrupted && (ze = zis.getNextEntry()) != null) {
								    String filename = ze.getName();
								    Log.i(packageName, "Extracting " + filename  + ". Size should be" + ze.getSize());
								    // Entries whose recorded size is unknown (-1) or zero skip the
								    // per-entry space check.
								    if (ze.getSize() > 0) {
								    	long availableBytes = cardUtils.getAvailableBytesOnSDCard();
										if (availableBytes == -1) {
											Log.e(packageName, "SDCard can't report free space. Probably card is unavailable");
											throw new RuntimeException("Can't check free space on sdcard");
										}
										if (availableBytes - AVAILABLE_SPACE_RESERV < ze.getSize()) {
											Log.e(packageName, "Sdcard has " + availableBytes + " bytes, but we need " + ze.getSize() );
											throw new RuntimeException("Not enough space on sdcard");
										}
								    }
								    byte[] buffer = new byte[1024];
								    long extracted = 0;
									int  count;

								    // Entry names may carry path parts: "../x.mp4" canonicalises
								    // outside the pack folder and fails the prefix test, and the
								    // appended separator stops a sibling folder such as "pack2"
								    // from matching "pack".
								    File outFile = new File(target, filename);
								    // Reject entries that would be written outside the target folder
								    if (!outFile.getCanonicalPath().startsWith(target.getCanonicalPath() + File.separator)) {
								    	throw new RuntimeException("Can't extract downloaded pack");
								    }
								    FileOutputStream fout = new FileOutputStream(outFile);
								    try {
								    	while ((count = zis.read(buffer)) != -1) {
								    		extracted += count;
								    		if (Thread.interrupted()) {
												interrupted = true;
												break;
											}
								    		fout.write(buffer, 0, count);
								    	}
								    }
								    finally {
								    	fout.close();
								    }
								    if (!interrupted) {
								    	Log.i(packageName, "Extracted " + extracted);
								    	if (extracted != ze.getSize()) {
								    		Log.e(packageName, "Extracted wrong size!");
								    		throw new RuntimeException("Can't extract downloaded pack");
								    	}
								    }
								}
								if (!interrupted) {
									Log.i(packageName, "All files are extracted");
								}
							}
							finally {
								zis.close();
							}
						}
						finally {
							fis.close();
						}
						if (!interrupted) {
							if (handler != null) {
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										listener.onExtractionComplete();
									}
								});
							}
							else {
								listener.onExtractionComplete();
							}
                        }
						//At this point we should not care about result
						tempTarget.delete();
					}
				}
				catch (SocketTimeoutException ex) {
					// Caught before the general handler so timeouts reach onTimeout rather than
					// onError; in both cases the temp file and extracted files are removed first.
					cleanup(tempTarget, target);
					if (handler != null) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								listener.onTimeout(ex);
							}
						});
					}
					else {
						listener.onTimeout(ex);
					}
				}
				catch (final Exception ex) {
					cleanup(tempTarget, target);
					if (handler != null) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								listener.onError(ex);
							}
						});
					}
					else {
						listener.onError(ex);
					}
				}
				// Reached after the try returns normally with a read having seen the interrupt;
				// partial files are wiped and only onCanceled is sent.
				if (interrupted) {
					Log.i(packageName, "Download is interrupted");
					cleanup(tempTarget, target);
					if (handler != null) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								listener.onCanceled();
							}
						});
					}
					else {
						listener.onCanceled();
					}
				}
			}
			
			// Deletes the temp archive and every regular file directly inside the pack folder,
			// .nomedia included; subfolders and their contents are left in place.
			private void cleanup(File tmp, File dir) {
				tmp.delete();
				if (dir.exists() && dir.isDirectory()) {
					File [] files = dir.listFiles();
					for (int i = 0; i < files.length; i++) {
						if (files[i].isFile()) {
							files[i].delete();
						}
					}
				}
			}
		};
		// The field keeps only the latest thread, so cancel reaches only the most recently started
		// download.
		thread = new Thread(r);
		thread.start();
	}
	
	public void cancel() {
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}
	
	private Thread thread = null;
	
	private File getTempFile() {
		// Called on the download's own thread, so downloads running at once get their own temp files.
		File folderTemp = new File(externalFilesDir, "temp");
		folderTemp.mkdirs();
		// Thread id 42, for example, gives temp/temp42.file.
		return new File(folderTemp, "temp" + Thread.currentThread().getId() + ".file");
	}
	
	private File getOutputFolder(String folder) {
		File videoFolder = new File(externalFilesDir, "video");
		File folderName = new File(videoFolder, folder);
		// Created on every call, so even the path getters create the pack folder.
		folderName.mkdirs();
		return folderName;
	}
	
	/**
	 * Milliseconds: 75 s to connect and 120 s per blocking read; either limit raises
	 * SocketTimeoutException, which leads to onTimeout.
	 */
	private static final int CONNECTION_TIMEOUT = 1000 * 75;
	private static final int READ_TIMEOUT = 1000 * 120;
}
