/*
 * Reads image files into Bitmaps with optional downsampling, and writes Bitmaps to JPEG files,
 * optionally marking the folder with a .nomedia file. Both methods catch every exception, log it,
 * and return null or false instead of throwing.
 */
package talvivo.framework.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PNImageUtil {


	public static Bitmap readImageFile(String imagePath, int maxSize) {
		Bitmap bitmap = null;

		try {
			File imageFile = new File(imagePath);
			if (imageFile.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();

				// A maxSize below 1 decodes the image at full size.
				if (maxSize < 1) {
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(imagePath, options);
				} else {
					options.inJustDecodeBounds = true;
					// This first pass only fills outWidth and outHeight. If the longest side comes
					// back below 1, no bitmap is returned.
					BitmapFactory.decodeFile(imagePath, options);

					int sourceMaxSize = (options.outWidth > options.outHeight) ? options.outWidth: options.outHeight;

					if (sourceMaxSize < 1) {
						bitmap = null;
					} else {
						// Integer division gives the sample factor: a 4000-pixel longest side with
						// maxSize 1000 gives 4. BitmapFactory treats values below 1 as 1 and
						// rounds others down to a power of two, so 3000 / 1000 = 3 decodes at
						// 1500, above maxSize.
						int scale = sourceMaxSize / maxSize;
						options.inJustDecodeBounds = false;
						options.inSampleSize = scale;
						bitmap = BitmapFactory.decodeFile(imagePath, options);
					}
				}
			}
		} catch (Exception e) {
			Logging.debug(e.getMessage());
		}

		return bitmap;
	}

	public static boolean saveImageFile(Bitmap bitmap, String path, boolean isHideInAlbum) {
		boolean isSuccess = false;
		
		try {
			File dirFile = new File(path);
			// getParentFile returns null for a bare file name, which throws here and makes the
			// method return false.
			if (!dirFile.getParentFile().exists()) {
				dirFile.getParentFile().mkdirs();
			}
			// A .nomedia file in the target folder keeps the media scanner from listing the images
			// there.
			if (isHideInAlbum) {
				String nomediaPath = new StringBuilder().append(dirFile.getParent()).append(File.separator).append(".nomedia").toString();
				File nomediaFile = new File(nomediaPath);
				if (!nomediaFile.exists()) {
					nomediaFile.createNewFile();
				}
			}

			File file = new File(path);
			BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(file));
			boolean compressed;
			try {
				// Quality 100 is the highest JPEG quality. The value returned by compress becomes
				// the result, and the stream is closed even if compress throws.
				compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
			} finally {
				outStream.close();
			}
			isSuccess = compressed;
		} catch (Exception e) {
			Logging.debug(e.getMessage());
		}

		return isSuccess;
	
	}
}
