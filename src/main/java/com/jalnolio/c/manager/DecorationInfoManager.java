/*
 * Requests decoration info, the contract list for a project, and the progress entries for a
 * project, each for the signed-in account through TaskUtil. Results and errors go to the listener
 * through ResultHandlerUtil with the handler inherited from AbstractManager. The parsed decoration
 * info is also kept in a field for getDecorationInfo. That field keeps its previous value, or
 * null, until a parse succeeds.
 */
package com.jalnolio.c.manager;

import com.jalnolio.c.cases.parser.AllParser;
import com.jalnolio.c.model.DecorationInfo;
import com.jalnolio.c.model.ProjectInfo;
import com.jalnolio.c.parser.DecorationInfoParser;
import com.jalnolio.c.parser.MyContractParser;
import com.jalnolio.c.util.ResultHandlerUtil;
import com.jalnolio.common.AbstractManager;
import com.jalnolio.common.Protocols;
import com.jalnolio.common.TaskUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecorationInfoManager extends AbstractManager{
	
	static DecorationInfoManager self;
	private DecorationInfo decoration;

	public DecorationInfo getDecorationInfo() {
		return decoration;
	}
	
	/**
	 * Created lazily on first call and shared afterwards.
	 */
	public static DecorationInfoManager getInstance(){
		if (self == null) {
			self = new DecorationInfoManager();
		}
		return self;
	}
	
	public void requestDecorationList(final SimpleListener<DecorationInfo> listener){
		String ucode = AccountManager.getInstance().getUcode();
		
		TaskUtil.newTask(Protocols.requestDecorationInfo(ucode), new TaskUtil.Listener() {
			
			@Override
			public void onNetworkError(boolean timeout) {
				ResultHandlerUtil.handleError(listener, handler);
			}
			
			@Override
			public void onFinish(JSONObject result) {
				DecorationInfoParser parser = new DecorationInfoParser();
				DecorationInfo tmpDecorationInfo = null;
				// On a parse failure the error is reported and the method returns before the field
				// is assigned, so the last good decoration info stays in place.
				try {
					tmpDecorationInfo = parser.parseJSON(result);
				} catch (JSONException e) {
					ResultHandlerUtil.handleError(listener, handler);
					return;
				}
				decoration = tmpDecorationInfo;
				ResultHandlerUtil.handleSuccess(listener, decoration, handler);
			}
		});
	}
	
	public void requestMyContract(String projectId , final SimpleListListener<Map<String, String>> listener){
		String ucode = AccountManager.getInstance().getUcode();
		
		TaskUtil.newTask(Protocols.requestContractList(projectId, ucode), new TaskUtil.Listener() {
			
			@Override
			public void onNetworkError(boolean timeout) {
				ResultHandlerUtil.handleError(listener, handler);
			}
			
			@Override
			public void onFinish(JSONObject result) {
				
				try{
					MyContractParser parser = new MyContractParser();
					ArrayList<Map<String, String>> list = parser.parseJSON(result);
					ResultHandlerUtil.handleSuccess(listener, list, handler);
				}catch(JSONException e){
					// A parse failure passes the raw reply to handleError, unlike the network
					// error path, which passes no reply.
					ResultHandlerUtil.handleError(listener, result, handler);
				}
			}
		});
	}
	

	

	
	/**
	 * 工程进度
	 */
	public void requestProjectInfoList(String projectId,final SimpleListListener<ProjectInfo> listener) {
		String ucode = AccountManager.getInstance().getUcode();
		
		TaskUtil.newTask(Protocols.requestProjectInfoList(ucode ,projectId), new TaskUtil.Listener() {
			
			@Override
			public void onNetworkError(boolean timeout) {
				ResultHandlerUtil.handleError(listener, handler);
			}
			
			@Override
			public void onFinish(JSONObject jsonObject) {
				int result = jsonObject.optInt("result");
				// Only result 1 counts as success. A missing "data" array then gives an empty list
				// rather than an error.
				if (result == 1) {
				  JSONArray listJA = jsonObject.optJSONArray("data");

	
					ArrayList<ProjectInfo> infos = new ArrayList<ProjectInfo>();
		
					if(listJA != null){
						for(int i=0; i<listJA.length(); i++){
							JSONObject entryObject = listJA.optJSONObject(i);
							// Entries are converted one by one with AllParser.parserProject and
							// kept in server order.
							infos.add(AllParser.parserProject(entryObject));
						}
					}
				
					
					ResultHandlerUtil.handleSuccess(listener, infos, handler);
				} else {
					ResultHandlerUtil.handleError(listener, jsonObject, handler);
				}
			}
		});
	}
}
