package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the speech recognition server on port 6666. It speaks the app's protocol (16-byte
 * little-endian headers [100, code, length, 0]: handshake 56/156, infos 58/158, start 59/159, audio
 * 62, end 63/163, result 203 with Big5 text) and recognises a take by the pitch of the 16 kHz PCM
 * audio it received, through the command list in stubs/server/data/commands.txt.
 */
public final class RecognitionStandIn implements NetworkStandIn.TcpService {

	public void serve(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		ByteArrayOutputStream audio = new ByteArrayOutputStream();
		while (true) {
			byte[] head = new byte[16];
			in.readFully(head);
			ByteBuffer header = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
			header.getInt();
			int code = header.getInt();
			byte[] payload = new byte[header.getInt()];
			in.readFully(payload);
			if (code == 56 || code == 58) {
				// The info is "name:value," pairs; one cut short is refused with a zero code.
				out.write(header(payload.length > 0 && payload[payload.length - 1] == ',' ? code + 100 : 0, 0));
			} else if (code == 59) {
				out.write(header(code + 100, 0));
			} else if (code == 62) {
				audio.write(payload);
			} else if (code == 63) {
				byte[] text = recognise(audio.toByteArray()).getBytes("Big5");
				out.write(header(163, 0));
				ByteArrayOutputStream result = new ByteArrayOutputStream();
				result.write(header(203, text.length));
				result.write(text);
				// The result arrives in pieces, as it may over a real network: the header with half
				// the text, then the remainder.
				byte[] reply = result.toByteArray();
				int from = 0;
				for (int cut : new int[] { 16 + text.length / 2, reply.length }) {
					out.write(reply, from, cut - from);
					out.flush();
					from = cut;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
				return;
			}
		}
	}

	static byte[] header(int code, int length) {
		return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(100).putInt(code).putInt(length).putInt(0).array();
	}

	/** The command whose tone is within 50 Hz of the take's pitch (from its zero crossings), or "". */
	static String recognise(byte[] pcm) throws IOException {
		ShortBuffer samples = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
		int length = samples.limit();
		int crossings = 0;
		long energy = 0;
		for (int i = 1; i < length; i++) {
			energy += Math.abs(samples.get(i));
			if ((samples.get(i - 1) < 0) != (samples.get(i) < 0)) {
				crossings++;
			}
		}
		if (length == 0 || energy / length < 500) {
			return "";
		}
		double pitch = crossings / 2.0 / (length / 16000.0);
		for (String line : Files.readAllLines(Paths.get("stubs/server/data/commands.txt"), StandardCharsets.UTF_8)) {
			if (line.startsWith("#")) {
				continue;
			}
			String[] entry = line.split("\\|", 2);
			if (Math.abs(Double.parseDouble(entry[0]) - pitch) <= 50) {
				return entry[1];
			}
		}
		return "";
	}
}
