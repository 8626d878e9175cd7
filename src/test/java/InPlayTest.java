/*
 * Five test methods share one running level, so they run in name order and each starts where the
 * previous one stopped. The first enters the paid fifth level and opens each game-menu option. The
 * second pauses on hideNotify. The third opens the purchase prompts and lets a purchase fail to
 * send. The fourth grants the special chickens. The last drops a bomb on two stacked mice.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 9, 15 and 16 on the fifth level: the game menu, pause, in-game purchases and the shop; a bomb's hit (job 5). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InPlayTest {
    @Test
    public void aGameMenuOptionsReturnWhereTheyCameFrom() {
        Game.boot();
        Game.playPaidLevel(4);
        assertEquals(4, BattleGame.rank);
        Game.press(Game.LEFT_SOFT);
        Game.awaitScreen(3);
        // The sound (4) and help (5) screens return to the game menu (3) on the right soft key,
        // not to the main menu.
        Game.choose(3, 4);
        Game.press(Game.RIGHT_SOFT);
        Game.awaitScreen(3);
        Game.choose(4, 5);
        Game.press(Game.RIGHT_SOFT);
        Game.awaitScreen(3);
        // Option 2 resumes play, option 0 restarts through screen 15, and option 1 opens level
        // select, whose option 4 re-enters the level.
        Game.choose(2, 7);
        Game.press(Game.LEFT_SOFT);
        Game.awaitScreen(3);
        Game.choose(0, 15);
        Game.awaitScreen(7);
        Game.press(Game.LEFT_SOFT);
        Game.awaitScreen(3);
        Game.choose(1, 31);
        Game.choose(4, 7);
    }

    @Test
    public void bPausedWhenHiddenAndResumedWithTheRightSoftKey() {
        Game.boot();
        // Hiding switches play to the pause screen (9); showing again and fire both leave it
        // paused.
        ChickenCanvas.instance.hideNotify();
        assertEquals(9, ChickenCanvas.screenId);
        ChickenCanvas.instance.showNotify();
        assertEquals(9, ChickenCanvas.screenId);
        Game.press(Game.FIRE);
        assertEquals(9, ChickenCanvas.screenId);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(7, ChickenCanvas.screenId);
    }

    @Test
    public void cPurchasesWithoutPaymentPromptAndTheFailedSendGrantsNothing() {
        Game.boot();
        int[] before = ChickenCanvas.skillCounts.clone();
        // Pairs of a key code (1, 2, 3, 7, # and 0 in MIDP codes) and the menuMode its prompt (71)
        // must show.
        int[] prompts = { 49, 0, 50, 1, 51, 2, 55, 3, 35, 4, 48, 6 };
        for (int i = 0; i < prompts.length; i += 2) {
            Game.press(prompts[i]);
            assertEquals(71, ChickenCanvas.screenId);
            assertEquals(prompts[i + 1], ChickenCanvas.menuMode);
            Game.press(Game.RIGHT_SOFT);
            assertEquals(7, ChickenCanvas.screenId);
        }

        // The shop (29) opens on the right soft key, and its first option is the pay screen for
        // point 1.
        Game.press(Game.RIGHT_SOFT);
        Game.awaitScreen(29);
        Game.press(Game.FIRE);
        assertEquals(99, ChickenCanvas.screenId);
        assertEquals("the guide line", 1, PayPointMenu.selectedIndex);
        Game.press(Game.LEFT_SOFT);
        // The host has no SMS, so SendTimerTask fails with screenState 3, grants nothing and keeps
        // smsCounts[1] at 1.
        Game.await(new Game.Condition() {
            public boolean holds() {
                return PayPointMenu.screenState == 3;
            }
        }, 10000);
        Game.press(Game.FIRE);
        assertEquals("back where the purchase began", 29, ChickenCanvas.screenId);
        assertEquals(0, ChickenCanvas.guideLineUnlocked[ChickenCanvas.chapter]);
        assertArrayEquals(before, ChickenCanvas.skillCounts);
        assertEquals(1, PayPointMenu.smsCounts[1]);
    }

    @Test
    public void dOwnedSpecialChickensJoinTheLevel() {
        Game.boot();
        Game.press(Game.RIGHT_SOFT);
        Game.awaitScreen(7);
        // This grant is the one RulesTest shows raising slots 1 to 4; once they are owned, the
        // keys add chickens without a prompt.
        PayPointMenu.updateCounters(2);
        int[] keys = { 49, 50, 51, 55 };
        for (int slot = 1; slot <= 4; slot++) {
            Game.press(keys[slot - 1]);
            assertEquals(7, ChickenCanvas.screenId);
            assertEquals(4, ChickenCanvas.skillCounts[slot]);
            assertEquals(1, PakLoader.chickenCounts[4][slot]);
            assertEquals(1, ChickenCanvas.boughtChickens[slot]);
        }
    }

    @Test
    public void eABombExplodesOnTheFirstMouseItMeets() {
        Game.boot();
        BattleSprite first = null, second = null;
        for (int k = 0; k < BattleGame.units.length; k++) {
            BattleSprite unit = BattleGame.units[k];
            if (unit.spriteType >= 1 && unit.spriteType <= 4 && unit.health > 0) {
                if (first == null) {
                    first = unit;
                } else if (second == null) {
                    second = unit;
                }
            }
        }
        second.posX = first.posX;
        second.posY = first.posY;
        int firstHealth = first.health, secondHealth = second.health;
        // Effect 0x14 is placed at the first mouse in tenths of posX and posY, and must be gone
        // within 5 frames, hurting one mouse only.
        BattleGame.effectSprites.addElement(new BattleSprite(new short[] { 0x14, (short) (first.posX / 10), (short) (first.posY / 10), 20 }));
        Game.frames(5);
        assertEquals(0, BattleGame.effectSprites.size());
        assertTrue(first.health < firstHealth);
        assertEquals("the second mouse is spared", secondHealth, second.health);
    }
}
