/*
 * Crops a fixed strip off the bottom of an image and writes the result back to the same path as
 * PNG.
 */
package com.jallenix.muzeitools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtil {

	public static final int WATERMARK_HEIGHT_PX = 30;

	public static void removeWatermark(File f) throws Exception {
		Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
		// Keeps rows 0 up to height minus 30, so an image 1080 px high becomes 1050 px. An image
		// 30 px high or less makes createBitmap throw; callers catch and print any exception.
		b = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
				b.getHeight() - WATERMARK_HEIGHT_PX);
		f.delete();
		f.createNewFile();
		FileOutputStream out = new FileOutputStream(f);
		try {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}

}
