package com.sellatix.mobile;

import android.app.Application;

import com.sellatix.mobile.server.AcraAppfeedback;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

/**
 * Startet ACRA, bevor eine Activity auf den ErrorReporter zugreift. Berichte gehen an keinen
 * Server; sie werden nur mit "Problem melden" verschickt.
 */
@ReportsCrashes(formKey = "", customReportContent = {ReportField.REPORT_ID, ReportField.APP_VERSION_CODE,
		ReportField.APP_VERSION_NAME, ReportField.PACKAGE_NAME, ReportField.PHONE_MODEL, ReportField.ANDROID_VERSION,
		ReportField.STACK_TRACE, ReportField.CUSTOM_DATA, ReportField.USER_APP_START_DATE, ReportField.USER_CRASH_DATE,
		ReportField.IS_SILENT})
public class HiOrgApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
		new AcraAppfeedback(this).init();
	}
}
