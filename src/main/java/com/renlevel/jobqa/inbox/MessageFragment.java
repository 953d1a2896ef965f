/*
 * Shows one inbox message's body by loading its body URL into a WebView built in code.
 */
package com.renlevel.jobqa.inbox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushMessage;

/**
 * Shows the body of one inbox message.
 */
public class MessageFragment extends Fragment {
	private static final String MESSAGE_ID = "message_id";

	/**
	 * The id travels in the arguments so the fragment can be recreated with the same message.
	 */
	public static MessageFragment newInstance(String messageId) {
		MessageFragment fragment = new MessageFragment();
		Bundle arguments = new Bundle();
		arguments.putString(MESSAGE_ID, messageId);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		RichPushMessage message = UAirship.shared().getRichPushManager().getRichPushInbox()
				.getMessage(getArguments().getString(MESSAGE_ID));
		// A message no longer in the inbox leaves the WebView blank.
		if (message != null) {
			webView.loadUrl(message.getMessageBodyUrl());
		}
		return webView;
	}
}
