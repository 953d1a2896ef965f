/*
 * Captures the device log by running logcat into timestamped files under a logs folder of the
 * app's external files directory, and tracks which of those files have been handed out for
 * sending. The sent list lives in shared preferences as one semicolon-joined string of absolute
 * paths. getNextLogAndAddItToSent picks a file not yet on that list and appends it, getPreviousLog
 * reads the last entry, and removeSentLogs deletes the listed files and empties the list. Public
 * methods that touch files or the list are synchronized on the single instance, so a listing and
 * the read-modify-write of the preference string do not interleave.
 */
package com.renlevel.jobqa.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import roboguice.inject.SharedPreferencesProvider;

@Singleton
public class LogCollector {
	private File externalFilesDir;
	private String packageName;
	
	/**
	 * Preference key whose value starts empty; two adds turn it into ";/a.log;/b.log", so
	 * splitting always yields a leading empty element, which the readers skip.
	 */
	private static final String SENT_LOGS_KEY = "sent_logs";
	
	@Inject
	private SharedPreferencesProvider preferencesProvider;

	@Inject
	public LogCollector(Context context) {
		packageName = context.getPackageName();
		externalFilesDir = context.getExternalFilesDir(null);
	}
	
	public synchronized boolean removeLog(File log) {
		return log.delete();
	}
	
	public synchronized File saveLog() {
		// Hyphens instead of colons keep the time usable in a file name, and millisecond precision
		// makes clashes rare.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss-SSSZ");
		String logName = sdf.format(new Date()) + ".log";
		File logFile = new File(getOutputFolder(), logName);
		int i = 1;
		while (logFile.exists()) {
			// A clash yields names such as "<stamp>.log-1.log", then "-2", counting up until a
			// free name is found.
			logFile = new File(getOutputFolder(), logName + "-" + i++ + ".log");
		}
		if (saveLogToFile(logFile)) {
			return logFile;
		}
		// Reached when logcat could not be started or the file could not be written.
		return null;
	}
	
	public synchronized File[] getAvailableLogs() {
		return getOutputFolder().listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isFile();
			}
		});
	}
	
	/**
	 * Get the most recently sent log<br>
	 * If there are no previously sent logs it will return {@code null}
	 * @return the last log added to the sent logs list, or
	 * {@code null} if there were no logs sent
	 */
	public synchronized File getPreviousLog() {
		File result = null;
		String[] sentLogs = getSentLogs();
		// Walks backwards so the newest appended path wins; an empty preference yields only the
		// empty element, so the result stays null.
		for (int i = sentLogs.length - 1; i >= 0; i--) {
			if (StringUtils.isNotEmpty(sentLogs[i])) {
				result = new File(sentLogs[i]);
				break;
			}
		}
		return result;
	}
	
	public synchronized void removeSentLogs() {
		String [] sent = getSentLogs();
		for (int i = sent.length - 1; i >= 0; i--) {
			if (StringUtils.isNotEmpty(sent[i])) {
				File logFile = new File(sent[i]);
				logFile.delete();
			}
		}
		clearSentLogs();
	}
	
	public synchronized void clearSentLogs() {
		SharedPreferences prefs = preferencesProvider.get();
		prefs.edit().putString(SENT_LOGS_KEY, "").commit();
	}
	
	public synchronized File getNextLogAndAddItToSent() {
		File result = null;
		// Copied into an ArrayList because the list from Arrays.asList is fixed-size and remove
		// would throw.
		// listFiles gives null when the logs folder can't be listed, as without external storage.
		File [] available = getAvailableLogs();
		List<File> remaining = new ArrayList<File>(Arrays.asList(available != null ? available : new File[0]));
		String [] sent = getSentLogs();
		// Drops every listed file whose absolute path is already on the sent list; j steps back
		// after a removal so the element shifted into slot j is checked too.
		for (int i = 0; i < sent.length; i++) {
			for (int j = 0; j < remaining.size(); j++) {
				if (StringUtils.equals(sent[i], remaining.get(j).getAbsolutePath())) {
					remaining.remove(j);
					j--;
				}
			}
		}
		if (remaining.size() > 0) {
			// Takes whichever unsent file the listing put first; File.listFiles gives no ordering
			// guarantee, so this need not be the oldest log.
			result = remaining.get(0);
			addToSentLogs(result);
		}
		return result;
	}
	
	private String [] getSentLogs() {
		SharedPreferences prefs = preferencesProvider.get();
		return prefs.getString(SENT_LOGS_KEY, "").split(";");
	}
	
	private void addToSentLogs(File log) {
		String prevValue = preferencesProvider.get().getString(SENT_LOGS_KEY, "");
		// Always prefixes a separator, so the first add turns "" into ";/path".
		String newValue = prevValue + ";" + log.getAbsolutePath();
		preferencesProvider.get().edit().putString(SENT_LOGS_KEY, newValue).commit();
	}
	
	private File getOutputFolder() {
		File logs = new File(externalFilesDir, "logs");
		logs.mkdirs();
		return logs;
	}
	
    /**
     * Save log data to the log file
     * @param logFile where save logs
     * @return true if log was saved, false otherwise
     */
	public synchronized boolean saveLogToFile(File logFile) {
		boolean result = false;
		BufferedReader br;
		Process process;
		try {
			// The -d flag makes logcat dump the current buffer and exit, so the read loop ends at
			// end of stream; -v time prefixes each line with its timestamp.
			process = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-v", "time" });
			br = new BufferedReader(new InputStreamReader(process.getInputStream()));
		}
		catch (IOException e) {
			Log.e(packageName, "Can't start logcan process", e);
			return result;
		}
		try {
			PrintWriter pw = new PrintWriter(logFile);
			try {
				String line;
				while ((line = br.readLine()) != null) {
					pw.println(line);
				}
				// Set only after the whole stream was copied; an IOException from opening or
				// writing the file leaves it false.
				result = true;
			}
			finally {
				pw.close();
			}
		}
		catch (IOException e) {
			Log.e(packageName, "Can't write log to file " + logFile.toString(), e);
		}
		finally {
			try {
				br.close();
			}
			catch (IOException e) {
				Log.e(packageName, "Can't start logcan process", e);
			}
			// In finally so the logcat process is released whether or not writing succeeded.
			process.destroy();
		}
		return result;
	}
}
