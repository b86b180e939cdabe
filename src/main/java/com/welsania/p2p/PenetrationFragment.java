package com.welsania.p2p;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;
import com.welsania.p2p.net.NetUtils;
import com.welsania.p2p.net.WelsaniaClient;
import com.welsania.p2p.net.WelsaniaStatResponse;

import e.d.a.a.a.b_2;
import e.d.a.a.c.c_2;
import e.d.a.a.c.g_2;
import e.d.a.a.c.h_2;
import e.d.a.a.i.a_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 穿透率统计
 */
@Deprecated
public class PenetrationFragment extends Fragment {

    private PieChart pieChart;

    /**
     * Counts are summed per level from NetUtils.getPenetrationType, so raw types that map to the
     * same level merge into one slice. For example, counts 3 and 5 on one level plus 2 on another
     * give slices of 8 and 2 and a total of 10.
     */
    private void renderStats(WelsaniaStatResponse.Data data) {
        List<WelsaniaStatResponse.Score> ls = data.getScores();
        List<h_2> entryList = new ArrayList<>();
        Map<String, Float> stat = new HashMap<>();

        float total = 0;
        for (WelsaniaStatResponse.Score s : ls) {
            float value = (float) s.getCount();
            total += value;
            String level = NetUtils.getPenetrationType(s.getType());
            if (stat.containsKey(level)) {
                stat.put(level, stat.get(level) + value);
            } else {
                stat.put(level, value);
            }
        }

        // HashMap iteration decides the slice order, so the order is not fixed between renders.
        for (String level : stat.keySet()) {
            float value = stat.get(level);
            entryList.add(new h_2(value, level));
        }

        g_2 dataSet = new g_2(entryList, "穿透类型");
        dataSet.k0(a_2.d);
        dataSet.s0(Color.LTGRAY);
        dataSet.t0(g_2.a_2.OUTSIDE_SLICE);
        dataSet.r0(6f);
        dataSet.l0(true);
        c_2<e.d.a.a.f.a.g_2> data1 = new e.d.a.a.c.f_2(dataSet);
        data1.q(true);
        pieChart.setDrawEntryLabels(true);
        // Slices show their share of the total rather than raw counts.
        pieChart.setUsePercentValues(true);
        data1.r(new e.d.a.a.d.c_2(pieChart));
        data1.t(18f);
        data1.s(Color.DKGRAY);
        pieChart.setData(data1);
        pieChart.getLegend().g(false);
        e.d.a.a.b.c_2 description = new e.d.a.a.b.c_2();
        // total is a float, so the sample count prints with a decimal, for example "10.0".
        description.l("P2P穿透率统计，样本数量：" + total);
        description.h(10f);
        pieChart.setDescription(description);
        pieChart.a(1400, b_2.d);
        pieChart.o(36, 5, 36, 20);
        pieChart.invalidate();
    }

    @Override
    public  void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        pieChart = view.findViewById(R.id.pie_chart);
        // Stats are requested once the view exists. Rendering happens only when response.b() is
        // 200, response.a() is non-null and the body code is 200. Failures are only logged.
        WelsaniaClient.getInstance().getStat(new j.f_2<WelsaniaStatResponse>() {
            @Override
            public void a(j.d_2<WelsaniaStatResponse> call, j.t<WelsaniaStatResponse> response) {
                if (response.b() == 200 && response.a() != null) {
                    int code = response.a().getCode();
                    if (code == 200) {
                        renderStats(response.a().getData());
                    }
                }
            }

            @Override
            public void b(j.d_2<WelsaniaStatResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_penetration, container, false);
    }

}
