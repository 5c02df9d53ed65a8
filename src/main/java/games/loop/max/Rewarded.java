/*
 * Keeps one MAX rewarded ad loaded and reports its load, close and reward events to Unity through
 * MaxManager. LoadAd posts the load to the UI thread and uses isLoading so only one request is
 * pending at a time. Failures retry after a doubling delay capped at 64 seconds. Each close,
 * display failure, or show attempt with no ready ad starts the next load.
 */
package games.loop.max;

import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.concurrent.TimeUnit;

public class Rewarded implements MaxRewardedAdListener 
{
	MaxRewardedAd rewardedAd;
	int retryAttempt;
	/**
	 * Set before a load is posted and cleared on load success or failure, which lets the next
	 * LoadAd through.
	 */
	boolean isLoading;

	public Rewarded(String id)
	{
		rewardedAd = MaxRewardedAd.getInstance(id, MaxManager.instance.unityActivity);
		rewardedAd.setListener(this);
		rewardedAd.setRevenueListener(MaxManager.instance.revenueListener);

		LoadAd();
	}

	void LoadAd()
	{
		if(isLoading)
			return;

		isLoading = true;

		MaxManager.instance.unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				rewardedAd.loadAd();
			}
		});
	}

	@Override public void onAdLoaded(final MaxAd ad)
	{
		retryAttempt = 0;
		isLoading = false;

		MaxManager.instance.OnRewardedLoaded();
	}
	@Override public void onAdDisplayed(final MaxAd ad) {}
	@Override public void onAdClicked(final MaxAd ad) {}
	@Override public void onAdLoadFailed(final String adUnitId, final MaxError error)
	{
		// Cleared before the delayed retry so that the retry's LoadAd call is not stopped by the
		// guard.
		isLoading = false;

		retryAttempt++;
		long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				LoadAd();
			}
		}, delayMillis);
	}
	@Override public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
	{
		// The game side gets a close event on a display failure too, not only when the ad is
		// hidden.
		MaxManager.instance.OnRewardedClosed();
		LoadAd();
	}
	@Override public void onAdHidden(final MaxAd ad)
	{
		MaxManager.instance.OnRewardedClosed();
		LoadAd();

		if (MaxManager.instance.banner != null)
			MaxManager.instance.banner.PutBannerOnTop();
	}
	@Override public void onUserRewarded(final MaxAd ad, final MaxReward reward)
	{
		// Sends the reward signal; the close event arrives separately through onAdHidden.
		MaxManager.instance.OnRewardedCompleted();
	}

	@Override public void onRewardedVideoStarted(final MaxAd ad) {}
	@Override public void onRewardedVideoCompleted(final MaxAd ad) {}

	boolean IsLoaded()
	{
		return rewardedAd.isReady();
	}

	public void Show()
	{
		MaxManager.instance.unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// Readiness is checked again on the UI thread; when no ad is ready, Unity gets a
				// close event and a new load is requested.
				if(rewardedAd.isReady())
					rewardedAd.showAd();
				else
				{
					MaxManager.instance.OnRewardedClosed();
					LoadAd();
				}
			}
		});
		
	}
}
