/*
 * Shows the screen that ends a game. start() clears the game-in-progress flag and removes the
 * stored pause record, so the menu no longer offers Continue. paint shows the game canvas's
 * displayScore. Any key returns control to the menu at its first page and first item.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class EndCanvas
extends Canvas {

    private SexyClubbers midlet;

    public EndCanvas(final SexyClubbers pMidlet) {
        this.midlet = pMidlet;
    }

    public final void start() {
        // This must be cleared before menu.show() runs savePauseRecord(), which writes a record
        // only while oyunoynaniyor is true. Otherwise the ended game would be stored again.
        this.midlet.oyunoynaniyor = false;
        this.midlet.storePauseRecord(null);
        this.repaint();
    }

    protected final void paint(final Graphics pGraphics) {
        pGraphics.setColor(0, 0, 0);
        pGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        pGraphics.setColor(0xFFFFFF);
        pGraphics.drawString("Game over", this.getWidth() / 2, 60, Graphics.TOP | Graphics.HCENTER);
        pGraphics.drawString("Score: " + this.midlet.game.displayScore, this.getWidth() / 2, 90, Graphics.TOP | Graphics.HCENTER);
    }

    protected final void keyPressed(final int pKeyCode) {
        this.midlet.menu.selectedItem = 0;
        this.midlet.menu.page = 0;
        this.midlet.menu.show();
        this.midlet.menu.setFullScreenMode(true);
        Display.getDisplay(this.midlet).setCurrent(this.midlet.menu);
        // This is set last because MenuCanvas.keyPressed ignores every key until menuReady is
        // true.
        this.midlet.menu.menuReady = true;
    }
}
