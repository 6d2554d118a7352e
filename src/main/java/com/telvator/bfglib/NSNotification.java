/*
 * A named event with an optional payload object. At creation it is bundled with a pooled Message
 * whose obj points back to it, so the notification center can queue it and recover it on delivery.
 */
package com.telvator.bfglib;

import android.os.Message;

public class NSNotification {
	private String m_aName;
	private Object m_anObject;
	private Message m_message;
	
	public static final String BFG_NOTIFICATION_DATA = "notification_data";
	public static final String BFG_NOTIFICATION_NAME = "notification_name";
	
	public static final NSNotification notificationWithName(String aName, Object anObject)
	{
		NSNotification notification = new NSNotification();
		notification.m_aName = aName;
		notification.m_anObject = anObject;
		Message msg = Message.obtain();
		msg.obj = notification;
		notification.m_message = msg;
		
		return notification;
	}
	
	public String getName()
	{
		return m_aName;
	}

	public Object getObject()
	{
		return m_anObject;
	}

	public Message getMessage()
	{
		return m_message;
	}
	
	/**
	 * Names match case-insensitively and payloads match by equals, except that two null payloads
	 * count as equal; the attached Message is never compared.
	 */
	public boolean equalsIgnoreMessage(Object rhs) {
		if(rhs instanceof NSNotification) {
			if(((NSNotification)rhs).getObject() == null && getObject() == null) {
				return ((NSNotification)rhs).getName().equalsIgnoreCase(getName());
			}
			return ((NSNotification)rhs).getName().equalsIgnoreCase(getName()) && ((NSNotification)rhs).getObject() != null && ((NSNotification)rhs).getObject().equals(getObject());
		}
		return false;
	}
}
