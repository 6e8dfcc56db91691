/*
 * Robolectric shadow that pins each AsyncHttpResponseHandler in a static set from the moment its
 * ResponderHandler is constructed until that handler has processed its finish message. Both the
 * constructor and handleMessage run the real Handler's code through Shadow, so message handling is
 * unchanged apart from that extra strong reference.
 */
package hu.evveto.TVPaprika;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host shim for Robolectric. The HTTP library's main-thread handler holds its response handler
 * only weakly; while a test keeps the main thread busy, garbage collection can drop a handler
 * whose answer is already queued, and its callbacks never run. This keeps each response handler
 * until its finish message has been handled.
 */
@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler", isInAndroidSdk = false)
public class ShadowResponderHandler
{
	/**
	 * A responder leaves the set only when a message with this what value has been handled, so a
	 * responder that never gets one stays pinned.
	 */
	private static final int FINISH_MESSAGE = 3;
	/**
	 * Static and shared by every shadow instance, so all access synchronizes on the set itself.
	 */
	private static final Set<Object> pending = new HashSet<Object>();

	@RealObject
	private Handler realHandler;
	private AsyncHttpResponseHandler responder;

	@Implementation
	protected void __constructor__(AsyncHttpResponseHandler responder)
	{
		this.responder = responder;
		synchronized (pending)
		{
			pending.add(responder);
		}
		// The real constructor still runs with the same responder, so the Handler is set up
		// exactly as it would be without the shadow.
		Shadow.invokeConstructor(realHandlerClass(), realHandler, ClassParameter.from(AsyncHttpResponseHandler.class, responder));
	}

	@Implementation
	public void handleMessage(Message msg)
	{
		// Delivery comes before release: removing the responder first could let it be collected
		// before its finish callback has run.
		Shadow.directlyOn(realHandler, realHandlerClass(), "handleMessage", ClassParameter.from(Message.class, msg));
		if (msg.what == FINISH_MESSAGE)
		{
			synchronized (pending)
			{
				pending.remove(responder);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private Class<Handler> realHandlerClass()
	{
		return (Class<Handler>) realHandler.getClass();
	}
}
