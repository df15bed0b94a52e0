import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class SexyClubbers
extends MIDlet {

    public PlayCanvas game;
    public MenuCanvas menu;
    public EndCanvas endScreen;
    public Player music;
    public String durdurmakaydi;
    public String alinandurdurmaverisi;
    public boolean oyunoynaniyor;
    public boolean yenioyunbasladi;
    public boolean efektdurumu;
    public boolean muzikdurumu;

    public final void startApp() {
        this.durdurmakaydi = "0";
        this.efektdurumu = true;
        this.muzikdurumu = true;
        this.game = new PlayCanvas(this);
        this.menu = new MenuCanvas(this);
        this.endScreen = new EndCanvas(this);
        this.prepareMusic();
        this.menu.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(this.menu);
        this.menu.menuReady = true;
    }

    public final void prepareMusic() {
        try {
            this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/sesler/muzik.wav"), "audio/x-wav");
            this.music.prefetch();
        } catch (Exception x) {
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(final boolean pUnconditional) {
    }
}
