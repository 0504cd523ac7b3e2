/*
 * A row that shows the helper's registration state as text and a status icon, with a spinner while
 * spinning. The type, checked in the constructor, selects a string resource and a drawable; both
 * are chosen again in initView before Info renders, and createInfoTextFromResource appends
 * additionalText to the resolved string. Only FEST, MELD, ABGESAGT and RUECKMELD are accepted.
 */
package com.sellatix.mobile.ui.detaillist;

import android.content.Context;

import com.sellatix.mobile.R;
import com.sellatix.mobile.data.types.HelferMeldungTyp;

public class MeldeButtonEintrag extends InfoSpinner {

	// String Logger
	private static final String LOG_TAG = MeldeButtonEintrag.class
			.getSimpleName();

	private HelferMeldungTyp mMeldungTyp;
	private final String additionalText;

	public MeldeButtonEintrag(final HelferMeldungTyp meldungTyp, final Tag tag,
			final String additionalText) {
		// Passes 0 for text and icon; createText sets the real string id right away, and
		// createDrawable sets the icon on each initView.
		super(0, 0, tag);
		setMeldungTyp(meldungTyp);
		createText();
		// additionalText must not be null, since isEmpty is called on it here and on every
		// display.
		this.additionalText = additionalText;
		// Extra text turns off the single-line mode that the resource constructor set, so the
		// appended text can wrap.
		if (!this.additionalText.isEmpty()) {
			isSingleLine = false;
		}
	}

	// setter
	private void setMeldungTyp(final HelferMeldungTyp aMeldungTyp) {

		// Rejects NULL and every type other than the four handled ones, so the switches below
		// never reach default for a stored type.
		if (!aMeldungTyp.equals(HelferMeldungTyp.FEST)
				&& !aMeldungTyp.equals(HelferMeldungTyp.MELD)
				&& !aMeldungTyp.equals(HelferMeldungTyp.ABGESAGT)
				&& !aMeldungTyp.equals(HelferMeldungTyp.RUECKMELD)
				&& !aMeldungTyp.equals(HelferMeldungTyp.NULL)) {
			throw new IllegalArgumentException(
					"MeldungTyp weder FEST, MELD, ABGESAGT, RUECKMELD, noch NULL! Sondern: "
							+ aMeldungTyp);
		} else if (aMeldungTyp.equals(HelferMeldungTyp.NULL)) {
			throw new IllegalArgumentException(
					"Was für ein Text soll bei MeldungTyp==NULL angezeigt werden?");
		}

		mMeldungTyp = aMeldungTyp;
	}

	private void createText() {
		// While spinning, the string id is left as it was and the previous text stays visible
		// beside the spinner.
		if (!isSpinning()) {
			switch (mMeldungTyp) {
			case FEST:
				setInfoText(R.string.helfer_meldung_ich_fest);
				break;
			case MELD:
				setInfoText(R.string.helfer_meldung_ich_gemeldet);
				break;
			case ABGESAGT:
				setInfoText(R.string.helfer_meldung_ich_abgesagt);
				break;
			case RUECKMELD:
				setInfoText(R.string.helfer_meldung_melden);
				break;
			default:
				throw new IllegalStateException("HelferMeldungTyp unbekannt: "
						+ mMeldungTyp);
			}
		}
	}

	private void createDrawable() {
		switch (mMeldungTyp) {
		case FEST:
			setDrawableResource(R.drawable.ampel_gruen);
			break;
		case MELD:
			setDrawableResource(R.drawable.ampel_gelb);
			break;
		case ABGESAGT:
			setDrawableResource(R.drawable.ampel_rot);
			break;
		case RUECKMELD:
			setDrawableResource(R.drawable.fragezeichen);
			break;
		default:
			throw new IllegalStateException("HelferMeldungTyp unbekannt: "
					+ mMeldungTyp);
		}
	}

	@Override
	protected void createInfoTextFromResource(final Context context) {
		super.createInfoTextFromResource(context);
		if (!additionalText.isEmpty()) {
			// A resolved string followed by additionalText " (2)" becomes that string plus " (2)";
			// as mInfoText is resolved afresh just before, the suffix is not added twice over
			// repeated displays.
			mInfoText += additionalText;
		}
	}

	@Override
	public void initView(final Object v, final Context context) {
		// Text and icon have to be set before super.initView, which reads both to render the row.
		createText();
		createDrawable();
		super.initView(v, context);
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
