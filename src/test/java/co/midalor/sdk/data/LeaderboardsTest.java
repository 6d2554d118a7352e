/*
 * Checks that the leaderboards manager fetches leaderboards and score pages from the seeded
 * backend data, and that it keeps a guest's submitted score on the device and merges it into every
 * page it returns. Each test seeds leaderboards, users and scores through the inherited data
 * helper and runs manager calls through ok with a listener. It then compares the pages, each
 * rendered by lines as "name score position". The second test turns the account into an
 * authenticated one, after which a submitted score reaches the server and the positions are read
 * back from it.
 */
package co.midalor.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveScore;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Leaderboards and score pages, with the guest's local high score put in. */
public class LeaderboardsTest extends DataTestBase {

    @Test
    public void guestScoreIsPutIntoThePages() throws Exception {
        // "high" sorts descending and "fast" ascending, as the isAscending checks below confirm;
        // only "high" receives scores.
        data.addLeaderboard(APP_ID, "high", "High score", false);
        data.addLeaderboard(APP_ID, "fast", "Fastest", true);
        String alice = data.addUser("alice", "Alice", "alice@example.com", APP_ID);
        String bob = data.addUser("bob", "Bob", "bob@example.com", APP_ID);
        String carol = data.addUser("carol", "Carol", "carol@example.com", APP_ID);
        // The seeded scores 500, 300 and 100 leave room at 400, so the guest's score lands second.
        data.addScore(APP_ID, "high", alice, 500);
        data.addScore(APP_ID, "high", bob, 300);
        data.addScore(APP_ID, "high", carol, 100);

        ok(l -> MidaLor.leaderboardsManager.updateLeaderboards(l));
        assertEquals(2, MidaLor.leaderboardsManager.getLeaderboards().size());
        assertTrue(MidaLor.leaderboardsManager.getLeaderboard("fast").isAscending());
        assertFalse(MidaLor.leaderboardsManager.getLeaderboard("high").isAscending());

        // a guest's score stays on the device
        ok(l -> MidaLor.leaderboardsManager.submitScore("high", 400, l));
        // The backend still has no score for the player after the guest submit, so the score was
        // not sent.
        assertNull(data.scoreOf(APP_ID, "high", me()));
        // kept in the device's database, so it is still there after the app starts again
        restartSdk();
        // Reading 400 after restartSdk shows the high score outlived the restart.
        assertEquals(Integer.valueOf(400), MidaLor.leaderboardsManager.getHighScore("high"));

        // Page 1 with 10 per page holds all four entries: the guest's 400 falls between Alice's
        // 500 and Bob's 300, so it takes position 2 and pushes Bob to 3 and Carol to 4.
        ok(l -> MidaLor.leaderboardsManager.updateGlobalScores("high", 1, 10, l));
        assertEquals(Arrays.asList("Alice 500 1", "Guest 400 2", "Bob 300 3", "Carol 100 4"),
                lines(MidaLor.leaderboardsManager.getGlobalScores("high", 1, 10)));

        // With 2 per page, the guest at position 2 is on the first page, which holds Alice and the
        // guest.
        ok(l -> MidaLor.leaderboardsManager.updateMyGlobalScores("high", 2, l));
        assertEquals(Arrays.asList("Alice 500 1", "Guest 400 2"),
                lines(MidaLor.leaderboardsManager.getMyGlobalScores("high", 2)));

        ok(l -> MidaLor.leaderboardsManager.updateMyGlobalScoresAdjacent("high", 1, l));
        // With 1, the expected list is Alice and the guest only; Bob at position 3 is not in it.
        assertEquals(Arrays.asList("Alice 500 1", "Guest 400 2"),
                lines(MidaLor.leaderboardsManager.getMyGlobalScoresAdjacent("high", 1)));

        // Bob becomes the only contact, so the friends page holds only the guest's 400 at position
        // 1 and Bob's 300 at position 2, and Alice and Carol drop out.
        ok(l -> MidaLor.contactsManager.addContactsByUsername(Arrays.asList("bob"), l));
        ok(l -> MidaLor.leaderboardsManager.updateFriendsScores("high", 1, 10, l));
        assertEquals(Arrays.asList("Guest 400 1", "Bob 300 2"),
                lines(MidaLor.leaderboardsManager.getFriendsScores("high", 1, 10)));
    }

    @Test
    public void playerScoreReachesTheServerWithPositions() throws Exception {
        data.addLeaderboard(APP_ID, "high", "High score", false);
        String alice = data.addUser("alice", "Alice", "alice@example.com", APP_ID);
        String bob = data.addUser("bob", "Bob", "bob@example.com", APP_ID);
        data.addScore(APP_ID, "high", alice, 500);
        data.addScore(APP_ID, "high", bob, 300);
        ok(l -> MidaLor.contactsManager.addContactsByUsername(Arrays.asList("bob"), l));
        // the account was connected on another device: no longer a guest
        data.setAccountState(me(), "authenticated");
        ok(l -> MidaLor.usersManager.updateCurrent(l));
        assertFalse(MidaLor.isLoggedInAsGuest());

        ok(l -> MidaLor.leaderboardsManager.updateLeaderboards(l));
        ok(l -> MidaLor.leaderboardsManager.submitScore("high", 450, l));
        // Once authenticated, the submit reaches the server, and the backend holds 450 for the
        // player.
        assertEquals(Integer.valueOf(450), data.scoreOf(APP_ID, "high", me()));
        // Refreshing this one leaderboard reads the high score and positions from the server.
        // Globally, 450 is below Alice's 500, giving position 2. Among friends only Bob's 300
        // competes, giving position 1.
        ok(l -> MidaLor.leaderboardsManager.updateLeaderboard("high", l));
        assertEquals(Integer.valueOf(450), MidaLor.leaderboardsManager.getHighScore("high"));
        assertEquals(Integer.valueOf(2), MidaLor.leaderboardsManager.getGlobalPosition("high"));
        assertEquals(Integer.valueOf(1), MidaLor.leaderboardsManager.getFriendsPosition("high"));

        ok(l -> MidaLor.leaderboardsManager.updateMyFriendsScores("high", 10, l));
        // The player's own row is listed first and labelled "Me" by lines.
        assertEquals(Arrays.asList("Me 450 1", "Bob 300 2"),
                lines(MidaLor.leaderboardsManager.getMyFriendsScores("high", 10)));
    }

    /** "name score position" per score; the player (without a display name here) is "Me". */
    private static List<String> lines(List<RaveScore> scores) {
        List<String> lines = new ArrayList<String>();
        for (RaveScore score : scores) {
            // Every score must carry a non-null rave id, or equals would throw. In the first test
            // the guest's merged row is expected as "Guest", so its id there does not equal me().
            String name = score.getUserRaveId().equals(me()) ? "Me" : score.getUserDisplayName();
            lines.add(name + " " + score.getScore() + " " + score.getPosition());
        }
        return lines;
    }
}
