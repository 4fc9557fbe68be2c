// 替身：图表库 AAChartCore 的 AASeriesElement，保存一组数据序列
package com.example.soundproject.AAChartCoreLib.AAChartCreator;

public class AASeriesElement {
    public String name;
    public String color;
    public Object[] data;

    public AASeriesElement name(String prop) { name = prop; return this; }

    public AASeriesElement color(String prop) { color = prop; return this; }

    public AASeriesElement data(Object[] prop) { data = prop; return this; }
}
