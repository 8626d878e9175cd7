/*
 * Plays the first level through its tutorial and two hits, then checks the tallied score and that
 * the result was saved. It then enters the second level and follows its tutorial, which switches
 * to a special chicken and uses that chicken's skill in flight.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 5, 6 and 7: the first two levels' tutorials, a won level, its tally and result. */
public class FirstLevelTest {
    @Test
    public void tutorialThenTwoHitsWinTheLevelAndTheResultUnlocksTheNext() {
        Game.boot();
        Game.newGame();
        Game.firstLevelTutorial();
        int[] flags = BattleGame.instance.tutorialFlags[0];
        assertArrayEquals("panned, back at the start, aimed", new int[] { 1, 1, 1 }, new int[] { flags[0], flags[1], flags[2] });
        assertFalse(BattleGame.instance.tutorialActive);
        Game.awaitShotOver();
        assertEquals("the first mouse is hit", 0, BattleGame.units[2].health);
        assertEquals(100, BattleSprite.levelScore);
        assertTrue(BattleGame.units[3].health > 0);

        Game.shoot(45, 40);
        Game.awaitShotOver();
        Game.awaitScreen(32);
        Game.awaitScreen(34);
        // Each mouse scores 100, as the first hit showed, and the chicken left unused adds 1000:
        // 100 + 100 + 1000 = 1200.
        assertEquals("two mice and 1000 for the chicken left", 1200, BattleSprite.levelScore);

        // The 70 frames let the result screen run before fire, as RulesTest.result does.
        Game.frames(70);
        Game.press(Game.FIRE);
        assertEquals(2, ChickenCanvas.levelStars[0]);
        assertEquals(2, ChickenCanvas.levelStates[0]);
        assertEquals("the next level is open", 0, ChickenCanvas.levelStates[1]);
        ChickenCanvas.levelStates[0] = 0;
        GameDataStore.loadGameState();
        assertEquals("the result was saved", 2, ChickenCanvas.levelStates[0]);
        Game.awaitScreen(15);
        assertEquals("next level", 1, BattleGame.rank);

        Game.awaitScreen(7);
        // In MIDP key codes 42 is the star key and 53 the 5 key; the three presses of 5 end with
        // the skill used in flight.
        Game.answer(42);
        assertEquals("switched to 忍者鸡", 0x11, BattleGame.units[0].spriteType);
        Game.answer(53);
        Game.answer(53);
        Game.answer(53);
        assertEquals("the skill was used in flight", 1, BattleGame.instance.tutorialFlags[1][3]);
        assertEquals(1, BattleGame.tutorialDone[1]);
    }
}
