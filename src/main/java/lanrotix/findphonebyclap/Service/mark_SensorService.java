/*
 * Listens for loud sounds in the background and answers each one by toggling the camera torch and
 * a looping ringtone. onStartCommand loads preferences, creates the sound meter and wake lock, and
 * opens the camera, then start() begins a chain of polls 300 ms apart on one Handler. Each poll
 * reads the amplitude, and a reading above threshold calls callForHelp(), which flips whichever
 * outputs the preferences enable. The isFlashOn and isRingOn flags and the static player carry the
 * toggle state from one poll to the next. onDestroy frees the camera and player, and stop()
 * cancels the polls and releases the wake lock.
 */
package lanrotix.findphonebyclap.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;

public class mark_SensorService extends Service {
    /**
     * Assigned in onStartCommand before start() posts the first poll, so callForHelp and
     * turnOnRing always find it set.
     */
    static SharedPreferences sharedPreferences;
    int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    Parameters params;
    Camera camera;
    Handler handler = new Handler();
    /**
     * Compared with a strict greater-than, so an amplitude of 8 does nothing and 9 triggers.
     */
    int threshold;
    PowerManager.WakeLock mWakeLock;
    boolean isFlashOn = false;
    boolean isRingOn = false;
    /**
     * Static, so one player is shared across instances; turnOnRing builds a new one only while
     * this is null.
     */
    static MediaPlayer mediaPlayer;
    boolean hasFlash;
    mark_SoundMeter mSensor;
    Runnable mPollTask = new PollTask();
    boolean mRunning = false;

    /**
     * Filled together row by row by loadRingtones, so an index into ringtonesUri matches the same
     * index here.
     */
    List<String> ringtonesNames = new ArrayList<>();
    List<Uri> ringtonesUri = new ArrayList<>();
    Runnable screenoff = new ScreenOffTask();

