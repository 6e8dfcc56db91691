/*
 * Base activity that applies the app's language setting on creation and on configuration changes
 * and titles the action bar from the activity's manifest label. It implements RestHandlerActivity
 * with two AppMsg banners built at the end of onCreate. showLoader and showNetworkError cancel
 * each other's banner so they don't stack, and setLoaderGravity moves both banners.
 */
package hu.evveto.TVPaprika.custom;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.crashlytics.android.Crashlytics;
import com.devspark.appmsg.AppMsg;

import hu.evveto.TVPaprika.R;
import hu.evveto.TVPaprika.TVPaprikaApplication;
import hu.evveto.TVPaprika.rest.RestHandlerActivity;

public class LocalizedSherlockFragmentActivity extends SherlockFragmentActivity implements RestHandlerActivity
{
    private AppMsg loaderMsg, networkErrorMsg;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

        Crashlytics.start(this);
        
        ((TVPaprikaApplication) getApplication()).checkApplyLanguage();
	
        PackageManager pm = getPackageManager();
        
        try 
        {
			// Looks up this activity's own manifest entry; labelRes is its label resource ID,
			// applied after checkApplyLanguage has run. Any failure is only logged and leaves the
			// default title.
			ActivityInfo ai = pm.getActivityInfo(getComponentName(), 0);
			
			getSupportActionBar().setTitle(ai.labelRes);
		} 
        catch (Exception e) 
		{
			e.printStackTrace();
		}
        
        // The loader banner lasts 10000 ms and the error banner AppMsg.LENGTH_SHORT, 3000 ms. Until
        // these are set, the banner methods do nothing because of their null checks.
        loaderMsg = AppMsg.makeText(this, R.string.loading, new AppMsg.Style(10000, R.color.loader_bg), R.layout.layout_loading);
        networkErrorMsg = AppMsg.makeText(this, R.string.no_network, new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.nonetwork_bg), R.layout.layout_nonetwork);
	}
	
	/**
	 * Runs checkApplyLanguage again after super has taken in the new configuration.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig)
	{
        super.onConfigurationChanged(newConfig);

        ((TVPaprikaApplication) getApplication()).checkApplyLanguage();
    }
	
	@Override
	public void showLoader()
	{
		if (loaderMsg != null)
		{
			// A visible network-error banner is cancelled first so the loader doesn't appear on
			// top of it.
			if (networkErrorMsg.isShowing())
				networkErrorMsg.cancel();
			
			loaderMsg.show();
		}
	}
	
	@Override
	public void hideLoader()
	{
		if (loaderMsg != null)
			loaderMsg.cancel();
	}
	
	@Override
	public void showNetworkError()
	{
		if (networkErrorMsg != null)
		{
			// The loader is removed before the error shows, so only the error banner remains.
			hideLoader();
			
			networkErrorMsg.show();
		}
	}
	
	/**
	 * Only valid after onCreate has built both banners; both get the same gravity.
	 */
	public void setLoaderGravity(int gravity)
	{
		loaderMsg.setLayoutGravity(gravity);
		networkErrorMsg.setLayoutGravity(gravity);
	}
}
