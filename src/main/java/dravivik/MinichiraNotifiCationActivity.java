/*
 * Handles a launch from a mini-flyer notification. It reads shopId, minicat and shop details from
 * the intent extras, shows a cancelable progress dialog and asks MinichiraFeedHandler for the
 * shop's mini-flyers. onDataLoaded takes either the items or an exception; it offers
 * close-or-retry on error, and otherwise opens FavoriteInfoListActivity with pattern 8 and
 * finishes. Cancelling the dialog interrupts the fetch, sets cancelled so a late result is
 * ignored, and opens the list screen with pattern 0.
 */
package dravivik;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.net.MalformedURLException;
import java.util.ArrayList;

import jp.co.izumi.app.chirashi.android.R;

import unnamed.ActivityHelper;
import unnamed.AlertDialogHelper;
import unnamed.Chirashi2;
import unnamed.ListUtils;
import unnamed.MinichiraFeedHandler;
import unnamed.ShopDetail;

/**
 * ミニチラシ通知から起動されるActivity.
 *
 */
public class MinichiraNotifiCationActivity extends ShufooBaseActivity {
	/** 店舗ID. */
	private String shopId;
	/** ミニチラシID. */
	private String minicat;
	/** 店舗詳細情報. */
	private ArrayList<ShopDetail> shopDetails;
	/** プログレスダイアログ. */
	private ProgressDialog progressDialog;
	/** flag of canceled. */
	private boolean cancelled;
	/** ミニチラシfetcher. */
	private MinichiraFeedHandler fetcher;

	/**
	 * ミニチラシ情報取得後の処理.
	 * @param feedItems 戻ってきたミニチラシ情報
	 * @param error  ミニチラシfetch失敗時の例外
	 */
	public void onDataLoaded(final ArrayList<Chirashi2> feedItems, final Exception error) {
		// Dismissal is skipped once the activity is finishing, as it is after the cancel button.
		if (!isFinishing()) {
			// プログレスダイアログ消す
			progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
		}
		if (cancelled) {
			return;
		}
		if (error != null) {
			// On failure, "close" finishes the screen and the second button calls fetchData again
			// without showing a new progress dialog.
			AlertDialogHelper.showTwoButtonDialog(this, "",
					getResources().getString(R.string.message_network_non),
					getResources().getString(R.string.dialog_button_close),
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							finish();
						}
					}
					, getResources().getString(R.string.dialog_button_research),
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							fetchData();
						}
					});
		} else {
			int errorCd = 0;
			// ミニチラシが取得できなかった場合
			if (ListUtils.isEmpty(feedItems)) {
				// errorCd stays 0 when items arrived. It becomes 2 when ListUtils.isEmpty reports
				// none, and minicat is then cleared so the list screen gets an empty ID.
				errorCd = 2;
				minicat = "";
			}
			// Only the IDs and shop details are passed on, not the fetched items. NEW_TASK with
			// CLEAR_TOP reuses an existing list screen and removes the activities above it.
			final Intent mIntent = new Intent(this, FavoriteInfoListActivity.class);
			mIntent.putExtra("errorCd", errorCd);
			mIntent.putExtra("minicat", minicat);
			mIntent.putExtra("shopId", shopId);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.putExtra("pattern", 8);
			mIntent.putExtra("shopDetailsInfo", shopDetails);
			startActivity(mIntent);
			finish();
		}
	}


	/**
	 * ミニチラシ情報取得.
	 */
	private void fetchData() {
		try {
			fetcher.loadMinichiras(shopId, 1, 10, null);
		} catch (final MalformedURLException e) {
			// A malformed URL is only printed, and this method returns normally.
			e.printStackTrace();
		}
	}


	/** {@inheritDoc} */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_launch);

		ActivityHelper.setup(this);

		progressDialog = AlertDialogHelper.showProgressDialog(this, progressDialog,
									"", R.string.message_get_data, R.string.dialog_button_cancel,
							new DialogInterface.OnClickListener() {

							public void onClick(final DialogInterface dialog, final int which) {
								// タスク発行の停止
								cancelled = !cancelled;
								fetcher.interrupt();
								finish();
								final Intent mIntent = new Intent(MinichiraNotifiCationActivity.this, FavoriteInfoListActivity.class);
								mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								mIntent.putExtra("pattern", 0);
								mIntent.putExtra("shopDetailsInfo", shopDetails);
								MinichiraNotifiCationActivity.this.startActivity(mIntent);
							}
						});

		// shopDetails is forwarded unchanged to both list-screen intents.
		final Bundle data = getIntent().getExtras();
		//shopIdとminicatを取得、Stringで帰ってくる
		shopId = data.getString("shopId");
		minicat = data.getString("minicat");
		shopDetails = (ArrayList<ShopDetail>) data.getSerializable("shopDetailsInfo");

		// fetcher must exist before fetchData runs, because fetchData and the cancel button both
		// use it.
		fetcher = new MinichiraFeedHandler(this, 16);
		fetchData();
	}

	/** {@inheritDoc} */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/** {@inheritDoc} */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** {@inheritDoc} */
	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
	}

}