    public void onDestroy() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stop();
        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Preferences file named after the package, private to this app.
        sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        hasFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);


        // A later start command keeps the meter that is already recording.
        if (mSensor == null) {
            mSensor = new mark_SoundMeter();
        }
        PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A dim-screen wake lock keeps the device awake so polling continues. It is made once, and
        // start() and stop() check isHeld(), so at most one acquire is ever outstanding.
        if (mWakeLock == null) {
            mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "NoiseAlert");
        }
        // Leaves camera null if it cannot be opened, and the flash methods then return without
        // doing anything.
        getCamera();
        start();

        // The loudness threshold is set after start(), but the first poll runs 300 ms later on
        // this same handler, so threshold is already 8 by then.
        initializeApplicationConstants();
        if (!mRunning) {
            mRunning = true;
            start();
        }


        // START_STICKY lets the system restart the service after killing it; the intent is not
        // read, so a restart with a null intent works the same.
        return Service.START_STICKY;
    }

    public void onCreate() {
        super.onCreate();
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onRebind(Intent intent) {
        super.onRebind(intent);


    }

    private void start() {
        mSensor.start();
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        // A pending poll is dropped first, so one chain runs however often start() is called.
        // Each poll re-posts itself, so it keeps running until stop() removes it.
        handler.removeCallbacks(mPollTask);
        handler.postDelayed(mPollTask, 300);

    }

    /**
     * Uses mWakeLock and mSensor, which exist only once onStartCommand has run.
     */
    private void stop() {
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        handler.removeCallbacks(screenoff);
        handler.removeCallbacks(mPollTask);
        mSensor.stop();
        updateDisplay("stopped...", 0.0);
        mRunning = false;
    }

    private void initializeApplicationConstants() {
        threshold = 8;
    }

    /**
     * The body is empty, so the status and level passed by stop() and PollTask are dropped.
     */
    private void updateDisplay(String status, double signalEMA) {
    }

    class PollTask implements Runnable {
        public void run() {
            double amp = mSensor.getAmplitude();

            updateDisplay("Monitoring Voice...", amp);

            // A sound louder than the threshold toggles flash and ringtone
            if (amp > threshold) {
                callForHelp();
            }

            // Poll the sound level again after 300 ms
            handler.postDelayed(mPollTask, 300);
        }
    }

    /**
     * Calls start(), which restarts the meter, takes the wake lock if free and replaces any
     * pending poll.
     */
    class ScreenOffTask implements Runnable {
        public void run() {

            start();
        }
    }


    /**
     * Each output flips on its own, and both default to enabled. With both on, the first loud poll
     * lights the torch and starts the ringtone, and the next loud poll turns both off.
     */
    private void callForHelp() {

        if (sharedPreferences.getBoolean(mark_Utill.Flash, mark_Utill.flashFlag)) {
            if (isFlashOn) {
                turnOffFlash();
            } else {
                turnOnFlash();
            }

        }


        if (sharedPreferences.getBoolean(mark_Utill.Audio, mark_Utill.audioFlag)) {
            if (isRingOn) {

                turnOffRing();
            } else {

                turnOnRing();
            }
        }

    }

    private void turnOnRing() {
        loadRingtones();
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Uses the stored volume, or the stream maximum if none is stored; flag 0 shows no volume
        // UI.
        am.setStreamVolume(AudioManager.STREAM_MUSIC,
                sharedPreferences.getInt(mark_Utill.VOLUME, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);

        try {
            Uri ringtone;

            // -1 means no ringtone was chosen, so the default ringtone is used. Any other value is
            // a position in ringtonesUri as filled by loadRingtones().
            int ring = sharedPreferences.getInt(mark_Utill.ringTone, -1);
            if (ring == -1) {
                ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            } else {
                ringtone = ringtonesUri.get(ring);
            }


            // MediaPlayer.create returns null on failure; setLooping then throws, the catch below
            // handles it, and isRingOn stays false.
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(getApplicationContext(), ringtone);
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
                isRingOn = true;
            }
        } catch (Exception e) {
            // A bad index or a failed player leaves isRingOn false, so the next loud poll tries to
            // start the ringtone again.
            e.printStackTrace();
        }
    }

    private void turnOffRing() {
        mediaPlayer.stop();
        mediaPlayer.release();
        // Clearing the static field lets the next turnOnRing create a fresh player.
        mediaPlayer = null;
        isRingOn = false;
    }

    private void turnOnFlash() {
        if (!isFlashOn) {
            // getCamera sets camera and params together, so either one being null means no camera
            // was opened; isFlashOn is left unchanged.
            if (camera == null || params == null) {
                return;
            }

            // The parameters are read again from the camera before the mode is changed.
            params = camera.getParameters();
            params.setFlashMode(Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
            camera.startPreview();
            isFlashOn = true;
        }

    }

    private void turnOffFlash() {
        if (isFlashOn) {
            if (camera == null || params == null) {
                return;
            }

            params = camera.getParameters();
            params.setFlashMode(Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            camera.stopPreview();
            isFlashOn = false;
        }


    }

    private void getCamera() {
        if (camera == null) {
            try {
                // Camera.open throws a RuntimeException when no camera can be opened; it is
                // ignored, which leaves camera null.
                camera = Camera.open();
                params = camera.getParameters();
            } catch (RuntimeException e) {
            }
        }
    }


    public void loadRingtones() {

        RingtoneManager manager = new RingtoneManager(this);
        manager.setType(RingtoneManager.TYPE_RINGTONE);
        Cursor cursor = manager.getCursor();

        while (cursor.moveToNext()) {

            String ringtoneTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            // Each URI is the row's collection URI, then "/", then the row's id.
            ringtonesUri.add(Uri.parse(cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + cursor.getString(RingtoneManager.ID_COLUMN_INDEX)));

            ringtonesNames.add(ringtoneTitle);

        }
        cursor.close();


    }


}
