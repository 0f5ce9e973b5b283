/*
 * Declares an abstract BaseFragment subclass that adds no members of its own.
 */
package com.pelronor.hybird.md.engine.window;

public abstract class AbstractWindow extends BaseFragment {
}
