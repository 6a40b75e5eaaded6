/*
 * Maps fixed names to distinct int identifiers through public static final constants, so other
 * code can refer to an entry by its name rather than by a raw number. There is no shared state and
 * no required call order. The class offers only these constant values and an empty constructor,
 * and because it is final it cannot be extended.
 */
package android.support.v7.appcompat;

public final class Dimen
{

    /**
     * Each initializer is a constant expression, so the Java compiler copies the value into any
     * class that reads it. Changing a number here does not reach those classes until they are
     * recompiled too.
     */
    public static final int abc_action_bar_default_height_material = 0x7f0a0000;
    public static final int abc_action_bar_default_padding_material = 0x7f0a0001;
    public static final int abc_action_bar_icon_vertical_padding_material = 0x7f0a0002;
    public static final int abc_action_bar_progress_bar_size = 0x7f0a0003;
    public static final int abc_action_bar_stacked_max_height = 0x7f0a0004;
    public static final int abc_action_bar_stacked_tab_max_width = 0x7f0a0005;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f0a0006;
    public static final int abc_action_bar_subtitle_top_margin_material = 0x7f0a0007;
    public static final int abc_action_button_min_height_material = 0x7f0a0008;
    public static final int abc_action_button_min_width_material = 0x7f0a0009;
    public static final int abc_action_button_min_width_overflow_material = 0x7f0a000a;
    public static final int abc_config_prefDialogWidth = 0x7f0a000b;
    public static final int abc_control_inset_material = 0x7f0a000c;
    public static final int abc_control_padding_material = 0x7f0a000d;
    public static final int abc_dropdownitem_icon_width = 0x7f0a000e;
    public static final int abc_dropdownitem_text_padding_left = 0x7f0a000f;
    public static final int abc_dropdownitem_text_padding_right = 0x7f0a0010;
    public static final int abc_panel_menu_list_width = 0x7f0a0011;
    public static final int abc_search_view_preferred_width = 0x7f0a0012;
    public static final int abc_search_view_text_min_width = 0x7f0a0013;
    public static final int abc_text_size_body_1_material = 0x7f0a0014;
    public static final int abc_text_size_body_2_material = 0x7f0a0015;
    public static final int abc_text_size_button_material = 0x7f0a0016;
    public static final int abc_text_size_caption_material = 0x7f0a0017;
    public static final int abc_text_size_display_1_material = 0x7f0a0018;
    public static final int abc_text_size_display_2_material = 0x7f0a0019;
    public static final int abc_text_size_display_3_material = 0x7f0a001a;
    public static final int abc_text_size_display_4_material = 0x7f0a001b;
    public static final int abc_text_size_headline_material = 0x7f0a001c;
    public static final int abc_text_size_large_material = 0x7f0a001d;
    public static final int abc_text_size_medium_material = 0x7f0a001e;
    public static final int abc_text_size_menu_material = 0x7f0a001f;
    public static final int abc_text_size_small_material = 0x7f0a0020;
    public static final int abc_text_size_subhead_material = 0x7f0a0021;
    public static final int abc_text_size_subtitle_material_toolbar = 0x7f0a0022;
    public static final int abc_text_size_title_material = 0x7f0a0023;
    public static final int abc_text_size_title_material_toolbar = 0x7f0a0024;
    /**
     * Values rise by one per name through 0x7f0a0024 and then resume at 0x7f0a002a, six higher.
     * Every value in the class is distinct, so a new name needs a number not yet used here.
     */
    public static final int dialog_fixed_height_major = 0x7f0a002a;
    public static final int dialog_fixed_height_minor = 0x7f0a002b;
    public static final int dialog_fixed_width_major = 0x7f0a002c;
    public static final int dialog_fixed_width_minor = 0x7f0a002d;
    public static final int disabled_alpha_material_dark = 0x7f0a002e;
    public static final int disabled_alpha_material_light = 0x7f0a002f;

    /**
     * Has no body and sets nothing, because the class declares no instance fields. Every instance
     * is therefore alike, and all members can be reached without one.
     */
    public Dimen()
    {
    }
}
