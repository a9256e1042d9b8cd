/*
 * Robolectric tests of the settings screen, each reached the way a user reaches it: the home
 * screen's settings image is clicked and the intent it starts is used to build
 * mark_SettingActivity. setUp puts the activity's static player, position and range back to start
 * values and installs the Ringtones provider, so the picker has two rows and MediaPlayer can open
 * their URIs. The tests follow the ringtone dialog, the volume bar with its saved value and
 * preview playback, the stop, back image and back key paths, and the sound and flash check boxes,
 * reading results from preferences, the music stream and the shadow of the static preview player.
 */
package lanrotix.findphonebyclap.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import lanrotix.findphonebyclap.R;
import lanrotix.findphonebyclap.Ringtones;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private ActivityController<mark_SettingActivity> controller;
    private mark_SettingActivity settings;

    @Before
    public void setUp() {
        // Static fields are not reset when a new activity is created, so a player left over from
        // an earlier test would make the null and isPlaying checks below meaningless.
        mark_SettingActivity.mediaPlayer = null;
        mark_SettingActivity.pos = -1;
        mark_SettingActivity.soundRange = 100;
        Ringtones.install(app);
    }

    /** Opens the settings screen as the home screen's settings image opens it. */
    private void open() {
        mark_MainActivity home = Robolectric.setupActivity(mark_MainActivity.class);
        home.findViewById(R.id.imageViewSetting).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // setup() runs the activity through create, start and resume and makes its window visible,
        // so clicks and dialogs work straight away.
        controller = Robolectric.buildActivity(mark_SettingActivity.class, intent).setup();
        settings = controller.get();
    }

    private TextView label() {
        return (TextView) settings.findViewById(R.id.textViewRingTone);
    }

    private SeekBar seekBar() {
        return (SeekBar) settings.findViewById(R.id.seekbarVolume);
    }

    /** The end of a drag on the volume bar. */
    private void endDrag() {
        // setProgress fires only onProgressChanged; the stop-tracking callback, which the tests
        // show sets the stream volume and starts the preview, has to be invoked by hand.
        shadowOf(seekBar()).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar());
    }

    private void assertPreviewOf(Uri uri) {
        assertTrue(mark_SettingActivity.mediaPlayer.isPlaying());
        assertTrue(mark_SettingActivity.mediaPlayer.isLooping());
        // Comparing the data source Robolectric builds for the same URI checks which sound is
        // playing, not just that one is.
        assertEquals(DataSource.toDataSource(app, uri), shadowOf(mark_SettingActivity.mediaPlayer).getDataSource());
    }

    @Test
    public void ringtoneVolumePreviewStopAndBack() {
        open();
        label().performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listViewRingTone);
        // Two rows, one for each title the provider returns.
        assertEquals(2, list.getCount());
        // Position 1 is the second ringtone, so the saved 1 is the list position and not the _id
        // column, which the provider gives as 2.
        shadowOf(list).performItemClick(1);
        assertEquals(1, prefs.getInt("ringtone", -1));
        assertEquals(Ringtones.TITLES[1], label().getText().toString());
        assertFalse(dialog.isShowing());

        seekBar().setProgress(0);
        // A progress of 0 is saved as 2, while the 10 below is saved unchanged.
        assertEquals(2, prefs.getInt("volume", -1));
        seekBar().setProgress(10);
        assertEquals(10, prefs.getInt("volume", -1));
        endDrag();
        // The stream volume changes only at the end of the drag, and the preview then plays the
        // ringtone chosen above, URIS[1].
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertPreviewOf(Ringtones.URIS[1]);
        // Kept so a later check can show that the next drag releases this player.
        MediaPlayer first = mark_SettingActivity.mediaPlayer;

        settings.findViewById(R.id.iv_stop).performClick();
        // The stop image leaves the static player in place and only stops its playback, so the
        // field is still non-null here.
        assertFalse(mark_SettingActivity.mediaPlayer.isPlaying());

        endDrag();
        // END is the state after release(), so the second drag released the first preview player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        settings.findViewById(R.id.ImageViewBack).performClick();
        assertFalse(mark_SettingActivity.mediaPlayer.isPlaying());
        // The back image both silences the preview and finishes the activity.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void savedIndexPastTheListKeepsTheLabelAndPlaysNothing() {
        // Index 5 lies beyond the two rows the provider returns.
        prefs.edit().putInt("ringtone", 5).commit();
        open();
        // With no matching row the label keeps its default text from the string resources.
        assertEquals(app.getString(R.string.choose_ringtone), label().getText().toString());
        endDrag();
        // No player is created at all for an index with no ringtone.
        assertNull(mark_SettingActivity.mediaPlayer);
    }

    @Test
    public void withNoChoiceTheDefaultPlaysAndTheBackKeyStopsIt() {
        open();
        endDrag();
        // With no saved ringtone the system default ringtone URI is previewed; Ringtones.install
        // gave it media info so it can play.
        assertPreviewOf(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        MediaPlayer preview = mark_SettingActivity.mediaPlayer;
        settings.onBackPressed();
        assertFalse(preview.isPlaying());
        assertTrue(settings.isFinishing());
        // The player reaches END only once the activity is destroyed: the back key stops playback,
        // and destruction releases it.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
    }

    @Test
    public void theVolumeBarSpansTheMusicStream() {
        // A maximum of 7 makes mapping visible: half the bar must give 3 on the stream, so the bar
        // value is scaled to the stream's range rather than copied.
        shadowOf(audio).setStreamMaxVolume(7);
        open();
        seekBar().setProgress(seekBar().getMax() / 2);
        endDrag();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void soundAndFlashBoxesSaveAndShowTheirState() {
        open();
        for (int id : new int[]{R.id.CheckBoxVolume, R.id.CheckBoxFlash}) {
            CheckBox box = (CheckBox) settings.findViewById(id);
            // getCreatedFromResId tells which drawable a box shows: each starts on settingon and
            // shows settingoff after one click.
            assertEquals(R.drawable.settingon, shadowOf(box.getButtonDrawable()).getCreatedFromResId());
            box.performClick();
            assertEquals(R.drawable.settingoff, shadowOf(box.getButtonDrawable()).getCreatedFromResId());
        }
        // Defaults of true make these pass only if false was written.
        assertFalse(prefs.getBoolean("sound", true));
        assertFalse(prefs.getBoolean("flash", true));
    }
}
