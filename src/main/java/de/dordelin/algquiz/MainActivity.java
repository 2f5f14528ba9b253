/*
 * Hosts a full-screen WebView that runs the quiz page from the app's assets and bridges it to
 * native services. The page calls the object registered as "JSI" to show ads, start purchases,
 * open store pages, read or delete preference entries and log finished levels. Native code answers
 * by running functions on the page's gl_native object, such as bought, adClosed and rewardVideo.
 * onCreate sets up the view, the billing controller and both ad kinds and tries to show an
 * interstitial at once. onDestroy closes the billing connection.
 */
package de.dordelin.algquiz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MainActivity   extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    public WebView appView;
    private MyJavascriptInterface jsi;
    private BillingController mBillingController;
    public InterstitialAd mInterstitialAd;
    public RewardedAd mRewardedAd;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Ad unit ids used for the interstitial and for every rewarded ad created by
     * createAndLoadRewardedAd.
     */
    public String mInterstitialAdUnitId="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public String mRewardedAdUnitId="ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";


    public class MyJavascriptInterface {
        Context mContext;


        MyJavascriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showAd() {
            showInterstitialAd();
            Log.d(TAG,"showAddView");
        }
        @JavascriptInterface
        public void closeApp() {
            // Sends the whole task to the background instead of finishing the activity, so this
            // call does not trigger onDestroy.
            moveTaskToBack(true);
        }
        @JavascriptInterface
        public void openGooglePlay(String id) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(("market://details?id=de.dordelin."+id)));
            startActivity(i);
        }
        @JavascriptInterface
        public void buy(String sku) {
            Log.d(TAG,"buy: "+sku);
            mBillingController.initiateBillingFlow(sku);
        }

        @JavascriptInterface
        public void reloadWebView() {
            System.out.println("reloadWebView");
            Intent intent = new Intent(MainActivity.this.getBaseContext(), MainActivity.class);
            MainActivity.this.startActivity(intent);

        }

        @JavascriptInterface
        public void loadRewardedVideo() {
            showRewardedAd();
        }

        @JavascriptInterface
        public String getSpEntry(String key) {
            SharedPreferences sp=getSharedPreferences("algQuizPreferences",
                    MODE_PRIVATE);
            Log.d(TAG,"Get: getSpEntry: "+key+" // "+sp.getString(key,"not there"));
            return sp.getString(key, null);
        }

        @JavascriptInterface
        public void deleteSpEntry(String key) {
            SharedPreferences sp=getSharedPreferences("algQuizPreferences",
                    MODE_PRIVATE);
            SharedPreferences.Editor editor= sp.edit();
            editor.remove(key);
            editor.apply();
        }

        @JavascriptInterface
        public void levelCompleted(String levelName) {
            Bundle bundle = new Bundle();
            bundle.putString("level", levelName);
            mFirebaseAnalytics.logEvent("level_completed", bundle);


        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws, so the window
        // setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window win = getWindow();
        win.setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        win.setSoftInputMode(4194304);
        setContentView(R.layout.activity_main);

        appView = findViewById(R.id.algView);
        getSupportActionBar().hide();
        // JavaScript, DOM storage and file access let the asset page run its scripts and load
        // sibling asset files.
        appView.getSettings().setJavaScriptEnabled(true);
        appView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        appView.getSettings().setDomStorageEnabled(true);
        appView.getSettings().setAllowFileAccess(true);
        appView.getSettings().setAllowFileAccessFromFileURLs(true);
        appView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        //MediaPlayer wird so evtl. autostart
        appView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        appView.setWebChromeClient(new WebChromeClient());
        jsi = new MyJavascriptInterface(getApplicationContext());
        // The interface is registered before loadUrl so the page already finds JSI when its
        // scripts run.
        appView.addJavascriptInterface(jsi, "JSI");
        appView.requestFocus(View.FOCUS_DOWN | View.FOCUS_UP);

        appView.loadUrl("file:///android_asset/index.html");


        // Created after the page starts loading; its purchase callbacks reach the page through
        // boughtItem.
        mBillingController=new BillingController(this);


        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        MobileAds.setAppMuted(true);


        // Loaded once here and reloaded after every close, so each show uses a freshly loaded ad.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(mInterstitialAdUnitId);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                Log.d(TAG, "adView closed");
                // Tells the page the ad closed before requesting the next ad.
                appView.loadUrl("javascript:gl_native.adClosed()");
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(TAG, "ad failed to load"+ ": " + errorCode);
            }
        });

            // The thread only calls showInterstitialAd, which posts back to the UI thread. If
            // loading has not finished by then, the page's showFlizzAd fallback runs instead.
            new Thread() {
                @Override
                public void run() {
                    showInterstitialAd();
                }
            }.start();


            // First rewarded ad, replaced by a new one after each close.
            mRewardedAd=createAndLoadRewardedAd();






    }

    /**
     * A RewardedAd is shown at most once, so a new one is created and loaded for each use. Both
     * load callbacks are empty, so a failed load shows up only later as isLoaded returning false.
     */
    public RewardedAd createAndLoadRewardedAd() {
        RewardedAd rewardedAd = new RewardedAd(this, mRewardedAdUnitId);
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load.
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }


    /**
     * Reports a purchase to the page by inserting both values between single quotes in a
     * javascript: URL; if either value is null, nothing is sent and the case is only logged.
     */
    public void boughtItem(String item, String orderId) {
        if (item!=null && orderId!=null){
            Log.d(TAG,"boughtItem "+item+ " with orderId: "+orderId);
            // For example, item pack1 with order id A1 runs gl_native.bought('pack1','A1');.
            appView.loadUrl("javascript:gl_native.bought('"+item  +"','" + orderId+"');");
            }
        else{
            Log.d(TAG,"boughtItem sku und/oder orderid ist null");
        }
    }

    /**
     * Both the ad and the WebView are touched on the UI thread, whichever thread calls this: the
     * bridge thread or the startup thread.
     */
    private void showInterstitialAd()
    {

        runOnUiThread( new Runnable(){
            public void run() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    Log.d(TAG,"showAddView");
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                    // With no interstitial ready, the page is asked to show its own ad instead.
                    appView.loadUrl("javascript:gl_native.showFlizzAd();");
                }
            }});

    }

    private void showRewardedAd()
    {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mRewardedAd.isLoaded()) {
                    RewardedAdCallback adCallback = new RewardedAdCallback() {
                        @Override
                        public void onRewardedAdOpened() {
                            // Ad opened.
                        }

                        @Override
                        public void onRewardedAdClosed() {
                            // Ad closed.
                            mRewardedAd=createAndLoadRewardedAd();
                        }

                        @Override
                        public void onUserEarnedReward(RewardItem reward) {
                            // User earned reward.
                            appView.loadUrl("javascript:gl_native.rewardVideo()");
                        }

                        @Override
                        public void onRewardedAdFailedToShow(int errorCode) {
                            // Ad failed to display
                        }
                    };
                    mRewardedAd.show(MainActivity.this, adCallback);

                    Log.d(TAG,"rewarded Ad is shown");
                } else {
                    // Without a loaded ad, the page shows its own modal and gets rewardVideo
                    // immediately, so the reward is granted without a video.
                    appView.loadUrl("javascript:gl_modal.showModal('#modalFlizz');");
                    appView.loadUrl("javascript:gl_native.rewardVideo()");
                    Log.d("TAG", "The rewarded Ad has not been loaded yet.");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        appView.loadUrl("javascript:gl_native.doBackFromNative();");
    }

    @Override
    protected void onDestroy() {
        // Ends the billing connection before the activity is torn down.
        mBillingController.endConnection();
        super.onDestroy();
    }

}
