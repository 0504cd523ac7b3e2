package com.sellatix.mobile;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.sellatix.mobile.views.ColoredDialogBuilder;

/**
 * Ein Hinweisdialog, dessen Text (HTML vom Server) anklickbare Links enthalten darf.
 */
public class AlertDialogHyperlink {

	private final ColoredDialogBuilder mBuilder;

	public AlertDialogHyperlink(Context context, String title, String message,
			DialogInterface.OnClickListener okListener) {
		TextView textView = new TextView(context);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		textView.setText(Html.fromHtml(message == null ? "" : message));
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		mBuilder = new ColoredDialogBuilder(context);
		mBuilder.setTitle(title);
		mBuilder.setView(textView);
		mBuilder.setPositiveButton(android.R.string.ok, okListener);
	}

	public void show() {
		mBuilder.show();
	}
}
