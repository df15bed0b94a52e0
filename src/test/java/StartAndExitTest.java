/*
 * Checks that a start shows a ready menu and that the Exit item ends the MIDlet.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Name order runs the "a" test first. It starts the MIDlet that the "b" test then exits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndExitTest {

    @Test
    public void aStartShowsTheMenu() throws Exception {
        final SexyClubbers midlet = Host.start();
        Host.waitFor("the menu", () -> Host.current() == midlet.menu);
        assertTrue(midlet.menu.isShown() && midlet.menu.menuReady);
    }

    @Test
    public void bExitEndsTheMidlet() throws Exception {
        Host.choose("Exit");
        Host.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Host.midlet);
        // The ended MIDlet must have no context left in the bridge.
        assertNull(MIDletBridge.getMIDletContext(Host.midlet));
    }
}
