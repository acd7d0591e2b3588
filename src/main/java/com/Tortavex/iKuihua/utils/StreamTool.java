/*
 * Reads an entire input stream into memory and decodes it as UTF-8 text, closing the stream even
 * when a read fails.
 */
package com.Tortavex.iKuihua.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamTool {

	/** 读取输入流为字符串（UTF-8） */
	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
		} finally {
			is.close();
		}
		// Decoding waits until all bytes are collected, so multi-byte characters split across
		// 1024-byte reads still decode correctly.
		return new String(bos.toByteArray(), "UTF-8");
	}
}
