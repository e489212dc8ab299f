/*
 * Builds and styles a LineChart, then fills it from a JSON reply that holds three time series of
 * click or page-view counts. The constructor styles the chart once. Each setData call resets the
 * cached last values and x labels, parses the JSON and hands it to getLineData, which picks the
 * series keys and legend names by eventType. After setData returns, the last value of each series
 * and its legend name stay in fields for getValue1..3 and getDesc1..3.
 */
package com.prilania.cysdk.chart;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.prilania.mikephil.charting.charts.LineChart;
import com.prilania.mikephil.charting.components.Legend;
import com.prilania.mikephil.charting.components.XAxis;
import com.prilania.mikephil.charting.data.Entry;
import com.prilania.mikephil.charting.data.LineData;
import com.prilania.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartProxy {

	private String appId;
	private String status;
	private LineChart lineChart;
	private String name1 = "";
	private String name2 = "";
	private String name3 = "";
	private float lastDc;
	private float lastEc;
	private float lastUc;

	private String eventType;

	/**
	 * Shared x-axis labels, refilled on every setData and taken only from the time fields of the
	 * first (dc) series.
	 */
	ArrayList<String> xAxis = new ArrayList<>();
	public ChartProxy(Context ctx,String eventType) {
		lineChart = new LineChart(ctx);
		this.eventType = eventType;
		setLineChart(lineChart);
	}

	public LineChart getLineChart() {
		return lineChart;
	}

	private void setLineChart(LineChart lineChart) {
		lineChart.setDrawBorders(false);
		lineChart.setDescription("");
		lineChart.setNoDataTextDescription("暂无数据");
		lineChart.setDrawGridBackground(false);
		lineChart.setGridBackgroundColor(Color.CYAN);
		//设置我们是否可以触摸
		lineChart.setTouchEnabled(true);
		//设置是否可以拖拽
		lineChart.setDragEnabled(true);
		//设置是否可以缩放
		lineChart.setScaleEnabled(true);
		//设置缩放是否支持轴
		lineChart.setPinchZoom(false);
		lineChart.setBackgroundColor(Color.WHITE);
		Legend mLegend = lineChart.getLegend();
		mLegend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
		mLegend.setForm(Legend.LegendForm.CIRCLE);
		mLegend.setFormSize(15f);
		mLegend.setTextColor(Color.BLUE);
		lineChart.animateX(2000);
		lineChart.getAxisRight().setEnabled(true);
		XAxis  xAxis = lineChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		lineChart.getAxisRight().setDrawGridLines(false);
	}

	/**
	 * Empty input gives an empty chart. Input without a "data" key, or input that fails to parse,
	 * including a missing "appid" or "status", leaves lineData null, so the chart receives null
	 * data.
	 */
	public void setData(String data) {
		
		// Reset first so that getValue1..3 report 0 when a series is absent or empty.
		lastDc = 0;
		lastUc = 0;
		lastEc = 0;
		xAxis.clear();
		LineData lineData = null;
		try {
			if (TextUtils.isEmpty(data)) {
				lineData = new LineData(new ArrayList<String>(),new ArrayList<LineDataSet>());
			} else {
				JSONObject json = new JSONObject(data);
				appId = json.getString("appid");
				status = json.getString("status");
				if(json.has("data")) {
					lineData = getLineData(json);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		lineChart.setData(lineData);
	}

	private LineData getLineData(JSONObject json) throws JSONException {

		ArrayList<Entry> y_dc = new ArrayList<>();
		ArrayList<Entry> y_ec = new ArrayList<>();
		ArrayList<Entry> y_uc = new ArrayList<>();

		JSONObject jsonobj = json.getJSONObject("data");
		JSONArray dc = null;
		JSONArray ec = null;
		JSONArray uc = null;
		String key1 = "";
		String key2 = "";
		String key3 = "";
		// For any other eventType the keys stay "", none of the three series is found, and
		// name1..3 keep whatever an earlier call set.
		if (eventType.equals("elem")) {
			key1 = "OFF_ANDROID_DC";//用户数
			key2 = "OFF_ANDROID_EC";
			key3 = "OFF_ANDROID_UC";//帐号数
			name1 = "点击用户数";
			name2 = "点击量";
			name3 = "点击帐号数";
		} else if (eventType.equals("page")) {
			key1 = "OFF_ANDROID_DV";
			key2 = "OFF_ANDROID_PV";
			key3 = "OFF_ANDROID_UV";
			name1 = "浏览用户数";
			name2 = "浏览量";
			name3 = "浏览帐号数";
		}
		if (jsonobj.has(key1)) {
			dc = jsonobj.getJSONArray(key1);
		}
		if (jsonobj.has(key2)) {
			ec = jsonobj.getJSONArray(key2);
		}
		if (jsonobj.has(key3)) {
			uc = jsonobj.getJSONArray(key3);
		}

		// Example: dc [{"time":"t0","value":"3"},{"value":"5.7"}] gives x labels ["t0",""],
		// entries (3,0) and (5.7,1), lastDc 5.7, and getValue1 returns 5. A missing value counts
		// as 0.
		for (int i = 0; dc != null && i < dc.length(); i++) {
			JSONObject obj = (JSONObject) dc.get(i);
			float val = Float.parseFloat(obj.has("value") ? obj.getString("value") : "0");
			Entry entry = new Entry(val, i);
			if (i==dc.length()-1)
				lastDc = val;
			xAxis.add(obj.has("time") ? obj.getString("time") : "");
			y_dc.add(entry);
		}

		// Entries are indexed by position, so ec and uc points line up with the dc labels only
		// when the arrays share order and length.
		for (int i = 0; ec != null &&i < ec.length(); i++) {
			JSONObject obj = (JSONObject) ec.get(i);
			float val = Float.parseFloat(obj.has("value") ? obj.getString("value") : "0");
			Entry entry = new Entry(val, i);
			if (i==ec.length()-1)
				lastEc = val;
			y_ec.add(entry);
		}

		for (int i = 0; uc != null &&i < uc.length(); i++) {
			JSONObject obj = (JSONObject) uc.get(i);
			float val = Float.parseFloat(obj.has("value") ? obj.getString("value") : "0");
			Entry entry = new Entry(val, i);
			if (i==uc.length()-1)
				lastUc = val;
			y_uc.add(entry);
		}

		LineDataSet mLineDataSet_dc = new LineDataSet(y_dc, name1);
		LineDataSet mLineDataSet_ec = new LineDataSet(y_ec, name2);
		LineDataSet mLineDataSet_uc = new LineDataSet(y_uc, name3);
		mLineDataSet_dc.setColor(Color.parseColor("#00C0BF"));
		mLineDataSet_ec.setColor(Color.parseColor("#F26077"));
		mLineDataSet_uc.setColor(Color.parseColor("#DEAD26"));
		setLineStyle(mLineDataSet_dc);
		setLineStyle(mLineDataSet_ec);
		setLineStyle(mLineDataSet_uc);
		ArrayList<LineDataSet> mLineDataSets = new ArrayList<LineDataSet>();
		// The count set (clicks or views) is placed first in the data set list, ahead of the user
		// and account sets.
		mLineDataSets.add(mLineDataSet_ec);
		mLineDataSets.add(mLineDataSet_dc);
		mLineDataSets.add(mLineDataSet_uc);
		LineData mLineData = new LineData(xAxis, mLineDataSets);
		return mLineData;
	}

	/**
	 * The cast truncates toward zero, so 5.7 reads as 5.
	 */
	public int getValue1() { return (int) lastDc;}

	public int getValue2() { return (int)lastEc;}

	public int getValue3() {return (int)lastUc;}

	public String getDesc1() { return name1;}

	public String getDesc2() {return name2;}

	public String getDesc3() { return name3;}

	/**
	 * Shared styling for all three series. Their colors are set separately before this is called,
	 * and point values are not drawn.
	 */
	public void setLineStyle(LineDataSet mLineDataSet) {
		mLineDataSet.setLineWidth(1f);
		mLineDataSet.setCircleSize(1f);
		mLineDataSet.setCircleColor(Color.GREEN);
		mLineDataSet.setDrawHighlightIndicators(true);
		mLineDataSet.setHighLightColor(Color.CYAN);
		mLineDataSet.setDrawValues(false);
		mLineDataSet.setCircleColorHole(Color.YELLOW);
	}
}
