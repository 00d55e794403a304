/*
 * Splash screen that starts Mobile Ads, begins loading an interstitial and, when online, native
 * ads, and animates its title views. After a delay it either shows the interstitial or opens
 * StartActivity_main. The interstitial, its request, the countdown timer, the ad counter and the
 * native-ad containers are static, so they outlive this activity, which finishes once it hands
 * off. The delay is 4000 ms when a network is reachable and 2200 ms otherwise. Back, home and
 * recent-apps presses end the whole process.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Static so a loaded ad survives this activity finishing; onAdClosed requests a new one after
     * each showing.
     */
    public static InterstitialAd interstitial;
    ImageView splashImageView;
    /**
     * Incremented each time the interstitial is closed through the listener set in onCreate.
     */
    public static int adCount;
    /**
     * False while mCountDownTimer is ticking and true once a 45 s run finishes; as a static
     * boolean it starts false.
     */
    public static boolean timeCompleted;
    int splashDelay;
    DisplayMetrics displayMetrics;
    TextView titleTextView, subtitleTextView;
    /**
     * Number of ads requested in the single batch call in loadNativeAds.
     */
    public static final int NUMBER_OF_ADS = 5;
    public static AdRequest adRequest;
    public static CountDownTimer mCountDownTimer;
    public static List<UnifiedNativeAd> unifiedNativeAds = new ArrayList<>();
    /**
     * Fixed slot order: 0 launch, 1 gallery, 2 share, 3 progress, 4 shareNativeAds1. Index-based
     * readers depend on this order, not on the order the loads are started.
     */
    public static ArrayList<NativeAds> nativeAdsList;
    NativeAds launchNativeAds,progressNativeAds,galleryNativeAds,shareNativeAds,shareNativeAds1;
    int screenWidth;

    /**
     * Requests NUMBER_OF_ADS (5) native ads in one batch, and each ad that arrives is appended to
     * the static unifiedNativeAds list. Failures are ignored, so the list can end up with fewer
     * than five entries.
     */
    private void loadNativeAds() {

        AdLoader.Builder builder = new AdLoader.Builder(this, this.getString(R.string.admob_content_unit_id));
        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        unifiedNativeAds.add(unifiedNativeAd);
                    }
                });
        AdLoader adLoader = builder.withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                    }
                }).build();
        adLoader.loadAds(new AdRequest.Builder().build(), NUMBER_OF_ADS);
    }

    /**
     * Creates all five empty slots before any per-slot load starts, so every load callback has a
     * non-null target. Each slot's flag turns true only when its own ad arrives.
     */
    private void loadNativeAdSlots(){

        nativeAdsList = new ArrayList<>();
        launchNativeAds = new NativeAds();
        nativeAdsList.add(launchNativeAds);

        galleryNativeAds = new NativeAds();
        nativeAdsList.add(galleryNativeAds);

        shareNativeAds = new NativeAds();
        nativeAdsList.add(shareNativeAds);

        progressNativeAds = new NativeAds();
        nativeAdsList.add(progressNativeAds);

        shareNativeAds1 = new NativeAds();
        nativeAdsList.add(shareNativeAds1);

        loadNativeAdForLaunchActivity();
        loadNativeAdForGalleryActivity();
        loadNativeAdForShareActivity();
        loadNativeAdForShareActivity1();
        loadNativeAdForProgressActivity();

    }

    /**
     * One loader per slot: on success the ad is stored in launchNativeAds and its flag is set. Any
     * exception while building or requesting is printed and swallowed, so the other slot loads
     * still run.
     */
    private void loadNativeAdForLaunchActivity() {
        try {
            AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(getApplicationContext(), getString(R.string.admob_content_unit_id));
            adLoaderBuilder.forUnifiedNativeAd((UnifiedNativeAd ad) ->
            {
                launchNativeAds.setUnifiedNativeAppAd(ad);
                launchNativeAds.setUnifiedNativeAppAdLoaded();
            });
            adLoaderBuilder.build().loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Same pattern as the launch loader, filling galleryNativeAds.
     */
    private void loadNativeAdForGalleryActivity() {
        try {
            AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(getApplicationContext(), getString(R.string.admob_content_unit_id));
            adLoaderBuilder.forUnifiedNativeAd((UnifiedNativeAd ad) ->
            {
                galleryNativeAds.setUnifiedNativeAppAd(ad);
                galleryNativeAds.setUnifiedNativeAppAdLoaded();
            });
            adLoaderBuilder.build().loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Same pattern, filling shareNativeAds.
     */
    private void loadNativeAdForShareActivity() {
        try {
            AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(getApplicationContext(), getString(R.string.admob_content_unit_id));
            adLoaderBuilder.forUnifiedNativeAd((UnifiedNativeAd ad) ->
            {
                shareNativeAds.setUnifiedNativeAppAd(ad);
                shareNativeAds.setUnifiedNativeAppAdLoaded();
            });
            adLoaderBuilder.build().loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Same pattern, filling progressNativeAds.
     */
    private void loadNativeAdForProgressActivity() {
        try {
            AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(getApplicationContext(), getString(R.string.admob_content_unit_id));
            adLoaderBuilder.forUnifiedNativeAd((UnifiedNativeAd ad) ->
            {
                progressNativeAds.setUnifiedNativeAppAd(ad);
                progressNativeAds.setUnifiedNativeAppAdLoaded();
            });
            adLoaderBuilder.build().loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    /**
     * Same pattern, filling shareNativeAds1.
     */
    private void loadNativeAdForShareActivity1() {
        try {
            AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(getApplicationContext(), getString(R.string.admob_content_unit_id));
            adLoaderBuilder.forUnifiedNativeAd((UnifiedNativeAd ad) ->
            {
                shareNativeAds1.setUnifiedNativeAppAd(ad);
                shareNativeAds1.setUnifiedNativeAppAdLoaded();
            });
            adLoaderBuilder.build().loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen width in pixels, taken from the default display's metrics.
        screenWidth = displayMetrics.widthPixels;

        titleTextView = findViewById(R.id.an1);
        subtitleTextView = findViewById(R.id.an3);
        // Final so the ad listener and the delayed runnable below can both call stopWatch on it
        // when the splash hands off.
        final HomeWatcher homeWatcher = new HomeWatcher(this);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Stored in the static adRequest and used for the first interstitial load; later loads
        // build a new request each time.
        adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build();

        interstitial = new InterstitialAd(this);

        interstitial.setAdUnitId(getString(R.string.interstitial));

        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // When the interstitial was shown, closing it is the hand-off point: open the main
                // screen, finish the splash, then stop watching home presses.
                startActivity(new Intent(SplashScreenActivity.this, StartActivity_main.class));
                finish();
                homeWatcher.stopWatch();

                // The 45 s window starts only after an ad has been closed, and the next
                // interstitial is requested with a fresh AdRequest.
                adCount++;
                mCountDownTimer.start();

                adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build();

                interstitial.loadAd(adRequest);

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                // A failed load is requested again right away. If the delayed runnable runs before
                // any load succeeds, isLoaded() is false and it moves on without the ad.
                adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build();

                interstitial.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded() {
            }

        });

        // Runs 45000 ms with 50 ms ticks, so timeCompleted stays false for about 45 s after each
        // start and becomes true in onFinish. It is only started from onAdClosed, which can only
        // happen after the delayed runnable shows the ad, so this field is assigned by then.
        mCountDownTimer = new CountDownTimer(45000, 50) {
            @Override
            public void onTick(long l) {
                timeCompleted = false;
            }

            @Override
            public void onFinish() {
                timeCompleted = true;
            }
        };


        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as offline. Connectivity decides both whether native ads
        // are requested and how long the splash stays up.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {

            try {

                // The slots must exist before their loaders run, so loadNativeAdSlots comes first.
                // A throw from either call is printed, and the splash still proceeds.
                loadNativeAdSlots();
                loadNativeAds();
            } catch (Exception e) {
                e.printStackTrace();
            }

            splashDelay = 4000;
        }else {

            splashDelay = 2200;
        }


        // Runs on the main thread after splashDelay. It shows the interstitial if one has loaded;
        // otherwise it opens StartActivity_main directly. When the ad is shown, the hand-off
        // happens in onAdClosed instead.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                if (interstitial.isLoaded()) {
                    interstitial.show();
                } else {

                    startActivity(new Intent(SplashScreenActivity.this, StartActivity_main.class));
                    finish();
                    homeWatcher.stopWatch();
                }
            }
        }, splashDelay);


        homeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {

                // Pressing home during the splash kills the process with System.exit(0) instead of
                // leaving it in the background.
                System.exit(0);


            }

            @Override
            public void onRecentAppPressed() {

                // Recent-apps presses end the process the same way.
                System.exit(0);


            }
        });

        try {
            // Registration failures are printed and ignored, and the splash then runs without
            // home-press handling.
            homeWatcher.startWatch();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The title and subtitle each get their own animation, asset font and text color, and
        // share a shadow of radius 2 offset by 1 px in both directions.
        Animation titleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sils);
        titleTextView.startAnimation(titleAnimation);
        Typeface type_title = Typeface.createFromAsset(getAssets(), "fonts/fnn3.ttf");
        titleTextView.setTypeface(type_title);
        titleTextView.setTextColor(Color.parseColor("#ffffff"));
        titleTextView.setShadowLayer(2f, 1f, 1f, Color.parseColor("#FFE700"));

        Animation subtitleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sirs);
        subtitleTextView.startAnimation(subtitleAnimation);
        Typeface type_subtitle = Typeface.createFromAsset(getAssets(), "fonts/f10.ttf");
        subtitleTextView.setTypeface(type_subtitle);
        subtitleTextView.setShadowLayer(2f, 1f, 1f, Color.parseColor("#FFE700"));
        subtitleTextView.setTextColor(Color.parseColor("#FF9800"));

        splashImageView = findViewById(R.id.splash_image);
        splashImageView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down));
    }

    @Override
    public void onBackPressed() {

        // Back ends the process outright, so the pending delayed hand-off never opens the main
        // screen.
        System.exit(0);

    }
}
