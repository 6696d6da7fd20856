/*
 * Serializable base for response beans, with an empty defaultInit hook that subclasses may
 * override.
 */
package com.raldadex.permit.http.response;

import java.io.Serializable;

//必须继承的bean父类
public class BaseBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	//默认初始化，用于初始化忘记赋值的bean，在编写bean时可以覆盖此方法
	public void defaultInit() {
		
	}
}
