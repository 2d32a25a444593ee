/*
 * Shows and dismisses a transparent, title-less progress dialog built from the velsavik_progress
 * layout. The dialog reference is static, so every instance shares it, and dismiss closes
 * whichever dialog was created last.
 */
package com.velsavik.lib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.velsavik.R;

public class CommonProgressDialog {

	/**
	 * Static: show on any instance replaces this reference, so a dialog created earlier can no
	 * longer be dismissed through this class.
	 */
	private static AlertDialog dlgProgress;
	private Context context;

	public CommonProgressDialog(Context context) {
		this.context = context;
	}

	public void show(boolean isCancelable) {
		
		try {
			
			RelativeLayout myProgressView = (RelativeLayout) View.inflate(context, R.layout.velsavik_progress, null);
			dlgProgress = new AlertDialog.Builder(context).setView(myProgressView).create();

			// A freshly created dialog is not showing yet, so this check only fails if create
			// returned null.
			if (dlgProgress !=null && !dlgProgress.isShowing()) {

				// Window features must be requested before the dialog has content, so this has to
				// come before show.
				dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);

				dlgProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

				dlgProgress.show();
				// Called after show, this replaces the builder's view with a new copy of the
				// progress layout.
				dlgProgress.setContentView(R.layout.velsavik_progress);
				dlgProgress.setCancelable(isCancelable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismiss() {
		
		try {

			if (dlgProgress !=null && dlgProgress.isShowing())
				dlgProgress.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
