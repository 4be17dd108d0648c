package com.common.lib.patcher;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Stand-in for the incremental-update library's PatchUtil (not served by any registry; the
 * original applies the patch in native code). This one applies the patch in Java, in the bsdiff 4
 * format: a 32-byte header ("BSDIFF40", control block length, diff block length, new file size,
 * each a 64-bit sign-magnitude little-endian number) followed by three bzip2 blocks (control
 * triples, diff bytes, extra bytes). Each control triple (x, y, z) adds x diff bytes to the old
 * file's bytes at the old position, copies y extra bytes, then moves the old position by z. The
 * caller checks the new file's MD5 afterwards.
 */
public class PatchUtil {

	private static final int HEADER_SIZE = 32;

	/**
	 * Writes newApkPath from oldApkPath and the patch at patchPath.
	 *
	 * @return 0 when the new file is written, -1 when the patch is corrupt or a file cannot be read
	 *         or written
	 */
	public static int patcher(String oldApkPath, String newApkPath, String patchPath) {
		try {
			byte[] oldData = Files.readAllBytes(new File(oldApkPath).toPath());
			byte[] patch = Files.readAllBytes(new File(patchPath).toPath());
			byte[] newData = apply(oldData, patch);
			OutputStream out = new FileOutputStream(newApkPath);
			try {
				out.write(newData);
			} finally {
				out.close();
			}
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	private static byte[] apply(byte[] oldData, byte[] patch) throws IOException {
		if (patch.length < HEADER_SIZE || !"BSDIFF40".equals(new String(patch, 0, 8, "US-ASCII"))) {
			throw new IOException("not a bsdiff 4 patch");
		}
		long ctrlLength = offtin(patch, 8);
		long diffLength = offtin(patch, 16);
		long newSize = offtin(patch, 24);
		if (ctrlLength < 0 || diffLength < 0 || newSize < 0 || newSize > Integer.MAX_VALUE
				|| HEADER_SIZE + ctrlLength + diffLength > patch.length) {
			throw new IOException("corrupt patch header");
		}
		int diffStart = HEADER_SIZE + (int) ctrlLength;
		int extraStart = diffStart + (int) diffLength;
		DataInputStream ctrl = block(patch, HEADER_SIZE, (int) ctrlLength);
		DataInputStream diff = block(patch, diffStart, (int) diffLength);
		DataInputStream extra = block(patch, extraStart, patch.length - extraStart);
		try {
			byte[] newData = new byte[(int) newSize];
			byte[] number = new byte[8];
			int newPos = 0;
			long oldPos = 0;
			while (newPos < newData.length) {
				long[] triple = new long[3];
				for (int i = 0; i < 3; i++) {
					ctrl.readFully(number);
					triple[i] = offtin(number, 0);
				}
				if (triple[0] < 0 || triple[1] < 0 || newPos + triple[0] > newData.length) {
					throw new IOException("corrupt patch control");
				}
				diff.readFully(newData, newPos, (int) triple[0]);
				for (int i = 0; i < triple[0]; i++) {
					long at = oldPos + i;
					if (at >= 0 && at < oldData.length) {
						newData[newPos + i] += oldData[(int) at];
					}
				}
				newPos += (int) triple[0];
				oldPos += triple[0];
				if (newPos + triple[1] > newData.length) {
					throw new IOException("corrupt patch control");
				}
				extra.readFully(newData, newPos, (int) triple[1]);
				newPos += (int) triple[1];
				oldPos += triple[2];
			}
			return newData;
		} finally {
			ctrl.close();
			diff.close();
			extra.close();
		}
	}

	private static DataInputStream block(byte[] patch, int offset, int length) throws IOException {
		InputStream in = new ByteArrayInputStream(patch, offset, length);
		return new DataInputStream(new BZip2CompressorInputStream(in));
	}

	/** A 64-bit sign-magnitude little-endian number, as bsdiff writes it. */
	private static long offtin(byte[] buf, int offset) {
		long y = buf[offset + 7] & 0x7F;
		for (int i = 6; i >= 0; i--) {
			y = (y << 8) | (buf[offset + i] & 0xFF);
		}
		return (buf[offset + 7] & 0x80) != 0 ? -y : y;
	}
}
