/*
 * Carries an update notice. The JSON constructor reads five string keys and throws JSONException
 * if any is missing. The empty constructor leaves every field null, to be set directly.
 */
package com.normelor.netease.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Upgrade implements Serializable {
	private static final long serialVersionUID = 1L;

	public String code;
	public String newversion;
	public String url; // URL网址
	public String describe; // 更新描述
	public String size;

	public Upgrade(String json) throws JSONException {
		JSONObject jsonO = new JSONObject(json);
		code = jsonO.getString("code");
		newversion = jsonO.getString("newversion");
		url = jsonO.getString("url");
		describe = jsonO.getString("describe");
		size = jsonO.getString("size");
	}

	public Upgrade() {
	}
}
