/*
 * Pairs a ServerStatus with a list of message templates. The String constructor argument goes
 * through ServerStatus.create, while the template list is stored by reference as passed.
 */
package com.sellatix.mobile.data;

import java.io.Serializable;
import java.util.List;

public class MessageTemplateResponseModel implements Serializable {

    private static final long serialVersionUID = -5343646009746841291L;

    public MessageTemplateResponseModel(String status, List<MessageTemplateModel> templates) {
        super();
        this.setStatus(status);
        this.setTemplates(templates);
    }

    private ServerStatus mStatus;

    public ServerStatus getStatus() {
        return mStatus;
    }

    public void setStatus(ServerStatus status) {
        this.mStatus = status;
    }

    /**
     * Conversion is left to ServerStatus.create; how it treats unknown or null text is decided
     * there.
     */
    public void setStatus(String status) {
        this.mStatus = ServerStatus.create(status);
    }

    private List<MessageTemplateModel> mTemplates;

    public List<MessageTemplateModel> getTemplates() {
        return mTemplates;
    }

    public void setTemplates(List<MessageTemplateModel> templates) {
        this.mTemplates = templates;
    }

}
