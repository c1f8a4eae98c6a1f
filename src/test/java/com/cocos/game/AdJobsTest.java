/*
 * Robolectric tests of the ad commands the script sends. Each test starts the app and sends an
 * event by name. It then checks the activity that was launched, the banner's visibility, or the
 * codes in the close events native sent back. The expected codes are 1 then 2 for a reward
 * followed by a close. They are 0 when no ad was loaded or when the same ad was shown again before
 * it closed. Network state and link handlers are faked through shadows to steer loading and store
 * links.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.cocos.lib.JsbBridgeWrapper;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdJobsTest extends ScriptTestBase {

    /**
     * Collects the code field of every event with that name, in the order sent; one rewarded ad
     * gives [1, 2].
     */
    private List<Integer> codes(String event) {
        List<Integer> codes = new ArrayList<>();
        for (String arg : args(event)) codes.add(json(arg).get("code").getAsInt());
        return codes;
    }

    /**
     * Online sets a connected Wi-Fi network as the active one. Offline clears it, so the
     * connectivity service reports no active network.
     */
    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Registers a fake activity that handles VIEW intents with this scheme. Without it, no
     * activity resolves such an intent.
     */
    private static void installViewer(String scheme) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName viewer = new ComponentName("viewer." + scheme, "viewer." + scheme + ".Main");
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void showAppOpenOpensTheStorePage() {
        // With both handlers installed, the market link is the one opened.
        installViewer("market");
        installViewer("https");
        startApp();
        send("showAppOpen", "");
        assertEquals("market://details?id=com.cocos.game",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void showAppOpenFallsBackToTheWebPageThenToNothing() {
        startApp();
        send("showAppOpen", "");
        // With no handler for either scheme, nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        installViewer("https");
        send("showAppOpen", "");
        assertEquals("https://play.google.com/store/apps/details?id=com.cocos.game",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void bannerIsHiddenUntilShowBannerAndAfterCloseBanner() {
        startApp();
        // The banner is found as the second child of the content view, so the test depends on that
        // position.
        View banner = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        send("showBanner", "");
        assertEquals(View.VISIBLE, banner.getVisibility());
        send("closeBanner", "");
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void showInterstitialReportsItsClose() {
        startApp();
        send("showInterstitial", "");
        // The close carries code 1 and the fixed message the script expects.
        JsonObject close = json(args("closeInterstitial").get(0));
        assertEquals(1, close.get("code").getAsInt());
        assertEquals("插屏广告关闭", close.get("msg").getAsString());
    }

    @Test
    public void showRewardedReportsRewardThenClose() {
        startApp();
        // Argument 2 is the shared rewarded slot, as the slot test further down shows.
        send("showRewarded", "2");
        assertEquals(Arrays.asList(1, 2), codes("closeRewarded"));
    }

    @Test
    public void showRewardedInterstitialAdReportsRewardThenClose() {
        startApp();
        send("showRewardedInterstitialAd", "");
        assertEquals(Arrays.asList(1, 2), codes("closeRewardedInterstitialAd"));
    }

    @Test
    public void withoutNetworkLoadsFailAndShowsReportZeroThenLoadAgain() {
        setOnline(false);
        startApp();
        // Launching while offline already yields one closeInterstitial with code 0.
        assertEquals(Arrays.asList(0), codes("closeInterstitial"));

        setOnline(true);
        send("showInterstitial", "");
        send("showRewarded", "3");
        send("showRewardedInterstitialAd", "");
        // Coming online loads nothing by itself: each show still fails with 0.
        assertEquals(Arrays.asList(0, 0), codes("closeInterstitial"));
        assertEquals(Arrays.asList(0), codes("closeRewarded"));
        assertEquals(Arrays.asList(0), codes("closeRewardedInterstitialAd"));

        // each show started a load, which now has an ad
        send("showInterstitial", "");
        send("showRewarded", "3");
        send("showRewardedInterstitialAd", "");
        assertEquals(Arrays.asList(0, 0, 1), codes("closeInterstitial"));
        // The appended 1 and 2 for each rewarded kind are the reward and close of an ad that has
        // now loaded.
        assertEquals(Arrays.asList(0, 1, 2), codes("closeRewarded"));
        assertEquals(Arrays.asList(0, 1, 2), codes("closeRewardedInterstitialAd"));
    }

    @Test
    public void rewardedSlotsZeroAndOneFallBackToTheSharedSlot() {
        setOnline(false);
        startApp();
        setOnline(true);
        send("showRewarded", "2"); // loads only the shared slot
        send("showRewarded", "0");
        // Slot 0 had nothing of its own, so it showed the shared slot's ad: reward and close, 1
        // then 2.
        assertEquals(Arrays.asList(0, 1, 2), codes("closeRewarded"));
        send("showRewarded", "1");
        // Slot 1 likewise shows from the shared slot.
        assertEquals(Arrays.asList(0, 1, 2, 1, 2), codes("closeRewarded"));
    }

    @Test
    public void anAdShownTwiceBeforeItClosedFailsTheSecondTime() {
        startApp();
        // Both sends go straight to the bridge with no idle between them, so the second show
        // arrives before the first ad has closed.
        JsbBridgeWrapper.getInstance().sendToNative("showRewarded", "2");
        JsbBridgeWrapper.getInstance().sendToNative("showRewarded", "2");
        idle();
        // The first show gives the reward and the close; the overlapping second one fails with 0.
        assertEquals(Arrays.asList(1, 2, 0), codes("closeRewarded"));

        JsbBridgeWrapper.getInstance().sendToNative("showInterstitial", "");
        JsbBridgeWrapper.getInstance().sendToNative("showInterstitial", "");
        idle();
        // The interstitial behaves the same way: 1 for its close, 0 for the overlapping show.
        assertEquals(Arrays.asList(1, 0), codes("closeInterstitial"));
    }
}
