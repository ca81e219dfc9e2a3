/*
 * Builds a FIAMDisplayMessage from a tapped in-app message and its action, then passes it to
 * UnityFIAMManager.sendNotification. The campaign id, name and test flag come from the campaign
 * metadata, the display type is the message type's ordinal, the URL comes from the action, and an
 * age-gate flag is read from the message's custom data.
 */
package com.eldelia.firebase.inappmessaging;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;

import java.util.Map;

/**
 * Turns a tapped in-app message into a FIAMDisplayMessage and hands it to the game.
 */
public class FIAMClickListener implements FirebaseInAppMessagingClickListener {

    @Override
    public void messageClicked(InAppMessage inAppMessage, Action action) {
        FIAMDisplayMessage fiamDisplayMessage = new FIAMDisplayMessage();
        fiamDisplayMessage.setMessageId(inAppMessage.getCampaignMetadata().getCampaignId());
        fiamDisplayMessage.setCampaignName(inAppMessage.getCampaignMetadata().getCampaignName());
        fiamDisplayMessage.setDisplayType(inAppMessage.getMessageType().ordinal());
        fiamDisplayMessage.setIsTestMessage(inAppMessage.getCampaignMetadata().getIsTestMessage());
        Map<String, String> data = inAppMessage.getData();
        // False when the message has no data or no "ageGate" key, because parseBoolean gives false
        // for null. Only "true", in any letter case, gives true, so "yes" or "1" give false.
        fiamDisplayMessage.setAgeGate(data != null && Boolean.parseBoolean(data.get("ageGate")));
        fiamDisplayMessage.setActionUrl(action.getActionUrl());
        UnityFIAMManager.sendNotification(fiamDisplayMessage);
    }
}
