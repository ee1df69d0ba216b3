import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Sets up MicroEmulator's default device without a MIDlet (as Headless does before it starts
 * one), so lcdui Font, Image and Graphics work in unit tests. Does nothing if a device is set.
 * The MIDlet tests extend it for starting a MIDlet headless, waiting and sending keys and choosing menu items.
 */
public class EmulatorSetup {
    public static synchronized void init() throws Exception {
        if (DeviceFactory.getDevice() == null) {
            Field f = Headless.class.getDeclaredField("emulator");
            f.setAccessible(true);
            ((Common) f.get(new Headless())).initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")),
                    new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                    J2SEDevice.class);
        }
    }

    static void startMidlet(String midlet) throws Exception {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", midlet});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals(midlet));
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A press and a release as a player makes them, with a frame's pause after each.
     */
    static void press(int code) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        Thread.sleep(120);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        Thread.sleep(120);
    }

    /** Moves down to the menu item with this text id and chooses it with FIRE. */
    static void choose(int item) throws Exception {
        Menu menu = ((GameMIDlet) MIDletBridge.getCurrentMIDlet()).menu;
        waitFor(() -> menu.visible);
        while (menu.items[menu.selected] != item) {
            press(-2);
        }
        press(-5);
    }
}
