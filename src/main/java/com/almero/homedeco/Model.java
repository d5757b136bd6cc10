/*
 * Packs the device's carrier and model into one int, detected from Build.MODEL and cached in
 * mInfo, which callers test with bit masks. Each getter and test calls initInfo first, so
 * detection happens on first use. An unrecognised model leaves mInfo at 0, which counts as
 * overseas and matches no operator or model constant.
 */
package com.almero.homedeco;

import android.os.Build;

public class Model {

	static final String TAG = "Model";
	
	// Low byte holds the operator, high byte holds the device model.
	public static final int OPERATOR_MASK = 0x00FF;
	public static final int MODEL_MASK = 0xFF00;
	
	public static final int SK_TELECOM = 0x01;
	public static final int KT = 0x02;
	public static final int LG_U_PLUS = 0x03;
	public static final int VERIZON = 0x4;
	public static final int ATT = 0x5;
	public static final int KDDI = 0x6;
	
	public static final int EF51 = 0x0100;
	public static final int EF52 = 0x0200;
	public static final int EF56 = 0x0300;
	public static final int EF59 = 0x0400;
	public static final int EF60 = 0x0500;
	public static final int EF61 = 0x0600;
	public static final int EF62 = 0x0700;
	public static final int EF63 = 0x0800;


	/**
	 * Guards initInfo so Build.MODEL is scanned only once.
	 */
	private static boolean mLoaded = false;
	public static int mInfo;

	Model() {
	}
	
	public static void initInfo() {
		if (!mLoaded) {
			mInfo = setModelInfo();
			mLoaded = true;
		}
	}
	
	public static int setModelInfo() {
		// Checks substrings in order and stops at the first hit: a model containing IM-A870K gives
		// KT | EF52 = 0x0202. It is public, recomputes on every call and does not update mInfo.
		int ret = 0;
		
		if (Build.MODEL.contains("IM-A860S") || Build.MODEL.contains("EF51S")) {
			ret = SK_TELECOM | EF51;
		} else if (Build.MODEL.contains("IM-A860K") || Build.MODEL.contains("EF51K")) {
			ret = KT | EF51;
		} else if (Build.MODEL.contains("IM-A860L") || Build.MODEL.contains("EF51L")) {
			ret = LG_U_PLUS | EF51;
		} else if (Build.MODEL.contains("IM-A870S") || Build.MODEL.contains("EF52S")) {
			ret = SK_TELECOM | EF52;
		} else if (Build.MODEL.contains("IM-A870K") || Build.MODEL.contains("EF52K")) {
			ret = KT | EF52;
		} else if (Build.MODEL.contains("IM-A870L") || Build.MODEL.contains("EF52L")) {
			ret = LG_U_PLUS | EF52;
		} else if (Build.MODEL.contains("IM-A880S") || Build.MODEL.contains("EF56S")) {
			ret = SK_TELECOM | EF56;
		} else if (Build.MODEL.contains("IM-A890S") || Build.MODEL.contains("EF59S")) {
			ret = SK_TELECOM | EF59; 
		} else if (Build.MODEL.contains("IM-A890K") || Build.MODEL.contains("EF59K")) {
			ret = KT | EF59; 
		} else if (Build.MODEL.contains("IM-A890L") || Build.MODEL.contains("EF59L")) {
			ret = LG_U_PLUS | EF59; 
		} else if (Build.MODEL.contains("IM-A900S") || Build.MODEL.contains("EF60S")) {
			ret = SK_TELECOM | EF60; 
		} else if (Build.MODEL.contains("IM-A900K") || Build.MODEL.contains("EF61K")) {
			ret = KT | EF61; 
		} else if (Build.MODEL.contains("IM-A900L") || Build.MODEL.contains("EF62L")) {
			ret = LG_U_PLUS | EF62;
		} else if (Build.MODEL.contains("IM-A910S") || Build.MODEL.contains("EF63S")) {
			ret = SK_TELECOM | EF63; 
		} else if (Build.MODEL.contains("IM-A910K") || Build.MODEL.contains("EF63K")) {
			ret = KT | EF63; 
		} else if (Build.MODEL.contains("IM-A910L") || Build.MODEL.contains("EF63L")) {
			ret = LG_U_PLUS | EF63; 
		} 
		
		return ret;
	}
	
	public static int getModelInfo() {
		initInfo();
		return mInfo;
	}

	public static int getOperatorInfo() {
		initInfo();
		return mInfo & OPERATOR_MASK;
	}
	
	public static boolean isDomestic() {
		boolean ret = false;
		
		initInfo();
		// Domestic means the low byte is one of the three operator codes 1 to 3.
		if ((mInfo & OPERATOR_MASK) == SK_TELECOM
				|| (mInfo & OPERATOR_MASK) == KT
				|| (mInfo & OPERATOR_MASK) == LG_U_PLUS) {
			ret = true;
		} 
		
		return ret;
	}
	
	public static boolean isOverseas() {
		boolean ret = true;
		
		// The plain negation of isDomestic, so an unmatched model with mInfo 0 is overseas.
		if(isDomestic()) {
			ret = false;
		}
		
		return ret;
	}
	
	public static boolean is(int modelinfo) {
		boolean ret = false;
		
		initInfo();
		// Accepts a full combined value, a bare operator code or a bare model code. With mInfo
		// 0x0202, is(0x0202), is(KT) and is(EF52) all return true.
		if (mInfo == modelinfo) {
			ret = true;
		} else if ((mInfo & OPERATOR_MASK) == modelinfo) {
			ret = true;
		} else if ((mInfo & MODEL_MASK) == modelinfo) {
			ret = true;
		}

		return ret;
	}
	
	public static boolean isOver(int modelinfo) {
		boolean ret = false;
		initInfo();
		// Compares only the high byte against the argument. The EF codes ascend, so isOver(EF59)
		// holds for EF59 through EF63, e.g. 0x0500 >= 0x0400.
		if ((mInfo & MODEL_MASK) >= modelinfo) {
			ret = true;
		}
		return ret;
	}
}
