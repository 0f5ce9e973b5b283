/*
 * Member-less marker annotation kept only in source, not in class files.
 */
package com.pelronor.hybird.md.engine.window;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface WindowTag {
}
