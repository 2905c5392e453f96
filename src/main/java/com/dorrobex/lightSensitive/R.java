package com.dorrobex.lightSensitive;

public final class R
{
    public static final class attr
    {
        public static final int fontProviderAuthority = 2130771968;
        public static final int fontProviderPackage = 2130771969;
        public static final int fontProviderCerts = 2130771971;
        public static final int fontProviderQuery = 2130771970;
        public static final int fontWeight = 2130771976;
        public static final int fontProviderFetchTimeout = 2130771973;
        public static final int fontProviderFetchStrategy = 2130771972;
        public static final int font = 2130771975;
        public static final int fontStyle = 2130771974;
    }
    
    public static final class bool
    {
        public static final int abc_action_bar_embed_tabs = 2131296256;
    }
    
    public static final class color
    {
        public static final int notification_action_color_filter = 2131427328;
        public static final int primary_text_default_material_dark = 2131427332;
        public static final int secondary_text_default_material_dark = 2131427334;
        public static final int ripple_material_light = 2131427333;
        public static final int notification_icon_bg_color = 2131427330;
        public static final int notification_material_background_media_default_color = 2131427331;
        public static final int secondary_text_default_material_light = 2131427335;
    }
    
    public static final class dimen
    {
        public static final int notification_right_icon_size = 2131361811;
        public static final int notification_small_icon_size_as_large = 2131361813;
        public static final int compat_button_padding_horizontal_material = 2131361801;
        public static final int notification_right_side_padding_top = 2131361795;
        public static final int notification_small_icon_background_padding = 2131361812;
        public static final int notification_subtext_size = 2131361814;
        public static final int compat_button_inset_vertical_material = 2131361800;
        public static final int compat_button_padding_vertical_material = 2131361802;
        public static final int notification_top_pad = 2131361815;
        public static final int compat_button_inset_horizontal_material = 2131361799;
        public static final int compat_control_corner_material = 2131361803;
        public static final int notification_large_icon_height = 2131361809;
        public static final int notification_action_icon_size = 2131361806;
        public static final int notification_big_circle_margin = 2131361808;
        public static final int notification_content_margin_start = 2131361796;
        public static final int notification_top_pad_large_text = 2131361816;
        public static final int notification_action_text_size = 2131361807;
        public static final int notification_media_narrow_margin = 2131361798;
        public static final int notification_large_icon_width = 2131361810;
        public static final int notification_main_column_padding_top = 2131361797;
    }
    
    public static final class drawable
    {
        public static final int notification_bg_normal_pressed = 2130837543;
        public static final int notification_icon_background = 2130837544;
        public static final int notification_bg_low_pressed = 2130837541;
        public static final int notify_panel_notification_icon_bg = 2130837546;
        public static final int notification_tile_bg = 2130837545;
        public static final int notification_template_icon_low_bg = 2130837596;
        public static final int notification_bg_low_normal = 2130837540;
        public static final int notification_bg = 2130837538;
        public static final int notification_action_background = 2130837537;
        public static final int notification_bg_low = 2130837539;
        public static final int notification_bg_normal = 2130837542;
        public static final int notification_template_icon_bg = 2130837595;
    }
    
    public static final class id
    {
        public static final int line3 = 2131558401;
        public static final int action_text = 2131558490;
        public static final int forever = 2131558407;
        public static final int action_image = 2131558489;
        public static final int end_padder = 2131558507;
        public static final int chronometer = 2131558500;
        public static final int media_actions = 2131558494;
        public static final int actions = 2131558504;
        public static final int async = 2131558405;
        public static final int right_icon = 2131558506;
        public static final int info = 2131558501;
        public static final int blocking = 2131558406;
        public static final int status_bar_latest_event_content = 2131558493;
        public static final int right_side = 2131558498;
        public static final int text = 2131558402;
        public static final int title = 2131558404;
        public static final int notification_main_column = 2131558497;
        public static final int notification_main_column_container = 2131558496;
        public static final int time = 2131558499;
        public static final int text2 = 2131558403;
        public static final int cancel_action = 2131558492;
        public static final int action0 = 2131558491;
        public static final int image = 2131558426;
        public static final int notification_background = 2131558503;
        public static final int icon = 2131558502;
        public static final int normal = 2131558409;
        public static final int line1 = 2131558400;
        public static final int italic = 2131558408;
        public static final int icon_group = 2131558505;
        public static final int action_divider = 2131558495;
        public static final int action_container = 2131558488;
    }
    
    public static final class integer
    {
        public static final int status_bar_notification_info_maxnum = 2131623937;
        public static final int cancel_button_image_alpha = 2131623936;
    }
    
    public static final class layout
    {
        public static final int notification_template_icon_group = 2130968607;
        public static final int notification_action = 2130968598;
        public static final int notification_template_part_chronometer = 2130968611;
        public static final int notification_template_lines_media = 2130968608;
        public static final int notification_template_big_media = 2130968602;
        public static final int notification_template_big_media_narrow = 2130968604;
        public static final int notification_action_tombstone = 2130968599;
        public static final int notification_template_media_custom = 2130968610;
        public static final int notification_template_custom_big = 2130968606;
        public static final int notification_template_big_media_narrow_custom = 2130968605;
        public static final int notification_template_media = 2130968609;
        public static final int notification_template_part_time = 2130968612;
        public static final int notification_media_cancel_action = 2130968601;
        public static final int notification_template_big_media_custom = 2130968603;
        public static final int notification_media_action = 2130968600;
    }
    
    public static final class string
    {
        public static final int status_bar_notification_info_overflow = 2131230720;
        public static final int app_name = 2131230747;
    }
    
    public static final class style
    {
        public static final int TextAppearance_Compat_Notification_Title = 2131492870;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131492869;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131492876;
        public static final int TextAppearance_Compat_Notification_Info = 2131492865;
        public static final int Widget_Compat_NotificationActionText = 2131492873;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131492871;
        public static final int TextAppearance_Compat_Notification_Media = 2131492867;
        public static final int TextAppearance_Compat_Notification_Time = 2131492868;
        public static final int Widget_Compat_NotificationActionContainer = 2131492872;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131492866;
        public static final int TextAppearance_Compat_Notification = 2131492864;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131492877;
    }
    
    public static final class styleable
    {
        public static final int[] FontFamilyFont = {2130771974, 2130771975, 2130771976};
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int[] FontFamily = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973};
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
    }
}
