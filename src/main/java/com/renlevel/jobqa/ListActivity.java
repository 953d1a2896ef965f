/*
 * Shows one of three lists, chosen by the launching intent's action: packs in local storage, the
 * questions of one stored pack, or packs for sale fetched over HTTP. Tapping a stored pack opens
 * this same activity again in questions mode, passing the pack's id as an extra. That happens only
 * after the pack's videos are found or handed to a download. Tapping a question plays its video
 * for a result, and that result then opens the question screen. Tapping a pack for sale opens the
 * purchase screen, and cancelling there closes this list.
 */
package com.renlevel.jobqa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlevel.jobqa.model.Pack;
import com.renlevel.jobqa.model.Packs;
import com.renlevel.jobqa.model.Question;
import com.renlevel.jobqa.utils.CardUtils;
import com.renlevel.jobqa.utils.DataCallback;
import com.renlevel.jobqa.utils.DialogUtils;
import com.renlevel.jobqa.utils.DownloadHelper;
import com.renlevel.jobqa.utils.HttpUtils;
import com.renlevel.jobqa.utils.LocalStorage;
import com.renlevel.jobqa.utils.VideoStorage;
import com.facebook.AppEventsLogger;
import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;
import roboguice.inject.SharedPreferencesProvider;

public class ListActivity extends BaseActivity {

	/**
	 * Request codes let onActivityResult tell a purchase screen's result from a video player's
	 * result, so they only need to differ from each other.
	 */
	private static final int PURCHASE_REQUEST_CODE = 3323;
	private static final int PLAY_VIDEO_REQUEST_CODE = 32342;

	/**
	 * Created on the main thread in onCreate and passed to the pack fetch in initPurchasePacks.
	 */
	private Handler handler;

	@InjectView(R.id.back_button)
	private Button backButton;

	@Inject
	private CardUtils cardUtils;

	@InjectView(R.id.logo)
	private ImageView logoView;

	@Inject
	private ConnectivityManager connectivityManager;

	@InjectView(R.id.list)
	private ListView listView;

	@InjectView(R.id.title)
	private TextView title;

	/**
	 * Filled from the "id" extra, which the stored-pack click handler puts. Because the extra is
	 * optional, the field stays 0 when it is absent.
	 */
	@InjectExtra(value = "id", optional = true)
	private long itemId;

	@InjectView(R.id.bonus_training)
	private Button bonusTrainingButton;

	@Inject
	private LocalStorage localStorage;

	@Inject
	private HttpUtils httpUtils;

	@Inject
	private SharedPreferencesProvider preferencesProvider;

	@Inject
	private DownloadHelper downloadHelper;

	@Inject
	private VideoStorage videoStorage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new Handler();

		setContentView(R.layout.list);

		makeTransparentListOnMotorola();

		listView.setDividerHeight(-1);

