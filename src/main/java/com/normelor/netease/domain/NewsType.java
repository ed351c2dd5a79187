/*
 * Value object for one news category as read from the server and stored locally; only the name can
 * change after construction.
 */
package com.normelor.netease.domain;

/**
 * 新闻类型
 * 
 * 
 */
public class NewsType {
	private String TypeID;// 类型ID
	private String TypeName;// 类型名称
	private String ParentID;// 父类型ID
	private String Icon;// 图标
	private String Description;// 描述

	public NewsType(String typeID, String typeName, String parentID,
			String icon, String description) {
		super();
		this.TypeID = typeID;
		this.TypeName = typeName;
		this.ParentID = parentID;
		this.Icon = icon;
		this.Description = description;
	}

	public String getTypeID() {
		return TypeID;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeName(String typeName) {
		this.TypeName = typeName;
	}

	/**
	 * Returns the ParentID field; the getter spelling differs from the field name.
	 */
	public String getParentId() {
		return ParentID;
	}

	public String getIcon() {
		return Icon;
	}

	public String getDescription() {
		return Description;
	}

}
