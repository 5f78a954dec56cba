/*
 * Shows shops in two tabs, a scrolling list and a Google map, and runs the searches that fill
 * them: a search near the device location, a keyword search, a search for all shops and, on the
 * map tab, a place-name lookup. Results reach the handle…Result methods, which dismiss the
 * progress dialog and check the shared flags first. Shop and flyer lists are then written into
 * local SQLite tables through the two DAOs and read back 30 rows at a time for the list, or drawn
 * as markers on the map. Boolean fields such as inProgress, reloading, noResults, appending,
 * allLoaded, locationPending and mapOutOfBounds are shared by every callback and decide whether a
 * late result is used or dropped. Cancelling a progress dialog sets reloading, so the answer that
 * follows is thrown away.
 */
package dravivik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.izumi.app.chirashi.android.R;

import dravivik.receivers.AppFinishBroadcastReceiver;
import dravivik.receivers.HomeBroadcastReceiver;

import unnamed.Chirashi2;
import unnamed.ChirashiDataSource;
import unnamed.ChirashiDataSourceImpl;
import unnamed.DatabaseManager;
import unnamed.ActivityHelper;
import unnamed.ScreenTransition;
import unnamed.DimenHelper;
import unnamed.DebugLog2;
import unnamed.PermissionUtils;
import unnamed.FavoriteTask;
import unnamed.FavoriteStore;
import unnamed.ShopDetailParser;
import unnamed.ShopKeywordLoader;
import unnamed.ShopListRequest;
import unnamed.StringUtils;
import unnamed.ShopListParser;
import unnamed.ApiResponse;
import unnamed.LoginLogic;
import unnamed.StoreInfo;
import unnamed.MapContainerView;
import unnamed.PageState;
import unnamed.AlertDialogHelper;
import unnamed.ShopDetail;
import unnamed.DefaultLocation;
import unnamed.CursorParser;
import unnamed.ShopEntry;
import unnamed.FavoriteEntry;
import unnamed.AppLifecycle;
import unnamed.ShopDao;
import unnamed.ShopDaoImpl;
import unnamed.ImageCache;
import unnamed.MenuHelper;
import unnamed.SessionManager;
import unnamed.AppConfig;

/**
 * 店舗一覧画面のアクティビティ
 */
