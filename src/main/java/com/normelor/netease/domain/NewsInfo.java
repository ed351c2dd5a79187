/*
 * Holds the detail of one news page, meaning its body content, description and page ID. They are
 * stored as strings from the constructor and replaced through setters, with no parsing or checks.
 */
package com.normelor.netease.domain;

/**
 * 新闻详细信息
 * 
 * 
 */
public class NewsInfo {
	private String Content;// 内容
	private String PageDescription;// 页面描述
	private String PageID;// 页面ID

	public NewsInfo(String content, String pageDescription, String pageID) {
		super();
		this.Content = content;
		this.PageDescription = pageDescription;
		this.PageID = pageID;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		this.Content = content;
	}

	public String getPageDescription() {
		return PageDescription;
	}

	public void setPageDescription(String pageDescription) {
		this.PageDescription = pageDescription;
	}

	public String getPageID() {
		return PageID;
	}

	public void setPageID(String pageID) {
		this.PageID = pageID;
	}

}
