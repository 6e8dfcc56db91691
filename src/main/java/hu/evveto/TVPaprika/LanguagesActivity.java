/*
 * Lets the user pick the app language from a single-choice list and stores the choice as a locale
 * tag in the default shared preferences. Positions 0, 1 and 2 map to hu-HU, cs-CZ and ro-RO, both
 * when reading the stored tag and when saving a tap. A tap on a different row saves the tag, asks
 * the application to apply it and finishes with RESULT_OK. A tap on the current row finishes with
 * RESULT_CANCELED.
 */
package hu.evveto.TVPaprika;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import hu.evveto.TVPaprika.custom.LocalizedSherlockListActivity;

public class LanguagesActivity extends LocalizedSherlockListActivity {

	/**
	 * List position of the stored language, set by selectItemByLocale before the row is checked.
	 */
	private int selectedLangPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		selectItemByLocale();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, getResources().getStringArray(R.array.languages)));
		getListView().setItemChecked(selectedLangPosition, true);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Compared with the stored position so that tapping the current language changes
				// nothing.
				if (position != selectedLangPosition) {
					String lang;
					switch (position) {
					case 1:
						lang = "cs-CZ";
						break;
					case 2:
						lang = "ro-RO";
						break;
					// Position 0, and any other position, maps to hu-HU, matching
					// selectItemByLocale's default.
					default:
						lang = "hu-HU";
						break;
					}
					
					// commit writes synchronously, so the new tag is stored before
					// checkApplyLanguage runs.
					PreferenceManager.getDefaultSharedPreferences(LanguagesActivity.this).edit().putString(TVPaprikaApplication.LANGUAGE_KEY, lang).commit();
					((TVPaprikaApplication) getApplication()).checkApplyLanguage();
					setResult(RESULT_OK);
				} else {
					setResult(RESULT_CANCELED);
				}
				finish();
			}
		});
	}
	
	private void selectItemByLocale() {
		// A missing preference defaults to hu-HU, and any unknown tag also maps to position 0.
		String current = PreferenceManager.getDefaultSharedPreferences(this).getString(TVPaprikaApplication.LANGUAGE_KEY, "hu-HU");
		if (current.equals("ro-RO")) {
			selectedLangPosition = 2;
		} else if (current.equals("cs-CZ")) {
			selectedLangPosition = 1;
		} else {
			selectedLangPosition = 0;
		}
	}
}
