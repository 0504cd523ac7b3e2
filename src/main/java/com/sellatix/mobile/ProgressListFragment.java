package com.sellatix.mobile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Ein ListFragment, dessen Liste durch einen Fortschrittsbalken überblendet
 * werden kann, um einen Ladevorgang anzuzeigen. Das LayoutResource des überge-
 * benen View muss ein ListView mit der ID "@android:id/list" und ein anderes View mit der ID "@+id/progressLayout" enthalten.
 * 
 */
public class ProgressListFragment extends ListFragment {

	/**
	 * Set before super.onAttach and cleared before super.onDetach. showProgress does nothing while
	 * it is false.
	 */
	private boolean mAttached = false;
	private View mProgressLayout;
	private View mContentLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The wrapper lets the progress layout and the list lie on top of each other, which the
		// cross-fade needs.
		ViewGroup relativeLayout = new RelativeLayout(getActivity());
		inflater.inflate(R.layout.fragment_progress_list, relativeLayout, true);
		mProgressLayout = relativeLayout.findViewById(R.id.progressLayout);
		mContentLayout = relativeLayout.findViewById(android.R.id.list);

		return relativeLayout;
	}

	@Override
	public void onAttach(Activity activity) {
		mAttached = true;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		mAttached = false;
		super.onDetach();
	}

	/**
	 * Zeigt den Fortschritt an, wenn show = true ist, oder listet die
	 * Fortschrittsergebnisse an, wenn show = false ist. Wenn der Mechanismus
	 * zum Anzeigen dieser Elemente noch nicht bereit ist, wird false
	 * zurückgegeben, ansonsten true.
	 * 
	 * @param show
	 *            bestimmt, ob der Fortschrittsbalken sichtbar oder die Liste
	 *            sichtbar gemacht werden soll.
	 * 
	 * @return true, wenn der Mechanismus funktioniert hat, andernfalls false.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	protected boolean showProgress(final boolean show) {
		boolean success = false;

		// Returns false when the fragment is detached. The two views also only exist once
		// onCreateView has run.
		if (mAttached && mProgressLayout != null && mContentLayout != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				// Für spätere Android-Versionen wird eine animierte
				// View-Property-Animation durchgeführt ...
				int shortAnimTime = getResources().getInteger(
						android.R.integer.config_shortAnimTime);
				
				// Wir kennen hier nicht den Status, ob die View Sichtbar
				// oder Gone war, deswegen setzten wir sie sicherheitshalber auf Sichtbar
				mProgressLayout.setVisibility(View.VISIBLE);
				// Both views stay visible while the fade runs. GONE is only set in onAnimationEnd,
				// after the alpha has reached 0.
				mProgressLayout.animate().setDuration(shortAnimTime)
						.alpha(show ? 1 : 0)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								mProgressLayout.setVisibility(show ? View.VISIBLE
										: View.GONE);
							}
						});

				// und überlappend dazu wird nun die Liste ein- oder ausgeblendet.
				mContentLayout.setVisibility(View.VISIBLE);
				mContentLayout.animate().setDuration(shortAnimTime)
						.alpha(show ? 0 : 1)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								mContentLayout.setVisibility(show ? View.GONE
										: View.VISIBLE);
							}
						});
			} else {
				// Für alte Android-Versionen wird kein Animationseffekt
				// durchgeführt.
				mProgressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
				// Without animation the alpha is never touched, so only visibility switches.
				mContentLayout.setVisibility(show ? View.GONE : View.VISIBLE);
			}
			success = true;
		}

		return success;
	}

}
