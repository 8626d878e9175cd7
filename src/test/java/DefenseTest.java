/*
 * Marks pay point 0 as paid and opens the defense mode from the menu with three lives. It waits
 * for enemies to appear, then for the lives to run out, which opens the pay screen (99) offering
 * point 4. Declining with the right soft key shows the score screen (37), and option 1 leads back
 * to the menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 17: the defense mode, opened by pay point 0. */
public class DefenseTest {
    @Test
    public void paidDefenseModeRunsWavesUntilTheLivesAreGoneThenShowsTheScore() {
        Game.boot();
        Game.toMenu();
        PayPointMenu.smsCounts[0] = 0; // paid, here in the tests alone
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.awaitScreen(7);
        assertEquals(1, BattleGame.mode);
        assertEquals(3, BattleGame.lives);
        Game.await(new Game.Condition() {
            public boolean holds() {
                return BattleGame.activeSprites.size() > 0;
            }
        }, 20000);

        Game.await(new Game.Condition() {
            public boolean holds() {
                return ChickenCanvas.screenId == 99;
            }
        }, 60000);
        assertEquals(0, BattleGame.lives);
        assertEquals("a new life is offered", 4, PayPointMenu.selectedIndex);
        // A best of -1 lies below any score of zero or more, so the check passes only if the score
        // screen copied defenseScore into it.
        BattleSprite.defenseBest = -1;
        Game.press(Game.RIGHT_SOFT);
        Game.awaitScreen(37);
        assertEquals("the best is raised to the score", BattleSprite.defenseScore, BattleSprite.defenseBest);
        Game.select(1);
        Game.press(Game.FIRE);
        Game.awaitMenu();
    }
}
