/*
 * Collects the viewer's string resource ids as constants, each copied from the R.string entry of
 * the same name, so viewer code refers to these strings through this class instead of R directly.
 */
package unnamed;

import jp.co.izumi.app.chirashi.android.R;

/**
 * チラシビューアの文字列リソースID
 */
public final class StringResources {

    /**
     * The values are resource ids, not text; resolve them with Context.getString or
     * Resources.getString to get the localized string. Renaming a resource means changing both
     * sides of the matching line.
     */
    public static final int lib_v_dialog_button_back = R.string.lib_v_dialog_button_back;

    public static final int lib_v_dialog_button_cancel = R.string.lib_v_dialog_button_cancel;

    public static final int lib_v_dialog_button_close = R.string.lib_v_dialog_button_close;

    public static final int lib_v_dialog_button_next = R.string.lib_v_dialog_button_next;

    public static final int lib_v_dialog_button_no = R.string.lib_v_dialog_button_no;

    public static final int lib_v_dialog_button_research = R.string.lib_v_dialog_button_research;

    public static final int lib_v_dialog_button_yes = R.string.lib_v_dialog_button_yes;

    public static final int lib_v_fresh_arrival_chirashi = R.string.lib_v_fresh_arrival_chirashi;

    public static final int lib_v_message_chirashi_end = R.string.lib_v_message_chirashi_end;

    public static final int lib_v_message_get_data = R.string.lib_v_message_get_data;

    public static final int lib_v_message_id_q_004_a_02 = R.string.lib_v_message_id_q_004_a_02;

    public static final int lib_v_message_network_non = R.string.lib_v_message_network_non;

    public static final int lib_v_message_web_access = R.string.lib_v_message_web_access;

    public static final int lib_v_same_shop_chirashi = R.string.lib_v_same_shop_chirashi;
}
