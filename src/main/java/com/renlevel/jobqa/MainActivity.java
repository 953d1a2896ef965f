/*
 * Home screen with two buttons that each open ListActivity, choosing which list it shows by the
 * intent action "existing_packs" or "purchase_packs".
 */
package com.renlevel.jobqa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import roboguice.inject.InjectView;

/**
 * Home screen: the user's question sets and the packs for sale.
 */
public class MainActivity extends BaseActivity {

	@InjectView(R.id.existing_packs)
	private Button existingPacksButton;

	@InjectView(R.id.purchase_packs)
	private Button purchasePacksButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		existingPacksButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openList("existing_packs");
			}
		});
		purchasePacksButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openList("purchase_packs");
			}
		});
	}

	/**
	 * The action string is the only thing sent; no extras are attached.
	 */
	private void openList(String action) {
		Intent intent = new Intent(this, ListActivity.class);
		intent.setAction(action);
		startActivity(intent);
	}
}
