/*
 * Stand-in for the native game engine, which is not here: Robolectric shadows of the native
 * methods of com.telvator.kanji, through which the Java side calls the engine. Each call is
 * recorded (with the thread it came on) and printed; nothing is answered.
 */
package com.telvator.kanji.engine;

import com.telvator.kanji.BfgLibWrapper;
import com.telvator.kanji.MgAndroidTools;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class EngineStandIn {

	private static final List<String> calls = new ArrayList<String>();
	private static int taken = 0;

	@Implements(BfgLibWrapper.class)
	public static class BfgLibWrapperNatives {
		@Implementation
		protected static void onBfgSdkMethodResponse(BfgLibWrapper sdkInstance, int methodId, int resultCode, int value) {
			record("BfgLibWrapper.onBfgSdkMethodResponse(" + methodName(methodId) + ", resultCode=" + resultCode + ", value=" + value + ")");
		}
	}

	@Implements(MgAndroidTools.class)
	public static class MgAndroidToolsNatives {
		@Implementation
		protected static void onMgAndroidToolsMethodResponse(MgAndroidTools self, int requestID, int replyID, int argSlot) {
			record("MgAndroidTools.onMgAndroidToolsMethodResponse(requestID=" + requestID + ", replyID=" + replyID + ", argSlot=" + argSlot + ")");
		}
	}

	private static void record(String call) {
		String line = call + " on " + Thread.currentThread().getName();
		synchronized (calls) {
			calls.add(line);
		}
		System.out.println("[engine] " + line);
	}

	/** Every call so far, as "Class.method(args) on thread". */
	public static List<String> calls() {
		synchronized (calls) {
			return new ArrayList<String>(calls);
		}
	}

	/** The calls since the last takeNew. */
	public static List<String> takeNew() {
		synchronized (calls) {
			List<String> news = new ArrayList<String>(calls.subList(taken, calls.size()));
			taken = calls.size();
			return news;
		}
	}

	public static void clear() {
		synchronized (calls) {
			calls.clear();
			taken = 0;
		}
	}

	/** The METHOD_ constant of BfgLibWrapper with that value, e.g. "2000 SHOW_DASHBOARD". */
	private static String methodName(int methodId) {
		for (Field field : BfgLibWrapper.class.getFields()) {
			try {
				if (field.getName().startsWith("METHOD_") && Modifier.isStatic(field.getModifiers()) && field.getInt(null) == methodId) {
					return methodId + " " + field.getName().replace("METHOD_SDK_BFG_ANDROID_GDN_", "");
				}
			} catch (IllegalAccessException e) {
				// public constants: not reached
			}
		}
		return Integer.toString(methodId);
	}
}
