/*
 * Settings screen for the alert sound, volume, audio switch and flash switch, each saved under a
 * mark_Utill key in package-named shared preferences. The available ringtones are read once into
 * two parallel lists, and the chosen list index is what gets saved. Releasing the volume bar
 * applies the saved level to the music stream and loops a preview of the chosen ringtone in a
 * static MediaPlayer. The stop icon, the back paths, a new drag and a ringtone pick stop that
 * preview, and onDestroy releases it. Ads follow the same scheme as the main screen, with AdMob on
 * flash toggles and a Facebook ad on back and after a 2500 ms delay on resume.
 */
package lanrotix.findphonebyclap.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import lanrotix.findphonebyclap.R;
import lanrotix.findphonebyclap.Service.mark_Utill;

import java.util.ArrayList;
import java.util.List;

public class mark_SettingActivity extends Activity {
    TextView textViewRingTone;
    SeekBar seekbarVolume;
    ImageView ImageViewBack, iv_stop;
    CheckBox CheckBoxVolume, CheckBoxFlash;
    /**
     * Last bar progress, raised to at least 2. Its initial 100 is also the default when no VOLUME
     * is saved.
     */
    public static int soundRange = 100;
    /**
     * Index of the chosen ringtone in ringtoneList, or -1 when none has been saved.
     */
    public static int pos = -1;
    /**
     * loadRingtones fills both lists together, so index i in each refers to the same ringtone.
     * The saved ringTone preference is such an index.
     */
    private List<Uri> ringtonesUri = new ArrayList<Uri>();
    private List<String> ringtoneList = new ArrayList<String>();
    SharedPreferences sharedPreferences;
    /**
     * Static, so one preview player is shared across instances of this screen.
     */
    static MediaPlayer mediaPlayer;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
    private InterstitialAd interstitialAdFB;
    private boolean flag = false;
    Handler handler = new Handler();

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            showDelayedFBInterstitial();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mark_activity_settings);

        mInterstitialAdMob = createAdmobInterstitial();
        loadAdmobAd();

        sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        textViewRingTone = (TextView) findViewById(R.id.textViewRingTone);
        seekbarVolume = (SeekBar) findViewById(R.id.seekbarVolume);

        CheckBoxVolume = (CheckBox) findViewById(R.id.CheckBoxVolume);
        CheckBoxFlash = (CheckBox) findViewById(R.id.CheckBoxFlash);
        ImageViewBack = (ImageView) findViewById(R.id.ImageViewBack);
        iv_stop = (ImageView) findViewById(R.id.iv_stop);

        // Must run before the saved index is checked against ringtoneList.size().
        loadRingtones();
        pos = sharedPreferences.getInt(mark_Utill.ringTone, -1);

        // A saved index beyond the current list, for example 9 with only 6 ringtones, leaves the
        // label as the layout set it.
        if (pos != -1 && pos < ringtoneList.size()) {
            textViewRingTone.setText(ringtoneList.get(pos));
        }

        iv_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
            }
        });

        textViewRingTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mark_SettingActivity.this);
                View convertView = getLayoutInflater().inflate(R.layout.mark_ringtonelistitem, null);
                alertDialog.setView(convertView);
                final AlertDialog dialog = alertDialog.create();
                ListView listViewRingTone = (ListView) convertView.findViewById(R.id.listViewRingTone);
                // The adapter is backed by ringtoneList itself, so a tapped position is the same
                // index used for ringtonesUri.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mark_SettingActivity.this, android.R.layout.simple_list_item_1, ringtoneList);
                listViewRingTone.setAdapter(adapter);
                dialog.show();

                listViewRingTone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                        }
                        // The position is saved as the ringtone index that the preview and other
                        // readers of mark_Utill.ringTone use.
                        sharedPreferences.edit().putInt(mark_Utill.ringTone, position).commit();
                        textViewRingTone.setText((String) parent.getItemAtPosition(position));
                        pos = position;
                        dialog.dismiss();
                    }
                });
            }
        });

        // With nothing saved, the switch state comes from mark_Utill.audioFlag.
        if (sharedPreferences.getBoolean(mark_Utill.Audio, mark_Utill.audioFlag)) {
            CheckBoxVolume.setChecked(true);
            CheckBoxVolume.setButtonDrawable(R.drawable.settingon);
        } else {
            CheckBoxVolume.setChecked(false);
            CheckBoxVolume.setButtonDrawable(R.drawable.settingoff);
        }

        CheckBoxVolume.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches store isChecked; only the drawable differs.
                if (isChecked) {
                    CheckBoxVolume.setButtonDrawable(R.drawable.settingon);
                    sharedPreferences.edit().putBoolean(mark_Utill.Audio, isChecked).commit();
                } else {
                    CheckBoxVolume.setButtonDrawable(R.drawable.settingoff);
                    sharedPreferences.edit().putBoolean(mark_Utill.Audio, isChecked).commit();
                }
            }
        });

        // With nothing saved, the switch state comes from mark_Utill.flashFlag.
        if (sharedPreferences.getBoolean(mark_Utill.Flash, mark_Utill.flashFlag)) {
            CheckBoxFlash.setChecked(true);
            CheckBoxFlash.setButtonDrawable(R.drawable.settingon);
        } else {
            CheckBoxFlash.setChecked(false);
            CheckBoxFlash.setButtonDrawable(R.drawable.settingoff);
        }

        CheckBoxFlash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Tries the AdMob ad on every flash toggle, before the new state is saved.
                showAdmobInterstitial();
                if (isChecked) {
                    CheckBoxFlash.setButtonDrawable(R.drawable.settingon);
                    sharedPreferences.edit().putBoolean(mark_Utill.Flash, isChecked).commit();
                } else {
                    CheckBoxFlash.setButtonDrawable(R.drawable.settingoff);
                    sharedPreferences.edit().putBoolean(mark_Utill.Flash, isChecked).commit();
                }
            }
        });

        // The bar spans the music stream's volume indexes, which the stored VOLUME value is.
        seekbarVolume.setMax(((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // The progress is clamped to the bar's range. Example: with a stream maximum of 15 and no
        // saved value, the default 100 shows as 15. This call comes before the listener is set, so
        // it writes nothing back.
        seekbarVolume.setProgress(sharedPreferences.getInt(mark_Utill.VOLUME, soundRange));
        seekbarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                AudioManager am =
                        (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // Reads the level that onProgressChanged has already saved, falling back to the
                // stream maximum. Flags 0 means no system volume UI is shown.
                am.setStreamVolume(AudioManager.STREAM_MUSIC,
                        sharedPreferences.getInt(mark_Utill.VOLUME, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
                try {
                    Uri ringtone;
                    int ring = sharedPreferences.getInt(mark_Utill.ringTone, -1);
                    // -1 means no choice, so the default ringtone plays. Otherwise the index goes
                    // into ringtonesUri; an out-of-range index throws, is caught below, and no
                    // preview plays.
                    if (ring == -1) {
                        ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    } else {
                        ringtone = ringtonesUri.get(ring);
                    }
                    // The previous preview is released before a new one takes its place. create
                    // returns null when the URI cannot be prepared. Looping keeps the preview
                    // going until stop, back, a new drag, a new ringtone pick, or the screen's end.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = MediaPlayer.create(getApplicationContext(), ringtone);
                    if (mediaPlayer != null) {
                        mediaPlayer.setLooping(true);
                        mediaPlayer.start();
                    }
                } catch (Exception e) {
                    // Any failure, such as an out-of-range ringtone index, is only printed, and
                    // the screen carries on without a preview.
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A stopped player is never restarted; the next touch release releases it and
                // creates a new one.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so any progress change is saved. Example: dragging to 0 or
                // 1 saves 2, and dragging to 5 saves 5. The bar can show 0 while 2 is stored.
                soundRange = progress;
                if (soundRange <= 2) {
                    soundRange = 2;
                }
                sharedPreferences.edit().putInt(mark_Utill.VOLUME, soundRange).commit();
            }
        });

        ImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer != null) {
                    // Stops the preview and finishes directly, without the Facebook ad the back
                    // key tries.
                    mediaPlayer.stop();
                }
                finish();
            }
        });
    }

    public void onBackPressed() {
        // The default back handling runs first and starts finishing the screen, then the preview
        // is stopped and the Facebook ad is tried.
        super.onBackPressed();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        showFBInterstitial();
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            // Releasing and clearing the static reference means the next instance's null checks
            // see no player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    public void loadRingtones() {
        // Reads the system's ringtone-type sounds through a RingtoneManager cursor, in cursor
        // order.
        RingtoneManager manager = new RingtoneManager(this);
        manager.setType(RingtoneManager.TYPE_RINGTONE);
        Cursor cursor = manager.getCursor();
        while (cursor.moveToNext()) {
            String ringtoneTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            String baseUri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
            String ringtoneID = cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
            // Each URI is the base URI joined to the row id with "/". Example: base "X" and id "7"
            // give "X/7". The title goes in at the same index.
            ringtonesUri.add(Uri.parse(baseUri + "/" + ringtoneID));
            ringtoneList.add(ringtoneTitle);
        }
    }

    private void loadFBInterstitialAd() {
        // Rebuilt on each resume; the dismissed callback reloads the object the field holds at
        // that time.
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                return;
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                return;
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                return;
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                return;
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The dismissed ad is reloaded, any pending delayed show is cancelled, and flag
                // stops later resumes from posting one.
                interstitialAdFB.loadAd();
                handler.removeCallbacks(runnable);
                flag = true;
            }
        });
        interstitialAdFB.loadAd();
    }

    private void showDelayedFBInterstitial() {
        // Runs from the delayed runnable and shows nothing unless loading has finished.
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    private void showFBInterstitial() {
        // Called from onBackPressed, with the same loaded check.
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFBInterstitialAd();
        // Example: 2500 ms after resuming the Facebook ad shows if it has loaded. Once one has
        // been dismissed, flag is true and nothing more is posted.
        if (!flag) {
            handler.postDelayed(runnable, 2500);
        }
    }

    @Override
    protected void onPause() {
        // The delayed show is posted again on resume, so none shows over another screen.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    private com.google.android.gms.ads.InterstitialAd createAdmobInterstitial() {
        // Created once in onCreate. Its close handler requests the next ad, so it can only be
        // shown again after that load completes.
        com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }
        });

        return interstitialAd;
    }

    /**
     * Depends on createAdmobInterstitial having set mInterstitialAdMob first.
     */
    private void loadAdmobAd() {
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }

    private void showAdmobInterstitial() {
        // A toggle made before any load has finished shows no ad.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }
}
