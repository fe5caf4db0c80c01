package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

/** What the picture stand-ins see in an image: its average colour, matched against a colour list. */
final class Images {
	private Images() {
	}

	/** The average R,G,B of an encoded image, or null when it cannot be decoded. */
	static int[] averageColour(byte[] encoded) throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(encoded));
		if (image == null) {
			return null;
		}
		long[] sum = new long[3];
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y);
				sum[0] += (rgb >> 16) & 0xff;
				sum[1] += (rgb >> 8) & 0xff;
				sum[2] += rgb & 0xff;
			}
		}
		long n = (long) image.getWidth() * image.getHeight();
		return new int[] { (int) (sum[0] / n), (int) (sum[1] / n), (int) (sum[2] / n) };
	}

	/** The row of a data file ("R,G,B" in the given column) nearest to the colour, within limit. */
	static String[] nearest(String file, int column, int[] colour, double limit) throws IOException {
		String[] best = null;
		double bestDistance = limit;
		for (String line : Files.readAllLines(Paths.get("stubs/server/data/" + file), StandardCharsets.UTF_8)) {
			if (line.startsWith("#")) {
				continue;
			}
			String[] row = line.split("\\|");
			String[] rgb = row[column].split(",");
			double distance = Math.sqrt(Math.pow(colour[0] - Integer.parseInt(rgb[0]), 2)
					+ Math.pow(colour[1] - Integer.parseInt(rgb[1]), 2) + Math.pow(colour[2] - Integer.parseInt(rgb[2]), 2));
			if (distance < bestDistance) {
				bestDistance = distance;
				best = row;
			}
		}
		return best;
	}

	/** The file part of a multipart/form-data body (the bytes between its blank line and the closing boundary). */
	static byte[] filePart(byte[] body) {
		int start = 0;
		while (start + 3 < body.length && !(body[start] == '\r' && body[start + 1] == '\n' && body[start + 2] == '\r' && body[start + 3] == '\n')) {
			start++;
		}
		start += 4;
		int end = body.length;
		byte[] close = "\r\n--".getBytes(StandardCharsets.US_ASCII);
		for (int i = body.length - close.length; i >= start; i--) {
			if (body[i] == close[0] && body[i + 1] == close[1] && body[i + 2] == close[2] && body[i + 3] == close[3]) {
				end = i;
				break;
			}
		}
		return start < end ? java.util.Arrays.copyOfRange(body, start, end) : new byte[0];
	}
}
