/*
 * One ZipInputStream is read through once: getNextEntry moves it to each entry in turn, and reads
 * then return only that entry's bytes, which pass through one shared 1 KB buffer into a file under
 * destDir.
 */
package com.galvonex.batol;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks every entry of a zip file under a destination folder, creating folders as needed.
 */
public class ZipExtractor {
	final String zipPath;
	final String destDir;

	public ZipExtractor(String zipPath, String destDir) {
		this.zipPath = zipPath;
		this.destDir = destDir;
	}

	public void extract() throws IOException {
		File dest = new File(destDir);
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
		try {
			ZipEntry entry;
			byte[] buffer = new byte[1024];
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are made here too, because a file entry can arrive without a
				// directory entry before it.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int length;
					// read gives -1 at the end of the current entry, which ends this copy before
					// the next getNextEntry.
					while ((length = in.read(buffer)) > 0) {
						out.write(buffer, 0, length);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}
}
