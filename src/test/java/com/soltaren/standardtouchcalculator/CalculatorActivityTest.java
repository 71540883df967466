/*
 * Tests the calculator activity in Robolectric by clicking its keypad through
 * StartCalculator.press and reading its text views back through StartCalculator.text. Each test
 * gets a new activity from start(), so no display, memory or history carries over between tests.
 * keys() presses the keys in the order they are written, and the expected strings record the
 * behaviour being pinned down: left-to-right chaining, one-operand keys, memory arithmetic,
 * rounding, vibration and the invalid-input toast.
 */
package com.soltaren.standardtouchcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.ToggleButton;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {

    private CalculatorActivity activity;

    @Before
    public void start() {
        // setup() runs the activity through create, start and resume, so the keypad is built and
        // clickable before any test presses a key.
        activity = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
    }

    private void keys(String keys) {
        // Key names must be separated by exactly one space, because press matches each piece as a
        // whole key name.
        for (String key : keys.split(" ")) {
            StartCalculator.press(activity, key);
        }
    }

    /**
     * The counter reads as the number of operands in the history, written with two digits: "12 + "
     * gives 01 and "(12 + 3) * " gives 02.
     */
    private void assertScreen(String history, String display, String counter) {
        assertEquals(history, StartCalculator.text(activity, R.id.txtStack));
        assertEquals(display, StartCalculator.text(activity, R.id.txtInput));
        assertEquals(counter, StartCalculator.text(activity, R.id.txtCount));
    }

    /**
     * Returns the drawable resource the key's background was inflated from, so the key colour can
     * be checked by resource id.
     */
    private int background(int row, int column) {
        TableLayout table = activity.findViewById(R.id.tableLayout1);
        View key = ((ViewGroup) table.getChildAt(row)).getChildAt(column);
        return shadowOf(key.getBackground()).getCreatedFromResId();
    }

    @Test
    public void startShowsZeroAndTheKeypadInTheAssetFont() {
        assertScreen("", "0", "");
        TableLayout table = activity.findViewById(R.id.tableLayout1);
        // The keypad is 6 rows of 5 keys, which is 30 keys in all.
        assertEquals(6, table.getChildCount());
        for (int r = 0; r < 6; r++) {
            assertEquals(5, ((ViewGroup) table.getChildAt(r)).getChildCount());
        }
        assertEquals(R.drawable.green, background(0, 0));
        assertEquals(R.drawable.red, background(1, 0));
        assertEquals(R.drawable.purple, background(1, 3));
        assertEquals(R.drawable.black, background(2, 0));
        assertEquals(R.drawable.blue, background(2, 3));
        assertEquals(R.drawable.keypadresult1, background(5, 4));
        assertTrue(shadowOf(activity.userInputText.getTypeface()).getFontDescription().getFamilyName().contains("DS-DIGI.TTF"));
    }

    @Test
    public void enterNumber() {
        // The second "." is ignored and the digits are kept, giving 12.500. ± makes it -12.500,
        // and ← removes the last character, leaving -12.50.
        keys("1 2 . 5 . 00 ± ←");
        assertScreen("", "-12.50", "");
        keys("CE");
        assertScreen("", "0", "");
    }

    @Test
    public void arithmeticChainsLeftToRight() {
        keys("1 2 + 3 *");
        // Pressing * first works out 12 + 3 = 15 and puts brackets around it in the history, so
        // the operators are applied strictly from left to right.
        assertScreen("(12 + 3) * ", "15", "02");
        keys("4 =");
        assertScreen("(12 + 3) * 4 = ", "60", "03");
    }

    @Test
    public void oneOperandKeyRecordsItsOperandAndASecondReplacesIt() {
        keys("9 √");
        // One-operand keys leave the counter alone. The history shows only the most recent
        // one-operand step, applied to the value now on the display.
        assertScreen("√(9)", "3", "");
        keys("x²");
        assertScreen("(3)²", "9", "");
    }

    @Test
    public void memoryKeys() {
        // The memory goes 5, then 5 + 3 = 8, then 8 - 2 = 6. CE clears only the display, and MR
        // brings back 6.
        keys("5 MS 3 M+ 2 M- CE MR");
        assertEquals("M = 6", StartCalculator.text(activity, R.id.txtMemory));
        assertScreen("", "6", "");
        keys("MC");
        assertEquals("", StartCalculator.text(activity, R.id.txtMemory));
    }

    @Test
    public void allClearDropsPendingSteps() {
        keys("2 + 3 + AC");
        assertScreen("", "0", "");
        keys("4 =");
        assertScreen("", "4", "");
    }

    @Test
    public void vibrateToggle() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        keys("1");
        assertTrue(shadowOf(vibrator).isVibrating());
        // Every key press is expected to vibrate for 10 ms. Idling the main looper for that long
        // lets the scheduled stop run.
        assertEquals(10, shadowOf(vibrator).getMilliseconds());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertFalse(shadowOf(vibrator).isVibrating());

        ViewGroup bar = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.linearLayout)).getChildAt(0);
        // The third child of the first bar in linearLayout is the vibration toggle, and it is on
        // when the activity starts.
        ToggleButton toggle = (ToggleButton) bar.getChildAt(2);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        keys("2");
        assertFalse(shadowOf(vibrator).isVibrating());
        toggle.performClick();
        keys("3");
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void invalidInputShowsAToastAndGoesOn() {
        // Backspacing -5 leaves only the sign, so the next operator cannot parse the display and a
        // toast appears. AC then brings back a clean state, shown by the counter of 02.
        keys("5 ± ← + 2 =");
        assertEquals("Invalid Input", ShadowToast.getTextOfLatestToast());
        keys("AC 2 + 2 =");
        assertScreen("2 + 2 = ", "4", "02");
    }

    @Test
    public void divisionBracketsTheHistoryAndRoundsToThreeDecimals() {
        // 10 - 2 = 8, and 8 ÷ 3 = 2.666…, which rounds to 2.667. A division always puts brackets
        // around its left side, even a single number such as "(5)".
        keys("1 0 - 2 ÷ 3 =");
        assertScreen("(10 - 2) ÷ 3 = ", "2.667", "03");
    }

    @Test
    public void divisionByZeroShowsInfinity() {
        keys("5 ÷ 0 =");
        // The division is done in floating point, so dividing by zero shows Infinity instead of
        // failing.
        assertScreen("(5) ÷ 0 = ", "Infinity", "02");
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void fractionsWorkInACommaLocale() {
        keys("1 . 5 ÷ 3 =");
        assertScreen("(1.5) ÷ 3 = ", "0.5", "02");
    }

    @Test
    public void valueChangedAfterOperatorIsTheNextOperand() {
        // √ after + acts on the 4 still on the display and gives 2 as the next operand: 4 + 2 + 1
        // = 7. MR and ± work the same way, giving 5 + 5 + 1 = 11 and 5 + (-5) + 1 = 1.
        keys("4 + √ + 1 =");
        assertScreen("4 + √(4) + 1 = ", "7", "03");
        keys("5 MS + MR + 1 =");
        assertScreen("5 + 5 + 1 = ", "11", "03");
        keys("5 + ± + 1 =");
        assertScreen("5 + (-5) + 1 = ", "1", "03");
    }

    @Test
    public void secondOperatorReplacesTheFirst() {
        // The second operator replaces the first without adding an operand, so the counter stays
        // at 02.
        keys("6 + - 2 =");
        assertScreen("6 - 2 = ", "4", "02");
    }

    @Test
    public void equalsWithoutOperatorDoesNothing() {
        keys("7 =");
        assertScreen("", "7", "");
    }

    @Test
    public void oneOperandFormulas() {
        keys("4 1/x");
        // 1/x gives 1/4 = 0.25, and % divides by 100, so 50 becomes 0.5.
        assertScreen("1/(4)", "0.25", "");
        keys("AC 5 0 %");
        assertScreen("%(50)", "0.5", "");
    }

    @Test
    public void digitAfterOneOperandKeyDiscardsIt() {
        // Typing a digit after √ starts a new number and drops the √ step from the history, which
        // gives 5 + 1 = 6.
        keys("9 √ 5 + 1 =");
        assertScreen("5 + 1 = ", "6", "02");
    }

    @Test
    public void memoryAddAndRemoveStartFromZeroWhenEmpty() {
        // With the memory empty, M- subtracts from zero (0 - 4 = -4) and M+ adds to zero.
        keys("4 M-");
        assertEquals("M = -4", StartCalculator.text(activity, R.id.txtMemory));
        keys("MC 4 M+");
        assertEquals("M = 4", StartCalculator.text(activity, R.id.txtMemory));
    }

    @Test
    public void backspaceIgnoredAfterOperatorAndLeavesZero() {
        // Right after an operator, ← does nothing and 12 stays on the display. Backspacing the
        // single digit 5 leaves 0.
        keys("1 2 + ←");
        assertScreen("12 + ", "12", "01");
        keys("5 ←");
        assertScreen("12 + ", "0", "01");
    }

    @Test
    public void operatorsIgnoredOnZero() {
        // Operators and one-operand keys are ignored while the display reads zero, whether it
        // shows 00 or the 0 left by CE.
        keys("00 + √");
        assertScreen("", "00", "");
        keys("CE ÷ %");
        assertScreen("", "0", "");
    }
}
