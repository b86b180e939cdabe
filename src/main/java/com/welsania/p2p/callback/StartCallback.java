/*
 * Single no-argument notification, onFileFinished, for a finished file.
 */
package com.welsania.p2p.callback;

public interface StartCallback {

    void onFileFinished();

}
