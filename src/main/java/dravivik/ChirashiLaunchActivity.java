/*
 * Chooses the first screen at launch: the favorite shops, or nearby shops found from the device
 * location. onCreate reads the closed-store flag and shows a cancellable progress dialog, which
 * then starts startLocationOrLoadFavorites. The location path finds a fix, either live or from a
 * timer fallback, and hands it to a nearby-shop search. onShopsLoaded receives tagged results,
 * chains shop-detail and minichira requests, then saveAndLoadShops stores them and reads them
 * back. The shared fields mode and pattern carry the outcome, finishOrNavigate picks the next
 * screen from pattern, and the cancelled flag set from the dialog stops further navigation.
 */
package dravivik;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import androidx.core.app.ActivityCompat;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.izumi.app.chirashi.android.R;

import unnamed.AlertDialogHelper;
import unnamed.AppInitializer;
import unnamed.Chirashi2;
import unnamed.ChirashiDataSource;
import unnamed.ChirashiDataSourceImpl;
import unnamed.ChirashiLauncher;
import unnamed.CursorParser;
import unnamed.DatabaseManager;
import unnamed.FavoriteEntry;
import unnamed.FavoriteShop;
import unnamed.FavoriteStore;
import unnamed.ListUtils;
import unnamed.MinichiraFeedHandler;
import unnamed.PermissionUtils;
import unnamed.ShopDao;
import unnamed.ShopDaoImpl;
import unnamed.ShopDetail;
import unnamed.ShopDetailParser;
import unnamed.ShopListParser;
import unnamed.StringUtils;

public class ChirashiLaunchActivity extends ShufooBaseActivity {

  /**
   * Reassigned from dismissProgress each time it is closed, so it holds whatever that helper
   * returns.
   */
  public ProgressDialog progressDialog;
  /**
   * Created on the worker thread in startLocationLookup; the timer fallback and the live updates
   * both deliver fixes through it.
   */
  public GpsLocationListener locationListener = null;
  /**
   * Shares one database transaction with chirashiStore in saveAndLoadShops.
   */
  public ChirashiDataSource chirashiQuery = new ChirashiDataSourceImpl(this);
  public ShopDao chirashiStore = new ShopDaoImpl(this);
  /**
   * ShopTable rows read back by saveAndLoadShops in every mode except 5.
   */
  public Cursor cursor;

  /**
   * 0 for the location search, 5 for favorites, and 12 when finishOrNavigate handles pattern 12;
   * it is passed to each parser and handler.
   */
  public int mode = -1;
  public String shopId;
  public String contentId;
  public LocationManager locationManager;
  /**
   * The next queued minichira request to send; requestCount is how many were queued. When the two
   * are equal the queue is drained and the shops are saved. Example: three entries flagged 1 give
   * requestCount 3. The first request is sent from tag 1 (loadIndex 1), the next two from tags 2
   * or 3 (loadIndex 2, 3), and the result after that saves.
   */
  public int loadIndex = 0;
  public int requestCount = 0;
  /**
   * Filled by onShopsLoaded for tag 1, one handler and shop id per entry flagged for minichira.
   */
  public ArrayList<Pair<MinichiraFeedHandler, String>> pendingRequests;
  /**
   * Fallback that delivers the last known location; it is cancelled on a fix, on dialog cancel and
   * on destroy.
   */
  public Timer timer;
  public ArrayList<Chirashi2> shops;
  public ArrayList<ShopDetail> favorites;
  public ArrayList<FavoriteEntry> chirashis;
  public ShopDetailParser requestSender;
  /**
   * Outcome code read by finishOrNavigate; -1 and unlisted values fall to the default case and do
   * nothing.
   */
  public int pattern = -1;
  /**
   * When true, empty or failed results retry through startLocationOrLoadFavorites with pattern 14.
   */
  public boolean contentMode;
  /**
   * Set when contentId is found among the loaded shops; it makes ChirashiLoader query by content
   * id instead of by shop.
   */
  public boolean matched = false;
  public boolean cancelled = false;
  /**
   * Forces the location path even when favorites exist.
   */
  public boolean isFavoriteStoreClosed;

