/*
 * Robolectric tests of the home screen, each opening a fresh mark_MainActivity through open() and
 * reading both its views and the package-named preferences file. The On and Off images are checked
 * as a pair: pressing one hides it, shows the other and the listening image, writes the "screen"
 * flag and starts or stops mark_SensorService. A saved true flag must bring the screen up already
 * in the listening state, and a third test follows the settings and info images to the activities
 * they launch.
 */
package lanrotix.findphonebyclap.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import lanrotix.findphonebyclap.R;
import lanrotix.findphonebyclap.Service.mark_SensorService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Named after the package, so a flag the activity writes can be read here with no extra setup.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

    private mark_MainActivity open() {
        mark_MainActivity activity = Robolectric.setupActivity(mark_MainActivity.class);
        // The delayed interstitial attempts run; the ad stand-ins serve none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden, so the assertions hold
     * whichever one the layout uses.
     */
    private static boolean shown(mark_MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void onAndOffSaveTheStateAndStartAndStopTheService() {
        mark_MainActivity activity = open();
        ShadowApplication shadowApp = shadowOf(app);
        assertTrue(shown(activity, R.id.ImageViewOn));
        assertFalse(shown(activity, R.id.ImageViewOff));
        assertFalse(shown(activity, R.id.listenImageView));

        activity.findViewById(R.id.ImageViewOn).performClick();
        // Reading with a default of false means this passes only if true was written, not if the
        // key is merely absent.
        assertTrue(prefs.getBoolean("screen", false));
        assertFalse(shown(activity, R.id.ImageViewOn));
        assertTrue(shown(activity, R.id.ImageViewOff));
        assertTrue(shown(activity, R.id.listenImageView));
        // Only the component class is compared; any extras the intent may carry are not checked.
        assertEquals(mark_SensorService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

        activity.findViewById(R.id.ImageViewOff).performClick();
        // The default is true here, so the assertion passes only if the Off click actually wrote
        // false.
        assertFalse(prefs.getBoolean("screen", true));
        assertTrue(shown(activity, R.id.ImageViewOn));
        assertFalse(shown(activity, R.id.ImageViewOff));
        assertFalse(shown(activity, R.id.listenImageView));
        assertEquals(mark_SensorService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void savedOnShowsOff() {
        // commit() writes synchronously, so the flag is in place before open() creates the
        // activity.
        prefs.edit().putBoolean("screen", true).commit();
        mark_MainActivity activity = open();
        assertFalse(shown(activity, R.id.ImageViewOn));
        assertTrue(shown(activity, R.id.ImageViewOff));
        assertTrue(shown(activity, R.id.listenImageView));
    }

    @Test
    public void settingsAndInfoImagesOpenTheirScreens() {
        mark_MainActivity activity = open();
        activity.findViewById(R.id.imageViewSetting).performClick();
        // getNextStartedActivity consumes each intent in turn, so the next assertion sees only the
        // intent from the info click.
        assertEquals(mark_SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.info).performClick();
        assertEquals(WorksActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
