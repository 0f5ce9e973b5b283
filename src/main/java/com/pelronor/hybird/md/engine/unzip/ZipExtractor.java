package com.pelronor.hybird.md.engine.unzip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip解压
 */
public class ZipExtractor implements Extractor {
	/**
	 * 解压ZIP输入流
	 */
	@Override
	public boolean extract(InputStream dataIs, String unZipPath) {
		// Closing zis in finally also closes the caller's stream.
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(dataIs));
		ZipEntry entry;
		File f = new File(unZipPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			String root = f.getCanonicalPath() + File.separator;
			while ((entry = zis.getNextEntry()) != null) {
				// Entry names are appended directly, so unZipPath must end with a separator.
				String extPath = unZipPath;
				String entryName = entry.getName();
				extPath += entryName;
				File extFile = new File(extPath);
				// An entry that resolves outside unZipPath (such as ../x) fails the extraction.
				if (!(extFile.getCanonicalPath() + File.separator).startsWith(root)) {
					throw new IOException("entry outside the target folder: " + entryName);
				}
				if (entry.isDirectory()) {
					extFile.mkdirs();
					continue;
				}
				// Archives need not list directories, so the parent is created here. Any failure
				// returns false, and files already written stay in place.
				extFile.getParentFile().mkdirs();
				fos = new FileOutputStream(extFile);
				byte[] buffer = new byte[4096];
				int count;
				while ((count = zis.read(buffer)) != -1) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				fos = null;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				zis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

}
