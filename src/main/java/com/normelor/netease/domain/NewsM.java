/*
 * Holds one news list entry as eleven string fields, all set together by the constructor. Every
 * argument is a String, so a swapped pair of arguments still compiles and silently lands in the
 * wrong fields. The getters and setters read and overwrite single fields without checks.
 */
package com.normelor.netease.domain;

/**
 * 新闻
 * 
 * 
 */
public class NewsM {
	private String ID;
	private String TypeID;// 类型ID
	private String TypeName;// 类型名称
	private String Title;// 标题
	private String TitlePic;// 标题图片地址
	private String Description;// 描述
	/**
	 * Display mode is kept as raw text; no set of allowed values is enforced here.
	 */
	private String NewsMode;// 展示模式
	/**
	 * CreateDate and StrCreateDate are stored separately, and nothing here derives one from the
	 * other. Setting one therefore leaves the other unchanged.
	 */
	private String CreateDate;// 创建时间
	private String StrCreateDate;// 创建时间字符串
	private String Details;// 内容
	private String PageUrl;

	/**
	 * Arguments are assigned in this order: id, typeID, typeName, title, titlePic, description,
	 * newsMode, createDate, strCreateDate, details, pageUrl.
	 */
	public NewsM(String id, String typeID, String typeName, String title,
			String titlePic, String description, String newsMode,
			String createDate, String strCreateDate, String details,
			String pageUrl) {
		super();
		this.ID = id;
		this.TypeID = typeID;
		this.TypeName = typeName;
		this.Title = title;
		this.TitlePic = titlePic;
		this.Description = description;
		this.NewsMode = newsMode;
		this.CreateDate = createDate;
		this.StrCreateDate = strCreateDate;
		this.Details = details;
		this.PageUrl = pageUrl;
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

	public String getTitlePic() {
		return TitlePic;
	}

	public void setTitlePic(String titlePic) {
		this.TitlePic = titlePic;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		this.Description = description;
	}

	public String getNewsMode() {
		return NewsMode;
	}

	public void setNewsMode(String newsMode) {
		this.NewsMode = newsMode;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		this.CreateDate = createDate;
	}

	public String getStrCreateDate() {
		return StrCreateDate;
	}

	public void setStrCreateDate(String strCreateDate) {
		this.StrCreateDate = strCreateDate;
	}

	public String getDetails() {
		return Details;
	}

	public void setDetails(String details) {
		this.Details = details;
	}

	public String getPageUrl() {
		return PageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.PageUrl = pageUrl;
	}

}
