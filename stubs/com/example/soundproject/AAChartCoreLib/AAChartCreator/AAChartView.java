// 替身：图表库 AAChartCore 的 AAChartView，把图表参数以 JSON 写入网页，不含图表引擎
package com.example.soundproject.AAChartCoreLib.AAChartCreator;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.google.gson.Gson;

public class AAChartView extends WebView {

    public AAChartView(Context context) {
        super(context);
    }

    public AAChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike AAChartCore, draws nothing; JavaScript stays off, so this never runs.
     */
    public void aa_drawChartWithChartModel(AAChartModel chartModel) {
        String options = new Gson().toJson(chartModel);
        loadDataWithBaseURL(null, "<html><body><script>var aaOptions = " + options + ";</script></body></html>",
                "text/html", "UTF-8", null);
    }
}
