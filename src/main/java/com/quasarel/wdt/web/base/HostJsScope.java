/*
 * Public static methods that the web page can reach through the injected JS object.
 * InjectedChromeClient exposes those whose first parameter is a WebView and returns their results
 * to the page. Answers are H5CallBack JSON built by the callback helpers. takePhoto starts the
 * camera or album, and its activity result goes to getphoto, which saves the photo and broadcasts
 * "crop_image".
 */
package com.quasarel.wdt.web.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.quasarel.wdt.dataservice.entity.User;
import com.quasarel.wdt.dataservice.response.UserLoginResponse;
import com.quasarel.wdt.web.H5WebActivity;
import com.quasarel.wdt.web.callback.H5CallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 页面经注入的JS对象可调用的方法（第一个参数为WebView）
 */
public class HostJsScope {

	/** 拍照与相册的请求码 */
	public static final int PHOTO_FOR_CAMERA = 1001;
	public static final int PHOTO_FOR_ALBUM = 1002;

	/** 当前登录用户，经回调JSON返回 */
	public static String getUserInfo(WebView view) {
		return userinfostring(new UserLoginResponse(view.getContext()).getUser());
	}

	/** 定位，结果经callback()返回页面 */
	public static void getLocation(WebView view, int isGetDesc) {
		((H5WebActivity) view.getContext()).getLocation(isGetDesc);
	}

	/** source 0: 拍照, 1: 从相册选择 */
	public static void takePhoto(WebView view, int source) {
		// Source 0 opens the camera; any other value opens the album picker, and the request code
		// follows the same choice.
		Intent intent = source == 0 ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
				: new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		((Activity) view.getContext()).startActivityForResult(intent,
				source == 0 ? PHOTO_FOR_CAMERA : PHOTO_FOR_ALBUM);
	}

	/** 保存拍到或选中的照片并通知裁剪；取消时告诉页面 */
	public static void getphoto(WebView view, int requestCode, int resultCode, Intent data) {
		Context context = view.getContext();
		// A cancelled or empty result sends ret "-1" straight to the page and saves nothing.
		if (resultCode != Activity.RESULT_OK || data == null) {
			view.loadUrl("javascript:callback('" + callback("getphoto", "-1", "取消") + "')");
			return;
		}
		File file = new File(context.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		try (OutputStream out = new FileOutputStream(file)) {
			// The camera returns a Bitmap in the "data" extra, written at JPEG quality 100. An
			// album pick gives a content URI whose bytes are copied in 8 KB chunks until read
			// returns -1.
			if (requestCode == PHOTO_FOR_CAMERA) {
				((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, out);
			} else {
				try (InputStream in = context.getContentResolver().openInputStream(data.getData())) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as an absent extra or an unreadable URI, answers ret "-1" and
			// skips both the settings write and the broadcast.
			view.loadUrl("javascript:callback('" + callback("getphoto", "-1", "保存照片失败") + "')");
			return;
		}
		// The path and flag are committed before the broadcast, so a receiver reading "photoup"
		// finds them.
		context.getSharedPreferences("photoup", Context.MODE_PRIVATE).edit()
				.putString("path", file.getPath()).putBoolean("isCroped", true).commit();
		context.sendBroadcast(new Intent("crop_image"));
	}

	public static String userinfostring(User user) {
		// A user who is not saved and one who is signed out both get ret "-1".
		if (user == null || !user.isLogin()) {
			return callback("userinfo", "-1", "未登录");
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("ret", "0");
		result.put("userid", user.getUserid());
		result.put("username", user.getUsername());
		result.put("mobile", user.getMobile());
		return callback("userinfo", result);
	}

	/** 只有ret与txt的回调JSON */
	public static String callback(String cmd, String ret, String txt) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("ret", ret);
		result.put("txt", txt);
		return callback(cmd, result);
	}

	public static String callback(String cmd, Map<String, Object> result) {
		H5CallBack callback = new H5CallBack();
		callback.setCmd(cmd);
		callback.setResult(result);
		return callback.toJSON();
	}
}