		// The action picks which list is built and which texts the back button and title get. A
		// null or unknown action builds no list, but the back button and logo handlers below are
		// still set.
		String action = getIntent().getAction();
		if ("existing_packs".equalsIgnoreCase(action)) {
			initExistingPacks();
			backButton.setText(R.string.home_back_button);
			title.setText(R.string.question_sets_title);
		} else if ("existing_questions".equalsIgnoreCase(action)) {
			initExistingQuestions();
			backButton.setText(R.string.question_sets_back_button);
			title.setText(R.string.questions_title);
		} else if ("purchase_packs".equalsIgnoreCase(action)) {
			initPurchasePacks();
			backButton.setText(R.string.home_back_button);
			title.setText(R.string.purchase_title);
		}

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The logo link opens in a browser only while a network is connected or connecting.
		// Otherwise a no-internet message box is shown.
		logoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting()) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ListActivity.this.getString(R.string.logo_url)));
					startActivity(browserIntent);
				} else {
					DialogUtils.showMessageBox(ListActivity.this, ListActivity.this.getString(R.string.no_internet));
				}
			}
		});
	}

	/**
	 * Finds the overscroll header and footer setters by reflection and runs them only on API level
	 * 9 and above, so older devices never call them. Any lookup or call failure is logged as a
	 * warning and otherwise ignored.
	 */
	private void makeTransparentListOnMotorola() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				Method setOverscrollFooterMethod = ListView.class.getMethod("setOverscrollFooter", Drawable.class);
				Method setOverscrollHeaderMethod = ListView.class.getMethod("setOverscrollHeader", Drawable.class);
				try {
					// new Object[1] holds a single null argument, so each call sets that
					// overscroll drawable to null.
					setOverscrollFooterMethod.invoke(listView, new Object[1]);
					setOverscrollHeaderMethod.invoke(listView, new Object[1]);
				} catch (IllegalArgumentException e) {
					Log.w(getPackageName(), e);
				} catch (IllegalAccessException e) {
					Log.w(getPackageName(), e);
				} catch (InvocationTargetException e) {
					Log.w(getPackageName(), e);
				}
			} catch (SecurityException e) {
				Log.w(getPackageName(), e);
			} catch (NoSuchMethodException e) {
				Log.w(getPackageName(), e);
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");

		// Checked on every resume, not once in onCreate, so the bonus button follows the current
		// showBonus preference each time this screen returns to the front.
		String action = getIntent().getAction();
		if ("existing_questions".equalsIgnoreCase(action)) {
			initBonusTrainingButton();
		}

	}

	private void initBonusTrainingButton() {

		// A preference that was never written counts as false, which hides the button.
		boolean showBonus = preferencesProvider.get().getBoolean("showBonus", false);

		if (showBonus) {
			bonusTrainingButton.setVisibility(View.VISIBLE);
			bonusTrainingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (connectivityManager.getActiveNetworkInfo() != null
							&& connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting()) {
						Intent intent = new Intent(ListActivity.this, BonusActivity.class);
						intent.putExtra("back_button_text", ListActivity.this.getString(R.string.questions_title));
						startActivity(intent);
					} else {
						DialogUtils.showMessageBox(ListActivity.this, ListActivity.this.getString(R.string.no_internet));
					}
				}
			});
		} else {
			bonusTrainingButton.setVisibility(View.GONE);
		}

	}

	/**
	 * When the SD card and a network are both available, this starts a video check or download for
	 * every stored pack. The pack list is then built whatever that call does.
	 */
	private void initExistingPacks() {

		if (cardUtils.isSDCardAvailable() && connectivityManager.getActiveNetworkInfo() != null &&
				connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting()) {

			downloadHelper.checkAndDownloadVideos(localStorage.getList(), getString(R.string.download_packs),
					getString(R.string.download_packs_complete));
		}

		// getItemId returns the pack's id instead of the row position, so the click listener's id
		// argument is a pack id.
		ArrayAdapter<Pack> adapter = new ArrayAdapter<Pack>(this, R.layout.pack_item, R.id.text, localStorage.getList()) {

			@Override
			public long getItemId(int position) {
				return localStorage.getList().get(position).getId();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View result = super.getView(position, convertView, parent);
				// Picks the row background by position. With three packs, position 0 gets
				// top_item, 1 gets middle_item and 2 gets bottom_item. A single pack gets
				// onlyone_item instead of top_item.
				if (localStorage.getList().size() == 1) {
					result.setBackgroundResource(R.drawable.onlyone_item);
				} else if (position == 0) {
					result.setBackgroundResource(R.drawable.top_item);
				} else if (position == localStorage.getList().size() - 1) {
					result.setBackgroundResource(R.drawable.bottom_item);
				} else {
					result.setBackgroundResource(R.drawable.middle_item);
				}
				return result;
			}

		};

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
				// A Pack built from the id alone is matched with indexOf. When nothing matches,
				// indexOf gives -1 and the click does nothing.
				int packIndex = localStorage.getList().indexOf(new Pack((int) id));
				if (packIndex > -1) {
					final Pack pack = localStorage.getList().get(packIndex);

					ArrayList<Pack> packsToCheck = new ArrayList<Pack>();
					packsToCheck.add(pack);

					// Reopens this activity in questions mode for the tapped pack. It is either
					// run at once or handed to the download helper.
					Runnable openActivityRunnable = new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(ListActivity.this, ListActivity.class);
							intent.setAction("existing_questions");
							intent.putExtra("id", id);
							startActivity(intent);
						}
					};

					if (cardUtils.isSDCardAvailable()) {
						if (connectivityManager.getActiveNetworkInfo() != null &&
								connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting()) {

							// When the check returns true, the question list opens here at once.
							// On false it is not opened here, and only the runnable given to the
							// helper can open it.
							if (downloadHelper.checkAndDownloadVideos(packsToCheck, getString(R.string.download_pack), getString(R.string.download_pack_complete), openActivityRunnable)) {
								openActivityRunnable.run();
							}
						} else {
							// With no network, the pack opens only if its videos are already in
							// storage.
							if (videoStorage.checkVideos(pack)) {
								openActivityRunnable.run();
							} else {
								DialogUtils.showMessageBox(ListActivity.this, getString(R.string.no_videos_and_no_internet));
							}
						}
					} else {
						DialogUtils.showMessageBox(ListActivity.this, getString(R.string.sdcard_required));
					}

				}
			}
		});
	}

	private void initPurchasePacks() {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.fetching_data));
		// The dialog cannot be cancelled, so it stays up until one of the three callbacks below
		// dismisses it.
		dialog.setCancelable(false);
		dialog.show();

		httpUtils.getPacks(handler, new DataCallback<Packs>() {
			@Override
			public void onTimeout(SocketTimeoutException e) {
				Log.e(ListActivity.this.getPackageName(), "can't retrieve packs", e);
				dialog.dismiss();

				DialogUtils.showTimeoutError(ListActivity.this);
			}

			@Override
			public void onReady(final Packs data) {
				dialog.dismiss();

				// Names are added in the same order as data.getPacks(), so a row position indexes
				// the matching pack in the click handler.
				final ArrayList<String> packNames = new ArrayList<String>();
				for (int i = 0; i < data.getPacks().size(); i++) {
					packNames.add(data.getPacks().get(i).getNameForPurchaseDialog());
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(ListActivity.this, R.layout.pack_item, R.id.text, packNames) {

					@Override
					public long getItemId(int position) {
						// Returns the offered pack's id, so the click listener's id argument, sent
						// as pack_id, is that pack's id.
						return data.getPacks().get(position).getId();
					}

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View result = super.getView(position, convertView, parent);
						// Uses the same position-based backgrounds as the stored pack list,
						// counted over the fetched packs.
						if (data.getPacks().size() == 1) {
							result.setBackgroundResource(R.drawable.onlyone_item);
						} else if (position == 0) {
							result.setBackgroundResource(R.drawable.top_item);
						} else if (position == data.getPacks().size() - 1) {
							result.setBackgroundResource(R.drawable.bottom_item);
						} else {
							result.setBackgroundResource(R.drawable.middle_item);
						}
						return result;
					}

				};
				listView.setAdapter(adapter);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(ListActivity.this, PurchaseActivity.class);
						intent.putExtra("pack_id", id);
						// Each extra except pack_id is read from the fetched pack at the tapped
						// position.
						intent.putExtra("description", data.getPacks().get(position).getDescription());
						intent.putExtra("video_url", data.getPacks().get(position).getDownloadUrl());
						intent.putExtra("folder", data.getPacks().get(position).getFolder());
						intent.putExtra("pack_name", data.getPacks().get(position).getName());
						intent.putExtra("pack_status", data.getPacks().get(position).getStatus());
						intent.putExtra("purchase_id", data.getPacks().get(position).getPurchaseId());
						startActivityForResult(intent, PURCHASE_REQUEST_CODE);
					}
				});
			}

			@Override
			public void onError(Exception e) {
				Log.e(ListActivity.this.getPackageName(), "can't retrieve packs", e);
				dialog.dismiss();

				DialogUtils.showNetworkError(ListActivity.this, e, R.string.packs_error);
			}

		});

	}

	/**
	 * Lists the questions of the stored pack whose id arrived in the "id" extra. It runs from
	 * onCreate.
	 */
	private void initExistingQuestions() {
		// find Pack
		int index = localStorage.getList().indexOf(new Pack((int) itemId));

		final List<Question> questions = localStorage.getList().get(index).getQuestions();
		ArrayAdapter<Question> adapter = new ArrayAdapter<Question>(this, R.layout.pack_item, R.id.text,
				questions) {
			@Override
			public long getItemId(int position) {
				// Returns the question's id, so clicks receive a question id rather than a row
				// position.
				return questions.get(position).getId();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View result = super.getView(position, convertView, parent);
				if (questions.size() == 1) {
					result.setBackgroundResource(R.drawable.onlyone_item);
				} else if (position == 0) {
					result.setBackgroundResource(R.drawable.top_item);
				} else if (position == questions.size() - 1) {
					result.setBackgroundResource(R.drawable.bottom_item);
				} else {
					result.setBackgroundResource(R.drawable.middle_item);
				}
				TextView textView = (TextView) result.findViewById(R.id.text);
				// Adds the 1-based row number through the template: position 0 passes 1 along with
				// the text the adapter just set. super.getView resets that text from the item on
				// every call, so a reused row is never numbered twice.
				textView.setText(getString(R.string.question_item_template, position + 1, textView.getText()));
				return result;
			}
		};

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (cardUtils.isSDCardAvailable()) {
					// find question
					Pack pack = localStorage.findPackById((int) itemId);
					Question question = pack.findQuestionById((int) id);

					Intent intent = new Intent(ListActivity.this, VideoPlay.class);
					intent.putExtra("uri", videoStorage.getQuestionVideoPath(pack, question));
					// The pack and question ids go along with the video path, and the player's
					// result is read back in onActivityResult.
					intent.putExtra("pack_id", itemId);
					intent.putExtra("question_id", id);

					startActivityForResult(intent, PLAY_VIDEO_REQUEST_CODE);
				} else {
					DialogUtils.showMessageBox(ListActivity.this, getString(R.string.sdcard_required));
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == PURCHASE_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_CANCELED) {
				finish();
			}
		} else if (requestCode == PLAY_VIDEO_REQUEST_CODE) {

			Intent intent = new Intent(this, QuestionActivity.class);
			intent.putExtra("pack_id", itemId);
			intent.putExtra("question_id", data.getLongExtra("question_id", -1L));

			startActivity(intent);
		}
	}

}
