/*
 * Runs a keypad hitting game on a full-screen GameCanvas. startGame launches a worker thread that
 * loads images, resets a 3x3 grid and then loops: it spawns figures, advances their animation
 * phases, draws a frame, flushes it and sleeps frameDelay ms. All per-cell state sits in parallel
 * int[row][col] arrays. The game thread's spawnCell, updateCells and renderFrame share these
 * arrays with keyPressed on the UI thread, which maps keys 1 to 9 onto cells and calls hitCell.
 * gameState, stateTimer and currentScreen drive the new-level, level-done and game-over overlays.
 * Leaving through a soft key, hideNotify or showEndScreen clears running and drops the image
 * references, so the loop ends and the images are reloaded by the next startGame.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Figures pop up in the grid. Hitting type 0 figures scores points, and hitting type 1 variant 1
 * figures costs a life.
 */
public final class PlayCanvas
extends GameCanvas
implements Runnable {

    private SexyClubbers midlet;
    private Random random;
    private Graphics g;
    private Display display;
    private Player player;
    private boolean running;
    /**
     * loadImages sets this to true; run then calls resetCells, which clears it. showNotify,
     * keyPressed and showEndScreen set it again so the next start resets the grid.
     */
    private boolean initPending;
    /**
     * Zero-based level; the overlay shows level + 1, and each level takes 5 ms off frameDelay.
     */
    public int level;
    public int score;
    private boolean acceptingInput;
    private boolean leaving;
    public boolean loading;
    public boolean paused;
    private int screenWidth;
    private int screenHeight;
    /**
     * Milliseconds slept per frame. It also sets overlay length as 3000 / frameDelay frames, for
     * example 3000 / 125 = 24 frames at level 0.
     */
    private int frameDelay;
    private int gridRows;
    private int gridCols;
    private int cellWidth;
    private int cellHeight;
    private int slotWidth;
    /**
     * Number of cells currently spawned; spawnCell adds one only while it is below maxActive.
     */
    private int activeCount;
    private int maxActive;
    /**
     * Set by keyPressed from the key code and set to 10000 by hitCell once the hit is handled.
     */
    private int selectedCol;
    private int selectedRow;
    private int hitWidth;
    private int hitHeight;
    /**
     * lightFrame cycles 0..3 over lightImages, and glassFrame cycles 0..4 over the five slices of
     * glassImage.
     */
    private int lightFrame;
    private int glassFrame;
    private Image floorImage;
    private Image[] personImages;
    private Image[] lightImages;
    private Image shotImage;
    private Image lipsImage;
    private Image glassImage;
    private Image barImage;
    private Image newLevelImage;
    private Image levelDoneImage;
    private Image gameOverImage;
    private Image bigDigitsImage;
    private Image smallDigitsImage;
    private Image currentScreen;
    private Image heartImage;
    private Image fiftyImage;
    /**
     * 0 means no overlay. Otherwise it counts frames up from 1, and when it passes stateTimeout
     * updateCells acts on currentScreen.
     */
    private int stateTimer;
    private int stateTimeout;
    /**
     * Raised by each type 0 hit and by each type 0 figure that sinks away outside the new-level
     * state; reaching hitGoal (25) triggers game over.
     */
    public int hitCount;
    private int hitGoal;
    /**
     * Type 0 hits in the current level; reaching stageGoal (15) ends the level.
     */
    public int stageHits;
    private int stageGoal;
    /**
     * 2 while the new-level overlay is shown, 1 for the level-done or game-over overlay, and 0
     * during normal play.
     */
    private int gameState;
    private int[][] cellX;
    private int[][] cellY;
    /**
     * 0 is empty and 1 is just spawned; it then rises by one per frame. The figure grows during
     * 2..6 and shrinks during 7..11, and the cell is cleared once it passes 11.
     */
    private int[][] cellPhase;
    /**
     * Index into personImages (0 or 1); it also picks the scoring rule in hitCell and the sound in
     * renderFrame.
     */
    private int[][] cellType;
    /**
     * Row of the sprite sheet (0 or 1). cellFrame picks one of four 60-pixel columns, and
     * cellFlipped = 1 draws the sprite mirrored.
     */
    private int[][] cellVariant;
    private int[][] cellFrame;
    private int[][] cellFlipped;
    /**
     * 1 while the figure can be hit; keyPressed only calls hitCell for active cells.
     */
    private int[][] cellActive;
    /**
     * Set to 1 on a hit and advanced each frame. Frames 2..5 draw the shot animation, and it
     * resets after 5, or after 3 for type 1.
     */
    private int[][] cellHitPhase;
    /**
     * Runs 1..10 after a bonus hit and lifts the 50-point image one pixel per frame.
     */
    private int[][] cellBonusPhase;
    private int softKey1Code;
    private int softKey2Code;
    private Thread gameThread;
    public int lives;
    /**
     * savedValue and savedTotal are restored from the saved string in run; savedTotal also counts
     * every type 0 hit.
     */
    public int savedValue;
    /**
     * Set by showEndScreen to 1000 + score, clamped to 1000..9999.
     */
    public int displayScore;
    public int savedTotal;

    public PlayCanvas(final SexyClubbers pMidlet) {
        // Passing false keeps key events flowing to keyPressed instead of suppressing game keys.
        super(false);

        this.midlet = pMidlet;
        this.display = Display.getDisplay(pMidlet);
        this.setFullScreenMode(true);
        this.g = this.getGraphics();
        this.level = 0;
        this.score = 0;
        this.lives = 3;
        this.hitCount = 0;
        this.stageHits = 0;
        this.savedValue = 0;
        this.savedTotal = 0;
        this.displayScore = 0;
    }

    /**
     * loading = true makes run load images before the loop starts. For example, level 3 gives a
     * frameDelay of 125 - 15 = 110 ms.
     */
    public final void startGame() {
        this.loading = true;
        this.findSoftKeys();
        this.frameDelay = 125 - (this.level * 5);
        this.running = true;
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Restores a paused game when the midlet's flag is "1". The saved string is read as
     * fixed-width decimal fields: level from chars 0-1, savedValue 2-5, savedTotal 6-9, hitCount
     * 10-11, stageHits 12-13, lives 14 and score 15-18. A field that is not digits throws
     * NumberFormatException and ends this thread.
     */
    public final void run() {
        if (this.midlet.durdurmakaydi.equals("1")) {
            this.level = Integer.parseInt(midlet.alinandurdurmaverisi.substring(0 , 2));
            this.savedValue = Integer.parseInt(midlet.alinandurdurmaverisi.substring(2 , 6));
            this.savedTotal = Integer.parseInt(midlet.alinandurdurmaverisi.substring(6 , 10));
            this.hitCount = Integer.parseInt(midlet.alinandurdurmaverisi.substring(10 , 12));
            this.stageHits = Integer.parseInt(midlet.alinandurdurmaverisi.substring(12 , 14));
            this.lives = Integer.parseInt(midlet.alinandurdurmaverisi.substring(14 , 15));

            this.score = Integer.parseInt(midlet.alinandurdurmaverisi.substring(15 , 19));

            // Resetting the flag makes the restore happen only once.
            midlet.durdurmakaydi = "0";
        }

        // loadImages and resetCells each clear their own flag, so each of these loops runs one
        // pass.
        while (this.loading) {
            this.loadImages();
        }
        while (initPending) {
            this.resetCells();
        }
        // A paused game skips the simulation but still redraws. frameDelay is read on every pass,
        // so changes made in updateCells take effect from the next frame.
        while (this.running) {
            if (!this.paused) {
                this.spawnCell();
                this.updateCells();
            }
            this.renderFrame(this.g);
            this.flushGraphics();
            try {
                Thread.sleep(this.frameDelay);
            } catch (InterruptedException e) {}
        }

    }

    /**
     * If any image fails to load, an alert that never times out is shown and loading stops at that
     * image; the grid setup below still runs.
     */
    private void loadImages() {

        this.personImages = new Image[2];
        this.lightImages = new Image[4];
        try {
            this.floorImage = Image.createImage("/resimler/camzeminkizsizyeni.png"); //floor
            this.personImages[0] = Image.createImage("/resimler/hatunlarbuyuk.png"); //hatunlar
            this.personImages[1] = Image.createImage("/resimler/erkeklerbuyuk.png"); //erkekler
            for (int z = 0; z < 4; z++) {
                this.lightImages[z] = Image.createImage("/resimler/isikoyunu" + z + ".png");
            }
            this.shotImage = Image.createImage("/resimler/fisek.png");
            this.lipsImage = Image.createImage("/resimler/dudak.png");
            this.glassImage = Image.createImage("/resimler/camtop.png");
            this.newLevelImage = Image.createImage("/resimler/yeniseviye.png");
            this.levelDoneImage = Image.createImage("/resimler/seviyebitti.png");
            this.gameOverImage = Image.createImage("/resimler/oyunbitti.png");
            this.bigDigitsImage = Image.createImage("/resimler/rakamlarbuyuk.png");
            this.smallDigitsImage = Image.createImage("/resimler/rakamlarkucuk.png");
            this.heartImage = Image.createImage("/resimler/kalpkucuk.png");
            this.fiftyImage = Image.createImage("/resimler/elli.png");
            this.barImage = Image.createImage("/resimler/altcubuk.png");
        } catch (IOException x) {
            final Alert alr = new Alert("Error:", "Can't open image file.(1)", null, null);
            alr.setTimeout(Alert.FOREVER);
            this.display.setCurrent(alr);
        }
        // Sprite frames are 60x107, shot frames 40x40, and each grid slot is 36 pixels wide.
        this.cellWidth = 60;
        this.cellHeight = 107;
        this.hitWidth = 40;
        this.hitHeight = 40;
        this.slotWidth = 36;
        this.gridRows = 3;
        this.gridCols = 3;
        this.maxActive = 2;
        this.stageGoal = 15;
        this.hitGoal = 25;

        this.cellX = new int[this.gridRows][this.gridCols];
        this.cellY = new int[this.gridRows][this.gridCols];

        for (int r = 0; r < this.gridRows; r++) {
            for (int c = 0; c < this.gridCols; c++) {
                // Columns sit at x = 23, 101 and 179. Rows are the figures' bottom edges, 25
                // pixels apart and measured from a 360-pixel layout, so a 320-high screen puts row
                // 0 at 254 - 40 = 214.
                this.cellX[r][c] = 23 + (c * 78);
                this.cellY[r][c] = 254 + (r * 25) - (360 - this.getHeight());
            }
        }

        this.cellPhase = new int[this.gridRows][this.gridCols];
        this.cellType = new int[this.gridRows][this.gridCols];
        this.cellVariant = new int[this.gridRows][this.gridCols];
        this.cellFrame = new int[this.gridRows][this.gridCols];
        this.cellFlipped = new int[this.gridRows][this.gridCols];
        this.cellActive = new int[this.gridRows][this.gridCols];
        this.cellHitPhase = new int[this.gridRows][this.gridCols];
        this.cellBonusPhase = new int[this.gridRows][this.gridCols];
        this.random = new Random();
        initPending = true;

        this.loading = false;
    }

    /**
     * The scalar assignments inside the loop repeat for every cell but give the same result.
     * cellType and cellActive keep their old values. The game ends up in the new-level state
     * (gameState 2) with a 3-second overlay.
     */
    private void resetCells() {
        for (int r = 0; r < this.gridRows; r++) {
            for (int c = 0; c < this.gridCols; c++) {
                this.midlet.oyunoynaniyor = true;
                this.midlet.yenioyunbasladi = true;
                this.cellPhase[r][c] = 0;
                this.cellVariant[r][c] = 0;
                this.cellFrame[r][c] = 0;
                this.cellFlipped[r][c] = 0;
                this.cellHitPhase[r][c] = 0;
                this.cellBonusPhase[r][c] = 0;
                this.activeCount = 0;
                this.lightFrame = 0;
                this.glassFrame = 0;
                this.stateTimer = 1;
                this.stateTimeout = 3000 / this.frameDelay;
                this.acceptingInput = false;
                this.currentScreen = this.newLevelImage;
                this.gameState = 2;
            }
        }
        this.initPending = false;
    }

    /**
     * Draws back to front: the light background, the floor, the glass ball, the figures with their
     * hit and bonus effects, the overlay, the score, the hearts and the bottom bar.
     */
    private void renderFrame(final Graphics graph) {
        if (this.running) {

            int heart;
            // Positions are recomputed every frame, so a change in canvas height moves the grid.
            this.screenWidth = this.getWidth();
            this.screenHeight = this.getHeight();
            for (int r = 0; r < this.gridRows; r++) {
                for (int c = 0; c < this.gridCols; c++) {
                    this.cellX[r][c] = 23 + (c * 78);
                    this.cellY[r][c] = 254 + (r * 25) - (360 - this.getHeight());
                }
            }
            graph.setColor(0, 0, 0);
            graph.fillRect(0, 0, this.screenWidth, this.screenHeight);

            //SAHNE
            graph.drawImage(this.lightImages[this.lightFrame], 0, 0, Graphics.TOP | Graphics.LEFT);
            // The floor sits just above the bottom bar.
            graph.drawImage(this.floorImage, 0, this.screenHeight - this.barImage.getHeight() - this.floorImage.getHeight(), Graphics.TOP | Graphics.LEFT);

            //CAM
            graph.drawRegion(this.glassImage, this.glassFrame * (this.glassImage.getWidth() / 5), 0, this.glassImage.getWidth() / 5, this.glassImage.getHeight(), Sprite.TRANS_NONE, this.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);

            // INSANLAR
            for (int r = 0; r < this.gridRows; r++) {
                for (int c = 0; c < this.gridCols; c++) {
                    // Clip height grows as (phase - 1) * 21 pixels during phases 2..6; phase 4,
                    // for example, shows 63 of 107 pixels. It shrinks as (12 - phase) * 21 during
                    // 7..11. The BOTTOM anchor makes the figure rise from the cell's base line,
                    // and the x offset of (36 - 60) / 2 = -12 centres the 60-wide sprite on its
                    // 36-wide slot.
                    if (this.cellFlipped[r][c] == 0) {
                        if (this.cellPhase[r][c] > 1 && this.cellPhase[r][c] < 7) {
                            graph.drawRegion(this.personImages[this.cellType[r][c]], this.cellFrame[r][c] * this.cellWidth, this.cellVariant[r][c] * this.cellHeight, this.cellWidth, (this.cellPhase[r][c] - 1) * (this.cellHeight / 5), Sprite.TRANS_NONE, this.cellX[r][c] + ((this.slotWidth - this.cellWidth) / 2), this.cellY[r][c], Graphics.BOTTOM | Graphics.LEFT);

                        } else if (this.cellPhase[r][c] > 6) {
                            graph.drawRegion(this.personImages[this.cellType[r][c]], this.cellFrame[r][c] * this.cellWidth, this.cellVariant[r][c] * this.cellHeight, this.cellWidth, (12 - this.cellPhase[r][c]) * (this.cellHeight / 5), Sprite.TRANS_NONE, this.cellX[r][c] + ((this.slotWidth - this.cellWidth) / 2), this.cellY[r][c], Graphics.BOTTOM | Graphics.LEFT);
                        }

                    } else {
                        // Same clipping as above, drawn mirrored.
                        if (this.cellPhase[r][c] > 1 && this.cellPhase[r][c] < 7) {
                            graph.drawRegion(this.personImages[this.cellType[r][c]], this.cellFrame[r][c] * this.cellWidth, this.cellVariant[r][c] * this.cellHeight, this.cellWidth, (this.cellPhase[r][c] - 1) * (this.cellHeight / 5), Sprite.TRANS_MIRROR, this.cellX[r][c] + ((this.slotWidth - this.cellWidth) / 2), this.cellY[r][c], Graphics.BOTTOM | Graphics.LEFT);

                        } else if (this.cellPhase[r][c] > 6) {
                            graph.drawRegion(this.personImages[this.cellType[r][c]], this.cellFrame[r][c] * this.cellWidth, this.cellVariant[r][c] * this.cellHeight, this.cellWidth, (12 - this.cellPhase[r][c]) * (this.cellHeight / 5), Sprite.TRANS_MIRROR, this.cellX[r][c] + ((this.slotWidth - this.cellWidth) / 2), this.cellY[r][c], Graphics.BOTTOM | Graphics.LEFT);
                        }
                    }
                    // The sound is chosen by type and variant. It plays only at hit phase 2, so
                    // once per hit, while the shot frames (phase - 2) * 40 are drawn through
                    // phases 2..5.
                    if (this.cellHitPhase[r][c] > 1 && this.cellHitPhase[r][c] < 6) {
                        if ((this.cellHitPhase[r][c] == 2) && (this.cellType[r][c] == 0) && (this.cellVariant[r][c] == 0)) {
                            this.playSound("/sesler/opucuk2.wav", 1);
                        }
                        if ((this.cellHitPhase[r][c] == 2) && (this.cellType[r][c] == 0) && (this.cellVariant[r][c] == 1)) {
                            this.playSound("/sesler/opucuk1.wav", 1);
                        }
                        if ((this.cellHitPhase[r][c] == 2) && (this.cellType[r][c] == 1) && (this.cellVariant[r][c] == 0)) {
                            this.playSound("/sesler/baloncuk.wav", 1);
                        }
                        if ((this.cellHitPhase[r][c] == 2) && (this.cellType[r][c] == 1) && (this.cellVariant[r][c] == 1)) {
                            this.playSound("/sesler/adam2.wav", 1);
                        }
                        graph.drawRegion(this.shotImage, (this.cellHitPhase[r][c] - 2) * this.hitWidth, 0, this.hitWidth, this.hitHeight, Sprite.TRANS_NONE, this.cellX[r][c] + ((this.slotWidth - this.hitWidth) / 2), this.cellY[r][c] - ((3 * this.cellHeight) / 4), Graphics.TOP | Graphics.LEFT);
                        // Only type 0 hits add the lips image.
                        if (this.cellType[r][c] == 0) {
                            graph.drawImage(this.lipsImage, this.cellX[r][c] + ((this.slotWidth - this.lipsImage.getWidth()) / 2), this.cellY[r][c] - ((5 * this.cellHeight) / 12), Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (this.cellBonusPhase[r][c] > 0) {
                        // The bonus image starts at the figure's mid-height and climbs by the
                        // current bonus phase.
                        graph.drawImage(this.fiftyImage, this.cellX[r][c] + ((this.slotWidth - this.fiftyImage.getWidth()) / 2), this.cellY[r][c] - (this.cellHeight / 2) - this.cellBonusPhase[r][c], Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

            //SEVIYE BILGISI
            if (this.stateTimer > 0) {
                // Input stays blocked on every frame an overlay is shown; updateCells re-enables
                // it when the timer expires.
                this.acceptingInput = false;
                graph.drawImage(this.currentScreen, (this.screenWidth - this.currentScreen.getWidth()) / 2, (this.screenHeight - this.currentScreen.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                if (this.gameState == 2) { //seviye rakami gostergesi
                    // Draws level + 1 as two big digits from a strip of ten glyphs. For level 11
                    // the value is 12, so the tens digit is (12 - 2) / 10 = 1 and the ones digit
                    // is 2.
                    graph.drawRegion(this.bigDigitsImage, ((((this.level + 1) - (this.level + 1) % 10) / 10) * (this.bigDigitsImage.getWidth() / 10)), 0, this.bigDigitsImage.getWidth() / 10, this.bigDigitsImage.getHeight(), Sprite.TRANS_NONE, ((this.screenWidth - (2 * (this.bigDigitsImage.getWidth() / 10))) / 2), ((this.screenHeight - (2 * this.bigDigitsImage.getHeight()) + 6) / 2) + (this.bigDigitsImage.getHeight() + 6), Graphics.TOP | Graphics.LEFT);
                    graph.drawRegion(this.bigDigitsImage, ((this.level + 1) % 10) * (this.bigDigitsImage.getWidth() / 10), 0, this.bigDigitsImage.getWidth() / 10, this.bigDigitsImage.getHeight(), Sprite.TRANS_NONE, (((this.screenWidth - (2 * (this.bigDigitsImage.getWidth() / 10))) / 2) + (this.bigDigitsImage.getWidth() / 10)), ((this.screenHeight - (2 * this.bigDigitsImage.getHeight()) + 6) / 2) + (this.bigDigitsImage.getHeight() + 6), Graphics.TOP | Graphics.LEFT);
                }
            }
            //SKOR
            graph.drawRegion(this.smallDigitsImage, (this.score % 10) * (this.smallDigitsImage.getWidth() / 10), 0, this.smallDigitsImage.getWidth() / 10, this.smallDigitsImage.getHeight(), Sprite.TRANS_NONE, this.screenWidth - (this.smallDigitsImage.getWidth() / 10) - 2, 2, Graphics.TOP | Graphics.LEFT);
            graph.drawRegion(this.smallDigitsImage, (((this.score - (this.score % 10)) / 10) % 10) * (this.smallDigitsImage.getWidth() / 10), 0, this.smallDigitsImage.getWidth() / 10, this.smallDigitsImage.getHeight(), Sprite.TRANS_NONE, this.screenWidth - (2 * (this.smallDigitsImage.getWidth() / 10)) - 2, 2, Graphics.TOP | Graphics.LEFT);
            graph.drawRegion(this.smallDigitsImage, (((this.score - (this.score % 100)) / 100) % 10) * (this.smallDigitsImage.getWidth() / 10), 0, this.smallDigitsImage.getWidth() / 10, this.smallDigitsImage.getHeight(), Sprite.TRANS_NONE, this.screenWidth - (3 * (this.smallDigitsImage.getWidth() / 10)) - 2, 2, Graphics.TOP | Graphics.LEFT);
            graph.drawRegion(this.smallDigitsImage, (((this.score - (this.score % 1000)) / 1000) % 10) * (this.smallDigitsImage.getWidth() / 10), 0, this.smallDigitsImage.getWidth() / 10, this.smallDigitsImage.getHeight(), Sprite.TRANS_NONE, this.screenWidth - (4 * (this.smallDigitsImage.getWidth() / 10)) - 2, 2, Graphics.TOP | Graphics.LEFT);
            // One heart per remaining life, drawn left to right from the top-left corner.
            for (heart = 0; heart < this.lives; heart++) {
                graph.drawImage(this.heartImage, 2 + (heart * (this.heartImage.getWidth() + 2)), 2, Graphics.TOP | Graphics.LEFT);
            }
            graph.drawImage(this.barImage, 0, this.screenHeight - this.barImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Math.abs(nextInt() % n) yields 0..n-1. randomNumber < 1 gives a 1-in-6 chance per frame of
     * spawning while fewer than maxActive figures are up. The loop then redraws random cells until
     * it finds one that is neither showing a figure nor playing a hit animation.
     */
    private void spawnCell() {
        int row = Math.abs(this.random.nextInt() % this.gridRows);
        int column = Math.abs(this.random.nextInt() % this.gridCols);
        final int randomNumber = Math.abs(this.random.nextInt() % 6);
        if (this.activeCount < this.maxActive && randomNumber < 1) {
            while (this.cellPhase[row][column] > 0 || this.cellHitPhase[row][column] > 0) {

                row = Math.abs(this.random.nextInt() % this.gridRows);
                column = Math.abs(this.random.nextInt() % this.gridCols);
            }
            this.cellPhase[row][column] = 1;
            this.cellActive[row][column] = 1;
            this.activeCount++;
            this.cellType[row][column] = Math.abs(this.random.nextInt() % 2);
            this.cellVariant[row][column] = Math.abs(this.random.nextInt() % 2);
            this.cellFrame[row][column] = Math.abs(this.random.nextInt() % 4);
            this.cellFlipped[row][column] = Math.abs(this.random.nextInt() % 2);
        }
    }

    /**
     * Advances every cell's figure, hit and bonus phases by one frame, steps the background
     * animations and expires overlay timers.
     */
    private void updateCells() {
        for (int zr = 0; zr < this.gridRows; zr++) {
            for (int zc = 0; zc < this.gridCols; zc++) {
                if (this.cellPhase[zr][zc] > 0) {
                    this.cellPhase[zr][zc]++;
                }
                // A figure that sinks past phase 11 frees its slot. A type 0 figure missed this
                // way raises hitCount outside the new-level state. The currentScreen check keeps
                // the game-over overlay from being restarted every frame.
                if (this.cellPhase[zr][zc] > 11) {
                    this.cellPhase[zr][zc] = 0;
                    this.cellActive[zr][zc] = 0;
                    this.activeCount--;
                    if (this.cellType[zr][zc] == 0) {
                        if (this.gameState != 2) {
                            this.hitCount++;
                        }
                        if (this.hitCount >= this.hitGoal && this.currentScreen != this.gameOverImage) {
                            this.stateTimer = 1;
                            this.stateTimeout = 3000 / this.frameDelay;
                            this.acceptingInput = false;
                            this.currentScreen = this.gameOverImage;
                            this.gameState = 1;
                        }
                    }

                }

                // While a hit animates, the figure's phase is held at 0 so it is not drawn.
                if (this.cellHitPhase[zr][zc] > 0) {
                    this.cellPhase[zr][zc] = 0;
                    this.cellHitPhase[zr][zc]++;
                }
                if (this.cellHitPhase[zr][zc] > 5) {
                    this.cellHitPhase[zr][zc] = 0;
                }
                if (this.cellBonusPhase[zr][zc] > 0) {
                    this.cellBonusPhase[zr][zc]++;
                }
                if (this.cellBonusPhase[zr][zc] > 10) {
                    this.cellBonusPhase[zr][zc] = 0;
                }
                // Type 1 hits are cut short after phase 3, so only shot frames 2 and 3 appear.
                if (this.cellType[zr][zc] == 1 && this.cellHitPhase[zr][zc] > 3) {
                    this.cellHitPhase[zr][zc] = 0;
                }
            }
        }
        this.lightFrame++;
        if (this.lightFrame > 3) {
            this.lightFrame = 0;
        }
        this.glassFrame++;
        if (this.glassFrame > 4) {
            this.glassFrame = 0;
        }
        if (this.stateTimer > 0) {
            this.stateTimer++;
        }
        // When an overlay expires, input is re-enabled. Leaving the new-level state restores the
        // level speed, with a floor of 5 ms; level 4, for example, gives 105 ms.
        if (this.stateTimer > this.stateTimeout) {
            this.stateTimer = 0;
            this.acceptingInput = true;
            if (this.gameState == 2) {
                if (this.hitCount < 1) {
                    this.stageHits = 0;
                    this.hitCount = 0;
                }
                this.gameState = 0;
                this.frameDelay = Math.max(5, 125 - (this.level * 5));
            }
            // Level done advances the level and grants an extra life when the new level is a
            // multiple of 9 (9, 18, ...). It then starts the next new-level overlay and zeroes the
            // level counters.
            if (this.currentScreen == this.levelDoneImage) {
                this.level++;
                if (this.level > 1 && this.level % 9 == 0) {
                    this.lives++;
                }
                this.stateTimer = 1;
                this.stateTimeout = 3000 / this.frameDelay;
                this.acceptingInput = false;
                this.currentScreen = this.newLevelImage;
                this.gameState = 2;
                this.stageHits = 0;
                this.hitCount = 0;
            }
            // Game over hands off to the end screen once its overlay has run.
            if (this.currentScreen == this.gameOverImage) {

                this.acceptingInput = false;
                this.stateTimer = 0;
                this.showEndScreen();
            }
        }

    }

    /**
     * Applies a hit to the cell chosen in keyPressed. keyPressed calls it only when that cell is
     * active.
     */
    private void hitCell() {
        if (this.cellType[this.selectedRow][this.selectedCol] == 0) {
            // Type 0 scores 5 for variant 0 and 10 for variant 1. bonusRoll is 0..24, so values
            // below 2 give a 2-in-25 chance of an extra 50 and the floating bonus image.
            final int bonusRoll = Math.abs(this.random.nextInt() % 25);
            this.score += (this.cellVariant[this.selectedRow][this.selectedCol] + 1) * 5;
            Display.getDisplay(this.midlet).vibrate(500);
            if (bonusRoll < 2) {
                this.score += 50;
                this.cellBonusPhase[this.selectedRow][this.selectedCol] = 1;
            }
            this.cellHitPhase[this.selectedRow][this.selectedCol] = 1;
            this.stageHits++;
            this.savedTotal++;
            this.hitCount++;
            // Reaching 15 hits ends the level with the level-done overlay; updateCells then moves
            // to the next level.
            if (this.stageHits >= this.stageGoal) {
                this.hitCount = 0;
                this.stageHits = 0;
                this.stateTimer = 1;
                this.stateTimeout = 3000 / this.frameDelay;
                this.acceptingInput = false;
                this.currentScreen = this.levelDoneImage;
                this.gameState = 1;
            }

        }

        // Here the variant is 0, so the deduction works out to zero.
        if ((this.cellType[this.selectedRow][this.selectedCol] == 1) && (this.cellVariant[this.selectedRow][this.selectedCol] == 0)) {
            this.score -= (this.cellVariant[this.selectedRow][this.selectedCol]) * 5;
            this.cellHitPhase[this.selectedRow][this.selectedCol] = 1;

        }
        // Costs 5 points and a life.
        if ((this.cellType[this.selectedRow][this.selectedCol] == 1) && (this.cellVariant[this.selectedRow][this.selectedCol] == 1)) {
// bir erkekler gelmiş demektir.
            this.score -= (this.cellVariant[this.selectedRow][this.selectedCol]) * 5;
            this.lives--;
            this.cellHitPhase[this.selectedRow][this.selectedCol] = 1;

        }


        // Clamping to 0..8999 keeps the score within the four HUD digits and the end screen's
        // 1000..9999 range.
        if (this.score < 0) {
            this.score = 0;
        }
        if (this.score > 8999) {
            this.score = 8999;
        }
        // Losing the last life shows the game-over overlay, and lives go back to 3.
        if (this.lives == 0) {
            this.stateTimer = 1;
            this.stateTimeout = 3000 / this.frameDelay;
            this.acceptingInput = false;
            this.currentScreen = this.gameOverImage;
            this.gameState = 1;
            this.lives = 3;
        }

        // Clearing the cell and lowering activeCount lets spawnCell use the slot again.
        this.cellActive[this.selectedRow][this.selectedCol] = 0;
        this.cellPhase[this.selectedRow][this.selectedCol] = 0;

        this.activeCount--;

        this.selectedRow = 10000;
        this.selectedCol = 10000;
    }

    /**
     * Does nothing unless the midlet's efektdurumu flag is set. The previous player is closed
     * first, so only one clip plays at a time. Any failure to create or start the player is
     * ignored.
     */
    private void playSound(final String pFile, final int pLoopCount) {
        if (this.midlet.efektdurumu) {
            try {
                if (this.player != null) {
                    this.player.close();
                }
                this.player = Manager.createPlayer(this.getClass().getResourceAsStream(pFile), "audio/x-wav");
                this.player.prefetch();
                this.player.setLoopCount(pLoopCount);
                this.player.start();
            } catch (Exception ey) {
            }

        }
    }

    /**
     * Soft key 1 or * returns to the menu and stops the game loop. Soft key 2 or # goes straight
     * to the end screen.
     */
    public final void keyPressed(final int pKeyCode) {
        if (pKeyCode == this.softKey1Code || pKeyCode == Canvas.KEY_STAR) {
            this.leaving = true;
            this.midlet.menu.selectedItem = 0;
            this.midlet.menu.page = 0;
            this.midlet.menu.show();
            this.midlet.menu.setFullScreenMode(true);
            Display.getDisplay(this.midlet).setCurrent(this.midlet.menu);
            this.floorImage = null;
            this.personImages = null;
            this.lightImages = null;
            this.shotImage = null;
            this.lipsImage = null;
            this.glassImage = null;
            this.newLevelImage = null;
            this.levelDoneImage = null;
            this.gameOverImage = null;
            this.bigDigitsImage = null;
            this.smallDigitsImage = null;
            this.heartImage = null;
            this.fiftyImage = null;
            this.barImage = null;
            this.midlet.menu.menuReady = true;
            this.initPending = true;
            this.running = false;
            this.gameThread = null;
        }
        if (pKeyCode == this.softKey2Code || pKeyCode == Canvas.KEY_POUND) {
            this.acceptingInput = false;
            this.showEndScreen();
        }
        if (this.acceptingInput) {
            // KEY_NUM1..KEY_NUM9 are consecutive codes. With k = key - KEY_NUM1, the row is (k - k
            // % 3) / 3 and the column is k % 3, so key 6 gives k = 5, row 1, column 2, matching
            // the keypad layout.
            this.selectedRow = (((pKeyCode - Canvas.KEY_NUM1) - (pKeyCode - Canvas.KEY_NUM1) % this.gridCols) / this.gridCols);
            this.selectedCol = (pKeyCode - Canvas.KEY_NUM1) % this.gridCols;
            if (pKeyCode > Canvas.KEY_NUM0 && pKeyCode < Canvas.KEY_NUM9 + 1 && this.cellActive[this.selectedRow][this.selectedCol] == 1) {
                this.hitCell();
            }
        }
    }

    /**
     * Starts from the common codes -6 and -7, then scans codes -127..126. getKeyName throws for
     * codes the device does not know. A name containing SOFT and 1, or SOFT and 2, sets the
     * matching key, and later matches overwrite earlier ones.
     */
    private void findSoftKeys() {
        this.softKey1Code = -6;
        this.softKey2Code = -7;
        for (int i = -127; i < 127; i++) {
            boolean hasName = true;
            try {
                this.getKeyName(i);
            } catch (Exception e) {
                hasName = false;
            }
            if (hasName) {
                String name = this.getKeyName(i).toUpperCase();
                if (name.indexOf("SOFT") >= 0) {
                    if (this.getKeyName(i).indexOf("1") >= 0) {
                        this.softKey1Code = i;
                        continue;
                    }
                    if (this.getKeyName(i).indexOf("2") >= 0) {
                        this.softKey2Code = i;
                    }
                }
            }
        }
    }

    /**
     * Unless the game is paused, asks for a cell reset and resumes the midlet's looping music when
     * muzikdurumu is set.
     */
    public final void showNotify() {

        if (!this.paused) {
            this.initPending = true;
            if (this.midlet.muzikdurumu) {
                try {
                    this.midlet.music.setLoopCount(-1);
                    this.midlet.music.start();
                    this.midlet.muzikdurumu = true;
                } catch (Exception x) {
                }

            }
            this.repaint();
        }

    }

    /**
     * Music keeps playing when leaving is set, that is, on the way to the menu or end screen. In
     * every case the images are dropped and the loop stops, and leaving is cleared for the next
     * run.
     */
    public final void hideNotify() {
        if (this.midlet.muzikdurumu && !this.leaving) {
            try {
                this.midlet.music.stop();
            } catch (Exception x) {
            }
        }
        this.floorImage = null;
        this.personImages = null;
        this.lightImages = null;
        this.shotImage = null;
        this.lipsImage = null;
        this.glassImage = null;
        this.newLevelImage = null;
        this.levelDoneImage = null;
        this.gameOverImage = null;
        this.bigDigitsImage = null;
        this.smallDigitsImage = null;
        this.heartImage = null;
        this.fiftyImage = null;
        this.barImage = null;
        this.leaving = false;
        this.running = false;
        this.gameThread = null;
    }

    /**
     * Stops the loop and shows the end screen with displayScore = 1000 + score; for example, a
     * score of 250 gives 1250, clamped to 1000..9999.
     */
    private void showEndScreen() {

        this.running = false;
        this.leaving = true;
        this.displayScore = 1000 + this.score;
        if (this.displayScore < 1000) {
            this.displayScore = 1000;
        }
        if (this.displayScore > 9999) {
            this.displayScore = 9999;
        }
        this.midlet.endScreen.start();
        this.midlet.endScreen.setFullScreenMode(true);
        Display.getDisplay(this.midlet).setCurrent(this.midlet.endScreen);
        this.initPending = true;
        this.floorImage = null;
        this.personImages = null;
        this.lightImages = null;
        this.shotImage = null;
        this.lipsImage = null;
        this.glassImage = null;
        this.newLevelImage = null;
        this.levelDoneImage = null;
        this.gameOverImage = null;
        this.bigDigitsImage = null;
        this.smallDigitsImage = null;
        this.heartImage = null;
        this.fiftyImage = null;
        this.barImage = null;
        this.gameThread = null;
    }
}
