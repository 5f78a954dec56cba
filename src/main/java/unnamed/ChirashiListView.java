/*
 * Builds a vertical side list of flyer thumbnails: a header title, a dimmed ScrollView holding
 * thumbnail and navigation buttons, and a footer. populate() rebuilds the buttons and starts a
 * ThumbnailLoader thread. That thread fetches each item's thumbnail off the UI thread and posts it
 * back through the shared Handler, which also attaches per-item click and touch listeners. A touch
 * listener springs the scroll position back inside the content limits after a drag, and
 * scrollToPage keeps a selected row in view. Selections go to OnChirashiListListener, and touches
 * pause and resume auto-hiding through OnListAutoInvisibleListener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

/**
 * サムネイル付きチラシ一覧
 */
public class ChirashiListView extends LinearLayout implements View.OnClickListener {

    /**
     * This value is also the content padding that the spring-back and scrollToPage limits are
     * measured from, so at zero the limits are the content's own edges.
     */
    public int               paddingPx           = 0;                            //追加でスクロールさせるピクセル数
    public ScrollView 		  scrollView;								        //縦スクロール用
    public LinearLayout headerLayout;
    public TextView          sideBarTitle;
    public LinearLayout footerLayout;
    public LinearLayout contentLayout;								        //上下に余白を持つコンテンツ
    public LinearLayout thumbnailLayout;                                  //サムネイルリスト
    public LinearLayout bottomLayout;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * this view; the loader thread uses it so views are only changed there.
     */
    public Handler                   handler             = new Handler();
    /**
     * Static, so every instance shares the scaled density of the most recently constructed list;
     * all dp-style paddings multiply by it.
     */
    public static float      density;
    public ThumbnailLoader   loaderThread;						                //サムネイルを随時ロードするスレッド
    /**
     * True when populate received more than one item or an exit button; setVisibility forces
     * INVISIBLE while it is false, which includes any time before the first populate.
     */
    public boolean           multiPage;
    public ImageView         frameImage;
    public AlphaAnimation    blinkAnimation;                                   //点滅アニメーション
    public AlphaAnimation    fadeInAnimation;                                  //フェードインアニメーション
    public AlphaAnimation    hiddenAnimation;                                  //非表示アニメーション

    //リスナー
    public OnChirashiListListener chirashiListener;
    public OnListAutoInvisibleListener      autoInvisibleListener;

    /**
     * サムネイルリスナー設定
     */
    public void setOnChirashiListListener (OnChirashiListListener listener) {
        chirashiListener = listener;
    }
    /**
     * リスト自動非表示リスナー設定
     */
    public void setOnListAutoInvisibleListener (OnListAutoInvisibleListener listener) {
        autoInvisibleListener = listener;
    }

