package dravivik;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.izumi.app.chirashi.android.R;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import unnamed.AlertDialogHelper;
import unnamed.AppLifecycle;
import unnamed.MenuHelper;
import unnamed.PermissionUtils;

/**
 * Hosts one WebViewFragment per favourite store in a ViewPager. A header and a footer of
 * navigation buttons slide away while scrolling, except on the store page. currentFragment is the
 * only page whose load events update the footer.
 */
public class WebViewFavoriteStoreActivity extends ShufooBaseActivity implements View.OnClickListener, GestureRelativeLayout.GestureListener, WebViewFragment.PageListener, ViewTreeObserver.OnGlobalLayoutListener {
    public ImageView backButton;
    public ImageView forwardButton;
    public ImageView reloadButton;
    public ImageView actionButton;
    public int screenHeight;
    public int screenWidth;
    public WebChromeClient chromeClient = null;
    public WebViewFragment currentFragment;
    public View headerView;
    public TextView titleView;
    public View footerView;
    public GestureRelativeLayout rootLayout;
    public ViewPager viewPager;
    public boolean headerLocked = false;
    public int headerMaxOffset;
    public int footerMaxOffset;

    /**
     * Builds one WebViewFragment per StoreInfo from its name and URL. Tab titles come from the
     * same list, so list order is tab order.
     */
    public class StorePagerAdapter extends FragmentPagerAdapter {
        public final ArrayList<StoreInfo> storeList;

        public StorePagerAdapter(FragmentManager fm, ArrayList<StoreInfo> storeList) {
            super(fm, 1);
            this.storeList = storeList;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Only a change to a different WebViewFragment updates currentFragment and pulls the
            // bars back. Repeated calls for the same page leave a scrolled header where it is.
            if (currentFragment != object && (object instanceof WebViewFragment)) {
                currentFragment = (WebViewFragment) object;
                relayout(position, currentFragment);
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return storeList.get(position).name;
        }

        @Override
        public Fragment getItem(int position) {
            StoreInfo item = storeList.get(position);
            Bundle args = new Bundle();
            args.putString("STORE_NAME", item.name);
            args.putString("STORE_URL", item.url);
            WebViewFragment fragment = new WebViewFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return storeList.size();
        }
    }

