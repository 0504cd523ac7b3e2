/*
 * Holds an SMS message: the base Message plus an SMS route and a sender type. It can be built from
 * a Bundle, whose SMS_ROUTE and ABSENDER_TYPE entries are optional, or from explicit text, route
 * and sender type.
 */
package com.sellatix.mobile.nachrichten;

import android.os.Bundle;

import com.sellatix.mobile.data.SmsRoute;
import com.sellatix.mobile.data.types.AbsenderModel;

public class SMS extends Message {
    public static final String SMS_ROUTE = "SMS_ROUTE";
    public static final String ABSENDER_TYPE = "ABSENDER_TYPE";

    private SmsRoute mSmsRoute;
    private AbsenderModel.Type mAbsenderType;

    public SMS(Bundle param) {
        super(param);
        // Missing keys leave the route or the sender type null.
        if (param.containsKey(SMS_ROUTE)) {
            setSmsRoute((SmsRoute) param.getSerializable(SMS_ROUTE));
        }
        if (param.containsKey(ABSENDER_TYPE)) {
            setAbsenderType((AbsenderModel.Type) param.getSerializable(ABSENDER_TYPE));
        }
    }

    public SMS(String text, SmsRoute versandart, AbsenderModel.Type absenderType) {
        super(text);

        setSmsRoute(versandart);
        setAbsenderType(absenderType);
    }

    public void setSmsRoute(SmsRoute versandart) {
        this.mSmsRoute = versandart;
    }

    public SmsRoute getSmsRoute() {
        return mSmsRoute;
    }

    public void setAbsenderType(AbsenderModel.Type absenderType) {
        mAbsenderType = absenderType;
    }

    public AbsenderModel.Type getAbsenderType() {
        return mAbsenderType;
    }
}
