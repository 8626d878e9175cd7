/*
 * Writes a save with the first nine levels cleared and chapter 1 open, and checks the menu loads
 * it. It then walks the chapter and level selects, where locked entries are refused and the screen
 * is kept. Last, it starts a new game over the save and checks the save was wiped.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 14 and 18: a saved game continues at its chapter after the menu reloads it; restart wipes it. */
public class ContinueTest {
    @Test
    public void savedGameContinuesAtItsChapterAndRestartWipesIt() {
        Game.boot();
        BattleGame.resetStats();
        for (int i = 0; i < 9; i++) {
            ChickenCanvas.levelStates[i] = 2;
            ChickenCanvas.levelStars[i] = 3;
        }
        ChickenCanvas.levelStates[9] = 0;
        ChickenCanvas.chapter = 1;
        ChickenCanvas.chapterLocks[1] = 0;
        GameDataStore.saveGameState(0);

        Game.toMenu();
        assertEquals("loaded by the menu", 3, ChickenCanvas.levelStars[8]);
        Game.press(Game.FIRE);
        Game.awaitScreen(30);
        // On the chapter screen screenTimer is the cursor, so it opens on the saved chapter 1; the
        // chapter to its right is refused.
        assertEquals("the saved chapter", 1, ChickenCanvas.screenTimer);
        Game.press(Game.RIGHT);
        Game.refused("此关卡未解锁");
        Game.press(Game.LEFT);
        Game.press(Game.FIRE);
        Game.awaitScreen(31);
        assertEquals(1, ChickenCanvas.chapter);
        // Only levelStates[9], the chapter's first level, was set open, so option 1 is refused.
        Game.select(1);
        Game.refused("此关卡未解锁");
        Game.press(Game.RIGHT_SOFT);
        Game.awaitScreen(30);
        Game.press(Game.RIGHT_SOFT);
        Game.awaitMenu();

        // With a save present, this menu option passes through screen 69 before the opening (35),
        // unlike the new game in NewGameTest.
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.awaitScreen(69);
        Game.press(Game.FIRE);
        Game.awaitScreen(35);
        // Setting a cleared state just before loading shows that the zero comes from the store and
        // not from memory.
        ChickenCanvas.levelStates[0] = 2;
        GameDataStore.loadGameState();
        assertEquals("the save is wiped", 0, ChickenCanvas.levelStates[0]);
        assertEquals(0, ChickenCanvas.levelStars[8]);
    }
}
