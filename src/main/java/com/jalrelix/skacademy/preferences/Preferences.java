/*
 * Keeps one shared copy of the app's saved settings: the first getInstance call opens a private
 * SharedPreferences file named after the package and loads the stored values into public fields.
 * Callers change the fields directly and must call storeSharedPreference to save them. loginKey,
 * schemeParam and pushURL are never read or written here, so they exist only in memory.
 */
package com.jalrelix.skacademy.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 제어
 *
 */
public class Preferences {

	/**
	 * Once this is set, later getInstance calls ignore their Context argument.
	 */
	private static Preferences instance = null; //singleton

	private SharedPreferences pref = null;

	private Context context;

	///////////////////////////////////////////////////////
	public String idx = "";
	public String uid = "";
	public String loginKey = "";
	public String tokenID = "";
	public String newTokenID = "";
	public String menuURL = "";
	public String mainURL = "";
	public String schemeParam = "";
	public String pushURL = "";
	public boolean isFirstExec = true;
	//////////////////////////////////////////////////////

	protected Preferences(Context context) {

		String prefName = context.getPackageName();

		pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		this.context = context;
		readSharedPreference();

	}

	public static Preferences getInstance(Context context) {

		if(instance == null)
			instance = new Preferences(context);

		return instance;

	}

	public void readSharedPreference() {
		if(pref == null)
			return;

		idx = pref.getString("idx", "");
		uid = pref.getString("uid", "");
		tokenID = pref.getString("tokenID", "");
		newTokenID = pref.getString("newTokenID", "");
		menuURL = pref.getString("menuURL", "");
		mainURL = pref.getString("mainURL", "");
		// Defaults to true when the key was never saved, so a fresh install counts as a first run.
		isFirstExec = pref.getBoolean("isFirstExec", true);

	}

	public void storeSharedPreference() {
		if(pref == null)
			return;

		SharedPreferences.Editor editor = pref.edit();

		editor.putString("idx", idx);
		editor.putString("uid", uid);
		editor.putString("tokenID", tokenID);
		editor.putString("newTokenID", newTokenID);
		editor.putString("menuURL", menuURL);
		editor.putString("mainURL", mainURL);
		editor.putBoolean("isFirstExec", isFirstExec);

		// commit writes synchronously, so the values are on disk when this returns.
		editor.commit();
	}

	public void clearSharedPreference() {
		if(pref == null)
			return;

		SharedPreferences.Editor editor = pref.edit();
		// Removes every stored key but leaves the public fields as they are until
		// readSharedPreference runs again.
		editor.clear();
		editor.commit();
	}

}
