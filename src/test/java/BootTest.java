import static org.junit.Assert.*;

import org.junit.Test;

public class BootTest {
    @Test
    public void bootLoadsDataAndAsksForMusic() {
        Game.boot();
        assertEquals(-2, ChickenCanvas.screenId);
        assertNotNull(PakLoader.tileMap);
        assertNotNull(LevelView.spriteTable);
        assertNotNull(PakLoader.effectMotionData[1]);
        assertEquals(3, ChickenCanvas.tipTexts.length);
    }
}
