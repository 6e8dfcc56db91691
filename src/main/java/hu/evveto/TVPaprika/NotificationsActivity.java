/*
 * Shows NotificationsManager's alert programmes as two-line rows holding the title and the start
 * time. Each onResume asks the manager to refresh from the backend. The manager's forwarding
 * handler updates its state before this onSuccess runs, so the adapter built there reads the fresh
 * list. A row click passes that row's Programme to MainActivity.openProgramme, which loads the
 * details and starts ProgramActivity.
 */
package hu.evveto.TVPaprika;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import hu.evveto.TVPaprika.custom.LocalizedSherlockListActivity;
import hu.evveto.TVPaprika.model.Programme;
import hu.evveto.TVPaprika.rest.TVPaprikaJsonHttpResponseHandler;

import org.json.JSONObject;

/**
 * Lists the programmes this device has alerts for; a row opens the programme, where its alert can
 * be removed.
 */
public class NotificationsActivity extends LocalizedSherlockListActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Sets the list content up before any banner is added to the window.
		getListView();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The item is a Programme from the adapter's copy of the manager's list. It has the
		// scheduleID and programID that openProgramme needs.
		MainActivity.openProgramme(this, (Programme) l.getItemAtPosition(position));
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Reloaded on every return, so a removed alert leaves the list.
		NotificationsManager.getInstance().refresh(new TVPaprikaJsonHttpResponseHandler(this)
		{
			@Override
			public void onSuccess(JSONObject response)
			{
				super.onSuccess(response);
				// A new adapter is built on every success over a copy from getProgrammes, so the
				// rows change only when the next refresh completes.
				setListAdapter(new ArrayAdapter<Programme>(NotificationsActivity.this, android.R.layout.simple_list_item_2,
						android.R.id.text1, NotificationsManager.getInstance().getProgrammes())
				{
					@Override
					public View getView(int position, View convertView, ViewGroup parent)
					{
						// super.getView puts the item's toString into text1; both texts are then
						// overwritten with the title and the start time.
						View view = super.getView(position, convertView, parent);
						((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).title);
						((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).startDateTime);
						return view;
					}
				});
			}
		});
	}
}
