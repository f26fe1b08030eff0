package com.pelranor.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class GlobalMethod {

	private static final List<String> CHINA_MOBILE = Arrays.asList("46000", "46002", "46004", "46007", "46008");
	private static final List<String> CHINA_UNICOM = Arrays.asList("46001", "46006", "46009");
	private static final List<String> CHINA_TELECOM = Arrays.asList("46003", "46005", "46011");

	private static ProgressDialog m_ProgressDialog = null;

	// The SIM's carrier: 0 none or unknown, 1 China Mobile, 2 China Unicom, 3 China Telecom.
	public static int GetNetWorkOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String strOperator = tm == null ? null : tm.getSimOperator();
		if (CHINA_MOBILE.contains(strOperator)) {
			return 1;
		} else if (CHINA_UNICOM.contains(strOperator)) {
			return 2;
		} else if (CHINA_TELECOM.contains(strOperator)) {
			return 3;
		}
		return 0;
	}

	public static void showProgressDialog(Context context, String strMsg) {
		dismissProgressDialog();
		m_ProgressDialog = new ProgressDialog(context);
		m_ProgressDialog.setMessage(strMsg);
		m_ProgressDialog.setCancelable(false);
		m_ProgressDialog.show();
	}

	public static void dismissProgressDialog() {
		if (m_ProgressDialog != null) {
			m_ProgressDialog.dismiss();
			m_ProgressDialog = null;
		}
	}

	// Switches mobile data on; false where the platform refuses, as it does for all but system apps.
	public static boolean setMobileNetEnable(Context context) {
		if (context.checkCallingOrSelfPermission("android.permission.MODIFY_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		try {
			((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(true);
			return true;
		} catch (SecurityException e) {
			return false;
		}
	}

	// The folder of the game's own files, where the engine keeps mylogin.cf.
	public static String GetSDResPath(Context context) {
		File dir = context.getExternalFilesDir(null);
		return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
	}

	public static void SetSharedPreferencesStr(Context context, String strKey, String strValue) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(strKey, strValue);
		editor.commit();
	}

	public static String GetSharedPreferencesStr(Context context, String strKey) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(strKey, "");
	}
}
