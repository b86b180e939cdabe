/*
 * Collects the view ids that the p2p screens look up into one holder of static constants, each
 * copied from R.id under the same name; it has no behaviour and no instances.
 */
package com.welsania.p2p;

/**
 * View ids that the p2p files look up (R.id).
 */
public final class IdRes {
    /**
     * Each field mirrors the R.id entry of the same name, so a layout change that drops or renames
     * that id stops the build at this line rather than failing a lookup at runtime.
     */
    public static final int bottom_bar = R.id.bottom_bar;
    public static final int btn_log = R.id.btn_log;
    public static final int confirm = R.id.confirm;
    /**
     * startPicker/startText and endPicker/endText form matching pairs; keep both pairs in step
     * when the layouts holding them change.
     */
    public static final int endPicker = R.id.endPicker;
    public static final int endText = R.id.endText;
    public static final int frame_controls = R.id.frame_controls;
    public static final int iv_back = R.id.iv_back;
    public static final int iv_call = R.id.iv_call;
    public static final int iv_capture = R.id.iv_capture;
    public static final int iv_fullscreen = R.id.iv_fullscreen;
    public static final int iv_mic = R.id.iv_mic;
    public static final int iv_mirror = R.id.iv_mirror;
    public static final int iv_play = R.id.iv_play;
    public static final int iv_play_toggle = R.id.iv_play_toggle;
    public static final int iv_record = R.id.iv_record;
    public static final int iv_settings = R.id.iv_settings;
    public static final int iv_snapshot = R.id.iv_snapshot;
    public static final int iv_sound = R.id.iv_sound;
    public static final int iv_speaker = R.id.iv_speaker;
    public static final int log_trigger = R.id.log_trigger;
    public static final int progress_loading = R.id.progress_loading;
    public static final int round_menu = R.id.round_menu;
    public static final int side_bar = R.id.side_bar;
    public static final int startPicker = R.id.startPicker;
    public static final int startText = R.id.startText;
    public static final int time_count_down = R.id.time_count_down;
    public static final int top_bar = R.id.top_bar;
    public static final int tv_debug = R.id.tv_debug;
    public static final int tv_debug_info = R.id.tv_debug_info;
    /**
     * The three tv_def_ ids and tv_definition are separate entries; each must exist in some layout
     * or the R reference here fails to compile.
     */
    public static final int tv_def_high = R.id.tv_def_high;
    public static final int tv_def_smooth = R.id.tv_def_smooth;
    public static final int tv_def_standard = R.id.tv_def_standard;
    public static final int tv_definition = R.id.tv_definition;
    public static final int tv_name = R.id.tv_name;
    public static final int tv_refresh = R.id.tv_refresh;
    /**
     * tv_show_mode_0 to tv_show_mode_2 are numbered from zero; adding another needs both a new
     * layout id and a new line here.
     */
    public static final int tv_show_mode_0 = R.id.tv_show_mode_0;
    public static final int tv_show_mode_1 = R.id.tv_show_mode_1;
    public static final int tv_show_mode_2 = R.id.tv_show_mode_2;
    public static final int tv_status = R.id.tv_status;
    public static final int tv_time = R.id.tv_time;
    public static final int tv_tip = R.id.tv_tip;
    public static final int zoom_layout = R.id.zoom_layout;

    /**
     * The private constructor keeps this a constants-only holder that is never instantiated.
     */
    private IdRes() {
    }
}
