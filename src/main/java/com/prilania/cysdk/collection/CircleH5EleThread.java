/*
 * Turns the element list that a web page sends through the JS bridge into ViewNode objects with
 * screen rectangles, working on its own thread, and passes them to the circle tip window. The root
 * WebView comes from the bridge helper's weak reference. Each node shares the page's host and url,
 * and only the first node carries the widgets path and text data. Parsing stops at the first
 * JSONException, but once the list exists, the nodes built up to that point are still handed on.
 */
package com.prilania.cysdk.collection;

import android.graphics.Rect;
import android.view.View;

import com.prilania.cysdk.actions.NodeInfo;
import com.prilania.cysdk.circle.CircleManager;
import com.prilania.cysdk.circle.CircleViewHelper;
import com.prilania.cysdk.utils.StringUitl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleH5EleThread extends Thread{
	private String param;
	private VdsJsHelper.VdsBridge bridge;
	
	public CircleH5EleThread(String param, VdsJsHelper.VdsBridge vdsbride){
		this.param = param;
		this.bridge = vdsbride;
	}
	
	public void run(){
		if(!StringUitl.isEmpty(param)){
			ArrayList<ViewNode> viewNodeArray = null;
			try {
				JSONObject jsonObj = new JSONObject(param);
				JSONArray viewArray = jsonObj.getJSONArray("viewArray");
				View rootView = (View) bridge.helper.getWeakRef().get();
				viewNodeArray = new ArrayList<ViewNode>(viewArray.length());
				String domain = jsonObj.getString("host");
				String url = jsonObj.getString("url");
				String widgets = jsonObj.getString("widgets"); //当前白点集合点列表
				// Only the exact string "1" counts as true.
				boolean isContainText = "1".equals(jsonObj.getString("isContainText")); //判断是否有文本
				String limitedTextID = jsonObj.getString("limitedTextID"); //文本框id
				String text = StringUitl.subViewDesc(StringUitl.replaceSpecStr(jsonObj.getString("text"))); // 文本框文字
				// The root's screen position and visible rectangle are read once and reused for
				// every node.
				int[] location = new int[2];
				rootView.getLocationOnScreen(location);
				Rect mRect = new Rect();
				rootView.getGlobalVisibleRect(mRect);      // 获取在当前窗口内的可见区域

				JSONObject json = null;
				for(int i = 0; i < viewArray.length(); i++){
					json = viewArray.getJSONObject(i);
					ViewNode viewNode = new ViewNode();
					if(i == 0){ //第一个需要上传当前的文本内容
						viewNode.eventIdPath = widgets;
						viewNode.isContainText = isContainText;
						viewNode.limitTextId = limitedTextID;
						viewNode.viewDesc = text;
						viewNode.content = text;
					}
					viewNode.isH5 = true;
					NodeInfo nodeinfo = new NodeInfo();
					nodeinfo.domain = domain;
					nodeinfo.page = url;
					nodeinfo.href = json.optString("href",null);
					nodeinfo.nodeType = json.optString("nodeType", null);
					viewNode.nodeInfo = nodeinfo;
					viewNode.mView = rootView;
					viewNode.unLimitTextId = json.optString("ID",""); // 获取default id
					viewNode.xpath = json.optString("path", "");
					viewNode.h5NodeId = json.optString("ID","");
					float x = Float.parseFloat(json.optString("x"));
					float y = Float.parseFloat(json.optString("y"));
					float w = Float.parseFloat(json.optString("w"));
					float h = Float.parseFloat(json.optString("h"));
					
					// Page pixels are scaled by density, with x and y truncated and w and h
					// rounded: at density 2, x=10, y=20, w=50.3 and h=30 give the rect
					// 20,40,121,100, which an offset of 0,100 moves to 20,140,121,200.
					int ex = (int) (x * CircleViewHelper.getDensity());
					int ey = (int) (y * CircleViewHelper.getDensity());
					int ew = (int) (w * CircleViewHelper.getDensity() + 0.5);
					int eh = (int) (h * CircleViewHelper.getDensity() + 0.5);
					viewNode.mRect = new Rect(ex, ey, ex + ew, ey + eh);
					viewNode.mRect.offset(location[0], location[1]);  //转换为屏幕坐标
					// Rect.intersect leaves the rect unchanged when it does not overlap the
					// visible area, so a fully hidden element keeps its full rect.
					viewNode.mRect.intersect(mRect); // 取交集，仅保留可见区域
					viewNodeArray.add(viewNode);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Each null check skips the hand-off without any log.
			if(viewNodeArray != null){
				if(CircleManager.getInstance() != null){
					if(CircleManager.getInstance().getCircleTipWindow() != null){
						CircleManager.getInstance().getCircleTipWindow().checkH5ViewNodeAndShowEditWindow(viewNodeArray);
					}
				}
			}
		}
	}

}
