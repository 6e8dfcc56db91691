/*
 * Shows an HTML string from the launching intent in a full-screen WebView, with an optional
 * action-bar title from the intent, and closes when the action bar's home button is pressed.
 */
package hu.evveto.TVPaprika;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.view.MenuItem;

import hu.evveto.TVPaprika.custom.LocalizedSherlockFragmentActivity;

public class WebViewActivity extends LocalizedSherlockFragmentActivity
{
	public static final String TITLE_KEY = "TITLE_KEY";
	public static final String CONTENT_KEY = "CONTENT_KEY";
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getExtras is read directly, so the launching intent must carry a bundle of extras; each
        // key in it is optional.
        if (getIntent().getExtras().containsKey(TITLE_KEY))
		{
			getSupportActionBar().setTitle(getIntent().getStringExtra(TITLE_KEY));
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
		WebView webView = new WebView(this);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");

		if (getIntent().getExtras().containsKey(CONTENT_KEY))
		{
			// With a null base URL the string is loaded as given and decoded as UTF-8, matching
			// the default encoding set above.
			webView.loadDataWithBaseURL(null, getIntent().getStringExtra(CONTENT_KEY), "text/html", "UTF-8", null);
		}
        
        setContentView(webView);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home simply finishes this activity.
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
