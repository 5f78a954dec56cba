/*
 * Re-exports the view IDs of the flyer detail screen's root, header, footer and title bar from the
 * app's resource class, so other code can refer to them through one place.
 */
package unnamed;

import jp.co.izumi.app.chirashi.android.R;

/**
 * チラシビューアのビューID
 */
public final class LibViewIds {

    /**
     * Each constant copies the R.id field of the same name. A view renamed in the layout must also
     * be renamed here.
     */
    public static final int lib_v_today_chirashi_detail_root_layout = R.id.lib_v_today_chirashi_detail_root_layout;

    public static final int lib_v_today_chirashi_detail_header_layout = R.id.lib_v_today_chirashi_detail_header_layout;

    public static final int lib_v_today_chirashi_detail_footer_layout = R.id.lib_v_today_chirashi_detail_footer_layout;

    public static final int lib_v_title_bar_textview = R.id.lib_v_title_bar_textview;

    public static final int lib_v_title_bar_left_button = R.id.lib_v_title_bar_left_button;

    public static final int lib_v_title_bar_rightbutton = R.id.lib_v_title_bar_rightbutton;

    public static final int lib_v_footer_textview = R.id.lib_v_footer_textview;

    public static final int lib_v_footer_left_button = R.id.lib_v_footer_left_button;

    public static final int lib_v_footer_right_button = R.id.lib_v_footer_right_button;

    public static final int lib_v_footer_search_myarea_button = R.id.lib_v_footer_search_myarea_button;
}
