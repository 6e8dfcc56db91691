/*
 * Checks what the application sets up at start: its singletons, the stored language tag, an
 * initialised image loader, and MainActivity opening on Home under the app name. It also checks
 * that the repeating language check stops, and that a device in Czech gets cs-CZ stored on first
 * start, selected through Robolectric's locale qualifier.
 */
package hu.evveto.TVPaprika;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import hu.evveto.TVPaprika.rest.FacebookHelper;
import hu.evveto.TVPaprika.rest.FavoritesHelper;
import hu.evveto.TVPaprika.rest.TVPaprikaRestClient;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(BackendTestRunner.class)
public class StartTest
{
	@Test
	public void startsAndOpensHome()
	{
		TVPaprikaApplication app = (TVPaprikaApplication) RuntimeEnvironment.getApplication();
		assertNotNull(TVPaprikaRestClient.getInstance());
		assertNotNull(FacebookHelper.getInstance());
		assertNotNull(FavoritesHelper.getInstance());
		assertNotNull(NotificationsManager.getInstance());
		// Under the default test configuration, the stored tag is hu-HU.
		assertEquals("hu-HU", PreferenceManager.getDefaultSharedPreferences(app).getString(TVPaprikaApplication.LANGUAGE_KEY, null));
		assertTrue(ImageLoader.getInstance().isInited());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof HomeFragment);
		assertEquals(app.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void languageCheckStops()
	{
		TVPaprikaApplication app = (TVPaprikaApplication) RuntimeEnvironment.getApplication();
		app.applyLanguage();
		// The first call applies the language, so a second call straight after must return false.
		assertFalse(app.applyLanguage());
		app.checkApplyLanguage();
		// Runs every task that falls due within three seconds of looper time, so a check that
		// keeps rescheduling itself would still have a task queued afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// A loop still running would keep a task 100 ms ahead.
		assertTrue(shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis());
	}

	/** On first start a device in a supported language gets that language's tag. */
	@Test
	@Config(qualifiers = "cs")
	public void deviceLanguageIsStored()
	{
		// The cs qualifier makes the application start under a Czech locale, so this reads what
		// start-up stored.
		assertEquals("cs-CZ", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString(TVPaprikaApplication.LANGUAGE_KEY, null));
	}
}
