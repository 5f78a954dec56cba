/*
 * Shows a shop's location on a Google map and can open a route from the device's current position
 * to the shop. onCreate reads the shop name and coordinate strings from the launching intent into
 * position and defaultLat/defaultLng. When they are absent or both zero it falls back to built-in
 * coordinates and an error alert, then asks the map fragment for its map, and onMapReady places
 * the camera and a scaled marker there. The route button runs requestLocation, which shares
 * locationManager, locationListener, locationTimer and progressDialog across a worker thread, a
 * Timer thread and the main thread until ShopLocationListener.onLocationChanged or
 * stopLocationUpdates tears them down. Lifecycle callbacks register and unregister two broadcast
 * receivers and report session and foreground state.
 */
package dravivik;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.izumi.app.chirashi.android.R;

import dravivik.receivers.AppFinishBroadcastReceiver;
import dravivik.receivers.HomeBroadcastReceiver;

import unnamed.AppLifecycle;
import unnamed.AlertDialogHelper;
import unnamed.DatabaseManager;
import unnamed.DimenHelper;
import unnamed.LayoutHelper;
import unnamed.ActivityHelper;
import unnamed.MenuHelper;
import unnamed.PermissionUtils;
import unnamed.SessionManager;
import unnamed.StringUtils;

/**
 * 店舗のアドレス情報を地図で表示する
 */
public class ShopMapActivity extends FragmentActivity implements OnMapReadyCallback
{
	/** コンテキスト. */
	public Context context = this;

	/** 画面の幅. */
	public int screenWidth;
	/** 画面の高さ. */
	public int screenHeight;

	/** お知らせ画面. */
	public NoticeDialog infoDialog;
	/**マップ. */
	public GoogleMap googleMap;
	/** 座標の情報. */
	public LatLng position;
	/** 進捗ダイアログ. */
	public ProgressDialog progressDialog;

	/** ロケーションマネージャー. */
	public LocationManager locationManager;
	/** ロケーションリスナー. */
	public ShopLocationListener locationListener = null;
	/** タイマー. */
	public Timer locationTimer;

	/** ショップ名. */
	public String shopName = "";
	/** latitude:緯度. */
	public double lat;
	/** longitude:経度. */
	public double lng;
	/** 現在の位置情報アイコンURL. */
	public String iconUrl;
	/** デフォルトの緯度. */
	public double defaultLat;
	/** デフォルトの経度. */
	public double defaultLng;

	/** ホームキー監視 BroadcastReceiver. */
	public HomeBroadcastReceiver mHomeReceiver;
	/** アプリ終了監視 BroadcastReceiver. */
	public AppFinishBroadcastReceiver mAppFinishReceiver;



