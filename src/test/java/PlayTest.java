/*
 * End-to-end tests that drive one running MIDlet through Host the way a player would. They cover
 * starting play, scoring and its bounds, losing lives, finishing stages and levels, ending games,
 * the end screen, the settings toggles, Continue from a pause record, and a host pause and resume.
 * Each test first brings the MIDlet back to the menu or to a new game, so it does not depend on
 * the state an earlier test left behind. Game state is set directly on PlayCanvas fields or read
 * through Host.field.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PlayTest {

    /**
     * Only one MIDlet instance is started for the whole class.
     */
    @BeforeClass
    public static void startMidlet() {
        Host.start();
    }

    @Test
    public void newGameShowsTheLevelIntroThenPeopleOnScreen() throws Exception {
        Host.toMenu();
        Host.choose("New game");
        final PlayCanvas game = Host.midlet.game;
        // The intro is detected by the canvas's currentScreen being the newLevelImage.
        Host.waitFor("the level intro", () -> Host.field("currentScreen") != null && Host.field("currentScreen") == Host.field("newLevelImage"));
        assertEquals(0, game.level);
        assertEquals(0, game.score);
        assertEquals(3, game.lives);
        Host.playing();
        Host.waitFor("someone in the grid", () -> ((Integer) Host.field("activeCount")) > 0);
        final Image shot = Image.createImage(240, 320);
        // The canvas is painted into an offscreen 240×320 image. The pixel at (10, 315) lies near
        // the bottom edge.
        game.paint(shot.getGraphics());
        final int[] pixel = new int[1];
        shot.getRGB(pixel, 0, 1, 10, 315, 1, 1);
        // The alpha byte is masked off before comparing the colour.
        assertEquals("the bottom bar is drawn", 0x808080, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void hittingAWomanScores() throws Exception {
        final PlayCanvas game = Host.newGame();
        Host.hit(0, -1);
        // hit(0, -1) accepts either variant, so the assertion admits several scores instead of
        // one.
        assertTrue("score " + game.score, game.score == 5 || game.score == 10 || game.score == 55 || game.score == 60);
        assertEquals(1, game.stageHits);
        assertEquals(3, game.lives);
    }

    @Test
    public void scoreStaysWithinBoundsAndASecondKindManCostsALife() throws Exception {
        final PlayCanvas game = Host.newGame();
        game.score = 8995;
        Host.hit(0, -1);
        // Starting from 8995, the hit must stop at 8999, the largest value that fits the four
        // digits of score in the pause record.
        assertEquals(8999, game.score);
        game.score = 0;
        Host.hit(1, 1);
        // The score stays at 0 when this kind is hit, and a life is lost instead.
        assertEquals(0, game.score);
        assertEquals(2, game.lives);
        Host.hit(1, 0);
        // The other variant of the same kind leaves lives unchanged.
        assertEquals(2, game.lives);
    }

    @Test
    public void fifteenWomenEndTheStageAndTheNextLevelIsFasterWithALifeEveryNine() throws Exception {
        final PlayCanvas game = Host.newGame();
        final int delay = (Integer) Host.field("frameDelay");
        game.level = 8;
        // With 14 stage hits already counted, the next woman hit is the fifteenth and ends the
        // stage.
        game.stageHits = 14;
        Host.hit(0, -1);
        assertSame(Host.field("levelDoneImage"), Host.field("currentScreen"));
        Host.waitFor("the next level", () -> game.level == 9);
        // Going from level 8 to 9 raises lives from 3 to 4, as the test name describes.
        assertEquals(4, game.lives);
        assertEquals(0, game.stageHits);
        Host.playing();
        assertTrue(((Integer) Host.field("frameDelay")) < delay);
    }

    @Test
    public void noLivesLeftEndsTheGame() throws Exception {
        final PlayCanvas game = Host.newGame();
        game.lives = 1;
        Host.hit(1, 1);
        assertSame(Host.field("gameOverImage"), Host.field("currentScreen"));
        Host.waitFor("the end screen", () -> Host.current() == Host.midlet.endScreen);
        assertFalse(Host.midlet.oyunoynaniyor);
    }

    @Test
    public void aGameGoesOnPastLevelTwentyFive() throws Exception {
        final PlayCanvas game = Host.newGame();
        game.level = 24;
        game.stageHits = 14;
        Host.hit(0, -1);
        Host.waitFor("level 26 shown", () -> game.level == 25);
        Host.playing();
        game.lives = 1;
        Host.hit(1, 1);
        Host.waitFor("the end screen", () -> Host.current() == Host.midlet.endScreen);
    }

    @Test
    public void twentyFiveWomenComingBeforeFifteenAreHitEndTheGame() throws Exception {
        final PlayCanvas game = Host.newGame();
        // No key is pressed here. The game must end on its own once hitCount reaches 25.
        game.hitCount = 24;
        Host.waitFor("the end screen", () -> Host.current() == Host.midlet.endScreen);
        assertTrue(game.hitCount >= 25);
    }

    @Test
    public void poundShowsTheEndScreenWithTheScore() throws Exception {
        final PlayCanvas game = Host.newGame();
        game.score = 40;
        Host.press(Canvas.KEY_POUND);
        Host.waitFor("the end screen", () -> Host.current() == Host.midlet.endScreen);
        // EndCanvas paints displayScore, which here is expected to be 1040 for a score of 40.
        assertEquals(1040, game.displayScore);
    }

    @Test
    public void aKeyOnTheEndScreenLeadsToTheMenuAndANewGameStartsAfresh() throws Exception {
        PlayCanvas game = Host.newGame();
        game.level = 3;
        game.score = 70;
        game.lives = 1;
        Host.press(Canvas.KEY_POUND);
        Host.waitFor("the end screen", () -> Host.current() == Host.midlet.endScreen);
        // Any key works on the end screen, and NUM5 is used.
        Host.press(Canvas.KEY_NUM5);
        Host.waitFor("the menu", () -> Host.current() == Host.midlet.menu && Host.midlet.menu.menuReady);
        Host.choose("New game");
        game = Host.playing();
        // A fresh PlayCanvas starts from level 0, score 0 and 3 lives, not from the values set
        // above.
        assertEquals(0, game.level);
        assertEquals(0, game.score);
        assertEquals(3, game.lives);
    }

    @Test
    public void starGoesBackToTheMenu() throws Exception {
        Host.newGame();
        Host.press(Canvas.KEY_STAR);
        Host.waitFor("the menu", () -> Host.current() == Host.midlet.menu);
        assertEquals(0, Host.midlet.menu.page);
        assertEquals(0, Host.midlet.menu.selectedItem);
        assertTrue(Host.midlet.menu.menuReady);
    }

    @Test
    public void settingsSwitchMusicAndHitSoundsOffAndOn() throws Exception {
        Host.toMenu();
        Host.choose("Settings");
        Host.choose("Music");
        Host.choose("Effects");
        assertTrue(!Host.midlet.muzikdurumu && !Host.midlet.efektdurumu);
        Host.choose("Back");
        Host.newGame();
        Host.hit(0, -1);
        Thread.sleep(1000);
        assertNull("no hit sound", Host.field("player"));
        assertFalse("no music", Host.musicPlaying());
        Host.toMenu();
        Host.choose("Settings");
        Host.choose("Effects");
        Host.choose("Music");
        assertTrue(Host.midlet.muzikdurumu && Host.midlet.efektdurumu);
        Host.choose("Back");
        Host.newGame();
        assertTrue("music", Host.musicPlaying());
        Host.hit(0, -1);
        Host.waitFor("a hit sound", () -> Host.field("player") != null);
    }

    @Test
    public void continueGoesOnWithTheLeftGame() throws Exception {
        final PlayCanvas left = Host.newGame();
        left.level = 2;
        left.lives = 2;
        Host.hit(0, -1);
        // The star key shows the menu, whose show() saves the pause record that Continue then
        // reads.
        Host.press(Canvas.KEY_STAR);
        Host.waitFor("the menu", () -> Host.current() == Host.midlet.menu);
        Thread.sleep(300);
        Host.choose("Continue");
        final PlayCanvas game = Host.playing();
        // Continue builds a new PlayCanvas and restores its counters from the record.
        assertNotSame(left, game);
        assertEquals(2, game.level);
        assertEquals(2, game.lives);
        assertEquals(left.score, game.score);
        assertTrue(game.score > 0);
        assertEquals(1, game.stageHits);
        assertEquals(left.hitCount, game.hitCount);
        assertEquals(1, game.savedTotal);
        // The restored game goes straight to play, with gameState 0, instead of showing the level
        // intro.
        assertEquals("play, not the intro", 0, Host.field("gameState"));
        assertEquals(115, Host.field("frameDelay"));
    }

    @Test
    public void aGameThatEndedIsNotOfferedToContinue() throws Exception {
        Host.newGame();
        Host.press(Canvas.KEY_STAR);
        Host.waitFor("the menu", () -> Host.current() == Host.midlet.menu);
        // Leaving play with the star key stores a pause record.
        assertNotNull(Host.midlet.alinandurdurmaverisi);
        Host.choose("Continue");
        Host.playing();
        Host.press(Canvas.KEY_POUND);
        Host.waitFor("the end screen", () -> Host.current() == Host.midlet.endScreen);
        Host.toMenu();
        // Reaching the end screen removes the record, so the menu starts with New game again.
        assertNull(Host.midlet.alinandurdurmaverisi);
        assertEquals("New game", Host.menuItems()[0]);
    }

    @Test
    public void theHostsPauseHoldsTheGameAndItsMusicUntilResumed() throws Exception {
        final PlayCanvas game = Host.newGame();
        Host.waitFor("music", Host::musicPlaying);
        final MIDletAccess host = MIDletBridge.getMIDletAccess(Host.midlet);
        // pauseApp and startApp are called the way the host calls them.
        host.pauseApp();
        final Object frame = Host.field("lightFrame");
        final int hitCount = game.hitCount;
        final int[][] phase = (int[][]) Host.field("cellPhase");
        // A snapshot of cell phases, light frame and hitCount is taken, and after a second of
        // pause none of them may have changed.
        final String cells = java.util.Arrays.deepToString(phase);
        Thread.sleep(1000);
        assertTrue(game.paused);
        assertEquals(frame, Host.field("lightFrame"));
        assertEquals(cells, java.util.Arrays.deepToString(phase));
        assertEquals(hitCount, game.hitCount);
        assertFalse("no music", Host.musicPlaying());
        host.startApp();
        assertFalse(game.paused);
        assertSame(game, Host.midlet.game);
        assertSame(game, Host.current());
        // Play has resumed once the light frame moves again.
        Host.waitFor("play to go on", () -> !frame.equals(Host.field("lightFrame")));
        assertTrue("music", Host.musicPlaying());
    }
}
