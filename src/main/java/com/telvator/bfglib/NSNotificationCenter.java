/*
 * Process-wide registry that maps notification names to lists of observer records and calls a
 * named public method on each observer when a notification of that name arrives. initialize must
 * run before defaultCenter returns anything. dispatchNotification delivers synchronously on the
 * caller's thread. postNotification queues the notification's Message on this Handler, whose
 * handleMessage funnels into the same handleNotification lookup. destroy empties every list and
 * drops the singleton.
 */
package com.telvator.bfglib;

import android.os.Handler;
import android.os.Message;

import com.telvator.bfglib.bfgutils.bfgLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

// NSNotificationCenter is the equivalent to NSNotificationCenter in iOS.
// Its job is to coordinate notifications between instances independent of
// there being any reference to each other.
//
// For instance:  
// 1. Launch batch task in background.
// 2. On finishing task, post notification about one.
// 3. Single or multiple observers can listen to this.
// 4. They can unregister from listening.
public class NSNotificationCenter extends Handler {
	private static final String TAG = "NSNotificationCenter";

	// Special Notifications
	public static final String BFG_NOTIFICATION_APP_PAUSE = "bfg_app_pause";
	public static final String BFG_NOTIFICATION_APP_RESUME = "bfg_app_resume";
	public static final String BFG_NOTIFICATION_APP_STOP = "bfg_app_stop";
	