	/**
	 * onCreate.
	 * @param savedInstanceState 画面情報
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(LayoutHelper.getLayoutId());
		ActivityHelper.setup(this);

		final Intent intent = getIntent();
		// A non-empty "type" extra hands the intent to PushBaseActivity.routeToNotification, and
		// the rest of setup still runs afterwards.
		if(intent != null && !TextUtils.isEmpty(intent.getStringExtra("type")))
		{
			PushBaseActivity.routeToNotification(this, intent);
		}

		defaultLat = 34.4015232;
		defaultLng = 132.4734083;
		// Recorded here so that the class-name comparison in onStart matches this screen and marks
		// the app as foreground.
		ShufooAspApp.getInstance().activityClass = ShopMapActivity.class;

		mAppFinishReceiver = new AppFinishBroadcastReceiver();
		mAppFinishReceiver.activity = this;
		final IntentFilter appFinishFilter = new IntentFilter();
		appFinishFilter.addAction("APP_FINISH");
		AppFinishBroadcastReceiver.register(mAppFinishReceiver.activity, mAppFinishReceiver, appFinishFilter);

		// ホームキー監視
		mHomeReceiver = new HomeBroadcastReceiver();
		mHomeReceiver.activity = this;
		final IntentFilter homeFilter = new IntentFilter();
		homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		HomeBroadcastReceiver.register(mHomeReceiver.activity, mHomeReceiver, homeFilter);

		// タブレット以外は縦向きに固定
		if(!PermissionUtils.isTablet(this))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			// Tablets keep any orientation, so the layout width becomes the shorter display side
			// while the height stays the display height: 1920x1200 gives 1200x1200 and 1200x1920
			// gives 1200x1920. onConfigurationChanged repeats this after rotation.
			final WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			final Display display = manager.getDefaultDisplay();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();

			screenWidth  = Math.min(screenWidth, screenHeight);

			final RelativeLayout.LayoutParams lpTest = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
			lpTest.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			findViewById(R.id.shopMapLayout).setLayoutParams(lpTest);
		}

		// 前画面に渡されたデータ取得
		final Bundle extras = getIntent().getExtras();

		// Without extras nothing identifies the shop, so the built-in coordinates are shown and
		// the close button of the network-error alert finishes the screen.
		if(extras != null)
		{
			shopName = extras.getString("shopName");

			// The built-in coordinates are kept when either string is missing or empty, and no
			// error is shown in that case.
			double tmpLat = 34.4015232;
			double tmpLng = 132.4734083;

			if(!TextUtils.isEmpty(extras.getString("lat")) && !TextUtils.isEmpty(extras.getString("lng")))
			{
				tmpLat = Double.valueOf(extras.getString("lat"));
				tmpLng = Double.valueOf(extras.getString("lng"));
			}

			// Only an exact 0.0 pair counts as an invalid location: lat "0" with lng "135.5" is
			// kept as given, while "0" and "0" fall back and show the error.
			if(0.0 == tmpLat && 0.0 == tmpLng)
			{
				defaultLat = 34.4015232;
				defaultLng = 132.4734083;
				position = new LatLng(defaultLat, defaultLng);

				// ネットワークエラーを出す
				showNetworkError();
			}
			else
			{
				defaultLat = tmpLat;
				defaultLng = tmpLng;

				position = new LatLng(defaultLat, defaultLng);
			}

			iconUrl = extras.getString("iconUrl");
		}
		else
		{
			defaultLat = 34.4015232;
			defaultLng = 132.4734083;

			position = new LatLng(defaultLat, defaultLng);

			// ネットワークエラーを出す
			showNetworkError();
		}

		// ショップ名のセット
		final LinearLayout mainLayot = (LinearLayout) findViewById(R.id.shopMapMainLayout);
		final TextView shopNameTxt = (TextView) mainLayot.findViewById(R.id.shopMapNameTxt);

		// getString may return null, and TextUtils.isEmpty covers both null and empty, leaving the
		// label unchanged.
		if(!TextUtils.isEmpty(shopName))
		{
			shopNameTxt.setText(StringUtils.toTitle(StringUtils.normalize(shopName)));
		}

		// Map setup continues asynchronously in onMapReady, after position has been fixed above.
		initMap();

		// Google analyticsのGAスクリーントラッククラス
		ShufooAspApp.getInstance().trackScreenById(R.string.screen_shop_address_map);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Matches the two registrations in onCreate; dropping either call would leave a receiver
		// registered after the activity is gone.
		unregisterReceiver(mAppFinishReceiver);
		unregisterReceiver(mHomeReceiver);

		PermissionUtils.recycleView(findViewById(R.id.shopMapRoot));

		// Cancels any route lookup still running, so the Timer and location listener do not
		// outlive the activity.
		stopLocationUpdates();
	}

	/**
	 * @see com.google.android.gms.maps.OnMapReadyCallback#onMapReady(com.google.android.gms.maps.GoogleMap)
	 */
	@Override
	public void onMapReady(GoogleMap map)
	{
		googleMap = map;
		if(null != googleMap)
		{
			// Clears any existing markers and overlays, so only the shop marker added below
			// remains.
			googleMap.clear();
		}

		MapsInitializer.initialize(this);

		if(null != googleMap)
		{
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			// インドアマップを無効
			googleMap.setIndoorEnabled(false);
			// 店舗の座標を返すLocationSourceを設定
			final MyLocationSource locationSource = new MyLocationSource();
			// The source reports defaultLat/defaultLng rather than a real fix; see
			// MyLocationSource.
			googleMap.setLocationSource(locationSource);
			// 自分の現在位置をマップ表示を無効
			googleMap.setMyLocationEnabled(false);
			// Zoom 15 with tilt and bearing 0 places the camera on the shop before the animated
			// move at the end.
			final CameraUpdate update = CameraUpdateFactory.newCameraPosition(
					new CameraPosition(position, 15, 0, 0));
			googleMap.moveCamera(update);

			// カメラ変更の処理
			googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
			{

				@Override
				public void onCameraChange(CameraPosition position)
				{
				}
			});

			// マーカーアイコンの変更
			Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_map);

