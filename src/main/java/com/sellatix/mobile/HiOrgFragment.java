package com.sellatix.mobile;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Basis der Fragmente der App. Stellt Toasts bereit, die auch aus einem Hintergrund-Thread
 * aufgerufen werden dürfen und ohne Activity nichts tun.
 */
public abstract class HiOrgFragment extends Fragment {

	protected void showToast(final String text, final int duration) {
		final Activity activity = getActivity();
		if (activity == null) return;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, text, duration).show();
			}
		});
	}

	protected void showToast(int resId, int duration) {
		if (isAdded()) showToast(getString(resId), duration);
	}

	/**
	 * Zeigt den Text formatResId, dessen Platzhalter mit dem Text argResId gefüllt wird.
	 */
	protected void showToast(int formatResId, int argResId, int duration) {
		if (isAdded()) showToast(getString(formatResId, getString(argResId)), duration);
	}
}
