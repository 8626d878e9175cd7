/*
 * Drives the main menu from the music prompt. The menu wraps left to exit, and refuses both to
 * continue without a save and to open the defense mode while it is unpaid. Help is paged through
 * to the special chickens and about is opened. Last, it checks the links that recommended games
 * and more games ask the host to open.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 3, 10, 11 and 12: the main menu, help and about, recommended games, more games. */
public class MenuTest {
    @Test
    public void menuWrapsAndRefusesWhatItCannotOpen() {
        Game.boot();
        Game.toMenu();
        Game.press(Game.LEFT);
        Game.press(Game.FIRE);
        Game.awaitScreen(66);
        Game.press(Game.RIGHT_SOFT);
        Game.awaitMenu();

        Game.press(Game.RIGHT);
        Game.refused("没有存档");

        // This refusal comes while pay point 0 is unpaid, and mode stays 0, where DefenseTest sees
        // 1 once it is paid.
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        Game.refused("模式未开启");
        assertEquals(0, BattleGame.mode);
    }

    @Test
    public void helpPagesLeadToTheSpecialChickensAndBackToTheMenuAsDoesAbout() {
        Game.boot();
        Game.toMenu();
        for (int i = 0; i < 4; i++) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.FIRE);
        Game.awaitScreen(5);
        assertNotNull("the chickens of the first pages", PakLoader.spriteFrameData[16]);
        for (int i = 0; i < 9; i++) {
            Game.press(Game.RIGHT);
        }
        // Nine steps page through help; one more leaves its last page for the special chickens
        // (68).
        Game.press(Game.RIGHT);
        Game.awaitScreen(68);
        Game.press(Game.RIGHT_SOFT);
        Game.awaitMenu();

        for (int i = 0; i < 5; i++) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.FIRE);
        Game.awaitScreen(6);
        Game.press(Game.RIGHT_SOFT);
        Game.awaitMenu();
    }

    @Test
    public void recommendedGamesRotateAndOpenTheirLinksAndMoreGamesOpensThePortal() {
        Game.boot();
        Game.toMenu();
        for (int i = 0; i < 6; i++) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.FIRE);
        Game.awaitScreen(64);
        assertEquals("http://localhost/1", Game.requestedUrl(Game.LEFT_SOFT));
        Game.press(Game.RIGHT);
        assertEquals("http://localhost/2", Game.requestedUrl(Game.LEFT_SOFT));
        // With no key pressed, 55 frames are enough for the page to turn to the third game by
        // itself.
        Game.frames(55);
        assertEquals("turned on by itself", "http://localhost/3", Game.requestedUrl(Game.LEFT_SOFT));
        Game.press(Game.RIGHT_SOFT);
        Game.awaitMenu();

        Game.press(Game.LEFT);
        Game.press(Game.LEFT);
        assertEquals("http://localhost/", Game.requestedUrl(Game.FIRE));
    }
}
