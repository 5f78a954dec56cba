/*
 * Handles a shop notice push: onCreate clears the image cache, shows a cancellable progress
 * dialog, reads shopId, minicat and shopDetailsInfo from the extras and requests the shop's
 * notices through OshiraseXmlHandler. onShopsLoaded handles the outcome. A failure offers close or
 * retry; otherwise FavoriteInfoListActivity opens with pattern 15 and the shop data. Cancelling
 * the dialog opens FavoriteInfoListActivity with pattern 0 and the shop details.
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

import unnamed.Chirashi2;
import unnamed.ActivityHelper;
import unnamed.ListUtils;
import unnamed.OshiraseXmlHandler;
import unnamed.AlertDialogHelper;
import unnamed.ShopDetail;
import unnamed.ImageCache;

/**
 * オシラセ 通知プッシュ用
 *
 */
public class OshiraseNotifiCationActivity extends ShufooBaseActivity
{

    /**
     * 店舗オシラセ取得ローダー
     */
    public OshiraseXmlHandler loader;

    /**
     * ProgressDialog
     */
    public ProgressDialog progressDialog;

    /**
     * 店舗ID
     */
    public String shopId;

    /**
     * ミニカタログID
     */
    public String miniCat;

    /**
     * おきにいり詳細
     */
    public ArrayList<ShopDetail> shopDetails;

    /**
     * ダイアログのキャンセルボタンでキャンセルされたかどうかのフラグ
     */
    public boolean cancelled;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // キャッシュのクリア
        ImageCache.clear();

        setContentView(R.layout.asp_launch);

        ActivityHelper.setup( this );

        progressDialog = AlertDialogHelper.showProgressDialog(
                this, progressDialog ,"", R.string.message_get_data, R.string.dialog_button_cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        // Flips cancelled, which starts false, so after a first cancel
                        // onShopsLoaded dismisses the dialog and returns without opening a second
                        // screen.
                        cancelled = !cancelled;
                        loader.cancel();
                        Intent intent = new Intent( OshiraseNotifiCationActivity.this, FavoriteInfoListActivity.class );
                        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                        intent.putExtra( "pattern", 0 );
                        // shopDetails is passed on unchanged on both paths that open
                        // FavoriteInfoListActivity.
                        intent.putExtra( "shopDetailsInfo", shopDetails );
                        OshiraseNotifiCationActivity.this.startActivity( intent );
                        OshiraseNotifiCationActivity.this.finish();
                    }
                }
                );

        Bundle bundle = getIntent().getExtras();
        shopId = bundle.getString( "shopId" );
        miniCat = bundle.getString( "minicat" );
        shopDetails = (ArrayList<ShopDetail>) bundle.getSerializable( "shopDetailsInfo" );

        // The loader is kept in a field so that reload can repeat the same request for this shop
        // when the user retries.
        loader = new OshiraseXmlHandler( this, shopId, 15, "idoshirase" );

        // 店舗チラシリスト読み込み
        reload();
    }


    @Override
    public void onStart()
    {
        super.onStart();
    }


    @Override
    public void onResume()
    {
        super.onResume();
    }


    @Override
    public void onNewIntent( Intent intent )
    {
        super.onNewIntent( intent );
    }


    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );
    }

    public final void reload() {
        try {
            // A MalformedURLException is only logged here, and no request is made.
            loader.requestShopNotices();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void onShopsLoaded(ArrayList<Chirashi2> result, Exception exception) {
        // The dialog is dismissed only while the activity is alive; dismissProgress's return value
        // replaces the field.
        if( !isFinishing() ) {
            progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
        }
        if ( cancelled ) {
            return;
        }
        // On failure the dialog's close button finishes the activity, and its research button
        // calls reload to repeat the request with the same loader.
        if ( exception != null ) {
            AlertDialogHelper.showTwoButtonDialog(this, "",
                    getResources().getString(R.string.message_network_non),
                    getResources().getString(R.string.dialog_button_close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int which ) {
                            finish();
                        }
                    },
                    getResources().getString(R.string.dialog_button_research), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int which ) {
                            reload();
                        }
                    });
        } else {
            int errorCd = 0;
            // When ListUtils treats the result as empty, errorCd becomes 2 and minicat is cleared
            // before both are forwarded; otherwise errorCd stays 0.
            if ( ListUtils.isEmpty(result) ) {
                errorCd = 2;
                miniCat = "";
            }
            Intent intent = new Intent( this, FavoriteInfoListActivity.class );
            intent.putExtra( "errorCd", errorCd );
            intent.putExtra( "minicat", miniCat );
            intent.putExtra( "shopId", shopId );
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
            intent.putExtra( "pattern", 15 );
            intent.putExtra( "shopDetailsInfo", shopDetails );
            startActivity( intent );
            finish();
        }
    }

}
