// 替身：图表库 AAChartCore 的 AAChartModel，只保存页面调用的图表参数，不含图表引擎
package com.example.soundproject.AAChartCoreLib.AAChartCreator;

public class AAChartModel {
    public String chartType;
    public String title;
    public Float titleFontSize;
    public String yAxisTitle;
    public String subtitle;
    public String backgroundColor;
    public String[] categories;
    public Integer xAxisTickInterval;
    public Boolean dataLabelsEnabled;
    public Float yAxisGridLineWidth;
    public Object[] series;

    public AAChartModel chartType(String prop) { chartType = prop; return this; }

    public AAChartModel title(String prop) { title = prop; return this; }

    public AAChartModel titleFontSize(Float prop) { titleFontSize = prop; return this; }

    public AAChartModel yAxisTitle(String prop) { yAxisTitle = prop; return this; }

    public AAChartModel subtitle(String prop) { subtitle = prop; return this; }

    public AAChartModel backgroundColor(String prop) { backgroundColor = prop; return this; }

    public AAChartModel categories(String[] prop) { categories = prop; return this; }

    public AAChartModel xAxisTickInterval(Integer prop) { xAxisTickInterval = prop; return this; }

    public AAChartModel dataLabelsEnabled(Boolean prop) { dataLabelsEnabled = prop; return this; }

    public AAChartModel yAxisGridLineWidth(Float prop) { yAxisGridLineWidth = prop; return this; }

    public AAChartModel series(Object[] prop) { series = prop; return this; }
}
