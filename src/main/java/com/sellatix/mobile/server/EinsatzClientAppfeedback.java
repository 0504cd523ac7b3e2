package com.sellatix.mobile.server;

import android.content.Context;

import com.sellatix.mobile.data.EinsatzModel;
import com.sellatix.mobile.util.KeyValuePair;

import java.util.List;

/**
 * Identisch zu {@link ClientAppfeedback}, aber zusätzlich mit der Online-ID des {@link EinsatzModel}.
 */
public class EinsatzClientAppfeedback extends ClientAppfeedback {

    /**
     * This is a sentinel value. An interval of exactly -1 can therefore never be sent.
     */
    public static final long INVALID_TIME_INTERVAL = -1;

    private static final String PARAM_NAME_EINSATZ_ONLINE_ID = "einsatz_id";
    private static final String PARAM_NAME_REFRESH_TIME = "refresh_duration";

    private EinsatzModel mEinsatzModel;
    /**
     * The default keeps "refresh_duration" out of the request until setRefreshTimeInterval() is
     * called with another value.
     */
    private long mRefreshTime = INVALID_TIME_INTERVAL;

    public EinsatzClientAppfeedback(Context context, String message, EinsatzModel einsatzModel, String LOG_TAG) {
        super(context, message, LOG_TAG);
        mEinsatzModel = einsatzModel;
    }

    /**
     * Setzt die Zeit zwischen der Erzeugung des Feedbacks bis zum erfolgreichen neu laden der Einsatzdetails (vom
     * Server). Wird nur mitgesendet, wenn sie nicht {@link #INVALID_TIME_INTERVAL} ist.
     *
     * @param mRefreshTime die Millisekunden zwischen Erzeugung und neu laden
     */
    public void setRefreshTimeInterval(long mRefreshTime) {
        this.mRefreshTime = mRefreshTime;
    }

    @Override
    protected List<KeyValuePair> getParams() {
        List<KeyValuePair> params = super.getParams();
        // The model is dereferenced here, so it must be non-null whenever params are built,
        // including inside sendFeedback().
        params.add(new KeyValuePair(PARAM_NAME_EINSATZ_ONLINE_ID, String.valueOf(mEinsatzModel.getOnlineId())));

        if (mRefreshTime != INVALID_TIME_INTERVAL) {
            params.add(new KeyValuePair(PARAM_NAME_REFRESH_TIME, String.valueOf(mRefreshTime)));
        }
        return params;
    }
}
