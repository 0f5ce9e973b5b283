/*
 * Checked exception that carries a message and the underlying cause of a failed content read.
 */
package com.pelronor.hybird.md.engine.net;

/**
 * {@link TextLoader#load()} 读取内容失败。
 */
public class DataLoadException extends Exception {

    public DataLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