			// アイコン画像を縮小して利用
			Matrix matrixIcon = new Matrix();
			// Halves both sides, so an 80x100 resource becomes 40x50; filtering is turned on to
			// smooth the downscale.
			matrixIcon.postScale(0.5f, 0.5f);
			icon = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), matrixIcon, true);

			// コントロールの設定
			final UiSettings uiSettings = googleMap.getUiSettings();
			uiSettings.setZoomControlsEnabled(true);
			uiSettings.setZoomGesturesEnabled(true);
			uiSettings.setRotateGesturesEnabled(true);
			// The anchor fractions from resources choose which point of the icon, as fractions of
			// its width and height, sits on position.
			googleMap.addMarker(new MarkerOptions().position(position)
					.icon(BitmapDescriptorFactory.fromBitmap(icon))
					.anchor(DimenHelper.getFraction(this, R.fraction.map_anchor_x),
					DimenHelper.getFraction(this, R.fraction.map_anchor_y)));

			// 指定した座標に戻す
			moveToPosition(true);
		}
	}

	/**
	 * 地図を初期化する.
	 */
	public void initMap()
	{
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
	}

	/**
	 * 指定した座標に戻す.
	 *
	 * @param animate trueの場合、アニメーションを表示する
	 */
	public final void moveToPosition(boolean animate)
	{
		// Uses zoom 15 to match the initial camera. It needs googleMap, which is only set once
		// onMapReady has run.
		final CameraUpdate update = CameraUpdateFactory.newCameraPosition(
				new CameraPosition.Builder().target(position).zoom(15).build());

		if(animate)
		{
			googleMap.animateCamera(update);
		}
		else
		{
			googleMap.moveCamera(update);
		}
	}


	/**
	 * onButton.
	 * @param v view
	 */
	public void onButton(View v)
	{
		switch(v.getId())
		{
			// 戻る
			case R.id.button_back:
				this.finish();
				break;

			// ルート検索ボタン
			case R.id.button_rootSearch:
				requestLocation();
				break;

			// 所在地地点に戻るボタン
			case R.id.button_shopMapPosBack:
				moveToPosition(true);
				break;

			// インフォメーションボタン
			case R.id.button_infomation:

				// A dialog already on screen is left as it is rather than stacked with a second
				// one.
				if(infoDialog != null && infoDialog.isShowing())
				{
					break;
				}
				// Takes the sizes measured in onCreate or onConfigurationChanged, and the dialog
				// is rebuilt if those change while it is showing.
				infoDialog = new NoticeDialog(this, screenWidth, screenHeight);
				infoDialog.show();
				NoticeDialog.isDebug = false;
				break;
			default:
				break;
		}
	}

	/**
	 * 現在地を取得する.
	 */
	public final void requestLocation()
	{
		// 位置取得権限が拒否されている場合は、位置取得権限のリクエストを行う
		if(!PermissionUtils.requestPermissionIfNeeded(this, Manifest.permission.ACCESS_FINE_LOCATION, 9))
		{
			// Returns when the permission is missing. Request code 9 is the one
			// onRequestPermissionsResult checks before calling this method again.
			return;
		}

		// The dialog's cancel button stops the Timer and location updates, which ends the lookup.
		progressDialog = AlertDialogHelper.showProgressDialog(context, progressDialog, "", R.string.message_get_data, R.string.dialog_button_cancel,
				new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				stopLocationUpdates();
			}
		});

		// いずれか一つの方式で位置情報サービスが有効か判定する
		if(!PermissionUtils.isLocationEnabled(this))
		{
			// Both failure branches dismiss the progress dialog first and show the same
			// message_gps_non alert, whose close button only dismisses it.
			progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
			// 位置情報サービスが有効ではない旨を表示
			AlertDialogHelper.showAlert(context, "", R.string.message_gps_non, R.string.dialog_button_close,
					new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					return;
				}
			});
		}
		else if(PermissionUtils.isNetworkUnavailable(this))
		{
			progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
			AlertDialogHelper.showAlert(context, "", R.string.message_gps_non, R.string.dialog_button_close,
					new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					return;
				}
			});
		}
		else
		{
			locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
			// Created on the main thread, so the worker and Timer threads use it to run listener
			// registration and UI work on the main looper.
			final Handler handler = new Handler();
			final Thread thread = new Thread()
			{
				@Override
				public void run()
				{
					// 位置情報リスナーを生成
					locationListener = new ShopLocationListener(locationManager);

					// A Timer left over from an earlier lookup is cancelled, so only one polling
					// task runs.
					if(null != locationTimer)
					{
						locationTimer.cancel();
					}

					locationTimer = new Timer();
					// Runs first with no delay and then every 10000 ms until cancelled by
					// onLocationChanged, stopLocationUpdates or onPause.
					locationTimer.schedule(new TimerTask()
					{
						@Override
						public void run()
						{
							// Each run stops live updates and falls back to the last known GPS or
							// network fix.
							locationManager.removeUpdates(locationListener);
							try
							{
								// 最後に取得した位置情報を取得する
								final Location loc1 = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
								final Location loc2 = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

								if(loc1 == null && loc2 == null)
								{
									// With no fix from either provider, the catch below reports
									// the failure.
									throw new NullPointerException();
								}

								Location dataLocate = loc1;

								// 取得時刻が新しい方の位置情報を使う
								if(!(loc1 != null && loc2 != null && loc1.getTime() < loc2.getTime()) && (loc1 != null || loc2 == null))
								{
									dataLocate = loc1;
								}
								else
								{
									dataLocate = loc2;
								}

								// 取得した位置情報を通知
								locationListener.onLocationChanged(dataLocate);
							}
							catch(final Exception e)
							{
								// This Timer thread cannot touch views, so the dismiss, the toast
								// and the cleanup are posted to the main thread.
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										progressDialog = AlertDialogHelper.dismissProgress(progressDialog);

										// 位置情報取得処理は行われてからエラーが発生しているのでメッセージを表示
										MenuHelper.showToast(context, getString(R.string.message_gps_non), false);
										stopLocationUpdates();
									}
								});
							}
						}
					}, 0, 10000);

					// Registration happens on the main looper. The check skips it once the fields
					// were cleared, for example after the user cancels or after the Timer's first
					// run already delivered a fix.
					handler.post(new Runnable()
					{
						public void run()
						{
							if(null != locationTimer && null != locationManager)
							{
								// Uses the network provider only, with zero minimum time and
								// distance so that the first update is passed on as soon as it
								// arrives.
								locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
							}
						}
					});
				}
			};
			thread.start();
		}
	}

	/**
	 * 位置情報取得処理停止.
	 */
	public final void stopLocationUpdates()
	{
		// Clearing both fields makes repeat calls do nothing further and lets the posted
		// registration in requestLocation see that the lookup has ended.
		if(locationManager != null)
		{
			locationManager.removeUpdates(locationListener);
			locationManager = null;
		}

		if(locationTimer != null)
		{
			locationTimer.cancel();
			locationTimer = null;
		}
	}

	/**
	 * ネットワークエラーを出す.
	 */
	public final void showNetworkError()
	{
		// Used when the shop coordinates are missing or both zero; the close button finishes the
		// screen because there is no valid location to show.
		AlertDialogHelper.showAlert(context, "", getResources().getString(R.string.message_network_non),
				R.string.dialog_button_close, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// 閉じるボタンで画面を終了する
				finish();
			}
		});
	}

	/**
	 * 位置情報の取得結果を受け取り、ルート検索を開く.
	 */
	public class ShopLocationListener implements LocationListener
	{
		/**
		 * コンストラクタ.
		 * @param manager LocationManager
		 */
		public ShopLocationListener(LocationManager manager)
		{
			// Writes the outer activity's field, so the listener, the Timer and
			// stopLocationUpdates all share one manager.
			locationManager = manager;
		}

		/**
		 * 位置が変化した場合呼び出される.
		 * @param location 位置情報を含むロケーションオブジェクト.
		 */
		@Override
		public void onLocationChanged(Location location)
		{
			// The Timer and updates are stopped first so that later updates or Timer runs do not
			// open the route again.
			if(null != locationTimer)
			{
				locationTimer.cancel();
				locationTimer = null;
			}
			locationManager.removeUpdates(this);

			try
			{
				// 取得できた場合
				lat = location.getLatitude();
				lng = location.getLongitude();
				// ルート設定
				final Uri uri = Uri.parse(String.format("https://asp.shop.example/t/aspapp/settings/store/navi?saddr=%s,%s&daddr=%s,%s", lat, lng,
						defaultLat, defaultLng));
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

				progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
			}
			catch(final Exception e)
			{
				progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
			}
		}

		/**
		 * Provider state changes are ignored; the Timer's fallback covers a provider that never
		 * reports.
		 */
		public void onProviderDisabled(String provider)
		{
		}

		public void onProviderEnabled(String provider)
		{
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
	}

	public class MyLocationSource implements LocationSource
	{

		@Override
		public void activate(OnLocationChangedListener listener)
		{
			// Each time the map activates the source, it reports one fixed location at the shop
			// coordinates with 50 m accuracy and sends nothing further.
			final Location l = new Location("MyLocation");
			l.setLatitude(defaultLat);
			l.setLongitude(defaultLng);
			l.setAccuracy(50.0f);

			listener.onLocationChanged(l);
		}

		@Override
		public void deactivate()
		{
			// do nothing
		}

	}

	/**
	 * onStop.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

	}

	/**
	 * onResume.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		// 状態が無効な場合は、起動画面からやり直す
		if(!SessionManager.isLoggedIn())
		{
			// When SessionManager.isLoggedIn() is false, the screen closes, other screens are told
			// to finish through the broadcast, and LaunchActivity starts over. Otherwise the
			// session is cleared and the screen stays.
			finish();
			SessionManager.clearSession();
			AppFinishBroadcastReceiver.sendFinishBroadcast(context);
			final Intent intent = new Intent(this, LaunchActivity.class);
			startActivity(intent);
		}
		else
		{
			SessionManager.clearSession();
		}

	}

	/**
	 * onConfigurationChanged.
	 * @param newConfig コンフィグ
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Recomputes the same size as in onCreate, now for the new orientation.
		final WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display display = manager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		screenWidth  = Math.min(screenWidth, screenHeight);

		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		// 取得したレイアウトをアクティビティに設定
		findViewById(R.id.shopMapLayout).setLayoutParams(layoutParams);

		// NoticeDialog takes its size in the constructor, so a dialog that is showing is replaced
		// by a new one built with the new dimensions.
		if(infoDialog != null && infoDialog.isShowing())
		{
			infoDialog.dismiss();

			// お知らせ画面の再表示（リサイズ）
			infoDialog = new NoticeDialog(this, screenWidth, screenHeight);
			infoDialog.show();
		}
	}

	/**
	 * onRequestPermissionsResult.
	 *
	 * @param requestCode リクエストコード
	 * @param permissions 権限
	 * @param grantResults 許可結果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// 9 is the code requestLocation passes. A denial or an empty result, as from a cancelled
		// prompt, does nothing.
		if(requestCode == 9)
		{
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				// ダイアログの「許可」選択時は、ロケーションマネージャーの取得を行う
				requestLocation();

			}
		}
	}

	/**
	 * Startステート.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		DatabaseManager.init(this);

		// アプリ起動状態を判断
		try
		{
			// メインActivity以外起動時のバックグラウンド判定を排除
			if(getClass().getName().equals(ShufooAspApp.getInstance().activityClass.getName()))
			{
				// The app counts as foreground only when activityClass, set in onCreate, names
				// this class. A null activityClass throws, and the catch then finishes the screen.
				AppLifecycle.setForeground(ShufooAspApp.getInstance(), true);
			}
		}
		catch(Exception e)
		{
			// ざっくり終了
			finish();
		}
	}

	/**
	 * Pauseステート.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		// 終了中でなければ一時停止を記録する
		if(!isFinishing())
		{
			SessionManager.pause();
		}
		// Leaving the screen abandons any running lookup: the Timer is cancelled and live updates
		// are removed, while locationManager is kept.
		if(null != locationTimer)
		{
			locationTimer.cancel();
			locationTimer = null;
			locationManager.removeUpdates(locationListener);
		}
	}

}
