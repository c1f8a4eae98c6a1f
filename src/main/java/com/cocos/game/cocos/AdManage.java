/*
 * Runs Google Mobile Ads for the game's AppActivity: one bottom banner, one interstitial, three
 * rewarded-ad slots and one rewarded interstitial. Each is loaded ahead of time and shown on
 * request. init stores the activity and starts every load. Each full-screen slot keeps one loaded
 * ad and one in-flight flag, so repeated load calls do not stack requests. Show methods post to
 * the UI thread, show the cached ad if there is one, and report the outcome to the script side
 * through JavaCallJs as an integer status and a message. After a dismissal, each full-screen slot
 * is cleared and reloaded.
 */
package com.cocos.game.cocos;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.cocos.game.AppActivity;
import com.cocos.game.cocos.JsAndJava.JavaCallJs;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

/**
 * Meant to be used through getSingleton. Several callbacks and helpers read or write
 * getSingleton() rather than this, so the state only lines up when init was called on the
 * singleton.
 */
public class AdManage {


    private static final String TAG = "AdManage";
    private LinearLayout bannerLayout;
    /**
     * Activity passed to init. The code casts it to AppActivity to post to the UI thread and to
     * show ads, so it must be that activity and not some other Context.
     */
    private Context context = null;
    private AdView mAdView;
    /**
     * Ad unit ids, one per slot. The banner, the interstitial, the rewarded interstitial and the
     * three rewarded slots each load from their own id.
     */
    private static final String AD_BANNER_ID = "YOUR_BANNER_AD_UNIT_ID";
    private static final String AD_VIDEO_ID = "YOUR_REWARDED_AD_UNIT_ID";
    private static final String AD_Interstitial = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static final String AD_Interstitial_RewardedAd = "YOUR_REWARDED_INTERSTITIAL_AD_UNIT_ID";
    private static final String AD_VIDEO_ID_0 = "YOUR_REWARDED_AD_UNIT_ID_0";
    private static final String AD_VIDEO_ID_1 = "YOUR_REWARDED_AD_UNIT_ID_1";
    /**
     * In-flight flags, one per slot. A flag is set when a load starts and cleared when the load
     * succeeds or fails, so a second load call while a request is pending returns early.
     */
    boolean isRewardedAdLoading0 = false;
    boolean isRewardedAdLoading1 = false;
    boolean isRewardedAdLoading = false;
    boolean isInterstitialAdLoading = false;
    boolean isRewardedInterstitialAdLoading = false;
    /**
     * Loaded ads not yet shown. Each stays null until its load succeeds, and is set back to null
     * once its full-screen content is dismissed or fails to show.
     */
    private RewardedAd rewardedAd;
    private RewardedAd rewardedAd0;
    private RewardedAd rewardedAd1;
    private InterstitialAd interstitialAd;
    private RewardedInterstitialAd rewardedInterstitialAd;

    /**
     * Lazily created shared instance that getSingleton returns.
     */
    private static AdManage adManage;

    /**
     * Creates the instance on the first call and returns the same one afterwards. It does not call
     * init, so context stays null until init runs.
     */
    public static AdManage getSingleton() {
        if (adManage == null) {
            adManage = new AdManage();
        }
        return adManage;
    }

