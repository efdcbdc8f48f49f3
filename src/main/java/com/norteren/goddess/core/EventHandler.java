/*
 * Reflection-based event bus: listeners subclass this class, override the callbacks they need and
 * register for a set of Events. notifyEvent finds the callback whose name equals the event. For
 * each registered handler it posts a task through the application, and that task invokes the
 * callback with the given arguments, so callbacks run later rather than inside notifyEvent. The
 * handler registry and the event-to-method table are static and shared by every caller.
 */
package com.norteren.goddess.core;

import android.webkit.WebView;

import com.norteren.goddess.JKBrowserApplication;
import com.norteren.goddess.JKLog;
import com.norteren.goddess.accounts.BaseAccount;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EventHandler {

	public static enum Events {
		onConnChanged, onLogin, onLogout, onSetShakingEnable, onApplyPreferences, onTabChanged, onHistoryChanged
	}

	private static Map<Events, Method> sMethods = new HashMap<Events, Method>();
	
	// map each event to the public callback method of the same name
	static {
		// getMethods also lists inherited Object methods. valueOf throws for any name that is not
		// an event, and the empty catch skips those, so only the seven callbacks land in the map.
		for (Method m : EventHandler.class.getMethods()) {
			String name = m.getName();
			try {
				Events evt = Events.valueOf(name);
				sMethods.put(evt, m);
			} catch (Exception e) {}
		}
	}

	public void onConnChanged() {
	}

	public void onLogin(BaseAccount.AccountType account) {
	}

	public void onLogout(BaseAccount.AccountType account) {
	}

	public void onSetShakingEnable(boolean shake) {
	}

	public void onApplyPreferences() {
	}
	
	public void onTabChanged(){}

	public void onHistoryChanged(WebView wv){}

	private static Map<Events, HashSet<EventHandler>> handlers = new HashMap<EventHandler.Events, HashSet<EventHandler>>();

	public static void addEventHandler(Events[] evts, EventHandler handler) {
		synchronized (handlers) {
			if (handler != null
					&& evts != null) {
				for (Events evt : evts) {
					// Each event keeps a set, so registering the same handler twice for an event
					// changes nothing.
					HashSet<EventHandler> set = handlers.get(evt);
					if (set == null) {
						set = new HashSet<EventHandler>();
						handlers.put(evt, set);
					}
					set.add(handler);
				}
			}
		}
	}

	public static void removeEventHandler(Events[] evts, EventHandler handler) {
		synchronized (handlers) {
			if (handler != null) {
				for (Events evt : evts) {
					Set<EventHandler> set = handlers.get(evt);
					if (set != null) {
						set.remove(handler);
					}
				}
			}
		}
	}

	/**
	 * The argument count and types must fit the callback's parameters. A mismatch makes invoke
	 * fail when the posted task runs, not during this call.
	 */
	public static void notifyEvent(Events evt, Object... paras) {
		synchronized (handlers) {
			Set<EventHandler> set = handlers.get(evt);
			if (set != null) {
				for (EventHandler handler : set) {
					doNotify(evt, handler, paras );
				}
			}
		}
	}

	private static void doNotify(final Events evt, final EventHandler handler, final Object... args) {
		synchronized (sMethods) {
			final Method method = sMethods.get(evt);
			if (method == null) {
				JKLog.LOGW("no such callback: " + evt.toString());
			} else {
				NormalTask task = new NormalTask(evt.name()){
					@Override
					public void doRun() {
						try {
							method.invoke(handler, args);
						} catch (Throwable t) {
							JKLog.LOGE(t);
							// Rethrowing, after logging, makes the failure surface in whatever
							// runs the posted task.
							throw new RuntimeException(t);
						}
					}
					
				};
				JKBrowserApplication.getApplication().post(task);
			}
		}
	}

}