    /**
     * Values 1 to 4 mean back, forward, reload and action; any other value only makes the button
     * unclickable. The click listener stays attached.
     */
    public final void disableNavButton(int i, ImageView button) {
        switch (i) {
            case 1:
                button.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.izumi_ic_web_back_on, null));
                // dim the image to show the button is inactive
                button.setColorFilter(-1728053248, PorterDuff.Mode.DST_IN);
                break;
            case 2:
                button.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.izumi_ic_web_forward_on, null));
                // Same dimming as the back button; reload and action get no filter in either
                // state.
                button.setColorFilter(-1728053248, PorterDuff.Mode.DST_IN);
                break;
            case 3:
                button.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.izumi_ic_web_reload, null));
                break;
            case 4:
                button.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.izumi_ic_web_action_off, null));
                break;
        }
        button.setClickable(false);
    }

    /**
     * Hardware back is swallowed in onKeyDown, so this is the way out of the screen. It opens
     * LaunchActivity on its top screen and closes this one.
     */
    public final void returnToTop() {
        setVisible(false);
        Intent intent = new Intent(this, LaunchActivity.class);
        intent.putExtra("IZUMI_SCREEN_TYPE", "IZUMI_TOP");
        startActivity(intent);
        finish();
    }

    public final void enableNavButton(int i, ImageView button) {
        switch (i) {
            case 1:
                button.clearColorFilter();
                button.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.izumi_ic_web_back_off, null));
                break;
            case 2:
                button.clearColorFilter();
                button.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.izumi_ic_web_forward_off, null));
                break;
            case 3:
                button.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.izumi_ic_web_reload, null));
                break;
            case 4:
                button.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.izumi_ic_web_action_off, null));
                break;
        }
        // setOnClickListener also makes the view clickable again, undoing disableNavButton.
        button.setOnClickListener(this);
    }

    /**
     * Prefix match, so the store page with any query string or fragment counts, over http or
     * https. Null is never a store URL.
     */
    public final boolean isStoreUrl(String url) {
        if (url == null) {
            return false;
        }
        if (url.startsWith("http://flyers.example/t/spasp/sp/sp.html") || url.startsWith("https://flyers.example/t/spasp/sp/sp.html")) {
            return true;
        }
        return false;
    }

    /**
     * Both arguments are unused; margin 0 puts the header and footer fully on screen. There is no
     * null check here, so headerView and footerView must already be set; onCreate sets the adapter
     * last.
     */
    public final void relayout(int currentPosition, WebViewFragment fragment) {
        ((RelativeLayout.LayoutParams) this.headerView.getLayoutParams()).topMargin = 0;
        this.headerView.requestLayout();
        ((RelativeLayout.LayoutParams) this.footerView.getLayoutParams()).bottomMargin = 0;
        this.footerView.requestLayout();
    }

    public final void resetMargins() {
        if (this.headerView != null) {
            ((RelativeLayout.LayoutParams) this.headerView.getLayoutParams()).topMargin = 0;
            this.headerView.requestLayout();
        }
        if (this.footerView != null) {
            ((RelativeLayout.LayoutParams) this.footerView.getLayoutParams()).bottomMargin = 0;
            this.footerView.requestLayout();
        }
    }

    @Override
    public void onPageStarted2(WebViewFragment fragment, WebView view, String url, Bitmap favicon) {
        // Neighbouring pages stay loaded and report their own loads. Only the visible page may
        // change the lock and the buttons.
        if (this.currentFragment == fragment) {
            if (isStoreUrl(url)) {
                // On the store page the bars are pinned in view, because handleScroll returns
                // early while headerLocked is set.
                this.headerLocked = true;
                resetMargins();
            } else {
                this.headerLocked = false;
            }
            // All four buttons stay unusable until onPageFinished for this same page re-enables
            // them.
            disableNavButton(1, this.backButton);
            disableNavButton(2, this.forwardButton);
            disableNavButton(3, this.reloadButton);
            disableNavButton(4, this.actionButton);
        }
    }

    @Override
    public void onPageFinished2(WebViewFragment fragment, WebView view, String url) {
        if (this.currentFragment == fragment) {
            // The fragment's view must exist here; the WebView's own history decides back and
            // forward.
            WebView wv = (WebView) this.currentFragment.getView().findViewById(R.id.web_wiew);
            if (wv.canGoBack()) {
                enableNavButton(1, this.backButton);
            } else {
                disableNavButton(1, this.backButton);
            }
            if (wv.canGoForward()) {
                enableNavButton(2, this.forwardButton);
            } else {
                disableNavButton(2, this.forwardButton);
            }
            enableNavButton(3, this.reloadButton);
            enableNavButton(4, this.actionButton);
        }
    }

    public void onButton(View view) {
        switch (view.getId()) {
            case R.id.short_button_back:
                returnToTop();
                return;
            default:
                return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.webFActionButton:
                String urlMsg = getResources().getString(R.string.message_id_i_100_01);
                String strNo = getResources().getString(R.string.dialog_button_no);
                String strYes = getResources().getString(R.string.dialog_button_yes);
                String title = "";
                AlertDialogHelper.showConfirmDialog(this, title, urlMsg, strNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, strYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the URL now shown, not the store's start URL, in another app, with
                        // FLAG_ACTIVITY_SINGLE_TOP.
                        WebView wv = (WebView) WebViewFavoriteStoreActivity.this.currentFragment.getView().findViewById(R.id.web_wiew);
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(wv.getUrl()));
                        intent.setFlags(536870912);
                        WebViewFavoriteStoreActivity.this.startActivity(intent);
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                }, true);
                return;
            case R.id.webFBackButton:
                if (this.currentFragment != null) {
                    this.currentFragment.goBack();
                    return;
                }
                return;
            case R.id.webFForWardButton:
                if (this.currentFragment != null) {
                    this.currentFragment.goForward();
                    return;
                }
                return;
            case R.id.webFReloadButton:
                if (this.currentFragment != null) {
                    this.currentFragment.reload();
                    return;
                }
                return;
            // Only the four footer buttons get this listener, through enableNavButton, so any
            // other id means a wiring mistake.
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        // screenHeight is assigned inside the call, then width is capped to it, so the layout is
        // never wider than tall. Example: landscape 1920x1200 gives a centred 1200x1200; portrait
        // 1200x1920 stays 1200x1920.
        this.screenWidth = Math.min(display.getWidth(), this.screenHeight = display.getHeight());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.screenWidth, this.screenHeight);
        // Rule 13 with -1 is CENTER_IN_PARENT set to true.
        params.addRule(13, -1);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.webLayout);
        if (layout != null) {
            layout.setLayoutParams(params);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<StoreInfo> list = (ArrayList) getIntent().getSerializableExtra("SHOP_NAME_URL_LIST");
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Light-status-bar flag combined with a white status bar, so the status icons draw dark.
        decorView.setSystemUiVisibility(8192 | decorView.getSystemUiVisibility());
        window.setStatusBarColor(-1);
        setContentView(R.layout.asp_favorite_store_viewpager);
        this.rootLayout = (GestureRelativeLayout) findViewById(R.id.rootWebView);
        this.rootLayout.setOnGestureListener(this);
        this.viewPager = (ViewPager) findViewById(R.id.viewPager);
        // onPageStarted and onPageFinished ignore pages that are not current. Switching pages must
        // therefore rebuild the lock and the buttons from the newly selected fragment.
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // fragments created by the pager adapter are tagged with the pager id and position
                WebViewFavoriteStoreActivity.this.currentFragment = (WebViewFragment) WebViewFavoriteStoreActivity.this.getSupportFragmentManager().findFragmentByTag("android:switcher:2131362610:" + position);
                String url = WebViewFavoriteStoreActivity.this.currentFragment.getStartedUrl();
                if (isStoreUrl(url)) {
                    WebViewFavoriteStoreActivity.this.headerLocked = true;
                    WebViewFavoriteStoreActivity.this.resetMargins();
                } else {
                    WebViewFavoriteStoreActivity.this.headerLocked = false;
                }
                // Both bars are made visible on every switch. Their margins stay where the last
                // scroll left them unless the new page is a store page.
                WebViewFavoriteStoreActivity.this.headerView.setVisibility(0);
                WebViewFavoriteStoreActivity.this.footerView.setVisibility(0);
                if (WebViewFavoriteStoreActivity.this.currentFragment.canGoBack()) {
                    enableNavButton(1, WebViewFavoriteStoreActivity.this.backButton);
                } else {
                    disableNavButton(1, WebViewFavoriteStoreActivity.this.backButton);
                }
                if (WebViewFavoriteStoreActivity.this.currentFragment.canGoForward()) {
                    enableNavButton(2, WebViewFavoriteStoreActivity.this.forwardButton);
                } else {
                    disableNavButton(2, WebViewFavoriteStoreActivity.this.forwardButton);
                }
                enableNavButton(3, WebViewFavoriteStoreActivity.this.reloadButton);
                enableNavButton(4, WebViewFavoriteStoreActivity.this.actionButton);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        this.viewPager.addOnPageChangeListener(pageChangeListener);
        // One page on each side stays alive; their load callbacks are filtered by the
        // currentFragment checks.
        this.viewPager.setOffscreenPageLimit(1);
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(this.viewPager);
        // onStart compares against this before marking the app as in the foreground.
        ShufooAspApp.getInstance().activityClass = WebViewFavoriteStoreActivity.class;
        if (PermissionUtils.isTablet(this)) {
            Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
            this.screenWidth = Math.min(display.getWidth(), this.screenHeight = display.getHeight());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.screenWidth, this.screenHeight);
            params.addRule(13, -1);
            findViewById(R.id.webLayout).setLayoutParams(params);
        } else {
            // Phones are held in portrait; only tablets get the width-capped, centred layout.
            setRequestedOrientation(1);
        }
        this.headerView = findViewById(R.id.webHeader);
        this.headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Re-read on every layout pass. Until the first pass it is 0, so handleScroll
                // clamps the header to margin 0 and it cannot move.
                WebViewFavoriteStoreActivity.this.headerMaxOffset = WebViewFavoriteStoreActivity.this.headerView.getHeight();
            }
        });
        this.titleView = (TextView) this.headerView.findViewById(R.id.headTitle);
        this.titleView.setText("お気に入り店舗");
        this.headerView.findViewById(R.id.short_button_back);
        this.footerView = findViewById(R.id.webFooter);
        this.footerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                WebViewFavoriteStoreActivity.this.footerMaxOffset = WebViewFavoriteStoreActivity.this.footerView.getHeight();
            }
        });
        this.backButton = (ImageView) this.footerView.findViewById(R.id.webFBackButton);
        this.forwardButton = (ImageView) this.footerView.findViewById(R.id.webFForWardButton);
        this.reloadButton = (ImageView) this.footerView.findViewById(R.id.webFReloadButton);
        this.actionButton = (ImageView) this.footerView.findViewById(R.id.webFActionButton);
        // Starting state before any page loads: no history yet, so back and forward are disabled.
        disableNavButton(1, this.backButton);
        disableNavButton(2, this.forwardButton);
        enableNavButton(3, this.reloadButton);
        enableNavButton(4, this.actionButton);
        PermissionUtils.setKeepScreenOn(this, true);
        // Set last because the adapter's callbacks use headerView, footerView and the buttons,
        // which must all be assigned by now.
        this.viewPager.setAdapter(new StorePagerAdapter(getSupportFragmentManager(), list));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuHelper.createMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        setVisible(false);
        super.onDestroy();
        PermissionUtils.recycleView(findViewById(R.id.rootWebView));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Key code 4 is BACK. Returning true consumes it, so neither the WebView nor the
            // activity reacts; leaving goes through short_button_back.
            case 4:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuHelper.onItemSelected(item, this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Throws if the app instance or activityClass is null. Any exception finishes the
            // activity instead of crashing it.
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
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean handleFling(GestureRelativeLayout layout, MotionEvent e1, MotionEvent e2, float x, float y) {
        return false;
    }

    @Override
    public boolean handleScroll(GestureRelativeLayout layout, MotionEvent e1, MotionEvent e2, float x, float y) {
        // Pinned on store pages; this method returns false in every path.
        if (this.headerLocked) {
            return false;
        }
        // slide the header and footer out of view while scrolling, clamped to their heights
        RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) this.headerView.getLayoutParams();
        // y is subtracted, so positive y moves the header up and out. Example with headerMaxOffset
        // 120: margin -100 with y 30 gives -130, clamped to -120. The int cast truncates, so
        // margin 0 with y 2.7 gives -2.
        headerParams.topMargin = (int) (((float) headerParams.topMargin) - y);
        if (headerParams.topMargin < this.headerMaxOffset * -1) {
            headerParams.topMargin = this.headerMaxOffset * -1;
        } else if (headerParams.topMargin >= 0) {
            headerParams.topMargin = 0;
        }
        this.headerView.requestLayout();
        RelativeLayout.LayoutParams footerParams = (RelativeLayout.LayoutParams) this.footerView.getLayoutParams();
        // The footer mirrors the header: its bottom margin runs from 0 down to -footerMaxOffset,
        // pushing it below the screen.
        footerParams.bottomMargin = (int) (((float) footerParams.bottomMargin) - y);
        if (footerParams.bottomMargin > 0) {
            footerParams.bottomMargin = 0;
        } else if (footerParams.bottomMargin < this.footerMaxOffset * -1) {
            footerParams.bottomMargin = this.footerMaxOffset * -1;
        }
        this.footerView.requestLayout();
        this.viewPager.requestLayout();
        return false;
    }

    @Override
    public void onGlobalLayout() {
    }

    /**
     * Serializable so an ArrayList of these can travel in the intent extra read in onCreate.
     */
    public static class StoreInfo implements Serializable {
        public final String name;
        public final String url;

        public StoreInfo(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }

    public interface FavoriteShopService {
        @GET("wv2/endPoint.php?action_web2_favoriteShop_homePage=true")
        Call<FavoriteShopList> fetchFavoriteShop(@Query("shop_id") String shopId);
    }

    @Keep
    public static class FavoriteShopList {
        @Keep
        public int result;
        @Keep
        public List<ShopInfo> shop_info = null;
        @Keep
        public String msg;
    }

    @Keep
    public static class ShopInfo {
        @Keep
        public String shop_name;
        @Keep
        public String url;
    }
}
