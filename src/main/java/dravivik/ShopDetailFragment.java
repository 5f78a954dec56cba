/*
 * Shows one shop's page inside a swipeable pager. The page has a list header with page arrows, a
 * page number, a favourite star, a retry button and category tabs, a list of Chirashi, Minichira
 * and Oshirase items merged from cached data and API calls, and a shop-info footer. newInstance
 * packs the arguments, and onCreateView binds the views and the shop, then calls loadItems. A tab
 * tap runs a callback chain (shop detail, then Oshirase, then Minichira) that appends to the
 * shared items list and ends in displayItems. displayItems sorts the list, swaps in a new adapter
 * and posts the tab, currentTab, isFirstLoad and empty-message update to the UI thread.
 */
package dravivik;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.izumi.app.chirashi.android.R;

import lib.shufoo.net.api.listener.RetrofitBasicListener;

import dravivik.model.minichira.Minichira;
import dravivik.model.minichira.MinichiraData;
import dravivik.model.minichira.Minichiras;
import dravivik.model.oshirase.Oshirase;
import dravivik.model.oshirase.OshiraseData;
import dravivik.model.oshirase.Oshirases;
import dravivik.model.shop.Chirashi;
import dravivik.model.shop.Shop;
import dravivik.model.shop.ShopDetailData;
import dravivik.view.component.InterceptTouchEventRelativeLayout;

import unnamed.ClickTracker;
import unnamed.ListUtils;
import unnamed.FavoriteStore;
import unnamed.StringUtils;
import unnamed.ApiRequests;
import unnamed.LoginLogic;
import unnamed.ShopDaoImpl;

/**
 * ShopDetailPagerAdapterで使用する個々の店舗詳細ページ用タブを生成するための[Fragment]
 */
