package lanrotix.findphonebyclap.Service;

import android.media.MediaRecorder;

/**
 * Microphone level meter for mark_SensorService. It records from the microphone into /dev/null,
 * so nothing is stored, and reports the peak since the last reading, scaled so that the
 * service's threshold of 8 means a loud clap (full scale 32767 gives about 12).
 */
public class mark_SoundMeter {
    private MediaRecorder mRecorder = null;

    /**
     * Starts recording unless it is already recording: the service calls this twice.
     */
    public void start() {
        if (mRecorder != null) {
            return;
        }
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile("/dev/null");
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        }
    }

    public void stop() {
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * The recorder's peak since the last call divided by 2700; 0 while not recording.
     */
    public double getAmplitude() {
        if (mRecorder == null) {
            return 0;
        }
        return mRecorder.getMaxAmplitude() / 2700.0;
    }
}
