/*
 * Encodes bitmaps as JPEG for sharing. One method lowers JPEG quality until the bytes fit a size
 * limit. The other writes a full-quality temporary file into the share directory and returns its
 * path, replacing earlier temporary files.
 */
package com.alroza.xinfeng.share;

import android.graphics.Bitmap;

import com.alroza.xinfeng.util.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapShareUtils {

    /**
     * Starts at quality 50. If that output is too big, quality is scaled by the size ratio, with a
     * floor of 10, and then lowered in steps of 10 while it stays above 10. Example: kb 30 gives a
     * 30720-byte limit, and a 61440-byte first result gives ratio 0.5 and quality 25. Further
     * tries would use 15 and then 5, so the returned bytes can still exceed the limit.
     */
    public static byte[] compressToTargetSize(int kb, Bitmap bitmap) {
    	long size = kb * 1024;
        int quality = 50;

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);

        float ratio = (float) size / os.toByteArray().length;
        if (ratio < 1) {
            quality = (int) (ratio * quality);
            quality = quality < 10 ? 10 : quality;
            os.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }
        while (os.toByteArray().length > size && quality > 10) {
            quality = quality - 10;
            os.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }
        return os.toByteArray();
    }

    /**
     * Returns null for a null bitmap or when any step throws; otherwise returns the absolute path
     * of the new file.
     */
    public static String saveTempImage(Bitmap bitmap) {
    	if(bitmap == null) {
    		return null;
    	}
    	FileOutputStream fos = null;
    	String shareDir = FileHelper.getShareDir();
    	try {
    		// listFiles yields null when the directory is missing or unreadable, which the null
    		// check below covers.
    		File[] oldFiles = new File(shareDir).listFiles(new FileFilter() {
    			@Override
    			public boolean accept(File file) {
					return file.getName().contains("share_temp");
    			}
    		});
    		if(oldFiles != null) {
    			for(File file : oldFiles) {
    				file.delete();
    			}
    		}

			File file = new File(shareDir, "share_temp_" + System.currentTimeMillis());
			file.createNewFile();
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			// The finally block still closes the stream after this return value is computed.
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    	return null;
	}
}
