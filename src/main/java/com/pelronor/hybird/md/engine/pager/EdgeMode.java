/*
 * Marker annotation kept only in source and dropped from compiled classes; it declares no members.
 */
package com.pelronor.hybird.md.engine.pager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface EdgeMode {
}
