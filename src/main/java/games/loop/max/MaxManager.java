/*
 * Central singleton that reads ad settings from Android resources, grants consent to the mediation
 * networks, starts the MAX and Amazon SDKs, and then creates the banner, interstitial and rewarded
 * objects. Those objects reach back through the static instance for the activity, revenue listener
 * and banner state, so the constructor must run before any of them is built. Ad objects are
 * created only after MAX reports initialization; on a first launch the interstitial waits
 * adDelayFirstSession seconds and the banner is optional. Public methods gate showing by flags and
 * a frequency cap, and loaded, closed and reward events are forwarded to the Unity object named
 * AdManager.
 */
package games.loop.max;

import android.app.Activity;
import android.content.res.Resources;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.player.UnityPlayer;

import games.loop.android.LoopManager;

import java.util.Timer;
import java.util.TimerTask;

public class MaxManager
{
	/**
	 * Set in the constructor; every ad wrapper reads the activity and listeners through it.
	 */
	public static MaxManager instance;

	public Banner banner;
	Interstitial interstitial;
	Rewarded rewarded;
	
	public Activity unityActivity;

	String unityGameObject = "AdManager";

	Resources res;
	/**
	 * Time of the last shown interstitial or rewarded ad, in seconds since the epoch.
	 */
	public Long lastAdTime;
	public Long capping;
	boolean isFirstLaunch;

	public int adDelayFirstSession = 0;
	public boolean show_interstitial = true;
	public boolean show_banner = true;

	public boolean     interstitialOnFirstSession;
	public boolean     bannerOnFirstSession;
	boolean     bannerAlwaysVisible;
	/**
	 * True while the banner should stay off screen; it starts as the opposite of
	 * bannerAlwaysVisible.
	 */
	public boolean     bannerHidden;
	boolean     bannerAtTop;

	public String  bannerId;
	public String  interstitialId;
	public String  rewardedId;

	Timer   timer;

	LoopManager loopManager;
	/**
	 * Created only in the SDK init callback, just before InitializeAds, so ad objects built there
	 * receive a non-null listener.
	 */
	RevenueListener revenueListener;

	public MaxManager(LoopManager manager)
	{
		instance = this;
		loopManager = manager;

		unityActivity = manager.unityActivity;
		res = unityActivity.getResources();
		isFirstLaunch = manager.isFirstLaunch;

		capping = new Long(GetIntegerFromXML("capping"));
		// Backdating by capping lets the first interstitial pass the cap at once: with capping 30
		// and a current time of 1000, lastAdTime is 970, and 1000 − 970 = 30 is not below 30.
		lastAdTime = (System.currentTimeMillis() / 1000L) - capping;

		bannerAlwaysVisible = GetBooleanFromXML("bannerAlwaysVisible");
		bannerHidden = !bannerAlwaysVisible;

		// bannerAtTop is optional: when the resource is absent its identifier is 0 and the field
		// keeps its default, false, which means bottom.
		int anchorResId = res.getIdentifier("bannerAtTop", "bool", unityActivity.getPackageName());
		if(anchorResId > 0)
			bannerAtTop = GetBooleanFromXML("bannerAtTop");

		// On later launches these three keep their defaults, and InitializeAds does not read them
		// on that path.
		if(isFirstLaunch)
		{
			interstitialOnFirstSession = GetBooleanFromXML("interstitialOnFirstSession");
			bannerOnFirstSession = GetBooleanFromXML("bannerOnFirstSession");
			adDelayFirstSession = GetIntegerFromXML("adDelayFirstSession");
		}

		bannerId = GetStringFromXML("maxBannerId");

		interstitialId = GetStringFromXML("maxInterstitialId");

		rewardedId = GetStringFromXML("maxRewardedId");

		SetGDPR();

		InitializeMax();
		InitializeAmazon();
	}

	void SetGDPR()
	{
		AppLovinPrivacySettings.setHasUserConsent(true, unityActivity);

		IronSource.setConsent(true);

		MetaData metaData = new MetaData(unityActivity);
		metaData.set("gdpr.consent", true);
		metaData.commit();

		InneractiveAdManager.setGdprConsent(true);
		InneractiveAdManager.setGdprConsentString("myGdprConsentString");
	}

