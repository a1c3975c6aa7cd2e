package com.galvolin.engine.manager.impl;

import android.os.Handler;
import android.os.Looper;

import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.manager.EventManager;
import com.galvolin.event.Event;
import com.galvolin.event.Handle;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.event.handler.OnceEventHandler;
import com.galvolin.utils.Debug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivers each event on the main thread to every Handle method (private and inherited ones too)
 * whose value is the event's class or a supertype of it. A call from the main thread delivers at
 * once; a call from any other thread is posted to the main looper.
 */
public class EventManagerImpl implements EventManager {

	private static final String TAG = "EventManagerImpl";

	/**
	 * Guarded by synchronizing on the list itself. Delivery iterates over copies taken under that
	 * lock.
	 */
	private final List<EventHandler> handlers = new ArrayList<EventHandler>();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void init(GalvolinRunConfig config) {

	}

	@Override
	public void release() {
		synchronized (handlers) {
			handlers.clear();
		}
	}

	@Override
	public void registerEventHandler(EventHandler eventHandler) {
		if (eventHandler == null) {
			return;
		}
		synchronized (handlers) {
			// A handler equal to one already registered is not added twice.
			if (!handlers.contains(eventHandler)) {
				handlers.add(eventHandler);
			}
		}
	}

	@Override
	public void unregisterEventHandler(EventHandler eventHandler) {
		synchronized (handlers) {
			handlers.remove(eventHandler);
		}
	}

	@Override
	public <T extends Event> void dispatchEvent(final T event) {
		// The handlers registered now receive the event, even if it is delivered later.
		final List<EventHandler> snapshot;
		synchronized (handlers) {
			snapshot = new ArrayList<EventHandler>(handlers);
		}
		// On the main thread, handlers run before dispatchEvent returns.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver(event, snapshot);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					deliver(event, snapshot);
				}
			});
		}
	}

	private void deliver(Event event, List<EventHandler> snapshot) {
		for (EventHandler handler : snapshot) {
			// A once-only handler that is gone meanwhile (it has handled an event already) is
			// skipped; the others get every event dispatched while they were registered.
			if (handler instanceof OnceEventHandler) {
				synchronized (handlers) {
					if (!handlers.contains(handler)) {
						continue;
					}
				}
			}
			boolean handled = false;
			// Methods declared on superclasses are scanned as well, up to Object.
			for (Class<?> c = handler.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Method method : c.getDeclaredMethods()) {
					Handle handle = method.getAnnotation(Handle.class);
					// Both the annotation value and the single parameter type must accept the
					// event's class.
					if (handle == null || !handle.value().isAssignableFrom(event.getClass())
							|| method.getParameterTypes().length != 1
							|| !method.getParameterTypes()[0].isAssignableFrom(event.getClass())) {
						continue;
					}
					handled = true;
					try {
						method.setAccessible(true);
						method.invoke(handler, event);
					} catch (InvocationTargetException e) {
						// One failing handler does not keep the event from the others.
						if (e.getCause() instanceof Error) {
							// An Error thrown by a handler is rethrown, and the remaining handlers
							// get nothing.
							throw (Error) e.getCause();
						}
						Debug.w(TAG, e);
					} catch (IllegalAccessException e) {
						Debug.w(TAG, e);
					}
				}
			}
			if (handled && handler instanceof OnceEventHandler) {
				// A once-only handler is removed only if at least one of its methods matched this
				// event.
				unregisterEventHandler(handler);
			}
		}
	}

}
