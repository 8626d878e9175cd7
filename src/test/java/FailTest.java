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

        Game.select(2);
        Game.press(Game.FIRE);
        Game.awaitScreen(4);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(1, SoundPlayer.pauseState);
        Game.awaitScreen(33);

        Game.select(3);
        Game.press(Game.FIRE);
        Game.awaitScreen(5);
        Game.press(Game.RIGHT_SOFT);
        Game.awaitScreen(33);

        Game.select(1);
        Game.press(Game.FIRE);
        Game.awaitScreen(31);
        Game.press(Game.FIRE);
        Game.awaitScreen(15);
        assertEquals("the level again", 0, BattleGame.rank);
    }
}