public class ShopDetailFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreateView; both sides must use the
     * same key for each value, or the page is built with null or zero arguments.
     */
    private static final String KEY_SHOP = "key_shop";
    private static final String KEY_MINI_CATEGORY = "key_mini_category";
    private static final String KEY_PAGE_FORMAT_STR = "key_page_format_str";
    private static final String KEY_PAGE_POSITION = "key_page_position";
    private static final String KEY_PAGE_SIZE = "key_page_size";

    /**
     * Cached in onAttach only when the context is an Activity and null otherwise; isActivityGone
     * then treats the page as gone, so every API callback and UI runnable returns early.
     */
    public Activity activity;
    public LayoutInflater inflater;

    /**
     * Set by the tab click listener to the tapped view's id and read by reloadCurrent as the tab
     * to fetch.
     */
    public int requestedTab;  //リクエストしたタブ
    /**
     * Written by UiUpdateRunnable once a load has been displayed, and by setCurrentTab; the tab
     * listener compares taps against it, and its starting value 0 is drawn like the all tab by
     * updateTabSelection.
     */
    public int currentTab;  //表示中のタブ

    public ListView listView;
    public Shop shop;
    /**
     * Shared accumulator: each load path first replaces it with a new list, then every callback in
     * the chain appends to whatever list this field holds, and displayItems sorts it in place
     * before giving it to the adapter.
     */
    public List<Object> items;
    /**
     * This field and the next two are taken from the host in onAttach when it implements the
     * interface, and stay null otherwise; they are passed on to views and adapters as they are.
     */
    public ShopItemAdapter.ItemActionListener itemActionListener;
    public View.OnClickListener clickListener;
    public AbsListView.OnScrollListener scrollListener;
    public String miniCategory;
    /**
     * Assigned when createShopInfoView builds the footer, so showEmptyMessage can use it only
     * after displayItems has added that footer.
     */
    public RelativeLayout chirashiEmptyLayout;

    /**
     * The four tab icons for all, Chirashi, Oshirase and Minichira; their view ids R.id.tab0 to
     * tab3 double as the tab ids that flow through the load chain and updateTabSelection.
     */
    public ImageView tabAllIcon;
    public ImageView tabLeafletIcon;
    public ImageView tabOshiraseIcon;
    public ImageView tabMiniIcon;

    public ImageView favoriteIcon;

    /**
     * Shown when the retry button is tapped and hidden by displayItems or by a first-load
     * Minichira failure.
     */
    public View loadingProgress;

    // 表示順: 開始日時の降順、種別順、並べ替え前の順序
         public List<Object> unsortedItems;
   /**
    * Orders items newest first by comparing their time strings lexicographically in reverse, so
    * all three time fields must share one sortable format. Equal times fall back to type rank
    * (Chirashi 1, Minichira 2, Oshirase 3), then to the position in unsortedItems. Example: a
    * Chirashi and an Oshirase with the same time compare 1 against 3, so the Chirashi comes first.
    */
   public  Comparator itemComparator = new Comparator() {


            // Rank used only when the times tie; a class other than the three item types gets
            // Integer.MAX_VALUE and sorts after them.
            public final int typeOrder(final Object o)
        {
            if (o instanceof Chirashi)
            {
                return 1;
            }
            else if (o instanceof Minichira)
            {
                return 2;
            }
            else if (o instanceof Oshirase)
            {
                return 3;
            }
            else
            {
                return Integer.MAX_VALUE;
            }
        }

            // Picks the field each item type is ordered by: publish start for Chirashi, pub date
            // for Minichira and start time for Oshirase.
            public final String sortTime(final Object o)
        {
            String result;

            if (o instanceof Chirashi)
            {
                result = ((Chirashi) o).getPublishStartTime();
            }
            else if (o instanceof Minichira)
            {
                result = ((Minichira) o).getPubDate() ;

            }
            else if (o instanceof Oshirase)
            {
                result = ((Oshirase) o).getStartTime();
            }
            else
            {
                result = "";
            }
            return result;
        }


        @Override
                public int compare(Object o1, Object o2) {
            int result;

            // The operands are swapped (o2 against o1) to sort descending: if o1 has "B" and o2
            // has "A", then "A".compareTo("B") is negative and o1 comes first.
            result = sortTime(o2).compareTo(sortTime(o1));

            if (result == 0)
            {
                result = (new Integer(typeOrder(o1))).compareTo(new Integer(typeOrder(o2)));
                // 配列要素番目が早い計画を優先する
                if (result == 0)
                {

                    // Final tie-break by position in the pre-sort snapshot. It needs unsortedItems
                    // filled before Collections.sort runs, and it keeps two items with equal time
                    // and type in the order they were appended.
                    return unsortedItems.indexOf( o1) < unsortedItems.indexOf( o2) ? -1:1 ;

                }
            }
            return result;
        }
    };

    /**
     * Host callback that reports load steps and failures; its isReady answer also decides whether
     * reloadCurrent fetches anything.
     */
    public ShopLoadListener loadListener; //ShopLoadListener

    // 初回読み込みフラグ
    public boolean isFirstLoad = true;

    /**
     * Hidden when a retry starts and by displayItems; shown only when the Minichira fetch fails
     * during the first load while no Minichira data is cached.
     */
    public View reacquisitionButton;   //再取得ボタン

    /**
     * Told after each change to the cached shop (fresh detail, Oshirase or Minichira) so the host
     * can keep its own copy in step.
     */
    public ShopDetailFragment.ShopUpdateListener shopUpdateListener; // ShopUpdatedListener

    /**
     * コンストラクタ
     *
     * @return ShopDetailFragment
     */
    public static ShopDetailFragment newInstance(Shop shop, String miniCategory, String formatStr, int position, int pageSize) {
        // Everything the page needs travels in the arguments bundle, so the framework can recreate
        // the fragment with the same shop and page data; shop goes through putSerializable and
        // comes back in onCreateView.
        ShopDetailFragment f = new ShopDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_SHOP, shop);
        bundle.putString(KEY_MINI_CATEGORY, miniCategory);
        bundle.putString(KEY_PAGE_FORMAT_STR, formatStr);
        bundle.putInt(KEY_PAGE_POSITION, position);
        bundle.putInt(KEY_PAGE_SIZE, pageSize);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        // Each host interface is optional and checked on its own, so a host may implement any
        // subset; the fields for the rest stay null.
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        if (context instanceof ShopItemAdapter.ItemActionListener) {
            this.itemActionListener = (ShopItemAdapter.ItemActionListener) context;
        }
        if (context instanceof View.OnClickListener) {
            this.clickListener = (View.OnClickListener) context;
        }

        if (context instanceof AbsListView.OnScrollListener) {
            this.scrollListener = (AbsListView.OnScrollListener) context;
        }
        if (context instanceof ShopLoadListener) {
            this.loadListener = (ShopLoadListener) context;
        }

        if (context instanceof ShopUpdateListener) {
            this.shopUpdateListener = (ShopUpdateListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Kept for createShopInfoView, which inflates the footer later from displayItems.
        this.inflater = inflater;
        // ページエリア

        InterceptTouchEventRelativeLayout wrappedView = (InterceptTouchEventRelativeLayout) inflater
                .inflate(R.layout.asp_shop_detail_page, container, false);
        // Every page starts out intercepting touches; ShopDetailPagerAdapter turns this off for
        // the page that becomes primary and back on for the page it leaves.
        wrappedView.setShouldIntercept(true);

        // チラシ一覧 リスト表示
        listView = (ListView) wrappedView.findViewById(R.id.chirashiList);
        listView.setOnScrollListener(this.scrollListener);

        // ヘッダ部分
        View tapModeListHeader = inflater.inflate(R.layout.asp_shop_detail_list_header, listView, false);

        LinearLayout infobarLayout = (LinearLayout) tapModeListHeader.findViewById(R.id.tabLayout);

        // The header is added before any adapter is set, which older ListView versions require.
        listView.addHeaderView(tapModeListHeader);
        listView.setFocusable(false);

        listView.setTag(0);
        // Placeholder adapter over an empty list so the header shows while the first load runs;
        // displayItems replaces it with a fresh adapter over the sorted items.
        ShopItemAdapter adapter = new ShopItemAdapter(activity,
                R.layout.asp_tab_page,
                new ArrayList<>(), shop);
        adapter.setItemActionListener(this.itemActionListener);
        listView.setAdapter(adapter);

        // 左右矢印（戻る・送る）
        ImageView arrow_h = (ImageView) tapModeListHeader.findViewById(R.id.arrow_h);
        // Both arrows and the favourite star report to the host's click listener.
        arrow_h.setOnClickListener(clickListener);
        ImageView arrow_m = (ImageView) tapModeListHeader.findViewById(R.id.arrow_m);
        arrow_m.setOnClickListener(clickListener);
        int position = getArguments().getInt(KEY_PAGE_POSITION);
        int pageSize = getArguments().getInt(KEY_PAGE_SIZE);
        // The first page hides the back arrow and the last page hides the forward one: with
        // pageSize 3, position 0 hides arrow_h and position 2 hides arrow_m, and with pageSize 1
        // both are hidden.
        arrow_h.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        arrow_m.setVisibility(position == pageSize - 1 ? View.INVISIBLE : View.VISIBLE);

        // ページ番号の表示
        View textLayoutView= (View) tapModeListHeader.findViewById(R.id.textLayout);
        String headerFormat = getArguments().getString( KEY_PAGE_FORMAT_STR);
        // An empty or missing format hides the whole page-number area instead of being formatted.
        if (TextUtils.isEmpty(headerFormat))
        {
            textLayoutView.setVisibility(View.GONE);
        }
        else {
            TextView subTitle = (TextView) wrappedView.findViewById(R.id.subTitle);
            // The format receives the 1-based page and the total, so position 0 with pageSize 4
            // passes 1 and 4.
            String headerStr = String.format(headerFormat, position + 1, pageSize);
            subTitle.setText(headerStr);
        }
        
        // 読み込み中アイコン
        loadingProgress = tapModeListHeader.findViewById(R.id.tabLoadingProgress);

        //再取得
        reacquisitionButton = tapModeListHeader.findViewById(R.id.reacquisition_button);
        // The same view as reacquisitionButton, cast to TextView to attach the retry handler.
        TextView reacquisitionTxt = (TextView)  tapModeListHeader.findViewById(R.id.reacquisition_button);
        reacquisitionTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry shows the spinner, hides the button and rebuilds items from the cached
                // shop through loadItems, which fetches Minichira again only while none are
                // cached.
                ClickTracker.trackClick(v);
                loadingProgress.setVisibility(View.VISIBLE);
                reacquisitionButton.setVisibility(View.GONE);
                loadItems();
            }
        });

        // タブ領域
        RelativeLayout favoriteInfoList = (RelativeLayout)tapModeListHeader.findViewById(R.id.favoriteInfoList);

        // タブアイコン
        tabAllIcon = (ImageView)favoriteInfoList.findViewById(R.id.tab0);
        tabLeafletIcon = (ImageView)favoriteInfoList.findViewById(R.id.tab1);
        tabOshiraseIcon= (ImageView)favoriteInfoList.findViewById(R.id.tab2);
        tabMiniIcon= (ImageView)favoriteInfoList.findViewById(R.id.tab3);

        favoriteIcon = (ImageView)tapModeListHeader.findViewById(R.id.statusSwitching);
        
        LoginLogic.getInstance().applyViewVisibility(favoriteIcon);

        // 店舗情報
        shop= (Shop)getArguments().getSerializable(KEY_SHOP);
         // shop, read on the line above, must be set here before updateTabIcons and the contract
         // check below dereference it.
         miniCategory = (String)getArguments().getString(KEY_MINI_CATEGORY);

        // タブ初期化
        updateTabIcons();

        // ミニチラ契約の有無を確認しアイコンを表示する
        if (shop.getMinichira() == 1)
        { 
            // The tab bar appears only for shops with a Minichira contract (flag 1). The pre-lit
            // icon follows miniCategory: "1" to "3" light the Minichira tab, "4" lights the
            // Oshirase tab, and an empty value lights the all tab. Any other non-empty value
            // leaves every tab off.
            infobarLayout.setVisibility(View.VISIBLE);
            if (StringUtils.isNotEmpty(miniCategory)) {
                if ("1".equals( miniCategory) || "2".equals( miniCategory)|| "3".equals( miniCategory) )
                {
                    setTabImageAlways(tabMiniIcon,R.drawable.asp_tab_mini_on);
                }
                else if ("4".equals( miniCategory))
                {
                    setTabImageAlways(tabOshiraseIcon,R.drawable.asp_tab_oshirase_on);
                }
            }
            else {
                setTabImageAlways(tabAllIcon,R.drawable.asp_tab_all_on);
            }

            // リスナ登録 アクセス解析用にトラッキング
            View.OnClickListener tabListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ClickTracker.trackClick(v);

                    // A tap on the tab already on screen does nothing; currentTab changes only
                    // once a load has been displayed.
                    if (currentTab == v.getId()){
                        return;
                    }

                    // Recorded before reloadCurrent, which reads requestedTab as the tab to load.
                    requestedTab = v.getId();
                    reloadCurrent();
                }
            };


            // [すべて]タブ
            tabAllIcon.setOnClickListener(tabListener);

            // [チラシ]タブ
            tabLeafletIcon.setOnClickListener(tabListener);

            // [お知らせ]タブ
            tabOshiraseIcon.setOnClickListener(tabListener);

            // ミニチラ（契約時のみ）
            if (shop.getMinichira() == 1) {
                tabMiniIcon.setOnClickListener(tabListener);
            }
        }
        else
        {
            infobarLayout.setVisibility(View.GONE);
        }

        // サイト名/企業名
        LinearLayout newShopImageLayout = (LinearLayout) tapModeListHeader.findViewById(R.id.newShopLayout);
        TextView shopName = (TextView) tapModeListHeader.findViewById(R.id.shopNameTxt);

        // お気に入りアイコン
        ImageView statusIcon = (ImageView)tapModeListHeader.findViewById(R.id.statusSwitching);
        // The star is drawn here from FavoriteStore, and refreshFavoriteIcon redraws it later.
        statusIcon.setOnClickListener(clickListener);
        boolean isFavorite = isFavorite(shop.getId());
        statusIcon.setImageResource(isFavorite ? R.drawable.asp_btn_star_on
                : R.drawable.asp_btn_star_off);

        // newIcon表示
        newShopImageLayout.setVisibility(shop.isNewShop() ? View.VISIBLE : View.GONE);

        // 店舗アイコンを設定
        ShopDaoImpl shopDao = new ShopDaoImpl(activity);
        String iconNo = shopDao.findGroupIcon(activity, shop.getId());
        ShufooAspApp.getInstance().getIconPathForGroup(iconNo);

        shopName.setText(StringUtils.nullToEmpty(shop.getName()));

        // リンク先URL1～3
        StringUtils.isNotEmpty(shop.getRelateUrl1());
        StringUtils.isNotEmpty(shop.getRelateUrl2());
        StringUtils.isNotEmpty(shop.getRelateUrl3());

        //アイテムの読み込み
        loadItems();

        return wrappedView;
    }
    public List<Object> getItems()
    {
        // Returns the live shared list, which displayItems has sorted in place by the time it is
        // shown.
        return items;
    }

    /**
     * お気に入り状態を更新する
     */
    public void refreshFavoriteIcon()
    {
        // Rereads the favourite state for the current shop, which loadShopDetail may have
        // replaced; when the activity is gone, isFavorite reports false and the star shows off.
        boolean isFavorite = isFavorite(shop.getId());
        favoriteIcon.setImageResource(isFavorite ? R.drawable.asp_btn_star_on
                : R.drawable.asp_btn_star_off);
    }

    /**
     * アクティビティが無いか終了中かを判定する
     * @return true アクティビティが無いか終了中の場合
     */
    public final boolean isActivityGone()
    {
        // Guard used by the API callbacks, the UI runnables and the resource lookups, so that late
        // results leave a page with a missing or finishing activity untouched.
        return this.activity == null || this.activity.isFinishing();
    }
    
    /**
     * 店舗がお気に入りかどうかを返す。アクティビティが無い場合はfalse。
     * @param shopId 店舗ID
     * @return true お気に入りの場合
     */
    public final boolean isFavorite(String shopId)
    {
        // Reports false instead of the stored state once the activity is gone.
        if (isActivityGone())
        {
            return false;
        }
        else
        {
            return FavoriteStore.isFavorite(shopId);
        }
    }

    /**
     * タブアイコンの見た目を初期化する
     */
    public final void updateTabIcons()
    {
        // Resets the unselected look: the Oshirase tab uses its asp_tab_oshirase_no image, and the
        // Minichira tab shows the off image only for contracted shops (flag 1) and the no image
        // otherwise.
        setTabImageAlways(tabAllIcon, R.drawable.asp_tab_all_off);
        setTabImageAlways(tabLeafletIcon, R.drawable.asp_tab_leaflet_off);
        setTabImageAlways(tabOshiraseIcon,R.drawable.asp_tab_oshirase_no);
        
        boolean isMinichira = (shop.getMinichira() == 1);
            setTabImageAlways(tabMiniIcon, isMinichira ? R.drawable.asp_tab_mini_off
                : R.drawable.asp_tab_mini_no);
    }
    
    
    /**
     * 端末かTabletか判断する
     */
    public final boolean isPhoneLayout()
    {
        
        // Falls back to false, the non-phone branch, when there is no activity to read resources
        // from.
        if (isActivityGone())
        {
            return false;
        }
        else
        {
            Resources res = activity.getResources();
            return res.getBoolean(R.bool.isPhone);
        }
        
    }

    /**
     * タブアイコンの画像を設定する。
     * スマホ表示で背景指定でない場合は画像として、それ以外は背景として設定する。
     */
    public final void setTabImage(ImageView view, int resId, boolean asBackground)
    {
        // The image resource is set only for a phone layout with asBackground false, and every
        // other case sets the background. setTabImageAlways passes true, so its calls never take
        // the image path.
        if (isPhoneLayout() && !asBackground)
        {
            view.setImageResource(resId);
        }
        else
        {
            view.setBackgroundResource(resId);
        }
    }

    /**
     * タブアイコンの画像を常に背景として設定する。
     */
    public final void setTabImageAlways(ImageView view, int resId)
    {
        setTabImage(view, resId, true);
    }

    /**
     * Clears items and starts the chain for requestedTab through loadShopDetail. When a host
     * listener reports isReady true, items is still replaced but no fetch starts.
     */
    public void reloadCurrent()
    {
        items = new ArrayList<Object>();
        if ((null == loadListener) || (false == loadListener.isReady())) {
            loadShopDetail(requestedTab);
        }
    }

    /**
     * 各種アイテムを格納するリストの読み込みを行う。<br>
     * 保持している店舗情報からアイテムを集め、足りない場合はAPIから取得する。
     *
     */

    public final void loadItems()
    {
        // Rebuilds items from the cached shop. Minichira data is fetched only when the shop has
        // the contract but no cached Minichiras object; otherwise the list is displayed at once.
        this.items = new ArrayList<Object>();
        FavoriteStore.isFavorite(shop.getId());
        // Without a contract or without miniCategory this gives the all view: cached Chirashi and
        // Oshirase, plus Minichira either from the cache or fetched, shown as tab0.
        if (shop.getMinichira() != 1 || !StringUtils.isNotEmpty(miniCategory)) {
            if (shop.getChirashis() != null) {
                if (ListUtils.isNotEmpty(shop.getChirashis().getChirashi())) {
                    this.items.addAll(shop.getChirashis().getChirashi());
                }
            }
            if (shop.getOshirases() != null) {
                if (ListUtils.isNotEmpty(shop.getOshirases().getOshirase())) {
                    this.items.addAll(shop.getOshirases().getOshirase());
                }
            }
            // ミニチラ契約があるがデータがない場合は取得する
            if (shop.getMinichira() == 1 && shop.getMinichiras() == null) {
                loadMinichiras(R.id.tab0);
            }
            else {
                if (shop.getMinichiras() != null) {
                    if (ListUtils.isNotEmpty(shop.getMinichiras().getMinichira())) {
                        this.items.addAll(shop.getMinichiras().getMinichira());
                    }
                }
                displayItems(R.id.tab0);
            }
        }
        else {
            // Categories "1" to "3" show only Minichira under tab3, and "4" shows only Oshirase
            // under tab2; any other value reaches no display call.
            if ("1".equals( miniCategory) || "2".equals( miniCategory)|| "3".equals( miniCategory) )
            {
                if (shop.getMinichiras() == null) {
                    loadMinichiras(R.id.tab3);
                }
                else {
                    if (ListUtils.isNotEmpty(shop.getMinichiras().getMinichira())) {
                        this.items.addAll(shop.getMinichiras().getMinichira());
                    }
                    displayItems(R.id.tab3);
                }
            }
            else if ("4".equals( miniCategory))
            {
                if (shop.getOshirases() != null) {
                    if (ListUtils.isNotEmpty(shop.getOshirases().getOshirase())) {
                        this.items.addAll(shop.getOshirases().getOshirase());
                    }
                }
                displayItems(R.id.tab2);
            }
        }
    }

    /**
     * ミニチラを取得する。<br>
     * 初回の取得失敗時には再取得ボタンを表示する。
     *
     * @param tabId （現在読み込み中の）対象タブ種別
     */
    public final void loadMinichiras(final int tabId) {

        // On success, appends the fetched Minichira to items, caches them on shop, tells the host
        // and shows tabId. On failure, a first load with nothing cached shows the retry button,
        // and any other failure is reported to the host.
        RetrofitBasicListener<MinichiraData> defaultListener = new RetrofitBasicListener<MinichiraData>() {
            @Override
            public void onSuccess(MinichiraData result) {

                if (isActivityGone()) {
                    return;
                }

                Minichiras minichiras = result.getData().getMinichiras();
                if (minichiras != null && ListUtils.isNotEmpty(minichiras.getMinichira())) {
                    items.addAll(minichiras.getMinichira());
                }
                else
                {
                    // An empty or missing list is cached as an empty Minichiras so that
                    // shop.getMinichiras() is no longer null: later loadItems calls skip the
                    // fetch, and a later failure takes the host-report path.
                    minichiras = new Minichiras();
                }
                shop.setMinichiras(minichiras);
                // 店舗情報の更新を通知し、表示する
                if (shopUpdateListener != null)
                {
                    shopUpdateListener.onShopChanged(shop);
                }
                displayItems(tabId);

            }


            @Override
            public void onFailure(String message, int code, Throwable throwable) {
                if (isActivityGone()) {
                    return;
                }
                // The retry button is offered only while nothing is cached and no load has been
                // displayed; UiUpdateRunnable clears isFirstLoad after the first display.
                if (shop.getMinichiras() == null && isFirstLoad) {
                    loadingProgress.setVisibility(View.GONE);
                    reacquisitionButton.setVisibility(View.VISIBLE);
                } else {
                    if (loadListener != null) {
                        // The host gets onLoadStarted just before onLoadFailed on each failure,
                        // and the chain stops here without displaying.
                        loadListener.onLoadStarted();
                        loadListener.onLoadFailed();
                    }
                }
            }
        };

        ApiRequests.getMinichira(shop.getId(), 1, defaultListener);



    }

    /**
     * 店舗のお知らせを取得する。<br>
     * [すべて]タブの場合は続けてミニチラを取得する。
     *
     * @param tabId 対象とするタブ(R.id.*)
     */
    public final void loadOshiraseItems(final int tabId) {


        // Takes the Oshirase list from the first shop of the first data entry, and only a
        // non-empty list is appended, cached and reported. Whether or not any were found, tab0
        // goes on to Minichira and other tabs go straight to display.
        RetrofitBasicListener<OshiraseData> oshiraseListener = new RetrofitBasicListener<OshiraseData>() {
            @Override
            public void onSuccess(OshiraseData result) {
                if (isActivityGone()) {
                    return;
                }
                Oshirases oshirases = null;
                if (result != null) {
                    // レスポンスからお知らせを取り出す
                    if (ListUtils.isNotEmpty(result.getData())) {

                        if (ListUtils.isNotEmpty(result.getData().get(0).getShop()))
                        {
                            oshirases = result.getData().get(0).getShop().get(0).getOshirases();
                        }
                    }

                    // お知らせを表示
                    if (oshirases != null && ListUtils.isNotEmpty(oshirases.getOshirase())) {
                        items.addAll(oshirases.getOshirase());
                        shop.setOshirases(oshirases);
                        // 店舗情報の更新を通知
                        if (shopUpdateListener != null)
                        {
                            shopUpdateListener.onShopChanged(shop);
                        }
                    }
                }
                // 次の処理に引き継ぐ
                if (tabId == R.id.tab0) { // すべてTABの場合は、お知らせの次に、ミニチラの取得を行う
                    loadMinichiras( tabId);
                } else {
                    displayItems(tabId);
                }
            }

            @Override
            public void onFailure(String message, int code, Throwable throwable) {
                if (isActivityGone()) {
                    return;
                }
                // A failure ends the chain here: nothing is displayed, and the host hears a start
                // followed by a failure.
                if (loadListener != null) {
                    loadListener.onLoadStarted();
                    loadListener.onLoadFailed();
                }
            }
        };

        ApiRequests.getShopOshirase(shop.getId(), oshiraseListener);
    }

    /**
     * 店舗詳細を取得し直し、指定されたタブに応じて続きの読み込みを行う。
     *
     * @param tabId 対象とするタブ(R.id.*)
     */
    public final void loadShopDetail(final int tabId) {

        // Replaces the cached shop with the first shop of a fresh detail call, adds its Chirashi
        // for tab0 and tab1, then continues by tab: tab0 to Oshirase and then Minichira, tab1
        // straight to display, tab2 to Oshirase, tab3 to Minichira. On success each of these paths
        // ends in displayItems; any other tab id stops after the host notification.
        RetrofitBasicListener<ShopDetailData> shopDetailDefaultListener = new RetrofitBasicListener<ShopDetailData>() {
            @Override
            public void onSuccess(ShopDetailData result) {

                // アクティビティが破棄されている時＝画面ライフサイクルが進められている場合に向けてチェック
                if (isActivityGone()) {
                    return;
                }

                // API結果を格納
                shop = result.getData().getShop().get(0);

                FavoriteStore.isFavorite(shop.getId());


                // [すべて][チラシ]の場合はチラシを追加する
                if (tabId == R.id.tab0 || tabId == R.id.tab1) {
                    // チラシの読み込み
                    if (shop.getChirashis() != null) {
                        if (ListUtils.isNotEmpty(shop.getChirashis().getChirashi())) {
                            items.addAll(shop.getChirashis().getChirashi());
                        }
                    }
                }

                // 店舗情報の更新を通知
                if (shopUpdateListener != null)
                {
                    shopUpdateListener.onShopChanged(shop);
                }

                // 次の処理に引き継ぐ
                // 選択したタブ
                if (tabId == R.id.tab0) {
                    loadOshiraseItems(tabId);
                }
                else if (tabId == R.id.tab1) {
                    displayItems(tabId);
                }
                else if (tabId == R.id.tab2) {
                    loadOshiraseItems(tabId);
                }
                else if (tabId == R.id.tab3) {
                    loadMinichiras( tabId);
                }
            }


            @Override
            public void onFailure(String message, int code, Throwable throwable) {
                if (isActivityGone()) {
                    return;
                }
                if (loadListener != null) {
                    loadListener.onLoadStarted();
                    loadListener.onLoadFailed();
                }
            }
        };

        ApiRequests.getShopDetailDefault(shop.getId(), shopDetailDefaultListener);

    }


    /**
     * 選択したタブに応じてタブアイコンの画像を切り替える。
     *
     * @param tabId 対象のタブ（R.id.tab*）
     */
    public final void updateTabSelection(int tabId) {

        // Only the selected tab gets its on image. The Oshirase tab shows asp_tab_oshirase_no
        // whenever it is not selected, and the Minichira tab shows off or no depending on the
        // contract flag.
        boolean isMinichira = (shop.getMinichira() == 1);

        // ミニチラのアイコン画像のリソースID
        int onMiniResId = R.drawable.asp_tab_mini_on;    // 選択時
        int offMiniResId =  R.drawable.asp_tab_mini_off;    // 未選択時
        int noMiniResId = R.drawable.asp_tab_mini_no;    // 契約なし

        // 選択したタブに対応して各タブの画像リソースIDを変える
        switch (tabId) {
            // Id 0, the starting value of currentTab, is drawn the same as the all tab.
            case 0:
            case R.id.tab0: // [すべて]タブを選択した場合
                setTabImageAlways(tabAllIcon, R.drawable.asp_tab_all_on);
                setTabImageAlways(tabLeafletIcon, R.drawable.asp_tab_leaflet_off);
                setTabImageAlways(tabOshiraseIcon,R.drawable.asp_tab_oshirase_no);
                setTabImageAlways(tabMiniIcon,  isMinichira ? offMiniResId : noMiniResId);
                break;
            case R.id.tab1: // [レター(チラシ)]タブを選択した場合
                setTabImageAlways(tabAllIcon, R.drawable.asp_tab_all_off);
                setTabImageAlways(tabLeafletIcon, R.drawable.asp_tab_leaflet_on);
                setTabImageAlways(tabOshiraseIcon,R.drawable.asp_tab_oshirase_no);
                setTabImageAlways(tabMiniIcon,isMinichira ? offMiniResId : noMiniResId);  //ミニチラタブ
                break;
            case R.id.tab2: // [お知らせ]タブを選択した場合
                setTabImageAlways(tabAllIcon, R.drawable.asp_tab_all_off);
                setTabImageAlways(tabLeafletIcon, R.drawable.asp_tab_leaflet_off);
                setTabImageAlways(tabOshiraseIcon,R.drawable.asp_tab_oshirase_on);
                setTabImageAlways(tabMiniIcon,isMinichira ? offMiniResId : noMiniResId);  //ミニチラタブ
                break;
            case R.id.tab3: // [ミニチラ]タブを選択した場合
                setTabImageAlways(tabAllIcon, R.drawable.asp_tab_all_off);
                setTabImageAlways(tabLeafletIcon, R.drawable.asp_tab_leaflet_off);
                setTabImageAlways(tabOshiraseIcon,R.drawable.asp_tab_oshirase_no);
                setTabImageAlways(tabMiniIcon, onMiniResId);

                break;
        }
    }

    /**
     * 取得したアイテムを並べ替えてリストに表示し、
     * タブ表示の更新をUIスレッドで行う。
     *
     * @param tabId 対象のタブ（R.id.tab.*）
     */
    public final void displayItems(int tabId) {

        // 取得したアイテムの一覧を表示

        final int nextTab = tabId;

        // 読み込み開始イベント発火
        if (loadListener != null) {
            // Each display reports a load step to the host before the list changes.
            loadListener.onLoadStarted();
        }

        // The retry button and the spinner are both hidden here, whichever path led to the
        // display.
        reacquisitionButton.setVisibility(View.GONE);

        // 読み込み中プログレスを非表示にする
        loadingProgress.setVisibility(View.GONE);

        // The shop-info footer is added only once per ListView; building it also sets
        // chirashiEmptyLayout, which showEmptyMessage needs when the posted UI update runs.
        if(listView.getFooterViewsCount()==0) {
            listView.addFooterView(createShopInfoView());
        }
        // 並べ替え前の順序を保持してソートする
        unsortedItems = new ArrayList<Object>(items);

        // The snapshot on the line above must exist before sorting, because the comparator's last
        // tie-break looks up positions in it; items itself is sorted in place.
        Collections.sort(items, itemComparator);
        // アダプターにセット
        ShopItemAdapter adapter = new ShopItemAdapter(activity,R.layout.asp_tab_page,items, shop);
        adapter.setItemActionListener(itemActionListener);
        listView.setAdapter(adapter);

        // 表示エリアを更新
        new Thread(new TabLoadRunnable(this, nextTab)).start();
    }

    /**
     * Started on a new thread at the end of displayItems. Its run only checks that the activity is
     * still there and posts a UiUpdateRunnable, so the tab update reaches the UI thread as a later
     * message rather than inside displayItems.
     */
    public class TabLoadRunnable implements Runnable
    {
        private int tabId;

        private ShopDetailFragment ui;

        public TabLoadRunnable(ShopDetailFragment ui, int tabId)
        {
            this.ui = ui;
            this.tabId = tabId;
        }

        @Override
        public void run()
        {
            // This check runs off the UI thread, so the activity can still finish before the
            // posted runnable runs; showEmptyMessage checks again there.
            if (ui.isActivityGone())
            {
                return;
            }
            
            ui.activity.runOnUiThread(new UiUpdateRunnable(this));
        }
        
    }

    /**
     * Applies a finished load on the UI thread through the fragment held by its TabLoadRunnable.
     */
    public class UiUpdateRunnable implements Runnable
    {
        private TabLoadRunnable loader;

        public UiUpdateRunnable(TabLoadRunnable loader)
        {
            this.loader = loader;
        }

        /**
         * タブ表示状態と空メッセージをUIスレッドで更新する。
         */
        @Override
        public void run()
        {
            // [すべて/チラシ/お知らせ]のUI表示状態を更新
            loader.ui.updateTabSelection(loader.tabId);
            // Recording currentTab here makes the tab listener ignore further taps on this tab.
            loader.ui.currentTab = loader.tabId;
            // Once this is cleared, later Minichira failures are reported to the host instead of
            // showing the retry button.
            loader.ui.isFirstLoad = false;
            loader.ui.showEmptyMessage(loader.tabId);
        }
    }

    /**
     * アイテムが空の場合に、タブに応じたメッセージを表示する。
     *
     */
    public final void showEmptyMessage(int id)
    {

        if (isActivityGone())
        {
            return;
        }

        // 商品が存在する場合は空メッセージは表示しない
        if (ListUtils.isNotEmpty(items))
        {
            // Any item at all hides the message; only an empty list goes on to pick a message by
            // tab.
            chirashiEmptyLayout.setVisibility(View.GONE);
            return;
        }


        int  messageResId = 0;

        // tab2 gets the Oshirase message and tab3 the Minichira message; every other id, tab0 and
        // tab1 included, gets the Chirashi message.
        switch (id) {
            default: // [すべて][チラシ]タブなど
                messageResId = R.string.message_chirashi_no_data;
                break;
            case R.id.tab2: // [お知らせ]タブを選択した場合
                messageResId = R.string.message_shop_oshirsae_no_data;
                break;
            case R.id.tab3: // [ミニチラ]タブを選択した場合
                messageResId = R.string.message_minichira_no_data;
                break;
        }

        chirashiEmptyLayout.setVisibility(View.VISIBLE);
        // The message view lives inside the footer that createShopInfoView built.
        TextView messageTxt = (TextView)chirashiEmptyLayout.findViewById(R.id.chirashiEmptyText);

        messageTxt.setText(activity.getResources().getString(messageResId));
    }

    /**
     * 店舗情報のViewを作成する。<br>
     * ListViewのフッターとして表示される。
     *
     *
     * @return カスタムViewのインスタンス
     */
    public final View createShopInfoView() {
        // レイアウトを読み込む
        View result = inflater.inflate(R.layout.asp_pageview_shop_info, null);

        // 空メッセージ用レイアウト
        if (result != null)
        {
            // Kept so showEmptyMessage can switch the empty message inside this footer on and off.
            this.chirashiEmptyLayout = (RelativeLayout)result.findViewById(R.id.chirashiEmpty);
        }
        LinearLayout addressLayout = (LinearLayout)result.findViewById(R.id.addressLayout);    //住所欄
        TextView addressText = (TextView)result.findViewById(R.id.address);
        LinearLayout phoneLayout = (LinearLayout)result.findViewById(R.id.phoneLayout);    //電話番号欄
        TextView phoneText = (TextView)result.findViewById(R.id.phone);
        ImageView selectionLine1 = (ImageView)result.findViewById(R.id.selectionLine1);     //線1
        ImageView selectionLine2 = (ImageView)result.findViewById(R.id.selectionLine2);     //線2
        LinearLayout urlLayout = (LinearLayout)result.findViewById(R.id.urlLayout);    //web URL欄
        TextView urlText = (TextView)result.findViewById(R.id.url);
        // The address row shows "〒", the zip code, a line break and the address; a missing address
        // hides the row and the first separator.
        if(StringUtils.isNotEmpty(shop.getAddress())==true){
            addressText.setText(String.format("〒%s\n%s", shop.getZipcode(), shop.getAddress()));
        }
        else{
            addressLayout.setVisibility(View.GONE);
            selectionLine1.setVisibility(View.GONE);
        }

        // A missing phone also hides the first separator, so selectionLine1 stays visible only
        // when both an address and a phone are present.
        if(StringUtils.isNotEmpty(shop.getTel())==true){
            phoneText.setText(shop.getTel());
        }else{
            phoneLayout.setVisibility(View.GONE);
            selectionLine1.setVisibility(View.GONE);
        }

        // A missing URL hides the URL row and the second separator.
        if(StringUtils.isNotEmpty(shop.getHpUrl())==true) {
            urlText.setText(shop.getHpUrl());
        }
        else{
            urlLayout.setVisibility(View.GONE);
            selectionLine2.setVisibility(View.GONE);
        }

        return result;
    }

    /**
     * Host callbacks for loading: onLoadStarted fires at each displayItems and just before each
     * onLoadFailed, and an isReady answer of true makes reloadCurrent skip the fetch.
     */
    public static interface ShopLoadListener
    {

        /**
         * アイテムのロード処理の区切りで呼び出される。
         */
        void onLoadStarted();

        /**
         * アイテムのロードに失敗した際に呼び出される。
         */
        void onLoadFailed();

        /**
         * @return true の場合は再読み込みを行わない
         */
        boolean isReady();
    }

    /**
     * Static accessors that read fields and run load steps on the fragment passed in; each setter
     * returns the value it stored.
     */
    public static List getSourceItems(ShopDetailFragment shopDetailFragment) {
        // Returns the pre-sort snapshot, which stays null until the first displayItems.
        return shopDetailFragment.unsortedItems;
    }

    public static View getLoadingProgress(ShopDetailFragment shopDetailFragment) {
        return shopDetailFragment.loadingProgress;
    }

    public static void loadMinichirasFor(ShopDetailFragment shopDetailFragment, int tabId) {
        shopDetailFragment.loadMinichiras(tabId);
    }

    public static void displayItemsFor(ShopDetailFragment shopDetailFragment, int tabId) {
        shopDetailFragment.displayItems(tabId);
    }

    public static void loadOshiraseFor(ShopDetailFragment shopDetailFragment, int tabId) {
        shopDetailFragment.loadOshiraseItems(tabId);
    }

    public static ShopLoadListener getLoadListener(ShopDetailFragment shopDetailFragment) {
        return shopDetailFragment.loadListener;
    }

    public static boolean isFirstLoad(ShopDetailFragment shopDetailFragment) {
        return shopDetailFragment.isFirstLoad;
    }

    public static boolean setFirstLoad(ShopDetailFragment shopDetailFragment, boolean firstLoad) {
        shopDetailFragment.isFirstLoad = firstLoad;
        return firstLoad;
    }

    public static void updateTabSelectionFor(ShopDetailFragment shopDetailFragment, int tabId) {
        shopDetailFragment.updateTabSelection(tabId);
    }

    public static void showEmptyMessageFor(ShopDetailFragment shopDetailFragment, int tabId) {
        shopDetailFragment.showEmptyMessage(tabId);
    }

    public static Activity getActivity(ShopDetailFragment shopDetailFragment) {
        return shopDetailFragment.activity;
    }

    public static View getReacquisitionButton(ShopDetailFragment shopDetailFragment) {
        return shopDetailFragment.reacquisitionButton;
    }

    public static void loadItemsFor(ShopDetailFragment shopDetailFragment) {
        shopDetailFragment.loadItems();
    }

    public static int getCurrentTab(ShopDetailFragment shopDetailFragment) {
       return  shopDetailFragment.currentTab;
    }

    public static int setCurrentTab(ShopDetailFragment shopDetailFragment, int id) {
        // Setting currentTab makes the tab listener treat that tab as already on screen.
        shopDetailFragment.currentTab=id;
        return id;
    }

    public static int setRequestedTab(ShopDetailFragment shopDetailFragment, int id) {
        // Only records the tab; a load for it starts with reloadCurrent.
        shopDetailFragment.requestedTab=id;
        return id;
    }

    public static  boolean isActivityGoneFor(ShopDetailFragment shopDetailFragment) {
        return shopDetailFragment.isActivityGone();
    }

    public static  Shop getShop(ShopDetailFragment shopDetailFragment) {
        return shopDetailFragment.shop;
    }

    public static  Shop setShop(ShopDetailFragment shopDetailFragment, Shop shop) {
        // Replaces the shop used by later loads and views without reloading anything.
        shopDetailFragment.shop=shop;
         return shop;
    }

    public static List getItemsOf(ShopDetailFragment fragment) {
        return fragment.items;
    }

    public static ShopUpdateListener getShopUpdateListener(ShopDetailFragment fragment) {
        return fragment.shopUpdateListener;
    }


    /*
     * 店舗情報の更新を通知する。
     */
    public static interface ShopUpdateListener
    {
        /**
         * Receives the same Shop instance the fragment keeps, after each cache update.
         */
        void onShopChanged(Shop shop);
    }

  }
