package com.zalrilin.alarmclock.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压工具
 */
public class ZipUtil {

	/**
	 * Extracts every entry of the zip file into destDir, keeping folders. An entry that would land
	 * outside destDir, or a file holding no entry (not a zip), fails the whole call.
	 */
	public static void unzip(String zipPath, String destDir) throws IOException {
		File dest = new File(destDir);
		String destPath = dest.getCanonicalPath() + File.separator;
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			boolean empty = true;
			while ((entry = zis.getNextEntry()) != null) {
				empty = false;
				File file = new File(dest, entry.getName());
				if (!file.getCanonicalPath().startsWith(destPath)) {
					throw new IOException("bad zip entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				File parent = file.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
				try {
					int read;
					while ((read = zis.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					out.close();
				}
			}
			if (empty) {
				throw new IOException("not a zip: " + zipPath);
			}
		} finally {
			zis.close();
		}
	}
}
