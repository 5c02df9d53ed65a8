/*
 * Checks the game's visible jobs end to end, one test each: session counting, remote config
 * reaching Unity, consent before ads, each ad format, analytics, attribution, purchase revenue,
 * the review request, notification permission, connectivity, locale and both notification paths.
 * Each test starts through GameTest's launch and reads outcomes from the log, the activity's views
 * and the shadowed notification manager. Several tests launch twice, because by default, as
 * RulesTest's remote-config test shows, no banner or interstitial is built on the first session.
 */
package games.loop.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.applovin.mediation.ads.MaxAdView;
import com.google.firebase.MessagingUnityPlayerActivity;
import com.google.firebase.messaging.RemoteMessage;

import games.loop.adjust.AdjustManager;
import games.loop.max.MaxManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** One test a job of JOBS.md, from its start. */
public class JobsTest extends GameTest {

    @Test
    public void startUpCountsSessionsAndSendsFirstOpenDayOnce() {
        LoopManager first = launch();
        assertEquals(1, first.session);
        assertTrue(first.isFirstLaunch);
        assertEquals("blast", first.game);
        // Robolectric gives each test fresh app data, so this preference exists only because the
        // first launch wrote it.
        assertTrue(app.getSharedPreferences("caldatia", Context.MODE_PRIVATE).contains("install_t"));
        LoopManager second = launch();
        assertEquals(2, second.session);
        assertFalse(second.isFirstLaunch);
        // loop_first_open_day is expected on the first launch only, so two launches still log
        // exactly one such line.
        assertEquals(1, logged("FirebaseAnalytics").stream().filter(l -> l.startsWith("user property loop_first_open_day=")).count());
        // Facebook is expected to stay silent when the manifest metadata holds no Facebook app id,
        // which RulesTest adds.
        assertTrue(logged("Facebook").isEmpty());
    }

    @Test
    public void remoteConfigGoesToUnityAndStartsAdsAndAdjust() throws Exception {
        console("adjust_on", "true", "show_banner", "false");
        launch();
        // The callback's message is a JSON object of the config values; the first call's message
        // is parsed.
        JSONObject values = new JSONObject(unity("LoopManager.RemoteConfigCallback").get(0));
        assertEquals("true", values.getString("adjust_on"));
        assertEquals("false", values.getString("show_banner"));
        assertNotNull(MaxManager.instance);
        // google_cmp is unset here, so no consent form is expected before ads start.
        assertTrue(logged("UMP").isEmpty());
        // adjust_on=true is what makes AdjustManager expected to exist.
        assertNotNull(AdjustManager.instance);
    }

    @Test
    public void adsWaitForConsentThenStartAtOnceNextSession() {
        console("google_cmp", "true");
        launch();
        List<String> first = logged("UMP");
        // On the first session the consent form is shown and accepted, and AppLovin initialises
        // once after it.
        assertEquals(List.of("consent form shown, user accepted"), first);
        assertEquals(1, count(logged("AppLovin"), "initialize"));
        launch();
        // The second launch adds no UMP line, because consent is kept, yet AppLovin initialises
        // again, giving two lines in total.
        assertEquals(first, logged("UMP"));
        assertEquals(2, count(logged("AppLovin"), "initialize"));
    }

    @Test
    public void adManagerReadsSettingsAndStartsAppLovin() {
        launch();
        MaxManager ads = MaxManager.instance;
        // Defaults with an empty console: capping of 30 and the interstitial unit
        // blast_interstitial.
        assertEquals(30L, (long) ads.capping);
        assertEquals("blast_interstitial", ads.interstitialId);
        assertEquals(List.of("US"), unity("LoopManager.CountryCallBack"));
        assertTrue(logged("FirebaseAnalytics").contains("user property mediation=max"));
        assertTrue(logged("Amazon").contains("registered blast_amazon_app"));
        // On the first session the rewarded ad is expected to load, while the banner stays null
        // and no interstitial load is logged.
        assertEquals(List.of(""), unity("AdManager.OnRewardedLoaded"));
        assertNull(ads.banner);
        assertFalse(logged("AppLovin").contains("load blast_interstitial"));
    }

