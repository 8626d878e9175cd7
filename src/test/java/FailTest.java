/*
 * Plays the first level's tutorial shot, then fires two weak shots at angle 45 and power 10, so a
 * mouse survives and the fail screen (33) opens. Its sound and help options return to it, and
 * level select restarts level 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 8: out of chickens with a mouse left, and the fail screen's options. */
public class FailTest {
    @Test
    public void weakShotsLoseTheLevelAndTheFailScreenOffersSoundHelpAndLevelSelect() {
        Game.boot();
        Game.newGame();
        Game.firstLevelTutorial();
        Game.awaitShotOver();
        Game.shoot(45, 10);
        Game.awaitShotOver();
        Game.shoot(45, 10);
        Game.awaitShotOver();
        Game.awaitScreen(33);
        assertTrue("a mouse is left", BattleGame.units[3].health > 0);

        Game.choose(2, 4);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(1, SoundPlayer.muted);
        Game.awaitScreen(33);

        Game.choose(3, 5);
        Game.press(Game.RIGHT_SOFT);
        Game.awaitScreen(33);

        Game.choose(1, 31);
        Game.press(Game.FIRE);
        Game.awaitScreen(15);
        assertEquals("the level again", 0, BattleGame.rank);
    }
}
