/*
 * From the menu, the option left of the cursor opens the exit confirmation (66), whose left soft
 * key ends the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 13: exit. */
public class ExitTest {
    @Test
    public void exitConfirmedQuitsTheMidlet() {
        Game.boot();
        Game.toMenu();
        Game.press(Game.LEFT);
        Game.press(Game.FIRE);
        Game.awaitScreen(66);
        ChickenCanvas.instance.keyPressed(Game.LEFT_SOFT);
        assertNull("quit", GMIDlet.instance);
    }
}
