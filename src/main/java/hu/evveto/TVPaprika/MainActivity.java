/*
 * Hosts one screen fragment at a time in android.R.id.content and picks it from the options menu
 * by index. The screen constants index TITLES and ICONS, and each menu item id is Menu.FIRST plus
 * that index. On a fresh start onCreate shows Home, or Settings after a language change. It then
 * handles a push intent and starts push registration when no current id is stored. onNewIntent
 * sends later push intents through the same path. openProgramme is shared with
 * NotificationsActivity: it fetches the programme's details and then starts ProgramActivity.
 */
package hu.evveto.TVPaprika;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;

import hu.evveto.TVPaprika.custom.LocalizedSherlockFragmentActivity;
import hu.evveto.TVPaprika.model.Programme;
import hu.evveto.TVPaprika.rest.TVPaprikaJsonHttpResponseHandler;
import hu.evveto.TVPaprika.rest.TVPaprikaRestClient;

import org.json.JSONObject;

/**
 * The launcher. It shows one screen at a time, Home first; the options menu switches among them.
 * A push intent opens the programme it names.
 */
public class MainActivity extends LocalizedSherlockFragmentActivity
{
	public static final String ACTION_PROGRAMME = "hu.evveto.TVPaprika.PROGRAMME";

	static final int REQUEST_LANGUAGE = 100;

	/**
	 * These values are also positions in TITLES and ICONS and offsets from Menu.FIRST, so
	 * reordering them means reordering both arrays.
	 */
	private static final int HOME = 0, RECIPES = 1, FAVORITES = 2, PROGRAMME = 3, SHOPPING_LIST = 4, SETTINGS = 5;
	private static final int[] TITLES = { R.string.app_name, R.string.menu_recipes, R.string.menu_favorites,
			R.string.menu_program, R.string.menu_shopping_list, R.string.menu_settings };
	private static final int[] ICONS = { R.drawable.ic_launcher, R.drawable.ic_ab_recipes, R.drawable.ic_ab_favorites,
			R.drawable.ic_ab_program, R.drawable.ic_ab_shopping_list, R.drawable.ic_ab_settings };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// After a recreation the fragment manager restores the current screen, so replacing it
		// here would throw the user back to Home.
		if (savedInstanceState == null)
		{
			showScreen(getIntent().getBooleanExtra(TVPaprikaApplication.EXTRA_SHOW_SETTINGS, false) ? SETTINGS : HOME);
		}
		handlePushIntent(getIntent());

		// "" means the device was never registered, or was registered under another versionCode.
		if (GCMHelper.getRegistrationId(this).length() == 0)
		{
			// The application context is passed because the registration thread can outlive this
			// activity.
			GCMHelper.register(getApplicationContext());
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the push intent instead of the launch
		// intent.
		setIntent(intent);
		handlePushIntent(intent);
	}

	/**
	 * A push names a schedule and, when known, its programme: the programme opens, otherwise the
	 * TV programme screen.
	 */
	private void handlePushIntent(Intent intent)
	{
		// Only this action is handled; the launcher intent and any other action leave the screen
		// as it is.
		if (ACTION_PROGRAMME.equals(intent.getAction()))
		{
			if (intent.hasExtra(TVPaprikaApplication.EXTRA_PROGRAMME_ID))
			{
				// The programme is built with only its two ids, and openProgramme fills in the
				// rest from the details response.
				Programme programme = new Programme();
				programme.scheduleID = intent.getStringExtra(TVPaprikaApplication.EXTRA_SCHEDULE_ID);
				programme.programID = intent.getStringExtra(TVPaprikaApplication.EXTRA_PROGRAMME_ID);
				openProgramme(this, programme);
			}
			else
			{
				showScreen(PROGRAMME);
			}
		}
	}

	/**
	 * Loads the programme's details and opens ProgramActivity with it, as a programme that has not
	 * finished (it has an alert or a push).
	 */
	static void openProgramme(final Activity activity, final Programme programme)
	{
		// ProgramActivity starts only from onSuccess, so a failed details request opens nothing.
		TVPaprikaRestClient.getInstance().getProgrammeDetailsResponse(programme.programID,
				new TVPaprikaJsonHttpResponseHandler(activity)
				{
					@Override
					public void onSuccess(JSONObject response)
					{
						super.onSuccess(response);
						// The parse fills the passed programme in place, so the caller's
						// scheduleID travels with it into the extra.
						Programme.parseFromDetailsResponse(response, programme);
						Intent intent = new Intent(activity, ProgramActivity.class);
						intent.putExtra(TVPaprikaApplication.EXTRA_PROGRAMME, programme);
						intent.putExtra(TVPaprikaApplication.EXTRA_PROGRAMME_FINISHED, false);
						activity.startActivity(intent);
					}
				});
	}

	private void showScreen(int screen)
	{
		Fragment fragment;
		switch (screen)
		{
			case RECIPES:
				fragment = new RecipesFragment();
				break;
			case FAVORITES:
				fragment = new FavoritesFragment();
				break;
			case PROGRAMME:
				fragment = new ProgramFragment();
				break;
			case SHOPPING_LIST:
				fragment = new ShoppingListFragment();
				break;
			case SETTINGS:
				fragment = new SettingsFragment();
				break;
			default:
				fragment = new HomeFragment();
				break;
		}
		// replace keeps exactly one screen in the container. Nothing is added to the back stack,
		// so Back leaves the activity instead of returning to the previous screen.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The screens come after the items that the current screen adds.
		for (int i = 0; i < TITLES.length; i++)
		{
			// Item ids Menu.FIRST+i map back to screens in onOptionsItemSelected. The order
			// CATEGORY_SECONDARY+i keeps the screens in array order after the fragment's items.
			// Example: Settings, index 5, gets id Menu.FIRST+5.
			menu.add(Menu.NONE, Menu.FIRST + i, Menu.CATEGORY_SECONDARY + i, TITLES[i]).setIcon(ICONS[i]);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Ids outside 0 to 5 belong to the current fragment's own items and go on to super.
		int screen = item.getItemId() - Menu.FIRST;
		if (screen >= 0 && screen < TITLES.length)
		{
			showScreen(screen);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each screen sets the activity's title; the action bar, whose title was set from the label,
	 * shows it.
	 */
	@Override
	protected void onTitleChanged(CharSequence title, int color)
	{
		super.onTitleChanged(title, color);
		getSupportActionBar().setTitle(title);
	}

	/**
	 * Returns the callback that SettingsFragment hands to the Facebook LoginButton: the session
	 * calls it once onActivityResult has passed the login's result on.
	 */
	public Session.StatusCallback setFacebookCallback(Session.StatusCallback callback)
	{
		return callback;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LANGUAGE)
		{
			// A new language applies to a new activity, which opens on Settings again.
			if (resultCode == RESULT_OK)
			{
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra(TVPaprikaApplication.EXTRA_SHOW_SETTINGS, true);
				finish();
				startActivity(intent);
			}
		}
		else if (Session.getActiveSession() != null)
		{
			// A Facebook login started from Settings finishes here.
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}
}
