/*
 * Immutable event that carries one command string; subscribers compare cmd to tell which reply or
 * action occurred.
 */
package com.welsania.p2p.model;

/**
 * EventBus 消息：设备应答的命令名，或 "exit_back_video"（退出回放）
 */
public class MessageEventP2P {
    public final String cmd;

    public MessageEventP2P(String cmd) {
        this.cmd = cmd;
    }
}
