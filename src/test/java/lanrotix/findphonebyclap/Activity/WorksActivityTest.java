/*
 * Robolectric check that the info screen, opened with the intent the home screen's info image
 * starts, shows Glob.app_name and that each of its three buttons starts an ACTION_VIEW intent
 * whose data is the matching Glob link.
 */
package lanrotix.findphonebyclap.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lanrotix.findphonebyclap.Glob;
import lanrotix.findphonebyclap.R;

@RunWith(RobolectricTestRunner.class)
public class WorksActivityTest {
    @Test
    public void showsTheAppAndOpensEachLink() {
        mark_MainActivity home = Robolectric.setupActivity(mark_MainActivity.class);
        home.findViewById(R.id.info).performClick();
        WorksActivity works = Robolectric.buildActivity(WorksActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(Glob.app_name, ((TextView) works.findViewById(R.id.textViewAppName)).getText().toString());

        int[] buttons = {R.id.buttonRate, R.id.buttonMoreApps, R.id.buttonPrivacy};
        String[] links = {Glob.app_link, Glob.acc_link, Glob.privacy_link};
        // buttons and links are paired by index, and getNextStartedActivity consumes one intent
        // per click, so each assertion sees only that button's intent.
        for (int i = 0; i < buttons.length; i++) {
            works.findViewById(buttons[i]).performClick();
            Intent opened = shadowOf(works).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(links[i], opened.getDataString());
        }
    }
}
