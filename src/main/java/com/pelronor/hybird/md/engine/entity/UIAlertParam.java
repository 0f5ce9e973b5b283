/*
 * Alert or confirm dialog parameters: title, message text and button labels.
 */
package com.pelronor.hybird.md.engine.entity;

import java.util.List;

/**
 * md.alert / md.confirm 参数
 */
public class UIAlertParam {
    public String title;
    public String msg;
    public List<String> buttons;
}
