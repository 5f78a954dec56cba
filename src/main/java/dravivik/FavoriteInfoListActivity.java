/*
 * Shows shop detail pages in a ViewPager. The shops come either from the locally stored favorites
 * or from a shop list or shop ID passed in the launching intent. onCreate reads the "pattern"
 * extra and branches: each branch sets searchType, hidePager and the footer favorite button, then
 * calls loadShops or loadShopDetail. Those send a shop detail request, and on success setupPager
 * builds the pager adapter from the response. Shared fields such as shopDetail, currentShopIndex,
 * searchType and pattern tie the pager, click handlers and the favorite add/remove flow together.
 * The sets shownNoticeIds and sentLogKeys keep notice and minichira view logs to at most one send
 * per key for each activity instance.
 */
package dravivik;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.izumi.app.chirashi.android.R;

import lib.shufoo.net.api.listener.RetrofitBasicListener;

import dravivik.model.minichira.Minichira;
import dravivik.model.oshirase.Oshirase;
import dravivik.model.shop.Shop;
import dravivik.model.shop.ShopDetailData;
import dravivik.view.component.FooterView;
import dravivik.view.component.RelativeShopButton;

import unnamed.AppConfig;
import unnamed.ApiRequests;
import unnamed.ApiResponse;
import unnamed.AppLifecycle;
import unnamed.AppUtils2;
import unnamed.ActivityHelper;
import unnamed.AlertDialogHelper;
import unnamed.AspLogSender;
import unnamed.CursorParser;
import unnamed.DebugLog2;
import unnamed.FavoriteShop;
import unnamed.FavoriteStore;
import unnamed.FavoriteTask;
import unnamed.ImageCache;
import unnamed.ListUtils;
import unnamed.PermissionUtils;
import unnamed.LoginLogic;
import unnamed.MenuHelper;
import unnamed.PermissionUtils;
import unnamed.MinichiraLogSender;
import unnamed.PageState;
import unnamed.ShopDaoImpl;
import unnamed.ShopDetail;
import unnamed.StringUtils;
import unnamed.ViewHelper;

/**
 * Implements several listener interfaces so that footer, pager fragment, list scroll and
 * page-state callbacks all route back into this one instance and its shared fields.
 */
public class FavoriteInfoListActivity extends ShufooBaseActivity implements PageState.PageListener, FooterView.FooterViewListener, View.OnClickListener, ShopItemAdapter.ItemActionListener, AbsListView.OnScrollListener, ShopDetailFragment.ShopLoadListener, ShopDetailFragment.ShopUpdateListener {
	
	public final String logTag = "ShufooASP";
	/**
	 * Alias for the activity, used inside anonymous listener classes where a bare this would refer
	 * to the listener.
	 */
	public final FavoriteInfoListActivity self = FavoriteInfoListActivity.this;

	/**
	 * Stays -1 when no pattern was read. onCreate sets it from the "pattern" extra, and the
	 * numeric value is compared throughout to pick the load path, button labels and result
	 * handling.
	 */
	public int pattern = -1;
	/**
	 * Set to 5 when the shown shops come from saved favorites and to 0 otherwise (see
	 * resolveSearchType). It selects the title format, the close button label and whether a
	 * deleted favorite's page is removed.
	 */
	public int searchType = -1;
	/**
	 * Shop ID from the "shopId" extra. loadShops uses it directly for pattern 6, and buildShopIds
	 * falls back to it only when shopList is null.
	 */
	public String shopId;
	public FooterView footerView;
	public NoticeDialog infoDialog;
	/**
	 * Shops to request. It is replaced either by the unchecked "shopDetailsInfo" extra, which is
	 * null when that key is absent, or by the list built from FavoriteStore.
	 */
	public List<ShopDetail> shopList = new ArrayList<>();
	/**
	 * Set on every pager scroll state change and on each arrow tap, and cleared 100 ms after the
	 * pager goes idle. Arrow taps made while it is set are ignored in onClick.
	 */
	public boolean arrowClickBusy = false;
	/**
	 * Set when the pager starts settling and reset by the same delayed timer as arrowClickBusy. At
	 * idle it decides whether clearReloadPending runs again.
	 */
	public boolean pageDragging = false;
	public ViewPager shopPager;
	public ProgressDialog progressDialog;
	/**
	 * When true, initViewPager hides the pager even on restore. setupPager shows it again once a
	 * response arrives.
	 */
	public boolean hidePager;

	public TextView subTitleView;

	/**
	 * Activity context handed to the dialog helpers and log senders.
	 */
	public Context context = this;

	public static void startActivityWithShops(
			Activity activity,
			String shopId,
			int pattern,
			ArrayList<ShopDetail> shopDetails) {
		// Delegates with request code -1. A negative request code makes startActivityForResult
		// deliver no result, so this behaves like a plain start.
		startActivityForResultWithShops(
				activity,
				-1,
				shopId,
				pattern,
				shopDetails);
	}

