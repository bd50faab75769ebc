/*
 * Shows the photo whose file path arrives in the "path" extra. When the crop button is pressed, it
 * cuts the largest centred square from the photo and saves it as a JPEG in the cache directory. It
 * then reports the outcome as getphoto callback JSON in the "result" extra of a "crop_image"
 * broadcast and finishes.
 */
package com.quasarel.wdt.web.photoup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quasarel.wdt.web.R;
import com.quasarel.wdt.web.base.HostJsScope;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 显示"path"处的照片，裁剪为居中的正方形后经"crop_image"广播把路径交给页面
 */
public class CropImageActivity extends Activity {

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
		((ImageView) findViewById(R.id.image)).setImageBitmap(bitmap);
		findViewById(R.id.crop).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				crop();
			}
		});
	}

	private void crop() {
		// For an 80×40 bitmap, side is 40 and the square starts at x = (80-40)/2 = 20, y = 0.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		Map<String, Object> result = new HashMap<String, Object>();
		try (OutputStream out = new FileOutputStream(file)) {
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			result.put("ret", "0");
			result.put("path", file.getPath());
		} catch (IOException e) {
			result.put("ret", "-1");
			result.put("txt", "保存照片失败");
		}
		sendBroadcast(new Intent("crop_image").putExtra("result", HostJsScope.callback("getphoto", result)));
		finish();
	}
}
