/*
 * Static Android helpers that read the installed version name, check the shape of an email
 * address, show or hide the soft keyboard for a view, and put an EditText's cursor after its text.
 */
package com.quanenix.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.regex.Pattern;

public class AppUtil {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	private AppUtil() {
	}

	/**
	 * The installed versionName, "" when unknown.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	public static void showSoftInput(View view) {
		// The keyboard is shown for the focused view, so focus is taken first.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Shows the soft keyboard for view after delayMillis (e.g. once the screen is laid out).
	 */
	public static void showSoftInput(final View view, long delayMillis) {
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				showSoftInput(view);
			}
		}, delayMillis);
	}

	public static void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void moveSelectionToEnd(EditText editText) {
		// Setting the selection at the text length puts the cursor after the last character.
		editText.setSelection(editText.getText().length());
	}
}
