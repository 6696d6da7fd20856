/*
 * Response bean with a list of Comment rows plus msg and status. Every string defaults to empty
 * and the list starts empty, so no field is null unless it is replaced.
 */
package com.raldadex.permit.http.response;

import java.util.ArrayList;

public class CommentBean extends BaseBean{
	
	private static final long serialVersionUID = 1L;
	
	//评论list
	public ArrayList<Comment> rates = new ArrayList<CommentBean.Comment>();
	
	//结果处理描述
	public String msg = "";
	
	//结果状态
	public String status = "";
	
	//单个评论
	public static class Comment {
		
		//评论内容
		public String content = "";	
		//昵称
		public String nickname = "";	
		//日期
		public String date = "";
		//打分
		public String score = "";	
	}
	

	
}
