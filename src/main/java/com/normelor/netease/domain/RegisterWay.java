/*
 * Subscription option parsed from JSON: the constructor reads five string fields, and
 * getRegisterWays turns a JSON array into a list in array order.
 */
package com.normelor.netease.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅方式
 * 
 *  
 */
public class RegisterWay {

	public String OperatorId;// 运营商ID 1移动 2联通 3电信
	public String OrderMemo;// 订阅说明
	public String AppendInfo;// 附加信息
	public String SpNumber;// 短信号码
	public String OrderCMD;// 短信指令

	/**
	 * getString throws JSONException if a key is missing, so one incomplete element fails the
	 * whole list.
	 */
	public RegisterWay(JSONObject jsonO) throws JSONException {
		OperatorId = jsonO.getString("OperatorId");
		OrderMemo = jsonO.getString("OrderMemo");
		AppendInfo = jsonO.getString("AppendInfo");
		SpNumber = jsonO.getString("SpNumber");
		OrderCMD = jsonO.getString("OrderCMD");
	}

	public static List<RegisterWay> getRegisterWays(String json) throws JSONException {
		JSONArray jsonA = new JSONArray(json);
		List<RegisterWay> ways = new ArrayList<RegisterWay>();
		for (int i = 0; i < jsonA.length(); i++) {
			ways.add(new RegisterWay(jsonA.getJSONObject(i)));
		}
		return ways;
	}

}
