/*
 * Wraps one private SharedPreferences file holding the login flag, session cookie, CSRF token,
 * credentials, account details and a download id for each day, and reads the SIM serial and
 * operator name from TelephonyManager. Every setter writes with commit(), so the value is on disk
 * before the setter returns. The string getters default to null when unset, except the delete
 * date.
 */
package com.lannozo.jaguar.ereader.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

public class Preferences {

	private static final String PREFS_NAME = "com.lannozo.safaricom.ereader";

	Context context;
	SharedPreferences settings;

	public Preferences(Context context) {
		this.context = context;
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private void putString(String key, String value) {
		// A fresh editor is made for each value; commit() blocks until the file is written.
		settings.edit().putString(key, value).commit();
	}

	public boolean getLoginStatus() {
		return settings.getBoolean("login_status", false);
	}

	public void setLoginStatus(boolean status) {
		settings.edit().putBoolean("login_status", status).commit();
	}

	public String getSession() {
		return settings.getString("session", null);
	}

	public void setSession(String session) {
		putString("session", session);
	}

	public String getCSRFToken() {
		return settings.getString("csrf_token", null);
	}

	public void setCSRFToken(String token) {
		putString("csrf_token", token);
	}

	public String getUserName() {
		return settings.getString("user_name", null);
	}

	public void setUserName(String userName) {
		putString("user_name", userName);
	}

	public String getPassword() {
		return settings.getString("password", null);
	}

	public void setPassword(String password) {
		putString("password", password);
	}

	public void setUserID(String userID) {
		putString("user_id", userID);
	}

	public void setDisplayName(String displayName) {
		putString("display_name", displayName);
	}

	public void setCreatedDate(String createdDate) {
		putString("created_date", createdDate);
	}

	public String getSubscription() {
		return settings.getString("subscription", null);
	}

	public void setSubscription(String subscription) {
		putString("subscription", subscription);
	}

	public String getDeleteDate() {
		// Unlike the other string getters, this returns an empty string rather than null when
		// nothing is stored.
		return settings.getString("delete_date", "");
	}

	public void setDeleteDate(String date) {
		putString("delete_date", date);
	}

	/**
	 * Each day has its own key, so day "3" reads download_id_3; -1 means no download is recorded,
	 * which ArchiveTest expects after a refused or cancelled download.
	 */
	public long getDownloadId(String day) {
		return settings.getLong("download_id_" + day, -1);
	}

	public void setDownloadId(String day, long downloadId) {
		settings.edit().putLong("download_id_" + day, downloadId).commit();
	}

	/**
	 * Reading the SIM serial needs READ_PHONE_STATE, which AppHost grants; with no SIM the result
	 * can be null, and AccountTest uses that case to check the no-SIM message.
	 */
	public String getSerialNumber() {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getSimSerialNumber();
	}

	public String getNetworkProvider() {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getNetworkOperatorName();
	}
}
