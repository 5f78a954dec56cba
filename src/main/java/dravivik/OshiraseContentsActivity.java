package dravivik;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import jp.co.izumi.app.chirashi.android.R;

import dravivik.util.UrlLinkUtils;
import dravivik.view.component.FooterView;

import unnamed.AppConfig;
import unnamed.AppLifecycle;
import unnamed.AspLogSender;
import unnamed.ContentsBean;
import unnamed.ImageLoader;
import unnamed.PermissionUtils;

/**
 * Detail screen for one お知らせ item. It is launched either from a push notification (pushType is
 * set) or from the list (pushType is null), and the Back button and Back key behave differently
 * for each.
 */
public class OshiraseContentsActivity extends ShufooBaseActivity implements View.OnClickListener, ImageLoader.ImageLoadListener, FooterView.TopNavActivity {

    /**
     * Created when the activity is constructed, so posted work runs on the main thread.
     */
    public Handler uiHandler = new Handler();
    public String pushType;
    public boolean sending;
    public String contentsType;

    /**
     * お知らせ詳細画面を表示(プッシュ通知詳細) {@link #pushType} がnull以外になる.
     *
     * @param activity
     * @param pushType プッシュ通知の種類
     * @param contents お知らせ詳細画面に表示するデータ
     */
    public static void startWithPushType(Activity activity, String pushType, ContentsBean contents) {
        Intent intent = new Intent(activity, OshiraseContentsActivity.class);
        intent.putExtra("push_type", pushType);
        intent.putExtra("CONTENTS_BEAN", contents);
        activity.startActivity(intent);
    }

    /**
     * お知らせ詳細画面を表示(お知らせ一覧から) {@link #pushType} がnull 状態.
     *
     * @param activity
     * @param contents お知らせ詳細画面に表示するデータ
     * @param requestCode
     */
    public static void startForResult(Activity activity, ContentsBean contents, int requestCode) {
        Intent intent = new Intent(activity, OshiraseContentsActivity.class);
        intent.putExtra("CONTENTS_BEAN", contents);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * おしらせ一覧に戻る(activityを終了)
     */
    public final void returnToList() {
        // From the list, finishing returns to the caller. From a push, the list is opened with
        // pushType first, and then this screen finishes.
        if (TextUtils.isEmpty(pushType)) {
            finish();
        }
        else {
            OshiraseListActivity.startWithPushType(this, pushType);
            finish();
        }
    }

    /**
     * Sends an access log through AspLogSender. The "2" branch tests the type argument, but the
     * other branch tests the contentsType field, so type "1" sends only when contentsType is also
     * "1".
     */
    public final void sendLog(String type, final String url, final String urlString, final String shopid) {
        if (AppConfig.debug) {
            Toast.makeText(
                    this,
                    "お知らせログ送信: 店舗IDなし/"+shopid,
                    Toast.LENGTH_SHORT).show();
        }

        try {
            if ("2".equals(type)) {
                if (TextUtils.isEmpty(urlString)) {
                    new AspLogSender(this , "" , url , "", shopid , "2");
                } else {
                    // The URL is sent URL-encoded as UTF-8. An empty or null URL is sent as ""
                    // without encoding.
                    new AspLogSender(this , "" , url , URLEncoder.encode(urlString , "UTF-8"), shopid , "2");
                }
            }
            else if ("1".equals(contentsType)) {
                if (TextUtils.isEmpty(urlString)) {
                    new AspLogSender(this , "" , url , "", shopid , "");
                } else {
                    new AspLogSender(this, "", url, URLEncoder.encode(urlString, "UTF-8"), shopid, "");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Always runs, even after an encode failure or when no branch sent. It clears the
            // sending flag 1000 ms later, including after view logs that never set it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sending = false;
                }
            }, 1000);
        }
    }

