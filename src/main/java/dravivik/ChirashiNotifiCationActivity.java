/*
 * Reads the shop ID, an update key and a stored favorites list from the launching intent's extras,
 * then shows a loading screen and a cancellable progress dialog while it asks
 * ApiRequests.getShopDetail for that shop. When the response holds at least one shop with a
 * non-empty flyer list, it hands the shop ID to ChirashiLauncher. Otherwise it opens
 * FavoriteInfoListActivity with the stored list. A failed request brings up a close-or-retry
 * alert, and retry runs the same load again. The pattern field and shopDetailsInfo are carried
 * into each jump to the favorites list, including the one made from onActivityResult.
 */
package dravivik;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import jp.co.izumi.app.chirashi.android.R;

import lib.shufoo.net.api.listener.RetrofitBasicListener;

import dravivik.model.shop.Shop;
import dravivik.model.shop.ShopDetailData;

import unnamed.ActivityHelper;
import unnamed.ListUtils;
import unnamed.ChirashiLauncher;
import unnamed.ApiRequests;
import unnamed.AlertDialogHelper;
import unnamed.ShopDetail;

/**
 * 通知からの起動画面.
 *
 */
public class ChirashiNotifiCationActivity extends ShufooBaseActivity
{
    /**
     * 正常系のパターン
     */
    private int pattern;

    /**
     * 店舗情報表示の更新判定を指定する文字列.
     */
    private String updates;

    /**
     * 店舗ID.
     */
    private String shopId;

    /**
     * お気に入りリスト情報
     */
    private ArrayList<ShopDetail> shopDetailsInfo;

    /**
     * 本コンテキスト.
     */
    private Context context = this;

    /**
     * 処理進捗を表示するためのダイアログ
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asp_launch); // ローディング画面を表示する

        ActivityHelper.setup(this);

        // 正常系のイベントパターン
        pattern = 7;

        // The launching intent must carry extras with the keys updates, shopId and
        // shopDetailsInfo; the reads below use that bundle directly.
        final Bundle bundle = getIntent().getExtras();

        // 画面の表示に使用するデータ
        updates = bundle.getString("updates");

        // 店舗ID
        shopId = bundle.getString("shopId");

        // お気に入りリスト情報
        shopDetailsInfo = (ArrayList<ShopDetail>) bundle.getSerializable("shopDetailsInfo");

        // 初期表示処理
        loadShopData();
    }

    /**
     * The request and result codes and the returned data are not checked: any result sends the
     * user to the favorites list with the stored list and closes this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final Intent intent = new Intent(this, FavoriteInfoListActivity.class);
        // With CLEAR_TOP, an existing FavoriteInfoListActivity in the task is brought forward and
        // the activities above it are removed, instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pattern", pattern);
        intent.putExtra("shopDetailsInfo", shopDetailsInfo);
        startActivity(intent);
        finish();
    }

    /**
     * The new intent's extras are not read; the flyer viewer reopens with the shop ID from the first
     * launch.
     */
    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        ChirashiLauncher.launch(this, shopId, null);
    }

    /**
     * 初期処理：店舗データ取得、表示
     */
    private void loadShopData() {
        // The dialog's cancel button finishes this activity; a response that arrives later then
        // hits the isFinishing check and is dropped.
        progressDialog = AlertDialogHelper.showProgressDialog(this, progressDialog, "", R.string.message_get_data, R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                finish();
            }
        });

        ApiRequests.getShopDetail(shopId, updates, new RetrofitBasicListener<ShopDetailData>() {

            @Override
            public void onSuccess(final ShopDetailData data) {
                // Once the user has cancelled or the screen is closing, the response is ignored,
                // so no screen is opened after a cancel.
                if (isFinishing()) {
                    return;
                }
                progressDialog = AlertDialogHelper.dismissProgress(progressDialog);

                pattern = 7;

                // 店舗情報が取得できなかった場合、一覧画面に遷移する
                boolean isNotChirashiOnly = (data == null || data.getData() == null);

                // お気に入り店舗にひとつもチラシがなかった場合(０件の場合)も一覧画面へ遷移する
                if (!isNotChirashiOnly) {
                    // The flag starts as "no flyers" and is cleared only by a shop with non-null
                    // chirashis and a non-empty list. For example, with shops [chirashis null, 3
                    // flyers], the second shop clears it and the flyer viewer opens. An empty shop
                    // list leaves it true.
                    isNotChirashiOnly = true;

                    List<Shop> shops = ListUtils.orEmpty(data.getData().getShop());
                    for (Shop shop : shops) {
                        if (shop.getChirashis() != null && ListUtils.isNotEmpty(shop.getChirashis().getChirashi())) {
                            isNotChirashiOnly = false;
                            break;
                        }
                    }
                }
                // １件もチラシが無い場合はお気に入り一覧へ
                if (isNotChirashiOnly) {
                    // This branch also sends errorCd 2 and finishes this screen. In the other
                    // branch only the flyer viewer is launched; no finish is called there.
                    openFavoriteList();
                } else {
                    // 詳細画面へ
                    ChirashiLauncher.launch(ChirashiNotifiCationActivity.this, shopId, null);
                }
            }

            @Override
            public void onFailure(final String errorId, final int errorCode, final Throwable e) {
                // The dialog is dismissed only while the activity is still live. The retry alert
                // below is shown in either case.
                if (!isFinishing()) {
                    progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
                }

                // 再検索できるアラートを表示する
                AlertDialogHelper.showTwoButtonDialog(
                        context,
                        "",
                        getResources().getString(R.string.message_network_non),
                        getResources().getString(R.string.dialog_button_close),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // Close ends this screen without opening any other.
                                finish();
                            }
                        },
                        getResources().getString(R.string.dialog_button_research),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // Retry shows a new progress dialog and sends the same request
                                // with the same shopId and updates. There is no limit on the
                                // number of attempts.
                                loadShopData();
                            }
                        }
                );

            }
        });
    }

    /**
     * お気に入り店舗一覧画面を開く
     */
    private void openFavoriteList() {
        final Intent intent = new Intent(this, FavoriteInfoListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pattern", pattern);
        // errorCd is set only on this path; the forward from onActivityResult sends the pattern
        // and list without it.
        intent.putExtra("errorCd", 2);
        intent.putExtra("shopDetailsInfo", shopDetailsInfo);
        startActivity(intent);
        finish();
    }
}
