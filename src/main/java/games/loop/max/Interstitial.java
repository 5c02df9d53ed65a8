/*
 * Keeps one MAX interstitial loaded and shows it on request. The constructor can run an Amazon bid
 * first, and every path then calls LoadAd, which posts loadAd to the UI thread. Load failures
 * retry after a doubling delay, while a hidden or failed display starts the next load at once.
 * Each successful load is reported to Unity through MaxManager.
 */
package games.loop.max;

import android.os.Handler;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.concurrent.TimeUnit;

public class Interstitial implements MaxAdListener
{
	private MaxInterstitialAd interstitialAd;
	/**
	 * Counts consecutive load failures; reset to zero on a successful load.
	 */
	int retryAttempt = 0;
	String id;

	public Interstitial(String Id, String amazonSlotId)
	{
		id = Id;
		interstitialAd = new MaxInterstitialAd(Id, MaxManager.instance.unityActivity);
		interstitialAd.setListener(this);
		interstitialAd.setRevenueListener(MaxManager.instance.revenueListener);

		if(amazonSlotId.isEmpty())
			LoadAd();
		else
		{
			DTBAdRequest adLoader = new DTBAdRequest();
			adLoader.setSizes(new DTBAdSize.DTBInterstitialAdSize(amazonSlotId));

			adLoader.loadAd(new DTBAdCallback()
			{
				@Override
				public void onSuccess(DTBAdResponse adResponse)
				{
					interstitialAd.setLocalExtraParameter("amazon_ad_response", adResponse);
					LoadAd();
				}

				@Override
				public void onFailure(AdError adError)
				{
					interstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
					LoadAd();
				}
			});
		}
	}

	void LoadAd()
	{
		MaxManager.instance.unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				interstitialAd.loadAd();
			}
		});
	}

	@Override public void onAdLoaded(final MaxAd ad)
	{
		retryAttempt = 0;
		MaxManager.instance.OnInterstitialLoaded();
	}
	@Override public void onAdLoadFailed(final String adUnitId, final MaxError error)
	{
		retryAttempt++;
		// The delay is 2^min(6, attempts) seconds: 2 s after the first failure, then 4 s and 8 s,
		// up to 64 s from the sixth failure on.
		long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

		// A Handler built with no arguments binds to the calling thread's Looper, so this callback
		// must run on a thread that has one.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				LoadAd();
			}
		}, delayMillis);
	}
	@Override public void onAdDisplayed(final MaxAd ad) {}
	@Override public void onAdClicked(final MaxAd ad) {}
	@Override public void onAdHidden(final MaxAd ad)
	{
		LoadAd();

		// Raises the banner again after the full-screen ad closes so it is drawn above other
		// content.
		if (MaxManager.instance.banner != null)
			MaxManager.instance.banner.PutBannerOnTop();
	}
	@Override public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
	{
		LoadAd();
	}

	void Show()
	{
		MaxManager.instance.unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				if(interstitialAd.isReady())
				{
					// Records the show time in seconds for MaxManager's capping check; it is set
					// only when an ad is ready, so a call with no ready ad does not restart the
					// cap.
					MaxManager.instance.lastAdTime = System.currentTimeMillis() / 1000;

					interstitialAd.showAd();
				}
			}
		});
	}
}
