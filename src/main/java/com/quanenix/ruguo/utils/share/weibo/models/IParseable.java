package com.quanenix.ruguo.utils.share.weibo.models;

import org.json.JSONObject;

/**
 * <p>IParseable接口负责解析Json数据.</p>
 * <p>定义两个函数parse(String)和parse(JSONObject).</p>
 * <ul>parse(String)负责基于jsonString创建JSONObject</ul>
 * <ul>parse(JSONObject)负责JSONObject代表的实例数据</ul>
 */
public interface IParseable {

	/**
	 * 使用Json字符串构造指定的java实例对象
	 * 
	 * @param jsonString
	 *            Json字符串
	 * @return 指定的java实例对象
	 */
	public Object parse(String jsonString);

	/**
	 * 解析Json数据构造指定的java实例对象
	 * 
	 * @param jsonObject
	 *            需要解析的json对象
	 * @return 指定的java实例对象
	 */
	public Object parse(JSONObject jsonObject);

}
