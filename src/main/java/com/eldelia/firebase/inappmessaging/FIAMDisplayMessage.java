/*
 * A plain mutable holder for one in-app message's data: its ID, campaign name, integer display
 * type, test and age-gate flags, and action URL. Its constructor is package-private, so instances
 * are only created inside this package, filled through the setters, and then passed to the
 * registered callback by UnityFIAMManager.sendNotification.
 */
package com.eldelia.firebase.inappmessaging;

public final class FIAMDisplayMessage {
    private String messageId;
    private String campaignName;
    private int type;
    private boolean testMessage;
    private boolean ageGate;
    private String actionURL;

    /**
     * Until a setter runs, the string fields stay null, type is 0 and both flags are false.
     */
    FIAMDisplayMessage() {
    }

    public final String getMessageId() {
        return this.messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public final String getCampaignName() {
        return this.campaignName;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    public final int getDisplayType() {
        return this.type;
    }

    public void setDisplayType(int type) {
        this.type = type;
    }

    public final boolean getIsTestMessage() {
        return this.testMessage;
    }

    public void setIsTestMessage(boolean testMessage) {
        this.testMessage = testMessage;
    }

    /**
     * The getter and setter names differ (getAgeGateEnabled and setAgeGate), but both use the same
     * ageGate field.
     */
    public final boolean getAgeGateEnabled() {
        return this.ageGate;
    }

    public void setAgeGate(boolean ageGate) {
        this.ageGate = ageGate;
    }

    public final String getActionUrl() {
        return this.actionURL;
    }

    public void setActionUrl(String actionURL) {
        this.actionURL = actionURL;
    }
}
