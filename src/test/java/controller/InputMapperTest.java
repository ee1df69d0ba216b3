package controller;

import static org.junit.Assert.*;

import org.junit.Test;

public class InputMapperTest {
    /**
     * Claims and releases take device codes through mapKey; a code mapped to KEY_NONE changes no
     * cell.
     */
    @Test
    public void codesReachTheirKeyCellThroughMapKey() {
        InputMapper keys = new InputMapper() {
            protected int mapKey(int code) {
                return code == 53 ? KEY_FIRE : KEY_NONE;
            }
        };
        keys.press(53);
        keys.press(99);
        for (int i = 0; i < 9; i++) {
            assertEquals("key " + i, i == InputMapper.KEY_FIRE, keys.isPressed(i));
        }
        keys.release(53);
        keys.release(99);
        assertTrue(keys.takeReleased(InputMapper.KEY_FIRE));
        assertFalse(keys.takeReleased(InputMapper.KEY_FIRE));
    }
}
