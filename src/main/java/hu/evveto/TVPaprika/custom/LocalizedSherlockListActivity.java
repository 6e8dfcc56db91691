/*
 * Base list activity with the same setup as the fragment-activity base: it applies the language,
 * sets the manifest-label title and builds the loader and network-error banners. Its banner
 * methods also check isShowing. Repeated showLoader or showNetworkError calls leave a visible
 * banner alone, and hideLoader cancels only a banner that is showing.
 */
package hu.evveto.TVPaprika.custom;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockListActivity;
import com.crashlytics.android.Crashlytics;
import com.devspark.appmsg.AppMsg;

import hu.evveto.TVPaprika.R;
import hu.evveto.TVPaprika.TVPaprikaApplication;
import hu.evveto.TVPaprika.rest.RestHandlerActivity;

public class LocalizedSherlockListActivity extends SherlockListActivity implements RestHandlerActivity
{
    private AppMsg loaderMsg, networkErrorMsg;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Crashlytics.start(this);
        
        ((TVPaprikaApplication) getApplication()).checkApplyLanguage();

        PackageManager pm = getPackageManager();
        
        try 
        {
			// Reads this activity's manifest label resource for the action bar title. A lookup
			// failure is logged and the default title stays.
			ActivityInfo ai = pm.getActivityInfo(getComponentName(), 0);
			
			getSupportActionBar().setTitle(ai.labelRes);
		} 
        catch (Exception e) 
		{
			e.printStackTrace();
		}
        
        // The loader banner lasts 10000 ms and the error banner AppMsg.LENGTH_SHORT, 3000 ms.
        loaderMsg = AppMsg.makeText(this, R.string.loading, new AppMsg.Style(10000, R.color.loader_bg), R.layout.layout_loading);
        networkErrorMsg = AppMsg.makeText(this, R.string.no_network, new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.nonetwork_bg), R.layout.layout_nonetwork);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ((TVPaprikaApplication) getApplication()).checkApplyLanguage();
    }

    @Override
    public void showLoader()
    {
    	// The isShowing check keeps a visible loader from being shown again by overlapping
    	// requests.
    	if (loaderMsg != null && !loaderMsg.isShowing())
    	{
        	if (networkErrorMsg.isShowing())
        		networkErrorMsg.cancel();
    		
    		loaderMsg.show();
    	}
    }
	
    @Override
    public void hideLoader()
    {
    	// Cancels only a visible loader.
    	if (loaderMsg != null && loaderMsg.isShowing())
    		loaderMsg.cancel();
    }
    
    @Override
    public void showNetworkError()
    {
    	// Skips the call when the error banner is already up, so repeated failures don't re-show
    	// it.
    	if (networkErrorMsg != null && !networkErrorMsg.isShowing())
    	{
    		// The loader goes away first so the error banner is the only one on screen.
    		hideLoader();
    		
    		networkErrorMsg.show();
    	}
    }
}
