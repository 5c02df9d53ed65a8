/*
 * Starts the Adjust SDK in production with an app token read from the app's string resources,
 * forwards every attribution change to LoopManager as network and campaign, and tracks purchases
 * as revenue events under a second resource token. The constructor reads LoopManager.instance's
 * activity first, so LoopManager must already hold it.
 */
package games.loop.adjust;

import android.app.Activity;
import android.content.res.Resources;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnAttributionChangedListener;

import games.loop.android.LoopManager;

public class AdjustManager
{
	public static AdjustManager instance;

	Activity unityActivity;
	Resources res;

	public AdjustManager()
	{
		instance = this;
		unityActivity = LoopManager.instance.unityActivity;
		res = unityActivity.getResources();

		AdjustConfig config = new AdjustConfig(unityActivity, GetStringFromXML("adjustAppToken"), AdjustConfig.ENVIRONMENT_PRODUCTION);
		config.setOnAttributionChangedListener(new OnAttributionChangedListener()
		{
			@Override
			public void onAttributionChanged(AdjustAttribution attribution)
			{
				LoopManager.instance.OnAdjustAttribution(attribution.network, attribution.campaign);
			}
		});
		Adjust.initSdk(config);
	}

	public void OnIAP(double value, String currencyCode, String productId)
	{
		AdjustEvent event = new AdjustEvent(GetStringFromXML("adjustIAPToken"));
		event.setRevenue(value, currencyCode);
		event.setProductId(productId);
		Adjust.trackEvent(event);
	}

	String GetStringFromXML(String name)
	{
		// getIdentifier returns 0 for a name the resources lack, and getString(0) then throws
		// Resources.NotFoundException.
		return res.getString(res.getIdentifier(name, "string", unityActivity.getPackageName()));
	}
}
