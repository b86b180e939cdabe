/*
 * Holds three layout resource ids; dateRangeDialog points at R.layout.date_range_dialog, so the
 * alias differs from the resource's own name.
 */
package com.welsania.p2p;

/**
 * Layouts that the p2p files inflate (R.layout).
 */
public final class LayoutRes {
    public static final int dateRangeDialog = R.layout.date_range_dialog;
    public static final int fragment_live_view = R.layout.fragment_live_view;
    public static final int popup_video_settings = R.layout.popup_video_settings;

    private LayoutRes() {
    }
}
