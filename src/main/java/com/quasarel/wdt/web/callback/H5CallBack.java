/*
 * Carries one answer for the page's callback() function: a command name plus parameter and result
 * maps, serialized together by toJSON.
 */
package com.quasarel.wdt.web.callback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 回调给页面callback()的数据：命令、参数与结果
 */
public class H5CallBack {

	private String cmd;
	/**
	 * Both maps start empty, so a map that is never set serializes as {}.
	 */
	private Map<String, String> param = new HashMap<String, String>();
	private Map<String, Object> result = new HashMap<String, Object>();

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public void setParam(Map<String, String> param) {
		this.param = param;
	}

	public void setResult(Map<String, Object> result) {
		this.result = result;
	}

	/** {"cmd":…, "param":{…}, "result":{…}} */
	public String toJSON() {
		try {
			return new JSONObject().put("cmd", cmd).put("param", new JSONObject(param))
					.put("result", new JSONObject(result)).toString();
		} catch (JSONException e) {
			// put throws only for values JSON cannot hold. The exception is rethrown unchecked, so
			// callers need no try.
			throw new IllegalStateException(e);
		}
	}
}
