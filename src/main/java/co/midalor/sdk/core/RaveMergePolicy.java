package co.midalor.sdk.core;

/**
 * Supplied by the app to decide whether a found user should be merged.
 */
public interface RaveMergePolicy {

	/**
	 * Called when a session is made and the merge source user retrieved but prior
	 * to any merge operation being performed.
	 * @param mergeSourceUser The merge source user for this decision
	 * @param mergeDecisionListener the callback to call with the decision
	 */
	public void makeUserMergeDecision(RaveMergeUser mergeSourceUser, RaveMergeDecisionListener mergeDecisionListener);
	
	/**
	 * Callback for the merge decision; true lets the merge proceed.
	 */
	interface RaveMergeDecisionListener {
		void mergeDecision(boolean shouldMerge);
	}
}
