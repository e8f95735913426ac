// Stand-in for the app's backend server: plain placeholder media (solid pictures, a tiny mp4, zips).
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Media {

	/** Distinct, readable fills, picked by a key so that neighbouring items differ. */
	private static final int[] COLOURS = { 0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292,
			0x90A4AE };

	private Media() {
	}

	private static final Map<String, byte[]> MADE = new ConcurrentHashMap<>();

	/** A 64x64 picture of one colour picked by key; made once per colour and format. */
	static byte[] picture(long key, String format) {
		int rgb = COLOURS[(int) Math.floorMod(key, (long) COLOURS.length)];
		return MADE.computeIfAbsent(rgb + format, k -> draw(rgb, format));
	}

	private static byte[] draw(int rgb, String format) {
		System.setProperty("java.awt.headless", "true");
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, format, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	static byte[] png(long key) {
		return picture(key, "png");
	}

	/** An mp4 holding only its file-type box, plus the id so that each file differs. */
	static byte[] mp4(long key) {
		byte[] b = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p',
				'4', '1', 0, 0, 0, 16, 'f', 'r', 'e', 'e', 0, 0, 0, 0, 0, 0, 0, 0 };
		for (int i = 0; i < 8; i++) {
			b[32 + i] = (byte) (key >>> (56 - 8 * i));
		}
		return b;
	}

	static byte[] zip(Map<String, byte[]> entries) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				zip.putNextEntry(new ZipEntry(e.getKey()));
				zip.write(e.getValue());
				zip.closeEntry();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