    /**
     * orientationHeight sizes the bars: the header is one sixteenth and the footer one
     * forty-eighth of it, e.g. 1920 gives 120 px and 40 px. The context must be an Activity,
     * because it is cast to read the display metrics.
     */
    public ChirashiListView (Context context, int orientationHeight) {
        super (context);
        DisplayMetrics dm = new DisplayMetrics ();		//DisplayMetricsクラスを取得
        Activity activityContext = (Activity) context;
        activityContext.getWindowManager ().getDefaultDisplay ().getMetrics (dm);
        density = dm.scaledDensity;		//densityを代入

        super.setOrientation (LinearLayout.VERTICAL);
        // Sixty scaled pixels above and below, e.g. 90 px at density 1.5.
        super.setPadding (0, (int)(60f * density), 0, (int)(60f * density));
        //スクロール範囲拡張させるピクセル数を決定
        paddingPx = 0;

        // Fades from opaque to clear every 500 ms without end; in this class only the frame image
        // runs it.
        blinkAnimation = new AlphaAnimation (1.0f, 0.0f);
        blinkAnimation.setDuration (500);
        blinkAnimation.setRepeatCount (Animation.INFINITE);

        //フェードインアニメーション生成
        fadeInAnimation = new AlphaAnimation (0.00f, 1.00f);
        fadeInAnimation.setStartOffset (100);
        fadeInAnimation.setDuration (300);
        fadeInAnimation.setRepeatCount (0);
        //非表示
        hiddenAnimation = new AlphaAnimation(0.0f, 0.0f);
        hiddenAnimation.setStartOffset (0);
        hiddenAnimation.setDuration (0);
        hiddenAnimation.setRepeatCount (0);
        // Fill-after keeps the zero alpha once the zero-length animation ends, so a view started
        // with it stays invisible.
        hiddenAnimation.setFillAfter(true);

        //タイトルレイアウト
        headerLayout = new LinearLayout (context);
        headerLayout.setBackgroundResource (LibDrawableIds.lib_v_chirashi_viewer_list_header_viewer);
        headerLayout.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, orientationHeight / 16));
        //タイトルボックス
        sideBarTitle = new TextView (context);
        sideBarTitle.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        sideBarTitle.setBackgroundColor (0);
        sideBarTitle.setTextSize (computeTextSize(dm.widthPixels, dm.heightPixels, density));
        sideBarTitle.setTextColor (0xFFFFFFFF);
        sideBarTitle.setGravity (Gravity.CENTER);
        headerLayout.addView (sideBarTitle);
        super.addView (headerLayout);
        //タイトル以外を載せるスクロール範囲
        scrollView = new ScrollView (context);
        scrollView.setVerticalScrollBarEnabled (false);
        // Height 1 with weight 1 lets the scroll area take all the height left between header and
        // footer.
        scrollView.setLayoutParams (new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT, 1, 1.0f));
        scrollView.setFadingEdgeLength (0);
        scrollView.setBackgroundColor (Color.argb (178, 0, 0, 0));
        scrollView.setPadding (0,5,0,10);
        // Overshoot interpolation makes the spring-back pass its target slightly before settling.
        final Scroller scroller = new Scroller (context, new OvershootInterpolator ());
        //最後までスクロールする
        final Runnable scrollRunnable = new Runnable () {
            public void run () {
                //スクロールの途中
                scroller.computeScrollOffset ();
                getScrollView (ChirashiListView.this).scrollTo (0, scroller.getCurrY ());
                if (scroller.isFinished () == false)
                    getScrollView (ChirashiListView.this).post (this);
            }
        };
        OnTouchListener scrollControlListener = new OnTouchListener () {
            public boolean onTouch (View view, MotionEvent event) {
                // Any new touch cancels a running spring-back, so the finger takes over at once.
                scroller.forceFinished (true);
                ((ScrollView)view).removeCallbacks (scrollRunnable);
                // On release, the limits are top = content top padding and bottom = content height
                // minus bottom padding minus visible height. E.g. content 1000, view 400 and
                // padding 0 give bottom 600, so a release at 650 animates back by 50 px over 500
                // ms.
                if (event.getAction () == MotionEvent.ACTION_UP) {
                    if (getAutoInvisibleListener (ChirashiListView.this) != null)
                        getAutoInvisibleListener (ChirashiListView.this).onRestartAutoHide ();
                    int top    = getContentLayout (ChirashiListView.this).getPaddingTop ();
                    int bottom = getContentLayout (ChirashiListView.this).getHeight () - getContentLayout (ChirashiListView.this).getPaddingBottom () - getScrollView (ChirashiListView.this).getHeight ();
                    int y      = getScrollView (ChirashiListView.this).getScrollY ();
                    if (top > y) {
                        //上端を越えた場合
                        scroller.startScroll (0, y,   0, top - y, 500);
                        getScrollView (ChirashiListView.this).post (scrollRunnable);
                    } else if (bottom < y) {
                        //下端を越えた場合
                        if (getScrollView (ChirashiListView.this).getHeight () >= getContentLayout (ChirashiListView.this).getHeight () - getPaddingPx (ChirashiListView.this) * 2) {
                            //狭すぎる表示の場合
                            scroller.startScroll (0, y,   0, top - y, 500);
                            // Content that is not taller than the view, padding aside, has no
                            // valid bottom limit, so the list returns to the top instead.
                            getScrollView (ChirashiListView.this).post (scrollRunnable);
                        } else {
                            scroller.startScroll (0, y,   0, bottom - y, 500);
                            getScrollView (ChirashiListView.this).post (scrollRunnable);
                        }
                    }
                    invalidate ();
                }
                // Returns false so the ScrollView still receives the event and scrolls normally.
                return false;
            }
        };
        //スクロール場所の制限 ＆ドラッグ検知
        scrollView.setOnTouchListener (scrollControlListener);
        // Added between header and footer, so the children run header, scroll area, footer.
        super.addView (scrollView);

        //もしスクロール範囲の設定を変更したい場合は、ここもスクロール範囲を合わせる
        contentLayout = new LinearLayout (context);
        contentLayout.setOrientation (LinearLayout.VERTICAL);
        contentLayout.setPadding (0, paddingPx, 0, paddingPx);

        //サムネイル用の場所
        thumbnailLayout = new LinearLayout (context);
        thumbnailLayout.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        thumbnailLayout.setGravity (Gravity.CENTER_HORIZONTAL);
        thumbnailLayout.setOrientation (LinearLayout.VERTICAL);
        bottomLayout = new LinearLayout (context);
        bottomLayout.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        bottomLayout.setGravity (Gravity.CENTER_HORIZONTAL);
        bottomLayout.setOrientation (LinearLayout.VERTICAL);

        //フッター
        int orientationImage = LibDrawableIds.lib_v_chirashi_viewer_list_footer_3over;
        footerLayout = new LinearLayout (context);
        footerLayout.setBackgroundResource (orientationImage);
        footerLayout.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, orientationHeight / 48));
        super.addView (footerLayout);

        //重ねる
        contentLayout.addView (thumbnailLayout);
        contentLayout.addView (bottomLayout);
        // The ScrollView's single child holds the thumbnail rows above bottomLayout.
        scrollView.addView (contentLayout);

        //フレーム
        frameImage = new ImageView (context);
        frameImage.setPadding (0, (int)(density * 4), 0, (int)(density * 4));
        frameImage.setImageResource (LibDrawableIds.lib_v_chirashi_viewer_list_frame);
        frameImage.startAnimation (blinkAnimation);
    }

    public void populate (Context context, List<SessionInfo2> items, boolean isEntrance, boolean isExit, int defaultIndex, int width) throws SocketException {
        // Row sizes come from this view's layout-params width, replacing the argument; a width of
        // 200 gives rows 190 by 150 px. Layout params must already be set, or this call fails.
        width = super.getLayoutParams ().width;//不要パラメータだといっておく
        // Rows are rebuilt in order: a previous button when isExit, then one thumbnail per item
        // whose view id equals its list index, then a next button when isEntrance. The loader
        // finds thumbnails by those ids.
        multiPage = (1 < items.size () || isExit);

        thumbnailLayout.removeAllViews ();

        if (isExit) {
            ImageView lastButton = createNavButton(context, width, true);
            lastButton.setOnClickListener (this);
            thumbnailLayout.addView (lastButton);
        }
        //チラシ
        for (int index = 0; index < items.size (); index++) {
            ImageView thumbnailView = createThumbnailView (index, width, context);
            thumbnailLayout.addView (thumbnailView);
        }
        //末尾に次へボタン
        if (isEntrance) {
            final ImageView firstButton = createNavButton(context, width, false);
            firstButton.setOnClickListener (this);
            thumbnailLayout.addView (firstButton);
        }

        thumbnailLayout.setPadding (0, 0, 0, 25);
        // -1 means no selection. A previous button occupies child 0 and shifts the index by one,
        // e.g. defaultIndex 2 marks child 3, the thumbnail with id 2; an index past the last child
        // marks nothing.
        if (-1 != defaultIndex) {
            if (isExit) defaultIndex+=1;
            ImageView s = null;
            if(thumbnailLayout.getChildCount () > defaultIndex) {
                s = (ImageView) thumbnailLayout.getChildAt (defaultIndex);
                s.setBackgroundResource(LibDrawableIds.lib_v_chirashi_viewer_list_on);
            }
        }
        // Any earlier loader is cancelled first, so its late results are dropped instead of
        // landing on the new rows.
        if (null != loaderThread) loaderThread.cancel ();
        loaderThread = new ThumbnailLoader (context, items);
        //開始
        loaderThread.start ();

    }
    /**
     * Id -1 marks previous and -2 marks next; onClick tells the two apart by this id. The size
     * matches the thumbnail rows.
     */
    public final ImageView createNavButton(Context context, int width, boolean isPrev) {
        ImageView btn = new ImageView (context);
        btn.setId(isPrev ? -1 : -2);
        btn.setLayoutParams (new LinearLayout.LayoutParams (width - 10, (int)(width * 0.75)));
        btn.setPadding (0, (int)(density * 4), 0, (int)(density * 4));
        btn.setFocusable (true);
        int nav = isPrev ? LibDrawableIds.lib_v_btn_prev : LibDrawableIds.lib_v_btn_next;
        btn.setImageResource (nav);
        // onClick acts only when this tag is an OnChirashiListListener.
        btn.setTag (context);
        return btn;
    }

    /**
     * Starts with the off background and the frame image as a placeholder; its id i is what the
     * loader and the selection callback use.
     */
    public final ImageView createThumbnailView(int i, int width, Context context) {
        ImageView thumbnailView  = new ImageView (context);
        thumbnailView.setId(i);
        thumbnailView.setLayoutParams (new LinearLayout.LayoutParams (width - 10, (int)(width * 0.75)));
        thumbnailView.setPadding (0, (int)(density * 4), 0, (int)(density * 4));
        thumbnailView.setFocusable (true);
        thumbnailView.setBackgroundResource (LibDrawableIds.lib_v_chirashi_viewer_list_off);
        thumbnailView.setImageResource (LibDrawableIds.lib_v_chirashi_viewer_list_frame);
        return thumbnailView;
    }

    /** サムネイルローダー停止 */
    public void stopLoading () {
        // Does nothing when no loader exists; after cancelling, the field is cleared.
        if (null != loaderThread) {
            loaderThread.cancel ();
            loaderThread = null;
        }
    }

    /**
     * サムネイルローダー
     */
    public class ThumbnailLoader extends Thread {
        public Context context;
        public ArrayList<SessionInfo2> items;
        public boolean cancelled = false;

        public ThumbnailLoader (Context context, List<SessionInfo2> items) {
            this.context = context;
            // Copies the list, so later changes to the caller's list do not alter what this thread
            // walks.
            this.items = new ArrayList<SessionInfo2> (items);
        }

        public void cancel () {
            cancelled = true;
            interrupt ();
        }

        /**
         * Loads items one by one in list order on this thread; the cancelled flag is checked
         * before each load, right after it, and again on the UI thread.
         */
        public void run () {
            ArrayList<SessionInfo2> localSessions = this.items;
            for (int i = 0; i < localSessions.size () && !cancelled; i++) {
                // The thumbnail URL is the item's baseUrl with a fixed path appended.
                StringBuilder sb = new StringBuilder(localSessions.get (i).baseUrl + "/index/img/pc/0_tmb.jpg");
                final SessionInfo2 page = localSessions.get (i);
                try {
                    // Blocking fetch; the check that follows drops a result that arrives after
                    // cancel.
                    final Bitmap bitmap = BitmapLoader.load(sb.toString ());
                    if (this.cancelled)
                        return;
                    final int index = i;
                    // Views may only be changed on the handler's thread, so the bitmap is applied
                    // in a posted Runnable.
                    getHandler(ChirashiListView.this).post (new Runnable () {
                        public void run () {
                            if (cancelled) return;
                            // When the first item arrives, the scroll resets to paddingPx, the top
                            // limit.
                            if (index == 0) getScrollView (ChirashiListView.this).scrollTo (0, getPaddingPx (ChirashiListView.this));
                            // Rows are found by id, which equals the item index; if populate
                            // rebuilt the list with fewer rows, nothing is set.
                            ImageView image = (ImageView) findViewById (index);
                            //ページごとに読み込み
                            if (null == image) return;
                            // Click and touch listeners are attached only after the bitmap
                            // arrives, so a row whose load failed never reports a selection.
                            image.setImageBitmap (bitmap);
                            //リスナー付加 ＆ドラッグ検知
                            image.setOnClickListener (new OnClickListener () {
                                public void onClick (View v) {
                                    if (getChirashiListener (ChirashiListView.this) != null)
                                        getChirashiListener (ChirashiListView.this).onListItemSelected (page, v.getId ());
                                }
                            });
                            image.setOnTouchListener (new OnTouchListener () {
                                @Override
                                public boolean onTouch (View v, MotionEvent event) {
                                    // A press pauses auto-hide; returning false lets the click
                                    // listener still fire.
                                    if (event.getAction () == MotionEvent.ACTION_DOWN) {
                                        if (getAutoInvisibleListener (ChirashiListView.this) != null)
                                            getAutoInvisibleListener (ChirashiListView.this).onStopAutoHide ();
                                    }
                                    return false;
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    // A failed item is printed and skipped, and the loop moves on to the next one.
                    e.printStackTrace ();
                }
            }
        }
    }

    /** タイトルテキストの大きさ 設定 (densityで微調整する) */
    public final int computeTextSize(int width, int height, float density) {
        // The cast binds to density before the multiply, so the test holds for densities below 2.
        // A 1920x1080 screen at 1.5 gets 20 and at 3.0 gets 12; a longest side of 480 or less gets
        // 9.
        int max = Math.max (width, height);
        if (max > 1000 && (int) density * 10 <= 10)
            return 20;
        else if (max <= 480)
            return 9;
        else
            return 12;
    }

    /**
     * 前へ・次へボタンのクリックを、タグに設定されたリスナーへ渡す
     */
    @Override
    public void onClick (View v) {
        // Ignores any view whose tag is not an OnChirashiListListener.
        if (!(v.getTag () instanceof OnChirashiListListener)) return;
        // Id -1 is the previous button and any other id goes to onNextBlock; populate attaches
        // this listener only to the two nav buttons.
        OnChirashiListListener l = (OnChirashiListListener) v.getTag ();
        if(-1 == v.getId()) l.onPreviousBlock();
        else l.onNextBlock();
    }

    /** ヘッダーとフッターの透明度を設定 */
    @Override
    public void setAlpha (float alpha) {
        // The same start and end alpha with fill-after holds header and footer at that alpha; the
        // scroll list and this view's own alpha property are left unchanged.
        AlphaAnimation anime = new AlphaAnimation (alpha, alpha);
        anime.setFillAfter (true);
        headerLayout.startAnimation (anime);
        footerLayout.startAnimation (anime);
    }

    /** サイドバーのタイトル設定 */
    public void setSideBarTitle (String br) {
        sideBarTitle.setText (br);
        sideBarTitle.setGravity (Gravity.CENTER);
    }

    /**
     * 複数ページでないならリスト非表示
     */
    @Override
    public void setVisibility (int v) {
        if(!multiPage)
            super.setVisibility (INVISIBLE);
        else
            super.setVisibility (v);
    }

    /**
     * Static accessors give the anonymous listeners and the loader this view's fields through an
     * explicit instance.
     */
    public static ScrollView getScrollView (ChirashiListView view) {
        return view.scrollView;
    }

    public static OnListAutoInvisibleListener getAutoInvisibleListener (ChirashiListView view) {
        return view.autoInvisibleListener;
    }

    public static LinearLayout getContentLayout (ChirashiListView view) {
        return view.contentLayout;
    }

    public static int getPaddingPx (ChirashiListView view) {
        return view.paddingPx;
    }

    public static OnChirashiListListener getChirashiListener (ChirashiListView view) {
        return view.chirashiListener;
    }

    public static Handler getHandler (ChirashiListView view) {
        return view.handler;
    }

    /** 選択されたページの位置へスクロールする */
    public void scrollToPage (final int scrolledY) {
        // scrolledY is the row's Y inside the content. A target above the visible top is scrolled
        // to directly, clamped at the bottom limit, or at the top when the content is shorter than
        // the view.
        int top    = contentLayout.getPaddingTop ();
        int bottom = contentLayout.getHeight () - contentLayout.getPaddingBottom () - this.scrollView.getHeight ();
        int y      = this.scrollView.getScrollY ();
        // Margin kept from the bottom edge, 90% of this view's width. With a view 800 high, width
        // 200 (margin 180) and scroll 0, a target of 700 passes 620, so the list moves to 80 if
        // bottom allows; targets already in view cause no scroll.
        int roop   = (int)(super.getLayoutParams().width * 0.9);
        //(範囲外-表示範囲-範囲外)
        if (y > scrolledY) {
            //[範囲外]-[][] 上側に出ている
            if (bottom < scrolledY) {
                //スクロール可能範囲の下端を越える
                if (bottom < top) {
                    //非常に狭い場合は上端へ
                    this.scrollView.smoothScrollTo (0, top);
                } else {
                    //下端へ
                    this.scrollView.smoothScrollTo (0, bottom);
                }
            } else {
                //選択位置へ
                this.scrollView.smoothScrollTo (0, scrolledY);
            }
        } else if (scrolledY > y + this.scrollView.getHeight () - roop) {
            //[][]-[範囲外] 下側に出ている
            if (bottom < scrolledY) {
                //スクロール可能範囲の下端を越える
                if (bottom < top) {
                    //非常に狭い場合は上端へ
                    this.scrollView.smoothScrollTo (0, top);
                } else {
                    //下端へ
                    this.scrollView.smoothScrollTo (0, bottom);
                }
            } else {
                //選択位置が下側に見えるように
                this.scrollView.smoothScrollTo (0, scrolledY - this.scrollView.getHeight () + roop);
            }
        }
    }
}
