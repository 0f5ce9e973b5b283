/*
 * Builds and shows the engine's native dialogs from parameter objects: a bottom action sheet, a
 * progress dialog, alerts with or without a callback, date and time pickers and a text prompt.
 * Each dialog uses the device-default light theme. Button presses go through small listener
 * classes that call ButtonCallback with the button's one-based position in the buttons list. The
 * three static selected fields carry a chosen date from DateSetListener to TimeSetListener during
 * the date_time flow, and TimeSetListener clears them after its callback.
 */
package com.pelronor.hybird.md.engine.pager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;

import com.pelronor.hybird.md.engine.entity.UIActionSheetParam;
import com.pelronor.hybird.md.engine.entity.UIAlertParam;
import com.pelronor.hybird.md.engine.entity.UIDatePickerParam;
import com.pelronor.hybird.md.engine.entity.UIPromptParam;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint({"NewApi", "SimpleDateFormat"})
public class DialogHelper {

    // Date from the first step of the date_time flow; null until a date is chosen and again after
    // TimeSetListener clears it.
    static Integer selectedYear;
    static Integer selectedMonth;
    static Integer selectedDay;

    /**
     * 显示操作弹出窗口
     */
    public static AlertDialog showActionSheet(UIActionSheetParam actionSheetParam, Context context,
                                              OnItemClickListener onItemClickListener, OnClickListener onClickListener) {
        // No code here dismisses the sheet, so it is returned for the caller's own click listeners
        // to close.
        Builder builder = new Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        // Vertical stack, top to bottom: red destructive button, list of ordinary buttons, white
        // divider, cancel button; each part appears only if its field is set.
        LinearLayout rootView = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(params);
        rootView.setOrientation(LinearLayout.VERTICAL);

        if (!TextUtils.isEmpty(actionSheetParam.title)) {
            builder.setTitle(actionSheetParam.title);
        }

        if (!TextUtils.isEmpty(actionSheetParam.destructiveTitle)) {
            Button destructiveBtn = new Button(context);
            destructiveBtn.setText(actionSheetParam.destructiveTitle);
            destructiveBtn.setTextColor(Color.WHITE);
            destructiveBtn.setOnClickListener(onClickListener);
            StateListDrawable bgDrawable = new StateListDrawable();
            // The pressed state is added first because StateListDrawable uses the first matching
            // state set, and the empty set matches every state.
            bgDrawable.addState(new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(0xffdedede));
            bgDrawable.addState(new int[]{}, new ColorDrawable(0xffff0000));
            destructiveBtn.setBackground(bgDrawable);
            LinearLayout.LayoutParams btnParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // Fixed height of 150 pixels, replacing the WRAP_CONTENT given just above.
            btnParams.height = 150;
            destructiveBtn.setLayoutParams(btnParams);
            // Destructive and cancel buttons share onClickListener, so each carries its own title
            // as a tag for the listener to tell them apart.
            destructiveBtn.setTag(actionSheetParam.destructiveTitle);
            rootView.addView(destructiveBtn);
        }

        // buttons must not be null here, because size() is called on it directly; an empty list
        // simply omits the list view.
        if (actionSheetParam.buttons.size() > 0) {
            ListView listView = new ListView(context);
            listView.setLayoutParams(
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Item clicks report the list position, so position 0 is the first entry of buttons,
            // not the destructive button.
            listView.setAdapter(new ArrayAdapter<String>(context,
                    android.R.layout.simple_list_item_1, actionSheetParam.buttons));
            listView.setOnItemClickListener(onItemClickListener);
            rootView.addView(listView);
        }

        if (!TextUtils.isEmpty(actionSheetParam.cancelTitle)) {
            // A 20-pixel white strip separating the cancel button from the items above.
            View divider = new View(context);
            LinearLayout.LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    20);
            divider.setLayoutParams(dividerParams);
            divider.setBackgroundColor(Color.WHITE);
            builder.setView(divider);

            Button cancelBtn = new Button(context);
            cancelBtn.setText(actionSheetParam.cancelTitle);
            StateListDrawable bgDrawable = new StateListDrawable();
            bgDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(
                    0xffdedede));
            bgDrawable.addState(new int[]{}, new ColorDrawable(0xffffffff));
            cancelBtn.setBackground(bgDrawable);
            cancelBtn.setTag(actionSheetParam.cancelTitle);
            cancelBtn.setOnClickListener(onClickListener);
            LinearLayout.LayoutParams btnParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            btnParams.height = 150;
            cancelBtn.setLayoutParams(btnParams);
            rootView.addView(divider);
            rootView.addView(cancelBtn);
        }

