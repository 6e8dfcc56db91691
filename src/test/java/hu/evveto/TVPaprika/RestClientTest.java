/*
 * Checks the JSON body that the REST client's private paramsToJson builds from a parameter map,
 * reaching the private static method and the static mContext field by reflection. body() points
 * mContext at the current test's application for a single call and puts the earlier value back in
 * finally, so other tests see the field unchanged. SettingsTest reuses body() to check that a
 * newly picked language reaches requests.
 */
package hu.evveto.TVPaprika;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import hu.evveto.TVPaprika.rest.TVPaprikaRestClient;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(BackendTestRunner.class)
public class RestClientTest
{
	/**
	 * The request body the REST client builds. The client keeps the first Application of the JVM,
	 * while Robolectric makes one per test: the body is built with this test's application.
	 */
	static JSONObject body(HashMap<String, String> params) throws Exception
	{
		Field f = TVPaprikaRestClient.class.getDeclaredField("mContext");
		f.setAccessible(true);
		// Kept so the finally block can restore whatever the client held, even when invoke throws.
		Object first = f.get(null);
		f.set(null, RuntimeEnvironment.getApplication());
		try
		{
			Method m = TVPaprikaRestClient.class.getDeclaredMethod("paramsToJson", HashMap.class);
			m.setAccessible(true);
			// The entity is read whole as bytes and decoded explicitly as UTF-8, not with the
			// platform default, so the last assertion fails if the entity was written in another
			// charset.
			return new JSONObject(new String(EntityUtils.toByteArray((HttpEntity) m.invoke(null, params)), "UTF-8"));
		}
		finally
		{
			f.set(null, first);
		}
	}

	@Test
	public void bodyCarriesLanguageAndParameters() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The first check relies on start-up having stored hu-HU under language, as StartTest also
		// asserts; once the key is removed, the expected fallback is plain hu.
		assertEquals("hu-HU", body(new HashMap<String, String>()).getString("lang"));
		prefs.edit().remove("language").commit();
		assertEquals("hu", body(new HashMap<String, String>()).getString("lang"));

		prefs.edit().putString("language", "ro-RO").commit();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", "101");
		// A null value must be left out of the body, not sent as null; the length of 2 (lang and
		// id) shows that nothing else was added.
		params.put("FBId", null);
		JSONObject json = body(params);
		assertEquals("ro-RO", json.getString("lang"));
		assertEquals("101", json.getString("id"));
		assertFalse(json.has("FBId"));
		assertEquals(2, json.length());

		// An explicit lang parameter wins over the stored preference.
		params.put("lang", "cs-CZ");
		assertEquals("cs-CZ", body(params).getString("lang"));
		// Sent as UTF-8: letters beyond Latin-1 arrive as they are.
		params.put("text", "őrölt bors");
		assertEquals("őrölt bors", body(params).getString("text"));
	}
}
