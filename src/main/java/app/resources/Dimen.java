/*
 * Holds named int constants; two are assigned in the static block instead of inline, and every
 * other one carries its value in the declaration.
 */
package app.resources;

public abstract class Dimen {
    public static final int compat_button_inset_horizontal_material = 2131099734;
    public static final int compat_button_inset_vertical_material = 2131099735;
    public static final int compat_button_padding_horizontal_material = 2131099736;
    public static final int compat_button_padding_vertical_material = 2131099737;
    public static final int compat_control_corner_material = 2131099738;
    /**
     * Blank final set in the static block; since it lacks an inline constant initializer, Java
     * does not treat it as a constant expression, so uses elsewhere read the field at run time
     * rather than having its value copied in, and it cannot serve as a case label.
     */
    public static final int compat_notification_large_icon_max_height;
    public static final int compat_notification_large_icon_max_width;
    public static final int notification_action_icon_size = 2131099756;
    public static final int notification_action_text_size = 2131099757;
    public static final int notification_big_circle_margin = 2131099758;
    public static final int notification_content_margin_start = 2131099759;
    public static final int notification_large_icon_height = 2131099760;
    public static final int notification_large_icon_width = 2131099761;
    public static final int notification_main_column_padding_top = 2131099762;
    public static final int notification_media_narrow_margin = 2131099763;
    public static final int notification_right_icon_size = 2131099764;
    public static final int notification_right_side_padding_top = 2131099765;
    public static final int notification_small_icon_background_padding = 2131099766;
    public static final int notification_small_icon_size_as_large = 2131099767;
    public static final int notification_subtext_size = 2131099768;
    public static final int notification_top_pad = 2131099769;
    public static final int notification_top_pad_large_text = 2131099770;

    static {
        // Each blank final must be assigned exactly once here, or the class fails to compile.
        compat_notification_large_icon_max_height = 2131099739;
        compat_notification_large_icon_max_width = 2131099740;
    }
}
