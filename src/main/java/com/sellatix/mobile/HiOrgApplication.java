package com.sellatix.mobile;

import android.app.Application;

import com.sellatix.mobile.server.AcraAppfeedback;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Startet ACRA, bevor eine Activity auf den ErrorReporter zugreift. Berichte gehen an keinen
 * Server; sie werden nur mit "Problem melden" verschickt.
 */
@ReportsCrashes(formKey = "")
public class HiOrgApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
		new AcraAppfeedback(this).init();
	}
}
