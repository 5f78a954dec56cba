/*
 * Exposes the flyer viewer activity's layout resource ID as a constant.
 */
package unnamed;

import jp.co.izumi.app.chirashi.android.R;

/**
 * チラシビューアのレイアウトID
 */
public final class LibLayoutIds {

    public static final int lib_v_activity_chirashi_viewer = R.layout.lib_v_activity_chirashi_viewer;
}
