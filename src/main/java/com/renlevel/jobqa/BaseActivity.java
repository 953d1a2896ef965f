/*
 * Serves as the base for the app's screens, adding a debug-only options menu for managing log
 * files kept by an injected LogCollector. When DEBUG is false no menu is inflated and item
 * selection returns only the superclass result. "Send" asks the collector for the next log file
 * and offers it to mail apps through a chooser, while "Resend" does the same with the previous
 * log. "Remove" and "Clear" first ask for confirmation, then have the collector delete sent logs
 * or reset its sent list.
 */
package com.renlevel.jobqa;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import com.renlevel.jobqa.utils.DialogUtils;
import com.renlevel.jobqa.utils.LogCollector;
import com.google.inject.Inject;

import java.io.File;

import roboguice.activity.RoboActivity;

public class BaseActivity extends RoboActivity {
    /**
     * Public, static and non-final so Application can read the same flag; it takes
     * BuildConfig.DEBUG when the class is initialised.
     */
    public static boolean DEBUG = BuildConfig.DEBUG;

    /**
     * Filled by RoboGuice injection; only the debug menu handlers below use it.
     */
    @Inject
    private LogCollector logCollector;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the platform from showing the menu, so release builds show no
        // options menu at all.
        boolean handled = false;

        if (DEBUG) {
            getMenuInflater().inflate(R.menu.debug_menu, menu);
            handled = true;
        }

        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is the starting value, so an item it handled stays handled when
        // DEBUG is false or the id matches no case below.
        boolean handled = super.onOptionsItemSelected(item);

        if (DEBUG) {
            File logFile;

            switch (item.getItemId()) {
                case R.id.save_log:
                    logCollector.saveLog();
                    handled = true;
                    break;
                case R.id.send_log:
                    logFile = logCollector.getNextLogAndAddItToSent();
                    // A null result means the collector has no further log to offer, which is
                    // reported as all logs being sent.
                    if (logFile == null) {
                        DialogUtils.showMessageBox(BaseActivity.this, "All logs are sent");
                    } else {
                        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        // The message/rfc822 type limits the chooser to apps that handle mail.
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"debug-logs@mail.example"});
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Job QA logs");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "logs attached");
                        // The log is attached as a file Uri, so the receiving mail app reads the
                        // file directly from storage.
                        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));

                        try {
                            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        } catch (android.content.ActivityNotFoundException ex) {
                            DialogUtils.showMessageBox(BaseActivity.this, "There are no email clients installed");
                        }
                    }

                    handled = true;
                    break;
                case R.id.resend_log:
                    logFile = logCollector.getPreviousLog();
                    // A null result means there is no previous log to resend.
                    if (logFile == null) {
                        DialogUtils.showMessageBox(BaseActivity.this, "Previous sent log not found");
                    } else {
                        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"debug-logs@mail.example"});
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Job QA logs");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "logs attached");
                        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));

                        try {
                            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        } catch (android.content.ActivityNotFoundException ex) {
                            DialogUtils.showMessageBox(BaseActivity.this, "There are no email clients installed");
                        }
                    }

                    handled = true;
                    break;
                case R.id.remove_sent_log:
                    // The Runnable runs only if the user confirms; the null final argument leaves
                    // the cancel path with no action.
                    DialogUtils.showCancelableYesNoDialog(BaseActivity.this,
                            null,
                            "Are you sure that you want to delete sent logs from SD card?",
                            new Runnable() {
                                @Override
                                public void run() {
                                    logCollector.removeSentLogs();
                                    DialogUtils.showMessageBox(BaseActivity.this, "Sent logs are deleted");
                                }
                            },
                            null);

                    handled = true;
                    break;
                // Unlike the remove case, this only resets the collector's sent list; the
                // confirmation text tells the user that "Send log" can then send every log again.
                case R.id.clear_sent_log:
                    DialogUtils.showCancelableYesNoDialog(BaseActivity.this,
                            null,
                            "Are you sure that you want to reset sent logs list?",
                            new Runnable() {
                                @Override
                                public void run() {
                                    logCollector.clearSentLogs();
                                    DialogUtils.showMessageBox(BaseActivity.this, "Sent logs list are reset. You can use 'Send log' to send all logs again");
                                }
                            },
                            null);

                    handled = true;
                    break;
                default:
                    break;
            }
        }

        return handled;
    }
}
