/*
 * Bean with url, title and description strings; none is initialised, so each is null until set.
 */
package com.raldadex.permit.http.response;

public class IndexRecommendBean extends BaseBean{
	
	private static final long serialVersionUID = 1L;
	
	//首页活动推荐图
	public String url;
	
	//首页活动推荐图标题
	public String title;
	
	//首页活动推荐图描述
	public String description;
}
