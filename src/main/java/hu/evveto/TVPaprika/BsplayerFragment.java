/*
 * Inflates the player-needed layout and makes its button1 open the video player's store page
 * through an ACTION_VIEW intent on a market: URI. The fragment keeps no state, and each click
 * builds a new intent; when starting it throws, for example because no app handles the URI, the
 * click does nothing.
 */
package hu.evveto.TVPaprika;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Shown over the recipe screen when the device can't play the video itself: it tells the user a
 * video player is needed and offers to install it from the store. Back removes it.
 */
public class BsplayerFragment extends SherlockFragment
{
	private static final String PLAYER_STORE_PAGE = "market://details?id=com.bsplayer.bspandroid.free";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself; attaching it here as well would add it twice.
		View view = inflater.inflate(R.layout.fragment_bsplayer, container, false);
		view.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAYER_STORE_PAGE)));
				}
				catch (Exception e)
				{
				}
			}
		});
		return view;
	}
}
