/*
 * Starts the BackendStub HTTP server once per JVM in a static initializer, loaded from
 * stubs/backend/backend-data.json. Its base URL goes into the tvpaprika.baseUrl system property
 * and into BASE_URL. Every test class run with this runner therefore talks to one server.
 */
package hu.evveto.TVPaprika;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric runner that first starts the backend stand-in (stubs/backend) on a free loopback
 * port and points the REST client at it, before any application starts.
 */
public class BackendTestRunner extends RobolectricTestRunner
{
	static final String BASE_URL;

	static
	{
		// Robolectric's sandbox loads this class again: that copy reuses the stand-in already started.
		String url = System.getProperty("tvpaprika.baseUrl");
		if (url == null)
		{
			try
			{
				// The stand-in lives in the default package, so it is reached by name.
				Class<?> stub = Class.forName("BackendStub");
				// Port 0 lets the system pick a free port, and baseUrl reports the one it chose.
				Object backend = stub.getMethod("start", int.class, String.class).invoke(null, 0, "stubs/backend/backend-data.json");
				url = (String) stub.getMethod("baseUrl").invoke(backend);
			}
			catch (Exception e)
			{
				// Throwing here fails class initialization, so every test using this runner errors
				// out instead of running without a server.
				throw new IllegalStateException("backend stand-in did not start", e);
			}
			// The system property is visible to every class loader, so a second load of this class
			// skips the start and reuses the URL.
			System.setProperty("tvpaprika.baseUrl", url);
		}
		BASE_URL = url;
	}

	public BackendTestRunner(Class<?> testClass) throws InitializationError
	{
		super(testClass);
	}
}
