package co.midalor.bigfishscenepack;

import co.midalor.bigfishscenepack.ui.scene.impl.BigFishMergeDecisionScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveMergePolicy;
import co.midalor.sdk.core.RaveMergeUser;

/**
 * Resolves user merge conflicts by displaying the merge decision scene.
 *
 *  It does nothing right now except display the conflict options.
 *
 */
public class BigFishMergePolicy implements RaveMergePolicy {
	/**
	 * Hands the listener to the scene; the decision is reported from there, not from this method.
	 */
	@Override
	public void makeUserMergeDecision(RaveMergeUser otherUser,
			RaveMergeDecisionListener listener) {
		BigFishMergeDecisionScene scene = new BigFishMergeDecisionScene(MidaLor.getManager().getCurrentActivity());
		scene.setOtherUser(otherUser);
		scene.setCurrentUser(MidaLor.getCurrentUser());
		scene.setMergeDecisionListener(listener);
		scene.show();
	}

}
