/*
 * Lets page JavaScript call Java. The constructor collects the given class's public static methods
 * whose first parameter is a WebView and builds a script that defines one JS function per name.
 * onProgressChanged injects that script once per page load. Each JS function calls prompt with a
 * JSON {method, args} message, which onJsPrompt routes through call() to the matching method, and
 * the prompt is confirmed with the returned string.
 */
package com.quasarel.wdt.web.base;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quasarel.wdt.web.ProgressWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 向页面注入名为injectedName的JS对象，其函数经prompt调用injectedCls中
 * 第一个参数为WebView的public static方法，并把返回值交给页面
 */
public class InjectedChromeClient extends WebChromeClient {

	private final Map<String, Method> methods = new HashMap<String, Method>();
	private final String injectedJs;
	private boolean isInjected;

	public InjectedChromeClient(String injectedName, Class injectedCls) {
		Set<String> names = new LinkedHashSet<String>();
		for (Method method : injectedCls.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (Modifier.isStatic(method.getModifiers()) && types.length > 0 && types[0] == WebView.class) {
				// Methods are keyed by name plus full parameter count, e.g. takePhoto(WebView,
				// int) becomes "takePhoto_2". Overloads with different counts coexist, while the
				// name set lists each JS function only once.
				methods.put(method.getName() + "_" + types.length, method);
				names.add(method.getName());
			}
		}
		injectedJs = "(function(){var o=window['" + injectedName + "']={};"
				+ new JSONArray(names) + ".forEach(function(m){o[m]=function(){"
				+ "return prompt(JSON.stringify({method:m,args:Array.prototype.slice.call(arguments)}));};});})()";
	}

	/** 每个页面加载时注入一次 */
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Progress at or below 25 marks a new page. The first report above 25 injects the script
		// and sets the flag, so the script runs once per load.
		if (newProgress <= 25) {
			isInjected = false;
		} else if (!isInjected) {
			view.evaluateJavascript(injectedJs, null);
			isInjected = true;
		}
		if (view instanceof ProgressWebView) ((ProgressWebView) view).setLoadProgress(newProgress);
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
			JsPromptResult result) {
		try {
			JSONObject call = new JSONObject(message);
			// Messages that are not JSON objects, or that lack "method", fall through to the
			// default prompt handling.
			if (call.has("method")) {
				result.confirm(call(view, call.optString("method"), call.optJSONArray("args")));
				return true;
			}
		} catch (JSONException e) {
			// 不是对注入对象的调用
		}
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

	private String call(WebView view, String name, JSONArray args) {
		int count = args == null ? 0 : args.length();
		// The +1 accounts for the WebView argument: a JS call with one argument looks up name_2.
		Method method = methods.get(name + "_" + (count + 1));
		try {
			if (method == null) {
				throw new NoSuchMethodException(name + " with " + count + " arguments");
			}
			Class<?>[] types = method.getParameterTypes();
			Object[] values = new Object[count + 1];
			values[0] = view;
			for (int i = 0; i < count; i++) {
				values[i + 1] = convert(types[i + 1], args.get(i));
			}
			return String.valueOf(method.invoke(null, values));
		} catch (Exception e) {
			// Any failure, including an unknown method, a wrong argument count or a cast error
			// such as "a" for an int, answers ret "-1" with the exception text.
			return HostJsScope.callback(name, "-1", String.valueOf(e));
		}
	}

	private static Object convert(Class<?> type, Object arg) {
		if (type == String.class) {
			return arg == JSONObject.NULL ? null : String.valueOf(arg);
		}
		if (type == int.class || type == Integer.class) {
			// JSON numbers may arrive as Integer, Long or Double, so the value is cast to Number;
			// 1.5 becomes 1 as an int.
			return ((Number) arg).intValue();
		}
		if (type == long.class || type == Long.class) {
			return ((Number) arg).longValue();
		}
		if (type == double.class || type == Double.class) {
			return ((Number) arg).doubleValue();
		}
		return arg;
	}
}
