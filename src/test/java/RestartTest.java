/*
 * Checks that a game survives the host ending the MIDlet in mid-play. The first instance's
 * destroyApp stores the pause record. The host then starts a new instance, which reads the record
 * back when the player chooses Continue, so the game resumes at the same level, score, lives and
 * stage hits.
 */
import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

public class RestartTest {

    @Test
    public void continueAfterTheHostEndedTheMidletMidGame() throws Exception {
        final SexyClubbers first = Host.start();
        final PlayCanvas left = Host.newGame();
        left.level = 4;
        Host.hit(0, -1);
        // The emulator's Common singleton is private, so reflection is used to reach it and
        // restart the suite.
        final Field instance = Common.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // the host destroys the running MIDlet and starts the suite again, keeping its record stores
        ((Common) instance.get(null)).initMIDlet(true);
        final SexyClubbers second = (SexyClubbers) MIDletBridge.getCurrentMIDlet();
        assertNotSame(first, second);
        // Host.midlet is repointed so that choose and playing drive the second instance.
        Host.midlet = second;
        Host.choose("Continue");
        final PlayCanvas game = Host.playing();
        assertEquals(4, game.level);
        assertEquals(left.score, game.score);
        assertEquals(left.lives, game.lives);
        assertEquals(1, game.stageHits);
    }
}
