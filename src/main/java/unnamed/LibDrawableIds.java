/*
 * Holds int identifiers for drawables, all named with a lib_v_ prefix, as static final fields
 * whose values are one apart. Fields given a value in their declaration are compile-time
 * constants, which Java inlines into the code that reads them. Fields assigned in the static block
 * are not constants, so readers fetch them from this class at run time.
 */
package unnamed;

public final class LibDrawableIds {

    public static final int lib_v_arrow_left_next; // 2131231040

    public static final int lib_v_arrow_left_previous; // 2131231041

    public static final int lib_v_arrow_right_next; // 2131231042

    public static final int lib_v_arrow_right_previous; // 2131231043

    public static final int lib_v_btn_next; // 2131231044

    public static final int lib_v_btn_prev; // 2131231045

    public static final int lib_v_chirashi_viewer_list_footer = 2131231046;

    public static final int lib_v_chirashi_viewer_list_footer_3over; // 2131231047

    public static final int lib_v_chirashi_viewer_list_frame; // 2131231048

    public static final int lib_v_chirashi_viewer_list_header_viewer; // 2131231049

    public static final int lib_v_chirashi_viewer_list_off; // 2131231050

    public static final int lib_v_chirashi_viewer_list_on; // 2131231051

    public static final int lib_v_header_button = 2131231052;

    public static final int lib_v_header_button_press_off; // 2131231053

    public static final int lib_v_header_button_press_on; // 2131231054

    public static final int lib_v_ic_fav = 2131231055;

    public static final int lib_v_thumb_white; // 2131231056

    public static final int lib_v_toolbar_button = 2131231057;

    static {
        // Assigning here keeps these fields out of constant inlining, so a changed value reaches
        // other classes without recompiling them. The trailing comments on the declarations repeat
        // these values and nothing checks them.
        lib_v_arrow_left_next = 2131231040;
        lib_v_arrow_left_previous = 2131231041;
        lib_v_arrow_right_next = 2131231042;
        lib_v_arrow_right_previous = 2131231043;
        lib_v_btn_next = 2131231044;
        lib_v_btn_prev = 2131231045;
        lib_v_chirashi_viewer_list_footer_3over = 2131231047;
        lib_v_chirashi_viewer_list_frame = 2131231048;
        lib_v_chirashi_viewer_list_header_viewer = 2131231049;
        lib_v_chirashi_viewer_list_off = 2131231050;
        lib_v_chirashi_viewer_list_on = 2131231051;
        lib_v_header_button_press_off = 2131231053;
        lib_v_header_button_press_on = 2131231054;
        lib_v_thumb_white = 2131231056;
    }
}