	/**
	 * Puts the same three extras onCreate reads: "shopId", "pattern" and the serializable
	 * "shopDetailsInfo" list, which is why an ArrayList is required.
	 */
	public static void startActivityForResultWithShops(
			Activity activity,
			int requestCode,
			String shopId,
			int pattern,
			ArrayList<ShopDetail> shopDetails) {

		Intent intent = new Intent(activity, FavoriteInfoListActivity.class);
		intent.setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("shopId", shopId);
		intent.putExtra("pattern", pattern);
		intent.putExtra("shopDetailsInfo", shopDetails);

		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Same intent as startActivityForResultWithShops, but started with startActivity, so no result
	 * comes back.
	 */
	public static void launchWithShops(
			Activity activity,
			String shopId,
			int pattern,
			ArrayList<ShopDetail> shopDetails) {

		Intent intent = new Intent(activity, FavoriteInfoListActivity.class);
		intent.setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("shopId", shopId);
		intent.putExtra("pattern", pattern);
		intent.putExtra("shopDetailsInfo", shopDetails);

		activity.startActivity(intent);
	}

	/**
	 * Read from the "errorCd" extra, defaulting to 0. With pattern 6, a value of 1 shows the
	 * network dialog instead of loading. With pattern 8 or 15, a value of 2 relaunches this
	 * activity into the local favorites path, and once any load reaches setupPager, 2 also cancels
	 * a notification and shows an alert.
	 */
	public int errorCode = 0;

	/**
	 * Works in two modes. With true (from onLoadFailed), retry reloads the current pager fragment.
	 * With false (from a failed shop detail request), close optionally opens the shop list and
	 * then finishes, while retry calls loadShops again.
	 */
	public final void showNetworkError(boolean isLoadError) {
		if (isLoadError) {
			AlertDialogHelper.showTwoButtonDialog(
				context,
				"",
				getResources().getString(R.string.message_network_non),
				getResources().getString(R.string.dialog_button_close),
				null,
				getResources().getString(R.string.dialog_button_research),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Retries through the fragment that is currently shown in the pager
						// adapter.
						pagerAdapter.getCurrentFragment().reloadCurrent();
					}
				});
		} else {
			// For direct and shop-list patterns, the pager stays invisible while the dialog is up.
			if (isDirectPattern() || isShopListPattern()) {
				if (shopPager != null) {
					shopPager.setVisibility(View.INVISIBLE);
				}
			}

			String btnClose;
			// The close button gets the shop label for favorites-based results and for direct or
			// shop-list patterns, and the plain close label otherwise.
			if (searchType == 5 || isDirectPattern() || isShopListPattern()) {
				btnClose = getResources().getString(R.string.dialog_button_shop);
			} else {
				btnClose = getResources().getString(R.string.dialog_button_close);
			}
			
			AlertDialogHelper.showTwoButtonDialog(
				context,
				"",
				getResources().getString(R.string.message_network_non),
				btnClose,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only favorites-based results and shop-list patterns open the shop list
						// before finishing. Other cases just finish.
						if (searchType == 5 || isShopListPattern()) {
							Intent intent = new Intent(self, ShopInfoListActivity.class);
							self.startActivity(intent);
						}
						finish();
					}
				},
				getResources().getString(R.string.dialog_button_research),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Patterns 8 and 15 reapply the favorite-list state (hidePager, searchType
						// 5, button off) before reloading, as onCreate did.
						if (pattern == 8 || pattern == 15) {
							showFavoriteList();
						}
						loadShops();
					}
				});
		}
	}

	/**
	 * The helper receives the current dialog and returns the one now showing. Storing it back lets
	 * later dismissProgress calls find it.
	 */
	public final void showProgress(int messageID) {
        progressDialog = AlertDialogHelper.showProgressDialog(
        	context,
        	progressDialog,
			getResources().getString(messageID),
			"");
	}

	/**
	 * While the list is being touch-scrolled, every selection is logged. Otherwise a selection is
	 * logged only when the first page (index 0) is current, its shop matches shopID, and position
	 * is inside that shop's minichira list. For example, position 3 with two minichiras is
	 * skipped. sendLogOnce drops repeats either way.
	 */
	@Override
	public void onMiniSelected(Minichira minichira, String shopID, int position) {
		if (scrolling) {
			String miniId = minichira.getMiniId();
			sendLogOnce(shopID, miniId);
		} else {
			// Reads shopDetail, which is only set after a successful shop detail response.
			if (ListUtils.isNotEmpty(shopDetail.getData().getShop())) {
				if (currentShopIndex == 0) {
					Shop shop = shopDetail.getData().getShop().get(currentShopIndex);

					if (shop.getId().equals(shopID)) {
						List<Minichira> minichiraList = shop.getMinichiras().getMinichira();
						if (ListUtils.isNotEmpty(minichiraList)) {
							if (position < minichiraList.size()) {
								Minichira mini = minichiraList.get(position);
								String miniId = mini.getMiniId();
								sendLogOnce(shopID, miniId);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Applies the change on the menu bar's next pre-draw pass, and the listener removes itself so
	 * it runs once per call. true sets the "on" icon and makes the button unclickable. false sets
	 * the "off" icon and leaves clickability as it was.
	 */
	public final void updateFavoriteButton(final boolean isFavorite) {
		final View menuView = findViewById(R.id.menubarLinearLayout);
		menuView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (isFavorite) {
					footerView.getFavoriteButton().setDrawableImage(LoginLogic.getInstance().getChirashiOnIcon());
					footerView.getFavoriteButton().setClickable(false);
				} else {
					footerView.getFavoriteButton().setDrawableImage(LoginLogic.getInstance().getChirashiOffIcon());
				}

				menuView.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
	}

	/**
	 * Last successful shop detail response. It is saved in onSaveInstanceState and restored in
	 * onCreate, and it is always indexed by currentShopIndex.
	 */
	public ShopDetailData shopDetail;

	/**
	 * When the static NoticeDialog.isDebug flag is set and no dialog exists yet, shows the notice
	 * dialog once and clears the flag. Otherwise starts a PageState load with this activity as the
	 * listener and clears ShopInfoListActivity.firstLaunch.
	 */
	public final void showInfoDialog() {
		if (NoticeDialog.isDebug) {
			if (infoDialog == null) {
				// layoutWidth and layoutHeight are inherited and recomputed in
				// onConfigurationChanged.
				infoDialog = new NoticeDialog(this, layoutWidth, layoutHeight);
				infoDialog.show();
				NoticeDialog.isDebug = false;
			}
		} else {
			new PageState().load(this, this);
			ShopInfoListActivity.firstLaunch = false;
		}
	}

	/**
	 * Runs two independent checks. First, a notice received during a touch scroll is logged.
	 * Second, when the first page's shop matches shopId, that shop's first notice is logged. Both
	 * record the content ID in shownNoticeIds first, so one content ID is never logged twice.
	 */
	@Override
	public void onOshiraseReceived(Oshirase oshirase, String shopId) {
		if (scrolling && !shownNoticeIds.contains(oshirase.getContentId())) {
			shownNoticeIds.add(oshirase.getContentId());
			if (AppConfig.DEBUG) {
				Toast.makeText(this, oshirase.getTitle(), Toast.LENGTH_SHORT).show();
			}
			new AspLogSender(this, shopId, "oshirase_view", "", oshirase.getContentId(), "");
		}
		// This local list shadows the shopList field; it holds the response's shops, not the
		// requested ones.
		List<Shop> shopList = shopDetail.getData().getShop();
		if (ListUtils.isNotEmpty(shopList)) {
			if (currentShopIndex == 0) {
				Shop shop = shopList.get(currentShopIndex);
				if (shop.getId().equals(shopId)) {
					List<Oshirase> oshirases = shopList.get(currentShopIndex).getOshirases().getOshirase();
					if (ListUtils.isNotEmpty(oshirases)) {
						String contentId = oshirases.get(0).getContentId();
						if (!shownNoticeIds.contains(contentId)) {
							shownNoticeIds.add(contentId);
							if (AppConfig.DEBUG) {
								Toast.makeText(this, oshirases.get(0).getTitle(), Toast.LENGTH_SHORT).show();
							}
							new AspLogSender(this, shopId, "oshirase_view", "", contentId, "");
						}
					}
				}
			}
		}
	}

	public final void cancelNotification(int NotificationId) {
		// Cancels a posted notification by ID. onCreate and onStart pass fixed IDs chosen by
		// pattern.
		NotificationManager notificationManager = (NotificationManager) getSystemService(FavoriteInfoListActivity.NOTIFICATION_SERVICE);
		notificationManager.cancel(NotificationId);
	}

	/**
	 * Category from the "minicat" extra. When non-empty, it turns on a boolean flag in the shop
	 * detail request and is passed to the pager adapter. The footer flows clear it.
	 */
	public String miniCategory;
	
	/**
	 * Joins the shop IDs in shopList with commas. For example, shops A, B and C give "A,B,C", and
	 * an empty list gives "". Only when shopList is null does it fall back to the shopId field,
	 * turning null or empty into "".
	 */
	public final String buildShopIds() {
		String ids = shopId;
		if (shopList != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < shopList.size(); i++) {
				sb.append(shopList.get(i).getShopId());
				if (i != (shopList.size() - 1)) {
					sb.append(",");
				}
			}
			ids = sb.toString();
		} else {
			if (TextUtils.isEmpty(ids)) {
				ids = "";
			}
		}

		return ids;
	}

	/**
	 * Returns true only while the progress dialog is visible. If it is missing or hidden, this
	 * shows it and returns false, so the first call says not ready and a later call says ready.
	 */
	@Override
	public boolean isReady() {
		if (progressDialog == null || !progressDialog.isShowing()) {
			showProgress(R.string.message_get_data);
			return false;
		}
		return true;
	}
	/*
	 ***************************************************
	 * 
	 * viewPager
	 * 
	 ***************************************************
	 * 
	 */
	public int currentShopIndex = 0;
	
	/**
	 * Rebuilt from scratch on every setupPager call. The previous instance is dropped.
	 */
	public ShopDetailPagerAdapter pagerAdapter;
	
	/**
	 * Sets a margin from a dimension resource and turns off click sounds. The pager starts
	 * invisible when the bundle is null or hidePager is set, and setupPager makes it visible after
	 * data arrives.
	 */
	public final void initViewPager(Bundle savedInstanceState) {
		shopPager = (ViewPager) findViewById(R.id.shopInfo);
		shopPager.setBackgroundColor(0xf6f6f6);
		shopPager.setOnPageChangeListener(new PageChangeListener());
		int order = getResources().getDimensionPixelSize(R.dimen.view_pager_page_margin);
		shopPager.setPageMargin(order);

		shopPager.setSoundEffectsEnabled(false);

		if (savedInstanceState == null || hidePager) {
			shopPager.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Tracks the pager's scroll state. Dragging marks a reload as pending, settling clears it and
	 * marks the page as dragged, and idle clears it again only if no settle happened. A timer then
	 * resets both click guards.
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			arrowClickBusy = true;
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				reloadPending = true;
			}
			if (state == ViewPager.SCROLL_STATE_SETTLING) {
				pageDragging = true;
				clearReloadPending();
			}
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				if (pageDragging == false) {
					clearReloadPending();
				}
				// ボタンのクリック防止解除
				Timer timer = new Timer();
				// After a 100 ms delay the guards clear on the timer's thread, so arrow taps are
				// ignored for 100 ms after scrolling stops.
				timer.schedule(new TimerTask() {
					public void run() {
						arrowClickBusy = false;
						pageDragging = false;
					}
				}, 100);
			}
		}
		
		@Override
		public void onPageSelected(int currentIndex) {
			// Every shopDetail lookup in this activity reads this index, so it must follow the
			// selected page.
			currentShopIndex = currentIndex;
			clearReloadPending();
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}
	
	/**
	 * Closed in onPause when non-null.
	 */
	public Cursor cursor;

	public final void closeCursor() {
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Swallows any close failure so onPause always completes.
		try {
			closeCursor();
		} catch (Exception e) {
			// Do nothing...
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request code 4 with RESULT_OK refreshes the current page's favorite icon. Every
		// other result is ignored.
		if (requestCode != 4 || resultCode != RESULT_OK) {
			return;
		}
		if (pagerAdapter != null) {
			pagerAdapter.getCurrentFragment().refreshFavoriteIcon();
		}
	}

	/**
	 * Wires the footer favorite button, unless the footer is disabled. getCallingActivity is
	 * non-null only for a startActivityForResult launch.
	 */
	@Override
	public void onAttached(FooterView footerView) {
		if (AppUtils2.isFooterDisabled()) {
			return;
		}

		ComponentName component = getCallingActivity();
		// When launched for a result by ShopInfoListActivity, the button returns RESULT_OK (with
		// the pattern for direct patterns), finishes, and starts a fresh instance with no extras.
		// That instance takes the local favorites path in onCreate.
		if (component != null && component.getClassName().equals(ShopInfoListActivity.class.getName())) {
			this.footerView.getFavoriteButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_CLEAR_TOP);

					Bundle bundle = new Bundle();
					if (isDirectPattern()) {
						bundle.putInt("pattern", pattern);
					}
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					finish();

					pattern = -1;
					miniCategory = null;
					Intent intent2 = new Intent(FavoriteInfoListActivity.this, FavoriteInfoListActivity.class);
					startActivity(intent2);
				}
			});
		} else if (getIntent().getExtras() != null && pattern != 0) {

			this.footerView.getFavoriteButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					List<FavoriteShop> list = FavoriteStore.getFavorites();
					// With no favorites saved, it shows the empty view with a white background and
					// keeps the current pages.
					if (list.size() == 0) {
						showEmptyView(true);
						return;
					}

					pattern = -1;
					miniCategory = null;
					searchType = 5;

					updateFavoriteButton(true);

					// Replaces the requested shops and fetches them again. The existing adapter is
					// notified now, and setupPager replaces it when the response arrives.
					shopList = CursorParser.toShopDetails(FavoriteInfoListActivity.this, list);
					loadShops();
					if (pagerAdapter != null) {
						pagerAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * Restores saved data, builds the screen, then branches on the intent extras to decide what to
	 * load and which screen name to track.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the response saved under the same key in onSaveInstanceState.
		if (savedInstanceState != null) {
			// fragment データ復元
			shopDetail = (ShopDetailData) savedInstanceState.getSerializable("key_shop_detail_data");
		}

		setContentView(AppUtils2.getLayoutId());

		ActivityHelper.setup(this);

        // Records this class as the current activity. onStart compares against it before marking
        // the app as in the foreground.
        ShufooAspApp.getInstance().activityClass = FavoriteInfoListActivity.class;

		View home = findViewById(R.id.favoriteInfoListRoot);
		
		subTitleView = (TextView) findViewById(R.id.subTitle);

		applyScreenLayout(R.id.favoriteLayout);
		footerView = (FooterView) findViewById(R.id.menubarLinearLayout);

		ImageView backButton = (ImageView) home.findViewById(R.id.favoriteHeader).findViewById(R.id.button_back);
		backButton.setVisibility(View.VISIBLE);
		
		// Runs before the extras are read, so either the notice dialog or the PageState load
		// starts on every creation.
		showInfoDialog();

		final Bundle bundle = getIntent().getExtras();

		// Without extras, it shows the local favorites and hides the pager until they load.
		if (bundle == null) {
			loadLocalFavorites();
			initViewPager(null);
			ShufooAspApp.getInstance().trackScreenById(R.string.screen_favorite_info);
			return;
		}

		// The extra "1" set to 3 comes from the errorCode 2 relaunch below. This path loads local
		// favorites and skips initViewPager, so setupPager finds the pager itself.
		if (bundle.getInt("1") == 3) {
			loadLocalFavorites();
			ShufooAspApp.getInstance().trackScreenById(R.string.screen_favorite_info);
			return;
		}

		errorCode = bundle.getInt("errorCd", 0);

		int screenId = R.string.screen_favorite_info;

		shopId = bundle.getString("shopId");
		// getInt returns 0 when "pattern" is absent, so an intent with other extras but no pattern
		// takes case 0.
		pattern = bundle.getInt("pattern");
		miniCategory = bundle.getString("minicat");
		
		shopList =(ArrayList<ShopDetail>)bundle.getSerializable("shopDetailsInfo");
		switch (pattern) {
		// Treats the passed shops as favorites: it sets searchType 5, turns the button on and
		// keeps the pager hidden until loaded.
		case 0:
			hidePager = true;
			searchType = 5;
			updateFavoriteButton(true);
			loadShops();
			break;

		// An empty or missing list shows the empty view and returns before initViewPager.
		// Otherwise searchType and hidePager follow whether the first shop is a saved favorite.
		case 14:
			if (ListUtils.isEmpty(shopList)) {
				showEmptyList();
				ShufooAspApp.getInstance().trackScreenById(R.string.screen_favorite_info);
				return;
			}
			resolveSearchType();
			hidePager = isFavoriteShopSaved();
			updateFavoriteButton(hidePager);

			loadShops();
			break;

		// Pattern 7 ignores errorCode and turns the button on. Patterns 8 and 15 apply the
		// favorite-list state, or with errorCode 2 cancel their notification and relaunch into the
		// local favorites path.
		case 7:
		case 8:
		case 15:
			backButton.setVisibility(View.VISIBLE);

			if (errorCode == 2 && pattern != 7) {
				Intent intent = new Intent(this, FavoriteInfoListActivity.class);
				intent.putExtra("1", 3);

				if (pattern == 8) {
					cancelNotification(300021);
				} else if (pattern == 15) {
					cancelNotification(400020);
				}
				// Cleared before finishing, so this instance no longer matches any pattern check.
				pattern = -1;
				startActivity(intent);
				finish();
				return;
			}

			if (pattern == 7) {
				updateFavoriteButton(true);
			} else {
				showFavoriteList();
			}
			
			loadShops();
			break;

		// searchType 0 makes getTitleFormat pick the first title format. The screen is tracked
		// under the GPS search name.
		case 5:
			screenId = R.string.screen_shop_gps_search;
			hidePager = true;
			searchType = 0;

			loadShops();
			break;

		case 6:
			backButton.setVisibility(View.VISIBLE);

			// With errorCode 1, it shows the network dialog without loading and returns before
			// initViewPager. Retry calls loadShops, which for pattern 6 with a shopId loads that
			// one shop.
			if (errorCode == 1) {
				progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
				AlertDialogHelper.showTwoButtonDialog(
					context,
					"",
					getResources().getString(R.string.message_network_non),
					getResources().getString(R.string.dialog_button_shop),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}, getResources().getString(R.string.dialog_button_research),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadShops();
						}
					});
				return;
			}

			resolveSearchType();
			hidePager = true;
			showShopDetailLoading();
			// Requires a non-empty shopList, because get(0) throws on an empty list.
			loadShopDetail(shopList.get(0).getShopId());

			screenId = R.string.screen_shop_detail;
			break;

		// Loads the first passed shop like pattern 6, but without the errorCode check.
		case 9:
		case 10:
			backButton.setVisibility(View.VISIBLE);
			resolveSearchType();
			hidePager = true;
			showShopDetailLoading();
			loadShopDetail(shopList.get(0).getShopId());

			screenId = R.string.screen_shop_detail;
			break;

		// An explicit shopId is loaded directly. Without one, the first passed shop is loaded only
		// if it is a saved favorite; otherwise nothing is requested.
		case 11:
		case 12:
			resolveSearchType();
			if (TextUtils.isEmpty(shopId)) {
				if (isFavoriteShopSaved()) {
					hidePager = true;
					showShopDetailLoading();
					loadShopDetail(shopList.get(0).getShopId());
				}
			} else {
				showShopDetailLoading();
				loadShopDetail(shopId);
			}

			screenId = R.string.screen_shop_detail;
			break;

		// Any other pattern starts no load.
		default:
			break;
		}
		
		backButton.setVisibility(View.VISIBLE);
		// screenId was switched above to the GPS search or shop detail name for the matching
		// patterns.
		ShufooAspApp.getInstance().trackScreenById(screenId);
		// Passes the intent extras, which are non-null here, so the pager stays visible unless a
		// branch above set hidePager.
		initViewPager(bundle);
	}

	/**
	 * An empty store shows the empty view without the white background. Otherwise it converts the
	 * stored favorites to shop details and loads them as searchType 5.
	 */
	public final void loadLocalFavorites() {
		List<FavoriteShop> list = FavoriteStore.getFavorites();

		if (list.size() == 0) {
			showEmptyList();
		} else {
			searchType = 5;
			updateFavoriteButton(true);
			this.shopList = CursorParser.toShopDetails(this, list);
			loadShops();
		}
	}
	
	public final void showEmptyList() {
		showEmptyView(false);
	}

	/**
	 * true also paints the scroll view's background white. The favorite button is always set to
	 * its "on", unclickable state.
	 */
	public final void showEmptyView(boolean isEmptyList) {
		ScrollView empty = (ScrollView) findViewById(R.id.favoriteEmpty);
		empty.setVisibility(View.VISIBLE);
		if (isEmptyList) {
			empty.setBackgroundColor(Color.WHITE);
		}
		updateFavoriteButton(true);
	}

	/**
	 * Only the first shop decides. For example, with [A, B] where only B is a favorite, searchType
	 * becomes 0.
	 */
	public final void resolveSearchType() {
		if (isFavoriteShopSaved()) {
			searchType = 5;
		} else {
			searchType = 0;
		}
	}

	/**
	 * Returns false for a null or empty list; otherwise checks only the first shop's ID against
	 * the store.
	 */
	public final boolean isFavoriteShopSaved() {
		if (ListUtils.isEmpty(shopList)) {
			return false;
		} else {
			return FavoriteStore.isFavorite(shopList.get(0).getShopId());
		}
	}

	/**
	 * Patterns 7, 8 and 15 are the shop-list patterns used by showNetworkError.
	 */
	public final boolean isShopListPattern() {
		return pattern == 7 ||
				pattern == 8 ||
				pattern == 15;
	}

	/**
	 * The cancel button leaves this screen and opens the shop list.
	 */
	public final void showShopDetailLoading() {
		progressDialog = AlertDialogHelper.showProgressDialog(
				context,
				progressDialog,
				"",
				R.string.message_get_data,
				R.string.dialog_button_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						finish();
						Intent intent = new Intent(self, ShopInfoListActivity.class);
						self.startActivity(intent);
					}
				});
	}

	/**
	 * Hides the pager until load, marks the results as favorites and shows the "off" icon.
	 */
	public final void showFavoriteList() {
		hidePager = true;

		searchType = 5;
		updateFavoriteButton(false);
	}

	/**
	 * Patterns 6, 9 and 10 count as direct. finishWithResult returns a result for these instead of
	 * restarting the launch screen.
	 */
	public final boolean isDirectPattern() {
		return pattern == 6 ||
				isFavoriteListPattern();
	}

	public final boolean isFavoriteListPattern() {
		return pattern == 9 ||
				pattern == 10;
	}

	/**
	 * Shows a cancellable progress dialog, then requests either the single shopId (pattern 6) or
	 * every ID from buildShopIds.
	 */
	public void loadShops() {
		progressDialog = AlertDialogHelper.showProgressDialog(
				this,
				progressDialog,
				"",
				R.string.message_get_data,
				R.string.dialog_button_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						Intent intent = new Intent(self, ShopInfoListActivity.class);
						self.startActivity(intent);
					}
				});
		// Pattern 6 with a shop id loads that single shop.
		if (this.pattern == 6 && StringUtils.isNotEmpty(this.shopId)) {
			// The early return skips buildShopIds, so shopList is ignored in this case.
			loadShopDetail(this.shopId);
			return;
		}
		loadShopDetail(buildShopIds());
	}

	/**
	 * Sends the request asynchronously. Success replaces shopDetail and rebuilds the pager.
	 * Failure dismisses the progress dialog and shows the non-load network error.
	 */
	public final void loadShopDetail(String id) {
		ApiRequests.getShopDetail(id,
				null,
				TextUtils.isEmpty(miniCategory) == false,
				new RetrofitBasicListener<ShopDetailData>() {
					@Override
					public void onSuccess(ShopDetailData result) {
						shopDetail = result;
						setupPager();
					}

					@Override
					public void onFailure(String errorCode, int httpStatusCode, Throwable t) {
						DebugLog2.logThrowable(t);
						progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
						showNetworkDialog();
					}
				});
	}

	/**
	 * Returns null for the listed patterns, so the adapter gets no title format. Otherwise it
	 * returns one of two strings with two %s placeholders, chosen by searchType 0 versus any other
	 * value.
	 */
	public final String getTitleFormat() {
		if (pattern == 6 ||
				pattern == 8 ||
				pattern == 9 ||
				pattern == 10 ||
				pattern == 11 ||
				pattern == 12 ||
				pattern == 15) {
			return null;
		} else {
			return searchType == 0 ? "現在地周辺のお店(%s/%s)" : "お気に入りのお店(%s/%s)";
		}
	}

	/**
	 * The shop count is stored before the isFinishing check, so it is updated even when the
	 * activity is closing.
	 */
	public final void setupPager() {
		AppUtils2.setShopCount(this, shopDetail.getData().getShop().size());

		if (isFinishing()) {
			return;
		}

		// Needed when initViewPager has not run, as on the extra "1" relaunch path.
		if (shopPager == null) {
			shopPager = (ViewPager) findViewById(R.id.shopInfo);
			shopPager.setOnPageChangeListener(new PageChangeListener());
			shopPager.setSoundEffectsEnabled(false);
		}

		pagerAdapter = new ShopDetailPagerAdapter(
				getSupportFragmentManager(),
				shopDetail,
				miniCategory, getTitleFormat());
		// Each time a fragment is selected, only its first item is examined: a notice is logged
		// once by content ID, and a minichira goes through sendLogOnce.
		pagerAdapter.setOnPageSelectedListener(new ShopDetailPagerAdapter.OnPageSelectedListener() {
            @Override
            public void onFragmentSelected(ShopDetailFragment frg) {
                if (frg == null) {
                    return;
                }

                List<Object> items = frg.getItems();
                if (ListUtils.isNotEmpty(items) == false) {
                    return;
                }

                Object o = items.get(0);
                // Takes the shop from currentShopIndex rather than from the fragment itself, so
                // the index must already match the selected page.
                String shopId = shopDetail.getData().getShop().get(currentShopIndex).getId();
                if (o instanceof Oshirase) {
                    Oshirase oshirase = (Oshirase) o;
                    String contentId = oshirase.getContentId();
                    if (!shownNoticeIds.contains(contentId)) {
                        shownNoticeIds.add(contentId);
                        if (AppConfig.DEBUG) {
                            Toast.makeText(self, oshirase.getTitle(), Toast.LENGTH_SHORT).show();
                        }
                        new AspLogSender(context, shopId, "oshirase_view", "", contentId, "");
                    }
                } else if (o instanceof Minichira) {
                    String miniId = ((Minichira) o).getMiniId();
                    sendLogOnce(shopId, miniId);
                }
            }
        });

		shopPager.setAdapter(pagerAdapter);
		if (shopDetail != null) {
			shopPager.setVisibility(View.VISIBLE);
		}

		// Dismissed only after the adapter is set, so the progress dialog covers the pager
		// rebuild.
		progressDialog = AlertDialogHelper.dismissProgress(progressDialog);

		// errorCode 2 is still set here for patterns that did not relaunch, for example pattern 7.
		if (errorCode == 2) {
			cancelNotification(300020);
			AlertDialogHelper.showAlert(
				context,
				"",
				R.string.message_new_chirashi_end,
				R.string.dialog_button_close,
				null,
				null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 記録しておくデータをセット
		outState.putSerializable("key_shop_detail_data", shopDetail);
	}

	// クリックイベント
	@Override
	public void onClick(View view) {
		// Arrow taps move the pager one page back (arrow_h) or forward (arrow_m), but only when
		// arrowClickBusy is clear. Any other view is treated as the favorite button.
		if (view.getId() == R.id.arrow_h || view.getId() == R.id.arrow_m) {
			if (this.arrowClickBusy == false) {
				arrowClickBusy = true;

				int setId;
				if (view.getId() == R.id.arrow_h) {
					setId = shopPager.getCurrentItem() - 1;
				} else {
					setId = shopPager.getCurrentItem() + 1;
				}

				shopPager.setCurrentItem(setId, true);
			}
		} else {
			// お気に入りボタン
			progressDialog = AlertDialogHelper.showProgressDialog(
				this,
				progressDialog,
				getResources().getString(R.string.message_favorite_delete),
				"");
			// The shop on the current page decides the action: delete (request type 2) if it is
			// saved, otherwise add (request type 1).
			final Shop shop = shopDetail.getData().getShop().get(currentShopIndex);
			if (FavoriteStore.isFavorite(shop.getId())) {
				try {
					new FavoriteTask() {
						@Override
						public void onFinished(Exception ex) {
							if (ex == null) {
								// The local delete happens only after the request succeeds.
								// onFavoriteResult runs either way and dismisses the progress
								// dialog.
								FavoriteStore.deleteFavorite(shop.getId());
							} else {
								showFavoriteResultError(true);
							}
							onFavoriteResult(ex);
						}
					}.sendFavoriteRequest(this, shop.getId(), 2);
				} catch (Exception e) {
					progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
					showFavoriteResultError(true);
				}
			} else {
				// Replaces the delete message shown above with the add message.
				showProgress(R.string.message_favorite_add);
				// Caps the store at 30 entries. With 29 saved, one more is allowed; with 30, the
				// limit alert is shown.
				if(FavoriteStore.count() < 30){
					final String[] shopInfo = new String[3];
					shopInfo[0] = shop.getId();
					shopInfo[1] = shop.getName();
					shopInfo[2] = shop.getAddress();
					try {
						new FavoriteTask() {
							@Override
							public void onFinished(Exception ex) {
								if (ex == null) {
									// Stores ID, name and address in that order, then refreshes
									// the current page's icon.
									FavoriteStore.add(shopInfo);
									pagerAdapter.getCurrentFragment().refreshFavoriteIcon();
								} else {
									showFavoriteResultError(false);
								}
								progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
							}
						}.sendFavoriteRequest(this, shopInfo[0], 1);
					} catch (Exception e) {
						progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
						showFavoriteResultError(false);
					}
				} else {
					progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
					AlertDialogHelper.showAlert(context  ,"",R.string.message_id_q_002_06  ,R.string.dialog_button_yes  ,null);
				}
			}
		}
	}

	/**
	 * お気に入り追加または削除のエラー通知
	 *
	 * @param flag true:削除 false:追加
	 */
	public final void showFavoriteResultError(boolean flag) {
		AlertDialogHelper.showAlert(
			context,
			"",
			flag ? R.string.message_favorite_delete_non : R.string.message_favorite_add_non,
			R.string.dialog_button_close,
			null);
	}

	/**
	 * お気に入り削除の完了
	 */
	public void onFavoriteResult(Exception exception) {
		// On success with searchType 5, patterns -1, 0, 7 and 14 drop the current page. For
		// example, deleting index 1 of 3 leaves 2 pages, and deleting the last page shows the
		// empty view. Other patterns and search types keep the page and only refresh the icon.
		progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
		if (exception == null) {
			if (searchType == 5) {
				if (pattern == -1 || pattern == 0 || pattern == 7 || pattern == 14) {
					shopDetail.getData().getShop().remove(currentShopIndex);
				}
				shopPager.getAdapter().notifyDataSetChanged();

				if (ListUtils.isEmpty(shopDetail.getData().getShop()) &&
						searchType == 5) {
					showEmptyList();
				}
			} else {
				pagerAdapter.getCurrentFragment().refreshFavoriteIcon();
			}
		}
	}

	@Override
	public void onShopChanged(Shop shop) {
		// Swaps the updated shop into the position of the entry with the same ID. For example, an
		// update for shop B in [A, B, C] replaces index 1. An unknown ID changes nothing.
		List<Shop> list = shopDetail.getData().getShop();
		int index = -1;
		for (Shop s : list) {
			if (shop.getId().equals(s.getId())) {
				index = list.indexOf(s);
				break;
			}
		}
		if (index != -1) {
			list.remove(index);
			list.add(index, shop);
		}
	}

	// いいね送信結果の反映
	public void onNiceCountResult(String miniId, ImageView view, String status, String niceCount, Exception exception) {
		// The view is released before any result handling. On status "1", the count is copied onto
		// every matching minichira of the current shop and shown. 12345 is shown as "10k+", and
		// 9999 as "9999". Any other status shows an error alert.
		ViewHelper.release(view);
		if (exception != null) {
			AlertDialogHelper.showAlert(
				context,
				"",
				R.string.message_network_non,
				R.string.dialog_button_close,
				null,
				null);
			return;
		}
		if ("1".equals(status)) {
			for (Minichira minichira : shopDetail.getData().getShop().get(currentShopIndex).getMinichiras().getMinichira()) {
				if (minichira.getMiniId().equals(miniId)) {
					minichira.setNiceManager(niceCount);
				}
			}
			// parseInt requires niceCount to be a decimal integer string.
			String countText = Integer.parseInt(niceCount) >= 10000 ? "10k+" : niceCount;
			((TextView) ((LinearLayout) view.getParent()).findViewById(R.id.snsNiceBalloon)).setText(countText);
		} else {
			AlertDialogHelper.showAlert(
				context,
				"",
				R.string.message_id_e_002_12,
				R.string.dialog_button_close,
				null,
				null);
		}
	}

	// クリック時のイベント
	public void onButton(View v) {
		// Back and the information button are handled before the shop lookup, so they work even
		// when no data has loaded.
		ViewHelper.onClickEffect(v);

		if (v.getId() == R.id.button_back) {
			finishWithResult();
			return;
		}
		if (v.getId() == R.id.button_infomation) {
			if (infoDialog == null || !infoDialog.isShowing()) {
				infoDialog = new NoticeDialog(
						this,
						layoutWidth,
						layoutHeight);
				infoDialog.show();
				NoticeDialog.isDebug = false;
			}
			return;
		}

		Shop shop = null;
		if (shopDetail != null) {
			shop = shopDetail.getData().getShop().get(currentShopIndex);
		}
		// Every remaining button needs the current shop, so the handler stops here when there is
		// none.
		if (shop == null) {
			return;
		}

		switch (v.getId()) {
			case R.id.button_back:
				finishWithResult();
				break;

			case R.id.addressLayout:
				// Looks up the shop's group icon and passes its path, with the coordinates as
				// strings, to the map screen.
				String iconName = new ShopDaoImpl(this).findGroupIcon(this, shop.getId());
				String iconUrl = ShufooAspApp.getInstance().getIconPathForGroup(iconName);

				Intent intent = new Intent(self, ShopMapActivity.class);
				intent.putExtra("shopName", shop.getName());
				intent.putExtra("lat", String.valueOf(shop.getLat()));
				intent.putExtra("lng", String.valueOf(shop.getLng()));
				intent.putExtra("searchType", searchType);
				intent.putExtra("iconUrl", iconUrl);

				startActivityForResult(intent, 0);
				break;

			case R.id.phoneLayout:
				// Asks for confirmation before opening the dialer. ACTION_DIAL only prefills the
				// number and does not place the call. Start failures are swallowed.
				final String tel = shop.getTel();
				String message = StringUtils.nullToEmpty(shop.getName()) + this.getString(R.string.message_id_q_002_05) + tel;
				AlertDialogHelper.showTwoButtonDialog(
					context,
					"",
					message,
					this.getString(R.string.dialog_button_no),
					null,
					this.getString(R.string.dialog_button_yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri uri = Uri.parse("tel:" + tel);

							Intent intent = new Intent(Intent.ACTION_DIAL, uri);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(intent);
							} catch (Exception ex) {
								// Do nothing...
							}
						}
					},
					null,
					true);
				break;

			case R.id.urlLayout:
				// Opens the homepage only when a URL is present.
				if (StringUtils.isNotEmpty(shop.getHpUrl())) {
					Intent intentUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(shop.getHpUrl()));
					intentUrl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivityForResult(intentUrl, 0);
				}
				break;

			// All three first-link buttons open relate URL 1.
			case R.id.pageLink1_1:
			case R.id.pageLink2_1:
			case R.id.pageLink3_1:
				if (StringUtils.isNotEmpty(shop.getRelateUrl1())) {
					((RelativeShopButton) v).openUrl(shop.getRelateUrl1());
				}
				break;

			case R.id.pageLink2_2:
			case R.id.pageLink3_2:
				((RelativeShopButton) v).openUrl(shop.getRelateUrl2());
				break;

			case R.id.pageLink3_3:
				((RelativeShopButton) v).openUrl(shop.getRelateUrl3());
				break;

			case R.id.button_infomation:
				if (infoDialog == null || !infoDialog.isShowing()) {
					infoDialog = new NoticeDialog(
							this,
							layoutWidth,
							layoutHeight);
					infoDialog.show();
					NoticeDialog.isDebug = false;
				}
				break;
		}
	}
	
	@Override
	public void onStart() {
		// Proceeds only when the recorded current activity class is this one. It then marks the
		// app as in the foreground and cancels the notification tied to pattern 8 or 15. Any
		// exception finishes the activity.
		super.onStart();

		try {
			if (getClass().getName().equals(ShufooAspApp.getInstance().activityClass.getName())) {
				AppLifecycle.setForeground(
					ShufooAspApp.getInstance(),
					true);

				Bundle bundle = getIntent().getExtras();
				if (bundle != null) {
					int patternId = bundle.getInt("pattern");
					if (patternId == 8) {
						cancelNotification(300021);
					} else if (patternId == 15){
						cancelNotification(400020);
					}
				}
			}
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Dismissing a showing notice dialog sets isDebug back to true, so the next showInfoDialog
		// call shows it again.
		if (infoDialog != null && infoDialog.isShowing()) {
			infoDialog.dismiss();
			NoticeDialog.isDebug = true;
		}

		// Clears the shared image cache and recycles the root view tree.
		ImageCache.clear();
		System.gc();

		View view = (View) findViewById(R.id.favoriteInfoListRoot);
		PermissionUtils.recycleView(view);
	}

	/**
	 * Content IDs of notices already logged by this instance.
	 */
	public Set<String> shownNoticeIds = new HashSet<>();

	@Override
	public void onLoadStarted() {
		// Dismisses the progress dialog that isReady may have shown.
		progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
	}

	@Override
	public void onLoadFailed() {
		showNetworkError(true);
	}

	@Override
	public void onLoadFinished(Exception ex, boolean showDialog, ApiResponse response) {
		// A load error is ignored here; onLoadFailed handles the failure dialog.
		if (ex != null) {
			return;
		}

		if (showDialog){
			if (infoDialog == null || !infoDialog.isShowing()) {
				// BadTokenException is swallowed for when the activity window is no longer valid.
				try {
					infoDialog = new NoticeDialog(
							this,
							layoutWidth,
							layoutHeight);
					infoDialog.show();
					NoticeDialog.isDebug = false;
				} catch (WindowManager.BadTokenException ex2) {
				}
			}
		}
	}

	/**
	 * Set when the pager starts a drag, and cleared on settle, page selection and idle.
	 */
	public boolean reloadPending = false;
	/**
	 * Set only by touch scrolling and cleared on idle. While true, onMiniSelected and
	 * onOshiraseReceived log without the first-page check.
	 */
	public boolean scrolling = false;

	/**
	 * Leaves reloadPending false whichever branch runs.
	 */
	public final void clearReloadPending() {
		if (reloadPending) {
			reloadPending = false;
		} else {
			reloadPending = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs finishWithResult, and the event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Direct patterns return RESULT_OK to the caller, with "key" set to "fav" for patterns 9 and
	 * 10. Every other pattern restarts LaunchActivity with clear-top instead. The activity then
	 * finishes and the image cache is cleared.
	 */
	public final void finishWithResult() {
		if (isDirectPattern()) {
			if (isFavoriteListPattern()) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("key", "fav");
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
			} else {
				setResult(RESULT_OK);
			}
		} else {
			Intent intent = new Intent(self, LaunchActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		finish();
		ImageCache.clear();
		System.gc();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only idle and touch scroll change the flag. A fling leaves it as it was.
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				scrolling = false;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				scrolling = true;
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Keys from buildLogKey for minichira views already logged.
	 */
	public Set<String> sentLogKeys = new HashSet<>();

	/**
	 * Joins the two IDs directly, so "12" and "345" give "12345". If either ID is null or empty,
	 * it returns "", which sendLogOnce treats as no key.
	 */
	public final String buildLogKey(String shopId, String miniId) {
		if (!TextUtils.isEmpty(shopId) && !TextUtils.isEmpty(miniId)) {
			return shopId.concat(miniId);
		} else {
			return "";
		}
	}

	/**
	 * The key is added before the sender is created, so a repeated shop and minichira pair is
	 * never sent again by this instance. Empty keys only write a debug message.
	 */
	public final void sendLogOnce(String shopId, String miniId) {
		String key = buildLogKey(shopId, miniId);
		if (!TextUtils.isEmpty(key)) {
			if (!sentLogKeys.contains(key)) {
				sentLogKeys.add(key);
				new MinichiraLogSender(context, shopId, miniId);
			}
		} else {
			DebugLog2.logMessage("ログビーコン送信管理IDがNullまたは空です。");
		}
	}

    /**
     * Uses the non-load mode of showNetworkError.
     */
    public final void showNetworkDialog() {
        showNetworkError(false);
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only layout mode 1 resizes. Width becomes the shorter screen side and height the full
		// height, so a 1920x1080 landscape display gives 1080 by 1080.
		if (layoutMode == 1) {
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();

			int width = display.getWidth();
			int height = display.getHeight();

			layoutHeight = height;
			layoutWidth = Math.min(width, height);
			// ダイアログサイズ変更
			View info = findViewById(R.id.favoriteLayout);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.layoutWidth, this.layoutHeight);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			info.setLayoutParams(params);

			// A showing notice dialog is replaced by one built with the new size.
			if (infoDialog != null && infoDialog.isShowing()) {
				infoDialog.dismiss();
				infoDialog = new NoticeDialog(this, layoutWidth, layoutHeight);
				infoDialog.show();
			}
			if (pagerAdapter != null) {
				pagerAdapter.notifyDataSetChanged();
			}
		}
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu creation and item handling are delegated to MenuHelper.
		MenuHelper.createMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuHelper.onItemSelected(item, this);
	}
}
