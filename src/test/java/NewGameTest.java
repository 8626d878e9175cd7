/*
 * Starts a new game with no save. The opening (35) runs with chapter -1, and three fires and the
 * left soft key reach chapter select with chapter 0. Level select and screen 15 then lead into
 * level 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void newGameGoesThroughOpeningChapterAndLevelSelectIntoLevelOne() {
        Game.boot();
        Game.toMenu();
        Game.press(Game.FIRE);
        Game.awaitScreen(35);
        assertEquals(-1, ChickenCanvas.chapter);
        for (int i = 0; i < 3; i++) {
            Game.press(Game.FIRE);
        }
        Game.press(Game.LEFT_SOFT);
        Game.awaitScreen(30);
        assertEquals(0, ChickenCanvas.chapter);
        Game.press(Game.FIRE);

        Game.awaitScreen(31);
        Game.press(Game.FIRE);
        Game.awaitScreen(15);
        assertEquals(0, BattleGame.rank);
        Game.awaitScreen(7);
    }
}
