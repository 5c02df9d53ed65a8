/*
 * Bridges a Unity game to Android services: Firebase Analytics and Remote Config, the AppLovin MAX
 * ad wrapper, Adjust, Facebook app events, the Google consent form, notification permission and
 * in-app review. Unity builds the single instance, and the constructor records the session, starts
 * Facebook and fetches Remote Config. When the fetch completes, the callback sends every config
 * value back to Unity, then starts the ad manager (directly or after consent) and, if config
 * allows, Adjust. Calls such as ShowBanner or ShowInterstitial do nothing until the ad manager
 * exists. SharedPreferences hold the session count, the install time and the last value of each
 * user property.
 */
package games.loop.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.applovin.mediation.MaxAd;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.unity3d.player.UnityPlayer;

import games.loop.adjust.AdjustManager;
import games.loop.max.MaxManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoopManager {

	/**
	 * Points at the most recently constructed manager.
	 */
	public static LoopManager instance;
	/**
	 * Name of the Unity GameObject that receives every UnitySendMessage callback.
	 */
	public String unityGameObject = "LoopManager";
	/**
	 * Fully qualified activity class that PushNotification loads by name as the target of a
	 * notification tap.
	 */
	public static String mainActivity = "com.google.firebase.MessagingUnityPlayerActivity";
	public Activity unityActivity = null;
	// PUBLIC

	public FirebaseAnalytics mFirebaseAnalytics;
	public SharedPreferences sharedPreferences;
	/**
	 * One-based count of app launches, persisted by SetSession.
	 */
	public int session;

	/**
	 * Third dot-separated segment of the package name, lower-cased.
	 */
	public String game;

	String bundle;
	FirebaseRemoteConfig mFirebaseRemoteConfig;
	MaxManager maxManager;
	AppEventsLogger facebookLogger;
	
	public boolean isFirstLaunch;

	/**
	 * Whole days since the first recorded launch, stored in a float.
	 */
	float days_since_install = 0f;

	/**
	 * The order of steps matters: SetSession writes to sharedPreferences and mFirebaseAnalytics,
	 * so both must be assigned first. Remote Config comes last because its callback starts the ads
	 * and Adjust.
	 */
	public LoopManager(){
		// METHOD CALLED BY UNITY, so initialize here
		unityActivity = UnityPlayer.currentActivity;
		instance = this;
		sharedPreferences = unityActivity.getSharedPreferences("caldatia", Context.MODE_PRIVATE);
		bundle = unityActivity.getPackageName();
		// For a package such as a.b.puzzle this yields "puzzle"; a package name with fewer than
		// three segments throws here.
		game = bundle.split("\\.")[2].toLowerCase();
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(unityActivity);
		SetSession();
		InitializeFacebook();
		InitializeRemoteConfig();
	}
	
	/**
	 * Returns false when there is no active network at all, otherwise whether that network reports
	 * itself connected.
	 */
	public boolean getConnected() {
		ConnectivityManager cm = (ConnectivityManager) unityActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null) {
			return activeNetwork.isConnected();
		}
		return false;
	}
	
	/**
	 * The settings builder uses its defaults.
	 */
	void InitializeRemoteConfig(){
		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
		mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

		mFirebaseRemoteConfig.fetchAndActivate()
				.addOnCompleteListener(this.unityActivity, new OnCompleteListener<Boolean>() {
				@Override
				public void onComplete(@NonNull Task<Boolean> task) {
					Map<String, FirebaseRemoteConfigValue> map = mFirebaseRemoteConfig.getAll();
					JSONObject obj = new JSONObject();
              		// Each value is sent as a string, so Unity must parse numbers and booleans
              		// itself. A key that fails to insert is skipped.
              		for (Map.Entry<String, FirebaseRemoteConfigValue> i : map.entrySet()){
						try {
							obj.put(i.getKey(), i.getValue().asString());
						} catch (JSONException e) {
						}
					}
					UnityPlayer.UnitySendMessage(unityGameObject, "RemoteConfigCallback", obj.toString());

					// With google_cmp true, ads wait for the consent flow; otherwise they start at
					// once.
					if(mFirebaseRemoteConfig.getBoolean("google_cmp")){
						RequestAdConsent();
					} else {
						InitiateAdManager();
					}
					InitializeAdjust();
				}
			});
	}

	/**
	 * The consent update runs asynchronously, so the canRequestAds check at the end uses consent
	 * stored from an earlier session. This can start ads before the form callback does, and
	 * InitiateAdManager's null guard stops a second start.
	 */
	void RequestAdConsent(){
			ConsentRequestParameters params = new ConsentRequestParameters
				.Builder()
				.setTagForUnderAgeOfConsent(false)
				.build();
			
			ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(unityActivity);
			consentInformation.requestConsentInfoUpdate(
				unityActivity,
				params,
				() -> {
				  UserMessagingPlatform.loadAndShowConsentFormIfRequired(
					unityActivity,
					formError -> {
					  // Runs after the form is dismissed or found unnecessary, and also when the
					  // form reports an error.
					  if (consentInformation.canRequestAds()) {
						// Consent has been gathered
						InitiateAdManager();
					  }
					}
				  );
				},
				formError -> {
				  // Errors are ignored
				}
			  );

			if (consentInformation.canRequestAds()) {
				// Consent has been gathered
				InitiateAdManager();
			  }
	}

	/**
	 * A missing key reads as an empty string, so Adjust starts only when adjust_on is present and
	 * true.
	 */
	void InitializeAdjust(){
		// needs initial remote config load
		if(mFirebaseRemoteConfig.getString("adjust_on").isEmpty()) return;
		if(!mFirebaseRemoteConfig.getBoolean("adjust_on")) return;
		new AdjustManager();
	}

	/**
	 * Normalises an Adjust network name and campaign into a stored user property. The first branch
	 * to match wins. For example, source "Google Ads" with campaign "Summer (12345)" becomes key
	 * "adwords" with value "Summer".
	 */
	public void OnAdjustAttribution(String source, String campaign){
		source = source.toLowerCase();
		boolean hasAdd = false;
		
		if(source.contains("unity")){
			source = "unityads";
			hasAdd = true;
		}
		else if(source.contains("google")){
			campaign = campaign.split(" \\(")[0];
			source = "adwords";
			hasAdd = true;
		}
		else if(source.contains("vungle")){
			// Vungle campaigns are cut at the first underscore, so "abc_def" becomes "abc".
			campaign = campaign.split("_")[0];
			source = "vungle";
			hasAdd = true;
		}
		else if(source.contains("facebook")){
			campaign = campaign.split(" \\(")[0];
			source = "facebookads";
			hasAdd = true;
		}
		else if(source.contains("applovin")){
			campaign = campaign.split(" \\(")[0];
			source = "applovin";
			hasAdd = true;
		}
		else if(source.contains("ironsource")){
			campaign = campaign.split(" \\(")[0];
			source = "ironsource";
			hasAdd = true;
		}

		// Only attributions flagged here are stored; unknown sources are ignored.
		if(hasAdd)
		{
			JSONArray arr = new JSONArray();
			arr.put(source);
			arr.put(campaign);
			SetUserProperty(arr);
		}
		
	}
	
	/**
	 * Creates the ad manager at most once, applies the Remote Config ad settings and records
	 * mediation=max.
	 */
	void InitiateAdManager(){
		if(maxManager != null) return;
		maxManager = new MaxManager(this);
		SetAdParameter(maxManager);
		JSONArray arr = new JSONArray();
			arr.put("mediation");
			arr.put("max");
		SetUserProperty(arr);
	}
	
	void SetAdParameter(MaxManager maxManager){
		// A missing key reads as 0 here, which leaves the MaxManager defaults in place.
		long cap = mFirebaseRemoteConfig.getLong("capping");
		if(cap > 0){
			maxManager.capping = cap;
			// Sets the last ad time to one capping window before now. With cap 60 and a clock of
			// 1000 s, lastAdTime becomes 940.
			maxManager.lastAdTime = (System.currentTimeMillis() / 1000) - cap;
		}
		
		// An empty string means the key is not set in Remote Config, so the flag keeps its
		// MaxManager default rather than being forced to false.
		if(!mFirebaseRemoteConfig.getString("show_interstitial").isEmpty()){
			maxManager.show_interstitial = mFirebaseRemoteConfig.getBoolean("show_interstitial");
		}
		
		if(!mFirebaseRemoteConfig.getString("show_banner").isEmpty()){
			maxManager.show_banner = mFirebaseRemoteConfig.getBoolean("show_banner");
		}
		
		if(!mFirebaseRemoteConfig.getString("banner_first_session").isEmpty()){
			maxManager.bannerOnFirstSession = mFirebaseRemoteConfig.getBoolean("banner_first_session");
		}
		
		if(!mFirebaseRemoteConfig.getString("interstitial_first_session").isEmpty()){
			maxManager.interstitialOnFirstSession = mFirebaseRemoteConfig.getBoolean("interstitial_first_session");
		}
		
		int ad_delay = (int) mFirebaseRemoteConfig.getLong("ad_delay_first_session");
		if(ad_delay > 0){
			maxManager.adDelayFirstSession = ad_delay;
		}
	}
	
	/**
	 * Starts the Facebook SDK only when the manifest meta-data declares a Facebook application ID,
	 * with automatic event logging turned off. A failed package lookup leaves facebookLogger null.
	 */
	void InitializeFacebook(){
		PackageManager packageManager = unityActivity.getPackageManager();
		String packageName = unityActivity.getPackageName();
		try {
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (applicationInfo.metaData != null) {
				if (applicationInfo.metaData.containsKey(FacebookSdk.APPLICATION_ID_PROPERTY)) {
					FacebookSdk.setAutoLogAppEventsEnabled(false);
					FacebookSdk.setAutoInitEnabled(true);
					FacebookSdk.fullyInitialize();
					AppEventsLogger.activateApp(unityActivity.getApplication());
					facebookLogger = AppEventsLogger.newLogger(unityActivity);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * Increments and saves the session count and sets isFirstLaunch and days_since_install. The
	 * first-open day is sent to Firebase and saved only when first_open_day is not yet stored.
	 */
	void SetSession(){
		this.session = sharedPreferences.getInt("session", 0);
		this.session++;
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("session", session);
		
		long current_t = new Date().getTime();

		if(sharedPreferences.contains("install_t")){
			long install_t = sharedPreferences.getLong("install_t", 0);
			// whole days since install
			days_since_install = (current_t - install_t) / DateUtils.DAY_IN_MILLIS;
			isFirstLaunch = false;
		
			// make sure this is only sent once
			if(!sharedPreferences.contains("first_open_day")){
				String installTs = MillisecondsToDateString(install_t);
				SetFirebaseUserProperty("loop_first_open_day", installTs);
				editor.putString("first_open_day", installTs);	
			}
		}
		else{
			editor.putLong("install_t", current_t);
			days_since_install = 0;
			isFirstLaunch = true;
			
			String installTs = MillisecondsToDateString(current_t);
			SetFirebaseUserProperty("loop_first_open_day", installTs);
			editor.putString("first_open_day", installTs);	
		}
		// commit writes synchronously, so these values are on disk before the constructor
		// continues.
		editor.commit();
	}
	
	/**
	 * Formats a timestamp as an eight-digit year-month-day string in the device's default time
	 * zone. The US locale keeps the digits ASCII.
	 */
	String MillisecondsToDateString(long ms){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
		return formatter.format(new Date(ms));
	}
	
	void ShowGDPR(String country){
		// ISO 3166 alpha-2 codes of countries where GDPR applies
		String[] gdpr = new String[] {"AT","BE","BG","HR","CY","CZ","DK","EE","FI","FR","DE","GR","HU","IE","IT","LU","MT","NL","PL","PT","RO","SK","SI","ES","SE","GB","GF","GP","MQ","ME","YT","RE","LV","MF","GI","AX","PM","GL","BL","SX","AW","CW","WF","PF","NC","TF","AI","BM","IO","VG","LT","KY","FK","MS","PN","SH","GS","TC","AD","LI","MC","SM","VA","JE","GG","GI"};
		List<String> gdprList = Arrays.asList(gdpr);
		// The match is exact and case-sensitive, so "fr" does not match "FR".
		boolean isGdpr = gdprList.contains(country);
		// IMPLEMENT GDPR HERE
	}
	
	/**
	 * Expects a two-element [key, value] array. Any other length, a non-string element or missing
	 * analytics returns without action. The last value sent for each key is cached under "up_"
	 * plus the key, so repeating ["mediation","max"] sends nothing the second time.
	 */
	void SetUserProperty(JSONArray arr){
		String userPropertyKey = "";
		String userPropertyValue = "";
		
		if(arr.length() != 2) return;
		if(mFirebaseAnalytics == null) return;
		
		try {
			userPropertyKey = arr.getString(0);
			userPropertyValue = arr.getString(1);
		} catch (JSONException e) {
			return;
		}
		
		String _previousKey = "up_" + userPropertyKey;
		String _previousValue = sharedPreferences.getString(_previousKey, "");
		if(userPropertyValue.equals(_previousValue)) return;

		mFirebaseAnalytics.setUserProperty(userPropertyKey, userPropertyValue);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(_previousKey, userPropertyValue);
		editor.commit();
	}
	
	/**
	 * Notification permission is requested at runtime only on API 33 and above, and only when it
	 * is not yet granted.
	 */
	public void AskForNotificationPermission(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){ // Android 13 (API 33)
            if (ContextCompat.checkSelfPermission(this.unityActivity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this.unityActivity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
				}
		}			
	}
	
	/**
	 * Converts a MAX ad impression into a Firebase ad_impression event carrying the network,
	 * format, ad unit and revenue.
	 */
	public void OnMaxAdRevenue(MaxAd ad){
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.AD_PLATFORM, "appLovin");
		params.putString(FirebaseAnalytics.Param.AD_SOURCE, ad.getNetworkName());
		params.putString(FirebaseAnalytics.Param.AD_FORMAT, ad.getFormat().getDisplayName());
		params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, ad.getAdUnitId());
		params.putDouble(FirebaseAnalytics.Param.VALUE, ad.getRevenue());
		params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
		// All Applovin revenue is sent in USD
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
	}
	
	/**
	 * Sends the country code back to Unity after the GDPR membership check.
	 */
	public void SetAppLovinCountryCode(String country){
		ShowGDPR(country);
		// unity callback
		UnityPlayer.UnitySendMessage(unityGameObject, "CountryCallBack", country);
	}
	
	public static String getLocale() {
        return Locale.getDefault().toString();
    }

	
	// PUBLIC UNITY CALLS
	
	public void ShowInterstitial(){
		if(maxManager != null) maxManager.ShowInterstitial();
	}
	
	public void OnOrientationChange(){
		if(maxManager != null) maxManager.OnOrientationChange();
	}
	
	public void ShowBanner(){
		if(maxManager != null) maxManager.ShowBanner();
	}
	
	public void HideBanner(){
		if(maxManager != null) maxManager.HideBanner();
	}
	
	public void ShowRewarded(){
		if(maxManager != null) maxManager.ShowRewarded();
	}
	
	public void SetFirebaseUserProperty(String key, String value){
		if(mFirebaseAnalytics == null) return;
		mFirebaseAnalytics.setUserProperty(key, value);
	}
	
	public void SetFirebaseUserPropertyLevel(String level){
		if(mFirebaseAnalytics == null) return;
		mFirebaseAnalytics.setUserProperty("level", level);
	}
	
	public void LogFirebaseEvent(String eventName){
		if(mFirebaseAnalytics == null) return;
		mFirebaseAnalytics.logEvent(eventName, null);
	}
	
	public void LogFirebaseEvent(String eventName, String key, String value){
		if(mFirebaseAnalytics == null) return;
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		mFirebaseAnalytics.logEvent(eventName, bundle);
	}
	
	
	/**
	 * Every JSON value is turned into a string, so numbers and nested objects arrive as text.
	 * Malformed JSON throws to the caller.
	 */
	public void LogFirebaseObjectEvent(String eventName, String jsonString) throws JSONException {
		if(mFirebaseAnalytics == null) return;
		JSONObject json = new JSONObject(jsonString);
		final Bundle bundle = new Bundle();
		for (Iterator<String> iter = json.keys(); iter.hasNext();) {
			String key = iter.next();
			String value = json.get(key).toString();
			bundle.putString(key, value);
			Log.d("FIREBASE EVENT", key + " - " + value);
		}
		mFirebaseAnalytics.logEvent(eventName, bundle);
	}
	
	public void LogFirebaseEventTutorialBegin(){
		if(mFirebaseAnalytics == null) return;
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, null);
	}
	
	public void LogFirebaseEventTutorialComplete(){
		if(mFirebaseAnalytics == null) return;
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
	}
	
	/**
	 * Converts micros to units, divides by a per-currency coefficient and keeps 85% before
	 * reporting to Adjust. For example, 1,990,000 micros in USD gives 1.99 / 1.1 × 0.85 ≈ 1.538.
	 * Currencies not listed keep coef 0 and skip the division. Nothing is reported unless Adjust
	 * was started.
	 */
	public void IAP(int priceMicros, String currencyCode, String productId){
		if(AdjustManager.instance == null) return;
		double value = priceMicros / 1000000.0;
		double coef = 0;
		if (currencyCode.equals("TWD")){
            coef = 1.03;
        }
        else if (currencyCode.equals("CAD")){
            coef = 1.05;
        }
        else if (currencyCode.equals("SGD")) {
            coef = 1.07;
        }
        else if (currencyCode.equals("KRW") || currencyCode.equals("IDR") || currencyCode.equals("AUD") || currencyCode.equals("USD")){
            coef = 1.1;
        }
        else if (currencyCode.equals("SAR") || currencyCode.equals("NZD")){
            coef = 1.15;
        }
        else if (currencyCode.equals("MXN")){
            coef = 1.16;
        }
        else if (currencyCode.equals("GHS")){
            coef = 1.17;
        }
        else if (currencyCode.equals("TRY") || currencyCode.equals("INR")){
            coef = 1.18;
        }
        else if (currencyCode.equals("CLP")){
            coef = 1.19;
        }
        else if (currencyCode.equals("UAH") || currencyCode.equals("GBP") || currencyCode.equals("EUR")){
            coef = 1.2;
        }
        else if (currencyCode.equals("RUB")){
            coef = 1.21;
        }
        else if (currencyCode.equals("PLN")){
            coef = 1.23;
        }
        else if (currencyCode.equals("DKK")){
            coef = 1.25;
        }
        else if (currencyCode.equals("HUF")){
            coef = 1.27;
        }

		if(coef > 0){
			value /= coef;
		}
		
		value *= 0.85;	// takes into account android fees of 15%
		AdjustManager.instance.OnIAP(value, currencyCode, productId);
	}
	
	/**
	 * If the review info request fails, nothing is shown and no error is reported.
	 */
	public void ShowNativeReview(){
		ReviewManager manager = ReviewManagerFactory.create(unityActivity);
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
				
                    Task<Void> flow = manager.launchReviewFlow(unityActivity, reviewInfo);
                    flow.addOnCompleteListener(task2 -> {
// The flow has finished. The API does not indicate whether the user
// reviewed or not, or even whether the review dialog was shown. Thus, no
// matter the result, we continue our app flow.
                        });
					}
            });
	}
	
	/**
	 * Uses the static MaxManager.instance rather than the maxManager field, and returns quietly
	 * until a banner exists.
	 */
	public void PutBannerOnTop(){
		if(MaxManager.instance == null) return;
		if(MaxManager.instance.banner == null) return;
		MaxManager.instance.banner.PutBannerOnTop();
	}

}
