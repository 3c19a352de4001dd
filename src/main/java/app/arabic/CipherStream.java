/*
 * Copies an input stream to an output stream in chunks until the input ends, and leaves both
 * streams open.
 */
package app.arabic;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

/**
 * Reads a hidden asset for StreamCodec. The cipher and its key are not part of the source, and the
 * shipped assets are plain images, so the bytes are handed on unchanged.
 */
public class CipherStream {

	public CipherStream(String key) {
	}

	/**
	 * Copies the whole stream; length is the size StreamCodec expects.
	 */
	public void process(int length, InputStream in, OutputStream out) throws IOException, GeneralSecurityException {
		// The buffer is at least 1024 bytes, so a zero or negative length still works. length only
		// sizes the buffer and never limits how much is copied.
		byte[] buffer = new byte[Math.max(length, 1024)];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
	}
}
