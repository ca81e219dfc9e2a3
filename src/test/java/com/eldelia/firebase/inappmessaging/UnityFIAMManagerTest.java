/*
 * Tests UnityFIAMManager against the Firebase stub. It checks that manifest meta-data switches
 * message suppression and data collection on when a manager is made, and that a tap reaches the
 * game's callback exactly once. It also checks that a tap with no callback only logs a warning.
 * setUp wipes the statics and the stub's listener list, since each outlives a test.
 */
package com.eldelia.firebase.inappmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.CampaignMetadata;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.google.firebase.inappmessaging.model.MessageType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnityFIAMManagerTest {

    /**
     * The stub keeps one instance for the whole run, so its switches and listeners carry over
     * between tests.
     */
    private final FirebaseInAppMessaging firebase = FirebaseInAppMessaging.getInstance();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager, the game's callback and Firebase's listeners are statics that outlive a test.
        UnityFIAMManager.unityFIAMManager = null;
        UnityFIAMManager.fiamNotificationCallback = null;
        // The listener list is private in the stub, so reflection clears it. Left alone, listeners
        // from earlier tests would also fire and the single delivery could not be counted.
        Field listeners = FirebaseInAppMessaging.class.getDeclaredField("clickListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(firebase)).clear();
        // Both switches start false, so a test sees only what the manager turns on.
        firebase.setMessagesSuppressed(false);
        firebase.setAutomaticDataCollectionEnabled(false);
    }

    @Test
    public void metaDataSwitchesSuppressionAndDataCollectionOn() throws Exception {
        // With no meta-data set, the manager leaves both switches off.
        UnityFIAMManager.getFIAMManagerImpl(activity);
        assertFalse(firebase.areMessagesSuppressed());
        assertFalse(firebase.isAutomaticDataCollectionEnabled());

        // Dropping the manager makes the next getFIAMManagerImpl build a new one that reads the
        // meta-data again.
        UnityFIAMManager.unityFIAMManager = null;
        // Robolectric's package info plays the manifest here, and its meta-data bundle is where
        // the two keys go.
        Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        metaData.putBoolean("supress_inappmessaging_on_applaunch", true);
        metaData.putBoolean("allow_inappmessaging_data_collection", true);
        UnityFIAMManager.getFIAMManagerImpl(activity);
        assertTrue(firebase.areMessagesSuppressed());
        assertTrue(firebase.isAutomaticDataCollectionEnabled());
    }

    @Test
    public void aTappedMessageReachesTheGameOnce() {
        List<FIAMDisplayMessage> received = new ArrayList<>();
        UnityFIAMManager.getFIAMManagerImpl(activity).setMessageClickWithActionCallback(received::add);
        // The second call must not add a second listener; received holding exactly one message
        // shows it did not.
        UnityFIAMManager.getFIAMManagerImpl(activity);

        firebase.messageClicked(new InAppMessage(new CampaignMetadata("id-7", "Spring sale", true),
                MessageType.BANNER, Map.of("ageGate", "true")), new Action("https://example.com/sale"));

        assertEquals(1, received.size());
        FIAMDisplayMessage message = received.get(0);
        assertEquals("id-7", message.getMessageId());
        assertEquals("Spring sale", message.getCampaignName());
        // The display type is the message type's ordinal, not its name.
        assertEquals(MessageType.BANNER.ordinal(), message.getDisplayType());
        assertTrue(message.getIsTestMessage());
        assertTrue(message.getAgeGateEnabled());
        assertEquals("https://example.com/sale", message.getActionUrl());
    }

    @Test
    public void aTapWithNoCallbackOnlyWarns() {
        UnityFIAMManager.getFIAMManagerImpl(activity);
        // An empty data map gives age gate false, and Action(null) gives a null URL.
        firebase.messageClicked(new InAppMessage(new CampaignMetadata("id-8", "Quiet", false),
                MessageType.MODAL, Map.of()), new Action(null));

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityFIAMManager");
        // Only the last entry is checked, the one logged for the tap.
        assertEquals(Log.WARN, logs.get(logs.size() - 1).type);
    }
}