    @Test
    public void interstitialLoadsAfterTheBidShowsOnceInsideCappingAndReloads() {
        launch();
        launch();
        List<String> appLovin = logged("AppLovin");
        // The bid's response must be set as a local extra on the interstitial before its load is
        // logged.
        assertTrue(appLovin.indexOf("blast_interstitial local extra amazon_ad_response") < appLovin.indexOf("load blast_interstitial"));
        assertEquals(List.of(""), unity("AdManager.OnInterstitialLoaded"));
        // Two shows in a row fall inside the 30-second capping, so only one show is logged; the
        // closed ad is then expected to reload, giving a second OnInterstitialLoaded.
        manager.ShowInterstitial();
        idle();
        manager.ShowInterstitial();
        idle();
        assertEquals(1, count(logged("AppLovin"), "show blast_interstitial"));
        assertEquals(2, unity("AdManager.OnInterstitialLoaded").size());
    }

    @Test
    public void rewardedCompletesAndCloses() {
        launch();
        manager.ShowRewarded();
        idle();
        // Completion carries "success" and the close an empty message.
        assertEquals(List.of("success"), unity("AdManager.OnRewardedCompleted"));
        assertEquals(List.of(""), unity("AdManager.OnRewardedClosed"));
    }

    @Test
    public void bannerShowsHidesRebuildsOnRotationAndComesToFront() {
        launch();
        launch();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is expected as the content view's last child, bottom-centred and hidden until
        // ShowBanner.
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertTrue(banner instanceof MaxAdView);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(View.GONE, banner.getVisibility());
        manager.ShowBanner();
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        manager.HideBanner();
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        // Rotation is expected to detach the old banner and append a newly built MaxAdView.
        manager.OnOrientationChange();
        idle();
        assertNull(banner.getParent());
        View rebuilt = content.getChildAt(content.getChildCount() - 1);
        assertTrue(rebuilt instanceof MaxAdView);
        // A view added after the banner is drawn over it in the FrameLayout; PutBannerOnTop must
        // make the banner the last child again.
        content.addView(new View(activity));
        manager.PutBannerOnTop();
        idle();
        assertSame(rebuilt, content.getChildAt(content.getChildCount() - 1));
    }

    @Test
    public void paidBannerImpressionIsAnAdImpressionEvent() {
        launch();
        launch();
        // The banner's paid impression on the second session must yield this exact ad_impression
        // line, which fixes each parameter's name, order and value.
        assertTrue(logged("FirebaseAnalytics").contains("event ad_impression ad_format=BANNER ad_platform=appLovin "
                + "ad_source=AppLovin ad_unit_name=blast_banner currency=USD value=0.0015"));
    }

    @Test
    public void analyticsCallsReachFirebase() throws Exception {
        launch();
        manager.SetFirebaseUserProperty("skin", "red");
        manager.SetFirebaseUserPropertyLevel("7");
        manager.LogFirebaseEvent("level_start");
        manager.LogFirebaseEvent("level_end", "score", "120");
        manager.LogFirebaseObjectEvent("shop", "{\"item\":\"hat\",\"price\":3}");
        manager.LogFirebaseEventTutorialBegin();
        manager.LogFirebaseEventTutorialComplete();
        List<String> firebase = logged("FirebaseAnalytics");
        // Only the last seven lines are compared, since launch logs user properties of its own
        // first; the object event's JSON fields become event parameters.
        assertEquals(List.of("user property skin=red", "user property level=7", "event level_start",
                "event level_end score=120", "event shop item=hat price=3", "event tutorial_begin", "event tutorial_complete"),
                firebase.subList(firebase.size() - 7, firebase.size()));
    }

