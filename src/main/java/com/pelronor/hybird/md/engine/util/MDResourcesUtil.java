/*
 * Looks up resource IDs by name in the application's package through Resources.getIdentifier, with
 * one method per type string below, and converts between dp and pixels using display density.
 * Every method reaches resources through MDApplication.getContext(), so that context must be
 * available before any call.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.pelronor.hybird.md.engine.context.MDApplication;

/**
 * 按名称查询资源ID的工具类
 */
public class MDResourcesUtil {




	public static final String icon_name = "mdlife_icon";
	public static final String splash_name = "mdlife_splash";
	/**
	 * Type names passed as the second argument of getIdentifier.
	 */
	public static final String anim="anim";
	public static final String animator="animator";
	public static final String array="array";
	public static final String attr="attr";
	public static final String bool="bool";
	public static final String color="color";
	public static final String dimen="dimen";
	public static final String drawable="drawable";
	public static final String id="id";
	public static final String interpolator="interpolator";
	public static final String layout="layout";
	public static final String menu="menu";
	public static final String mipmap="mipmap";
	public static final String raw="raw";
	public static final String stringArray="string-array";
	public static final String string="string";
	public static final String style="style";
	public static final String styleable="styleable";
	public static final String xml="xml";

	/**
	 * Adding 0.5 before the int cast rounds to nearest for positive input: 10 dip at density 2.75
	 * is 27.5, and adding 0.5 gives 28. Negative input rounds toward zero after the shift, so -1
	 * at density 2 gives -1.5 and then -1.
	 */
	public static int dipToPixels(int dip) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return (int) (dip * metrics.density + 0.5f);
	}

	public static Context getContext() {
		return MDApplication.getContext();
	}

	public static String getPacageName() {
		return MDApplication.getContext().getPackageName();
	}


	/**
	 * getIdentifier returns 0 when no resource of that name and type exists, so every getRes
	 * method can return 0 and callers should check for it.
	 */
	public static int getResAnimID(String name) {
		return getResources().getIdentifier(name, anim,getPacageName());
	}
	
	public static int getResAnimatorID(String name) {
		return getResources().getIdentifier(name, animator,getPacageName());
	}
	
	public static int getResArrayID(String name) {
		return getResources().getIdentifier(name, array,getPacageName());
	}
	
	public static int getResAttrID(String name) {
		return getResources().getIdentifier(name, attr,getPacageName());
	}
	
	public static int getResBoolID(String name) {
		return getResources().getIdentifier(name,bool, getPacageName());
	}
	
	public static int getResColorID(String name) {
		return getResources().getIdentifier(name, color,getPacageName());
	}
	
	public static int getResDimenID(String name) {
		return getResources().getIdentifier(name, dimen,getPacageName());
	}
	
	public static int getResDrawableID(String name) {
		return getResources().getIdentifier(name, drawable,getPacageName());
	}
	
	public static int getResIdID(String name) {
		return getResources().getIdentifier(name, id,getPacageName());
	}
	
	public static int getResInterpolatorID(String name) {
		return getResources().getIdentifier(name, interpolator, getPacageName());
	}
	
	public static int getResLayoutID(String name) {
		return getResources().getIdentifier(name, layout,getPacageName());
	}
	
	public static int getResMenuID(String name) {
		return getResources().getIdentifier(name, menu, getPacageName());
	}

	public static int getResMipmapID(String name) {
		return getResources().getIdentifier(name, mipmap, getPacageName());
	}


	public static int getResRawID(String name) {
		return getResources().getIdentifier(name, raw,getPacageName());
	}

	public static int getResStringArrayID(String name) {
		return getResources().getIdentifier(name, stringArray,getPacageName());
	}
	
	public static int getResStringID(String name) {
		return getResources().getIdentifier(name, string,getPacageName());
	}
	
	public static int getResStyleID(String name) {
		return getResources().getIdentifier(name, style,getPacageName());
	}
	
	public static int getResStyleableID(String name) {
		return getResources().getIdentifier(name, styleable,getPacageName());
	}
	
	public static int getResXmlID(String name) {
		return getResources().getIdentifier(name, xml,getPacageName());
	}

	public static Resources getResources() {
		return MDApplication.getContext().getResources();
	}
	
	public static String getString(String key){
		// An unknown key yields ID 0, and getString(0) then throws Resources.NotFoundException.
		int id = getResStringID(key);
		return getResources().getString(id);
	}

	/**
	 * Uses the same rounding in the other direction: 28 px at density 2.75 is about 10.18, plus
	 * 0.5 is 10.68, truncated to 10.
	 */
	public static int px2dip(float pxValue) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float scale = metrics.density;
		return (int) (pxValue / scale + 0.5f);
	}

}
