/*
 * Turns the fields of a subclass into URL-encoded name/value pairs through reflection, for use as
 * a query string or a form body. getParamsList does the shared work: getParamString formats its
 * result for a URL, and toEntity wraps it in a UTF-8 form entity. Only fields declared by the
 * runtime class itself are read, not those inherited from superclasses.
 */
package talvivo.framework.http;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import talvivo.framework.util.Logging;

public class BaseParam {

	protected String getParamString() {
		return URLEncodedUtils.format(getParamsList(), HttpCostant.ENCODING);
	}

	protected List<BasicNameValuePair> getParamsList() {
		List<BasicNameValuePair> lparams = new LinkedList<BasicNameValuePair>();
		// getDeclaredFields returns fields in no guaranteed order, so the order of the parameters
		// may vary.
		Field[] fields = this.getClass().getDeclaredFields();

		for (Field field : fields) {
			try {
				Class<?> clazz = field.getType();
				field.setAccessible(true);
				Object value = field.get(this);
				String name = field.getName();

				// A field typed as Map, HashMap or LinkedHashMap adds each of its entries as a
				// separate pair, in place of the field name. A null map throws, the error is
				// logged, and that field adds nothing.
				if (clazz.isAssignableFrom(Map.class)
						|| clazz.isAssignableFrom(HashMap.class)
						|| clazz.isAssignableFrom(LinkedHashMap.class)) {

					Map<?, ?> map = (Map<?, ?>) value;
					for (Object key : map.keySet()) {
						lparams.add(new BasicNameValuePair(String.valueOf(key), String.valueOf(map.get(key))));
						Logging.debug(String.format("Map param %s:%s", String.valueOf(key), String.valueOf(map.get(key))));
					}
				} else {
					// Other fields are turned into strings, so a null value is sent as the text
					// "null".
					lparams.add(new BasicNameValuePair(name, String.valueOf(value)));
					Logging.debug(String.format("param %s:%s", name, value));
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

	public HttpEntity toEntity() {
		HttpEntity entity = null;
		List<BasicNameValuePair> lparams = getParamsList();

		try {
			entity = new UrlEncodedFormEntity(lparams, HttpCostant.ENCODING);
		} catch (UnsupportedEncodingException e) {
			Logging.debug(e.getMessage());
		}

		return entity;
	}
}