public class ShopInfoListActivity extends ShufooBaseActivity implements
		OnScrollListener, OnMapReadyCallback, PageState.PageListener {

	/**
	 * Static, so it keeps its value when the list tab restarts the activity; showStartupDialog
	 * loads PageState only while it is true, and the reset methods set it false.
	 */
	public static boolean firstLaunch = true;

	/**
	 * The same object as this, passed as the Context to the dialog helpers.
	 */
	public Context context = this;

	/**
	 * Read from the "pattern" intent extra in onCreate, where 4 shows a no-shop alert and 1, 2, 3
	 * or 99 start a full search; set to 3 when location is off on the map tab and to -1 when the
	 * get-list button is pressed.
	 */
	public int pattern = -1;

	public EditText searchEditText;

	public ChirashiDataSource chirashiDao = new ChirashiDataSourceImpl(this);

	public ShopDao shopDao = new ShopDaoImpl(this);

	public ProgressDialog progressDialog;

	public AlertDialog currentDialog;

	public AlertDialog singleChoiceDialog;

	/**
	 * Index into both citys and storeInfo of the place picked in the lookup dialog; these two
	 * lists are kept index-aligned by handleGeocodeResult.
	 */
	public int selectedChoice;

	/**
	 * While true, the handle…Result methods drop incoming data and only restore the empty-list
	 * button; set after an error or an empty result and cleared when the user closes the matching
	 * dialog.
	 */
	public boolean noResults;

	public LocationManager locationManager;

	public ShopLocationListener locationListener = null;

	/**
	 * Last device fix or chosen place, used while locationPending is true and as the centre when
	 * an empty map result is redrawn.
	 */
	public double currentLatitude = 34.4015232;

	public double currentLongitude = 132.4734083;

	/**
	 * Target of moveMapCamera once centerLatLng is set; updated together with currentLatitude when
	 * a new fix or place is taken.
	 */
	public double searchLatitude = 34.4015232;

	public double searchLongitude = 132.4734083;

	/**
	 * Camera target recorded by searchAtCameraPosition; used by MyLocationSource and
	 * ShopLocationListener once locationPending is false.
	 */
	public double cameraLongitude = 34.4015232;

	public double cameraLatitude = 132.4734083;

	public String searchKeyword = "";

	/**
	 * One-based page number passed to the loaders; loadMore derives it from the number of shops
	 * already listed.
	 */
	public int pageNumber = 1;

	/**
	 * Set when the user cancels a progress dialog; a result that arrives while it is true is
	 * discarded instead of shown.
	 */
	public boolean reloading = false;

	/**
	 * True until a location has been used for the map; chooses between the device coordinates and
	 * the camera coordinates in several places.
	 */
	public boolean locationPending = true;

	public boolean locationChanged = false;

	/**
	 * True while the next page is being fetched; keeps refreshShopList from clearing the tables so
	 * the new rows are added after the old ones.
	 */
	public boolean appending = false;

	/**
	 * Set once shopList holds totalCount entries, which stops onScroll from asking for more pages.
	 */
	public boolean allLoaded = false;

	/**
	 * When true, updateFooter shows a retry button in the list footer instead of the loading
	 * spinner.
	 */
	public boolean showResearchFooter = false;

	/**
	 * Guard against repeated taps: handlers that start work return at once while it is set.
	 */
	public boolean inProgress = false;

	public SpannableStringBuilder searchHint;

	public ImageSpan searchHintSpan;

	public ShopListParser shopList1Parser;

	public ShopDetailParser chirashi2Parser;

	public Bundle bundle;

	public Cursor cursor;

	public ListView shopListView;

	public List<String> citys;

	public NoticeDialog infoDialog;

	public int screenWidth;

	public int screenHeight;

	public View footerView;

	/**
	 * Adapter position of the last tapped shop row, redrawn in onActivityResult when the detail
	 * screen returns.
	 */
	public int refreshPosition;

	public int listScrollPosition;

	public ShopKeywordLoader shopKeywordLoader;

	public TabHost tabHost;

	public ArrayList<FavoriteEntry> favoriteList;

	public ArrayList<Chirashi2> chirashiList2;

	public ArrayList<ShopEntry> shopList = new ArrayList<ShopEntry>();

	/**
	 * Last page read from the database; the largest row id in it is the key for the next page
	 * query.
	 */
	public ArrayList<ShopEntry> pageShops;

	public ArrayList<ShopDetail> shopDetails;

	public ArrayList<StoreInfo> storeInfo;

	public String shopId = null;

	public boolean isShopIDSearch = false;

	public GoogleMap googleMap;

	public CameraPosition cameraPosition;

	public int searchMode = -1;

	public int previousSearchMode = -1;

	public Handler handler;

	/**
	 * Number of matches reported by the loader; paging stops when shopList reaches it.
	 */
	public int totalCount;

	public int pageCount;

	/**
	 * Set by the map fragment's listener between the start and the end of a user move, so no
	 * search runs while the map is still being dragged.
	 */
	public boolean mapMoving;

	public boolean scrolling = false;

	/**
	 * Set when the camera has left the stored bounds or when a marker is tapped;
	 * searchAtCameraPosition clears it and skips one search, so the camera move caused by a marker
	 * tap does not trigger a reload.
	 */
	public boolean mapOutOfBounds = false;

	public LatLng centerLatLng = null;

	public ArrayList<Marker> markers = new ArrayList<Marker>();

	public boolean firstCameraMove = true;

	/**
	 * Marker hash code to shop id, split into favourite and normal shops so the info window can
	 * pick the star image and the tap handler can pick the detail pattern.
	 */
	public HashMap<Integer, String> favoriteMarkerIds = new HashMap<Integer, String>();

	public HashMap<Integer, String> normalMarkerIds = new HashMap<Integer, String>();

	/**
	 * Reference region for the out-of-bounds test in searchAtCameraPosition; replaced when the
	 * camera leaves it or the zoom changes a lot.
	 */
	public LatLngBounds visibleBounds;

	public AppFinishBroadcastReceiver appFinishReceiver2;

	public HomeBroadcastReceiver homeReceiver2;

	/**
	 * Marker, shop id and favourite state at the moment a detail screen was opened from the map,
	 * compared again in updateSelectedFavorite after it returns.
	 */
	public boolean selectedFavorite;

	public String selectedShopId;

	public Marker selectedMarker;

	/**
	 * Repeating timer that falls back to last-known locations; cancelLocationTimer and onPause
	 * stop it.
	 */
	public Timer locationTimer;

	public String currentName;

	public Handler mainHandler = new Handler();

	/**
	 * Posted 500 ms after a camera change and removed when a new user move starts, so a search
	 * runs only after the map has settled.
	 */
	public Runnable moveMarkersRunnable = new Runnable() {
		public void run() {
			/* マーカーが画面外になったら、マーカーを取得する */
			searchAtCameraPosition();
		}
	};

	/**
	 * Holds the star of the row whose favourite request is running; while it is non-null every
	 * other star tap is ignored.
	 */
	public ImageView favoriteStarView;
	public LatLng mapCenter = null;


	public AsyncTask<Long, Void, Void> paginationTask;


	/**
	 * Sorts the array in place and returns its last element as text, for example {31, 60, 45}
	 * gives "60"; an empty array would throw, so the caller checks the length first.
	 */
	public static String findMaxIdString(int[] array) {
		Arrays.sort(array);
		String max = String.valueOf(array[array.length - 1]);
		return max;
	}

	/**
	 * Rebuilds the whole map layer: installs the camera, marker and info-window listeners, removes
	 * old markers, moves the camera when a new location is in play, and adds one marker per flyer
	 * entry that has coordinates.
	 */
	public final void updateMapMarkers() {
		googleMap.setLocationSource(new MyLocationSource());

		googleMap
				.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

					@Override
					public void onCameraChange(CameraPosition position) {
						cameraPosition = position;
						if (!mapMoving) {
							// Debounce: each camera change schedules a search half a second later
							// unless the user is still dragging, in which case onMoveStart has
							// already removed pending runs.
							handler.postDelayed(moveMarkersRunnable, 500);
						}
					}
				});
		googleMap
				.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

					@Override
					public boolean onMarkerClick(Marker marker) {
						// Returning false keeps the map's default marker behaviour, which moves
						// the camera; the flag makes the next searchAtCameraPosition ignore that
						// move.
						mapOutOfBounds = true;

						return false;
					}
				});
		// After a failed or empty search only the default position at zoom 15 is shown, with no
		// markers.
		if (noResults) {
			CameraUpdate update = CameraUpdateFactory
					.newCameraPosition(new CameraPosition(
							DefaultLocation.LATLNG, 15.0f, 0, 0));
			googleMap.moveCamera(update);

			progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
			return;
		}

		for (Marker marker : markers) {
			marker.remove();
		}

		favoriteMarkerIds.clear();
		normalMarkerIds.clear();
		markers = new ArrayList<Marker>();
		googleMap.clear();
		// The camera moves only for a fresh location or a new search centre; firstCameraMove
		// chooses animation, and resetting it to true makes every later move animated.
		if (locationPending || locationChanged) {
			moveMapCamera(firstCameraMove);
		}
		firstCameraMove = true;

		mapOutOfBounds = false;
		if (chirashiList2 == null || chirashiList2.size() == 0) {
		} else {
			for (int i = 0; i < chirashiList2.size(); i++) {

				// Entries without a latitude have no map position and are skipped.
				if (StringUtils.isEmpty(chirashiList2.get(i).getWorldLatitude())) {
					continue;
				}

				Double chirashiLatitude = Double.valueOf(chirashiList2.get(i)
						.getWorldLatitude());
				Double chirashiLongitude = Double.valueOf(chirashiList2.get(i)
						.getWorldLongitude());
				currentName = StringUtils.normalize(chirashiList2
						.get(i).getShopName());

				String shopId = chirashiList2.get(i).getShopId();

				LatLng latLng = new LatLng(chirashiLatitude, chirashiLongitude);
				if (cursor != null) {
					cursor.close();
				}

				ShufooAspApp.getInstance().getIconPathForGroup(
						chirashiList2.get(i).getGroupId());

				// The marker icon is decoded and scaled to half size for every entry; a 64 by 64
				// pixel drawable becomes 32 by 32.
				Bitmap getBitmap = BitmapFactory.decodeResource(
						this.getResources(),
						R.drawable.icon_map);

				Matrix matrix = new Matrix();
				matrix.postScale(0.5F, 0.5F);
				Bitmap bm = Bitmap.createBitmap(getBitmap, 0, 0,
						getBitmap.getWidth(), getBitmap.getHeight(), matrix,
						true);

				Marker marker = googleMap.addMarker(new MarkerOptions()
						.position(latLng)
						.title(StringUtils
								.toTitle(StringUtils.normalize(chirashiList2.get(i).getShopName())))
						.icon(BitmapDescriptorFactory.fromBitmap(bm))
						.anchor(
								DimenHelper.getFraction(this,
										R.fraction.map_anchor_x),
								DimenHelper.getFraction(this,
										R.fraction.map_anchor_y)));

				markers.add(marker);
				// The map a marker goes into depends on the favourite store at drawing time;
				// updateSelectedFavorite moves it later if that changes.
				if (FavoriteStore.isFavorite(shopId)) {
					favoriteMarkerIds.put(marker.hashCode(), shopId);
				} else {
					normalMarkerIds.put(marker.hashCode(), shopId);
				}
			}
		}

		googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter());
		googleMap
				.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

					@Override
					public void onInfoWindowClick(Marker marker) {
						// Favourite markers open the detail screen with mode 5 and pattern 9, all
						// others with mode 0 and pattern 10.
						int mode;
						int pattern;
						String shopId;
						if (favoriteMarkerIds.containsKey(marker.hashCode())) {
							mode = 5;
							pattern = 9;
							shopId = favoriteMarkerIds.get(marker.hashCode());
						} else {
							pattern = 10;
							shopId = normalMarkerIds.get(marker.hashCode());
							mode = 0;
						}

						// The shop row must already be in ShopTable from the last search; when it
						// is missing nothing opens and only a debug message is built.
						cursor = shopDao
								.query(ShopInfoListActivity.this,
										"SELECT _id,id_,name_,shopIndex_,newShop_,zipCode_,address_,tel_,url_,lat_,lng_,relatedUrl1_,relatedUrl2_,relatedUrl3_,minichira_,shopOshirase_,shopGroupId_,shopCompanyId_ FROM ShopTable WHERE id_ = ?;",
												new String[] { shopId });
						if (cursor.getCount() > 0) {
							searchMode = mode;

							shopDetails = new ArrayList<ShopDetail>(
									cursor.getCount());
							shopDetails = CursorParser
									.parseShopDetails(
											ShopInfoListActivity.this, cursor,
											searchMode, 13);

							// The shop's flyers are read from ChirashiTable and attached to the
							// first detail entry before it is sent to the detail screen.
							ArrayList<Chirashi2> chirashiList = chirashiDao
									.query(
											ShopInfoListActivity.this,
											"SELECT _id,searchType_,shopId_,shopName_,shopIndex_,groupId_,groupIdFirstShop_,categoryId_,newShop_,coupon_,id_,title_,thumb_,contentURI_,chirashiIndex_,contentId_,timeShowPermit_,publishStartTime_,publishEndTime_,publishDisplayTime_,ticker_,miniId_,miniUrl_,miniCategory_,miniTitle_,miniPubDate_,minichiraImageSmallUrl_,minichiraImageLargeUrl_,description_,niceManager_,facebookUrl_,tweetUrl_,mixiUrl_,oshiraseCount_,oshiraseTitle_,oshiraseImage_,oshiraseLinkUrl_,oshiraseBody_,oshirasePushMsg_,oshiraseStartTime_,oshiraseEndTime_,oshiraseContentId_,chirashiType_,miniImageLinkUrl_ FROM ChirashiTable WHERE shopId_ = ?",
													new String[] { shopDetails
															.get(0).getShopId() });

							shopDetails.get(0).setChirashiList(
									chirashiList);

							Intent intent = new Intent(
									ShopInfoListActivity.this,
									FavoriteInfoListActivity.class);
							intent.putExtra("pattern", pattern);

							intent.putExtra("shopDetailsInfo", shopDetails);

							startActivityForResult(intent, 0);

							// Remembered so updateSelectedFavorite can redraw this marker when the
							// detail screen returns with a changed favourite state.
							selectedMarker = marker;
							selectedShopId = shopId;
							selectedFavorite = FavoriteStore
									.isFavorite(selectedShopId);

						} else {
							if (AppConfig.DEBUG) {
								StringBuilder sb = new StringBuilder();
								sb.append(
										"@onInfoWindowClick, record of shopId=")
										.append(shopId)
										.append(" is not found on ShopTable");
							}
						}
					}
				});
	}

	/**
	 * Takes the currently visible region as the new reference bounds, marks the location as used
	 * and redraws the markers; does nothing before the map is ready.
	 */
	public final void refreshMapBounds() {
		if (googleMap == null) {
			return;
		}
		LatLngBounds newBounds = googleMap.getProjection().getVisibleRegion()
				.latLngBounds;
		if (newBounds != null) {
			visibleBounds = newBounds;
		}

		locationPending = false;
		updateMapMarkers();
	}

	public final void dismissDialog() {
		if (currentDialog != null) {
			currentDialog.dismiss();
		}
	}

	/**
	 * Handles the full shop list answer; the checks run in order: dropped state, network error,
	 * loader error code, empty list, cancelled reload, and only then the lists are stored and
	 * shown.
	 */
	public void handleShopResult(ArrayList<Chirashi2> list,
			ArrayList<FavoriteEntry> favoriteList, Exception error) {
		try {
			progressDialog = AlertDialogHelper.dismissProgress(progressDialog);

			// A result that arrives after an earlier failure only restores the empty list tab and
			// its get-list button.
			if (noResults) {
				if (isShopListTabSelected()) {
					if (footerView != null) {
						scrolling = false;
						appending = false;
						allLoaded = true;
						showResearchFooter = false;

						footerView.setVisibility(View.GONE);
					}
					showGetShopListButton();
				}
				return;
			}

			// A network error ends paging and removes the footer, then offers closing or a retry
			// that restarts the all-shop search in mode 6.
			if (error != null) {
				noResults = true;
				if (isShopListTabSelected()) {
					if (footerView != null) {
						scrolling = false;
						appending = false;
						allLoaded = true;
						showResearchFooter = false;

						footerView.setVisibility(View.GONE);
						shopListView.removeFooterView(footerView);
					}
					showGetShopListButton();
				}

				if (isDialogShowing()) {
					return;
				}
				currentDialog = AlertDialogHelper.showTwoButtonDialog(
						context,
						"",
						getResources().getString(
								R.string.message_network_non),
						getResources()
								.getString(R.string.dialog_button_close),
						new OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dismissDialog();
								inProgress = false;
							}
						},
						getResources().getString(
								R.string.dialog_button_research),
						new OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								/**
								 * 連打阻止
								 */
								if (inProgress) {
									return;
								}
								dismissDialog();
								inProgress = true;
								searchMode = 6;
								hideGetShopListButton();

								startSearch();
							}
						});
				return;
			} else if (StringUtils
					.isNotEmpty(shopKeywordLoader.getErrorCode())) {
				noResults = true;
				String message = "";
				String errorCode = shopKeywordLoader.getErrorCode();
				if ("E002".equals(errorCode)) {
					message = getResources().getString(
							R.string.message_id_e_003_09);
				} else if ("E003".equals(errorCode)) {
					message = getResources().getString(
							R.string.message_id_e_003_10);
				} else if ("E004".equals(errorCode)) {
					message = getResources().getString(
							R.string.message_id_e_003_11);
				} else {

					message = getResources().getString(
							R.string.message_id_e_003_12);
				}

				if (isDialogShowing()) {
					return;
				}
				currentDialog = AlertDialogHelper.showAlert(context, "", message,
						R.string.dialog_button_close, new OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {

								noResults = false;
								dismissDialog();
								if (shopListView != null) {
									listScrollPosition = shopListView
											.getFirstVisiblePosition();
								}
								// After the alert closes the list goes back to its state before
								// the failed search, keeping the scroll position captured just
								// above.
								resetListState();

							}
						});
				return;
			} else if (favoriteList == null || favoriteList.size() == 0) {
				noResults = true;
				if (isDialogShowing()) {
					return;
				}
				currentDialog = AlertDialogHelper.showAlert(context, "",
						R.string.message_id_i_003_02,
						R.string.dialog_button_close, new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								noResults = false;
								dismissDialog();
								// If rows are still listed they are restored at their scroll
								// position; with an empty list the get-list button is shown
								// instead.
								if (shopListView != null
										&& shopListView.getCount() != 0) {
									listScrollPosition = shopListView
											.getFirstVisiblePosition();
									resetListState();
									return;
								}
								showGetShopListButton();
							}
						});
				return;
			} else {
				// The user cancelled while loading, so the data is not used.
				if (reloading) {
					inProgress = false;
					return;
				}
			}

			// Both lists are copied before refreshShopList writes them into the database.
			chirashiList2 = new ArrayList<Chirashi2>(list);
			this.favoriteList = new ArrayList<FavoriteEntry>(
					favoriteList);

			totalCount = shopKeywordLoader.getTotalCount();

			refreshShopList();

		} catch (NullPointerException e) {
			if (AppConfig.DEBUG) {
				StringBuilder sb = new StringBuilder();
				sb.append(e).append(" [")
						.append(ShopInfoListActivity.class.getName())
						.append(".")
						.append(Thread.currentThread().getStackTrace()[3]
								.getMethodName()).append("]");
			}
		}
	}

	/**
	 * Handles a place-name lookup: keeps only entries whose getStoreName is "JP", builds a name
	 * for each and lets the user pick one in a single-choice dialog.
	 */
	public void handleGeocodeResult(ArrayList<StoreInfo> stores,
			Exception error) {
		try {
			progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
			if (noResults) {
				if (isShopListTabSelected()) {
					showGetShopListButton();
				}
				return;
			}
			if (error != null) {

				noResults = true;
				showNoResultDialog(null);
				return;
			} else if (reloading) {

				if (isShopListTabSelected()) {
					showGetShopListButton();
				}
				inProgress = false;
				return;
			}

			storeInfo = new ArrayList<StoreInfo>(stores);

			citys = new ArrayList<String>();

			if (storeInfo.isEmpty()) {
				showNoResultDialog(null);
			} else {
				ArrayList<StoreInfo> matched = new ArrayList<StoreInfo>();
				for (StoreInfo geoCode : storeInfo) {

					if ("JP".equals(geoCode.getStoreName())) {
						// getStoreId is split on commas: "A, B" gives "B", "A" gives "A", and
						// three or more parts drop the entry.
						String[] strs = geoCode.getStoreId()
								.split(",");

						if (2 == strs.length) {
							citys.add(strs[1].trim());
							matched.add(geoCode);
						} else if (1 == strs.length) {
							citys.add(strs[0].trim());
							matched.add(geoCode);
						}
					}
				}
				// storeInfo is replaced by the kept entries so an index into citys points to the
				// same place in storeInfo.
				storeInfo = matched;

				if (citys.size() == 0) {
					showNoResultDialog(null);
				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setTitle(getResources().getString(
							R.string.dialog_title_result));

					dialog.setSingleChoiceItems(
							new ArrayAdapter<String>(
									this,
									android.R.layout.simple_list_item_single_choice,
									citys), 0, mSingleChoiceListener);

					dialog.setNeutralButton(
							getResources().getString(
									R.string.dialog_button_cancel), null);

					singleChoiceDialog = dialog.create();
					singleChoiceDialog.show();
				}
			}

		} catch (NullPointerException e) {
			return;
		}
	}

	/**
	 * Choosing an item searches at once: it puts the name into the search field and starts
	 * searchSelectedLocation without an OK button.
	 */
	public OnClickListener mSingleChoiceListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {

			selectedChoice = which;
			searchEditText
					.setText(citys.get(selectedChoice));
			searchSelectedLocation();
		}

	};

	/**
	 * Handles the nearby-shop list; also serves the tapped-row lookup, where isShopIDSearch sends
	 * the user to the detail screen.
	 */
	public void handleShopListResult(ArrayList<Chirashi2> list,
			ArrayList<FavoriteEntry> favoriteList, Exception error) {
		try {
			progressDialog = AlertDialogHelper.dismissProgress(progressDialog);

			if (noResults) {
				if (isShopListTabSelected()) {
					showGetShopListButton();
				}
				return;
			}

			if (error != null) {
				noResults = true;
				// A failed lookup for a tapped shop opens the detail screen with pattern 6 and
				// error code 1 so the failure is shown there.
				if (isShopIDSearch) {
					inProgress = false;

					Intent intent = new Intent(ShopInfoListActivity.this, FavoriteInfoListActivity.class);
					intent.putExtra("pattern", 6);
					intent.putExtra("errorCd", 1);
					intent.putExtra("shopId", shopId);
					startActivity(intent);

					isShopIDSearch = false;
					return;
				}

				if (isMapTabSelected()) {
					showNoResultDialog(new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog();
							inProgress = false;
						}

					});
				} else {
					if (isDialogShowing()) {
						return;
					}
					currentDialog = AlertDialogHelper.showAlert(context, "",
							R.string.message_shop_non,
							R.string.dialog_button_close, new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dismissDialog();
									hideGetShopListButton();
								}

							}, null);
				}
				return;
			} else {
				// While a reload is cancelled the data is not stored; only the list button is
				// hidden.
				if (reloading) {

					if (isShopListTabSelected()) {
						hideGetShopListButton();
					}
				} else {

					this.favoriteList = new ArrayList<FavoriteEntry>(
							favoriteList);
					chirashiList2 = list;
					refreshShopList();

					// For keyword and all-shop searches, for appended nearby pages and on the map
					// tab, inProgress is left set here; otherwise it is cleared below.
					if (1 == searchMode || 6 == searchMode) {
						return;
					}

					if ((!isShopIDSearch && searchMode == 0 && appending)) {
						return;
					}

					if (isMapTabSelected()) {
						return;
					}
				}
				inProgress = false;
			}
		} catch (NullPointerException e) {
			return;
		}
	}

	/**
	 * Handles the flyer search used for the map: places markers, then requests the shop details
	 * for all returned shop ids.
	 */
	public void handleSearchResult(ArrayList<Chirashi2> list, Exception error) {
		try {
			progressDialog = AlertDialogHelper.dismissProgress(progressDialog);

			// A cancelled or failed earlier search resets the list tab to page 1 of a location
			// search and shows the get-list button.
			if (reloading || noResults) {
				if (isShopListTabSelected()) {
					inProgress = true;
					searchMode = 0;
					pageNumber = 1;
					appending = false;
					reloading = false;
					locationPending = true;
					noResults = false;
					showResearchFooter = false;
					showGetShopListButton();
				}
				inProgress = false;
				return;
			}
			// A network error on the map offers a retry; when that dialog is dismissed the current
			// view is redrawn unless the camera had already left its bounds.
			if (error != null) {
				if (isMapTabSelected()) {
					noResults = true;

					if (isDialogShowing()) {
						return;
					}
					currentDialog = AlertDialogHelper.showTwoButtonDialog(
							context,
							"",
							getResources().getString(
									R.string.message_network_non),
							getResources().getString(
									R.string.dialog_button_close),
							new OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									noResults = false;
									dismissDialog();
								}
							},
							getResources().getString(
									R.string.dialog_button_research),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									/**
									 * 連打阻止
									 */
									if (inProgress) {
										return;
									}
									inProgress = true;
									noResults = false;
									dismissDialog();
									hideGetShopListButton();
									startLocationSearch();
								}
							},
							new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									inProgress = false;
									if (mapOutOfBounds) {
										mapOutOfBounds = false;
									} else {
										refreshMapBounds();
									}
								}
							});
				}
				return;
			} else if (list == null || list.size() == 0) {
				// An empty answer on the map recentres on the current location and draws an empty
				// marker layer.
				if (isMapTabSelected()) {
					reloading = false;
					cameraLatitude = currentLatitude;
					cameraLongitude = currentLongitude;
					centerLatLng = new LatLng(cameraLatitude, cameraLongitude);
					mapOutOfBounds = false;
					updateMapMarkers();
				} else {
					noResults = true;
					if (isDialogShowing()) {
						return;
					}
					currentDialog = AlertDialogHelper.showAlert(context, "",
							R.string.message_id_i_003_02,
							R.string.dialog_button_close,
							new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									noResults = false;
									dismissDialog();
									if (shopListView != null) {
										listScrollPosition = shopListView
												.getFirstVisiblePosition();
									}
									resetListState();
								}
							});
				}
				return;
			} else {
				if (reloading) {

					// A cancelled first search resets every coordinate to the default position and
					// rebuilds the map fragment.
					if (locationPending) {
						reloading = false;
						cameraLatitude = 34.4015232;
						cameraLongitude = 132.4734083;
						centerLatLng = new LatLng(cameraLatitude,
								cameraLongitude);
						currentLatitude = cameraLatitude;
						currentLongitude = cameraLongitude;
						mapOutOfBounds = false;
						setupMapFragment();
					}

					return;
				}
			}

			chirashiList2 = new ArrayList<Chirashi2>(list);
			totalCount = shopList1Parser
					.getAvailableCount();

			if (isMapTabSelected()) {
				// The map centres on the first result unless the camera had moved out of its
				// bounds, in which case the user's view is kept.
				if (!mapOutOfBounds) {
					currentLatitude = Double.valueOf(chirashiList2.get(0)
							.getWorldLatitude());
					currentLongitude = Double.valueOf(chirashiList2
							.get(0).getWorldLongitude());
					centerLatLng = new LatLng(currentLatitude, currentLongitude);
				}
				updateMapMarkers();
			}
			StringBuilder sb = new StringBuilder();
			// The shop ids are joined with commas, for example "101,205,307", and passed to
			// ShopDetailParser in one request.
			for (int i = 0; i < list.size(); i++) {
				sb.append(chirashiList2.get(i).getShopId());
				if (i != list.size() - 1) {
					sb.append(",");
				}
			}
			String shopidList = sb.toString();
			chirashi2Parser = new ShopDetailParser(this,
					searchMode);
			try {
				chirashi2Parser.setShopId(shopidList);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		} catch (NullPointerException e) {
			return;
		}
	}

	/**
	 * Returns to the search mode in use before the failed search and clears the keyword; paging
	 * state is reset only when no page is being appended.
	 */
	public final void resetListState() {

		searchMode = previousSearchMode;
		searchKeyword = "";
		searchEditText.setText("");
		isShopIDSearch = false;
		locationPending = true;
		if (!appending) {
			appending = false;
			allLoaded = false;
			pageNumber = 1;
			showResearchFooter = false;
		}
		scrolling = false;
		noResults = false;
		inProgress = false;
		firstLaunch = false;
		reloading = false;


		// The list is rebuilt only when it exists and holds every match; the footer is removed,
		// the adapter replaced and the saved scroll position restored.
		if (shopListView == null || shopList.size() != totalCount) {
			return;
		}
		shopListView.removeFooterView(footerView);
		if (footerView.getVisibility() == View.VISIBLE) {
			footerView.setVisibility(View.GONE);
		}
		hideGetShopListButton();
		shopListView.setAdapter(createShopAdapter());
		shopListView.setSelection(listScrollPosition);
	}


	/**
	 * Inflates the loading footer once and reuses it; updateFooter and resetSearchState may
	 * replace or drop it.
	 */
	public final View getLoadFooterView() {
		if (footerView == null) {
			footerView = getLayoutInflater().inflate(
					R.layout.asp_shop_list_footer_load, null);
			footerView.setOnClickListener(null);
		}
		return footerView;
	}

	public final ListView getOrCreateShopListView() {
		if (shopListView == null) {
			shopListView = (ListView) this
					.findViewById(R.id.shopList);
		}
		return shopListView;
	}

	/**
	 * Holds the subviews of a list row so a recycled row does not need findViewById again.
	 */
	public static class ViewHolder {
		public View rootView;
		public ImageView starView;
		public TextView shopNameView;
		public TextView shopIdView;
		public TextView addressView;
	}

	/**
	 * 店舗一覧画面 UI更新
	 */
	public final void refreshShopList() {

		// A cancelled load only shows the get-list button; the database is left untouched.
		if (reloading) {
			if (isShopListTabSelected()) {
				showGetShopListButton();
			}
			inProgress = false;
			return;
		}

		/** テーブルにインサートする **/
		if (!appending) {
			DatabaseManager.clearTables();
			DatabaseManager.clearCache();
		}
		SQLiteDatabase sqLiteDatabase = DatabaseManager.openDatabase();
		// Both inserts share one transaction; if either throws, setTransactionSuccessful is
		// skipped and endTransaction rolls both back.
		sqLiteDatabase.beginTransaction();
		try {
			chirashiDao.insertAll(chirashiList2, sqLiteDatabase);
			shopDao.insertAll(favoriteList, sqLiteDatabase);
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			sqLiteDatabase.endTransaction();
			DatabaseManager.closeDatabase();
		}
		progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
		// When a row was tapped, the stored shop and its flyers are sent to the detail screen; if
		// the shop is missing, the normal list update below runs instead.
		if (isShopIDSearch) {
			/** カーソルでテーブルから取得する **/
			cursor = shopDao
					.query(this,
							"SELECT _id,id_,name_,shopIndex_,newShop_,zipCode_,address_,tel_,url_,lat_,lng_,relatedUrl1_,relatedUrl2_,relatedUrl3_,minichira_,shopOshirase_,shopGroupId_,shopCompanyId_ FROM ShopTable WHERE id_ = ?;",
									new String[] { shopId });
			if (cursor.getCount() == 0) {
			} else {
				shopDetails = new ArrayList<ShopDetail>(cursor.getCount());
				shopDetails = CursorParser
						.parseShopDetails(this, cursor, searchMode, 13);

				ArrayList<Chirashi2> chirashiList = chirashiDao
						.query(this,
								"SELECT _id,searchType_,shopId_,shopName_,shopIndex_,groupId_,groupIdFirstShop_,categoryId_,newShop_,coupon_,id_,title_,thumb_,contentURI_,chirashiIndex_,contentId_,timeShowPermit_,publishStartTime_,publishEndTime_,publishDisplayTime_,ticker_,miniId_,miniUrl_,miniCategory_,miniTitle_,miniPubDate_,minichiraImageSmallUrl_,minichiraImageLargeUrl_,description_,niceManager_,facebookUrl_,tweetUrl_,mixiUrl_,oshiraseCount_,oshiraseTitle_,oshiraseImage_,oshiraseLinkUrl_,oshiraseBody_,oshirasePushMsg_,oshiraseStartTime_,oshiraseEndTime_,oshiraseContentId_,chirashiType_,miniImageLinkUrl_ FROM ChirashiTable WHERE shopId_ = ?",
										new String[] { shopDetails.get(0)
												.getShopId() });

				shopDetails.get(0)
						.setChirashiList(chirashiList);

				Intent intent = new Intent(ShopInfoListActivity.this,
						FavoriteInfoListActivity.class);
				intent.putExtra("pattern", 6);
				intent.putExtra("shopDetailsInfo", shopDetails);

				ActivityHelper.prepareIntent(intent);

				startActivityForResult(intent, 0);

				isShopIDSearch = false;
				return;
			}
		}
		// On the map tab the stored data is only drawn as markers; the list is not touched.
		if (isMapTabSelected()) {
			if (googleMap == null) {
				return;
			}
			updateMapMarkers();
			return;
		}

		// Next page by key: rows with _id above the largest id on the last page, 30 at a time; a
		// last page ending at id 60 loads ids 61 to 90. The left join with the user's favourite
		// table adds favoriteRegisterCd as '1' or '0'.
		if (appending) {
			String sql = String
					.format("SELECT ( CASE WHEN F.shopId_ IS NULL THEN '0' WHEN F.shopId_ IS NOT NULL THEN '1' ELSE '0' END) AS favoriteRegisterCd, S._id,  S.id_,  S.name_,  S.address_,  S.shopGroupId_,  S.shopCompanyId_ FROM ShopTable S LEFT OUTER JOIN %s F ON S.id_ = F.shopId_ WHERE S._id > ? GROUP BY S.id_ ORDER BY S._id LIMIT 30;",
							LoginLogic.getInstance()
									.getFavoriteTable());

			int arrayLength = pageShops.size();
			int[] idArray = new int[arrayLength];

			for (int i = 0; i < pageShops.size(); i++) {
				// Rows without a row id keep the array default of 0, so they never raise the
				// maximum.
				if (StringUtils.isNotEmpty(pageShops.get(i).getRowId()))
					idArray[i] = Integer.valueOf(pageShops.get(i).getRowId());

			}
			if (arrayLength != 0) {
				String max = findMaxIdString(idArray);
				this.cursor = shopDao.query(this, sql, new String[] { max });
				if (cursor.getCount() != 0) {
					// Passes the current list size as the start position so new entries continue
					// the numbering.
					int position = shopList == null ? 0 : shopList.size();
					pageShops = CursorParser.parseShopEntries(this, cursor, position);

					for (int i = 0; i < pageShops.size(); i++) {
						shopList.add(pageShops.get(i));
					}
				}
				if (shopAdapter != null) {
					shopAdapter.notifyDataSetChanged();
				}
			}
		} else {
			// This first query only checks that ShopTable has rows; the joined query below reads
			// the page that is shown.
			String sql = "SELECT _id,id_,name_,shopIndex_,newShop_,zipCode_,address_,tel_,url_,lat_,lng_,relatedUrl1_,relatedUrl2_,relatedUrl3_,minichira_,shopOshirase_,shopGroupId_,shopCompanyId_ FROM ShopTable ORDER BY _id ASC  LIMIT 30;";
			cursor = shopDao.query(this, sql,
					null);
			if (cursor.getCount() != 0) {
				sql = String
						.format("SELECT ( CASE WHEN F.shopId_ IS NULL THEN '0' WHEN F.shopId_ IS NOT NULL THEN '1' ELSE '0' END) AS favoriteRegisterCd, S._id,  S.id_,  S.name_,  S.address_,  S.shopGroupId_,  S.shopCompanyId_ FROM ShopTable S LEFT OUTER JOIN %s F ON S.id_ = F.shopId_ GROUP BY S.id_ ORDER BY S._id LIMIT 30;",
								LoginLogic.getInstance()
										.getFavoriteTable());

				cursor = shopDao.query(this, sql, null);
				if (cursor.getCount() != 0) {
					pageShops = CursorParser
							.parseShopEntries(this, cursor, 0);

					shopList = new ArrayList<ShopEntry>();
					shopList.addAll(pageShops);

					// The footer is added before setAdapter, which older ListView versions
					// require, and the activity receives scroll events to load more pages.
					shopListView = (ListView) findViewById(R.id.shopList);
					shopListView
							.addFooterView(getLoadFooterView());
					shopListView.setOnScrollListener(this);
					shopListView.setFocusable(false);
					// 店舗タップ処理
					shopListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								// A tap reads the shop id from the row's hidden id text, sets
								// isShopIDSearch and asks for that shop's details; refreshShopList
								// then opens the detail screen.
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {

									/**
									 * 連打阻止
									 */
									if (inProgress) {
										return;
									}
									inProgress = true;
									reloading = false;
									refreshPosition = position;

									isShopIDSearch = true;
									noResults = false;
									try {

										chirashi2Parser = new ShopDetailParser(
												ShopInfoListActivity.this,
												searchMode);
										TextView text = (TextView) view
												.findViewById(R.id.shopSearch_ShopId);
										shopId = text.getText().toString();

										chirashi2Parser
												.setShopId(shopId);
									} catch (MalformedURLException e) {
										e.printStackTrace();
									} catch (NullPointerException e) {
										return;
									}
								}
							});
					shopListView.setAdapter(createShopAdapter());

					footerView.setVisibility(View.GONE);
				}
			}
		}
		// When every match is listed, paging stops and the footer is removed; otherwise onScroll
		// may ask for the next page.
		if (totalCount == shopList.size()) {
			scrolling = false;
			appending = false;
			allLoaded = true;
			showResearchFooter = false;
			footerView.setVisibility(View.GONE);

			hideGetShopListButton();

			removeFooterView2();
			shopAdapter.notifyDataSetChanged();
			return;
		} else {
			scrolling = false;
			allLoaded = false;
		}
		appending = false;
		hideGetShopListButton();
	}

	/**
	 * No-op on the map tab, where the button is not part of the layout shown.
	 */
	public final void hideGetShopListButton() {
		if (isMapTabSelected()) {
			return;
		}
		if (((TextView) findViewById(R.id.getShopListButton))
				.getVisibility() == View.VISIBLE) {
			findViewById(R.id.getShopListButton).setVisibility(View.GONE);
		}
	}

	/**
	 * Renders every info window with one view inflated once; it shows the marker title and a star
	 * that is on for shops in favoriteMarkerIds.
	 */
	public class MapInfoWindowAdapter implements
			GoogleMap.InfoWindowAdapter {
		public final View infoView;

		public MapInfoWindowAdapter() {
			infoView = getLayoutInflater().inflate(
					R.layout.asp_shop_list_map_entry,
					null);
		}

		public final void fillInfoWindow(Marker marker, View view) {

			ImageView star = (ImageView) view
					.findViewById(R.id.mapStarview);

			// The star's visibility is decided by LoginLogic before its image is chosen.
			LoginLogic.getInstance().applyViewVisibility(star);

			if (favoriteMarkerIds.containsKey(marker.hashCode())) {
				star.setImageResource(R.drawable.asp_star_on);
			} else {
				star.setImageResource(R.drawable.asp_star_off);
			}

			TextView textView = (TextView) view
					.findViewById(R.id.mapShopName);
			textView.setText(marker.getTitle());

		}

		@Override
		public View getInfoWindow(Marker marker) {
			fillInfoWindow(marker, infoView);
			return infoView;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
	}

	/**
	 * Gives the map's my-location layer a single fixed position on activation: the device
	 * coordinates while locationPending, else the camera coordinates, with 100 m accuracy; no
	 * later updates are pushed, so deactivate has nothing to stop.
	 */
	public class MyLocationSource implements LocationSource {

		@Override
		public void activate(OnLocationChangedListener listener) {
			Location location = new Location("MyLocation");
			if (locationPending) {
				location.setLatitude(currentLatitude);
				location.setLongitude(currentLongitude);
			} else {
				location.setLatitude(cameraLatitude);
				location.setLongitude(cameraLongitude);
			}
			location.setAccuracy(100);
			listener.onLocationChanged(location);
		}

		@Override
		public void deactivate() {
		}
	}

	/**
	 * Called when the map fragment's map is ready: sets up the map type and gestures, moves to the
	 * last fix or the default position, and either redraws after a failure or starts a location
	 * search.
	 */
	@Override
	public void onMapReady(final GoogleMap map) {

		googleMap = map;

		if (googleMap != null) {
			googleMap.clear();
		}
		MapsInitializer.initialize(this);

		int maptype = GoogleMap.MAP_TYPE_NORMAL;
		if (googleMap == null) {
			return;
		}

		googleMap.setMapType(maptype);
		googleMap.setIndoorEnabled(false);

		CameraUpdate update = CameraUpdateFactory
				.newCameraPosition(new CameraPosition(
						this.mapCenter == null ? DefaultLocation.LATLNG
								: this.mapCenter, getMapZoom(), 0, 0));
		googleMap.moveCamera(update);
		final UiSettings settings = googleMap.getUiSettings();
		settings.setZoomControlsEnabled(true);
		settings.setZoomGesturesEnabled(true);
		settings.setRotateGesturesEnabled(true);
		mapOutOfBounds = false;
		firstCameraMove = false;
		searchMode = 0;
		// After a failed or location-less start the map is only drawn with the current bounds; no
		// new search runs.
		if (noResults) {
			refreshMapBounds();
			return;
		}
		startLocationSearch();
	}

	/**
	 * Keeps the user's zoom only when a location has been used, a centre exists and the camera has
	 * left its bounds; in every other case the zoom is 15.
	 */
	public final float getMapZoom() {
		if ((googleMap != null) && (!locationPending)
				&& (centerLatLng != null) && (mapOutOfBounds)) {
			return googleMap.getCameraPosition().zoom;
		}

		return 15.0f;
	}

	/**
	 * Connects the fragment's move events to the debounce state and asks for the map; onMapReady
	 * runs when it is available.
	 */
	public void setupMapFragment() {
		AspMapFragment fragment = (AspMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);

		fragment.setMapListener(new MapContainerView.MapListener() {
			@Override
			public void onMapEvent() {
			}

			@Override
			public void onMoveStart() {
				handler.removeCallbacks(moveMarkersRunnable);
				mapMoving = true;
			}

			@Override
			public void onMoveEnd() {
				mapMoving = false;
			}
		});

		fragment.getMapAsync(this);
	}

	/**
	 * Before any centre exists the camera goes to the default coordinates, which also become
	 * centerLatLng; later it goes to the search coordinates.
	 */
	public final void moveMapCamera(boolean animated) {
		final LatLng latLng;
		if (centerLatLng == null) {
			latLng = new LatLng(34.4015232, 132.4734083);
			centerLatLng = latLng;
		} else {
			latLng = new LatLng(searchLatitude, searchLongitude);
		}
		final CameraUpdate update = CameraUpdateFactory
				.newCameraPosition(new CameraPosition.Builder().target(latLng)
						.zoom(getMapZoom()).build());

		if (animated) {
			googleMap.animateCamera(update);
		} else {
			googleMap.moveCamera(update);
		}

	}

	/**
	 * Runs after the camera settles: searches again only when the camera target has left the
	 * stored reference bounds. It does nothing while a dialog is open or the map is moving, and it
	 * skips one call after a marker tap.
	 */
	public final void searchAtCameraPosition() {
		if (this.isDialogShowing()) {
			return;
		}
		if (this.mapMoving) {
			return;
		}
		if (this.mapOutOfBounds) {
			this.mapOutOfBounds = false;
			return;
		}

		reloading = false;
		locationChanged = false;

		LatLng target = this.cameraPosition.target;
		cameraLatitude = target.latitude;
		cameraLongitude = target.longitude;

		LatLngBounds currentBounds = this.googleMap.getProjection()
				.getVisibleRegion().latLngBounds;
		// The first run after a location takes the current view as the reference region.
		if (locationPending) {
			visibleBounds = currentBounds;
			locationPending = false;
		}
		if ((cameraLatitude > visibleBounds.northeast.latitude)
				|| (cameraLatitude < visibleBounds.southwest.latitude)
				|| (cameraLongitude > visibleBounds.northeast.longitude)
				|| (cameraLongitude < visibleBounds.southwest.longitude)) {
			mapOutOfBounds = true;
		} else {
			// Inside the bounds, a big zoom change only replaces the reference region: with a
			// stored width of 0.02 degrees and a current width of 0.05, 0.02 × 2 = 0.04 is below
			// 0.05, so the current region is taken without a search.
			double currentWidth = Math.abs(currentBounds.northeast.longitude
					- currentBounds.southwest.longitude);
			double storedWidth = Math.abs(visibleBounds.northeast.longitude
					- visibleBounds.southwest.longitude);
			double smallWidth = Math.min(currentWidth, storedWidth);
			double largeWidth = Math.max(currentWidth, storedWidth);
			if (smallWidth * 2.0 < largeWidth) {
				visibleBounds = currentBounds;
			}
		}

		// Out of bounds: the current view becomes the reference and shops near the camera target
		// are loaded in location mode.
		if (mapOutOfBounds) {
			visibleBounds = currentBounds;
			this.centerLatLng = new LatLng(cameraLatitude, cameraLongitude);
			firstCameraMove = false;
			searchMode = 0;
			showLoadingDialog(true);
			this.shopList1Parser = new ShopListParser(this, searchMode);
			this.centerLatLng = new LatLng(cameraLatitude, cameraLongitude);
			try {
				this.shopList1Parser.loadNearby(cameraLatitude,
						cameraLongitude, this.pageNumber);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Clears all search and paging state and the cached lists before switching to the map tab, and
	 * drops the footer so the list later creates a new one.
	 */
	public final void resetSearchState() {
		isShopIDSearch = false;
		locationPending = true;
		pageNumber = 1;

		appending = false;
		allLoaded = false;
		showResearchFooter = false;
		noResults = false;
		inProgress = false;
		firstLaunch = false;
		reloading = false;
		scrolling = false;
		chirashiList2 = new ArrayList<Chirashi2>();
		favoriteList = new ArrayList<FavoriteEntry>();
		shopList = new ArrayList<ShopEntry>();

		if (this.shopListView == null || this.footerView == null) {
			return;
		}
		removeFooterView2();
		this.footerView = null;
	}

	/**
	 * Searches near the place picked in the lookup dialog; getStoreCode and getStoreAddress are
	 * parsed as latitude and longitude, so text that is not a number throws NumberFormatException.
	 */
	public void searchSelectedLocation() {

		singleChoiceDialog.dismiss();

		showLoadingDialog(false);

		reloading = false;

		currentLatitude = Double.valueOf(storeInfo.get(selectedChoice)
				.getStoreCode());
		currentLongitude = Double.valueOf(storeInfo.get(selectedChoice)
				.getStoreAddress());

		searchLatitude = currentLatitude;
		searchLongitude = currentLongitude;

		shopList1Parser = new ShopListParser(this,
				searchMode);
		try {
			shopList1Parser.loadNearby(currentLatitude, currentLongitude, pageNumber);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the no-result alert unless another dialog is already open; the listener may be null.
	 */
	public final void showNoResultDialog(OnClickListener listener) {
		if (isDialogShowing()) {
			return;
		}
		currentDialog = AlertDialogHelper.showAlert(context, "",
				R.string.message_id_i_004_05,
				R.string.dialog_button_close, listener);
	}

	/**
	 * Gets a location in two ways at once: network updates requested on the UI thread, and a timer
	 * that falls back to the newest last-known fix. Whichever reaches ShopLocationListener first
	 * cancels the other.
	 */
	public final void requestLocation() {
		// Without the permission, a request with code 9 is made and the method returns;
		// onRequestPermissionsResult calls it again when it is granted.
		if (!PermissionUtils.requestPermissionIfNeeded(this,
				android.Manifest.permission.ACCESS_FINE_LOCATION,
				9)) {
			return;
		}

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		final Handler uiHandler = new Handler();
		new Thread() {
			public void run() {

				locationListener = new ShopLocationListener(locationManager);

				cancelLocationTimer();
				locationTimer = new Timer();
				// The timer first runs after 500 ms while locationPending is true, else at once,
				// then every 10 seconds until cancelled.
				locationTimer.schedule(new TimerTask() {
					public void run() {
						locationManager.removeUpdates(locationListener);
						try {
							Location best = null;
							Location gpsLocation = locationManager
									.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							Location networkLocation = locationManager
									.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

							// With no last-known fix from either provider the thrown exception
							// leads to the location-off dialog below.
							if (gpsLocation == null && networkLocation == null) {
								throw new NullPointerException();
							} else if (gpsLocation != null
									&& networkLocation != null) {
								// The fix with the larger time is newer: GPS at 1000 and network
								// at 2000 picks network; equal times pick GPS.
								if (gpsLocation.getTime() < networkLocation
										.getTime()) {
									best = networkLocation;
								} else {
									best = gpsLocation;
								}
							} else if (gpsLocation == null
									&& networkLocation != null) {
								best = networkLocation;
							} else {
								best = gpsLocation;
							}

							final Location chosen = best;
							// The fix is handed to the listener on the UI thread, because the
							// timer runs on its own thread.
							uiHandler.post(new Runnable() {
								public void run() {
									locationListener.onLocationChanged(chosen);
								}
							});
						} catch (final Exception e) {
							uiHandler.post(new Runnable() {
								public void run() {

									progressDialog = AlertDialogHelper
											.dismissProgress(progressDialog);

									if (isDialogShowing()) {
										return;
									}
									cancelLocationTimer();

									AlertDialogHelper
											.showAlert(context,
													"",
													R.string.message_gps_non,
													R.string.dialog_button_close,
													new OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dismissDialog();
															mapOutOfBounds = false;
														}
													});
									if (isShopListTabSelected()) {
										// On the list tab, setting reloading makes late results be
										// dropped, and the list returns to the get-list button.
										reloading = true;

										inProgress = false;
										showGetShopListButton();

										if (shopListView != null) {
											footerView
													.setVisibility(View.GONE);
											removeFooterView2();
										}

									}
								}
							});
						}
					}
				}, locationPending ? 500 : 0, 10000);
				uiHandler.post(new Runnable() {
					public void run() {
						locationManager.requestLocationUpdates(
								LocationManager.NETWORK_PROVIDER, 0, 0,
								locationListener);
					}
				});
			}
		}.start();
	}

	/**
	 * Cancels and purges the timer and clears the field so later checks see that no timer is
	 * running.
	 */
	public final void cancelLocationTimer() {
		if (locationTimer != null) {
			locationTimer.cancel();
			locationTimer.purge();
			locationTimer = null;
		}
	}

	/**
	 * Switches the list footer between the retry layout and the loading layout; if the wanted view
	 * is already found in the activity, nothing changes. Without a list or footer, a pending retry
	 * shows the get-list button instead.
	 */
	public final void updateFooter() {
		if (isMapTabSelected()) {
			return;
		}
		if (footerView != null && shopListView != null) {
			if (showResearchFooter) {

				if (findViewById(R.id.shopListResearchButton) == null) {
					if (footerView != null) {
						shopListView.removeFooterView(footerView);
					}
					footerView = getLayoutInflater().inflate(
							R.layout.asp_shop_list_footer_research, null);
					shopListView.addFooterView(footerView);
				} else {
					return;
				}

				if (footerView.getVisibility() == View.GONE) {
					footerView.setVisibility(View.VISIBLE);
				}
				findViewById(R.id.shopListResearchButton)
						.setOnClickListener(new View.OnClickListener() {
							// The retry button hides itself, then fetches the next page as an
							// append.
							public void onClick(View view) {
								showResearchFooter = false;
								updateFooter();
								appending = true;
								loadMore();
							}
						});
			} else {

				if (findViewById(R.id.shopListLoadingProgress) == null) {
					if (footerView != null) {
						shopListView.removeFooterView(footerView);
					}
					footerView = getLayoutInflater().inflate(
							R.layout.asp_shop_list_footer_load, null);
					shopListView.addFooterView(footerView);
				} else {
					return;
				}

				if (footerView.getVisibility() == View.GONE) {
					footerView.setVisibility(View.VISIBLE);
				}
				footerView.setOnClickListener(null);
			}
		} else if (showResearchFooter) {
			showGetShopListButton();
		}
	}

	/**
	 * Walks the view tree, dropping image and background drawables from each view so they can be
	 * freed when the activity is destroyed.
	 */
	public final void cleanupView(View v) {
		if (v instanceof ImageButton) {
			ImageButton button = (ImageButton) v;
			button.setImageDrawable(null);
		} else if (v instanceof ImageView) {
			ImageView iv = (ImageView) v;
			iv.setImageDrawable(null);
		}

		v.setBackgroundDrawable(null);

		if (v instanceof ViewGroup) {
			final ViewGroup vg = (ViewGroup) v;
			int childCount = vg.getChildCount();
			for (int i = 0; i < childCount; i++) {
				cleanupView(vg.getChildAt(i));
			}
		}
		ImageCache.clear();
	}

	/**
	 * Builds the screen: registers the finish and home receivers, sizes the layout, sets up the
	 * search field and both tabs, then starts the first search according to the intent's pattern.
	 */
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle save) {
		super.onCreate(save);

		setContentView(ActivityHelper.getLayoutId());
		ActivityHelper.setup(this);

		View root = (RelativeLayout) findViewById(R.id.shopListRootview);

		// The application singleton records this class as the active screen; onStart compares
		// against it before marking the app as in the foreground.
		ShufooAspApp.getInstance().activityClass = ShopInfoListActivity.class;

		// Receivers for the "APP_FINISH" action and for the system-dialogs-closed action; both are
		// unregistered in onDestroy.
		appFinishReceiver2 = new AppFinishBroadcastReceiver();
		appFinishReceiver2.activity = this;
		IntentFilter appFinishFilter = new IntentFilter();
		appFinishFilter.addAction("APP_FINISH");
		AppFinishBroadcastReceiver.register(appFinishReceiver2.activity,
				appFinishReceiver2, appFinishFilter);

		homeReceiver2 = new HomeBroadcastReceiver();
		homeReceiver2.activity = this;
		IntentFilter homeFilter = new IntentFilter();
		homeFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		HomeBroadcastReceiver.register(homeReceiver2.activity,
				homeReceiver2, homeFilter);

		handler = new Handler();

		getIntent().getStringExtra("IS_THE_TRANSITION_FROM_SETTING_ACTIVITY");

		// Phones are locked to portrait. On tablets the list panel is as wide as the shorter
		// screen side and centred: 1280 by 800 gives an 800 by 800 panel, 800 by 1280 gives 800 by
		// 1280.
		if (!PermissionUtils.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();

			screenWidth = display.getWidth();
			screenHeight = display.getHeight();

			screenWidth = Math.min(screenWidth, screenHeight);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					screenWidth, screenHeight);

			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

			View shopListParent = findViewById(R.id.shopListLayout);
			shopListParent.setLayoutParams(params);
		}

		View rl = root.findViewById(R.id.shopListHeader);

		searchEditText = (EditText) findViewById(R.id.editText);
		// The hint text is appended to the field's editable text, then an image span covers its
		// first character so a drawable appears in front of the hint; the field text is cleared
		// again afterwards.
		searchHint = (SpannableStringBuilder) searchEditText.getText();
		searchHint.append(getResources().getString(R.string.shop_search_hint));

		searchHintSpan = new ImageSpan(this, R.drawable.rupe);
		searchHint.setSpan(searchHintSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		searchEditText.setHint(searchHint);
		searchEditText.setText("");
		searchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {
					EditText searchEditText = (EditText) findViewById(R.id.editText);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							searchEditText.getWindowToken(), 0);
				}
			}
		});


		searchEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// An IME action arrives without a key event, a hardware enter key sends down and
				// up; acting on null or key-up runs the search once per press.
				if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
					locationChanged = true;

					if (storeInfo != null) {
						storeInfo.clear();
						searchKeyword = "";
					}

					// No new search starts while a page is being appended.
					if (appending) {
						return false;
					}
					pageNumber = 1;

					if (shopListView != null && footerView != null) {
						shopListView.removeFooterView(footerView);
					}
					searchKeyword = searchEditText.getText()
							.toString();
					previousSearchMode = searchMode;

					// A non-empty keyword searches in mode 1, an empty field lists all shops in
					// mode 6; on the map tab mode 7 looks up the typed place name instead.
					if (StringUtils
							.isNotEmpty(searchKeyword)) {
						searchMode = 1;
					} else {
						searchMode = 6;
					}

					reloading = false;
					noResults = false;
					dismissDialog();

					if (isMapTabSelected()) {
						searchMode = 7;
						noResults = false;
						startLocationSearch();
					} else {
						hideGetShopListButton();
						startSearch();
					}
				}
				return true;
			}
		});

		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();

		final View shopTabView = inflater.inflate(
				R.layout.asp_shop_tab_button, null);
		final View mapTabView = inflater.inflate(
				R.layout.asp_shop_tab_button, null);

		final Resources resources = getResources();
		if (resources.getBoolean(R.bool.isPhone)) {
			ImageView shopTabImage = (ImageView) shopTabView
					.findViewById(R.id.tabbtn);
			shopTabImage.setImageResource(R.drawable.tabwidget_selecter_0);
			ImageView mapTabImage = (ImageView) mapTabView
					.findViewById(R.id.tabbtn);
			mapTabImage.setImageResource(R.drawable.tabwidget_selecter_1);
		} else {
			final View shopTabButton = shopTabView
					.findViewById(R.id.tabbtn);
			shopTabButton
					.setBackgroundResource(R.drawable.tabwidget_selecter_0);
			final View mapTabButton = mapTabView
					.findViewById(R.id.tabbtn);
			mapTabButton
					.setBackgroundResource(R.drawable.tabwidget_selecter_1);
		}

		final TabHost.TabSpec shopListTabSpec = tabHost.newTabSpec("shopList");
		shopListTabSpec.setIndicator(shopTabView);
		shopListTabSpec.setContent(R.id.tabShopList0);
		tabHost.addTab(shopListTabSpec);

		final TabHost.TabSpec mapTabSpec = tabHost.newTabSpec("map");
		mapTabSpec.setIndicator(mapTabView);
		mapTabSpec.setContent(R.id.tabShopList1);
		tabHost.addTab(mapTabSpec);

		tabHost.setCurrentTab(0);
		// Selecting the list tab restarts the activity without animation; selecting the map tab
		// resets the search state and sets up the map.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if ("shopList".equals(tabId)) {
					finish();
					startActivity(getIntent());
					overridePendingTransition(0, 0);
				} else if ("map".equals(tabId)) {

					ShufooAspApp.getInstance().trackScreenById(
							R.string.screen_shop_map_search);

					cancelLocationTimer();

					searchEditText.setText("");

					progressDialog = AlertDialogHelper
							.dismissProgress(progressDialog);

					// With location turned off the map uses the default coordinates and noResults,
					// so onMapReady draws without searching; closing the alert then loads shops
					// near the default position.
					if (!PermissionUtils.isLocationEnabled(ShopInfoListActivity.this)) {
						pattern = 3;
						if (isDialogShowing()) {
							return;
						}
						currentDialog = AlertDialogHelper
								.showAlert(context, "",
										R.string.message_gps_non,
										R.string.dialog_button_close,
										new OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												locationChanged = false;
												noResults = false;
												dismissDialog();
												try {
													showLoadingDialog(true);
													shopList1Parser = new ShopListParser(
															ShopInfoListActivity.this,
															searchMode);
													shopList1Parser
															.loadNearby(
																	currentLatitude,
																	currentLongitude,

																	pageNumber);

												} catch (MalformedURLException e) {
													DebugLog2.logThrowable(e);
												}
											}
										});

						locationPending = true;
						noResults = true;
						currentLatitude = 34.4015232;
						currentLongitude = 132.4734083;
						searchLatitude = currentLatitude;
						searchLongitude = currentLongitude;
						centerLatLng = new LatLng(
								34.4015232,
								132.4734083);
						setupMapFragment();
					} else {
						showLoadingDialog(true);

						if (googleMap != null) {
							googleMap.clear();
						}

						isShopIDSearch = false;
						appending = false;
						reloading = false;

						locationPending = true;
						allLoaded = false;
						pageNumber = 1;
						showResearchFooter = false;

						pageShops = new ArrayList<ShopEntry>();
						shopList = new ArrayList<ShopEntry>();
						// The adapter is cleared and dropped together with the lists so no old
						// rows remain.
						if (shopAdapter != null) {
							shopAdapter.clear();
							shopAdapter = null;
						}
						resetSearchState();

						// The hint is rebuilt with the map wording and the same image span on its
						// first character.
						searchHint.clear();
						searchHint.append(getResources().getString(
								R.string.shop_search_map_hint));
						searchHint.setSpan(searchHintSpan, 0, 1,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						searchEditText.setHint(searchHint);

						setupMapFragment();
					}
				}
			}
		});

		ImageButton backButton = (ImageButton) rl
				.findViewById(R.id.button_back);
		backButton.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.VISIBLE);

		// Pattern 4 shows a no-shop alert and starts the all-shop search when it is dismissed;
		// patterns 1, 2, 3 and 99 start that search under a progress dialog at once. Both paths
		// return before the autofill setting below.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			pattern = bundle.getInt("pattern");
			inProgress = false;
			if (4 == pattern) {

				ShufooAspApp.getInstance().trackScreenById(
						R.string.screen_shop_search);

				if (isDialogShowing()) {
					return;
				}
				currentDialog = AlertDialogHelper.showAlert(context, "",
						R.string.message_shop_non,
						R.string.dialog_button_close, new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dismissDialog();
								hideGetShopListButton();
							}

						}, new OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								searchMode = 6;
								startSearch();
							}

						});
				showStartupDialog();
				return;
			} else if (1 == pattern || 2 == pattern || 3 == pattern
					|| 99 == pattern) {


				ShufooAspApp.getInstance().trackScreenById(
						R.string.screen_shop_search);

				progressDialog = AlertDialogHelper.showProgressDialog(
						context,
						progressDialog,
						"",
						R.string.message_get_data,
						R.string.dialog_button_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								reloading = true;
							}
						});

				searchMode = 6;
				hideGetShopListButton();
				startSearch();

				showStartupDialog();
				return;
			}
		}

		showStartupDialog();

		// From API level 26 the whole window and its children are excluded from autofill.
		if (Build.VERSION.SDK_INT >= 26)
			getWindow().getDecorView()
					.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);


		// Without a recognised pattern the screen starts with the all-shop search.
		searchMode = 6;
		startSearch();

		ShufooAspApp.getInstance().trackScreenById(R.string.screen_shop_search);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuHelper.createMenu(menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * If the notice dialog was open it is closed, and NoticeDialog.isDebug is set so
	 * showStartupDialog shows it again next time.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (infoDialog != null) {
			if (infoDialog.isShowing()) {
				infoDialog.dismiss();
				NoticeDialog.isDebug = true;
			}
		}
		unregisterReceiver(appFinishReceiver2);
		unregisterReceiver(homeReceiver2);

		cleanupView(findViewById(R.id.shopListRootview));
	}

	/**
	 * Stops the location timer and network updates so no location work runs while paused, and
	 * closes the last cursor; errors while closing are ignored.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (!isFinishing()) {
			SessionManager.pause();
		}

		if (locationTimer != null) {
			locationTimer.cancel();

			locationTimer = null;
			locationManager.removeUpdates(locationListener);
		}

		try {
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 9 is the one used by requestLocation; a denial only closes the progress dialog.
		if (requestCode == 9) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				requestLocation();
			} else {
				progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
			}
		}
	}

	/**
	 * Redraws the rows when returning to the screen so star icons follow favourite changes made
	 * elsewhere.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		isShopIDSearch = false;

		if (shopAdapter != null) {
			shopAdapter.notifyDataSetChanged();
		}
		if (shopListView != null) {
			shopListView.invalidateViews();
		}
	}

	/**
	 * With intent extras present the startup notice check runs again on each resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (bundle != null) {
			showStartupDialog();
		}
	}

	/**
	 * Loads the next page when the last item, usually the footer, is visible and more matches
	 * exist: with 30 rows plus the footer, 31 items, first visible 21 and 10 visible gives 31 and
	 * triggers loadMore. scrolling stays set until the page is handled, so the same scroll does
	 * not trigger twice.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (totalItemCount != 0 && !allLoaded && !showResearchFooter
				&& !scrolling && (totalCount > shopList.size())
				&& (totalItemCount == firstVisibleItem + visibleItemCount)) {

			footerView.setVisibility(View.VISIBLE);
			appending = true;
			loadMore();
		} else {
			// Once every match is listed the footer is hidden and paging stops.
			if (shopList.size() == totalCount) {
				scrolling = false;
				appending = false;
				allLoaded = true;
				showResearchFooter = false;
				footerView.setVisibility(View.GONE);
				hideGetShopListButton();
			} else {
				scrolling = false;
				allLoaded = false;
			}
		}
	}

	/**
	 * Adapter backed by shopList itself, so rows added to that list appear after
	 * notifyDataSetChanged.
	 */
	public class ShopListAdapter extends ArrayAdapter<ShopEntry> {
		public ArrayList<ShopEntry> list;
		public LayoutInflater inflater;

		public ShopListAdapter(Context context, int viewResourceId,
				ArrayList<ShopEntry> shopOshiraseEntries) {
			super(context, viewResourceId, shopOshiraseEntries);
			list = shopOshiraseEntries;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			return super.getCount();

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ShopEntry entry = list.get(position);
			View row = convertView;
			ViewHolder holder;

			if (null == convertView) {
				row = inflater.inflate(R.layout.asp_shop_list_entry, null);

				holder = new ViewHolder();

				holder.starView = (ImageView) row
						.findViewById(R.id.starview);

				LoginLogic.getInstance().applyViewVisibility(holder.starView);
				holder.shopNameView = (TextView) row
						.findViewById(R.id.shopSearch_ShopName);
				holder.shopIdView = (TextView) row
						.findViewById(R.id.shopSearch_ShopId);
				holder.addressView = (TextView) row
						.findViewById(R.id.shopSearch_Address);
				holder.rootView = row;

				row.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImageView starView = holder.starView;
			// A new click listener is set on every bind, so a recycled star always acts on the
			// entry it now shows.
			starView.setOnClickListener(new FavoriteClickListener(entry,
					starView));

			/** お気に入り確認 **/
			boolean isfavorite = FavoriteStore.isFavorite(entry.getShopId());

			if (isfavorite) {
				holder.starView.setImageResource(R.drawable.asp_star_on);
			} else {

				holder.starView.setImageResource(R.drawable.asp_star_off);
			}

			holder.shopNameView.setText(StringUtils.normalize(entry.getName()));
			holder.shopIdView.setText(entry.getShopId());
			holder.addressView.setText(entry.getAddress());

			// Row backgrounds alternate: the first row has its own background, other even
			// positions use bg_2 and odd positions bg_1.
			if (position == 0) {
				row.findViewById(R.id.listbg).setBackgroundResource(
						R.drawable.asp_list_bg_0);
			} else if (position % 2 == 0) {
				row.findViewById(R.id.listbg).setBackgroundResource(
						R.drawable.asp_list_bg_2);
			} else {
				row.findViewById(R.id.listbg).setBackgroundResource(
						R.drawable.asp_list_bg_1);
			}

			return row;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Adds or removes a shop as favourite through FavoriteTask, showing progress; searchMode is 31
	 * while the request runs and is restored afterwards.
	 */
	public class FavoriteClickListener implements View.OnClickListener {
		public ShopEntry shop;
		public ImageView starView;

		public FavoriteClickListener(ShopEntry shop, ImageView starView) {
			this.shop = shop;
			this.starView = starView;
		}

		@Override
		public void onClick(View view) {
			// Only one favourite request at a time: the shared star field works as a lock and is
			// cleared when the request or its dialog ends.
			if (favoriteStarView != null) {
				return;
			} else {
				favoriteStarView = starView;
			}
			if (!FavoriteStore.isFavorite(shop.getShopId())) {
				// At 30 favourites no more are added; the lock stays set until that alert is
				// closed.
				if (30 == FavoriteStore.count()) {
					if (isDialogShowing()) {
						return;
					}
					currentDialog = AlertDialogHelper.showAlert(context, "",
							R.string.message_id_q_002_06,
							R.string.dialog_button_yes,
							new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dismissDialog();
									inProgress = false;
									favoriteStarView = null;
								}
							});
					return;
				}

				final String[] params = new String[] { shop.getShopId(),
						shop.getName(), shop.getAddress() };

				progressDialog = AlertDialogHelper.showProgressDialog(
						context,
						progressDialog,
						getResources().getString(
								R.string.message_favorite_add), "");

				previousSearchMode = searchMode;
				searchMode = 31;

				try {
					new FavoriteTask() {

						@Override
						public void onFinished(Exception error) {

							// The local favourite store and the star image change only when the
							// request succeeds; on failure the add-failed message is shown.
							if (error == null) {
								FavoriteStore
										.add(params);

								if (favoriteStarView != null) {
									favoriteStarView
											.setImageResource(R.drawable.asp_star_on);
								}
							} else {
								showFavoriteMessage(false);
							}

							progressDialog = AlertDialogHelper
									.dismissProgress(progressDialog);
							searchMode = previousSearchMode;
							favoriteStarView = null;
						}
					}.sendFavoriteRequest(ShopInfoListActivity.this, params[0], 1);

				} catch (Exception e) {

					showFavoriteMessage(false);

					progressDialog = AlertDialogHelper
							.dismissProgress(progressDialog);

					searchMode = previousSearchMode;

					favoriteStarView = null;
				}
				return;
			}

			previousSearchMode = searchMode;
			searchMode = 31;
			progressDialog = AlertDialogHelper.showProgressDialog(
					context,
					progressDialog,
					getResources().getString(
							R.string.message_favorite_delete), "");

			try {
				new FavoriteTask() {

					@Override
					public void onFinished(Exception error) {

						if (error == null) {
							// Removal works the same way: request type 2, and the store and star
							// change only on success.
							FavoriteStore.deleteFavorite(shop.getShopId());
							if (favoriteStarView != null) {
								favoriteStarView
										.setImageResource(R.drawable.asp_star_off);
							}
						} else {
							showFavoriteMessage(true);
						}

						progressDialog = AlertDialogHelper
								.dismissProgress(progressDialog);
						searchMode = previousSearchMode;

						favoriteStarView = null;
					}
				}.sendFavoriteRequest(ShopInfoListActivity.this, shop.getShopId(), 2);

			} catch (Exception e) {
				progressDialog = AlertDialogHelper
						.dismissProgress(progressDialog);

				searchMode = previousSearchMode;
				favoriteStarView = null;
				showFavoriteMessage(true);
			}

		}

		/**
		 * Shows the failure message for removing or for adding.
		 */
		public final void showFavoriteMessage(boolean isDel) {

			int messageId;
			if (isDel) {
				messageId = R.string.message_favorite_delete_non;
			} else {
				messageId = R.string.message_favorite_add_non;
			}
			AlertDialogHelper.showAlert(context, "", messageId, R.string.dialog_button_close, null);
		}

	}


	/*
	 * 店舗選択された時のイベント処理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the return from the detail screen. Without data the tapped row is redrawn and,
		// on RESULT_OK, the tables and cache are cleared; a "fav" key updates the map marker;
		// patterns 9, 10 and 6 close this screen.
		super.onActivityResult(requestCode, resultCode, data);

		if (data == null) {
			inProgress = false;
			isShopIDSearch = false;
			if (resultCode == Activity.RESULT_OK) {
				if (shopListView != null) {
					// Converts the adapter position to a child index: position 12 with first
					// visible 8 is child 4; calling getView with that child rebinds it, including
					// its star.
					View v = shopListView.getChildAt(refreshPosition
							- shopListView.getFirstVisiblePosition());
					shopListView.getAdapter().getView(refreshPosition, v, shopListView);
				}
				DatabaseManager.clearTables();
				DatabaseManager.clearCache();
			}
			return;
		}

		Bundle extras = data.getExtras();
		int intentPattern = extras.getInt("pattern");

		String key = extras.getString("key");
		if (StringUtils.isNotEmpty(key) && "fav".equals(key)) {
			updateSelectedFavorite();

			noResults = false;
			dismissDialog();
			return;

		}
		// Patterns 9, 10 and 6 are the ones this screen sends to the detail screen, so a result
		// carrying one of them closes this screen.
		if (9 == intentPattern
				|| 10 == intentPattern
				|| 6 == intentPattern) {

			ShopInfoListActivity.this.finish();
		}
	}

	@Override
	public void onBackPressed() {
		ScreenTransition.apply(ShopInfoListActivity.this);
		super.onBackPressed();
	}

	/**
	 * Click handler for the header buttons; it hides the keyboard first, then acts on the view id.
	 */
	public void onButton(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		int id = view.getId();
		if (id == R.id.button_infomation) {
			if (infoDialog == null || !infoDialog.isShowing()) {
				infoDialog = new NoticeDialog(this, screenWidth,
						screenHeight);
				infoDialog.show();
				NoticeDialog.isDebug = false;
			}
		} else if (id == R.id.button_back) {
			onBackPressed();
		} else if (id == R.id.button_search_GPS) {
			/**
			 * 連打阻止
			 */
			if (inProgress) {
				// The location button restarts paging from page 1 in location mode, clears the
				// keyword and searches on whichever tab is showing.
				return;
			}

			inProgress = true;

			previousSearchMode = searchMode;
			searchMode = 0;

			pageNumber = 1;
			if (shopListView != null && footerView != null) {
				shopListView.removeFooterView(footerView);
			}

			appending = false;
			reloading = false;
			locationPending = true;
			noResults = false;
			showResearchFooter = false;
			searchKeyword = "";
			searchEditText.setText("");
			if (isMapTabSelected()) {
				startLocationSearch();
			} else {
				startSearch();
			}
		}
	}

	/**
	 * Resizes the list panel the same way onCreate does for tablets, and reopens an open notice
	 * dialog with the new size.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		WindowManager w = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();

		screenWidth = d.getWidth();
		screenHeight = d.getHeight();
		screenWidth = Math.min(screenWidth, screenHeight);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				screenWidth, screenHeight);

		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		View shopListlayout = findViewById(R.id.shopListLayout);
		shopListlayout.setLayoutParams(params);
		if (infoDialog != null && infoDialog.isShowing()) {
			infoDialog.dismiss();
			infoDialog = new NoticeDialog(this, screenWidth,
					screenHeight);
			infoDialog.show();
		}

	}

	/**
	 * Runs the list search for the current searchMode. A progress dialog appears only for a first
	 * page; with no network an appended page shows the retry footer and a first page shows a retry
	 * dialog.
	 */
	public void startSearch() {


		inProgress = false;
		hideGetShopListButton();

		if (!appending || pageNumber == 1) {
			if (isShopListTabSelected()) {

				progressDialog = AlertDialogHelper.showProgressDialog(
						context,
						progressDialog,
						"",
						R.string.message_get_data,
						R.string.dialog_button_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								reloading = true;
								inProgress = false;
								showGetShopListButton();
								if (shopListView != null) {
									footerView
											.setVisibility(View.GONE);
									removeFooterView2();
								}

							}
						});

			} else if (isMapTabSelected()) {
				showLoadingDialog(true);
			}
		}
		if (PermissionUtils.isNetworkUnavailable(ShopInfoListActivity.this)) {
			if (appending) {
				showResearchFooter = true;
				updateFooter();
			}


			progressDialog = AlertDialogHelper.dismissProgress(
					progressDialog);

			if (appending) {
			} else {
				if (isDialogShowing()) {
					return;
				}

				currentDialog = AlertDialogHelper.showTwoButtonDialog(
						context,
						"",
						getResources().getString(R.string.message_network_non),
						getResources().getString(
								R.string.dialog_button_close),
						new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dismissDialog();
								inProgress = false;
								showGetShopListButton();
							}
						}, getResources().getString(
								R.string.dialog_button_research),
						new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								/**
								 * 連打阻止
								 */
								if (inProgress) {
									return;
								}

								dismissDialog();

								inProgress = true;

								hideGetShopListButton();
								startSearch();
							}
						});
			}
		} else {

			// A search already cancelled before this point stops here.
			if (reloading) {
				progressDialog = AlertDialogHelper
						.dismissProgress(progressDialog);
				return;
			}
			switch (searchMode) {
			// Mode 0 goes through requestLocation; the location listener then starts the nearby
			// search.
			case 0:
				try {
					requestLocation();
				} catch (Exception e) {
					progressDialog = AlertDialogHelper.dismissProgress(
							progressDialog);
					if (isShopListTabSelected()) {
						showResearchFooter = false;
						updateFooter();
					}

					if (isDialogShowing()) {
						return;
					}
					currentDialog = AlertDialogHelper.showAlert(context, "", R.string.message_gps_non, R.string.dialog_button_close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog();
							inProgress = false;
							mapOutOfBounds = false;
							searchMode = previousSearchMode;
						}
					});
				}
				break;


			case 1:
				try {
					shopKeywordLoader = new ShopKeywordLoader(
							ShopInfoListActivity.this, searchMode);
					// The keyword is URL-encoded in Shift_JIS before loading.
					shopKeywordLoader
							.load(URLEncoder.encode(
									searchKeyword, "Shift_JIS"),
									pageNumber);

				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException ue) {
					ue.printStackTrace();
				}
				break;

			// Mode 6 loads all shops with an empty keyword; any other mode starts nothing.
			case 6:
				shopKeywordLoader = new ShopKeywordLoader(
						ShopInfoListActivity.this, searchMode);
				try {
					shopKeywordLoader.load("", pageNumber);
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Search for the map tab: mode 7 looks up the typed place name, encoded as UTF-8, any other
	 * mode uses the device location. This no-network dialog is not stored in currentDialog, so
	 * isDialogShowing does not see it.
	 */
	public void startLocationSearch() {
		inProgress = false;
		showLoadingDialog(true);

		if (PermissionUtils.isNetworkUnavailable(ShopInfoListActivity.this)) {

			AlertDialogHelper.dismissProgress(progressDialog);


			AlertDialogHelper.showTwoButtonDialog(
					this,
					"",
					this.getString(R.string.message_network_non),
					this.getString(R.string.dialog_button_close),
					null,
					this.getString(R.string.dialog_button_research),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startLocationSearch();
						}
					});
			return;
		} else {
			try {

				// A place-name lookup needs no progress dialog here and always starts at the first
				// choice.
				if (searchMode != 7) {
					requestLocation();
				} else {
					progressDialog = AlertDialogHelper
							.dismissProgress(progressDialog);
					selectedChoice = 0;
					ShopListRequest request = new ShopListRequest(ShopInfoListActivity.this);
					try {
						request.search(URLEncoder.encode(searchKeyword, "UTF-8"));
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				progressDialog = AlertDialogHelper.dismissProgress(progressDialog);

				if (isDialogShowing() || reloading) {
					reloading = false;
					return;
				}
				currentDialog = AlertDialogHelper
						.showTwoButtonDialog(context,
								"",
								getResources().getString(
										R.string.message_network_non),
								getResources()
										.getString(
												R.string.dialog_button_close),
								new OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										noResults = false;
										dismissDialog();
									}
								},
								getResources().getString(
										R.string.dialog_button_research),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										/**
										 * 連打阻止
										 */
										if (inProgress) {
											return;
										}

										dismissDialog();
										inProgress = true;

										noResults = false;

									}
								},
								new DialogInterface.OnDismissListener() {

									@Override
									public void onDismiss(DialogInterface dialog) {

										inProgress = false;
										if (!mapOutOfBounds) {
											refreshMapBounds();
										} else {
											mapOutOfBounds = false;
										}
									}
								});
			}
		}
	}

	/**
	 * Fetches the next page after a 2 second wait in the background; a second call while the wait
	 * runs is ignored, and nothing happens once every match is listed.
	 */
	public final void loadMore() {
		scrolling = true;

		if (paginationTask != null
				&& paginationTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		if (shopList.size() >= totalCount) {
			removeFooterView2();
			return;
		} else {
			paginationTask = new AsyncTask<Long, Void, Void>() {
				@Override
				public Void doInBackground(Long... params) {
					try {
						Thread.sleep(params[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				public void onPostExecute(Void result) {
					// The page is skipped if appending was cleared or everything was loaded during
					// the wait.
					if (!appending || allLoaded) {
						return;
					}
					// pageCount is totalCount / 30 + 1 and the page is shopList.size() / 30 + 1,
					// the smaller one wins: with 75 matches and 30 listed, 3 and 2 give page 2.
					pageCount = totalCount / 30 + 1;
					if (shopList.size() < totalCount) {
						int currentPage = (shopList.size() / 30) + 1;
						pageNumber = Math.min(currentPage, pageCount);

						if (noResults) {
							paginationTask.cancel(true);
						} else {

							startSearch();
						}
					}
				}

			}.execute(2000L);
		}
	}


	/**
	 * True only while the stored alert is on screen; used to keep one alert at a time.
	 */
	public final boolean isDialogShowing() {
		return currentDialog != null && currentDialog.isShowing();
	}

	/**
	 * A pending notice is shown once; otherwise, on the first launch of the process, PageState is
	 * loaded with this activity as listener and onLoadFinished decides about the dialog.
	 */
	public final void showStartupDialog() {
		if (NoticeDialog.isDebug) {
			if (infoDialog == null) {
				infoDialog = new NoticeDialog(this,
						screenWidth, screenHeight);
				infoDialog.show();
				NoticeDialog.isDebug = false;
			}
		} else if (firstLaunch) {
			new PageState().load(this, this);
			firstLaunch = false;
		}
	}

	public final boolean isShopListTabSelected() {
		return "shopList".equals(tabHost.getCurrentTabTag());
	}

	public final boolean isMapTabSelected() {
		return "map".equals(tabHost.getCurrentTabTag());
	}

	public ShopListAdapter shopAdapter;


	/**
	 * Creates a new adapter over the current shopList and keeps it in shopAdapter.
	 */
	public final ShopListAdapter createShopAdapter() {
		shopAdapter = new ShopListAdapter(this,
				R.layout.asp_tab_page_shoplist, shopList);
		return shopAdapter;
	}

	/**
	 * Removes the loading footer, creating the list reference and the footer first if needed.
	 */
	public final void removeFooterView2() {
		getOrCreateShopListView().removeFooterView(this.getLoadFooterView());
	}

	/**
	 * Progress dialog for map searches; cancelling it marks the load as cancelled and either takes
	 * the current view as bounds and redraws, or only redraws the markers.
	 */
	public final void showLoadingDialog(final boolean rebuildMap) {
		progressDialog = AlertDialogHelper.showProgressDialog(
				context,
				progressDialog,
				"",
				R.string.message_get_data,
				R.string.dialog_button_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						reloading = true;
						locationChanged = false;
						inProgress = false;
						if (rebuildMap) {
							refreshMapBounds();
						} else {
							updateMapMarkers();
						}
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return MenuHelper.onItemSelected(item, this);
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * Receives a location fix, from the network provider or from the timer fallback, and starts
	 * the nearby search.
	 */
	public class ShopLocationListener implements LocationListener {

		public ShopLocationListener(LocationManager mLM) {
			locationManager = mLM;
		}

		@Override
		public void onLocationChanged(final Location location) {

			// The first fix wins: the timer and further updates are stopped before anything else.
			cancelLocationTimer();

			locationManager.removeUpdates(this);
			try {
				if (PermissionUtils.isLocationEnabled(ShopInfoListActivity.this)) {
					locationChanged = true;
					shopList1Parser = new ShopListParser(
							ShopInfoListActivity.this, searchMode);
					// While locationPending, the fix is taken unless a page is being appended, in
					// which case the earlier coordinates are kept so the next page matches the
					// first; otherwise the camera position is searched.
					if (locationPending) {
						if (!appending) {
							currentLatitude = location.getLatitude();
							searchLatitude = currentLatitude;

							currentLongitude = location.getLongitude();
							searchLongitude = currentLongitude;

							mapCenter = new LatLng(currentLatitude,
									currentLongitude);
						}

						shopList1Parser.loadNearby(currentLatitude, currentLongitude, pageNumber);
					} else {
						centerLatLng = new LatLng(cameraLatitude,
								cameraLongitude);
						shopList1Parser.loadNearby(cameraLatitude,
								cameraLongitude, pageNumber);
					}
				} else {
					progressDialog = AlertDialogHelper.dismissProgress(
							progressDialog);
					if (isDialogShowing()) {
						return;
					}
					currentDialog = AlertDialogHelper.showAlert(context, "", R.string.message_gps_non, R.string.dialog_button_close, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog();
							inProgress = false;
							mapOutOfBounds = false;
						}
					});
				}
			} catch (Exception e) {
				progressDialog = AlertDialogHelper
						.dismissProgress(progressDialog);

				// After a cancel the error is swallowed once and reloading is cleared.
				if (isDialogShowing() || reloading) {
					reloading = false;

					return;
				}
				currentDialog = AlertDialogHelper
						.showTwoButtonDialog(context,
								"",
								getResources().getString(
										R.string.message_network_non),
								getResources()
										.getString(
												R.string.dialog_button_close),
								new OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										noResults = false;
										if (isMapTabSelected()) {
											dismissDialog();

										}
									}
								},
								getResources().getString(
										R.string.dialog_button_research),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										/**
										 * 連打阻止
										 */
										if (inProgress) {
											return;
										}
										dismissDialog();
										inProgress = true;

										noResults = false;
										startLocationSearch();
									}
								},
								new DialogInterface.OnDismissListener() {

									@Override
									public void onDismiss(DialogInterface dialog) {

										inProgress = false;
										if (!mapOutOfBounds) {
											refreshMapBounds();
										} else {
											mapOutOfBounds = false;
										}
									}
								});

			}
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	}

	/**
	 * Hides the soft keyboard each time window focus changes; the Runnable becomes the message
	 * callback and runs on the handler's thread.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mainHandler.sendMessage(Message.obtain(mainHandler, new Runnable() {
			public void run() {

				EditText searchEditText = (EditText) findViewById(R.id.editText);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			}
		}));
	}

	/**
	 * Hides the keyboard when the list scroll state changes.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		EditText searchEditText = (EditText) findViewById(R.id.editText);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}

	/**
	 * Initialises the database helper on every start and marks the app as in the foreground only
	 * when this class is the recorded active screen; any exception closes the screen.
	 */
	@Override
	public void onStart() {
		super.onStart();

		DatabaseManager.init(this);
		try {
			if (this.getClass()
					.getName()
					.equals(ShufooAspApp.getInstance().activityClass
							.getName())) {
				AppLifecycle.setForeground(ShufooAspApp.getInstance(),
						true);
			}

		} catch (Exception e) {
			finish();
		}

	}

	/**
	 * After the detail screen, moves the selected marker between the favourite and normal maps if
	 * its favourite state changed, and shows its open info window again so the star is redrawn.
	 */
	public final void updateSelectedFavorite() {

		if (selectedMarker == null || StringUtils.isEmpty(selectedShopId)) {
			return;
		}
		if (normalMarkerIds == null) {
			return;
		}
		boolean faovirte = FavoriteStore.isFavorite(selectedShopId);
		if (selectedFavorite == faovirte) {
			return;
		}

		if (FavoriteStore.isFavorite(selectedShopId)) {
			favoriteMarkerIds.put(this.selectedMarker.hashCode(),
					selectedShopId);
			this.normalMarkerIds.remove(selectedMarker.hashCode());

		} else {
			this.favoriteMarkerIds.remove(selectedMarker.hashCode());
			this.normalMarkerIds.put(this.selectedMarker.hashCode(),
					selectedShopId);
		}

		if (this.selectedMarker.isInfoWindowShown()) {
			this.selectedMarker.showInfoWindow();
		}

	}

	/**
	 * Empties the list and shows a button that repeats the last search; modes 6 and -1 become 6,
	 * modes 1 and 0 stay, and any other mode starts nothing.
	 */
	public final void showGetShopListButton() {
		if (isMapTabSelected()) {
			return;
		}
		shopList = new ArrayList<ShopEntry>();
		if (this.shopListView != null) {
			shopList = new ArrayList<ShopEntry>();
			this.shopListView.setAdapter(createShopAdapter());
		}

		TextView view = (TextView) findViewById(R.id.getShopListButton);

		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (inProgress) {
						return;
					}
					noResults = false;
					reloading = false;
					inProgress = true;
					showResearchFooter = false;
					appending = false;
					hideGetShopListButton();
					pattern = -1;
					if ((6 == searchMode) || (-1 == searchMode)) {
						searchMode = 6;
					} else if (1 == searchMode) {

						searchMode = 1;
					} else if (searchMode == 0) {

						searchMode = 0;
					} else {

						return;
					}
					startSearch();
				}
			});
		}
	}

	/**
	 * PageState callback: on success with displayDialog set, shows the notice dialog unless one is
	 * open; a BadTokenException, thrown when the window is gone, is ignored.
	 */
	@Override
	public void onLoadFinished(Exception error, boolean displayDialog,
			ApiResponse response) {
		if (error != null)
			return;
		if (displayDialog) {
			if (infoDialog == null || !infoDialog.isShowing()) {
				try {
					infoDialog = new NoticeDialog(this, screenWidth,
							screenHeight);
					infoDialog.show();
					NoticeDialog.isDebug = false;
				} catch (WindowManager.BadTokenException ex) {
					boolean debug = AppConfig.DEBUG;
				}
			}
		}
	}

}
