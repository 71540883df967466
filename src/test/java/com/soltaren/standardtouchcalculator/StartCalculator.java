/*
 * Shared key-pressing helpers and a manual run that prints the calculator's screen after each key.
 * The test suite calls press and text directly, while start() reads keys only from the system
 * property, so it does nothing when that property is not set.
 */
package com.soltaren.standardtouchcalculator;

import android.app.Activity;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric as Android's launcher does, presses the keys named in -Dkeys
 * (space separated, each by its text or its KeypadButton name, such as DIV or SQRT) and prints
 * after each key the history line, the display, the memory line, the counter and any new toast.
 * Run it by name: mvn -q test -Dtest=StartCalculator -Dkeys="1 2 + 3 ="
 */
@RunWith(RobolectricTestRunner.class)
public class StartCalculator {

    @Test
    public void start() {
        // The controller is kept so that the activity can be paused, stopped and destroyed at the
        // end of the run.
        ActivityController<CalculatorActivity> controller = Robolectric.buildActivity(CalculatorActivity.class).setup();
        CalculatorActivity activity = controller.get();
        print(activity, "(start)");
        // With no keys property the split gives a single empty string, which the isEmpty check
        // skips. trim stops leading spaces from producing an empty first key.
        for (String key : System.getProperty("keys", "").trim().split("\\s+")) {
            if (key.isEmpty()) {
                continue;
            }
            // The toast count is recorded before the press, so only a toast shown by this key gets
            // printed.
            int toasts = ShadowToast.shownToastCount();
            press(activity, key);
            print(activity, key);
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
        controller.pause().stop().destroy();
    }

    /** Clicks the keypad button whose text or KeypadButton name is key. */
    static void press(Activity activity, String key) {
        TableLayout table = activity.findViewById(R.id.tableLayout1);
        // Rows are scanned in order and the first match is clicked, so a key is found by its
        // visible text or by its tag.
        for (int r = 0; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                Button button = (Button) row.getChildAt(c);
                if (button.getText().toString().trim().equals(key) || button.getTag().toString().equals(key)) {
                    button.performClick();
                    return;
                }
            }
        }
        // A name that matches no key throws, so a mistyped key fails the run instead of being
        // skipped.
        throw new IllegalArgumentException("No key " + key);
    }

    /**
     * Assumes the id belongs to a TextView and returns its current text as a String.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void print(Activity activity, String key) {
        System.out.println(key + ":  history [" + text(activity, R.id.txtStack) + "]  display [" + text(activity, R.id.txtInput)
                + "]  memory [" + text(activity, R.id.txtMemory) + "]  counter [" + text(activity, R.id.txtCount) + "]");
    }
}
