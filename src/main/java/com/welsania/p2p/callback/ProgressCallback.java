package com.welsania.p2p.callback;

public interface ProgressCallback {

    /**
     * Also part of AbstractCallbacks. onVideoStatus passes the frame statistics as ints.
     */
    void onServerChannelInfo(String data);

    void onVideoStatus(String info, int bitrate, int frmrate, int frmplay, int frmkeycount);

    void onPeerInfo(String info, String channel);
}