    /**
     * Posts to the UI thread because view visibility must be changed there. The banner stays
     * attached and loaded; it is only hidden.
     */
    public void hideBannerAd() {
        ((AppActivity) getSingleton().context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Needs loadBannerAd to have run first, since bannerLayout is only created there.
                AdManage.getSingleton().bannerLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Must be called with the AppActivity before any show or hide method, because every loader and
     * show path reads context.
     */
    public void init(Context context) {
        // Set first because each loader below passes context to the ad SDK, and loadBannerAd casts
        // it to build views.
        this.context = context;

        // start loading advertisements early on
        loadRewardedInterstitialAd();
        // Each full-screen loader returns at once if its slot is already filled or loading, so
        // another init call only requests the ads that are missing. loadBannerAd has no such
        // guard.
        loadInterstitialAd();
        loadBannerAd();
        loadRewardedAd0();
        loadRewardedAd1();
        loadRewardedAd();
    }

    /**
     * Builds a vertical container holding an AdView, pins it over the activity content at the
     * bottom, and starts the banner request. Each call creates and attaches a new container and
     * replaces bannerLayout, so showBannerAd and hideBannerAd act only on the latest one.
     */
    public void loadBannerAd() {
        bannerLayout = new LinearLayout(this.context);
        bannerLayout.setOrientation(LinearLayout.VERTICAL);

        // Create a new ad view.
        mAdView = new AdView(this.context);
        // FULL_BANNER is a fixed 468x60 size, so the ad keeps that width even though its container
        // spans the full screen.
        mAdView.setAdSize(AdSize.FULL_BANNER);
        mAdView.setAdUnitId(AD_BANNER_ID);

        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();


        // The view goes into the container before loadAd. Nothing here listens for banner load
        // success or failure.
        bannerLayout.addView(mAdView);
        mAdView.loadAd(adRequestBuilder.build());

        // The cast requires an AppActivity; any other Context fails here with a
        // ClassCastException.
        Activity activity = (AppActivity) this.context;
        // The banner spans the full width, takes only the height it needs, and is pinned to the
        // bottom.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        // addContentView layers the container over the existing content instead of replacing it,
        // so the game view keeps running underneath.
        activity.addContentView(bannerLayout, layoutParams);
        // Hidden right after attaching, so the banner appears only once showBannerAd is called,
        // whether or not it has finished loading.
        bannerLayout.setVisibility(View.INVISIBLE);

    }


    /**
     * Requests one interstitial into interstitialAd. The load callback also installs the
     * full-screen callback, which clears the slot after the ad shows and reports back to the
     * script side.
     */
    public void loadInterstitialAd() {
        // Skips when an ad is ready or a request is pending, so showInterstitialAd can call this
        // after a miss without doubling requests.
        if (interstitialAd != null || isInterstitialAdLoading) return;
        isInterstitialAdLoading = true;

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // The callbacks below run later, after this method has returned, so the flag stays true
        // until one of them clears it.
        InterstitialAd.load(context,AD_Interstitial, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override

                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        // The interstitialAd reference will be null until
                        // an ad is loaded.
                        Log.i(TAG, "InterstitialAd onAdLoaded");
                        // Stored into the singleton's field, which showInterstitialAd reads.
                        AdManage.getSingleton().interstitialAd = ad;
                        isInterstitialAdLoading = false;

                        // Attached at load time, so it is in place before any show. It receives
                        // the dismiss and show-failure events for this ad only.
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(TAG, "InterstitialAd onAdDismissedFullScreenContent");
                                // Cleared before the reload so the guard in loadInterstitialAd
                                // lets a new request through. An interstitial ad object is shown
                                // once.
                                AdManage.getSingleton().interstitialAd = null;
                                isInterstitialAdLoading = false;
                                loadInterstitialAd();
                                // Status 1 here means the player closed the ad after it showed.
                                // Status 0 in the other paths means it failed to load, failed to
                                // show or was not ready.
                                JavaCallJs.getSingleton().closeInterstitial(1,"插屏广告关闭");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d(TAG, "InterstitialAd onAdFailedToShowFullScreenContent");
                                // A failed show clears the slot but starts no new request here.
                                // The next showInterstitialAd call requests one through its
                                // not-ready branch.
                                AdManage.getSingleton().interstitialAd = null;
                                isInterstitialAdLoading = false;
                                JavaCallJs.getSingleton().closeInterstitial(0,"插屏广告播放失败");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d(TAG, "InterstitialAd onAdShowedFullScreenContent");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.i(TAG, loadAdError.getMessage());
                        // Leaves the slot empty and not loading, so the next load call goes
                        // through.
                        AdManage.getSingleton().interstitialAd = null;
                        isInterstitialAdLoading = false;


                        // Builds a fuller log line with the domain, the numeric code and the
                        // message.
                        String error =
                            String.format(
                                "domain: %s, code: %d, message: %s",
                                loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                        Log.i(TAG, "InterstitialAd " + error);
                        // Load failures also report status 0. A showInterstitialAd miss can
                        // therefore produce two status-0 reports: one right away for the miss, and
                        // one later if the request it started fails.
                        JavaCallJs.getSingleton().closeInterstitial(0,"插屏广告加載失敗");
                    }
                });
    }


    // 视频广告(激励)
    public void loadRewardedAd() {
        // Fills the shared rewarded slot, used by showRewarded types 2 and 3 and by the fallback
        // from types 0 and 1.
        if (rewardedAd != null || isRewardedAdLoading) return;
        isRewardedAdLoading = true;


        AdRequest adRequest = new AdRequest.Builder().build();
        // Asynchronous: the ad is only available once onAdLoaded runs, so a show call made right
        // after this still finds the slot empty.
        RewardedAd.load(context, AD_VIDEO_ID,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        // The rewardedAd reference will be null until
                        // an ad is loaded.
                        Log.d(TAG, "RewardedAd onAdLoaded");
                        // Uses AdManage.this rather than getSingleton(); the two are the same
                        // object when init ran on the singleton.
                        AdManage.this.rewardedAd = ad;
                        isRewardedAdLoading = false;

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        Log.d(TAG, adError.getMessage()+"=========="+adError.toString());
                        // Handle the error.
                        AdManage.this.rewardedAd = null;
                        // No retry follows a failed load. The slot stays empty until the not-ready
                        // branch of showRewarded or another init call requests it.
                        isRewardedAdLoading = false;

                        Log.d(TAG, "RewardedAd onAdFailedToLoad");
                    }
                });
    }

    // 视频广告(激励)0
    public void loadRewardedAd0() {
        // Same pattern as loadRewardedAd for slot 0, with its own id, ad field and flag, so the
        // three rewarded slots load and empty independently.
        if (rewardedAd0 != null || isRewardedAdLoading0) return;
        isRewardedAdLoading0 = true;

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(context, AD_VIDEO_ID_0,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        // The rewardedAd0 reference will be null until
                        // an ad is loaded.
                        Log.d(TAG, "RewardedAd onAdLoaded");
                        AdManage.this.rewardedAd0 = ad;
                        isRewardedAdLoading0 = false;

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        Log.d(TAG, adError.getMessage()+"=========="+adError.toString());
                        // Handle the error.
                        AdManage.this.rewardedAd0 = null;
                        isRewardedAdLoading0 = false;

                        Log.d(TAG, "RewardedAd onAdFailedToLoad");
                    }
                });
    }

    // 视频广告(激励)1
    public void loadRewardedAd1() {
        // Slot 1 counterpart, used by showRewarded(1).
        if (rewardedAd1 != null || isRewardedAdLoading1) return;
        isRewardedAdLoading1 = true;

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(context, AD_VIDEO_ID_1,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        // The rewardedAd1 reference will be null until
                        // an ad is loaded.
                        Log.d(TAG, "RewardedAd onAdLoaded");
                        AdManage.this.rewardedAd1 = ad;
                        isRewardedAdLoading1 = false;

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        Log.d(TAG, adError.getMessage()+"=========="+adError.toString());
                        // Handle the error.
                        AdManage.this.rewardedAd1 = null;
                        isRewardedAdLoading1 = false;

                        Log.d(TAG, "RewardedAd onAdFailedToLoad");
                    }
                });
    }

    // 插页激励视频广告 (激励)
    public void loadRewardedInterstitialAd() {
        // Fills rewardedInterstitialAd. Its full-screen callback is attached later, in
        // showRewardedInterstitialAd, not at load time.
        if (rewardedInterstitialAd != null || isRewardedInterstitialAdLoading) return;
        isRewardedInterstitialAdLoading = true;

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedInterstitialAd.load(context, AD_Interstitial_RewardedAd,adRequest,
                new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Handle the error.
                        Log.d(TAG, "RewardedInterstitialAd onAdFailedToLoad: " + adError.getMessage());
                        AdManage.this.rewardedInterstitialAd = null;
                        isRewardedInterstitialAdLoading = false;

                    }

                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        Log.d(TAG, "RewardedInterstitialAd onAdLoaded");
                        // Once set, further loadRewardedInterstitialAd calls return early until a
                        // dismissal or show failure clears the field.
                        AdManage.this.rewardedInterstitialAd = ad;
                        isRewardedInterstitialAdLoading = false;

                    }
                });
    }


    /**
     * Only changes visibility, on the UI thread. It needs bannerLayout from loadBannerAd and does
     * not request a new banner.
     */
    public void showBannerAd() {
        ((AppActivity) this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManage.getSingleton().bannerLayout.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Shows the cached interstitial on the UI thread. The outcome arrives through the callback
     * that was set at load time.
     */
    public void showInterstitialAd() {
        final Activity activity = (AppActivity) this.context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd != null) {
                    // The ad is not cleared here; the dismiss or show-failure callback clears it,
                    // so a second call before either fires finds the same object.
                    interstitialAd.show(activity);

                } else {
                    Log.i(TAG, "InterstitialAd Ad did not load");
                    // On a miss, this requests a new ad and reports status 0 at once. The caller
                    // has to try again later rather than wait for this request.
                    AdManage.getSingleton().loadInterstitialAd();
                    JavaCallJs.getSingleton().closeInterstitial(0,"插屏广告还未加載");

                }

            }
        });

    }

    /**
     * Shows a rewarded ad chosen by type. Types 2 and 3 use the shared slot; 0 and 1 use their own
     * slots and fall back to type 3 when empty; any other value does nothing, since there is no
     * default branch. Each path reports 1 when the reward is earned, 2 on dismissal and 0 on
     * failure, so one complete viewing can send both 1 and 2.
     */
    public void showRewarded(int type) {
        switch (type) {
            case 2:
            case 3:
                ((AppActivity) this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When no ad is loaded, this starts a load and reports 0 right away, so
                        // the script side gets an answer instead of waiting.
                        if (rewardedAd == null) {
                            Log.d(TAG, "The rewarded ad wasn't ready yet.");
                            loadRewardedAd();
                            JavaCallJs.getSingleton().closeRewarded(0,"激励视频还未加载");
                            return;
                        }

                        // Set on every show call, replacing any earlier callback on this ad
                        // object.
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                Log.d(TAG, "RewardedAd onAdDismissedFullScreenContent");
                                AdManage.this.rewardedAd = null;
                                // Reloads after dismissal so the shared slot is ready for the next
                                // request. The status 2 report follows.
                                loadRewardedAd();
                                JavaCallJs.getSingleton().closeRewarded(2,"激励视频关闭");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                Log.d(TAG, "RewardedAd onAdFailedToShowFullScreenContent");
                                // After a failed show the slot is cleared but no reload starts.
                                // The next showRewarded call takes the not-ready branch and
                                // requests one.
                                AdManage.this.rewardedAd = null;
                                JavaCallJs.getSingleton().closeRewarded(0,"激励视频播放失败");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d(TAG, "RewardedAd onAdShowedFullScreenContent");
                            }
                        });

                        // The activity comes from the singleton's context. The listener fires only
                        // when the user earns the reward, so closing early yields only status 2.
                        rewardedAd.show((AppActivity) getSingleton().context, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                Log.d(TAG, "RewardedAd The user earned the reward.");
                                JavaCallJs.getSingleton().closeRewarded(1,"激励视频观看完成");
                            }
                        });
                    }
                });
                break;
            case 0:
                ((AppActivity) this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Slot 0 is checked first; its own not-ready case does not report to the
                        // script side directly.
                        if (rewardedAd0 == null) {
                            Log.d(TAG, "The rewarded0 ad wasn't ready yet.");
                            loadRewardedAd0();
                            // Falls back to the shared slot. For example, with slot 0 empty and
                            // the shared slot loaded, slot 0 starts loading and the shared ad is
                            // shown. If both are empty, the script side gets status 0 from the
                            // type 3 path. showRewarded(3) posts another runnable, so it runs
                            // after this one returns.
                            showRewarded(3);
                            return;
                        }

                        rewardedAd0.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                Log.d(TAG, "RewardedAd onAdDismissedFullScreenContent");
                                AdManage.this.rewardedAd0 = null;
                                // Same reload-on-dismiss rule as the shared slot, applied to slot
                                // 0 only.
                                loadRewardedAd0();
                                JavaCallJs.getSingleton().closeRewarded(2,"激励视频关闭");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                Log.d(TAG, "RewardedAd onAdFailedToShowFullScreenContent");
                                AdManage.this.rewardedAd0 = null;
                                JavaCallJs.getSingleton().closeRewarded(0,"激励视频播放失败");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d(TAG, "RewardedAd onAdShowedFullScreenContent");
                            }
                        });

                        rewardedAd0.show((AppActivity) getSingleton().context, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                Log.d(TAG, "RewardedAd The user earned the reward.");
                                JavaCallJs.getSingleton().closeRewarded(1,"激励视频观看完成");
                            }
                        });
                    }
                });
                break;
            // Same as case 0, but uses slot 1 and loadRewardedAd1.
            case 1:
                ((AppActivity) this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (rewardedAd1 == null) {
                            Log.d(TAG, "The rewarded ad wasn't ready yet.");
                            loadRewardedAd1();
                            // Same fallback as type 0: slot 1 starts loading while the shared slot
                            // serves this request.
                            showRewarded(3);
                            return;
                        }

                        rewardedAd1.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                Log.d(TAG, "RewardedAd onAdDismissedFullScreenContent");
                                AdManage.this.rewardedAd1 = null;
                                loadRewardedAd1();
                                JavaCallJs.getSingleton().closeRewarded(2,"激励视频关闭");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                Log.d(TAG, "RewardedAd onAdFailedToShowFullScreenContent");
                                AdManage.this.rewardedAd1 = null;
                                JavaCallJs.getSingleton().closeRewarded(0,"激励视频播放失败");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d(TAG, "RewardedAd onAdShowedFullScreenContent");
                            }
                        });

                        rewardedAd1.show((AppActivity) getSingleton().context, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                Log.d(TAG, "RewardedAd The user earned the reward.");
                                JavaCallJs.getSingleton().closeRewarded(1,"激励视频观看完成");
                            }
                        });
                    }
                });
                break;
        }

    }

    /**
     * Shows the cached rewarded interstitial on the UI thread and reports through
     * closeRewardedInterstitialAd, using the same 0, 1 and 2 statuses as showRewarded.
     */
    public void showRewardedInterstitialAd() {
        final Activity activity = (AppActivity) this.context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When no ad is loaded, this starts a load and reports status 0 immediately.
                if (rewardedInterstitialAd == null) {
                    Log.d(TAG, "The rewarded interstitial ad wasn't ready yet.");
                    loadRewardedInterstitialAd();
                    JavaCallJs.getSingleton().closeRewardedInterstitialAd(0,"插页激励视频还未加载");
                    return;
                }

                // Installed here on each show, because the load callback sets none.
                rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        rewardedInterstitialAd = null;
                        Log.d(TAG, "RewardedInterstitialAd onAdDismissedFullScreenContent");
                        loadRewardedInterstitialAd();
                        JavaCallJs.getSingleton().closeRewardedInterstitialAd(2,"插页激励视频关闭");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.d(TAG, "RewardedInterstitialAd onAdFailedToShowFullScreenContent: " + adError.getMessage());
                        // Unlike the rewarded slots, a failed show here starts a reload straight
                        // away, so the next call may find an ad ready.
                        rewardedInterstitialAd = null;
                        loadRewardedInterstitialAd();
                        JavaCallJs.getSingleton().closeRewardedInterstitialAd(0,"插页激励视频播放失败");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d(TAG, "RewardedInterstitialAd onAdShowedFullScreenContent");
                    }
                });
                // Passes the activity captured above, which is the same object as context.
                rewardedInterstitialAd.show(activity,
                        new OnUserEarnedRewardListener() {
                            @Override

                            public void onUserEarnedReward(RewardItem item) {
                                // Handle the reward.
                                Log.d(TAG, "RewardedInterstitialAd The user earned the reward.");
                                // Sent only when the reward is earned. Dismissal then sends status
                                // 2 separately through the callback above.
                                JavaCallJs.getSingleton().closeRewardedInterstitialAd(1,"插页激励视频观看完成");
                            }
                        });
            }
        });
    }


}
