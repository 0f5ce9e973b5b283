/*
 * Tests each dialog call the page can make on the md module, from the dialog that appears to the
 * answer evaluated back in the page. Each test sends a call through Host with a fresh callback id.
 * It then takes the newest dialog from Robolectric's ShadowDialog, acts on it as a user would (a
 * button, a list row, a tagged view or a picker value) and idles the main looper. Last, it parses
 * the data part of the answer for that id. The helpers open, press and tap bundle these steps, and
 * open passes the dialog and the callback id together in a two-element array.
 */
package com.pelronor.qdnrst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * md.alert, confirm, prompt, actionSheet, toast, showProgress/hideProgress and openPicker as the page calls
 * them: the dialog on screen, its buttons pressed, the answer the page gets back.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private MDWebview page;

    @Before
    public void start() throws Exception {
        // Host.start runs the launcher flow after clearing the static state earlier tests left, so
        // every test gets a new main screen whose root page has already finished loading.
        page = Host.rootWebview(Host.start());
    }

    /** Calls md.method(json, callback) and returns the dialog it put on screen with the callback id. */
    private Object[] open(String method, String json) {
        // getLatestDialog returns the most recently shown dialog, so a call that shows none would
        // hand back a dialog from an earlier step.
        String id = Host.call(page, "md", method, json);
        return new Object[]{ShadowDialog.getLatestDialog(), id};
    }

    /**
     * Clicks one of the dialog's three button slots and then idles the looper so posted work can
     * run. It returns the data half of the newest answer for the callback id; if no answer came,
     * Host.answer returns null and indexing it throws.
     */
    private JSONObject press(Object[] shown, int which) throws Exception {
        ((AlertDialog) shown[0]).getButton(which).performClick();
        Host.idle();
        return new JSONObject(Host.answer(page, (String) shown[1])[0]);
    }

    private static boolean visible(AlertDialog dialog, int which) {
        // The null check lets the helper be asked about any slot; a slot that exists but is hidden
        // counts as not visible.
        return dialog.getButton(which) != null && dialog.getButton(which).getVisibility() == View.VISIBLE;
    }

    @Test
    public void alertWithoutButtonsShowsOneButton() throws Exception {
        // No buttons are given, so the test expects the app's default single button, carrying the
        // expected default label.
        Object[] shown = open("alert", "{\"title\":\"T\",\"msg\":\"hello\"}");
        AlertDialog dialog = (AlertDialog) shown[0];
        assertEquals("hello", shadowOf(dialog).getMessage().toString());
        assertFalse(visible(dialog, DialogInterface.BUTTON_POSITIVE) || visible(dialog, DialogInterface.BUTTON_NEGATIVE));
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // The neutral button is expected to answer buttonIndex 1.
        assertEquals(1, press(shown, DialogInterface.BUTTON_NEUTRAL).getInt("buttonIndex"));
        // without a callback: one button that only closes it
        Host.dispatch(page, "md", "alert", "{\"msg\":\"plain\"}", null);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // When there is no callback id, the single button is expected in the positive slot, not
        // the neutral one.
        assertTrue(visible(dialog, DialogInterface.BUTTON_POSITIVE));
        assertFalse(visible(dialog, DialogInterface.BUTTON_NEGATIVE) || visible(dialog, DialogInterface.BUTTON_NEUTRAL));
    }

    @Test
    public void confirmAnswersTheIndexOfEachButton() throws Exception {
        // The first title is expected on the negative button and the second on the positive one,
        // answering buttonIndex 1 and 2.
        String json = "{\"msg\":\"sure?\",\"buttons\":[\"no\",\"yes\"]}";
        Object[] shown = open("confirm", json);
        assertEquals("no", ((AlertDialog) shown[0]).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(1, press(shown, DialogInterface.BUTTON_NEGATIVE).getInt("buttonIndex"));
        // Pressing a button must also dismiss the dialog.
        assertFalse(((Dialog) shown[0]).isShowing());
        // A second confirm is opened here because the first one is already dismissed.
        assertEquals(2, press(open("confirm", json), DialogInterface.BUTTON_POSITIVE).getInt("buttonIndex"));
    }

    @Test
    public void passwordPromptAnswersTheTypedText() throws Exception {
        Object[] shown = open("prompt", "{\"title\":\"pin\",\"type\":\"password\"}");
        EditText edit = find((ViewGroup) ((Dialog) shown[0]).getWindow().getDecorView(), EditText.class);
        // The input type also carries class bits such as TYPE_CLASS_TEXT, so the mask keeps only
        // the variation before comparing it with the password variation.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD,
                edit.getInputType() & InputType.TYPE_MASK_VARIATION);
        edit.setText("s3cret");
        JSONObject answer = press(shown, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, answer.getInt("buttonIndex"));
        assertEquals("s3cret", answer.getString("text"));
    }

    @Test
    public void actionSheetAnswersItemDestructiveAndCancel() throws Exception {
        // Builds a sheet with two items plus separate cancel and destructive entries; the same
        // JSON is reused for three separate sheets.
        String json = "{\"title\":\"do\",\"cancelTitle\":\"Cancel\",\"destructiveTitle\":\"Delete\","
                + "\"buttons\":[\"a\",\"b\"]}";
        Object[] shown = open("actionSheet", json);
        ListView list = find((ViewGroup) ((Dialog) shown[0]).getWindow().getDecorView(), ListView.class);
        // Clicks the second row (position 1), which is expected to answer buttonIndex 2, with
        // neither flag set.
        list.performItemClick(list.getChildAt(1), 1, 1);
        JSONObject answer = new JSONObject(Host.answer(page, (String) shown[1])[0]);
        assertEquals(2, answer.getInt("buttonIndex"));
        assertFalse(answer.getBoolean("cancelClicked") || answer.getBoolean("destructiveClicked"));
        assertFalse(((Dialog) shown[0]).isShowing());

        // The cancel and destructive entries are found by a view tag equal to their title, not by
        // their place in the list.
        answer = tap(open("actionSheet", json), "Delete");
        assertTrue(answer.getBoolean("destructiveClicked"));
        assertFalse(answer.getBoolean("cancelClicked"));
        assertTrue(tap(open("actionSheet", json), "Cancel").getBoolean("cancelClicked"));
        // a sheet with only a destructive button
        assertTrue(tap(open("actionSheet", "{\"destructiveTitle\":\"Delete\"}"), "Delete")
                .getBoolean("destructiveClicked"));
    }

    /**
     * findViewWithTag compares the tags with equals, so the tag must match the title exactly; if
     * no view has that tag, the click throws NullPointerException. Every tap must also close the
     * sheet.
     */
    private JSONObject tap(Object[] shown, String tag) throws Exception {
        ((Dialog) shown[0]).getWindow().getDecorView().findViewWithTag(tag).performClick();
        Host.idle();
        assertFalse(((Dialog) shown[0]).isShowing());
        return new JSONObject(Host.answer(page, (String) shown[1])[0]);
    }

    @Test
    public void toastShowsItsText() {
        Host.call(page, "md", "toast", "{\"msg\":\"saved\",\"duration\":3000,\"location\":\"top\"}");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        // A duration of 3000 ms is expected to map to LENGTH_LONG; the location is sent but not
        // checked.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void showProgressShowsAndHideProgressHides() {
        Host.call(page, "md", "showProgress", "{\"title\":\"wait\",\"text\":\"loading\"}");
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof ProgressDialog && first.isShowing());
        // A second showProgress must replace the first dialog with a new one rather than reuse it.
        Host.call(page, "md", "showProgress", "{}");
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertFalse(first.isShowing());
        // hideProgress takes no parameters and hides only the dialog now showing.
        Host.call(page, "md", "hideProgress", null);
        assertFalse(second.isShowing());
    }

    @Test
    public void dateTimePickerAnswersAfterBothSteps() throws Exception {
        // A date_time picker runs two dialogs in a row, date first and then time, and answers only
        // after both.
        String id = Host.call(page, "md", "openPicker", "{\"type\":\"date_time\",\"date\":\"2020-03-05 14:30\"}");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2020, date.getDatePicker().getYear());
        // DatePicker months count from 0, so the month 03 in the date string appears as 2.
        assertEquals(2, date.getDatePicker().getMonth());
        assertEquals(5, date.getDatePicker().getDayOfMonth());
        date.getDatePicker().updateDate(2021, 0, 9);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // No answer yet after the date step, so Host.answer returns null rather than an empty
        // list.
        assertEquals(null, Host.answer(page, id));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(14, shadowOf(time).getHourOfDay());
        assertEquals(30, shadowOf(time).getMinute());
        time.updateTime(8, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The answer has year as a number, while month, day, hour and minute are two-digit
        // strings. Picker month 0 becomes "01", so the answer counts months from 1.
        assertEquals(new JSONObject("{\"year\":2021,\"month\":\"01\",\"day\":\"09\",\"hour\":\"08\",\"minute\":\"05\"}")
                .toString(), sorted(Host.answer(page, id)[0]));
    }

    @Test
    public void unparsableDateStartsFromNow() throws Exception {
        Calendar now = Calendar.getInstance();
        // A date string the app cannot parse must leave the picker on today's date.
        String id = Host.call(page, "md", "openPicker", "{\"type\":\"date\",\"date\":\"next tuesday\"}");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(now.get(Calendar.YEAR), date.getDatePicker().getYear());
        assertEquals(now.get(Calendar.MONTH), date.getDatePicker().getMonth());
        assertEquals(now.get(Calendar.DATE), date.getDatePicker().getDayOfMonth());
        date.getDatePicker().updateDate(2019, 10, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // A plain date answers numbers, not padded strings: picker month 10 comes back as 11.
        assertEquals(new JSONObject("{\"year\":2019,\"month\":11,\"day\":20}").toString(),
                sorted(Host.answer(page, id)[0]));
    }

    /** The answer's JSON with its keys in the order org.json keeps them, to compare with an expected object. */
    private static String sorted(String json) throws Exception {
        // Copies the keys in a fixed year-to-minute order. Comparing toString output only works
        // when both sides list their keys in the same order, and the expected literals are written
        // in this order.
        JSONObject in = new JSONObject(json);
        JSONObject out = new JSONObject();
        for (String key : new String[]{"year", "month", "day", "hour", "minute"}) {
            if (in.has(key)) {
                out.put(key, in.get(key));
            }
        }
        // Fails if the answer holds any key outside these five.
        assertEquals(in.length(), out.length());
        return out.toString();
    }

    /**
     * Searches depth-first in child order and returns the first view of the type, or null if the
     * tree has none.
     */
    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
