package com.pelranor.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelranor.singleby.R;

// Device queries and the web page, on the game's activity AndroidApiSdk.m_MainContext.
public class AndroidApi {

	public static String GetNetStatusName() {
		ConnectivityManager cm = (ConnectivityManager) AndroidApiSdk.m_MainContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "NO NETWORK";
		}
		if (info.getTypeName() != null) {
			return info.getTypeName();
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
	}

	public static String GetMacAddr() {
		WifiManager wm = (WifiManager) AndroidApiSdk.m_MainContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
	}

	public static String GetIMSI() {
		try {
			TelephonyManager tm = (TelephonyManager) AndroidApiSdk.m_MainContext.getSystemService(Context.TELEPHONY_SERVICE);
			String strImsi = tm.getSubscriberId();
			return strImsi == null ? "" : strImsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	// Shows strUrl over the game in layout webview: its title, a loading bar while it loads, a back button that closes it.
	public static void OpenWebView(String strUrl, String strTitle, String strFlag) {
		final Dialog dialog = new Dialog(AndroidApiSdk.m_MainContext, android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.webview);
		((TextView) dialog.findViewById(R.id.title)).setText(strTitle);
		final View loadingBar = dialog.findViewById(R.id.loadingbar);
		WebView webView = (WebView) dialog.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingBar.setVisibility(View.GONE);
			}
		});
		dialog.findViewById(R.id.webviewBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		webView.loadUrl(strUrl);
	}
}
