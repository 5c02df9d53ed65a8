/*
 * Checks the branches beneath the jobs: optional Facebook start, change-only user properties,
 * attribution network mapping and campaign cleanup, currency handling for purchases, remote-config
 * overrides, first-session ad flags, load retry back-off, an unready rewarded ad, banner
 * visibility on reload, the notification permission gate and JSON errors. It builds on GameTest's
 * launch and log helpers, and some tests clear ShadowLog after launch so only the call under test
 * is counted.
 */
package games.loop.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.FacebookSdk;

import games.loop.max.MaxManager;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The rules and branches that the jobs rest on. */
public class RulesTest extends GameTest {

    @Test
    public void facebookStartsOnlyWhenTheManifestDeclaresItsAppId() {
        Bundle metaData = new Bundle();
        metaData.putString(FacebookSdk.APPLICATION_ID_PROPERTY, "1234");
        // Puts the Facebook app id into the application's manifest metadata before launch; the
        // four lines then fix the start-up order, with automatic event logging off.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        launch();
        assertEquals(List.of("auto log app events false", "auto init true", "initialized", "app activated"), logged("Facebook"));
    }

    @Test
    public void userPropertyIsSentOnlyWhenChangedAndOnlyForKeyValuePairs() throws Exception {
        launch();
        // Launch already set mediation=max, so after the clear the same value logs nothing and
        // only admob, a change, is sent; arrays of three elements or one are not pairs and are
        // ignored.
        ShadowLog.clear();
        manager.SetUserProperty(new JSONArray("[\"mediation\",\"max\"]"));
        manager.SetUserProperty(new JSONArray("[\"mediation\",\"admob\"]"));
        manager.SetUserProperty(new JSONArray("[\"level\",\"7\",\"extra\"]"));
        manager.SetUserProperty(new JSONArray("[\"level\"]"));
        assertEquals(List.of("user property mediation=admob"), logged("FirebaseAnalytics"));
    }

    @Test
    public void attributionMapsEachNetworkGroupAndCleansItsCampaign() {
        launch();
        // Each row is network, campaign and the expected property or null: Google Ads ACI maps to
        // adwords, a " (n)" suffix and a "_US" tail are cut, Unity Ads keeps its campaign whole
        // and Organic sends nothing.
        String[][] cases = {
                {"Unity Ads", "Spring (1)", "unityads=Spring (1)"},
                {"Google Ads ACI", "Search (12)", "adwords=Search"},
                {"Vungle", "Blast_US", "vungle=Blast"},
                {"Facebook Installs", "Lookalike (3)", "facebookads=Lookalike"},
                {"AppLovin", "Main (9)", "applovin=Main"},
                {"ironSource", "Reward (4)", "ironsource=Reward"},
                {"Organic", "Search_US (5)", null}};
        for (String[] attribution : cases) {
            ShadowLog.clear();
            manager.OnAdjustAttribution(attribution[0], attribution[1]);
            List<String> expected = attribution[2] == null ? List.of() : List.of("user property " + attribution[2]);
            // The network is the assertion message, so a failure names its row.
            assertEquals(attribution[0], expected, logged("FirebaseAnalytics"));
        }
    }

    @Test
    public void purchaseInAnUnlistedCurrencyIsNotDividedAndNothingIsTrackedWhileAdjustIsOff() {
        launch();
        // Without adjust_on no Adjust event is logged; after setting it and relaunching, 1,000,000
        // in the unlisted XYZ becomes 1 × 0.85 with no currency division.
        manager.IAP(1000000, "XYZ", "gems");
        assertTrue(logged("Adjust").isEmpty());
        console("adjust_on", "true");
        launch();
        manager.IAP(1000000, "XYZ", "gems");
        assertTrue(logged("Adjust").contains("event blastiap revenue=0.85 currency=XYZ product=gems"));
    }

    @Test
    public void remoteConfigOverridesOnlyTheKeysItHolds() {
        // Only these three keys are overridden; show_banner keeps its default true and
        // bannerOnFirstSession its default false.
        console("capping", "5", "show_interstitial", "false", "ad_delay_first_session", "3");
        launch();
        MaxManager ads = MaxManager.instance;
        assertEquals(5L, (long) ads.capping);
        assertFalse(ads.show_interstitial);
        assertEquals(3, ads.adDelayFirstSession);
        assertTrue(ads.show_banner);
        assertFalse(ads.bannerOnFirstSession);
        launch();
        manager.ShowInterstitial();
        idle();
        // With show_interstitial false, even the second session logs no interstitial load.
        assertFalse(logged("AppLovin").contains("load blast_interstitial"));
    }

    @Test
    public void firstLaunchBuildsBannerAndInterstitialWhenTheirFlagsAllow() throws Exception {
        console("banner_first_session", "true", "interstitial_first_session", "true");
        launch();
        assertNotNull(MaxManager.instance.banner);
        // Waits up to 100 rounds of 20 ms, about two seconds of real time, for an interstitial
        // load that one idle does not complete, idling the main looper each round to deliver it.
        for (int i = 0; i < 100 && unity("AdManager.OnInterstitialLoaded").isEmpty(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(List.of(""), unity("AdManager.OnInterstitialLoaded"));
    }

    @Test
    public void failedInterstitialLoadIsRetriedAfterItsBackOff() {
        offline();
        launch();
        // Offline, the second session's interstitial load fails; no retry by 1900 ms and one at
        // the cumulative 2000 ms put the expected back-off at 2 seconds.
        launch();
        assertEquals(1, count(logged("AppLovin"), "load blast_interstitial"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(1, count(logged("AppLovin"), "load blast_interstitial"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, count(logged("AppLovin"), "load blast_interstitial"));
    }

    @Test
    public void rewardedThatIsNotReadyClosesAtOnceAndStartsALoad() {
        offline();
        launch();
        manager.ShowRewarded();
        idle();
        assertEquals(List.of(""), unity("AdManager.OnRewardedClosed"));
        assertTrue(unity("AdManager.OnRewardedCompleted").isEmpty());
        // The two rewarded loads are the one from launch and the one the failed show starts; the
        // show closes at once without completion.
        assertEquals(2, count(logged("AppLovin"), "load blast_rewarded"));
    }

    @Test
    public void hiddenBannerStaysHiddenWhenANewAdLoads() {
        launch();
        launch();
        manager.ShowBanner();
        manager.HideBanner();
        idle();
        // Simulates a new banner load after HideBanner; the banner must stay GONE rather than show
        // itself.
        MaxManager.instance.banner.onAdLoaded(null);
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(View.GONE, content.getChildAt(content.getChildCount() - 1).getVisibility());
    }

    @Test
    public void localNotificationWithoutThePermissionPostsNothing() {
        local("Come back!");
        // No permission is granted here, so the worker must post nothing.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void malformedJsonThrowsToTheCaller() {
        launch();
        // A truncated JSON string must surface JSONException to the caller.
        assertThrows(JSONException.class, () -> manager.LogFirebaseObjectEvent("shop", "{\"item\":"));
    }
}
