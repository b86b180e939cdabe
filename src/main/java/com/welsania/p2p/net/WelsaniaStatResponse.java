/*
 * Gson-filled reply to the stats request. Callers check getCode before using getData, which can be
 * null.
 */
package com.welsania.p2p.net;

import java.util.ArrayList;
import java.util.List;

/**
 * P2P 穿透统计的返回：code 为 200 时 data.scores 是每种通道类型的连接次数。
 */
public class WelsaniaStatResponse {
    private int code;
    private String message;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Score> scores;

        public List<Score> getScores() {
            // Replaces a missing scores array with an empty list so callers can iterate without a
            // null check; that list is then kept and can be modified.
            if (scores == null) {
                scores = new ArrayList<>();
            }
            return scores;
        }
    }

    public static class Score {
        //通道类型，同 PeerInfo 的 through
        private String type;
        private int count;

        public String getType() {
            return type;
        }

        public int getCount() {
            return count;
        }
    }
}
