/*
 * Turns a parameter object's fields into name/value pairs by reflection. The pairs then become a
 * URL query string for GET or a UTF-8 form entity for POST. Only fields declared on the runtime
 * class are read, not inherited ones, so a subclass of a param class loses its parent's fields.
 * Pairs follow the order getDeclaredFields returns, which the JVM does not fix.
 */
package com.zalrilin.alarmclock.web.core;

import com.zalrilin.alarmclock.util.Logging;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 定义几种web传参方式，根据需要可扩展
 * 
 * 文件名：BaseParam.java 类说明：
 */
public class BaseParam {
	
	/**
	 * 将所有成员变量参数组装成一个字符串
	 * 
	 * @return
	 */
	protected String getParamString() {
		return URLEncodedUtils.format(getParamsList(), HttpCostant.ENCODING);
	}
	
	/**
	 * 将所有成员变量参数拼装成List<BasicNameValuePair>的形式
	 * 
	 * @return
	 */
	protected List<BasicNameValuePair> getParamsList() {
		List<BasicNameValuePair> lparams = new LinkedList<BasicNameValuePair>();
		// 得到该对象的所有成员变量，利用反射可得到额外的信息
		Field[] fields = getClass().getDeclaredFields();
		
		for (Field field : fields) {
			try {
				Class<?> clazz = field.getType();
				field.setAccessible(true);
				Object value = field.get(this);
				
				String name = field.getName();
				// 判断成员变量的类型
				if (clazz.isAssignableFrom(Map.class) || clazz.isAssignableFrom(HashMap.class)
						|| clazz.isAssignableFrom(LinkedHashMap.class)) {
					@SuppressWarnings("unchecked")
					Map<Object, Object> mapValue = (Map<Object, Object>) value;
					Iterator<Object> iter = mapValue.keySet().iterator();
					
					while (iter.hasNext()) {
						Object key = iter.next();
						lparams.add(new BasicNameValuePair(String.valueOf(key), String.valueOf(mapValue.get(key))));
						Logging.debug(String.format("Map param %s:%s", String.valueOf(key),
								String.valueOf(mapValue.get(key))));
					}
				} else {
					// Other fields use their own name with String.valueOf, so a long 5 becomes "5"
					// and null becomes "null".
					lparams.add(new BasicNameValuePair(name, String.valueOf(value)));
					Logging.debug(String.format("param %s", name));
				}
			} catch (IllegalArgumentException e) {
				Logging.debug(e.getMessage());
			} catch (IllegalAccessException e) {
				Logging.debug(e.getMessage());
			} catch (Exception e) {
				Logging.debug(e.getMessage());
			}
			
		}
		return lparams;
	}
	
	/**
	 * 将所有成员变量参数拼装成HttpEntity，以便在POST请求时装载
	 * 
	 * @return
	 */
	public HttpEntity toEntity() {
		HttpEntity entity = null;
		// 得到该对象的所有成员变量，利用反射可得到额外的信息
		List<BasicNameValuePair> lparams = getParamsList();
		try {
			// The entity stays null if the encoding is rejected; HttpClient then sends the POST
			// without a body.
			entity = new UrlEncodedFormEntity(lparams, HttpCostant.ENCODING);
		} catch (UnsupportedEncodingException e) {
			Logging.debug(e.getMessage());
		}
		return entity;
	}
}
