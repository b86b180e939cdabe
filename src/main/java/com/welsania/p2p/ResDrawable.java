/*
 * Drawable ids in a holder that is never instantiated. Most come as two-state pairs (call, mic and
 * speaker on/off, record/recording), and snapshot_placeholder stands alone.
 */
package com.welsania.p2p;

/**
 * Drawables that the p2p files show (R.drawable).
 */
public final class ResDrawable {
    /**
     * Both members of each pair must exist as drawables, or this class stops compiling.
     */
    public static final int ic_call_off = R.drawable.ic_call_off;
    public static final int ic_call_on = R.drawable.ic_call_on;
    public static final int ic_mic_off = R.drawable.ic_mic_off;
    public static final int ic_mic_on = R.drawable.ic_mic_on;
    public static final int ic_record = R.drawable.ic_record;
    public static final int ic_recording = R.drawable.ic_recording;
    public static final int ic_speaker_off = R.drawable.ic_speaker_off;
    public static final int ic_speaker_on = R.drawable.ic_speaker_on;
    public static final int snapshot_placeholder = R.drawable.snapshot_placeholder;

    private ResDrawable() {
    }
}
