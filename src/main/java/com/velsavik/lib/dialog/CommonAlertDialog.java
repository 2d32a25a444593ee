/*
 * Wraps an AlertDialog.Builder, themed with Holo Light dialog on API 11 and above and left plain
 * below that. init fills only the parts whose strings are non-empty, so it must run before show,
 * and show builds and displays the dialog.
 */
package com.velsavik.lib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;

import com.velsavik.lib.util.StringUtils;

public class CommonAlertDialog {

	private Context context;
	private AlertDialog.Builder alert;

	public CommonAlertDialog(Context context) {
		this.context = context;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			alert = new AlertDialog.Builder(new ContextThemeWrapper(this.context, android.R.style.Theme_Holo_Light_Dialog));
		else
			alert = new AlertDialog.Builder(this.context);
	}

	public void init(String title, String message, String positiveBtnLabel, String negaitveBtnLabel,
				    DialogInterface.OnClickListener positivelistener, DialogInterface.OnClickListener negativelistener) {

		if (StringUtils.isNotEmpty(title))
			alert.setTitle(title);
		if (StringUtils.isNotEmpty(message))
			alert.setMessage(message);
		// A button is added only when its label is non-empty. An empty label leaves that button
		// out even if a listener is given.
		if (StringUtils.isNotEmpty(positiveBtnLabel))
			alert.setPositiveButton(positiveBtnLabel,positivelistener);
		if (StringUtils.isNotEmpty(negaitveBtnLabel))
			alert.setNegativeButton(negaitveBtnLabel,negativelistener);
	}

	public void show() {
		try {
			alert.show();
		} catch (Exception e) {
		}
	}

	public void setCancelable(boolean cancelable, DialogInterface.OnCancelListener listener) {
		alert.setCancelable(cancelable);
		// These settings apply to dialogs shown after this call, and the cancel listener replaces
		// any earlier one.
		alert.setOnCancelListener(listener);
	}
}
