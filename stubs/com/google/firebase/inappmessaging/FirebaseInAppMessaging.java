/*
 * Stand-in for Firebase In-App Messaging, whose SDK is not served here. It keeps the two switches
 * and the click listeners; messageClicked stands for the SDK's display, which tells every
 * registered listener that a person tapped a shown message.
 */
package com.google.firebase.inappmessaging;

import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;

import java.util.ArrayList;
import java.util.List;

public class FirebaseInAppMessaging {

    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();

    private boolean messagesSuppressed;
    private boolean automaticDataCollectionEnabled;
    private final List<FirebaseInAppMessagingClickListener> clickListeners = new ArrayList<>();

    public static FirebaseInAppMessaging getInstance() {
        return INSTANCE;
    }

    public void setMessagesSuppressed(Boolean suppressed) {
        messagesSuppressed = suppressed;
    }

    public boolean areMessagesSuppressed() {
        return messagesSuppressed;
    }

    public void setAutomaticDataCollectionEnabled(boolean enabled) {
        automaticDataCollectionEnabled = enabled;
    }

    public boolean isAutomaticDataCollectionEnabled() {
        return automaticDataCollectionEnabled;
    }

    public void addClickListener(FirebaseInAppMessagingClickListener listener) {
        clickListeners.add(listener);
    }

    public void messageClicked(InAppMessage message, Action action) {
        for (FirebaseInAppMessagingClickListener listener : clickListeners) {
            listener.messageClicked(message, action);
        }
    }
}
