/*
 * Draws and drives the main menu. It has two pages, and items() builds the labels of the current
 * page. The labels also depend on whether the MIDlet holds a pause record in alinandurdurmaverisi.
 * keyPressed moves the highlighted row with wrap-around and hands the chosen label to select().
 * select() starts a fresh PlayCanvas, flips between the main and settings pages, toggles sound
 * flags on the MIDlet or ends the MIDlet. Keys count only while menuReady is true, which the
 * MIDlet and EndCanvas set after making the menu current.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class MenuCanvas
extends Canvas {

    private SexyClubbers midlet;
    public int selectedItem;
    public int page;
    /**
     * This is false while a game is being started from the menu, so stray keys cannot select
     * twice.
     */
    public boolean menuReady;

    public MenuCanvas(final SexyClubbers pMidlet) {
        this.midlet = pMidlet;
        this.selectedItem = 0;
        this.page = 0;
    }

    public final void show() {
        // Showing the menu saves any game in progress, so Continue appears on the next paint.
        this.midlet.savePauseRecord();
        this.repaint();
    }

    /**
     * Page 1 is the settings page, and its labels show the current flag states. On page 0,
     * Continue appears only while a pause record is held, which shifts the other rows down by one.
     */
    private String[] items() {
        if (this.page == 1) {
            return new String[] {"Music: " + (this.midlet.muzikdurumu ? "on" : "off"), "Effects: " + (this.midlet.efektdurumu ? "on" : "off"), "Back"};
        }
        if (this.midlet.alinandurdurmaverisi != null) {
            return new String[] {"Continue", "New game", "Settings", "Exit"};
        }
        return new String[] {"New game", "Settings", "Exit"};
    }

    protected final void paint(final Graphics pGraphics) {
        final String[] items = this.items();
        pGraphics.setColor(0, 0, 0);
        pGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        for (int i = 0; i < items.length; i++) {
            pGraphics.setColor(i == this.selectedItem ? 0xFFFF00 : 0xFFFFFF);
            pGraphics.drawString(items[i], this.getWidth() / 2, 60 + (i * 30), Graphics.TOP | Graphics.HCENTER);
        }
    }

    protected final void keyPressed(final int pKeyCode) {
        if (!this.menuReady) {
            return;
        }
        // items() is rebuilt on each key, so the row count follows the page and the Continue state
        // at that moment.
        final String[] items = this.items();
        final int count = items.length;
        final int action = this.getGameAction(pKeyCode);
        if (action == Canvas.UP) {
            // count is added before taking the remainder so that moving up from row 0 wraps to the
            // last row instead of going negative. For example, with 3 rows: (0 + 3 - 1) % 3 = 2.
            this.selectedItem = (this.selectedItem + count - 1) % count;
        } else if (action == Canvas.DOWN) {
            this.selectedItem = (this.selectedItem + 1) % count;
        } else if (action == Canvas.FIRE) {
            this.select(items[this.selectedItem]);
        }
        this.repaint();
    }

    private void select(final String pItem) {
        // Continue and New game both build a new PlayCanvas. They differ only in durdurmakaydi
        // being set to "1" here.
        if (pItem.equals("Continue") || pItem.equals("New game")) {
            if (pItem.equals("Continue")) {
                this.midlet.durdurmakaydi = "1";
            }
            this.menuReady = false;
            this.midlet.game = new PlayCanvas(this.midlet);
            Display.getDisplay(this.midlet).setCurrent(this.midlet.game);
            this.midlet.game.startGame();
        } else if (pItem.equals("Settings") || pItem.equals("Back")) {
            // Settings is chosen on page 0 and Back on page 1, so toggling between 0 and 1 serves
            // both.
            this.page = 1 - this.page;
            this.selectedItem = 0;
        } else if (pItem.equals("Exit")) {
            this.midlet.destroyApp(true);
            this.midlet.notifyDestroyed();
        } else if (pItem.startsWith("Music")) {
            this.midlet.muzikdurumu = !this.midlet.muzikdurumu;
            if (this.midlet.muzikdurumu) {
                this.midlet.prepareMusic();
            } else {
                // The stop error is ignored. Switching music back on goes through prepareMusic(),
                // which creates a new player.
                try {
                    this.midlet.music.stop();
                } catch (Exception x) {
                }
            }
        } else {
            this.midlet.efektdurumu = !this.midlet.efektdurumu;
        }
    }
}
