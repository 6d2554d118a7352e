package co.midalor.ui;

import android.content.Context;
import android.content.res.Resources;

public class ResourceIdGenerator {
	private static int resourceId = 0x7FFF0000;
	
	/**
	 * Increments and returns the next available resource id
	 * @param context The context used to test if an id is available
	 * @return The next available id
	 */
	public static int getNextAvailableId(Context context) {
		// Hands out ids from a process-wide counter that is shared by every caller.
		int id = 0;
		resourceId++;
		
		// Without a context nothing is checked, and the incremented counter is returned as is.
		if (context == null) {
			id = resourceId;
		} else {
			try {
				while (resourceId > 0x07F01000 || resourceId < 0) {
					context.getResources().getResourceTypeName(resourceId);
					resourceId++;
				}
			} catch (Resources.NotFoundException e) {
				// not found is good! We have the number we need
				id = resourceId;
			}
		}
		
		return id;
	}
}
