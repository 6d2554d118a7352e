package co.midalor.bigfishscenepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import co.midalor.bigfishscenepack.susi.SusiAPI;
import co.midalor.bigfishscenepack.ui.scene.impl.BigFishMergeDecisionScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * With BigFishMergePolicy installed, connecting an account that belongs to another user asks
 * the merge decision scene, which answers cancel or merge.
 */
public class MergeDecisionSceneTest extends ScenePackTestBase {

    private final List<RaveException> connects = new ArrayList<RaveException>();

    /**
     * Connects Bob's BigFish account while logged in as Anna. No scene pack scene can sign in for
     * an authenticated user (the login forms refuse one), so the sign-in is done here as a scene
     * would, through SusiAPI.
     */
    private BigFishMergeDecisionScene connectBobsAccount() throws Exception {
        BFIDConnectPlugin plugin = (BFIDConnectPlugin) MidaLor.authenticationManager.getConnectPlugin("BigFish");
        plugin.cacheToken(null);
        plugin.setAuthenticator(handler -> SusiAPI.getInstance().signIn("bob@example.com", "secret2",
                (response, e) -> handler.onAuthenticated(response.usertoken, response.useremail, response.username)));
        MidaLor.connectTo("BigFish", connects::add);
        await(() -> topScene() instanceof BigFishMergeDecisionScene);
        return (BigFishMergeDecisionScene) topScene();
    }

    @Test
    public void theSceneShowsBothUsersAndAnswersCancelOrMerge() throws Exception {
        loginAs("Anna", "ann@example.com", "secret1");
        addBigFishUser("Bob", "bob@example.com", "secret2");
        MidaLor.setMergePolicy(new BigFishMergePolicy());

        BigFishMergeDecisionScene scene = connectBobsAccount();
        assertEquals("Anna", text(scene, "current-user-displayname"));
        assertEquals("ann@example.com", text(scene, "current-user-email"));
        assertEquals("Bob", text(scene, "other-user-displayname"));
        assertEquals("bob@example.com", text(scene, "other-user-email"));
        tap(scene, "cancel-button");
        await(() -> !connects.isEmpty());
        assertTrue(scene.isFinished());
        assertNotNull(connects.get(0));
        assertEquals("ann@example.com", MidaLor.getCurrentUser().getEmail());

        connects.clear();
        scene = connectBobsAccount();
        tap(scene, "merge-button");
        await(() -> !connects.isEmpty());
        assertEquals(null, connects.get(0));
        await(() -> MidaLor.getCurrentUser() != null && "bob@example.com".equals(MidaLor.getCurrentUser().getEmail()));
    }
}
