/*
 * Shows the notice list. onCreate starts a fetch through OshiraseFetcher. Its callback goes
 * through applyResults, which runs under LOCK, and then populateList on the UI thread, which
 * either reveals the empty view or binds an OshiraseAdapter. Rows show their text at once but put
 * off thumbnail loads while the list scrolls, marking each such row with a non-null tag on its
 * period view so onScrollStateChanged can load it once scrolling stops. Loaded bitmaps come back
 * through onThumbnailLoaded and ThumbnailUpdater applies them, and a row tap sets clickLocked
 * until a result for request code 2 arrives.
 */
package dravivik;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.izumi.app.chirashi.android.R;

import dravivik.util.UrlLinkUtils;
import dravivik.view.component.FooterView;

import unnamed.AppLifecycle;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.ScreenTransition;
import unnamed.ContentsBean;
import unnamed.DebugLog2;
import unnamed.ImageLoader;
import unnamed.InboxBadgeUtils;
import unnamed.OshiraseFetcher;
import unnamed.PermissionUtils;
import unnamed.StringUtils;

/**
 * お知らせ一覧Activity
 *
 */
public class IzumiOshiraseListActivity extends ShufooBaseActivity
		implements AbsListView.OnScrollListener, OshiraseFetcher.OshiraseFetchListener,
		ImageLoader.ImageLoadListener, FooterView.TopNavActivity {

	public static final String TAG2 = IzumiOshiraseListActivity.class.getSimpleName();

	/**
	 * Held by applyResults so that filling itemList and posting it to the UI thread happen as one
	 * step.
	 */
	public static final Object LOCK = new Object();

	public IzumiOshiraseListActivity.OshiraseAdapter adapter;
	public Context context = this;
	public ListView listView;
	public View progressView;

	/**
	 * Sized to the result count in populateList and filled slot by slot by getView as rows are
	 * bound; onScrollStateChanged reads it at first visible position plus child index.
	 */
	public ContentsBean[] items;
	/**
	 * Null until a fetch answers; fetchOshirase clears and nulls it so applyResults always starts
	 * from a new list.
	 */
	public ArrayList<ContentsBean> itemList = null;
	/**
	 * True from a row tap until onActivityResult sees request code 2, so a second tap cannot open
	 * another screen meanwhile.
	 */
	public boolean clickLocked;
	/**
	 * A single holder for the whole activity; getView overwrites it for every row it binds, so it
	 * only refers to the row currently being bound.
	 */
	public IzumiOshiraseListActivity.ViewHolder holder = null;
	/**
	 * True while the list is touch-scrolled or flung; getView then puts off thumbnail loads.
	 */
	public boolean scrolling;

	public Handler handler = new Handler();
	public String pushType;

	// fields for the double click fix
	public Runnable pendingRunnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.izumi_oshirase_activity);

		// Records this class as the current screen; onStart compares against it before marking the
		// app foreground.
		ShufooAspApp.getInstance().activityClass = IzumiOshiraseListActivity.class;

		applyScreenLayout(R.id.oshiraseListLayout);
		progressView = findViewById(R.id.progressBar);

		Intent intent = getIntent();

		if (intent != null) {
			// A non-empty push_type makes goBack start LaunchActivity with the same value instead
			// of simply finishing.
			pushType = intent.getStringExtra("push_type");
		}

		listView = findViewById(R.id.oshiraseList);
		// Scroll state changes drive the deferred thumbnail loading.
		listView.setOnScrollListener(this);

		ShufooAspApp.getInstance().trackScreenById(R.string.screen_all_info);
		fetchOshirase();
	}

	@Override
	public void onStart() {
		super.onStart();

		try {
			// Only the screen recorded in activityClass marks the app foreground; any exception
			// here, such as activityClass being null, finishes the activity.
			if (getClass().getName().equals(ShufooAspApp.getInstance().activityClass.getName())) {
				AppLifecycle.setForeground(ShufooAspApp.getInstance(), true);
			}
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		removeDialog(0);
		PermissionUtils.recycleView(findViewById(R.id.oshiraseListRoot));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every row tap launches with request code 2, so returning from any of those screens
		// unlocks row taps.
		if (requestCode == 2) {
			clickLocked = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		goBack();
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		// Width is capped at the shorter side: a 1920x1080 landscape display gives a 1080x1080
		// layout, while 1080x1920 portrait stays 1080x1920, centred in the parent.
		layoutHeight = display.getHeight();
		layoutWidth = display.getWidth();
		layoutWidth = Math.min(layoutWidth, layoutHeight);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		findViewById(R.id.oshiraseListLayout).setLayoutParams(layoutParams);

		// Clearing scrolling before the rebind lets getView load thumbnails for the visible rows
		// straight away.
		scrolling = false;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: { // 0
			// When scrolling stops, every visible row's spinner is hidden; rows whose period view
			// still carries the deferral tag get their thumbnail loaded, which shows the spinner
			// again, and the tag is cleared so the row is not loaded twice.
			scrolling = false;
			int firstVisiblePosition = view.getFirstVisiblePosition();
			int childCount = view.getChildCount();
			for (int i = 0; i < childCount; i++) {
				RelativeLayout entry = (RelativeLayout) view.getChildAt(i);
				TextView publicationPeriod = entry.findViewById(R.id.oshirasePublicationPeriod);
				LinearLayout progress = entry.findViewById(R.id.oshiraseProgress);
				progress.setVisibility(View.GONE);
				if (publicationPeriod.getTag() != null) {
					// Child i of the visible window is adapter position firstVisiblePosition + i,
					// so the third child (i = 2) with first position 10 reads items[12], stored
					// there earlier by getView.
					ContentsBean bean = items[firstVisiblePosition + i];
					if (!TextUtils.isEmpty(bean.getThumbnailUrl())) {
						// サムネイルがある場合のみ設定するようにする
						loadThumbnail(bean.getThumbnailUrl(), (RelativeLayout) entry.findViewById(R.id.oshiraseThumbLayout));
					}
					publicationPeriod.setTag(null);
				}
			}
			break;
		}
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 1
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING: { // 2
			scrolling = true;
			break;
		}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		/**
		 * 今のところ処理なし。
		 */
	}

	public void onButton(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			goBack();
			break;
		case R.id.button_inbox:
			onInboxButton2();
			break;
		}
	}

	public final void goBack() {
		// An ordinary exit applies ScreenTransition before finishing; with a push_type the
		// launcher screen is started with that value forwarded.
		if (TextUtils.isEmpty(pushType)) {
			ScreenTransition.apply(this);
			this.finish();
		} else {
			Intent intent = new Intent(this, LaunchActivity.class);
			intent.putExtra("push_type", pushType);
			startActivity(intent);
			this.finish();
		}
	}

	/**
	 * Hides the reload button and shows the spinner before asking ImageLoader; the result arrives
	 * in onThumbnailLoaded along with the same layout.
	 */
	public final void loadThumbnail(String url, RelativeLayout thumbLayout) {
		((TextView) thumbLayout.findViewById(R.id.oshiraseReloadButton)).setVisibility(View.GONE);
		((LinearLayout) thumbLayout.findViewById(R.id.oshiraseProgress)).setVisibility(View.VISIBLE);
		ImageLoader.getInstance(this).load(url, this, thumbLayout);
	}

	/**
	 * インボックスを表示する。<br>
	 * 連打防止のため、1.5秒間は再度処理しない。
	 */
	public final void onInboxButton2() {

		DebugLog2.logMessage(TAG2 + " onInboxButton() 000");
		// Taps are ignored while the previous tap's runnable is still pending.
		if (pendingRunnable != null) {
			return;
		}

		DebugLog2.logMessage(TAG2 + " onInboxButton() 010 ***");
		pendingRunnable = new Runnable() {
			@Override
			public void run() {
				clearPendingRunnable();
			}
		};
		// The runnable only clears pendingRunnable, so taps are accepted again 1500 ms after this
		// one.
		handler.postDelayed(pendingRunnable, 1500);

		// When the inbox cannot be shown, a short toast says no user id or channel id is set.
		if (!InboxBadgeUtils.showInboxIfRegistered()) {
			Toast.makeText(getApplicationContext(),
					R.string.ibm_wca_sdk_toast_message_no_user_id_or_no_channel_id, Toast.LENGTH_SHORT).show();
		}
	}

	private void clearPendingRunnable() {
		pendingRunnable = null;
	}

	/**
	 * お知らせコンテンツの取得。
	 */
	public final void fetchOshirase() {
		// Clearing and nulling itemList makes applyResults allocate a new list, so a refetch does
		// not append to old entries.
		if (itemList != null) {
			itemList.clear();
		}
		itemList = null;
		setViewVisibility(progressView, View.VISIBLE);
		OshiraseFetcher oshiraseTask = new OshiraseFetcher();
		try {
			String entryCode = AppState.getInstance().getAreaId();
			int densityDpi = getResources().getDisplayMetrics().densityDpi;
			// Passes the area id and screen density; results come back through onFetchResult.
			oshiraseTask.fetch(context, this, entryCode, "", densityDpi, false);
		} catch (Exception e) {
			e.printStackTrace();
			// A failure to start the fetch ends like an empty result: the spinner hides and the
			// empty view shows.
			applyResults(null);
		}
	}

	@Override
	public void onFetchResult(ArrayList<ContentsBean> results, Exception e) {
		if (e == null) {
			// A successful but empty result cancels the two notification ids below.
			if (results == null || results.isEmpty()) {
				NotificationManager om;
				om = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				if (om != null) {
					om.cancel(400021);
					om.cancel(400022);
				}

			}
		} else {
			e.printStackTrace();
		}

		// An error is handled like an empty result.
		applyResults(e != null ? null : results);
	}

	public final void applyResults(ArrayList<ContentsBean> results) {
		synchronized (LOCK) {
			// itemList is still null after fetchOshirase, so it is created here; null or empty
			// results leave it empty, which populateList shows as the empty view.
			if (itemList == null) {
				itemList = new ArrayList<>();
			}
			if (results != null && !results.isEmpty()) {
				itemList.addAll(results);
			}

			// postResults hands this same list object to the UI thread.
			postResults(itemList);
		}
	}

	public final void postResults(final ArrayList<ContentsBean> results) {
		final IzumiOshiraseListActivity activity = this;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.populateList(results);
			}
		});
	}

	private void populateList(ArrayList<ContentsBean> results) {
		setViewVisibility(progressView, View.GONE);
		// Runs on the UI thread; the items array is only sized here, and getView fills each slot
		// when its row is bound.
		if (results == null || results.isEmpty()) {
			findViewById(R.id.oshiraseEmpty).setVisibility(View.VISIBLE);
		} else {
			int size = results.size();
			items = new ContentsBean[size];
			adapter = new OshiraseAdapter(this, R.layout.izumi_oshirase_list_entry, results);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * 受け取った画像をサムネイル領域にセットする。
	 */
	@Override
	public void onThumbnailLoaded(String url, RelativeLayout thumbnailLayout, Bitmap bitmap) {
		// The handler was created on the activity's thread, so ThumbnailUpdater changes the views
		// on the UI thread.
		handler.post(new ThumbnailUpdater(this, thumbnailLayout, bitmap, url));
	}

	/**
	 * 画像の取得が失敗したときに呼ばれるメソッド。
	 */
	@Override
	public void onThumbnailFailed(ImageLoader imageLoader, OutOfMemoryError error, final String original, String result, Bitmap bitmap, View view) {
	}

	/**
	 * Caches a row's child views; stored as the row's tag so a recycled row skips the lookups.
	 */
	public static class ViewHolder {

		public View row;
		public RelativeLayout entry;
		public TextView publicationPeriod;
		public RelativeLayout thumbLayout;
		public ImageView thumb;
		public TextView title;
		public TextView reloadButton;
		public LinearLayout progress;

	}

	/**
	 * お知らせ一覧画面用リストアダプタ。
	 *
	 */
	public class OshiraseAdapter extends ArrayAdapter<ContentsBean> {

		/**
		 * The same list is passed to super, so ArrayAdapter's count and items.get index the same
		 * entries.
		 */
		public ArrayList<ContentsBean> items;
		public LayoutInflater inflater;
		public View convertView;

		/**
		 * @param objects 表示要素
		 */
		public OshiraseAdapter(Context context, int textViewResourceId, ArrayList<ContentsBean> objects) {
			super(context, textViewResourceId, objects);

			this.items = objects;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ContentsBean entry = items.get(position);
			// Copies the bean into the activity's items array so onScrollStateChanged can find it
			// by position later.
			getItems(IzumiOshiraseListActivity.this)[position] = entry;

			this.convertView = convertView;
			try {
				// A null convertView means a new row: inflate it, look up its children once and
				// tag the row with the holder; a recycled row takes its holder back from the tag.
				if (this.convertView == null) {
					this.convertView = inflater.inflate(R.layout.izumi_oshirase_list_entry, null);
					setHolder(IzumiOshiraseListActivity.this, new IzumiOshiraseListActivity.ViewHolder());
					getHolder(IzumiOshiraseListActivity.this).row = this.convertView;
					getHolder(IzumiOshiraseListActivity.this).entry = (RelativeLayout) this.convertView
							.findViewById(R.id.oshiraseEntry);
					getHolder(IzumiOshiraseListActivity.this).publicationPeriod = (TextView) this.convertView
							.findViewById(R.id.oshirasePublicationPeriod);
					getHolder(IzumiOshiraseListActivity.this).thumbLayout = (RelativeLayout) this.convertView
							.findViewById(R.id.oshiraseThumbLayout);
					getHolder(IzumiOshiraseListActivity.this).thumb = (ImageView) this.convertView
							.findViewById(R.id.oshiraseThumb);
					getHolder(IzumiOshiraseListActivity.this).title = (TextView) this.convertView
							.findViewById(R.id.oshiraseTitle);
					getHolder(IzumiOshiraseListActivity.this).reloadButton = (TextView) this.convertView
							.findViewById(R.id.oshiraseReloadButton);
					getHolder(IzumiOshiraseListActivity.this).progress = (LinearLayout) this.convertView
							.findViewById(R.id.oshiraseProgress);
					getHolder(IzumiOshiraseListActivity.this).row = this.convertView;
					getHolder(IzumiOshiraseListActivity.this).row
							.setTag(getHolder(IzumiOshiraseListActivity.this));
				} else {
					setHolder(IzumiOshiraseListActivity.this,
							(ViewHolder) this.convertView.getTag());
				}
				// Recycled rows keep their old listener, image, spinner and reload button, so
				// these are reset before binding.
				getHolder(IzumiOshiraseListActivity.this).row.setOnClickListener(null);
				getHolder(IzumiOshiraseListActivity.this).thumb.setImageBitmap(null);
				getHolder(IzumiOshiraseListActivity.this).progress.setVisibility(View.GONE);
				getHolder(IzumiOshiraseListActivity.this).reloadButton.setVisibility(View.GONE);
				// The period text comes from the entry's start and end dates.
				String oshiraseDate = AppUtils.formatPeriod(getItems(IzumiOshiraseListActivity.this)[position].getStartDate(), getItems(IzumiOshiraseListActivity.this)[position].getEndDate());
				getHolder(IzumiOshiraseListActivity.this).publicationPeriod.setText(oshiraseDate);
				getHolder(IzumiOshiraseListActivity.this).title.setText(getItems(IzumiOshiraseListActivity.this)[position].getTitle());
				getHolder(IzumiOshiraseListActivity.this).row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Taps do nothing while clickLocked is set or the entry is null; otherwise
						// the lock is set before the next screen starts with request code 2.
						if (!isClickLocked(IzumiOshiraseListActivity.this) && entry != null) {
							String href = entry.getLinkUrl();
							setClickLocked(IzumiOshiraseListActivity.this, true);
							// Link URLs open through launchWithLoginParams. Any other value goes to a
							// web view or to the contents screen, depending on a resource flag.
							if (StringUtils.isValidUrl(href) && UrlLinkUtils.isAspUrl(href)) {
								WebViewActivity.launchWithLoginParams(IzumiOshiraseListActivity.this, href, 2);
							} else {
								if (getResources().getBoolean(R.bool.launchWebViewOnClickOshiraseList)) {
									WebViewActivity.launchForResult(IzumiOshiraseListActivity.this, href, 2);
								} else {
									OshiraseContentsActivity.startForResult(IzumiOshiraseListActivity.this, entry, 2);
								}
							}
						}
					}
				});
				// The thumbnail loads now only when the list is idle and the thumbnail area is
				// visible; otherwise the period view gets a non-null tag and the spinner shows
				// until onScrollStateChanged loads it.
				if (!isScrolling(IzumiOshiraseListActivity.this)
						&& getHolder(IzumiOshiraseListActivity.this).thumbLayout.getVisibility() == View.VISIBLE) {
					getHolder(IzumiOshiraseListActivity.this).publicationPeriod.setTag(null);
					if (!TextUtils.isEmpty(entry.getThumbnailUrl())) {
						loadThumbnailFor(IzumiOshiraseListActivity.this, entry.getThumbnailUrl(), getHolder(IzumiOshiraseListActivity.this).thumbLayout);
					}
				} else {
					getHolder(IzumiOshiraseListActivity.this).publicationPeriod.setTag(this);
					getHolder(IzumiOshiraseListActivity.this).progress.setVisibility(View.VISIBLE);
				}
				getHolder(IzumiOshiraseListActivity.this).row.setBackgroundColor(16185078);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return this.convertView;
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public ContentsBean getItem(int position) {
			return super.getItem(position);
		}

	}

	/**
	 * These static accessors give the adapter and ThumbnailUpdater access to the activity's fields
	 * and to loadThumbnail.
	 */
	public static ContentsBean[] getItems(IzumiOshiraseListActivity activity) {
	      return activity.items;
	   }


	   public static IzumiOshiraseListActivity.ViewHolder getHolder(IzumiOshiraseListActivity activity) {
	      return activity.holder;
	   }


	   public static IzumiOshiraseListActivity.ViewHolder setHolder(IzumiOshiraseListActivity activity, IzumiOshiraseListActivity.ViewHolder holder) {
	      activity.holder = holder;
	      return holder;
	   }


	   public static boolean isClickLocked(IzumiOshiraseListActivity activity) {
      return activity.clickLocked;
   }


   public static boolean setClickLocked(IzumiOshiraseListActivity activity, boolean clickLocked) {
      activity.clickLocked = clickLocked;
      return clickLocked;
   }

   public static boolean isScrolling(IzumiOshiraseListActivity activity) {
      return activity.scrolling;
   }

   public static void loadThumbnailFor(IzumiOshiraseListActivity activity, String url, RelativeLayout thumbLayout) {
      activity.loadThumbnail(url, thumbLayout);
   }

}