    @Test
    public void attributionIsSentAsUserPropertyOnlyWhenChanged() {
        console("adjust_on", "true");
        // The campaign "Spring (123)" is expected cut to "Spring" under facebookads, and the
        // second launch, with the same attribution, must not send it again.
        Adjust.attribution = new AdjustAttribution("Facebook Installs", "Spring (123)");
        launch();
        launch();
        assertEquals(1, count(logged("FirebaseAnalytics"), "user property facebookads=Spring"));
    }

    @Test
    public void purchaseTracksNetRevenueWithAdjust() {
        console("adjust_on", "true");
        launch();
        manager.IAP(1990000, "EUR", "gems");
        // 1,990,000 stands for 1.99 EUR; EUR is divided by 1.2 and then, as every currency,
        // multiplied by 0.85, about 1.4096. The expected text repeats the same arithmetic in the
        // same order so the double prints identically.
        assertTrue(logged("Adjust").contains("event blastiap revenue=" + 1.99 / 1.2 * 0.85 + " currency=EUR product=gems"));
    }

    @Test
    public void nativeReviewIsRequestedFromPlay() {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        // Installing a package named com.android.vending lets the review flow find Play Store; the
        // lines checked are then those Play Core logs for the unsigned store and the review
        // request.
        shadowOf(app.getPackageManager()).installPackage(playStore);
        launch();
        manager.ShowNativeReview();
        idle();
        List<String> play = logged("PlayCore");
        assertTrue(play.stream().anyMatch(l -> l.endsWith("Play Store package is not signed -- possibly self-built package. Could not verify.")));
        assertTrue(play.stream().anyMatch(l -> l.endsWith("ReviewService : requestInAppReview (com.CaldaTia.Blast)")));
    }

    @Test
    public void notificationPermissionIsAskedWithCode101UntilGranted() {
        launch();
        manager.AskForNotificationPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request uses code 101 and asks for POST_NOTIFICATIONS only.
        assertEquals(101, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        launch();
        manager.AskForNotificationPermission();
        // After the grant, the relaunched activity records no request; the relaunch gives a fresh
        // activity whose shadow holds no earlier request.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void connectedOnlyWithAConnectedActiveNetwork() {
        launch();
        // Robolectric's default active network is connected.
        assertTrue(manager.getConnected());
        offline();
        assertFalse(manager.getConnected());
    }

    @Test
    public void localeIsTheDefaultLocale() {
        Locale before = Locale.getDefault();
        // getLocale is expected to read "fr_CA", language and country joined by '_'; finally
        // restores the default so later tests keep their locale.
        Locale.setDefault(Locale.CANADA_FRENCH);
        try {
            assertEquals("fr_CA", LoopManager.getLocale());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void pushShowsItsMessageOnLoopGamesAndOpensTheGame() {
        launch();
        Robolectric.setupService(PushNotification.class)
                .onMessageReceived(new RemoteMessage(Map.of("title", "Blast", "message", "Lives are full")));
        Notification notification = onlyNotification();
        assertEquals("loop_games", notification.getChannelId());
        assertEquals("Lives are full", shown(notification, "notif_message"));
        assertNull(shown(notification, "notif_title"));
        assertEquals(MessagingUnityPlayerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void localNotificationShowsWithoutAPushBefore() {
        // The permission is granted first, since RulesTest shows nothing is posted without it;
        // with no launch, the loop_games channel must come from the worker itself.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        local("Come back!");
        Notification notification = onlyNotification();
        assertEquals("loop_games", notification.getChannelId());
        assertNotNull(notifications().getNotificationChannel("loop_games"));
        assertEquals("Come back!", shown(notification, "notif_message"));
    }

    Notification onlyNotification() {
        // Fails unless exactly one notification was posted.
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    /** The text of a view in the notification's custom layout, or null while that view is hidden. */
    String shown(Notification notification, String viewName) {
        // Inflates the custom view against the app and resolves the view id by name; an unknown
        // name gives id 0, findViewById returns null and the next line throws.
        View view = notification.contentView.apply(app, null)
                .findViewById(app.getResources().getIdentifier(viewName, "id", app.getPackageName()));
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }
}
