/*
 * Prompt dialog parameters: title, message, an input type string and button labels.
 */
package com.pelronor.hybird.md.engine.entity;

import java.util.List;

/**
 * md.prompt 参数
 */
public class UIPromptParam {
    public String title;
    public String msg;
    public String type;
    public List<String> buttons;
}
