/*
 * Runs MainActivity under Robolectric and checks its window setup, its back key, and the bridge
 * object it exposes to the WebView page as "JSI", covering billing, ads and analytics. The billing
 * store lives in BillingClient's static PRODUCTS, PAID and OWNED collections, so each test fills
 * them before launching. launch builds the activity fully, then settle lets work that hops between
 * background threads and main-thread posts finish. Results are read back from the last URL the
 * WebView loaded, the "algQuizPreferences" SharedPreferences, the owned purchases, and the log.
 */
package de.dordelin.algquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    /**
     * Set only by launch, so it stays null in tests that build the activity themselves.
     */
    private MainActivity.MyJavascriptInterface jsi;

    /**
     * The store collections are static and outlive a test, so they are emptied first; the order
     * counter is not, so order ids keep rising across tests.
     */
    @Before
    public void emptyStore() {
        BillingClient.PRODUCTS.clear();
        BillingClient.PAID.clear();
        BillingClient.OWNED.clear();
    }

    /** Launches MainActivity and lets the threads it starts and what they post run. */
    private void launch() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cast to the activity's own bridge type so tests can call its methods directly rather
        // than through page JavaScript.
        jsi = (MainActivity.MyJavascriptInterface) shadowOf(activity.appView).getJavascriptInterface("JSI");
        settle();
    }

    /**
     * Each round joins background threads, then runs the main-thread tasks that are due. Three
     * rounds cover a chain of thread, post, thread up to that depth. Delayed posts such as ad
     * loads stay queued until the clock moves.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            joinThreads();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the threads the app starts, which keep their default names. */
    private static void joinThreads() throws InterruptedException {
        // Joins every live thread with a default "Thread-" name, not just the app's. The 5000 ms
        // cap keeps a stuck thread from hanging the test.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-")) {
                thread.join(5000);
            }
        }
    }

    private static void loadAds() {
        // Moves the main-looper clock forward by one load time, so every ad load requested so far
        // completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdRequest.LOAD_MILLIS));
    }

    private String lastUrl() {
        return shadowOf(activity.appView).getLastLoadedUrl();
    }

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("algQuizPreferences", Context.MODE_PRIVATE);
    }

    private static List<Purchase> owned() {
        // A fresh client with no listener is enough here, because queryPurchases reads the shared
        // OWNED map.
        return BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build()
                .queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }

    @Test
    public void startsFullScreenOnThePageWithTheBridge() {
        // Only create() runs, so this checks the state right after onCreate.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse(activity.getSupportActionBar().isShowing());
        WebSettings settings = activity.appView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertEquals("file:///android_asset/index.html", shadowOf(activity.appView).getLastLoadedUrl());
        assertNotNull(shadowOf(activity.appView).getJavascriptInterface("JSI"));
    }

    @Test
    public void preferencesAreReadAndDeleted() throws InterruptedException {
        launch();
        // Writes to the same preferences file the bridge reads, so getSpEntry sees the value.
        preferences().edit().putString("p_pack1", "x").apply();
        assertEquals("x", jsi.getSpEntry("p_pack1"));
        jsi.deleteSpEntry("p_pack1");
        assertNull(jsi.getSpEntry("p_pack1"));
    }

    @Test
    public void openGooglePlayViewsTheApp() throws InterruptedException {
        launch();
        jsi.openGooglePlay("flizz");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The bridge prefixes the given app name with the package path, so "flizz" becomes id
        // de.dordelin.flizz.
        assertEquals(Uri.parse("market://details?id=de.dordelin.flizz"), intent.getData());
    }

    @Test
    public void reloadWebViewStartsMainActivityAgain() throws InterruptedException {
        launch();
        jsi.reloadWebView();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closeAppMovesTheTaskToTheBack() throws InterruptedException {
        launch();
        jsi.closeApp();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void backKeyGoesToThePage() throws InterruptedException {
        launch();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The back press reaches the page as a javascript: URL rather than closing the activity.
        assertEquals("javascript:gl_native.doBackFromNative();", lastUrl());
    }

    // Billing

    @Test
    public void pricesAreStored() throws InterruptedException {
        BillingClient.PRODUCTS.put("pack1", "0,99 €");
        BillingClient.PRODUCTS.put("premium", "2,99 €");
        // Launching queries these skus; each price is stored under its sku as the key.
        launch();
        assertEquals("0,99 €", preferences().getString("pack1", null));
        assertEquals("2,99 €", preferences().getString("premium", null));
    }

    @Test
    public void purchasesAreRestoredAndConsumablesConsumed() throws InterruptedException {
        // Buying before launch leaves purchases the app finds at startup. With PAID set, each flow
        // adds an owned purchase.
        BillingClient client = BillingClient.newBuilder(RuntimeEnvironment.getApplication())
                .setListener((responseCode, purchases) -> { }).build();
        for (String sku : new String[] {"premium", "pack1"}) {
            BillingClient.PAID.add(sku);
            client.launchBillingFlow(null, BillingFlowParams.newBuilder().setSku(sku).setType("inapp").build());
        }
        // Snapshot taken before launch, because consuming pack1 removes it from OWNED.
        List<Purchase> bought = owned();
        launch();
        for (Purchase purchase : bought) {
            assertEquals("{\"item\":\"" + purchase.getSku() + "\",\"orderId\":\"" + purchase.getOrderId() + "\"}",
                    preferences().getString("p_" + purchase.getSku(), null));
        }
        // Of the two restored purchases, pack1 is consumed and premium kept, leaving one.
        assertEquals(1, owned().size());
        assertEquals("premium", owned().get(0).getSku());
    }

    @Test
    public void paidItemsAreBoughtAndConsumablesConsumed() throws InterruptedException {
        BillingClient.PAID.add("pack2");
        BillingClient.PAID.add("premium");
        launch();
        jsi.buy("pack2");
        // The purchase answer is posted to the main thread, and consuming adds further posts, so
        // settle runs them.
        settle();
        // Matched by pattern, since the order id depends on how many orders earlier tests made;
        // the URL is also the failure message.
        assertTrue(lastUrl(), lastUrl().matches("javascript:gl_native\\.bought\\('pack2','[^']+'\\);"));
        assertTrue(owned().isEmpty());
        jsi.buy("premium");
        settle();
        // premium is not consumed, so it is the only owned purchase.
        Purchase premium = owned().get(0);
        assertEquals("javascript:gl_native.bought('premium','" + premium.getOrderId() + "');", lastUrl());
    }

    @Test
    public void unpaidItemIsNotBought() throws InterruptedException {
        launch();
        // pack3 is not in PAID, so the flow answers "canceled": the page hears no bought call and
        // nothing is owned.
        jsi.buy("pack3");
        settle();
        assertFalse(lastUrl().contains("bought"));
        assertTrue(owned().isEmpty());
    }

    // Ads and analytics

    @Test
    public void interstitialShowsOnceLoadedAndLoadsAgain() throws InterruptedException {
        launch();
        jsi.showAd();
        // Before any ad has loaded, the call falls back to the page's own ad.
        assertEquals("javascript:gl_native.showFlizzAd();", lastUrl());
        loadAds();
        jsi.showAd();
        // Once loaded, the ad shows and closes at once, and the close is reported to the page.
        assertEquals("javascript:gl_native.adClosed()", lastUrl());
        assertFalse(activity.mInterstitialAd.isLoaded());
        loadAds();
        // Showing requested a fresh load, which completes after one more load time.
        assertTrue(activity.mInterstitialAd.isLoaded());
    }

    @Test
    public void rewardedVideoShowsOnceLoadedAndANewOneLoads() throws InterruptedException {
        launch();
        jsi.loadRewardedVideo();
        assertEquals("javascript:gl_native.rewardVideo()", lastUrl());
        loadAds();
        // Resets the last URL so the next assertion cannot pass on the first call's URL.
        activity.appView.loadUrl("about:blank");
        jsi.loadRewardedVideo();
        assertEquals("javascript:gl_native.rewardVideo()", lastUrl());
        // Showing used up the loaded video.
        assertFalse(activity.mRewardedAd.isLoaded());
        loadAds();
        assertTrue(activity.mRewardedAd.isLoaded());
    }

    @Test
    public void noVideoIsRewardedUnasked() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        joinThreads();
        // Runs the startup tasks one at a time, checking after each that no reward reaches the
        // page unasked.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertNotEquals("javascript:gl_native.rewardVideo()", lastUrl());
        }
    }

    @Test
    public void levelCompletedIsLogged() throws InterruptedException {
        launch();
        jsi.levelCompleted("level3");
        // Analytics events are logged under this tag as the event name followed by key=value
        // pairs.
        assertEquals("level_completed level=level3", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
    }
}
