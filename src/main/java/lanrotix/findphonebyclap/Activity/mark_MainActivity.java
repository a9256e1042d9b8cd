/*
 * Main screen that turns clap listening on and off and opens the settings and info screens. The
 * on/off state is saved under the mark_Utill.screen key in package-named shared preferences.
 * Turning it on starts mark_SensorService and turning it off stops it, with the visible buttons
 * and the listen image swapped to match. Two interstitial ads run beside this. An AdMob ad is
 * created once in onCreate and loaded again after each close. A Facebook ad is rebuilt on every
 * resume, and a 2000 ms delayed show is posted until one Facebook ad has been dismissed; pausing
 * cancels that post.
 */
package lanrotix.findphonebyclap.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import lanrotix.findphonebyclap.R;
import lanrotix.findphonebyclap.Service.mark_SensorService;
import lanrotix.findphonebyclap.Service.mark_Utill;

public class mark_MainActivity extends Activity {
    Button buttonOff;
    Button buttonOn;
    ImageView info,imageViewSetting;
    ImageView listenImageView;
    /**
     * Read only in onCreate to choose which controls start visible; the click handlers change the
     * views and preferences but not this field.
     */
    boolean ClapOnOff = false;
    /**
     * Static, and reassigned in each onCreate before any listener can run, so every handler writes
     * through the current instance's preferences.
     */
    private static SharedPreferences sharedPreferences;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
    private InterstitialAd interstitialAdFB;
    /**
     * Becomes true once a Facebook interstitial is dismissed; from then on onResume stops posting
     * the delayed show for this activity instance.
     */
    private boolean flag = false;
    /**
     * Created during field initialisation, so it posts to the looper of the thread that builds the
     * activity, and the runnable runs there.
     */
    Handler handler = new Handler();

    /**
     * Delayed ad attempt posted from onResume. It is removed on pause, and once a Facebook
     * interstitial has been dismissed.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            showDelayedFBInterstitial();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark__main);

        // Must run before loadAdmobAd, which dereferences mInterstitialAdMob.
        mInterstitialAdMob = createAdmobInterstitial();
        loadAdmobAd();

        info = (ImageView) findViewById(R.id.info);
        buttonOff = (Button) findViewById(R.id.ImageViewOff);
        buttonOn = (Button) findViewById(R.id.ImageViewOn);
        imageViewSetting = (ImageView) findViewById(R.id.imageViewSetting);
        listenImageView = (ImageView) findViewById(R.id.listenImageView);
        sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        // When nothing has been saved yet, the default is mark_Utill.screenflag.
        ClapOnOff = sharedPreferences.getBoolean(mark_Utill.screen, mark_Utill.screenflag);
        if (ClapOnOff) {
            buttonOn.setVisibility(View.GONE);
            buttonOff.setVisibility(View.VISIBLE);
            listenImageView.setVisibility(View.VISIBLE);
        } else {
            buttonOn.setVisibility(View.VISIBLE);
            buttonOff.setVisibility(View.GONE);
            listenImageView.setVisibility(View.GONE);
        }

        imageViewSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mark_MainActivity.this, mark_SettingActivity.class));
                // The ad only appears if a load has finished; a tap before that opens the settings
                // screen with no ad.
                showAdmobInterstitial();
            }
        });

        buttonOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonOn.setVisibility(View.INVISIBLE);
                buttonOn.setVisibility(View.GONE);
                buttonOff.setVisibility(View.VISIBLE);
                listenImageView.setVisibility(View.VISIBLE);
                // commit writes to storage before returning, so the new state is saved before the
                // service is started.
                sharedPreferences.edit().putBoolean(mark_Utill.screen, true).commit();
                startService(new Intent(mark_MainActivity.this, mark_SensorService.class));
                showFBInterstitial();
            }
        });

        buttonOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonOn.setVisibility(View.VISIBLE);
                // The Off button becomes INVISIBLE and keeps its layout space, whereas onCreate
                // hides it with GONE.
                buttonOff.setVisibility(View.INVISIBLE);
                listenImageView.setVisibility(View.GONE);
                sharedPreferences.edit().putBoolean(mark_Utill.screen, false).commit();
                stopService(new Intent(mark_MainActivity.this, mark_SensorService.class));
                showAdmobInterstitial();
            }
        });

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mark_MainActivity.this, WorksActivity.class));
                showAdmobInterstitial();
            }
        });
    }

    private com.google.android.gms.ads.InterstitialAd createAdmobInterstitial() {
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
                // Loads the next ad once one closes, so isLoaded is false until that request
                // completes.
                loadAdmobAd();
            }
        });

        return interstitialAd;
    }

    private void loadAdmobAd() {
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }

    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    private void loadFBInterstitialAd() {
        // A fresh Facebook ad object replaces the previous one on each resume. Its dismissed
        // callback reloads whatever object the field holds at that moment.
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
                // The dismissed ad is reloaded, and any pending delayed show is cancelled so it
                // cannot appear straight after.
                interstitialAdFB.loadAd();
                handler.removeCallbacks(runnable);
                flag = true;
            }
        });
        interstitialAdFB.loadAd();
    }

    private void showFBInterstitial() {
        // Shown right after listening is turned on, and only if the current Facebook ad has
        // finished loading.
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    private void showDelayedFBInterstitial() {
        // Same loaded check as showFBInterstitial, reached through the delayed runnable.
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFBInterstitialAd();
        // Example: the screen resumes, the ad is requested, and 2000 ms later it shows only if
        // loading has finished by then; otherwise nothing shows on that resume.
        if (!flag) {
            handler.postDelayed(runnable, 2000);
        }
    }

    @Override
    protected void onPause() {
        // The delayed show is posted again on resume, so none shows over another screen.
        handler.removeCallbacks(runnable);
        super.onPause();
    }
}
