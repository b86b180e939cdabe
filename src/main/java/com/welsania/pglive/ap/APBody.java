/*
 * Holds the Wi-Fi configuration command that ApConfigClient serialises with Gson and sends to the
 * device; the field names, including token_type, become the JSON keys.
 */
package com.welsania.pglive.ap;

import java.io.Serializable;

public class APBody implements Serializable {
    /**
     * An initialised final field, so every serialised body carries this command value.
     */
    private final String command = "net_config_ap";
    // ssid
    private String ssid;
    // wifi密码
    private String passwd;
    // 加密方式
    private int security;
    // token
    private String token;
    // token类型
    private String token_type;

    public APBody(){
    }

    public String getToken() {
        return token;
    }

    public String getTokenType() {
        return token_type;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public void setSecurity(int security) {
        this.security = security;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenType(String token_type) {
        this.token_type = token_type;
    }
}
