/*
 * Acts as both the text watcher of a prompt's input box and its button callback. Every edit
 * replaces the stored text, and a button press sends the button index with that last text to the
 * page as a JSON object under the prompt's callback id.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.text.Editable;
import android.text.TextWatcher;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.pager.ButtonCallback;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * prompt 的输入与按钮回调：记住输入框中的文字，按钮按下时把序号和文字回给页面
 */
class PromptButtonListener implements ButtonCallback, TextWatcher {

    final JSBridge bridge;
    private final String callbackId;
    /**
     * Starts empty, so pressing a button before typing reports an empty string.
     */
    private String text = "";

    PromptButtonListener(JSBridge bridge, String callbackId) {
        this.bridge = bridge;
        this.callbackId = callbackId;
    }

    @Override
    public void onButtonClick(int index) {
        CallbackInfo info = new CallbackInfo();
        info.callbackId = callbackId;
        Map map = new HashMap();
        map.put("buttonIndex", index);
        map.put("text", text);
        info.data = MDGsonUtil.getInstance().toJson(map);
        bridge.mdWebview.callback(info);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Keeps the whole current contents, not just the changed part.
        text = s.toString();
    }
}
