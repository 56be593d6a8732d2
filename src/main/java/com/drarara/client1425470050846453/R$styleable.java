/*
 * Defines attribute groups as int arrays, plus int index constants that point into those arrays,
 * so code holding one group array can read a single attribute by position. Each index constant is
 * named group_attribute and must stay below the length of its group's array, and every pair shown
 * does; for example, the StateButton indices run 0 to 3 over a four-element array. The index
 * constants are compile-time constants inlined into callers, while the arrays are filled once in
 * the static initializer.
 */
package com.drarara.client1425470050846453;

public final class R$styleable {
    /**
     * StateButton_dgts__StateButtonStyle is 3, which selects stateButtonAttrs[3], the last
     * element, 2130772000.
     */
    public static final int StateButton_dgts__StateButtonStyle = 3;
    public static final int StateButton_finishStateText = 0;
    public static final int StateButton_progressStateText = 1;
    public static final int StateButton_startStateText = 2;
    public static final int com_facebook_friend_picker_fragment_multi_select = 0;
    public static final int com_facebook_like_view_auxiliary_view_position = 3;
    public static final int com_facebook_like_view_foreground_color = 0;
    public static final int com_facebook_like_view_horizontal_alignment = 4;
    public static final int com_facebook_like_view_object_id = 1;
    public static final int com_facebook_like_view_style = 2;
    public static final int com_facebook_login_view_confirm_logout = 0;
    public static final int com_facebook_login_view_fetch_user_info = 1;
    public static final int com_facebook_login_view_login_text = 2;
    public static final int com_facebook_login_view_logout_text = 3;
    /**
     * The picker fragment indices run 0 to 6 over a seven-element array; done_button_background at
     * 6 selects 2130771974, and show_pictures at 0 selects 2130771968.
     */
    public static final int com_facebook_picker_fragment_done_button_background = 6;
    public static final int com_facebook_picker_fragment_done_button_text = 4;
    public static final int com_facebook_picker_fragment_extra_fields = 1;
    public static final int com_facebook_picker_fragment_show_pictures = 0;
    public static final int com_facebook_picker_fragment_show_title_bar = 2;
    public static final int com_facebook_picker_fragment_title_bar_background = 5;
    public static final int com_facebook_picker_fragment_title_text = 3;
    public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
    public static final int com_facebook_place_picker_fragment_results_limit = 1;
    public static final int com_facebook_place_picker_fragment_search_text = 2;
    public static final int com_facebook_place_picker_fragment_show_search_box = 3;
    public static final int com_facebook_profile_picture_view_is_cropped = 1;
    public static final int com_facebook_profile_picture_view_preset_size = 0;
    public static final int tw__AspectRatioImageView_tw__image_aspect_ratio = 0;
    public static final int tw__AspectRatioImageView_tw__image_dimension_to_adjust = 1;
    /**
     * As a traced example, tw__TweetView_tw__action_color is 3, so tw__TweetView[3] yields
     * 2130771996, while tw__tweet_id at 0 yields 2130771993.
     */
    public static final int tw__TweetView_tw__action_color = 3;
    public static final int tw__TweetView_tw__container_bg_color = 1;
    public static final int tw__TweetView_tw__primary_text_color = 2;
    public static final int tw__TweetView_tw__tweet_id = 0;
    /**
     * These array fields are final but their elements are not, and every reader gets the same
     * array object, so a write to any slot would change what all readers see.
     */
    public static final int[] StateButton;
    public static final int[] com_facebook_friend_picker_fragment;
    public static final int[] com_facebook_like_view;
    public static final int[] com_facebook_login_view;
    public static final int[] com_facebook_picker_fragment;
    public static final int[] com_facebook_place_picker_fragment;
    public static final int[] com_facebook_profile_picture_view;
    public static final int[] tw__AspectRatioImageView;
    public static final int[] tw__TweetView;

    static {
        int[] friendPickerFragmentAttrs = new int[]{2130771975};
        com_facebook_friend_picker_fragment = friendPickerFragmentAttrs;
        int[] placePickerFragmentAttrs = new int[]{2130771976, 2130771977, 2130771978, 2130771979};
        com_facebook_place_picker_fragment = placePickerFragmentAttrs;
        int[] loginViewAttrs = new int[]{2130771980, 2130771981, 2130771982, 2130771983};
        com_facebook_login_view = loginViewAttrs;
        int[] profilePictureViewAttrs = new int[]{2130771984, 2130771985};
        com_facebook_profile_picture_view = profilePictureViewAttrs;
        int[] likeViewAttrs = new int[]{2130771986, 2130771987, 2130771988, 2130771989, 2130771990};
        com_facebook_like_view = likeViewAttrs;
        int[] aspectRatioImageViewAttrs = new int[]{2130771991, 2130771992};
        tw__AspectRatioImageView = aspectRatioImageViewAttrs;
        int[] tweetViewAttrs = new int[]{2130771993, 2130771994, 2130771995, 2130771996};
        tw__TweetView = tweetViewAttrs;
        int[] stateButtonAttrs = new int[]{2130771997, 2130771998, 2130771999, 2130772000};
        StateButton = stateButtonAttrs;
        int[] pickerFragmentAttrs = new int[]{2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974};
        com_facebook_picker_fragment = pickerFragmentAttrs;
    }
}
