package games.loop.max;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;

import games.loop.android.LoopManager;

/**
 * Hands every paid impression of a banner, interstitial or rewarded ad to LoopManager.
 */
public class RevenueListener implements MaxAdRevenueListener
{
	/**
	 * LoopManager.instance must already be set before the first paid impression arrives.
	 */
	@Override public void onAdRevenuePaid(final MaxAd ad)
	{
		LoopManager.instance.OnMaxAdRevenue(ad);
	}
}
