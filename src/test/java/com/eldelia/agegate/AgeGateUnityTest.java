/*
 * Drives the AgeGateUnity view in a Robolectric activity. A test shows the gate, presses keypad
 * buttons found by their place in the view tree and lets the main looper run. It then checks the
 * messages the UnityPlayer stub logged under the tag "UnityPlayer" and whether the gate's
 * background view has left the activity. setUp points UnityPlayer.currentActivity at a fresh
 * activity before any gate is shown, and closeLeftoverGate closes whatever gate a test left open
 * so it cannot reach the next test.
 */
package com.eldelia.agegate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgeGateUnityTest {

    /**
     * Read once when the class loads; every typed year is an offset from it.
     */
    private static final int THIS_YEAR = Calendar.getInstance().get(Calendar.YEAR);

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Tests look the gate up in this activity, so the stub's static must point at it before
        // showGate is called.
        UnityPlayer.currentActivity = activity;
    }

    @After
    public void closeLeftoverGate() {
        // Closing when no gate is open sends nothing, as
        // closingWithNoGateSendsNothingAndASecondShowAddsNoGate checks, so this adds no message
        // after tests that closed the gate themselves.
        AgeGateUnity.getInstance().closeGate(false);
        idle();
    }

    private void show() {
        // The first argument names the game object, which prefixes every message sent back, e.g.
        // "Gate.OnGateClosed(success)".
        AgeGateUnity.getInstance().showGate("Gate", "Header", "Instruction", "Info");
        idle();
    }

    private void idle() {
        // Runs main-looper tasks due within the next second, so delayed work, such as clearing the
        // entries after a shake, is done before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private void assertClosedWith(String... messages) {
        // Compares whole lists, so both the order and the number of messages must match.
        assertEquals(List.of(messages), unityMessages());
        assertNull(activity.findViewById(R.id.gate_background));
    }

    private LinearLayout textColumn() {
        // The container's first child is the text column: header at 0, instruction at 1, entry row
        // at 2 and info at 3.
        return (LinearLayout) ((LinearLayout) activity.findViewById(R.id.gate_container)).getChildAt(0);
    }

    private String entries() {
        // Each child of the entry row is one digit slot, and an empty slot shows an en dash. A
        // single typed 1 therefore reads as 1 followed by three dashes.
        LinearLayout row = (LinearLayout) textColumn().getChildAt(2);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            text.append(((TextView) row.getChildAt(i)).getText());
        }
        return text.toString();
    }

    /** Cells are numbered 1 to 12 row by row; 11 is the zero key and 12 is delete. */
    private ImageButton key(int cell) {
        // The keypad is the container's second child, laid out in rows of three cells.
        LinearLayout keypad = (LinearLayout) ((LinearLayout) activity.findViewById(R.id.gate_container)).getChildAt(1);
        // For cell 11, the row is (11 - 1) / 3 = 3 and the column is (11 - 1) % 3 = 1, the middle
        // of the fourth row. Cell 12 is row 3, column 2.
        LinearLayout row = (LinearLayout) keypad.getChildAt((cell - 1) / 3);
        // Each cell is a FrameLayout whose button is its second child.
        return (ImageButton) ((FrameLayout) row.getChildAt((cell - 1) % 3)).getChildAt(1);
    }

    private void type(int year) {
        for (char digit : String.valueOf(year).toCharArray()) {
            // Digits 1 to 9 map to their own cell through digit - '0', and 0 maps to cell 11. For
            // example, 1994 presses cells 1, 9, 9 and 4.
            key(digit == '0' ? 11 : digit - '0').performClick();
        }
    }

    @Test
    public void aGrownUpsYearOpensTheGate() {
        show();
        assertEquals("Header", ((TextView) textColumn().getChildAt(0)).getText().toString());
        assertEquals("Instruction", ((TextView) textColumn().getChildAt(1)).getText().toString());
        assertEquals("Info", ((TextView) textColumn().getChildAt(3)).getText().toString());

        // A year 30 back is accepted, and the gate closes with success once the fourth digit is
        // in.
        type(THIS_YEAR - 30);
        idle();
        assertClosedWith("Gate.OnGateClosed(success)");
    }

    @Test
    public void aChildsYearShakesTheGateAndTheThirdFails() {
        show();
        FrameLayout frame = activity.findViewById(R.id.gate_container_frame);
        // A year 16 back is refused, and the frame has its shake animation right after the fourth
        // digit, before any idling.
        type(THIS_YEAR - 16);
        assertNotNull(frame.getAnimation());
        idle();
        assertEquals("\u2013\u2013\u2013\u2013", entries());
        // A year 100 back is refused as well and counts as the second miss.
        type(THIS_YEAR - 100);
        idle();
        assertEquals("\u2013\u2013\u2013\u2013", entries());
        // Two misses send nothing to the game yet.
        assertEquals(List.of(), unityMessages());

        // The third refused year closes the gate with fail.
        type(THIS_YEAR - 5);
        idle();
        assertClosedWith("Gate.OnGateClosed(fail)");
    }

    @Test
    public void deleteTakesBackTheLastDigit() {
        show();
        key(1).performClick();
        key(9).performClick();
        // Cell 12 deletes only the last digit, the 9, and typing goes on in the freed slot.
        key(12).performClick();
        assertEquals("1\u2013\u2013\u2013", entries());
        key(8).performClick();
        assertEquals("18\u2013\u2013", entries());
    }

    @Test
    public void closeButtonOutsideTouchAndBackEachFail() {
        show();
        // Each way of leaving (the close button, a touch outside and the back key) sends one fail.
        // Messages pile up because the log is not cleared between them.
        activity.findViewById(R.id.button_close).performClick();
        idle();
        assertClosedWith("Gate.OnGateClosed(fail)");

        show();
        long now = SystemClock.uptimeMillis();
        // A touch down at (1, 1) on the background view is treated as a touch outside the gate.
        activity.findViewById(R.id.gate_background).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
        assertClosedWith("Gate.OnGateClosed(fail)", "Gate.OnGateClosed(fail)");

        show();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertClosedWith("Gate.OnGateClosed(fail)", "Gate.OnGateClosed(fail)", "Gate.OnGateClosed(fail)");
    }

    @Test
    public void closingWithNoGateSendsNothingAndASecondShowAddsNoGate() {
        AgeGateUnity.getInstance().closeGate(true);
        idle();
        assertEquals(List.of(), unityMessages());

        show();
        // A second showGate while one is open adds no second view.
        show();
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The plain Activity sets no layout, so the content frame's single child is the gate.
        assertEquals(1, content.getChildCount());
        AgeGateUnity.getInstance().closeGate(false);
        idle();
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void styleSettersReachTheGate() {
        AgeGateUnity gate = AgeGateUnity.getInstance();
        // Colors are given as red, green, blue and alpha from 0 to 1; e.g. (1, 0, 0, 1) comes out
        // as Color.RED.
        gate.setHeaderTextColor(1, 1, 1, 1);
        gate.setInfoTextColor(1, 0, 0, 1);
        gate.setDashColor(0, 1, 0, 1);
        gate.setGradientTopColor(0, 0, 1, 1);
        gate.setGradientBottomColor(1, 1, 0, 1);
        gate.setBorderColor(0, 0, 0, 1);
        // Font file names get "fonts/" put in front. The bold font goes to the header and the
        // medium font to the info text, as the asserts below check.
        gate.setSupportedFontMedium("arial.ttf");
        gate.setSupportedFontBold("ariblk.ttf");
        gate.setRemoveInnerBorder(true);
        show();

        TextView header = (TextView) textColumn().getChildAt(0);
        TextView info = (TextView) textColumn().getChildAt(3);
        TextView entry = (TextView) ((LinearLayout) textColumn().getChildAt(2)).getChildAt(0);
        assertEquals(Color.WHITE, header.getCurrentTextColor());
        assertEquals(Color.RED, info.getCurrentTextColor());
        assertEquals(Color.GREEN, entry.getCurrentTextColor());
        assertEquals("fonts/ariblk.ttf", shadowOf(header.getTypeface()).getFontDescription().getFamilyName());
        assertEquals("fonts/arial.ttf", shadowOf(info.getTypeface()).getFontDescription().getFamilyName());

        LayerDrawable background = (LayerDrawable) activity.findViewById(R.id.gate_container).getBackground();
        // Layer 1 holds the gradient from the top color to the bottom color and layer 2 the border
        // stroke. The stroke check runs with setRemoveInnerBorder(true).
        assertEquals(3, background.getNumberOfLayers());
        assertArrayEquals(new int[] {Color.BLUE, Color.YELLOW}, ((GradientDrawable) background.getDrawable(1)).getColors());
        assertEquals(Color.BLACK, shadowOf((GradientDrawable) background.getDrawable(2)).getStrokeColor());

        // Sets the fonts and the inner-border switch back, since these settings stay on the
        // instance after the test.
        gate.setSupportedFontMedium("Quicksand-Medium.ttf");
        gate.setSupportedFontBold("Quicksand-Bold.ttf");
        gate.setRemoveInnerBorder(false);
    }
}
