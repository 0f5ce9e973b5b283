/*
 * Pairs producing text, which may fail with DataLoadException, with receiving text.
 */
package com.pelronor.hybird.md.engine.net;

import com.pelronor.hybird.md.engine.net.DataLoadException;

public interface TextLoader {

    String load() throws DataLoadException;

    void accept(String content);
}
