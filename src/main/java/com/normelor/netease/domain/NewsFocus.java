/*
 * Holds one focus news entry: its type, title, page address, picture address and creation time,
 * all as strings. The constructor sets them and the setters replace them. No field is validated or
 * derived from another, so TypeID and TypeName can disagree if only one is changed.
 */
package com.normelor.netease.domain;

/**
 * 焦点新闻
 * 
 * 
 */
public class NewsFocus {
	private String ID;
	private String TypeID;// 类型ID
	private String TypeName;// 类型名称
	private String Title;// 标题
	/**
	 * Kept as a raw string; it is not parsed or checked here.
	 */
	private String PageUrl;// 页面地址
	/**
	 * Picture address, likewise stored as given.
	 */
	private String FocusPic;// 焦点图片
	private String CreateDate;// 创建时间

	public NewsFocus(String id, String typeID, String typeName, String title,
			String pageUrl, String focusPic, String createDate) {
		super();
		this.ID = id;
		this.TypeID = typeID;
		this.TypeName = typeName;
		this.Title = title;
		this.PageUrl = pageUrl;
		this.FocusPic = focusPic;
		this.CreateDate = createDate;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		this.ID = iD;
	}

	public String getTypeID() {
		return TypeID;
	}

	public void setTypeID(String typeID) {
		this.TypeID = typeID;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeName(String typeName) {
		this.TypeName = typeName;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

	public String getPageUrl() {
		return PageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.PageUrl = pageUrl;
	}

	public String getFocusPic() {
		return FocusPic;
	}

	public void setFocusPic(String focusPic) {
		this.FocusPic = focusPic;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		this.CreateDate = createDate;
	}

}