  public ChirashiLaunchActivity() {
    pendingRequests = new ArrayList<Pair<MinichiraFeedHandler, String>>();
  }

  /**
   * Gets a fix from the platform after startLocationUpdates, or from the timer with the newest
   * last-known location.
   */
  public class GpsLocationListener implements LocationListener {

    public GpsLocationListener(LocationManager loaded) {
      // Writes the outer activity's field, replacing any manager stored there.
      locationManager = loaded;
    }

    @Override
    public void onLocationChanged(Location location) {
      // Without a network the search cannot run, so pattern 3 sends the user to the shop info
      // list.
      if (PermissionUtils.isNetworkUnavailable(ChirashiLaunchActivity.this)) {
        if (timer != null) {
          timer.cancel();
          timer = null;
        }
        pattern = 3;
        finishOrNavigate();
      } else {
        if (timer != null) {
          timer.cancel();
          timer = null;
        }
        // Updates are removed so a single fix starts one search rather than one search per update.
        LocationManager gpsLocationManager = locationManager;
        LocationListener locationListener = ChirashiLaunchActivity.this.locationListener;
        PermissionUtils.removeLocationUpdates(ChirashiLaunchActivity.this, locationListener, gpsLocationManager);

        try {
          ShopListParser localSearch;
          localSearch = new ShopListParser(ChirashiLaunchActivity.this, mode);
          // The search runs with the current mode; an exception here falls back to pattern 3.
          localSearch.loadNearby(location.getLatitude(), location.getLongitude(), 1);
        } catch (Exception e) {
          pattern = 3;
          finishOrNavigate();
        }
      }
    }

    @Override
    public void onProviderDisabled(String provider) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The flag is set only when the extra is exactly "TRUE"; any other value clears it.
    if (getIntent().getStringExtra("IS_FAVORITE_STORE_CLOSED").equals("TRUE")) {
      isFavoriteStoreClosed = true;
    } else {
      isFavoriteStoreClosed = false;
    }
    // This also starts the favorites-or-location decision.
    showLoadingDialog();
  }

