/*
 * Stateless static helpers that turn phone network state and a P2P channel code into short labels
 * for display. Each method returns a fallback label instead of null when the information is
 * missing.
 */
package com.welsania.p2p.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 网络信息：手机网络类型、运营商、P2P 通道类型说明
 */
public class NetUtils {

    /**
     * 手机当前网络类型
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both fall through to the no-network label; a
        // network that exists but is not connected is treated the same way.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "无网络";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "移动网络";
        }
        // Any other connected transport, such as Ethernet, gets the generic label.
        return "其他网络";
    }

    /**
     * 运营商名称，没有 SIM 卡时为 "未知"
     */
    public static String getCarrierName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        // An empty operator name gives the unknown label, just as null does.
        return TextUtils.isEmpty(name) ? "未知" : name;
    }

    /**
     * P2P 通道（through）编号的说明：0 局域网直连，1、2 P2P穿透，3、4 服务器转发
     */
    public static String describeChannel(String through) {
        if (through == null) {
            return "未知";
        }
        // trim lets padded codes such as " 2 " match; codes like "5" or an empty string get the
        // unknown label.
        switch (through.trim()) {
            case "0":
                return "局域网直连";
            case "1":
            case "2":
                return "P2P穿透";
            case "3":
            case "4":
                return "服务器转发";
            default:
                return "未知";
        }
    }
}