        builder.setView(rootView);
        AlertDialog dialog = builder.create();
        // Gravity is set on the dialog window before show so the sheet opens at the bottom of the
        // screen.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        return dialog;
    }

    /**
     * 创建ProgressDialog
     */
    public static ProgressDialog createProgressDialog(Context context) {
        // Returned unshown, so the caller sets its message and calls show.
        return new ProgressDialog(context,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    }

    /**
     * 创建Alert窗口，点击按钮后直接关闭
     */
    public static void showAlert(UIAlertParam alertParam, Context context) {
        Builder builder = new Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        if (!TextUtils.isEmpty(alertParam.title)) {
            builder.setTitle(alertParam.title);
        }
        if (!TextUtils.isEmpty(alertParam.msg)) {
            builder.setMessage(alertParam.msg);
        }
        List<String> buttons = alertParam.buttons;
        // Exactly one supplied label is used as given; null, empty or several labels all fall back
        // to one positive button with a fixed default label. The null listener means a press only
        // dismisses.
        if (buttons != null && buttons.size() == 1) {
            builder.setPositiveButton(buttons.get(0), null);
        } else {
            builder.setPositiveButton("确定", null);
        }
        Dialog dialog = builder.create();
        // Outside touches do not dismiss; cancelable is left at its default, so the back key can
        // still close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 创建Alert窗口，点击按钮后直接回调
     */
    public static void showAlertWithCallback(UIAlertParam alertParam, Context context, ButtonCallback callback) {
        Builder builder = new Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        if (!TextUtils.isEmpty(alertParam.title)) {
            builder.setTitle(alertParam.title);
        }
        if (!TextUtils.isEmpty(alertParam.msg)) {
            builder.setMessage(alertParam.msg);
        }
        List<String> buttons = alertParam.buttons;
        // Null or empty buttons become a cancel/confirm pair, which then takes the two-button
        // branch below.
        if (buttons == null || buttons.size() == 0){
            buttons = new ArrayList<String>();
            buttons.add("取消");
            buttons.add("确定");
        }
        // Count picks the layout: 1 gives neutral reporting 1; 2 gives negative 1 and positive 2;
        // 3 gives negative 1, neutral 2, positive 3. For example, labels No and Yes make No report
        // 1 and Yes report 2. Four or more labels set no buttons.
        if (buttons.size() == 1) {
            builder.setNeutralButton(buttons.get(0), new AlertNeutralListener(callback));
        }

        if (buttons.size() == 2) {
            builder.setNegativeButton(buttons.get(0), new ActionNegativeListener(callback));
            builder.setPositiveButton(buttons.get(1), new ActionPositiveListener(callback));
        }

        if (buttons.size() == 3) {
            builder.setNegativeButton(buttons.get(0), new TripleNegativeListener(callback));
            builder.setNeutralButton(buttons.get(1), new TripleNeutralListener(callback));
            builder.setPositiveButton(buttons.get(2), new TriplePositiveListener(callback));
        }
        Dialog dialog = builder.create();
        // Only button listeners are registered, so closing by the back key calls no
        // ButtonCallback.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * 显示时间窗口
     */
    public static void showDatePicker(UIDatePickerParam dpParam, Context context,
                                      OnDateSetListener onDateSetListener, OnTimeSetListener onTimeSetListener, DateTimeCallback datetimeCallback) {
        // A missing date, or one not matching yyyy-MM-dd HH:mm, falls back to the current moment,
        // so every picker opens on some valid value.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        if (!TextUtils.isEmpty(dpParam.date)) {
            try {
                date = dateFormat.parse(dpParam.date);
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }
        } else {
            date = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);// 获取Calendar对象中的年
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so it is passed on
        // unchanged.
        int month = calendar.get(Calendar.MONTH);// 获取Calendar对象中的月
        int day = calendar.get(Calendar.DATE);// 获得天数
        int hour = calendar.get(Calendar.HOUR_OF_DAY);// 获得小时
        int minute = calendar.get(Calendar.MINUTE);// 获得分钟
        // type must not be null, since equals is called on it. date shows a date picker reporting
        // to onDateSetListener, time shows a 24-hour picker reporting to onTimeSetListener, and
        // date_time chains both into datetimeCallback; any other type shows nothing.
        if (dpParam.type.equals("date")) {
            DatePickerDialog dd = new DatePickerDialog(context,
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, onDateSetListener, year, month, day);
            if (!TextUtils.isEmpty(dpParam.title)) {
                dd.setTitle(dpParam.title);
            }
            dd.show();
        } else if (dpParam.type.equals("time")) {
            TimePickerDialog td = new TimePickerDialog(context,
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, onTimeSetListener, hour, minute, true);
            if (!TextUtils.isEmpty(dpParam.title)) {
                td.setTitle(dpParam.title);
            }
            td.show();
        } else if (dpParam.type.equals("date_time")) {
            // DateSetListener receives the parsed hour and minute so the follow-up time picker
            // opens on them; the title applies only to this date dialog.
            DatePickerDialog dd = new DatePickerDialog(context,
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new DateSetListener(context, hour, minute, datetimeCallback), year, month,
                    day);
            if (!TextUtils.isEmpty(dpParam.title)) {
                dd.setTitle(dpParam.title);
            }
            dd.show();
        }
    }

    /**
     * 显示输入框
     */
    public static void showPrompt(UIPromptParam promptParam, Context context, ButtonCallback callback,
                                  TextWatcher watcher) {
        Builder builder = new Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        if (!TextUtils.isEmpty(promptParam.title)) {
            builder.setTitle(promptParam.title);
        }
        if (!TextUtils.isEmpty(promptParam.msg)) {
            builder.setMessage(promptParam.msg);
        }
        // The EditText is never returned, so the caller sees the typed text only through the
        // supplied TextWatcher.
        EditText editText = new EditText(context);
        builder.setView(editText);
        editText.addTextChangedListener(watcher);

        // Null, empty or text keeps the default input type; password, number, email and url switch
        // the keyboard and display; any other value also keeps the default.
        if (!TextUtils.isEmpty(promptParam.type) && !promptParam.type.equals("text")) {
            if (promptParam.type.equals("password")) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else if (promptParam.type.equals("number")) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (promptParam.type.equals("email")) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else if (promptParam.type.equals("url")) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_URI);
            }
        }

        List<String> buttons = promptParam.buttons;
        // Null or empty buttons become a cancel/confirm pair, handled by the two-button branch
        // below.
        if (buttons == null || buttons.size() == 0){
            buttons = new ArrayList<String>();
            buttons.add("取消");
            buttons.add("确定");
        }
        // There is no one-button case here: a single label, or four or more, leaves the prompt
        // with no buttons.
        if (buttons.size() == 2) {
            builder.setNegativeButton(buttons.get(0), new PromptNegativeListener(callback));
            builder.setPositiveButton(buttons.get(1), new PromptPositiveListener(callback));
        }

        if (buttons.size() == 3) {
            // Three buttons report 1, 2 and 3 from left to right, matching their order in buttons.
            builder.setNegativeButton(buttons.get(0), new PromptTripleNegativeListener(callback));
            builder.setNeutralButton(buttons.get(1), new PromptNeutralListener(callback));
            builder.setPositiveButton(buttons.get(2), new PromptPositiveTripleListener(callback));
        }
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
