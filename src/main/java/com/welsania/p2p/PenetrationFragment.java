/*
 * Fetches P2P connection statistics once the view exists and draws them as a pie chart of
 * connection levels with percentage labels. onViewCreated finds the chart and requests stats
 * through WelsaniaClient. When both the HTTP status and the body code are 200, renderStats groups
 * the counts by level and configures the chart. The pieChart field is assigned before the request
 * starts, and renderStats uses it.
 */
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

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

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
     * Counts are summed per level from NetUtils.describeChannel, so raw types that map to the
     * same level merge into one slice. For example, counts 3 and 5 on one level plus 2 on another
     * give slices of 8 and 2 and a total of 10.
     */
    private void renderStats(WelsaniaStatResponse.Data data) {
        List<WelsaniaStatResponse.Score> scores = data.getScores();
        List<PieEntry> entryList = new ArrayList<>();
        Map<String, Float> stat = new HashMap<>();

        // Sums every score and is used only in the description text, where a float prints as
        // "10.0" for 10.
        float total = 0;
        for (WelsaniaStatResponse.Score s : scores) {
            float value = s.getCount();
            total += value;
            String level = NetUtils.describeChannel(s.getType());
            // Adds the count to an existing level or starts a new entry, so each level yields
            // exactly one slice.
            if (stat.containsKey(level)) {
                stat.put(level, stat.get(level) + value);
            } else {
                stat.put(level, value);
            }
        }

        // HashMap order is unspecified, so slice order, and therefore which color each level gets,
        // can vary.
        for (String level : stat.keySet()) {
            float value = stat.get(level);
            entryList.add(new PieEntry(value, level));
        }

        PieDataSet dataSet = new PieDataSet(entryList, "穿透类型");
        dataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        dataSet.setValueLineColor(Color.LTGRAY);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setSliceSpace(6f);
        // The chart turns off slice spacing when slices are too small for the 6-unit gap.
        dataSet.setAutomaticallyDisableSliceSpacing(true);
        PieData pieData = new PieData(dataSet);
        pieData.setDrawValues(true);
        pieChart.setDrawEntryLabels(true);
        // Slices show their share of the sum, so 8 out of 10 is labelled as 80%.
        pieChart.setUsePercentValues(true);
        pieData.setValueFormatter(new com.github.mikephil.charting.formatter.PercentFormatter(pieChart));
        pieData.setValueTextSize(18f);
        pieData.setValueTextColor(Color.DKGRAY);
        pieChart.setData(pieData);
        pieChart.getLegend().setEnabled(false);
        com.github.mikephil.charting.components.Description description = new com.github.mikephil.charting.components.Description();
        description.setText("P2P穿透率统计，样本数量：" + total);
        description.setTextSize(10f);
        pieChart.setDescription(description);
        pieChart.animateY(1400, Easing.EaseInOutQuad);
        // Wide side offsets leave room for values drawn outside the slices.
        pieChart.setExtraOffsets(36, 5, 36, 20);
        pieChart.invalidate();
    }

    @Override
    public  void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        pieChart = view.findViewById(R.id.pie_chart);
        // Stats are requested once the view exists. Rendering happens only when response.code() is
        // 200, response.body() is non-null and the body code is 200. Failures are only logged.
        WelsaniaClient.getInstance().getStat(new retrofit2.Callback<WelsaniaStatResponse>() {
            @Override
            public void onResponse(retrofit2.Call<WelsaniaStatResponse> call, retrofit2.Response<WelsaniaStatResponse> response) {
                if (response.code() == 200 && response.body() != null) {
                    int code = response.body().getCode();
                    if (code == 200) {
                        renderStats(response.body().getData());
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<WelsaniaStatResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_penetration, container, false);
    }

}
