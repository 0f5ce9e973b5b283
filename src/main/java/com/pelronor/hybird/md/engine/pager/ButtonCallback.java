/*
 * Receives the one-based position, in the supplied button list, of the dialog button a user
 * pressed.
 */
package com.pelronor.hybird.md.engine.pager;

public interface ButtonCallback {
    void onButtonClick(int index);
}
