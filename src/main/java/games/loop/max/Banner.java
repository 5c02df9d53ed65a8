/*
 * Wraps a single MAX adaptive banner view that is attached to the Unity activity's content frame,
 * anchored to the top or bottom and kept clear of any display cutout. The constructor sizes the
 * view and builds its layout params. On the UI thread it then adds the view and starts the load,
 * first running an Amazon bid request when a slot id is given and passing that request's response
 * or error to MAX as a local extra. The view starts GONE, and onAdLoaded shows it only while
 * MaxManager's bannerHidden flag is false. show, hide, PutBannerOnTop and destroy all post to the
 * UI thread before touching the view.
 */
package games.loop.max;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

public class Banner implements MaxAdViewAdListener
{
	/**
	 * Set once in the constructor; it decides both the view's own gravity and the gravity of its
	 * layout params.
	 */
	boolean   bannerAtTop;

	private MaxAdView adView;
	
	public Banner(String Id, boolean atTop, String amazonAdSlotId)
	{
		bannerAtTop = atTop;

		// The adaptive height comes back in dp and is converted to pixels on the next line,
		// because FrameLayout.LayoutParams takes pixels.
		int height = MaxAdFormat.BANNER.getAdaptiveSize(MaxManager.instance.unityActivity).getHeight();
		height = AppLovinSdkUtils.dpToPx(MaxManager.instance.unityActivity, height);

		adView = new MaxAdView(Id, MaxManager.instance.unityActivity);
		adView.setListener(this);
		adView.setRevenueListener(MaxManager.instance.revenueListener);
		// Kept GONE until onAdLoaded or show makes it visible, so an unloaded banner takes no
		// space.
		adView.setVisibility(View.GONE);

		if(bannerAtTop)
			adView.setGravity(Gravity.TOP | Gravity.CENTER);
		else
			adView.setGravity(Gravity.BOTTOM | Gravity.CENTER);

		adView.setExtraParameter("adaptive_banner", "true");

		// Width fills the parent; getLayoutParams adds the bottom cutout inset to the height and
		// sets cutout margins.
		FrameLayout.LayoutParams layoutParams = getLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);

		MaxManager.instance.unityActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The view is added before loading starts, so it already has a parent when the ad
				// arrives.
				MaxManager.instance.unityActivity.addContentView(adView, layoutParams);

				// An empty slot id skips the Amazon bid; the id must be a string, not null, since
				// isEmpty is called on it.
				if (amazonAdSlotId.isEmpty())
					adView.loadAd();
				else
				{
					AppLovinSdkUtils.Size adSize = MaxAdFormat.BANNER.getSize();
					DTBAdSize adSlotSize = new DTBAdSize(adSize.getWidth(), adSize.getHeight(), amazonAdSlotId);

					DTBAdRequest adLoader = new DTBAdRequest();
					adLoader.setSizes(adSlotSize);

					adLoader.loadAd(new DTBAdCallback()
					{
						@Override
						public void onSuccess(DTBAdResponse adResponse)
						{
							// Success and failure both end in loadAd, so the MAX load runs
							// whatever the Amazon request returns; only the local extra differs.
							adView.setLocalExtraParameter("amazon_ad_response", adResponse);
							adView.loadAd();
						}

						@Override
						public void onFailure(AdError adError)
						{
							adView.setLocalExtraParameter("amazon_ad_error", adError);
							adView.loadAd();
						}
					});
				}
			}
		});
	}

	@Override public void onAdLoaded(final MaxAd ad)
	{
		// A finished load does not show the banner while the manager keeps it hidden; ShowBanner
		// calls show later.
		if(!MaxManager.instance.bannerHidden)
			show();
	}
	@Override public void onAdDisplayed(final MaxAd ad) {}
	@Override public void onAdHidden(final MaxAd ad) {}
	@Override public void onAdClicked(final MaxAd ad) {}
	@Override public void onAdLoadFailed(final String adUnitId, final MaxError error) {}
	@Override public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {}
	@Override public void onAdExpanded(final MaxAd ad) {}
	@Override public void onAdCollapsed(final MaxAd ad) {}

	public void PutBannerOnTop()
	{
		// bringToFront moves the view to the end of its parent's child order so it draws above the
		// other children; the full-screen ad classes call this after their ad closes.
		MaxManager.instance.unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adView.bringToFront();
			}
		});
	}

	public void show()
	{
		MaxManager.instance.unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adView.setVisibility(View.VISIBLE);
				// Auto-refresh runs only while the banner is visible; hide stops it again.
				adView.startAutoRefresh();
			}
		});
	}

	public void hide()
	{
		MaxManager.instance.unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adView.setVisibility(View.GONE);
				adView.stopAutoRefresh();
			}
		});	
	}

	/**
	 * Takes the view out of the content frame before destroying it, so rebuilt banners do not pile
	 * up. Sets adView to null, so any later show, hide or PutBannerOnTop on this object would throw;
	 * callers drop the reference right away.
	 */
	public void destroy()
	{
		MaxManager.instance.unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((ViewGroup) adView.getParent()).removeView(adView);
				adView.destroy();
				adView = null;
			}
		});	
	}

	/**
	 * Returns zero insets below API 28 (P), or when the window, its root insets or a cutout is
	 * missing, so callers always get an object.
	 */
	private Insets getSafeInsets()
	{
		Insets insets = new Insets();

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
			return insets;

		Window window = MaxManager.instance.unityActivity.getWindow();
		if(window == null)
			return insets;

		WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
		if (windowInsets == null)
			return insets;

		DisplayCutout cutout = windowInsets.getDisplayCutout();
		if (cutout == null)
			return insets;

		insets.top = cutout.getSafeInsetTop();
		insets.left = cutout.getSafeInsetLeft();
		insets.bottom = cutout.getSafeInsetBottom();
		insets.right = cutout.getSafeInsetRight();

		return insets;
	}

	private FrameLayout.LayoutParams getLayoutParams(int width, int height)
	{
		Insets safeInsets = getSafeInsets();

		// The bottom inset is added to the height and is also used as the bottom margin; for
		// example, a 150 px banner with a 40 px bottom inset gets height 190 and bottomMargin 40.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height + safeInsets.bottom);

		if(bannerAtTop)
			params.gravity = Gravity.TOP | Gravity.CENTER;
		else
			params.gravity = Gravity.BOTTOM | Gravity.CENTER;

		params.bottomMargin = safeInsets.bottom;
		params.rightMargin = safeInsets.right;
		params.leftMargin = safeInsets.left;
		params.topMargin = safeInsets.top;
		
		return params;
	}

	/**
	 * Holder for four pixel insets, all zero unless a cutout supplies values.
	 */
	private class Insets
	{
		int top;
		int bottom;
		int left;
		int right;

		Insets()
		{
			top = 0;
			bottom = 0;
			left = 0;
			right = 0;
		}
	}
}
