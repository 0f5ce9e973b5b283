/*
 * Describes a window, a frame or a group of frames; frames holds nested WindowParam objects, so
 * one instance can carry a whole frame group. Parceling goes through JSON: writeToParcel writes
 * the entire object as one Gson string and CREATOR parses it back, so any field Gson can serialise
 * survives the trip.
 */
package com.pelronor.hybird.md.engine.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelronor.hybird.md.engine.util.MDGsonUtil;

import java.util.ArrayList;

/**
 * 窗口、frame、frame组的参数；作为 Parcelable 放入窗口 fragment 的参数中（以 JSON 文本传递）
 */
public class WindowParam implements Parcelable {
    public String name;
    public String url;
    public String realUrl;
    public String mdpageParams;
    public WindowAnimation animation;
    public Rect rect;
    public MDProgress progress;
    public NavigationBar navigationBar;
    public ArrayList<WindowParam> frames;
    public FrameRelation frameRelation;
    public int index;
    public boolean scroll;
    public boolean scrollEnabled = true;
    public boolean slidBackEnabled = true;
    public boolean reload;
    public boolean hidden;
    public boolean bounces;
    public boolean windowBounces;
    public String bgColor;
    public boolean vScrollBarEnabled = true;
    public boolean hScrollBarEnabled;
    public boolean scaleEnabled;
    public boolean allowEdit;

    public static final Creator<WindowParam> CREATOR = new Creator<WindowParam>() {
        @Override
        public WindowParam createFromParcel(Parcel in) {
            // Reads the single string written by writeToParcel; a newly added field needs no extra
            // parcel code, since it travels inside the JSON.
            return MDGsonUtil.getInstance().fromJson(in.readString(), WindowParam.class);
        }

        @Override
        public WindowParam[] newArray(int size) {
            return new WindowParam[size];
        }
    };

    @Override
    public int describeContents() {
        // Nothing but a string is written, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(MDGsonUtil.getInstance().toJson(this));
    }
}
