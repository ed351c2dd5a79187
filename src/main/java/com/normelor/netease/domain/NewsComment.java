/*
 * Holds one comment on a news item as five plain strings. The constructor sets them all at once
 * and the setters replace them one at a time. Nothing is parsed or checked, so any value, null
 * included, is stored as given. The creation time stays an unparsed string.
 */
package com.normelor.netease.domain;

/**
 * 新闻评论
 * 
 * 
 */
public class NewsComment {

	private String CommentID;// 评论ID
	private String Content;// 内容
	private String StrCreateDate;// 创建时间
	private String UserName;// 用户名
	/**
	 * Links the comment to its news item by ID; nothing here checks that such an item exists.
	 */
	private String NewsID;// 新闻ID

	public NewsComment(String commentID, String Content,
			String strCreateDate, String UserName, String NewsID) {
		super();
		this.CommentID = commentID;
		this.Content = Content;
		this.StrCreateDate = strCreateDate;
		this.UserName = UserName;
		this.NewsID = NewsID;
	}

	public String getCommentID() {
		return CommentID;
	}

	public void setCommentID(String id) {
		this.CommentID = id;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		this.Content = content;
	}

	public String getStrCreateDate() {
		return StrCreateDate;
	}

	public void setStrCreateDate(String strCreateDate) {
		this.StrCreateDate = strCreateDate;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		this.UserName = userName;
	}

	public String getNewsID() {
		return NewsID;
	}

	public void setNewsID(String newsID) {
		this.NewsID = newsID;
	}

}
