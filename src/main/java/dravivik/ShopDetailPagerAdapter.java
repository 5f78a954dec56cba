/*
 * Feeds a ViewPager with one ShopDetailFragment per shop in a shop detail result, passing each
 * page its position, the page count and the shared category and page-format strings.
 * setPrimaryItem tracks the current page, tells a listener when it changes, and turns off touch
 * interception for that page's root layout alone. getItemPosition returns POSITION_NONE, so a data
 * change rebuilds every page.
 */
package dravivik;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import dravivik.model.shop.Shop;
import dravivik.model.shop.ShopDetailData;
import dravivik.view.component.InterceptTouchEventRelativeLayout;

/**
 * 各店舗のページネーション表示を行うViewPagerのアダプター。<br>
 * 左右スワイプで店舗間を移動できるようにするための、各ページの[ShopDetailFragment]の表示を
 * 行う。
 */

public class ShopDetailPagerAdapter extends FragmentStatePagerAdapter {

    /** 表示判断用店舗情報のJSONデータ */
    public ShopDetailData shopDetailData;

    /** 現時点でスワイプにより表示を切り替えている表示ページ */
    public ShopDetailFragment currentFragment;

    /**
     * Passed unchanged to every page, where it picks the pre-lit tab and which items the page
     * loads.
     */
    public String miniCategory;

    /**
     * Format for each page's page-number header, filled with the page number and the total; an
     * empty value hides the header.
     */
    public String formatString;


    /**
     * Root layout of the current page, kept so that its interception can be switched back on when
     * another page becomes primary.
     */
    public InterceptTouchEventRelativeLayout currentLayout;

    /**
     * 表示中のページが切り替わった際に通知するリスナ。
     */
    public OnPageSelectedListener pageSelectedListener;

    /**
     * コンストラクタ。
     *
     * @param fragmentManager 親アクティビティからのFragmentManager
     * @param shopDetailData 店舗一覧取得が成功した際に取得する店舗のJSONデータ
     */
    public ShopDetailPagerAdapter(final FragmentManager fragmentManager, ShopDetailData shopDetailData, final String miniCategory, final String formatString) {
        super(fragmentManager);
        this.shopDetailData = shopDetailData;
        this.miniCategory = miniCategory;
        this.formatString = formatString;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // setPrimaryItem is called repeatedly, so the listener fires only when the primary object
        // changes.
        if (this.currentFragment != object) {
            this.currentFragment = (ShopDetailFragment) object;
            if (this.pageSelectedListener != null) {
                this.pageSelectedListener.onFragmentSelected(this.currentFragment);
            }
        }

        if (currentFragment != null)
        {
            // getView is null until the page's view exists; currentLayout then stays as it was,
            // and the swap happens on a later call.
            InterceptTouchEventRelativeLayout layout = (InterceptTouchEventRelativeLayout) currentFragment.getView();
            if (currentLayout != layout)
            {
                if (currentLayout != null)
                {
                    // The page left behind intercepts again, so only the current page has
                    // setShouldIntercept(false).
                    currentLayout.setShouldIntercept(true);
                }

                if (layout != null)
                {
                    currentLayout = layout;
                    currentLayout.setShouldIntercept(false);
                }
            }
        }

        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getCount() {
        return shopDetailData.getData().getShop().size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged discard and recreate every page rather than
        // keep the existing fragments.
        return POSITION_NONE;
    }

    /**
     * @param position 新規にFragmentのインスタンスを生成するページのインデックス（添字）
     * @return ShopDetailFragment
     */
    @Override
    public Fragment getItem(int position) {
        // Each page gets its shop by index plus the total count, which it uses to hide the edge
        // arrows and to format the page number over the total.
        return ShopDetailFragment.newInstance(
                shopDetailData.getData().getShop().get(position),
                miniCategory,
                formatString,
                position,
                getCount()
            );
    }

    public ShopDetailFragment getCurrentFragment()
    {
        return currentFragment;
    }

    /**
     * 表示中のページが切り替わった際に通知するリスナを設定する。
     *
     * @param pageSelectedListener リスナのインスタンス
     */
    public void setOnPageSelectedListener(OnPageSelectedListener pageSelectedListener)
    {
        this.pageSelectedListener = pageSelectedListener;
    }

    /**
     * 表示中のページが切り替わった際に通知するリスナ。
     */
    public static interface OnPageSelectedListener
    {
        void onFragmentSelected(final ShopDetailFragment selectedFragment);
    }

}