    public void onButton(View btn) {
        switch (btn.getId()) {
        case R.id.button_back:
            returnToList();
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                returnToList();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        final Display d = wm.getDefaultDisplay();
        final int displayWidth = d.getWidth();
        layoutHeight = d.getHeight();
        // The content column is never wider than it is tall. For example, a 1920x1080 display
        // gives a 1080x1080 layout.
        layoutWidth = Math.min(displayWidth, layoutHeight);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
        // -1 is RelativeLayout.TRUE, which centers the column in its parent.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT , -1);
        findViewById(R.id.oshiraseContentsLayout).setLayoutParams(lp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.oshirase_contents);

        // Record the current activity class
        ShufooAspApp.getInstance().activityClass = OshiraseContentsActivity.class;

        applyScreenLayout(R.id.oshiraseContentsLayout);

        // header設定
        final LinearLayout header = (LinearLayout) findViewById(R.id.contentsHeader);
        ImageView headLogo = (ImageView) header.findViewById(R.id.headLogo);
        headLogo.setVisibility(View.GONE);
        TextView headTitle = (TextView) header.findViewById(R.id.headTitle);
        headTitle.setText(getResources().getString(R.string.oshirase_display_title));
        headTitle.setVisibility(View.VISIBLE);
        // 前へボタン
        ImageButton imgButton = (ImageButton) header.findViewById(R.id.button_back);
        imgButton.setBackgroundResource(R.drawable.asp_header_btn_prev_w_2);
        // 情報ボタン
        imgButton = (ImageButton) header.findViewById(R.id.button_infomation);
        imgButton.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();
        if (null != intent) {
            // プッシュ通知から表示された時は "push_type" に値がセットされる
            pushType = intent.getStringExtra("push_type");
            final ContentsBean bean = (ContentsBean) intent.getExtras().getSerializable("CONTENTS_BEAN");
            if (null != bean) {
                // タイトル
                String value = bean.getTitle();
                if (!TextUtils.isEmpty(value)) {
                    TextView txt = (TextView) findViewById(R.id.contentsTitle);
                    txt.setText(value);
                }

                // 期間
                value = String.format("%s 〜 %s", bean.getStartDate(), bean.getEndDate());
                if (!TextUtils.isEmpty(value)) {
                    TextView txt = (TextView) findViewById(R.id.contentsPeriod);
                    txt.setText(value);
                }
                
                // サムネイルイメージ
                value = bean.getThumbnailUrl();
                final ImageView thumbnail = (ImageView) findViewById(R.id.contentsThumb);
                if (!TextUtils.isEmpty(value)) {
                    final ImageView target = (ImageView) findViewById(R.id.contentsThumb);
                    // サムネイルイメージロード
                    ImageLoader loader = ImageLoader.getInstance(this);
                    // Image loads report back through this activity's onThumbnailLoaded and
                    // onThumbnailFailed.
                    loader.setAnimated(true);
                    loader.load(value, this, target);
                }
                
                // 本文設定
                value = bean.getBody();
                if (!TextUtils.isEmpty(value)) {
                    TextView body = (TextView) findViewById(R.id.contentsBody);
                    body.setText(value);
                    UrlLinkUtils.linkify(body, new UrlLinkUtils.UrlClickListener() {
                        @Override
                        public void onUrlClick(String url) {
                            // While a log send is in flight, further link taps within about one
                            // second send no log.
                            if (sending) {
                            } else {
                                sending = true;
                                if ("2".equals(contentsType)) {
                                    sendLog("2", "idoshirase_link", url, bean.getShopId());
                                }
                                else if ("1".equals(contentsType)) {
                                    sendLog("1", "alloshirase_link", url, bean.getShopId());
                                }
                                else {
                                    // No sendLog call happens here, so nothing would clear the
                                    // flag later. It is cleared at once so the next tap is not
                                    // blocked.
                                    sending = false;
                                }
                            }
                        }
                    });
                }

                // お知らせのタイプ
                contentsType = bean.getType();

                // リンクが設定されていれば画像に対してリンクする
                final String linkUrl = bean.getLinkUrl();
                if (!TextUtils.isEmpty(linkUrl)) {
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.thumbLayout);
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(linkUrl));
                            // Opens linkUrl in whatever app handles ACTION_VIEW for that URI.
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);

                            if (AppConfig.debug) {
                                Toast.makeText(
                                        OshiraseContentsActivity.this,
                                        "お知らせログ送信: 店舗IDなし/"+bean.getShopId(),
                                        Toast.LENGTH_SHORT).show();
                            }

                            // Unlike body links, image taps are not held back by the sending flag.
                            // The link is opened before the log is sent.
                            if ("2".equals(contentsType)) {
                                sendLog("2", "idoshirase_link", linkUrl, bean.getShopId());
                            }
                            else if ("1".equals(contentsType)) {
                                sendLog("1", "alloshirase_link", linkUrl, bean.getShopId());
                            }
                        }
                    });
                    ImageView image = (ImageView) findViewById(R.id.contentsOutSideImage);
                    image.setVisibility(View.VISIBLE);
                }

                if ("2".equals(contentsType)) {
                    // One view log is sent per creation, and only for types "2" and "1". Other
                    // types send nothing.
                    sendLog("2", "idoshirase_view", "", bean.getShopId());
                }
                else if ("1".equals(contentsType)) {
                    sendLog("1", "alloshirase_view", "", bean.getShopId());
                }
            }
            else {
                // With no bean, the body is hidden and the empty-state text is shown instead.
                ScrollView layout = (ScrollView) findViewById(R.id.contentsScrollView);
                layout.setVisibility(View.GONE);
                TextView text = (TextView) findViewById(R.id.oshiraseEmpty);
                text.setVisibility(View.VISIBLE);
            }

            // プッシュ通知からの遷移時は通知メニューから消す
            if (!TextUtils.isEmpty(pushType)) {
                NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                if ("idoshirase".equals(pushType)) {
                    manager.cancel(400021);
                }
                else {
                    manager.cancel(400022);
                }
            }
        }

        ShufooAspApp.getInstance().trackScreenById(R.string.screen_info_detail);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        View root = findViewById(R.id.oshiraseContentsRoot);
        PermissionUtils.recycleView(root);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back goes through returnToList, so a push launch also leads to the list.
        case KeyEvent.KEYCODE_BACK:
            returnToList();
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            String current = getClass().getName();
            String latest = ShufooAspApp.getInstance().activityClass.getName();
            // A later activity overwrites activityClass, so this activity then skips the
            // visibility notice.
            if (current.equals(latest)) {
                AppLifecycle.notifyVisible(ShufooAspApp.getInstance(), true);
            }
        } catch (Exception ex) {
            // Any failure here, such as activityClass not being set, closes the screen instead of
            // crashing.
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onThumbnailLoaded(String key, RelativeLayout layout, final Bitmap bitmap) {
    }

    @Override
    public void onThumbnailFailed(final ImageLoader downloader, OutOfMemoryError tr, String key, final String url, final Bitmap bitmap, final View view) {
        // Posted to uiHandler so the ImageView is changed on the main thread. A non-null fallback
        // bitmap is still shown, and null leaves the view as it was.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != bitmap) {
                    ((ImageView) view).setImageBitmap(bitmap);
                }
            }
        });
    }

}
