/* Stand-in for Firebase In-App Messaging: the ways a message can be shown. */
package com.google.firebase.inappmessaging.model;

public enum MessageType {
    UNSUPPORTED, MODAL, IMAGE_ONLY, BANNER, CARD
}