	void InitializeMax()
	{
		AppLovinSdk.getInstance(unityActivity).setMediationProvider("max");

		AppLovinSdk.initializeSdk(unityActivity, new AppLovinSdk.SdkInitializationListener()
		{
			@Override
			public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
			{
				LoopManager.instance.SetAppLovinCountryCode(AppLovinSdk.getInstance(unityActivity).getConfiguration().getCountryCode());
				AppLovinPrivacySettings.setHasUserConsent(true, unityActivity);

				revenueListener = new RevenueListener();

				InitializeAds();
			}
		});
	}

	void InitializeAmazon()
	{
		String amazonAppId = GetStringFromXML("amazonAppId");

		if(amazonAppId.isEmpty())
			return;

		AdRegistration.getInstance(amazonAppId, unityActivity);
		AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
	}

	/**
	 * These helpers look up resources by name in the app package; a missing name gives identifier
	 * 0, which Resources rejects with NotFoundException, so every name read this way must exist.
	 */
	String GetStringFromXML(String name)
	{
		return res.getString(res.getIdentifier(name, "string", unityActivity.getPackageName()));
	}

	Integer GetIntegerFromXML(String name)
	{
		return res.getInteger(res.getIdentifier(name, "integer", unityActivity.getPackageName()));
	}

	Boolean GetBooleanFromXML(String name)
	{
		return res.getBoolean(res.getIdentifier(name, "bool", unityActivity.getPackageName()));
	}

	public void InitializeAds()
	{
		if(isFirstLaunch)
		{
			// The task runs once after the delay on the Timer's own thread, cancels the timer and
			// creates the interstitial if allowed, while the banner and rewarded ad are created at
			// once.
			timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}

					if (interstitialOnFirstSession)
						InitiateInterstitial();
				}
			};

			// Converts the delay from seconds to milliseconds, so 5 becomes 5000.
			timer.schedule(task, adDelayFirstSession * 1000);

			if(bannerOnFirstSession)
				InitiateBanner();

			InitiateRewarded();
		}
		else
		{
			InitiateRewarded();
			InitiateInterstitial();
			InitiateBanner();
		}
	}

	public void ShowInterstitial()
	{
		if(!show_interstitial || interstitial == null)
			return;

		// Skips the show while fewer than capping seconds have passed since lastAdTime.
		if(((System.currentTimeMillis() / 1000L) - lastAdTime) < capping)
			return;

		interstitial.Show();
	}

	void InitiateBanner()
	{
		if(!show_banner)
			return;

		if(!bannerId.isEmpty())
			banner = new Banner(bannerId, bannerAtTop, GetStringFromXML("amazonMAXBannerId"));
	}

	void InitiateRewarded()
	{
		if(!rewardedId.isEmpty())
			rewarded = new Rewarded(rewardedId);
	}

	void InitiateInterstitial()
	{
		if(!show_interstitial)
			return;

		if(!interstitialId.isEmpty())
			interstitial = new Interstitial(interstitialId, GetStringFromXML("amazonMAXInterstitialId"));
	}

	void OnInterstitialLoaded()
	{
		UnityPlayer.UnitySendMessage(unityGameObject, "OnInterstitialLoaded", "");
	}

	void OnRewardedLoaded()
	{
		UnityPlayer.UnitySendMessage(unityGameObject, "OnRewardedLoaded", "");
	}

	void OnRewardedClosed()
	{
		UnityPlayer.UnitySendMessage(unityGameObject, "OnRewardedClosed", "");
	}

	void OnRewardedCompleted()
	{
		UnityPlayer.UnitySendMessage(unityGameObject, "OnRewardedCompleted", "success");
	}

	public void ShowRewarded()
	{
		if(rewarded == null)
			return;

		// The timestamp moves only when an ad is ready; Show still runs and reports a close itself
		// when nothing is ready.
		if(rewarded.IsLoaded())
			lastAdTime = System.currentTimeMillis() / 1000;

		rewarded.Show();
	}

	public void ShowBanner()
	{
		// Both banner methods return early when already in the requested state, so repeated calls
		// do nothing; the flag is still set when no banner exists yet, and onAdLoaded reads it
		// later.
		if(!bannerHidden)
			return;

		bannerHidden = false;

		if(banner != null)
			banner.show();
	}

	public void HideBanner()
	{
		if(bannerHidden)
			return;

		bannerHidden = true;

		if(banner != null)
			banner.hide();
	}

	public void OnOrientationChange()
	{
		// Rebuilds the banner so its adaptive size and cutout insets match the new orientation;
		// nothing is created if no banner existed.
		if(banner != null)
		{
			banner.destroy();
			banner = null;
			InitiateBanner();
		}
	}
}
