/*
 * Opens recipe 103 through RecipeDetailsTest and checks the intents its share buttons start.
 * Facebook gets a view of the sharer URL with the recipe page URL-encoded; e-mail gets a
 * message/rfc822 send intent with the recipe title as subject and both the title and the page in
 * the text.
 */
package hu.evveto.TVPaprika;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Sharing a recipe on Facebook (sharer page) and by e-mail. */
@RunWith(BackendTestRunner.class)
public class ShareTest
{
	@Test
	public void share() throws Exception
	{
		RecipeActivity a = RecipeDetailsTest.open("103");
		String page = "https://www.cookingchannel.example/recept/103";
		a.findViewById(R.id.shareFacebook).performClick();
		Intent fb = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, fb.getAction());
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + URLEncoder.encode(page, "UTF-8"), fb.getDataString());

		a.findViewById(R.id.sendEmail).performClick();
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals("Hideg meggyleves", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// Passing text as the message shows the whole mail body when the check fails.
		assertTrue(text, text.contains("Hideg meggyleves") && text.contains(page));
		assertFalse(RecipeDetailsTest.shows(a, R.string.no_email));

		// No mail app: startActivity throws ActivityNotFoundException and the banner shows.
		shadowOf(a.getApplication()).checkActivities(true);
		a.findViewById(R.id.sendEmail).performClick();
		Waits.waitFor(() -> RecipeDetailsTest.shows(a, R.string.no_email));
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
