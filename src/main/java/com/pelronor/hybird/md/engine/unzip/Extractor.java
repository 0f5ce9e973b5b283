package com.pelronor.hybird.md.engine.unzip;

import java.io.InputStream;

/**
 * 文件解压接口
 */
public interface Extractor {
	/**
	 * 解压文件
	 * 
	 * @param in
	 *            待解压文件
	 * @param dest
	 *            解压后存放路径
	 */
	public boolean extract(final InputStream in, String dest);
}
