package com.eldelia.firebase.inappmessaging;

/**
 * Implemented by the Unity game and handed in through setMessageClickWithActionCallback.
 */
public interface FIAMNotificationCallback {
    /**
     * Called once per tapped message, even when getFIAMManagerImpl runs more than once.
     */
    void onMessageClickedWithActionCallback(FIAMDisplayMessage fiamDisplayMessage);
}
