/*
 * Sets up app-wide state when the process starts: it initialises the rest client and helper
 * classes, refreshes notifications, stores a default language on first run, and gives the image
 * loader in-memory caching. It also holds a static search filter that any screen can read or
 * replace. It applies the stored language to the default locale and to the resource configuration,
 * and checkApplyLanguage repeats this on the main thread until a pass changes nothing.
 */
package hu.evveto.TVPaprika;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import hu.evveto.TVPaprika.model.Filters;
import hu.evveto.TVPaprika.rest.FacebookHelper;
import hu.evveto.TVPaprika.rest.FavoritesHelper;
import hu.evveto.TVPaprika.rest.TVPaprikaRestClient;

import java.util.ArrayList;
import java.util.Locale;

public class TVPaprikaApplication extends Application
{
	/**
	 * Intent extra and preference keys shared by other screens.
	 */
	public final static String EXTRA_PROGRAMME = "programme";
	public final static String EXTRA_SCHEDULE_ID = "scheduleID";
	public final static String EXTRA_PROGRAMME_ID = "programID";
	public final static String EXTRA_PROGRAMME_FINISHED = "progfinished";
	public final static String EXTRA_RECIPE = "recipe";
	public final static String EXTRA_SHOW_SETTINGS = "showsettings";
	
	public static final String LANGUAGE_KEY = "language";
	public static final String REG_ID_KEY = "registrationid";
	public static final String LAST_VERSION_KEY = "lastver";

	// store global filter info
	private static Filters searchFilters = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		TVPaprikaRestClient.init(getApplicationContext());
		FacebookHelper.init(getApplicationContext());
		FavoritesHelper.init(getApplicationContext());
		NotificationsManager.createInstance(getApplicationContext());
		NotificationsManager.getInstance().refresh();
		
		// Runs only when no language is stored, so a stored choice is never overwritten here.
		if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).contains(LANGUAGE_KEY))
		{
			ArrayList<String> supported = new ArrayList<String>();
			supported.add("hu-HU");
			supported.add("cs-CZ");
			supported.add("ro-RO");
			// This is the fallback when the device language matches none of the tags; the prefixes
			// differ, so at most one tag can match.
			String language = "hu-HU";
			// The device's language picks the supported tag of that language, e.g. "cs" gives "cs-CZ".
			for (String tag : supported)
			{
				if (tag.startsWith(Locale.getDefault().getLanguage().toLowerCase() + "-"))
				{
					language = tag;
				}
			}
			// commit writes synchronously, so the key exists before anything later reads it.
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString(LANGUAGE_KEY, language).commit();
		}
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.build();
		        
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
	            .defaultDisplayImageOptions(options)
			    .build();
		        
		 // init sets the configuration on the shared ImageLoader instance that later getInstance
		 // calls return.
		 ImageLoader.getInstance().init(config);
	}

	public static Filters getSearchFilters()
	{
		return searchFilters;
	}
	
	public static void setSearchFilters(Filters searchFilters)
	{
		TVPaprikaApplication.searchFilters = searchFilters;
	}
	
	public static void invalidateSearchFilters()
	{
		TVPaprikaApplication.searchFilters = null;
	}
	
	/**
	 * Applies the stored language after a 100 ms delay on the main looper, and schedules itself
	 * again whenever that pass changed something, stopping at the first pass that finds the locale
	 * already set.
	 */
	public void checkApplyLanguage()
	{
		 Runnable applyrun = new Runnable()
		 {
			@Override
			public void run()
			{
				if (applyLanguage())
				{
					checkApplyLanguage();
				}
			}
			   
		 };
		 new Handler(getApplicationContext().getMainLooper()).postDelayed(applyrun, 100);
	}
	
	public boolean applyLanguage()
	{
		String lan = PreferenceManager.getDefaultSharedPreferences(TVPaprikaApplication.this).getString(TVPaprikaApplication.LANGUAGE_KEY, "hu-HU");
		// The Locale is built from the whole stored string, and only its getLanguage value is
		// compared below.
		Locale locale = new Locale(lan);
		lan = locale.getLanguage();
		boolean changed = false;
		Locale deflocale = Locale.getDefault();
		Configuration config = getApplicationContext().getResources().getConfiguration();
		// Writes when either the JVM default or the resources' locale differs from the stored
		// language, so both end up with the same locale; returns true only when it wrote.
		if ((deflocale == null) 
				|| (deflocale.getLanguage() == null) 
				|| !deflocale.getLanguage().equals(lan)
				|| (config.locale == null) 
				|| !config.locale.getLanguage().equals(lan))
		{
			Locale.setDefault(locale);
			config.locale = locale;
			getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
			changed = true;
		}
		
		return changed;
	}
}
