/*
 * Loads, holds and shows four kinds of Google Mobile Ads (banner, interstitial, rewarded, rewarded
 * interstitial) for the activity given to init, and opens the app's store page. The three
 * full-screen formats share one pattern: a load method stores the loaded ad in a field while a
 * per-format flag blocks duplicate requests, and a show method posts to the UI thread to display
 * the stored ad or report that it is missing. Show results go back to the JS side through
 * JavaCallJs as a numeric code plus a message. Every method casts the stored context to
 * AppActivity, so init must run first with that activity.
 */
package org.cocos2dx.javascript.cocos;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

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

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.cocos.JsAndJava.JavaCallJs;

public class AdManage {
    private static final String TAG = "AdManage";
    /**
     * The single shared instance; the Runnables and ad callbacks reach the instance's fields
     * through getSingleton.
     */
    private static AdManage adManage;
    //横幅
    private LinearLayout bannerLayout;
    /**
     * Replaced on every loadBannerAd call, together with bannerLayout.
     */
    private AdView mAdView;

    /**
     * Each format's load call is passed its own unit id constant.
     */
    private static final String AD_BANNER_ID = "ca-app-pub-0000000000000000/0000000001";
    //插屏
    private InterstitialAd interstitialAd;
    private static final String AD_Interstitial = "ca-app-pub-0000000000000000/0000000002";
    //激励视频
    private RewardedAd rewardedAd;
    private static final String AD_VIDEO_ID = "ca-app-pub-0000000000000000/0000000003";
    //插页激励视频
    private RewardedInterstitialAd rewardedInterstitialAd;
    private static final String AD_Interstitial_RewardedAd = "ca-app-pub-0000000000000000/0000000004";
    /**
     * Null until init; it must be the AppActivity, because every method casts it to that type.
     */
    private Context context = null;
    /**
     * Each flag is set when a request starts and cleared in both load callbacks. Together with a
     * non-null ad field, it makes the load method a no-op, so each format has at most one request
     * in flight.
     */
    boolean isRewardedAdLoading = false;
    boolean isInterstitialAdLoading = false;
    boolean isRewardedInterstitialAdLoading = false;
    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static AdManage getSingleton(){
    if(adManage == null){
        adManage = new AdManage();
    }
    return adManage;
}
    /**
     * Starts three asynchronous full-screen loads and builds the banner in one pass. Because
     * loadBannerAd creates views and attaches them to the activity, this must run on the UI
     * thread, and a second call would attach a second banner layout.
     */
    public void init(Context context){
        this.context = context;
        //加载激励插屏视频
        loadRewardedInterstitialAd();
        //加载插屏广告
        loadInterstitialAd();
        //加载banner广告
        loadBannerAd();
        //加载激励广告
        loadRewardedAd();
    }
    public void jumpApp(){
        AppActivity activity = (AppActivity)context;
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id="+activity.getPackageName()));
            // resolveActivity returns null when no installed app handles the intent, which moves
            // control on to the web URL.
            if (intent.resolveActivity(context.getPackageManager()) != null){
                context.startActivity(intent);
            }else{
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+activity.getPackageName()));
                if (intent.resolveActivity(context.getPackageManager()) != null){
                    context.startActivity(intent);
                }else{
                    System.out.println("没有Google Play 也没有浏览器");
                }
            }
        }catch (ActivityNotFoundException anfe){
            // Covers the case where startActivity still finds no handler even though
            // resolveActivity returned one.
            System.out.println("GoogleMarket Intent not found");
        }
    }
    public void share(){

    }
    //加载横幅
    public void loadBannerAd(){
        // Every call builds a new layout and ad view and attaches them to the activity's content,
        // overwriting the previous references.
        bannerLayout = new LinearLayout(context);

        bannerLayout.setOrientation(LinearLayout.VERTICAL);
        //创建广告view
        mAdView = new AdView(context);
        // FULL_BANNER is a fixed-size format, so the banner does not adapt to the screen width.
        mAdView.setAdSize(AdSize.FULL_BANNER);
        mAdView.setAdUnitId(AD_BANNER_ID);
        //创建广告请求
        AdRequest.Builder builder = new AdRequest.Builder();
        // The ad view sits inside the vertical layout, and that layout is what gets attached and
        // toggled.
        bannerLayout.addView(mAdView);
        mAdView.loadAd(builder.build());
        AppActivity activity = (AppActivity)context;
        // The width fills the parent and the height wraps the banner. Bottom gravity pins the
        // layout to the bottom of the content frame, over the game view.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        activity.addContentView(bannerLayout, params);
        // The ad request has already been sent, so the banner loads while hidden, and showBannerAd
        // only has to flip its visibility.
        bannerLayout.setVisibility(LinearLayout.INVISIBLE);
    }
    /**
     * Posts the visibility change to the UI thread, so it can be called from any thread. It needs
     * loadBannerAd to have run, or bannerLayout is null.
     */
    public void showBannerAd(){
        AppActivity activity = (AppActivity)context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSingleton().bannerLayout.setVisibility(LinearLayout.VISIBLE);
            }
        });
    }
    /**
     * Mirrors showBannerAd and keeps the layout in place, so a later show needs no reload.
     */
    public void hideBannerAd(){
        AppActivity activity = (AppActivity)getSingleton().context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSingleton().bannerLayout.setVisibility(LinearLayout.INVISIBLE);
            }
        });
    }
    //加载插屏
    public void loadInterstitialAd(){
        // If an ad is already held or a request is pending, nothing happens, which makes repeated
        // calls from the show and dismiss paths harmless.
        if(interstitialAd == null && !isInterstitialAdLoading){
            isInterstitialAdLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(
                context,
                    AD_Interstitial,
                    adRequest,
                    new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {

                                // This runs for every failed load, including those started by init
                                // and after a dismissal, so JS can receive code 0 without having
                                // asked to show. No retry is scheduled; the next
                                // showInterstitialAd starts one.
                                Log.i(TAG,loadAdError.getMessage());
                                AdManage.getSingleton().interstitialAd = null;
                                isInterstitialAdLoading = false;
                                String error =
                                        String.format(
                                                "domain: %s, code: %d, message: %s",
                                                loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                                Log.i(TAG, "InterstitialAd " + error);
                                //返回h5失败
                                JavaCallJs.getSingleton().closeInterstitial(0,"插屏广告加载失败");
                            }

                            @Override
                            public void onAdLoaded(InterstitialAd ad) {
                                Log.i(TAG, "InterstitialAd onAdLoaded");
                                AdManage.getSingleton().interstitialAd = ad;
                                isInterstitialAdLoading = false;
                                // The full-screen callback is attached as soon as the ad loads, so
                                // it is in place before any show.
                                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when full screen content is dismissed.
                                        Log.d("AdManage", "InterstitialAd onAdDismissedFullScreenContent");
                                        // Clearing the reference first stops the same ad from
                                        // being shown twice and lets the following
                                        // loadInterstitialAd pass its guard and preload the next
                                        // ad.
                                        AdManage.getSingleton().interstitialAd = null;
                                        isInterstitialAdLoading = false;
                                        loadInterstitialAd();
                                        //返回h5关闭 插屏广告
                                        JavaCallJs.getSingleton().closeInterstitial(1,"插屏广告关闭");
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        Log.d("AdManage", "InterstitialAd onAdFailedToShowFullScreenContent");
                                        // A failed show clears the ad and reports code 0 but
                                        // starts no new load; the next showInterstitialAd call
                                        // triggers one through its null branch.
                                        AdManage.getSingleton().interstitialAd = null;
                                        isInterstitialAdLoading = false;
                                        //返回h5失败
                                        JavaCallJs.getSingleton().closeInterstitial(0,"插屏广告播放失败");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        Log.d("AdManage", "InterstitialAd onAdShowedFullScreenContent");
                                    }
                                });
                            }
                    });
        }
    }
    //加载激励视频
    public void loadRewardedAd(){
        // The same guard as the interstitial: a held ad or a pending request blocks a new load.
        if(rewardedAd == null && !isRewardedAdLoading){
            isRewardedAdLoading =true;
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(
                    context,AD_VIDEO_ID,
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Unlike the interstitial path, a failed rewarded load sends nothing
                            // to JS. Only the flag and field are reset, so a later load can retry.
                            Log.d("AdManage",loadAdError.getMessage()+"=========="+loadAdError.toString());
                            // Handle the error.
                            rewardedAd = null;
                            isRewardedAdLoading = false;
                            Log.d("AdManage", "RewardedAd onAdFailedToLoad");
                        }

                        @Override
                        public void onAdLoaded(RewardedAd loadedAd) {
                            Log.d("AdManage", "RewardedAd onAdLoaded");
                            rewardedAd = loadedAd;
                            isRewardedAdLoading = false;
                        }
                    });
        }
    }
    //加载插页激励视频
    public void loadRewardedInterstitialAd(){
        // Starts a load only while no rewarded interstitial is held and no request is in flight.
        if(rewardedInterstitialAd == null && !isRewardedInterstitialAdLoading){
            isRewardedInterstitialAdLoading =true;
            AdRequest adRequest = new AdRequest.Builder().build();
            // Load failures here are also silent toward JS; a show attempt made while no ad is
            // held reports the missing ad instead.
            RewardedInterstitialAd.load(
                    context,AD_Interstitial_RewardedAd, adRequest,
                    new RewardedInterstitialAdLoadCallback(){
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error.
                            Log.d("AdManage", "RewardedInterstitialAd onAdFailedToLoad: " + loadAdError.getMessage());
                            rewardedInterstitialAd = null;
                            isRewardedInterstitialAdLoading = false;
                        }

                        @Override
                        public void onAdLoaded(RewardedInterstitialAd loadedAd) {
                            Log.d("AdManage", "RewardedInterstitialAd onAdLoaded");
                            rewardedInterstitialAd = loadedAd;
                            isRewardedInterstitialAdLoading = false;
                        }
                    });
        }
    }
    /**
     * After show, the ad stays in the field until the dismiss or failure callback clears it.
     */
    public void showInterstitialAd(){
        AppActivity activity = (AppActivity)context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(interstitialAd != null){
                    interstitialAd.show(activity);
                }else {
                    Log.i(TAG, "InterstitialAd Ad did not load");
                    // Starts a load (a no-op if one is already pending) and tells JS at once with
                    // code 0, rather than waiting for the load.
                    getSingleton().loadInterstitialAd();
                    //返回h5 插屏广告关闭
                    JavaCallJs.getSingleton().closeInterstitial(0,"插屏广告还未加载");
                }
            }
        });
    }
    /**
     * Reports to JS through closeRewarded: 0 when no ad is ready or the show fails, 1 when the
     * reward is earned, and 2 when the ad is dismissed.
     */
    public void showRewarded(){
        AppActivity activity = (AppActivity)context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rewardedAd == null) {
                    Log.d("AdManage", "The rewarded ad wasn't ready yet.");
                    loadRewardedAd();
                    // 返回h5
                    JavaCallJs.getSingleton().closeRewarded(0,"激励视频还未加载");
                    return;
                }
                // The callback is set at show time, so each show replaces whatever callback was on
                // the held ad.
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when full screen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        rewardedAd = null;
                        Log.d("AdManage", "RewardedAd onAdDismissedFullScreenContent");
                        // After a dismissal the next rewarded ad is preloaded, so a later
                        // showRewarded can usually display at once.
                        loadRewardedAd();
                        //返回h5
                        JavaCallJs.getSingleton().closeRewarded(2,"激励视频关闭");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        rewardedAd = null;
                        // A failed show does not reload; the next showRewarded finds the field
                        // null and starts the load.
                        Log.d("AdManage", "RewardedAd onAdFailedToShowFullScreenContent");
                        //返回h5
                        JavaCallJs.getSingleton().closeRewarded(0,"激励视频播放失败");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d("AdManage", "RewardedAd onAdShowedFullScreenContent");
                    }
                });
                // The same object as activity above, reached again through the singleton's
                // context.
                Activity activityContext = (AppActivity)AdManage.getSingleton().context;
                // The reward listener sends code 1, and dismissal later sends code 2. A fully
                // watched ad therefore yields both 1 and 2, while an ad closed before the reward
                // yields only 2.
                rewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        // Handle the reward.
                        Log.d("AdManage", "RewardedAd The user earned the reward.");
                        //返回h5
                        JavaCallJs.getSingleton().closeRewarded(1,"激励视频观看完成");
                    }
                });
            }
        });
    }
    /**
     * Follows the showRewarded protocol and codes, but reports through closeRewardedInterstitialAd
     * and holds its own ad field.
     */
    public void showRewardedInterstitialAd(){
        AppActivity activity = (AppActivity)context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rewardedInterstitialAd == null) {
                    Log.d("AdManage", "The rewarded interstitial ad wasn't ready yet.");
                    loadRewardedInterstitialAd();
                    // 返回h5
                    JavaCallJs.getSingleton().closeRewardedInterstitialAd(0,"插页激励视频还未加载");
                    return;
                }
                rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        rewardedInterstitialAd = null;
                        Log.d("AdManage", "RewardedInterstitialAd onAdDismissedFullScreenContent");
                        loadRewardedInterstitialAd();
                        //返回h5
                        JavaCallJs.getSingleton().closeRewardedInterstitialAd(2,"插页激励视频关闭");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d("AdManage", "RewardedInterstitialAd onAdFailedToShowFullScreenContent: " + adError.getMessage());
                        rewardedInterstitialAd = null;
                        // Unlike the plain rewarded path, a failed show here starts a fresh load
                        // right away.
                        loadRewardedInterstitialAd();
                        // 返回h5
                        JavaCallJs.getSingleton().closeRewardedInterstitialAd(0,"插页激励视频播放失败");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("AdManage", "RewardedInterstitialAd onAdShowedFullScreenContent");
                    }
                });
                // The reward listener sends code 1; the dismiss callback above then sends 2.
                rewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        Log.d("AdManage", "RewardedInterstitialAd The user earned the reward.");
                        //返回h5
                        JavaCallJs.getSingleton().closeRewardedInterstitialAd(1,"插页激励视频观看完成");
                    }
                });
            }
        });
    }

}
