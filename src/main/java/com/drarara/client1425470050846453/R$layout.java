/*
 * Gives each named layout a fixed int identifier, and declaration order matches value order one
 * step apart, from 2130903040 for the first field to 2130903064 for the last.
 */
package com.drarara.client1425470050846453;

/**
 * All 25 fields are compile-time constants inlined into callers, so inserting a layout between
 * existing ones would shift every later value, and every reader would need recompiling along with
 * this class.
 */
public final class R$layout {
    public static final int com_facebook_friendpickerfragment = 2130903040;
    public static final int com_facebook_login_activity_layout = 2130903041;
    public static final int com_facebook_picker_activity_circle_row = 2130903042;
    public static final int com_facebook_picker_checkbox = 2130903043;
    public static final int com_facebook_picker_image = 2130903044;
    public static final int com_facebook_picker_list_row = 2130903045;
    public static final int com_facebook_picker_list_section_header = 2130903046;
    public static final int com_facebook_picker_search_box = 2130903047;
    public static final int com_facebook_picker_title_bar = 2130903048;
    public static final int com_facebook_picker_title_bar_stub = 2130903049;
    public static final int com_facebook_placepickerfragment = 2130903050;
    public static final int com_facebook_placepickerfragment_list_row = 2130903051;
    public static final int com_facebook_search_bar_layout = 2130903052;
    public static final int com_facebook_tooltip_bubble = 2130903053;
    public static final int com_facebook_usersettingsfragment = 2130903054;
    /**
     * Because values step by one in name order, dgts__activity_confirmation at 2130903055 sits
     * fifteen above the first com_facebook_ entry at 2130903040.
     */
    public static final int dgts__activity_confirmation = 2130903055;
    public static final int dgts__activity_contacts = 2130903056;
    public static final int dgts__activity_phone_number = 2130903057;
    public static final int dgts__activity_twitter_login = 2130903058;
    public static final int dgts__country_row = 2130903059;
    public static final int dgts__state_button = 2130903060;
    public static final int tw__activity_oauth = 2130903061;
    public static final int tw__activity_share_email = 2130903062;
    public static final int tw__tweet = 2130903063;
    public static final int tw__tweet_compact = 2130903064;
}