	private static NSNotificationCenter ms_defaultCenter = null; // singleton

	
	private HashMap<String, bfgObserverList> m_eventObservers = new HashMap<String, bfgObserverList>();

	
	@Override
	public void handleMessage(Message msg) {
		if (msg.obj instanceof NSNotification) {
			NSNotification notification = ((NSNotification) msg.obj);
			handleNotification(notification);
		}
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that calls initialize,
	 * so queued notifications are delivered on that thread and initialize must run on a thread
	 * with a Looper.
	 */
	private NSNotificationCenter() {
		// nothing to do
	}

	public static void initialize() {
	    // Repeated calls keep the first instance and its observers.
	    if (ms_defaultCenter == null) {
	        ms_defaultCenter = new NSNotificationCenter();
	    }
	}
	
	public static void destroy() {
		if (ms_defaultCenter != null) {
			// Messages already queued on this instance still reach handleMessage, but they find no
			// observers after the clear.
			ms_defaultCenter.clearAllObservers();
			ms_defaultCenter = null;
		}
	}
	
	private void clearAllObservers() {
		if (m_eventObservers != null) {
			Set<String> setKeys = m_eventObservers.keySet();
			Iterator<String> itKeys = setKeys.iterator();
			String strKey = null;
			while (itKeys.hasNext()) {
				strKey = itKeys.next();
				bfgObserverList observerList = m_eventObservers.get(strKey);
				
				// Remove all the observers in this particular list
				observerList.removeAllObservers();
			}
			
			// Remove the actual observer list.
			m_eventObservers.clear();
		}
	}
	
	public static void dispatchNotification(NSNotification notification) {
		// Does nothing before initialize or after destroy.
		if (ms_defaultCenter != null) {
			// dispatch the event.
			ms_defaultCenter.handleNotification(notification);
		}
	}
	
	public void handleNotification(NSNotification notification) {
	    String strName = notification.getName();
        if (strName != null) {
            // Names with no registered list are dropped silently.
            bfgObserverList observerList = m_eventObservers.get(strName);
            if (observerList != null) {
                // Only broadcast to observers if they exist in the list.
                observerList.notifyObservers(notification);
            }
        }
	}

	public static NSNotificationCenter defaultCenter() {
		return ms_defaultCenter;
	}

	public void postNotification(NSNotification notification, long delayInSeconds) {
		// Converts seconds to milliseconds, so 2 waits about 2000 ms and 0 queues it for the next
		// turn of the Looper.
		sendMessageDelayed(notification.getMessage(), delayInSeconds * 1000);
	}

	// Register an observer for receiving notifications.	
	public void addObserver(Object notificationObserver, String notificationSelector, String notificationName, Object notificationSender) {
		Method callback = null;

		Class<?> classParams[] = new Class<?>[1];
		classParams[0] = com.telvator.bfglib.NSNotification.class;
		
		// The map is locked while the list is fetched, created and stored back, so two
		// registrations for a new name do not each build a separate list.
		synchronized (m_eventObservers) {
			try {
				// Looks up a public method, declared or inherited, named by the selector and
				// taking exactly one NSNotification. If there is none, the exception is logged
				// and nothing is registered.
				callback = notificationObserver.getClass().getMethod(notificationSelector, classParams);
				
				if (callback != null) {
		            // Checking whether the observer exists in the list or not
					bfgObserverList observerList = m_eventObservers.get(notificationName);
					if (observerList == null) {
						observerList = new bfgObserverList(notificationName);
					}
					// An observer already on this name's list is not added again, even with a
					// different selector or sender.
					observerList.addObserver(notificationObserver, callback, notificationSender);
					
					// Put the observer list back in the hashtable.
					m_eventObservers.put(notificationName, observerList); 
				}
				
			} catch (Exception e) {
				bfgLog.e(TAG, "addObserver failed for selector " + notificationSelector + " on " + notificationName, e);
			}
		}
	}

	// Unregister an observer from all notifications.
	public void removeObserver(Object notificationObserver) {
		// Remove from all the lists so that it never gets called back..
		Set<String> setKeys = m_eventObservers.keySet();
		// Passes a null sender, so the observer is removed from every name whatever sender it
		// registered with; emptied lists stay in the map.
		Iterator<String> itKeys = setKeys.iterator();
		String strKey = null;
		while (itKeys.hasNext()) {
			strKey = itKeys.next();
			bfgObserverList observerList = m_eventObservers.get(strKey);
			observerList.removeObserver(notificationObserver, null);
		}
	}
	
	// Unregister an observer from receiving notifications
	public void removeObserver(Object notificationObserver, String notificationName, Object notificationSender) {

		// Extract the observer list from our hashtable
		bfgObserverList observerList = m_eventObservers.get(notificationName);
	
		// Try removing the observer from the list
		if (observerList != null) {
			// Removes the observer only when the given sender is null or is the very same instance
			// recorded at registration.
			observerList.removeObserver(notificationObserver, notificationSender);
		}
	}
	
	/**
	 * Per-name list of observer records kept in registration order; the name argument is not
	 * stored.
	 */
	private static class bfgObserverList { 
		private class bfgObserverRec  {
			public Object m_observer;
			public Method m_selector;
			/**
			 * The sender is only consulted on removal; delivery reaches every record whatever the
			 * notification's object.
			 */
			public Object m_sender;

			public bfgObserverRec(Object observer, Method selector, Object sender) {
				m_observer = observer;
				m_selector = selector;
				m_sender = sender;
			}
		}

		private Vector<bfgObserverRec> m_vctListeners = new Vector<bfgObserverRec>();

		public bfgObserverList(String strEventName) {
			// Nothing to do
		}

		public void addObserver(Object observer, Method selector, Object sender) {
			// Check to see if this observer already exists in our list. Don't add a
			// duplicate record. Or maybe we should....
			bfgObserverRec observerRec = findObserver(observer);
			if (observerRec == null) {
				// Doesn't exist, create our record and add it.
				observerRec = new bfgObserverRec(observer, selector, sender);
				m_vctListeners.add(observerRec);
			}
		}

		/**
		 * Returns how many observers remain, for example 0 once the last one is gone.
		 */
		public int removeObserver(Object observer, Object sender) {
			// Check to see if the observer exists in our list. If it does
			// then pull it out and remove it.
			bfgObserverRec observerRec = findObserver(observer);
			if (observerRec != null && (sender == null || observerRec.m_sender == sender)) {
				m_vctListeners.remove(observerRec);
			}

			return m_vctListeners.size();
		}
		
		public void removeAllObservers() {
			// Remove everything.
			m_vctListeners.clear();
		}

		/**
		 * Compares observers by identity, not equals, and returns the first matching record or
		 * null.
		 */
		private bfgObserverRec findObserver(Object observer) {
			bfgObserverRec observerRec = null;

			// Iterate through all the objects in mListener and see if any
			// with the equal observer.
			for (int i = 0; i < m_vctListeners.size(); i++) {
				// Check this current itearee.
				observerRec = m_vctListeners.elementAt(i);

				// Check to see if equal observers.
				if (observerRec.m_observer == observer) {
					break;
				}

				// Didn't match so reset the pointer back to null. We'll use this as
				// a proxy for whether or not we found something.
				observerRec = null;
			}

			return observerRec;
		}

		// This method will notify all callback listeners with this new notification.
		public void notifyObservers(NSNotification notification) {
			// Iterate through all the listeners and invoke their callback.
			for (int i = 0; i < m_vctListeners.size(); i++) {
				bfgObserverRec observerRec = m_vctListeners.elementAt(i);
				try {
					// Calls observers in registration order. An exception thrown inside a callback
					// arrives wrapped in InvocationTargetException and is ignored, so later
					// observers still run.
					observerRec.m_selector.invoke(observerRec.m_observer, notification);
				} catch (IllegalAccessException iae) {
					// Nothing to do
				} catch (IllegalArgumentException iae) {
					// Nothing to do
				} catch (InvocationTargetException ita) {
					// Nothing to do
				}
			}
		}
	}
}
