/*
 * Boots the game once, checks the tables loaded at start, then from the main menu turns music back
 * on through screen 4 and returns to the menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 1 and 2: boot, and music on or off. */
public class BootTest {
    @Test
    public void bootLoadsTheDataThenMusicOffAndOnLeadToTheMenu() {
        Game.boot();
        assertEquals(-2, ChickenCanvas.screenId);
        assertEquals(27, PakLoader.spriteHealth.length);
        assertEquals(45, PakLoader.chickenCounts.length);
        assertNotNull(LevelView.spriteTable);
        assertNotNull(PakLoader.effectMotionData[13]);
        assertEquals("tips from gameInfo.txt", 3, ChickenCanvas.tipTexts.length);

        Game.toMenu();
        assertEquals(1, SoundPlayer.muted);
        // Three steps right then fire open screen 4, whose left soft key sets muted from the 1
        // that toMenu left back to 0 and starts sound 0.
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.awaitScreen(4);
        Game.press(Game.LEFT_SOFT);
        Game.awaitMenu();
        assertEquals(0, SoundPlayer.muted);
        assertEquals(0, SoundPlayer.currentSound);
    }
}
