/*
 * Builds registration service entries from JSON. Each constructor reads four string keys, and
 * getRegisters turns JSON array text into a list with one Register per element. A missing key
 * makes getString throw JSONException, which is passed on to the caller.
 */
package com.normelor.netease.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 * 
 *  
 */
public class Register {

	public String CoID;
	public String Price;// 价格
	public String ServiceCode;
	public String ServiceNo;// 服务编号

	public Register(String jsonS) throws JSONException {
		JSONObject jsonO = new JSONObject(jsonS);
		CoID = jsonO.getString("CoID");
		Price = jsonO.getString("Price");
		ServiceCode = jsonO.getString("ServiceCode");
		ServiceNo = jsonO.getString("ServiceNo");
	}

	public Register(JSONObject jsonO) throws JSONException {
		CoID = jsonO.getString("CoID");
		Price = jsonO.getString("Price");
		ServiceCode = jsonO.getString("ServiceCode");
		ServiceNo = jsonO.getString("ServiceNo");
	}

	public static List<Register> getRegisters(String json) throws JSONException {
		JSONArray jsonA = new JSONArray(json);
		List<Register> registers = null;
		if (jsonA != null) {
			registers = new ArrayList<Register>();
			for (int i = 0; i < jsonA.length(); i++) {
				// An element that is not a JSON object makes this cast throw ClassCastException,
				// so no list is returned.
				registers.add(new Register((JSONObject) jsonA.opt(i)));
			}
		}
		return registers;
	}

}
