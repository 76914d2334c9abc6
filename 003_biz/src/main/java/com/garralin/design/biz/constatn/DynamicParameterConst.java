/*
 * Holds three fixed string keys, token, xzqCode and xzqName, as shared constants.
 */
package com.garralin.design.biz.constatn;

public class DynamicParameterConst {
	//登录令牌
	public static final String TOKEN = "token";
	//行政区代码
	public static final String XZQCODE = "xzqCode";
	//行政区
	public static final String XZQNAME = "xzqName";

}
