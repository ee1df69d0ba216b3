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
        keys.releaseCell(53);
        keys.releaseCell(99);
        for (int i = 0; i < 9; i++) {
            assertEquals("key " + i, i == InputMapper.KEY_FIRE, keys.isEmpty(i));
        }
        keys.claimCell(53);
        keys.claimCell(99);
        assertTrue(keys.takeMarked(InputMapper.KEY_FIRE));
        assertFalse(keys.takeMarked(InputMapper.KEY_FIRE));
    }
}
