/*
 * Runs the game as a MIDlet and holds the state that the three canvases share: the current
 * PlayCanvas, the menu, the end screen, the music player and the sound flags. The first startApp
 * loads any pause record from the "durdurma" record store and shows the menu. Later startApp calls
 * resume a game that pauseApp paused. savePauseRecord() packs the game's counters into a
 * fixed-width digit string. storePauseRecord() replaces the stored record with that string, or
 * removes it, keeping alinandurdurmaverisi in step so the menu knows whether to offer Continue.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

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
        // A non-null menu means this call is a resume after pauseApp rather than the first start.
        // Only a game paused during play is restarted here.
        if (this.menu != null) {
            if (this.game.paused) {
                this.game.paused = false;
                this.prepareMusic();
                this.game.showNotify();
            }
            return;
        }
        this.durdurmakaydi = "0";
        try {
            // Opening with create set to false throws when no record was ever stored. The
            // exception leaves alinandurdurmaverisi null, so the menu shows no Continue.
            final RecordStore store = RecordStore.openRecordStore("durdurma", false);
            this.alinandurdurmaverisi = new String(store.getRecord(1));
            store.closeRecordStore();
        } catch (Exception x) {
        }
        this.efektdurumu = true;
        this.muzikdurumu = true;
        this.game = new PlayCanvas(this);
        this.menu = new MenuCanvas(this);
        this.endScreen = new EndCanvas(this);
        // Music is prepared but not started here.
        this.prepareMusic();
        this.menu.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(this.menu);
        // menuReady is set only after the menu is current, so keys before that point are dropped.
        this.menu.menuReady = true;
    }

    /** Prepares the music; again after it was stopped, as MicroEmulator's WAV player closes itself on stop. */
    public final void prepareMusic() {
        try {
            if (this.music != null) {
                this.music.close();
            }
            this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/sesler/muzik.wav"), "audio/x-wav");
            this.music.prefetch();
        } catch (Exception x) {
        }
    }

    public final void pauseApp() {
        // Only a pause while the game canvas is on screen marks the game paused and stops the
        // music, and startApp resumes only that case.
        if (this.game.isShown()) {
            this.game.paused = true;
            try {
                this.music.stop();
            } catch (Exception x) {
            }
        }
    }

    public final void destroyApp(final boolean pUnconditional) {
        // Saving here lets a game survive the host ending the MIDlet. The Exit item calls this as
        // well, before notifyDestroyed().
        this.savePauseRecord();
    }

    /** Keeps the game in progress, if any, as the pause record that PlayCanvas.run() reads back. */
    public final void savePauseRecord() {
        if (this.oyunoynaniyor) {
            // The record is 19 digits: level 2, savedValue 4, savedTotal 4, hitCount 2, stageHits
            // 2, lives 1, score 4. For example, level 2 with lives 2 and score 60 begins "02" and
            // ends "20060".
            this.storePauseRecord(pad(this.game.level, 2) + pad(this.game.savedValue, 4) + pad(this.game.savedTotal, 4)
                    + pad(this.game.hitCount, 2) + pad(this.game.stageHits, 2) + pad(this.game.lives, 1) + pad(this.game.score, 4));
        }
    }

    /** Writes the pause record to the record store, or removes it when pRecord is null. */
    public final void storePauseRecord(final String pRecord) {
        this.alinandurdurmaverisi = pRecord;
        try {
            // The whole store is dropped rather than updating a record. The store is then
            // recreated with a single record whose ID is 1, which is the ID startApp reads with
            // getRecord(1).
            RecordStore.deleteRecordStore("durdurma");
        } catch (Exception x) {
        }
        if (pRecord != null) {
            try {
                final RecordStore store = RecordStore.openRecordStore("durdurma", true);
                final byte[] data = pRecord.getBytes();
                store.addRecord(data, 0, data.length);
                store.closeRecordStore();
            } catch (Exception x) {
            }
        }
    }

    private static String pad(final int pValue, final int pWidth) {
        // Left-pads with zeros and keeps the last pWidth characters. For example, pad(7, 2) gives
        // "00007", whose last two characters are "07".
        final String text = "0000" + pValue;
        return text.substring(text.length() - pWidth);
    }
}
