package com.normelor.netease.utils;

/**
 * 接口返回结果
 */
public class ResultMessage {
	private boolean Result;// 是否成功
	private String Message;// 提示信息

	public ResultMessage(boolean result, String message) {
		this.Result = result;
		this.Message = message;
	}

	public boolean isResult() {
		return Result;
	}

	public String getMessage() {
		return Message;
	}

}