  @Override
  protected void onDestroy() {
    // Stops the fallback so its thread does not touch the activity after it is destroyed.
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    super.onDestroy();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    // 9 is the request code used in startLocationLookup: a grant restarts the lookup, and a denial
    // opens the shop info list with the current pattern.
    if (requestCode == 9) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        startLocationLookup();
      } else {
        openShopInfoList();
      }
    }
  }

  /**
   * Checks run in order: location services on, network available, permission held. Only after all
   * three pass does it start the worker thread.
   */
  public void startLocationLookup() {
    // GPS検索
    try {
      // GPSは有効かどうかチェック
      if (!PermissionUtils.isLocationEnabled(this)) {
        // Pattern 2 leads to the shop info list once the user closes the alert.
        pattern = 2;
        progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
        AlertDialogHelper.showAlert(this, "", R.string.message_gps_non, R.string.dialog_button_close, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            finishOrNavigate();
          }
        });
      } else if (PermissionUtils.isNetworkUnavailable(this)) {
        progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
        AlertDialogHelper.showAlert(this, "", R.string.message_network_non, R.string.dialog_button_close, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            pattern = 3;
            finishOrNavigate();
          }
        });
      } else {
        // When this returns false, the lookup stops here; onRequestPermissionsResult with code 9
        // restarts it after a grant.
        if (!PermissionUtils.
                requestPermissionIfNeeded(this,
                        Manifest.permission.ACCESS_FINE_LOCATION, 9)) {
          // We do not currently have the permission to access the location.
          return;
        }
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // The Handler is bound to the calling thread, so posts made from the worker and timer
        // threads run back on that thread.
        final Handler handler = new Handler();
        Thread thread = new Thread() {
          public void run() {
            locationListener = new GpsLocationListener(locationManager);
            // Cancels any timer from an earlier lookup so two fallbacks never run at once.
            if (timer != null) { timer.cancel(); }
            timer = new Timer();
            // First tick after 10000 ms, so the live updates registered below come first, then
            // every 10000 ms. Each tick falls back to the last known location.
            timer.schedule(new TimerTask() {
              @Override
              public void run() {
                // With neither location permission, fine location is requested with code 0, this
                // tick is skipped and the timer keeps running.
                if (PermissionUtils.isPermissionMissing(Manifest.permission.ACCESS_FINE_LOCATION)
                        && PermissionUtils.isPermissionMissing(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                  ActivityCompat.requestPermissions(ChirashiLaunchActivity.this, 
                     new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                  return;
                }
                // Live updates stop before the last known fix is delivered, so the listener is not
                // fed twice.
                locationManager.removeUpdates(locationListener);
                try {
                  Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                  Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                  if (gpsLocation == null && networkLocation == null) {
                    // Thrown so that "no fix at all" shares the catch path: the timer stops and an
                    // alert leads to pattern 99.
                    throw new NullPointerException();
                  }
                  // 両方取得できた場合は新しい方を使う
                  Location location;
                  if (gpsLocation != null && networkLocation != null) {
                    // The newer fix wins by getTime; for example GPS at 1000 ms and network at
                    // 2000 ms gives the network fix, and equal times give the GPS fix.
                    location = (gpsLocation.getTime() < networkLocation.getTime()) ? networkLocation : gpsLocation;
                  } else {
                    location = (gpsLocation == null) ? networkLocation : gpsLocation;
                  }
                  locationListener.onLocationChanged(location);
                } catch (Exception e) {
                  if (timer != null) {
                    timer.cancel();
                    timer = null;
                  }
                  // The alert is posted through the handler because this code runs on the timer's
                  // thread.
                  handler.post(new Runnable() {
                    public void run() {
                      progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
                      AlertDialogHelper.showAlert(ChirashiLaunchActivity.this, "", R.string.message_gps_non, R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          pattern = 99;
                          finishOrNavigate();
                        }
                      });
                    }
                  });
                }
              }
            }, 10000L, 10000L);
            // Live updates are registered through the handler, so they start before the first
            // timer tick 10000 ms later.
            handler.post(new Runnable() {
              public void run() {
                PermissionUtils.startLocationUpdates(ChirashiLaunchActivity.this, locationListener, locationManager);
              }
            });
          }
        };
        thread.start();
      }
    } catch (Exception e) {
      // Catches failures in the checks or in starting the thread, and leads to pattern 99.
      AlertDialogHelper.showAlert(this, "", R.string.message_gps_non, R.string.dialog_button_close, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          pattern = 99;
          finishOrNavigate();
        }
      });
    }
  }

  /**
   * お気に入りがない場合は位置情報から、ある場合はお気に入りから店舗情報を作成する。
   * @return 位置情報取得処理を開始した場合、またはお気に入りへ遷移した場合true
   */
  public final boolean startLocationOrLoadFavorites() {
    List<FavoriteShop> list = FavoriteStore.getFavorites();
    // An empty list or a closed favorite store both take the location path in mode 0.
    if (list.size() == 0 || isFavoriteStoreClosed) {
      // お気に入り未登録またはお気に入り店舗閉店時は位置情報取得処理へ
      mode = 0;
      try {
        startLocationLookup();
        return true;
      } catch (Exception e) {
        pattern = 99;
        finishOrNavigate();
        return false;
      }
    } else {
      // Pattern 0 makes finishOrNavigate open the favorites list directly with the converted
      // shops.
      mode = 5;
      pattern = 0;
      favorites = CursorParser.toShopDetails(this, list);
      finishOrNavigate();
      return true;
    }
  }

  /**
   * 取得結果を受け取り次の処理へ進める。
   * @param tag 取得処理の種別
   * @param chirashiList チラシリスト
   * @param favoriteList お気に入りリスト
   * @param exception 取得時の例外
   */
  public void onShopsLoaded(int tag, ArrayList<Chirashi2> chirashiList,
                            ArrayList<FavoriteEntry> favoriteList, Exception exception) {
    try {
      // After the user cancels the dialog, results are ignored and nothing navigates.
      if (cancelled) {
        return;
      }
      boolean urlLoad = true;
      // In content mode, an error retries through favorites or location. Otherwise pattern 1 is
      // used in favorites mode and 2 elsewhere, and the switch below still runs on the lists
      // given.
      if (exception != null) {
        if (contentMode) {
          pattern = 14;
          // A false return means the retry already navigated with pattern 99; processing then
          // continues with pattern overwritten.
          if (startLocationOrLoadFavorites()) {
            return;
          }
        }
        if (5 == mode) {
          pattern = 1;
        } else {
          pattern = 2;
        }
        progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
      }
      // Tag 0 carries shops to fetch details for, tag 1 carries favorite entries, and tags 2 and 3
      // are handled alike.
      switch (tag) {
        case 2:
          if (ListUtils.isEmpty(chirashiList)) {
            pattern = 4;
            finishOrNavigate();
          } else {
            shops = chirashiList;
            // Requests are still queued, so the next one is sent with the current shops, and
            // saving waits for its result.
            if (requestCount != loadIndex) {
              try {
                pendingRequests.get(loadIndex).first.loadMinichiras(pendingRequests.get(loadIndex).second, 1, 10, shops);
              } catch (MalformedURLException e) {
                e.printStackTrace();
              }
              loadIndex++;
              urlLoad = false;
            }
            if (urlLoad) {
              saveAndLoadShops();
            }
          }
          break;

        case 3:
          if (ListUtils.isEmpty(chirashiList)) {
            pattern = 4;
            finishOrNavigate();
          } else {
            shops = chirashiList;
            if (requestCount != loadIndex) {
              try {
                pendingRequests.get(loadIndex).first.loadMinichiras(pendingRequests.get(loadIndex).second, 1, 10, shops);
              } catch (MalformedURLException e) {
                e.printStackTrace();
              }
              loadIndex++;
              urlLoad = false;
            }
            if (urlLoad) {
              saveAndLoadShops();
            }
          }
          break;

        case 1:
          if (ListUtils.isEmpty(favoriteList)) {
            if (contentMode) {
              pattern = 14;
              if (startLocationOrLoadFavorites()) {
                return;
              }
            } else {
              pattern = 4;
            }
            finishOrNavigate();
          } else {
            chirashis = new ArrayList<>(favoriteList);
            // Shops from an earlier result are kept; otherwise this result's shop list is copied.
            if (shops == null) {
              shops = new ArrayList<>(chirashiList);
            }
            if (contentMode) {
              if (StringUtils.isNotBlank(contentId)) {
                for (int i = 0; i < shops.size(); i++) {
                  if (contentId.equals(shops.get(i).getContentId())) {
                    matched = true;
                    break;
                  }
                }
              }
            }
            // Entries outside content mode and mode 5 set pattern 5, which saves at once without
            // minichira requests.
            if (ListUtils.isNotEmpty(chirashis) && !contentMode && mode != 5) {
              pattern = 5;
            }
            if (pattern == 0 || pattern == 5) {
              saveAndLoadShops();
              return;
            }
            for (int di = 0; di < chirashis.size(); di ++) {
              // Only entries flagged 1 queue a minichira request for their shop.
              if (chirashis.get(di).getMinichira() == 1) {
                requestCount++;
                pendingRequests.add(new Pair<>(new MinichiraFeedHandler(this, mode), chirashis.get(di).getShopId()));
              }
            }
            // With nothing queued or no shops, the results are saved now.
            if (requestCount == 0 || shops.size() == 0) {
              saveAndLoadShops();
            } else {
              try {
                // Only the first request is sent here; later ones are sent as tag 2 or 3 results
                // arrive.
                pendingRequests.get(0).first.loadMinichiras(pendingRequests.get(0).second, 1, 10, shops);
              } catch (MalformedURLException e) {
                e.printStackTrace();
              }
              loadIndex ++;
            }
          }
          break;

        case 0:
          if (ListUtils.isEmpty(chirashiList)) {
            if (contentMode) {
              pattern = 14;
              if (startLocationOrLoadFavorites()) {
                return;
              }
            } else {
              pattern = 4;
            }
            finishOrNavigate();
          } else {
            // Joins the shop ids with commas, for example a, b and c become "a,b,c", so one detail
            // request covers every shop.
            StringBuilder shopString = new StringBuilder();
            int num = chirashiList.size();
            for (int i = 0; i < num; i++) {
              shopString.append(chirashiList.get(i).getShopId());
              if (i != num - 1) {
                shopString.append(",");
              }
            }
            requestSender = new ShopDetailParser(this, mode);
            try {
              requestSender.setShopId(shopString.toString());
            } catch (MalformedURLException e) {
              e.printStackTrace();
            }
          }
          break;

        default:
      }
    } catch (NullPointerException e) {
      new StringBuilder()
              .append(e).append(" [")
              .append(ChirashiLaunchActivity.class.getName()).append(".")
              .append(Thread.currentThread().getStackTrace()[3].getMethodName()).append("]");
      // Any NullPointerException in this method falls back to pattern 5 and navigates.
      pattern = 5;
      finishOrNavigate();
    }
  }

  public void finishOrNavigate() {
    // The dialog is closed before any screen change, in every case.
    progressDialog = AlertDialogHelper.dismissProgress(progressDialog);

    // Runs app initialization if it has not run yet, before the next screen opens.
    if (!ShufooAspApp.getInstance().initialized) {
      AppInitializer.initialize(this);
    }

    // Patterns 1 to 4, 13 and 99 open the shop info list and keep this activity. Patterns 0, 5, 11
    // and 14 open the favorites list and finish. Pattern 12 loads chirashis from the database.
    switch (pattern) {
      case 1:
      case 2:
      case 3:
      case 4:
        openShopInfoList();
        break;

      case 0:
      case 5:
        FavoriteInfoListActivity.startActivityForResultWithShops(this, 99,
                shopId, pattern, favorites);
        finish();
        break;
      case 99:
        openShopInfoList();
        break;

      case 12:
        mode = 12;
        new ChirashiLoader(shops, shopId).loadChirashis();
        break;

      case 13:
        openShopInfoList();
        break;

      case 11:
      case 14:
        FavoriteInfoListActivity.startActivityForResultWithShops(this, 99, shopId, pattern, favorites);
        finish();
        break;

      default:
    }
  }

  /**
   * Loads chirashi rows for pattern 12 and either launches the viewer or tells the user there are
   * none.
   */
  public class ChirashiLoader {

    public ArrayList<Chirashi2> chirashiList;
    public String shopIdForLoad;

    public ChirashiLoader(ArrayList<Chirashi2> list, String shopId) {
      this.chirashiList = list;
      shopIdForLoad = shopId;
    }

    public void loadChirashis() {
      // Only pattern 12 queries; otherwise the list passed to the constructor is used.
      if (12 == pattern) {
        // A matched content id selects that single chirashi. Otherwise the shop's chirashis of
        // type "1" are read, newest publish start first.
        if (matched) {
          chirashiList = chirashiQuery.query(ChirashiLaunchActivity.this,
                  "SELECT _id,searchType_,shopId_,shopName_,shopIndex_,groupId_,groupIdFirstShop_,categoryId_,newShop_,coupon_,id_,title_,thumb_,contentURI_,chirashiIndex_,contentId_,timeShowPermit_,publishStartTime_,publishEndTime_,publishDisplayTime_,ticker_,miniId_,miniUrl_,miniCategory_,miniTitle_,miniPubDate_,minichiraImageSmallUrl_,minichiraImageLargeUrl_,description_,niceManager_,facebookUrl_,tweetUrl_,mixiUrl_,oshiraseCount_,oshiraseTitle_,oshiraseImage_,oshiraseLinkUrl_,oshiraseBody_,oshirasePushMsg_,oshiraseStartTime_,oshiraseEndTime_,oshiraseContentId_,chirashiType_,miniImageLinkUrl_ FROM ChirashiTable WHERE contentId_ = ?;",
                  new String[]{contentId});
        } else {
          chirashiList = chirashiQuery.query(ChirashiLaunchActivity.this,
                  "SELECT _id,searchType_,shopId_,shopName_,shopIndex_,groupId_,groupIdFirstShop_,categoryId_,newShop_,coupon_,id_,title_,thumb_,contentURI_,chirashiIndex_,contentId_,timeShowPermit_,publishStartTime_,publishEndTime_,publishDisplayTime_,ticker_,miniId_,miniUrl_,miniCategory_,miniTitle_,miniPubDate_,minichiraImageSmallUrl_,minichiraImageLargeUrl_,description_,niceManager_,facebookUrl_,tweetUrl_,mixiUrl_,oshiraseCount_,oshiraseTitle_,oshiraseImage_,oshiraseLinkUrl_,oshiraseBody_,oshirasePushMsg_,oshiraseStartTime_,oshiraseEndTime_,oshiraseContentId_,chirashiType_,miniImageLinkUrl_ FROM ChirashiTable WHERE shopId_ = ? AND chirashiType_ =?  ORDER BY publishStartTime_ DESC;",
                  new String[]{shopIdForLoad, "1"});
        }
      }

      // With no rows, an alert is shown and this activity stays open.
      if (chirashiList.size() == 0) {
          progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
          AlertDialogHelper.showAlert(ChirashiLaunchActivity.this, "", R.string.message_chirashi_end,
                  R.string.dialog_button_close,
                  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
          });
          return;
      }

      // The launch uses the outer shopId and contentId, not the rows just read.
      ChirashiLauncher.launch(ChirashiLaunchActivity.this, shopId, contentId);
    }
  }

  /**
   * Both inserts share one transaction. Any exception leaves it unmarked, so endTransaction rolls
   * back both, and the database is closed in either case.
   */
  public final void saveAndLoadShops() {
    SQLiteDatabase db = DatabaseManager.openDatabase();
    db.beginTransaction();
    try {
      chirashiQuery.insertAll(shops, db);
      chirashiStore.insertAll(chirashis, db);
      db.setTransactionSuccessful();
    } catch (Exception e) { // do nothing
    } finally {
      db.endTransaction();
      DatabaseManager.closeDatabase();
    }

    List<FavoriteShop> list = null;
    if (mode == 5) {
      list = FavoriteStore.getFavorites();
    } else {
      // Reads back at most the first 30 stored shops in _id order.
      this.cursor = chirashiStore.query(this,
              "SELECT _id,id_,name_,shopIndex_,newShop_,zipCode_,address_,tel_,url_,lat_,lng_,relatedUrl1_,relatedUrl2_,relatedUrl3_,minichira_,shopOshirase_,shopGroupId_,shopCompanyId_ FROM ShopTable ORDER BY _id ASC  LIMIT 30;",
              null);
    }
    // Mode 5 checks the favorite list and other modes the cursor. A non-empty source leads to
    // favorites, with pattern 5 unless in content mode or mode 5. An empty one gives pattern 4.
    if (5 == mode ? ListUtils.isNotEmpty(list) : cursor.getCount() != 0) {
      if (5 == mode) {
        favorites = CursorParser.toShopDetails(this, list);
      } else {
        favorites = CursorParser.parseShopDetails(this, cursor, mode, -1);
      }
      if (!contentMode && 5 != mode) {
        pattern = 5;
      }
    } else {
      pattern = 4;
    }
    // ダイアログキャンセル時はコントロールを転送しない
    if (cancelled) {
      return;
    }
    finishOrNavigate();
  }

  /**
   * Cancelling the dialog sets cancelled and stops the fallback timer.
   */
  public void showLoadingDialog() {
    progressDialog = AlertDialogHelper.showProgressDialog(this, progressDialog, "",
            R.string.message_get_data, R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        cancelled = true;
        if (timer != null) {
          timer.cancel();
          timer = null;
        }
      }
    });
    // The dialog is shown first so that the dismissProgress calls in the lookup have a dialog to
    // close.
    startLocationOrLoadFavorites();
  }

  public final void openShopInfoList() {
    Intent intent = new Intent(ChirashiLaunchActivity.this, ShopInfoListActivity.class);
    // ShopInfoListActivity receives the outcome code under "pattern"; its result returns with
    // request code 99.
    intent.putExtra("pattern", pattern);
    startActivityForResult(intent, 99);
  }
}
