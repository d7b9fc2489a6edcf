package pkg.mylocalplaces;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONObject;

/** Fills a bean from a JSON object: each value goes, as a string, to the setter of its name. */
public class JSONHandler {

	public Object parse(String json, Class cls, String packageName)
			throws Exception {
		Object bean = cls.newInstance();
		JSONObject object = new JSONObject(json);
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			String setter = "set" + Character.toUpperCase(key.charAt(0))
					+ key.substring(1);
			try {
				Method method = cls.getMethod(setter, String.class);
				method.invoke(bean, object.getString(key));
			} catch (NoSuchMethodException e) {
				// a value the bean has no field for
			}
		}
		return bean;
	}
}
