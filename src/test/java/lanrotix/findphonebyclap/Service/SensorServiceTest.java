/*
 * Robolectric tests of the clap-driven service, started from the intent the home screen's On
 * button sends, with MediaRecorder's peak supplied by Microphone so each test decides what level
 * the next reading sees. poll sets a peak and advances the main looper, letting the service's
 * scheduled level checks run. The tests cover one clap turning torch and ringtone on and the next
 * turning them off, the flash and sound switches each leaving their part out, and a repeated start
 * command that must keep one meter, one poll loop and one wake lock.
 */
package lanrotix.findphonebyclap.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import lanrotix.findphonebyclap.Activity.mark_MainActivity;
import lanrotix.findphonebyclap.R;
import lanrotix.findphonebyclap.Ringtones;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SensorServiceTest.Microphone.class)
public class SensorServiceTest {
    /** A microphone whose peak the test sets; like a real recorder it reports it once. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Static because Robolectric creates the shadow instances; setUp resets it, since static
         * state outlives each test.
         */
        static int peak;

        @Implementation
        protected int getMaxAmplitude() {
            int level = peak;
            // Cleared after reading, so a peak the test sets is seen by one reading and later ones
            // see silence until another is set.
            peak = 0;
            return level;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    private mark_SensorService service;

    @Before
    public void setUp() {
        mark_SensorService.mediaPlayer = null;
        Microphone.peak = 0;
        Ringtones.install(app);
    }

    /** Starts the service as the home screen's On button starts it. */
    private void start() {
        mark_MainActivity home = Robolectric.setupActivity(mark_MainActivity.class);
        home.findViewById(R.id.ImageViewOn).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        // Flags 0 and start id 1, as for a first start; the repeat-start test later sends start id
        // 2 directly.
        service = Robolectric.buildService(mark_SensorService.class, intent).create().startCommand(0, 1).get();
    }

    private void poll(int peak) {
        poll(peak, 300);
    }

    private void poll(int peak, int millis) {
        Microphone.peak = peak;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int musicVolume() {
        return ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private String flashMode() {
        return service.camera.getParameters().getFlashMode();
    }

    @Test
    public void aLoudClapTogglesTorchAndRingtone() {
        // Ringtone index 1 should play URIS[1], and volume 9 should reach the music stream once it
        // plays.
        prefs.edit().putInt("ringtone", 1).putInt("volume", 9).commit();
        start();
        // 1000 / 2700 is about 0.37, far below the threshold of 8, so nothing starts.
        poll(1000);
        assertNull(mark_SensorService.mediaPlayer);
        assertNotEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());

        // 32767 / 2700 is about 12.1, above the threshold of 8, so this poll counts as a clap.
        poll(32767);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        assertTrue(mark_SensorService.mediaPlayer.isPlaying());
        assertTrue(mark_SensorService.mediaPlayer.isLooping());
        assertEquals(DataSource.toDataSource(app, Ringtones.URIS[1]), shadowOf(mark_SensorService.mediaPlayer).getDataSource());
        assertEquals(9, musicVolume());

        // The next clap toggles back: torch off and the static player cleared, not just paused.
        poll(32767);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        assertNull(mark_SensorService.mediaPlayer);
    }

    @Test
    public void eachSwitchLeavesItsPartOut() {
        // Only flash is switched off; sound keeps its default, on.
        prefs.edit().putBoolean("flash", false).commit();
        start();
        poll(32767);
        assertNotEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        assertTrue(mark_SensorService.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                shadowOf(mark_SensorService.mediaPlayer).getDataSource());
        // With no saved volume the music stream is set to 15.
        assertEquals(15, musicVolume());
        // Called directly so the second start below begins with the camera and player already
        // released.
        service.onDestroy();
        assertNull(service.camera);
        assertNull(mark_SensorService.mediaPlayer);

        prefs.edit().putBoolean("flash", true).putBoolean("sound", false).commit();
        start();
        poll(32767);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        assertNull(mark_SensorService.mediaPlayer);
    }

    @Test
    public void aSecondStartKeepsOneMeterOnePollAndOneWakeLock() {
        start();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // Kept so the end of the test can show that onDestroy stopped this meter.
        mark_SoundMeter meter = service.mSensor;
        poll(0, 150);
        // A null intent and start id 2, as a repeat start may arrive.
        service.onStartCommand(null, 0, 2);

        // A sound that stays loud for 150 ms is one clap.
        poll(32767, 150);
        // Each poll sets the peak anew, and the torch must end up on, so the whole loud stretch
        // toggled it once.
        poll(32767, 150);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        assertTrue(mark_SensorService.mediaPlayer.isPlaying());

        service.onDestroy();
        // The wake lock taken at the first start must be released by onDestroy even after the
        // repeat start.
        assertFalse(lock.isHeld());
        Microphone.peak = 32767;
        // With a peak waiting, a running meter would read about 12.1; 0 means its recorder was
        // stopped and cleared.
        assertEquals(0, meter.getAmplitude(), 0);
    }
}
