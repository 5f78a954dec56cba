/*
 * Shows the full notice list: loadNotices asks OshiraseFetcher for the current area's notices, and
 * onFetchResult either shows the empty message or binds the list through NoticeAdapter. Row
 * thumbnails are requested from ImageLoader through loadThumbnail only while the list is not
 * scrolling. Rows bound during a scroll are marked by a tag on their period text and loaded when
 * onScrollStateChanged reports idle. Each ImageLoader result is posted to the main thread as a
 * ThumbnailUpdater, which drops results for recycled rows and offers a retry when no bitmap
 * arrived. A row tap opens another screen for result, and mWaitingResult blocks further taps until
 * that result returns.
 */
package dravivik;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.izumi.app.chirashi.android.R;

import dravivik.util.UrlLinkUtils;
import dravivik.view.component.FooterView;

import unnamed.AppUtils;
import unnamed.PermissionUtils;
import unnamed.ContentsBean;
import unnamed.OshiraseFetcher;
import unnamed.StringUtils;
import unnamed.AppState;
import unnamed.AppLifecycle;
import unnamed.ImageLoader;

/**
 * 全お知らせ定義
 * 全お知らせリスト一覧画面
 */
public class OshiraseListActivity extends ShufooBaseActivity implements AbsListView.OnScrollListener, OshiraseFetcher.OshiraseFetchListener, ImageLoader.ImageLoadListener,
        FooterView.TopNavActivity {

    /**
     * Request code for every screen opened from a row tap; onActivityResult clears mWaitingResult
     * only for this code, so the launch calls and that check must keep using the same value.
     */
    private static final int REQ_MAIN = 2;

    /**
     * NEW_TASK with CLEAR_TOP brings an existing instance forward and clears the activities above
     * it; no push_type is set, so back only finishes.
     */
    public static void start(Activity invoker) {
        Intent it = new Intent(invoker, AppUtils.getOshiraseListActivityClass());
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        invoker.startActivity(it);
    }

    /**
     * Same launch as start, but the push_type extra makes returnToLaunch open LaunchActivity with
     * it instead of only finishing.
     */
    public static void startWithPushType(Activity invoker, String pushType) {
        Intent it = new Intent(invoker, AppUtils.getOshiraseListActivityClass());
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtra("push_type", pushType);
        invoker.startActivity(it);
    }

    /**
     * Launched without flags and without push_type, so the result goes to the caller's requestCode
     * and back only finishes.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent it = new Intent(activity, AppUtils.getOshiraseListActivityClass());
        activity.startActivityForResult( it, requestCode );
    }

    /**
     * お知らせ エントリーリスト
     */
    public ListView mEntryList;
    /**
     * お知らせリストのアダプター
     */
    public NoticeAdapter mNoticeAdapter;

    /**
     * Sized to the notice count in onFetchResult and filled by getView as each position is
     * bound. onScrollStateChanged reads mData[first + i], so it relies on visible rows having been
     * bound at least once.
     */
    public ContentsBean[] mData;

    /**
     * Set by a touch-scroll or fling and cleared at idle or on a configuration change; while it is
     * true, getView defers thumbnail loads instead of starting them.
     */
    public boolean mIsScrolling;

    /**
     * Fixed to this activity at construction and passed to OshiraseFetcher as its context.
     */
    public Context mContext = this;

    public View mProgressView;

    // 遷移先から戻るまでの二重タップ防止フラグ
    public boolean mWaitingResult;

    /**
     * push_type extra of the launching intent; when null or empty, returnToLaunch just finishes.
     */
    public String mPushType;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted here, such
     * as ThumbnailUpdater, touch views on that thread.
     */
    public Handler mHandler = new Handler();
    /**
     * リストのViewHolder
     *
     */
    public static class ViewHolder {
        public View rootView;
        public TextView periodText;
        public TextView titleText;
        public TextView reloadButton;
        public RelativeLayout thumbLayout;
        public ImageView thumbImage;
        public LinearLayout progressLayout;
        public RelativeLayout entryLayout;
    }
    /**
     * Shared by all rows and overwritten on every getView call, so it only reflects the most
     * recently bound row.
     */
    public ViewHolder holder = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.asp_oshirase_activity);
        // Recorded so that onStart can compare this class with the current one before marking the
        // app as foreground.
        ShufooAspApp.getInstance().activityClass = OshiraseListActivity.class;

        applyScreenLayout(R.id.oshiraseListLayout);

        mProgressView = findViewById(R.id.progressBar);

        LinearLayout header = (LinearLayout) findViewById(R.id.oshiraseHeader);
        
        ImageView hTitle = ((ImageView) header.findViewById(R.id.headLogo));
        hTitle.setVisibility(View.GONE);

        TextView hTitleText = ((TextView) header.findViewById(R.id.headTitle));
        hTitleText.setText( getResources().getString(R.string.oshirase_display_title) );
        hTitleText.setVisibility(View.VISIBLE);
        
        ImageButton backButton = (ImageButton) header.findViewById(R.id.button_back);
        backButton.setBackgroundResource(R.drawable.asp_header_btn_prev_w_2);

        ImageButton infoButton = (ImageButton) header.findViewById(R.id.button_infomation);
        infoButton.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();
        // With no intent, mPushType stays null and back behaves as a plain finish.
        if (intent != null) {
            mPushType = intent.getStringExtra("push_type");
        }

        mEntryList = (ListView) findViewById(R.id.oshiraseList);
        // Scroll-state changes drive the deferred thumbnail loads, so this listener must be set
        // before any rows are bound.
        mEntryList.setOnScrollListener( this );

        ShufooAspApp.getInstance().trackScreenById( R.string.screen_all_info );
        // The list has no adapter until onFetchResult runs, so getView and the scroll handler do
        // nothing before then.
        this.loadNotices();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The app is marked as foreground only when the recorded activity class matches this one;
        // any exception here, such as activityClass being null, finishes the activity.
        try {
            String nextName = getClass().getName();
            ShufooAspApp app = ShufooAspApp.getInstance();
            String currName = app.activityClass.getName();
            if( nextName.equals( currName ) ){
                AppLifecycle.setForeground(app, true);
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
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
    public void onDestroy() {
        super.onDestroy();

        // Removes managed dialog id 0 before the view tree of the root is passed to
        // PermissionUtils.recycleView.
        removeDialog(0);
        PermissionUtils.recycleView(findViewById(R.id.oshiraseListRoot));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The shorter display side becomes the width, so the layout stays portrait-shaped: a
        // 1920x1080 landscape display gives a centered 1080x1080 layout, while 1080x1920 stays
        // 1080x1920.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        layoutHeight = display.getHeight();
        layoutWidth = display.getWidth();

        int adjWidth = layoutWidth > layoutHeight ? layoutHeight : layoutWidth;
        layoutWidth = adjWidth;

        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
        // -1 is RelativeLayout.TRUE, which turns on centering inside the parent.
        lParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        findViewById(R.id.oshiraseListLayout).setLayoutParams(lParams);
        // Clearing the scroll flag before rebinding makes getView load the visible thumbnails at
        // once instead of leaving them marked for a later idle event.
        mIsScrolling = false;
        if( mNoticeAdapter != null ){
            mNoticeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * お知らせ一覧を取得する
     */
    public final void loadNotices() {
        // The spinner stays up until onFetchResult or the catch block below hides it.
        setViewVisibility(mProgressView, View.VISIBLE);
        // A new fetcher is used on each call, and results come back to this activity through
        // onFetchResult.
        OshiraseFetcher fetcher = new OshiraseFetcher();

        try {
            String prefc = AppState.getInstance().getAreaId();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Passes the area id, an empty string, the screen density and false; any exception
            // thrown while starting the fetch goes to the catch block instead of onFetchResult.
            fetcher.fetch( mContext, this, prefc, "", metrics.densityDpi, false );
        } catch (Exception e) {
            e.printStackTrace();
            // The spinner is hidden only while the activity is still alive, but the empty message
            // is shown in every case.
            if(!isFinishing()){
                setViewVisibility(mProgressView, View.GONE);
            }
            ((TextView) findViewById(R.id.oshiraseEmpty)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFetchResult( ArrayList<ContentsBean> list, Exception e ) {
        // The spinner is hidden first, so all three outcomes below leave it gone.
        setViewVisibility(mProgressView, View.GONE);
        if (e == null) {
            // A null list counts as having no notices: the empty message is shown and two
            // notifications are cancelled by their ids. A non-null empty list takes the else
            // branch and binds an empty adapter instead.
            if (list == null) {
                findViewById(R.id.oshiraseEmpty).setVisibility(View.VISIBLE);
                // ノーティフィケーション削除
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                nm.cancel(400021);
                nm.cancel(400022);
            } else {
                // リスト再表示
                mData = new ContentsBean[list.size()];
                // mData is reallocated before the adapter is set, so getView can store an item at
                // every position; the new adapter replaces any earlier one.
                mNoticeAdapter = new NoticeAdapter( OshiraseListActivity.this, R.layout.asp_oshirase_list_entry, list );
                mEntryList.setAdapter( mNoticeAdapter );
            }
        } else {
            e.printStackTrace();
            findViewById(R.id.oshiraseEmpty).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Click handler for header views; only the back button id has an action.
     */
    public void onButton(final View v) {
        switch (v.getId()) {
            case R.id.button_back:
                returnToLaunch();
                break;
            default:
                break;
        }
    }


    /**
     * Hides retry, shows progress and tags the layout with the url before requesting.
     * ThumbnailUpdater compares against this tag, so a newer request for another url on the same
     * layout makes the older result be dropped.
     */
    public final void loadThumbnail(final String url, final RelativeLayout layout) {
        TextView button = (TextView) layout.findViewById(R.id.oshiraseReloadButton);
        button.setVisibility(View.GONE);
        LinearLayout prog = (LinearLayout) layout.findViewById(R.id.oshiraseProgress);
        prog.setVisibility(View.VISIBLE);
        layout.setTag(R.id.oshiraseThumbLayout, url);
        // サムネイルをロードする
        ImageLoader.getInstance(OshiraseListActivity.this).load(url, OshiraseListActivity.this, layout);
    }

    @Override
    public void onThumbnailLoaded(String url, RelativeLayout layout, Bitmap bitmap) {
        // The view update is posted through mHandler instead of being applied in the callback, so
        // it runs on the main thread whatever thread delivers the result.
        mHandler.post(new ThumbnailUpdater(this, layout, bitmap, url));
    }

    @Override
    public void onThumbnailFailed(final ImageLoader loader, final OutOfMemoryError e,
            final String url, final String msg, final Bitmap bitmap, final View view) {
    }


    /**
     * サムネイル更新
     */
    public class ThumbnailUpdater implements Runnable {
        public final OshiraseListActivity activity;
        public final RelativeLayout layout;
        public final String url;
        public final Bitmap bitmap;
        public ThumbnailUpdater( OshiraseListActivity activity, RelativeLayout layout, Bitmap bitmap, String url ) {
            this.activity = activity;
            this.layout = layout;
            this.bitmap = bitmap;
            this.url = url;
        }
        @Override
        public void run() {
            // レイアウトがnullだったら終了
            if(layout == null){
                return;
            }

            // 行が別のお知らせに再利用されていたら終了
            if(!TextUtils.equals(url, (CharSequence) layout.getTag(R.id.oshiraseThumbLayout))){
                return;
            }

            // ローディング画面削除
            if(layout.findViewById(R.id.oshiraseProgress) != null){
                // Progress is hidden before the retry decision below, whether or not a bitmap
                // arrived.
                layout.findViewById(R.id.oshiraseProgress).setVisibility(View.GONE);
            }

            // ビットマップ登録
            ImageView imageView = (ImageView) layout.findViewById(R.id.oshiraseThumb);
            if(imageView != null){
                imageView.setImageBitmap(bitmap);
            }

            // ビットマップが取得できなかった場合はリトライボタンを表示
            TextView button = (TextView) layout.findViewById(R.id.oshiraseReloadButton);
            if(button != null){
                // A null bitmap shows the retry button; its click repeats the request for the same
                // url and layout, which hides the button and shows progress again.
                if(bitmap == null){
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new RetryClickListener(ThumbnailUpdater.this));
                }else{
                    button.setVisibility(View.GONE);
                }
            }
        }

        // リトライ処理
        private class RetryClickListener implements View.OnClickListener {
            final ThumbnailUpdater updater;
            public RetryClickListener(OshiraseListActivity.ThumbnailUpdater updater) {
                this.updater = updater;
            }
            @Override
            public void onClick( View v ) {
                // The request goes back through loadThumbnail, which tags the layout with the url
                // again so the new result is accepted.
                loadThumbnailFor(updater.activity, updater.url, updater.layout);
            }
        }

    }


    /**
     * アダプター
     *
     */
    public class NoticeAdapter extends ArrayAdapter<ContentsBean> {

        /**
         * The same list given to super; getView reads it by position and copies each item into
         * mData.
         */
        public ArrayList<ContentsBean> items;
        public LayoutInflater inflater;
        /**
         * Holds the row view of the current getView call; each call overwrites it.
         */
        public View currentView;

        /**
         * コンストラクタ
         * @param context
         *            コンテキスト
         * @param resource
         *            リソース
         * @param objects
         *            データソース
         */
        public NoticeAdapter( Context context, int resource, ArrayList<ContentsBean> objects ) {
            super(context, resource, objects);
            this.items = objects;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public ContentsBean getItem( int position ) {
            return super.getItem(position);
        }

        @Override
        public long getItemId( int position ) {
            // Positions serve as ids, so ids refer to list order and not to a particular notice.
            return position;
        }


        //　Viewの設定
        @Override
        public View getView( final int position, View convertView, ViewGroup parent ) {
            currentView = convertView;
            final ContentsBean item = items.get(position);
            // Stores each bound item so that onScrollStateChanged can find the bean behind a
            // visible child; mData has list.size() slots, so every adapter position fits.
            mData[position] = item;

            try {
                // A fresh row is inflated and its holder stored as the root's tag; a recycled row
                // reuses the holder from that tag.
                if (currentView == null) {
                    holder = new ViewHolder();
                    currentView = inflater.inflate(R.layout.asp_oshirase_list_entry, null);
                    holder.rootView = currentView;
                    holder.entryLayout = (RelativeLayout) currentView.findViewById(R.id.oshiraseEntry);
                    holder.periodText = (TextView) currentView.findViewById(R.id.oshirasePublicationPeriod);
                    holder.thumbLayout = (RelativeLayout) currentView.findViewById(R.id.oshiraseThumbLayout);
                    holder.thumbImage = (ImageView) currentView.findViewById(R.id.oshiraseThumb);
                    holder.titleText = (TextView) currentView.findViewById(R.id.oshiraseTitle);
                    holder.reloadButton = (TextView) currentView.findViewById(R.id.oshiraseReloadButton);
                    holder.progressLayout = (LinearLayout) currentView.findViewById(R.id.oshiraseProgress);

                    holder.rootView = currentView;
                    holder.rootView.setTag(holder);
                } else {
                    holder = (ViewHolder) currentView.getTag();
                }

                // Clears the previous listener first, so if binding throws below, a recycled row
                // does not open its previous item.
                holder.rootView.setOnClickListener(null);

                // Resets the recycled row's state: no image, no progress, no retry button.
                holder.thumbImage.setImageBitmap(null);
                holder.entryLayout.setBackgroundColor(getResources().getColor(R.color.tabcontent_bg_color));
                holder.progressLayout.setVisibility(View.GONE);
                holder.reloadButton.setVisibility(View.GONE);
                // Tags the thumb layout with this row's url, so a thumbnail still loading for the
                // row's previous item fails the check in ThumbnailUpdater.
                holder.thumbLayout.setTag(R.id.oshiraseThumbLayout, mData[position].getThumbnailUrl());

                // 掲載期間
                String displayPeriod = AppUtils.formatPeriod(
                        mData[position].getStartDate(),
                        mData[position].getEndDate()
                        );

                // The period text comes from AppUtils.formatPeriod over the item's start and end
                // dates.
                holder.periodText.setText(displayPeriod);
                // タイトル
                holder.titleText.setText(mData[position].getTitle());
                holder.rootView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // mWaitingResult is set before launching, so later taps are ignored until
                        // onActivityResult. A valid ASP url opens a web view with login
                        // parameters; otherwise the resource flag chooses between a plain web view
                        // with the url and OshiraseContentsActivity with the whole item.
                        if( !mWaitingResult && item != null )  {
                            String url = item.getLinkUrl();
                            mWaitingResult = true;
                            if (StringUtils.isValidUrl(url) && UrlLinkUtils.isAspUrl( url ) ) {
                                WebViewActivity.launchWithLoginParams(OshiraseListActivity.this, url, REQ_MAIN);
                            } else if ( OshiraseListActivity.this.getResources().getBoolean( R.bool.launchWebViewOnClickOshiraseList ) ) {
                                WebViewActivity.launchForResult( OshiraseListActivity.this, url, REQ_MAIN );
                            } else {
                                OshiraseContentsActivity.startForResult( OshiraseListActivity.this, item, REQ_MAIN );
                            }
                        }
                    }
                });

                // When idle and the thumb area is visible, the deferred marker is cleared and the
                // load starts now if there is a url. Otherwise the period text is tagged with the
                // adapter as a marker and progress is shown until the idle handler loads the
                // thumbnail.
                if (!mIsScrolling && holder.thumbLayout.getVisibility() == View.VISIBLE) {
                    holder.periodText.setTag(null);
                    if (!TextUtils.isEmpty(mData[position].getThumbnailUrl())) {
                        loadThumbnailFor(OshiraseListActivity.this, mData[position].getThumbnailUrl(), holder.thumbLayout);
                    }
                } else {
                    // スクロール中はスクロール停止後にサムネイルを読み込む
                    holder.periodText.setTag(this);
                    holder.progressLayout.setVisibility( View.VISIBLE );
                }

                holder.rootView.setBackgroundColor(0xF6F6F6);
            } catch(Exception e){
                // Any binding exception is only logged, and the row is returned as far as it was
                // bound.
                e.printStackTrace();
            }
            return currentView;
        }
    }

    /**
     * Static accessors read or set this activity's fields from code that holds only an instance.
     */
    public static boolean isWaitingResult(OshiraseListActivity activity) {
        return activity.mWaitingResult;
    }

    public static boolean setWaitingResult(OshiraseListActivity activity, boolean waitingResult) {
        activity.mWaitingResult = waitingResult;
        return waitingResult;
    }

    public static boolean isScrolling(OshiraseListActivity activity) {
        return activity.mIsScrolling;
    }

    /**
     * Used by getView and by retry clicks; it delegates to loadThumbnail on the given activity.
     */
    public static void loadThumbnailFor(OshiraseListActivity activity, String url, RelativeLayout layout) {
        activity.loadThumbnail( url, layout );
    }

    public static ContentsBean[] getItems(OshiraseListActivity activity) {
        return activity.mData;
    }

    /**
     * Returns whichever holder getView bound last, not the holder of any particular row.
     */
    public static OshiraseListActivity.ViewHolder getHolder(OshiraseListActivity activity) {
        return activity.holder;
    }

    public static OshiraseListActivity.ViewHolder setHolder(OshiraseListActivity activity, OshiraseListActivity.ViewHolder viewHolder) {
        activity.holder = viewHolder;
        return viewHolder;
    }

    /**
     * Called for both the header back button and the back key. Without a push type it only
     * finishes; otherwise it starts LaunchActivity with the push type and then finishes.
     */
    public final void returnToLaunch() {
        if(TextUtils.isEmpty(mPushType)){
            finish();
        }else{
            // ランチャーに戻す(プッシュ通知経由の場合)
            Intent intent = new Intent(this, LaunchActivity.class);
            intent.putExtra("push_type", mPushType);
            this.startActivity(intent);
            finish();
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes leave the tap lock unchanged.
        if ( requestCode == REQ_MAIN ) {
            mWaitingResult = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted; returning true consumes it, so the default back
        // handling does not also run.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        returnToLaunch();
        return true;
    }

    // OnScrollListener :: START //
    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {}

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        // At idle, visible child i is adapter position first + i. With first 5 and 4 children,
        // mData[5] to mData[8] are read. Progress is hidden on every child, and only children
        // still carrying the deferred marker load their thumbnail and have the marker cleared.
        if ( scrollState == SCROLL_STATE_IDLE ) {
            mIsScrolling = false;
            int first = listView.getFirstVisiblePosition();
            int count = listView.getChildCount();
            for ( int i = 0; i < count; i++ ) {
                RelativeLayout e = (RelativeLayout) listView.getChildAt(i);
                TextView periodText = (TextView) e.findViewById(R.id.oshirasePublicationPeriod);
                LinearLayout progressLayout = (LinearLayout) e.findViewById(R.id.oshiraseProgress);
                progressLayout.setVisibility(View.GONE);
                if ( periodText.getTag() != null ) {
                    ContentsBean item = mData[first + i];
                    if ( !TextUtils.isEmpty( item.getThumbnailUrl() ) ) {
                        loadThumbnail( item.getThumbnailUrl(), (RelativeLayout) e.findViewById(R.id.oshiraseThumbLayout) );
                    }
                    periodText.setTag(null);
                }
            }
        } else if ( scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL ) {
            // Touch-scroll and fling both count as scrolling, so rows bound during either defer
            // their thumbnails.
            mIsScrolling = true;
        }
    }
    // OnScrollListener :: END //
}
