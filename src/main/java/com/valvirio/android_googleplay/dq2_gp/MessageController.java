/*
 * Shows script text in a four-row message window, one character or control code per step, and
 * carries out the commands embedded in that text. A string goes through expandControlCodes, which
 * keeps only the branches of conditional blocks whose tests pass. It then goes through
 * resolveNames, which substitutes names, items and numbers, and through TextWrapper.wrap before it
 * is loaded into page 0. Each later runScript call works through a fixed sequence of waits
 * (scrolling, pauses, taps, yes/no buttons, name entry) before it reads the next character or "<"
 * code. The pen position lineX/lineY picks the label that receives text, and resultSlot carries
 * test results into the conditional jumps. setHost must be called before any start or show method,
 * because those read host.scripts and host panels.
 */
package com.valvirio.android_googleplay.dq2_gp;

import android.util.Log;

import com.valvirio.android_googleplay.lib.MathUtil;
import com.valvirio.android_googleplay.lib.Releasable;
import com.valvirio.android_googleplay.lib.SLBinary;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLSound;
import com.valvirio.android_googleplay.lib.Sprite;
import com.valvirio.android_googleplay.lib.TextLabel;
import com.valvirio.android_googleplay.lib.Texture;
import com.valvirio.android_googleplay.lib.Vec2;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public class MessageController extends Releasable {

    /**
     * Numeric arguments of the code just parsed. readCommand fills index 0 to 2, depending on the
     * code, and runScript reads them in the same step. resolveNames also writes indices 0 and 1
     * for code 41, and the yes/no choice writes index 0 before copying it to resultSlot.
     */
    public int operands[];
    /**
     * Text being typed, indexed by pageIndex. The show methods only ever load index 0. runScript
     * falls back to a lower index when the current one runs out, and ends the text when index 0 is
     * exhausted.
     */
    public String pageText[];
    public String pageBuffer[];
    public String textTables[][][];
    public String textTable[][];
    /**
     * Table level used for jumps. A value of -1 switches jumpOffset and setScriptPosition to a
     * two-level address, in which scriptLine acts as the first coordinate.
     */
    public int scriptIndex;
    public int scriptLine;

    public int pageIndex;
    /**
     * Read cursor into pageText at the same index. readCommand and runScript advance it past each
     * character or code they consume.
     */
    public int pagePos[];
    /**
     * Three name slots, filled by setNameSlot. A text consumes them in order: resolveNames takes
     * one per name placeholder, and expandControlCodes takes one per slot-testing block. An id of
     * -1 means unset and yields the literal "[M_NAME]". A sub-index of 0 or more appends the
     * letter at that position of A–Z.
     */
    int[] nameIds;
    int[] nameFlags;
    int[] nameSubIndex;
    int itemId;
    int itemId2;
    String name;
    String name1;
    String name2;
    int targetId;
    int targetSub;
    int nameMode;
    int nameMode2;
    int nameMode3;

    /**
     * Pairs a start-anchored regular expression for a bracketed tag with the numeric code it maps
     * to. The pattern is compiled once, when the table is built.
     */
    private static class Command {
        public int code;
        public Pattern pattern;

        public Command(String string, int numCode) {
            code = numCode;
            pattern = Pattern.compile(string);
        }
    }

    /**
     * Auto-advance pauses for skip mode, indexed by messageSpeed in code 19. runScript subtracts
     * 50 per step in skip mode, so index 2 (350) holds for 7 steps. Speeds of 7 and above bypass
     * this table and wait for a tap instead.
     */
    private final int speeds[] = new int[] {
        100, 200, 350, 500, 650, 800, 1000
    };

    /**
     * Each entry matches a tag such as "name:" followed by a signed decimal and a closing bracket.
     * Each parenthesised group captures one argument, so long_jp carries three and subgold two.
     */
    private final Command commands[] = new Command[] {
        new Command("^end]", 1),
        new Command("^ret]", 2),
        new Command("^home]", 3),
        new Command("^clear]", 4),
        new Command("^page]", 5),
        new Command("^rollup]", 6),
        new Command("^csr]", 7),
        new Command("^name:([+-]?\\d+)]", 8),
        new Command("^key]", 9),
        new Command("^rollpage]", 10),
        new Command("^buf:([+-]?\\d+)]", 20),
        new Command("^flg:([+-]?\\d+)]", 21),
        new Command("^flg_set:([+-]?\\d+)]", 22),
        new Command("^flg_reset:([+-]?\\d+)]", 23),
        new Command("^jp:([+-]?\\d+)]", 30),
        new Command("^jpz:([+-]?\\d+)]", 31),
        new Command("^jpnz:([+-]?\\d+)]", 32),
        new Command("^long_jp:([+-]?\\d+):([+-]?\\d+):([+-]?\\d+)]", 33),
        new Command("^long_jpz:([+-]?\\d+):([+-]?\\d+):([+-]?\\d+)]", 34),
        new Command("^long_jpnz:([+-]?\\d+):([+-]?\\d+):([+-]?\\d+)]", 35),
        new Command("^yesno:([+-]?\\d+)]", 40),
        new Command("^wait:([+-]?\\d+)]", 50),
        new Command("^flush:([+-]?\\d+)]", 51),
        new Command("^evtmode:([+-]?\\d+)]", 52),
        new Command("^rollpage:([+-]?\\d+)]", 53),
        new Command("^shop:([+-]?\\d+)]", 54),
        new Command("^chk_item:([+-]?\\d+)]", 100),
        new Command("^flash:([+-]?\\d+)]", 103),
        new Command("^flash_wait]", 104),
        new Command("^bgm:([+-]?\\d+)]", 105),
        new Command("^bgm_wait]", 106),
        new Command("^bgm_continue]", 108),
        new Command("^hpmax:([+-]?\\d+)]", 110),
        new Command("^mpmax:([+-]?\\d+)]", 111),
        new Command("^subgold:([+-]?\\d+):([+-]?\\d+)]", 120),
        new Command("^se:([+-]?\\d+)]", 130),
        new Command("^se_wait]", 131),
        new Command("^messe:([+-]?\\d+)]", 132),
        new Command("^mark:([+-]?\\d+)]", 140),
        new Command("^chk_level:([+-]?\\d+):([+-]?\\d+)]", 141),
        new Command("^chk_player:([+-]?\\d+)]", 142),
        new Command("^chk_hp:([+-]?\\d+)]", 143),
        new Command("^shop_wait]", 144),
        new Command("^save_mes:([+-]?\\d+):([+-]?\\d+):([+-]?\\d+)]", 145),
        new Command("^chk_map:([+-]?\\d+)]", 146),
        new Command("^chk_pcnt:([+-]?\\d+)]", 147),
        new Command("^chk_noroi]", 148),
        new Command("^item_add:([+-]?\\d+)]", 149),
        new Command("^item_del:([+-]?\\d+)]", 150),
        new Command("^posevt_write]", 151),
        new Command("^mapyure:([+-]?\\d+):([+-]?\\d+)]", 152),
        new Command("^mapyure_wait]", 153),
        new Command("^uranai:([+-]?\\d+)]", 154),
        new Command("^redraw]", 155),
        new Command("^chk_box:([+-]?\\d+)]", 156),
        new Command("^speed:([+-]?\\d+)]", 157),
        new Command("^nameinput:([+-]?\\d+)]", 158)
    };

    /**
     * One entry per open conditional block in expandControlCodes: the value the block tested, and
     * the value its current branch requires. Text is kept only while the two match, and blocks can
     * nest at most ten deep.
     */
    public int conditionValues[] = new int[10];
    public int conditionExpected[] = new int[10];
    public int spareIndex;
    public BattleContext host;
    public TextLabel textLines[];
    public Vec2 linePositions[];
    /**
     * True from the moment text is loaded until the step after it ends. While false, runScript
     * returns at once and update may hide the window.
     */
    public boolean active;
    /**
     * Makes the next runScript iteration recreate all four labels empty before anything else is
     * drawn.
     */
    public boolean resetPending;
    public boolean textActive;
    /**
     * Set when the pen passes the fourth row (lineY 72). runScript then spends two steps scrolling
     * the labels and one step pulling lineY back by 18.
     */
    public boolean scrollPending;
    public int scrollAmount;
    /**
     * Despite its name, a wait for a tap. Code 19 sets it and runScript clears it when the player
     * taps or presses back.
     */
    public boolean waitForChoice;
    public int choiceIndex;
    public boolean choiceOpen;
    /**
     * While true, the do-while in runScript keeps iterating, so a whole run of text appears in one
     * step and timed pauses are zeroed.
     */
    public boolean holdText;
    public boolean flagA;
    public boolean skipMode;
    public boolean ignoreCommands;
    public boolean endOfText;
    /**
     * When true, code 19 and the yes/no choice also queue a pendingBreak, and code 73 forces a new
     * line.
     */
    public boolean isAutoLine;
    public boolean pendingBreak;
    /**
     * Row where the current line started. The pendingBreak scroll counts it down in steps of 9.
     */
    public int savedLineY;
    /**
     * Marks that the next character printed at column 0 starts a fresh block. It snapshots
     * savedLineY and clears the name-line flags.
     */
    public boolean needsRedraw;
    /**
     * When non-null at the start of an auto-layout line, this text plus "「" is drawn as the
     * speaker prefix instead of message 95.
     */
    public String pendingText;
    public boolean pendingNewLine;
    /**
     * Width in pixels of the indent used by auto-layout continuation lines. It is also added to
     * linePositions x so the label shifts right.
     */
    public int charWidth;
    /**
     * Enables speaker-style layout: the first line of a block gets a prefix, and later lines are
     * indented by charWidth.
     */
    public boolean hasAutoLayout;
    public boolean inName;
    public boolean waitForAnim;
    /**
     * Countdown set to 6 by code 28. The step that reaches 1 then waits for the current sound
     * channel to stop; waitFrames2 does the same for channel 3.
     */
    public int waitFrames;
    public int waitFrames2;
    public boolean waitForSound;
    public boolean lineDone;
    public boolean pendingEventDone;
    public int lastCommandArg;
    public boolean inAutoName;
    /**
     * Set by code 69. With any value other than 0 or 1 (the default is -1), each printed character
     * outside an auto-layout body sets needsNextPage, so the whole text prints in a single step.
     */
    public int lastSpecial;
    /**
     * Reset at the top of every iteration. When set, it keeps the do-while running so the next
     * character prints in the same step.
     */
    public boolean needsNextPage;
    public boolean nameInputMode;
    /**
     * Pen position in pixels. Each row is 18 high and four rows fit (0, 18, 36, 54). findFreeSlot
     * maps lineY / 18 to a label, and lineX grows by 12 per character or 6 per space.
     */
    public int lineX;
    public int lineY;
    /**
     * Steps left until the next character prints. Each iteration decrements it, and printing
     * resets it to charDelay, so a delay of 3 prints every third iteration.
     */
    public int wait;
    public int charDelay;
    /**
     * Line width handed to TextWrapper. updateWrapWidth recomputes it as 300 minus the width of
     * the message-95 prefix.
     */
    float wrapWidth;
    /**
     * Pause left in milliseconds-like units. Each step removes 12.5, or 50 in skip mode, and text
     * does not advance while it is positive.
     */
    public int pauseTimer;
    /**
     * Result of the last test or choice, 0 or 1. The conditional jump codes 58, 59, 61, 62 and 89
     * branch on it.
     */
    public int resultSlot;
    boolean nextNameFlag;
    boolean nextBulletFlag;
    /**
     * Chooses altMessages over messages for later jumps, so a script started with startScriptAlt
     * keeps reading the alternate table.
     */
    boolean isSecondTable;
    public PagedWindow textBox;
    public Texture arrowImage;
    public Sprite arrowSprite;
    public KanaInputPanel choiceWindow;
    public MessageWindow choiceWidget;
    public MessageWindow choiceWidgetA;
    public MessageWindow choiceWidgetB;
    public PagedWindow nameBox;
    public Sprite cancelSprite;
    public Texture cancelImage;
    public String currentLine;
    /**
     * Incremented once per running runScript step and masked to 16 bits. The tap-wait arrow blinks
     * on a 96-step period, hidden for the first 48.
     */
    public int frameCounter;
    /**
     * BGM playing before code 26 replaced it, or -1 if none was playing. Code 27 uses it to
     * restore the music.
     */
    public int savedItemIndex;
    /**
     * Becomes true on the first step of a tap wait, so a tap is only accepted from the following
     * step on. This keeps the input that reached the wait from dismissing it at once.
     */
    public boolean waitingForTap;
    public boolean showCursor;

    /**
     * Builds the message window with four text labels, the blinking arrow, the kana entry panel
     * with its window, and the cancel box. The labels must exist before reset runs, because reset
     * calls findFreeSlot and clearLineSlots, which read them.
     */
    public MessageController() {
        operands = new int[4];
        pageText = new String[16];
        pageBuffer = new String[16];
        pagePos = new int[16];
        nameIds = new int[3];
        nameFlags = new int[3];
        nameSubIndex = new int[3];
        operands[0] = 0;
        operands[1] = 0;
        operands[2] = 0;
        operands[3] = 0;
        nextNameFlag = false;
        nextBulletFlag = false;
        wrapWidth = 300.0f;

        // All three name slots start unset, so resolveNames prints placeholders until setNameSlot
        // fills them.
        for (int i = 0; i < 3; i++) {
            nameIds[i] = -1;
            nameFlags[i] = 0;
            nameSubIndex[i] = -1;
        }

        itemId = -1;
        itemId2 = -1;
        name = "";
        name1 = "";
        name2 = "";
        inputText = "";
        targetId = -1;
        targetSub = -1;
        inputFlag = 0;
        nameMode = 2;
        nameMode2 = 2;
        nameMode3 = 2;
        textBox = new PagedWindow();
        textBox.resize(320.0f, 100.0f);
        // Anchors the box 180 pixels above the bottom of the screen, raised further by the scaled
        // bottom inset. runScript recomputes this position on every step.
        textBox.moveTo(0.0f, Game2.settings().screenHeight - 180.0f - ScreenInsets.getScaledBottomInset());
        textBox.hide();
        textBox.setInteractive(false);
        textBox.setFixed(true);
        textLines = new TextLabel[4];
        linePositions = new Vec2[4];

        for (int i = 0; i < 4; i++) {
            textLines[i] = new TextLabel();
            textLines[i].setText("");
            textLines[i].setLineHeight(3.0f);
            textBox.addChild(textLines[i]);
            linePositions[i] = new Vec2();
            // Initial rows start at y 9 and are 14 apart. clearLineSlots later respaces them 22
            // apart, and the reset call at the end of this constructor does that immediately.
            linePositions[i].set(10, i * 14 + 9);
        }

        arrowImage = Texture.create(Game2.assets().read("icon_arrow.png"), 4);
        arrowSprite = new Sprite(arrowImage, 0.0f, 0.0f, arrowImage.getWidth(), arrowImage.getHeight());
        arrowImage.setSmooth(true);
        // Shows only a cell half the texture's width and a quarter of its height, so the arrow
        // texture holds several frames.
        arrowSprite.setRegion(0.0f, 0.0f, arrowImage.getWidth() / 2, arrowImage.getHeight() / 4);
        arrowSprite.moveTo(160.0f, 95.0f);
        arrowSprite.setFrame(0);
        textBox.addChild(arrowSprite);
        choiceWindow = new KanaInputPanel();

        // Language 0 gets a 4-character name limit and every other language gets 8. The same
        // choice is repeated after the key labels are set.
        if (Game2.settings().language == 0) {
            choiceWindow.onSetLength(4);
        } else {
            choiceWindow.onSetLength(8);
        }

        choiceWidget = new MessageWindow();
        choiceWidget.show(1, 0.0f, Game2.settings().offsetY, 0.0f, 0.0f, "", 0);
        choiceWidget.setContent(choiceWindow);
        choiceWidget.setLocked(true);
        SLBinary file;
        if (Game2.settings().language == 0) {
            file = Game2.assets().read("nameJa.bin");
        } else {
            file = Game2.assets().read("nameEn.bin");
        }

        // The name file starts with a 16-bit column count, followed by that many zero-terminated
        // UTF-8 row titles. Then, for each column, a 16-bit count and that many zero-terminated
        // strings, which are concatenated into one label string. kanaRows holds three titles.
        byte buffer[] = file.getData();
        // The cast keeps the value as a signed 16-bit count, so a zero or negative count skips
        // both loops.
        int columns = (short) file.readShort();
        String kanaRows[] = {null, null, null};
        int pos;
        int i;
        int j;
        int k;

        for (k = 0; k < columns; k++) {
            // Scans forward from the read position to the terminating zero byte, so i becomes the
            // string's byte length.
            for (i = 0; buffer[file.getPosition() + i] != 0; i++) {}

            try {
                kanaRows[k] = new String(buffer, file.getPosition(), i, "UTF-8");
            } catch (UnsupportedEncodingException e) {}

            // Skips the string plus its zero terminator, leaving the reader at the next entry.
            i++;
            file.skip(i);
        }

        // The second section gives each column its key texts, paired with the row title read above
        // for the same column.
        for (k = 0; k < columns; k++) {
            int count = file.readShort();
            String label = "";

            for (i = 0; i < count; i++) {
                pos = file.getPosition();

                for (j = 0; buffer[pos + j] != 0; j++) {}

                try {
                    label += new String(buffer, pos, j, "UTF-8");
                } catch (UnsupportedEncodingException e) {}

                j++;
                file.skip(j);
            }

            choiceWindow.setKeyLabels(kanaRows[k], label);
        }

        // Sets the length again after the key labels are installed.
        if (Game2.settings().language == 0) {
            choiceWindow.onSetLength(4);
        } else {
            choiceWindow.onSetLength(8);
        }

        nameBox = new PagedWindow();
        nameBox.setSpriteMode(1);
        // Places the cancel box at the bottom-right of the 320×480 layout, sized from the
        // settings, and shifted down by offsetY like the entry window.
        nameBox.moveTo(320.0f - Game2.settings().cancelWidth, 480.0f - Game2.settings().cancelHeight + Game2.settings().offsetY);
        nameBox.resize(Game2.settings().cancelWidth, Game2.settings().cancelHeight);
        nameBox.setLayer(2);
        cancelImage = Texture.create(Game2.assets().read("cancel_icon.png"), 4);
        cancelSprite = new Sprite();
        // Uses the left half of the cancel texture, the first of two side-by-side frames, and
        // centres it inside the box.
        cancelSprite.setTexture(cancelImage, 0.0f, 0.0f, cancelImage.getWidth() / 2, cancelImage.getHeight());
        cancelSprite.setFrame(0);
        cancelSprite.moveTo(nameBox.getSize().x / 2.0f, nameBox.getSize().y / 2.0f);
        nameBox.addChild(cancelSprite);

        // Every page slot starts as an empty string, so length checks and substring calls never
        // meet null.
        for (i = 0; i < 16; i++) {
            pageText[i] = "";
            pageBuffer[i] = "";
        }

        currentLine = "";
        reset();
    }

    public void setHost(BattleContext data) {
        host = data;
    }

    @Override
    public void dispose() {
        if (arrowSprite != null) {
            SLFunc.release(arrowSprite);
            arrowSprite = null;
        }

        if (cancelSprite != null) {
            SLFunc.release(cancelSprite);
            cancelSprite = null;
        }

        if (nameBox != null) {
            SLFunc.release(nameBox);
            nameBox = null;
        }

        if (choiceWindow != null) {
            SLFunc.release(choiceWindow);
            choiceWindow = null;
        }

        if (choiceWidget != null) {
            SLFunc.release(choiceWidget);
            choiceWidget = null;
        }

        if (arrowImage != null) {
            SLFunc.release(arrowImage);
            arrowImage = null;
        }

        if (cancelImage != null) {
            SLFunc.release(cancelImage);
            cancelImage = null;
        }

        for (int i = 0; i < 16; i++) {
            if (pageText[i] != null) {
                SLFunc.release((Object) pageText[i]);
                pageText[i] = null;
            }

            if (pageBuffer[i] != null) {
                SLFunc.release((Object) pageBuffer[i]);
                pageBuffer[i] = null;
            }
        }

        if (currentLine != null) {
            SLFunc.release((Object) currentLine);
            currentLine = null;
        }
    }

    /**
     * Returns the reader to the start of page 0, clears every wait and choice state, and rebuilds
     * the four labels empty. It does not load text or change active.
     */
    public void reset() {
        endOfText = false;
        textActive = false;
        pageIndex = 0;
        pagePos[pageIndex] = 0;
        wait = 0;
        charDelay = 1;
        scrollAmount = 0;
        pauseTimer = 0;
        lineX = 0;
        lineY = 0;
        charWidth = 0;
        lineDone = false;
        holdText = false;
        flagA = false;
        savedLineY = lineY;
        lastSpecial = -1;
        waitForChoice = false;
        showCursor = false;
        choiceOpen = false;
        waitForAnim = false;
        pendingEventDone = false;
        waitForSound = false;
        nameInputMode = false;
        waitFrames = 0;
        waitFrames2 = 0;
        // Runs with lineY already 0, so the slot it finds is the topmost label. The return value
        // is not kept.
        findFreeSlot();
        clearLineSlots();
    }

    /**
     * Loads a new text for typing. With v true, the text continues below what is shown: a partly
     * filled line is closed by moving down 18, and reaching row 72 schedules a scroll. With v
     * false, the pen returns to the top and the labels are cleared on the next step. The host
     * panels are hidden, so host must already be set.
     */
    private void showText(String text, boolean v) {
        if (v) {
            if (lineX != 0) {
                lineX = 0;
                lineY += 18;
                if (lineY >= 72) {
                    scrollPending = true;
                }
            }
        } else {
            resetPending = true;
            lineX = 0;
            lineY = 0;
        }

        active = true;
        endOfText = false;
        textActive = true;
        pageIndex = 0;
        pagePos[pageIndex] = 0;
        pageText[pageIndex] = text;
        wait = 0;
        charDelay = 1;
        scrollAmount = 0;
        pauseTimer = 0;
        charWidth = 0;
        lineDone = false;
        holdText = false;
        flagA = false;
        nameInputMode = false;

        // Re-arms the speaker prefix, so the first line of the new text gets the message-95 or
        // name indent.
        if (hasAutoLayout) {
            pendingNewLine = true;
            isAutoLine = true;
        }

        savedLineY = lineY;
        lastSpecial = -1;
        host.upperPanel.hide();
        host.lowerPanel.hide();
    }

    /**
     * Like showText, but never clears the window, and it keeps charDelay and pauseTimer. Map
     * messages are appended under whatever is already shown.
     */
    private void showTextNoReset(String text, boolean v) {
        if (v) {
            if (lineX != 0) {
                lineX = 0;
                lineY += 18;
                if (lineY >= 72) {
                    scrollPending = true;
                }
            }
        }

        setPageText(text);

        // setPageText has just set active, so flagA is cleared here on every call.
        if (active) {
            flagA = false;
        }
    }

    /**
     * Points page 0 at the new text with its cursor at the start and re-arms needsRedraw. It
     * leaves the pen position, charDelay and pauseTimer alone, so jumps continue in place. The
     * one-shot name and bullet flags from codes 24 and 25 are dropped.
     */
    private void setPageText(String text) {
        active = true;
        endOfText = false;
        textActive = true;
        pageIndex = 0;
        pagePos[pageIndex] = 0;
        pageText[pageIndex] = text;
        wait = 0;
        scrollAmount = 0;
        lineDone = false;
        needsRedraw = true;
        nextNameFlag = false;
        nextBulletFlag = false;
    }

    public void onTapToAdvance(boolean skip) {
        advance(skip);
    }

    public void advance(boolean skip) {
        runScript(skip);
    }

    /**
     * Shows the window while text is active, and hides it only when no battle, field menu, shop or
     * menu is active and no text is loaded. The name-entry check comes last, so it hides the box
     * even when text is active.
     */
    public void update() {
        if (textActive) {
            textBox.show();
        } else if (!Game2.battle().active && !Game2.fieldMenu().active && !active && !Game2.shop().active && !Game2.menu().active) {
            textBox.hide();
        }

        if (choiceOpen) {}

        if (nameInputMode) {
            textBox.hide();
        }
    }

    /**
     * Creates the two yes/no buttons 110 pixels below the top of the text box, each 100×36, at x
     * 40 and 180, labelled with messages 56 and 57, and adds them to the host on layer 2. The
     * choiceOpen branch of runScript later polls and releases them.
     */
    public void createChoices() {
        if (frameCounter % 12 < 6 && operands[0] == 0 || frameCounter % 12 >= 6 || operands[0] != 1) {}

        textBox.resize(320.0f, 100.0f);
        textBox.resize(320.0f, 100.0f);
        choiceWidgetA = new MessageWindow();
        choiceWidgetA.show(13, 40.0f, textBox.getPosition().y + 110.0f, 100.0f, 36.0f, Game2.text().getMessage(56), 1);
        choiceWidgetA.setLocked(true);
        choiceWidgetB = new MessageWindow();
        choiceWidgetB.show(13, 180.0f, textBox.getPosition().y + 110.0f, 100.0f, 36.0f, Game2.text().getMessage(57), 1);
        choiceWidgetB.setLocked(true);
        host.addWidget(2, choiceWidgetA);
        host.addWidget(2, choiceWidgetB);
    }

    /**
     * Appends to the label of the row the pen is on. Rebinding the position first picks up any x
     * shift that auto layout wrote into linePositions.
     */
    public void appendText(String s) {
        int i = findFreeSlot();
        String label = textLines[i].getText() + s;
        textLines[i].bindPosition(linePositions[i]);
        textLines[i].setAlignment(16);
        textLines[i].setText(label);
        textBox.show();
    }

    /**
     * Replaces all four labels with empty white ones at y 9, 31, 53 and 75, 22 apart. This spacing
     * is what scrollLines and findFreeSlot expect.
     */
    public void resetLineSlots() {
        for (int i = 0; i < 4; i++) {
            textBox.removeChild(textLines[i]);

            if (textLines[i] != null) {
                SLFunc.release(textLines[i]);
                textLines[i] = null;
            }

            textLines[i] = new TextLabel();
            textLines[i].setText("");
            textLines[i].setColor(255, 255, 255);
            linePositions[i].set(10, i * 22 + 9);
            textLines[i].setText("");
            textLines[i].bindPosition(linePositions[i]);
            textLines[i].setAlignment(16);
            textBox.addChild(textLines[i]);
        }
    }

    /**
     * Ranks the four labels by their current y and returns the one at rank lineY / 18. For
     * example, lineY 36 gives rank 2, the third label from the top. Ranking by position rather
     * than by index keeps this correct after scrollLines has moved the top label to the bottom.
     */
    public int findFreeSlot() {
        int positions[] = {
            0, 0, 0, 0
        };
        int order[] = {
            0, 1, 2, 3
        };

        for (int i = 0; i < 4; i++) {
            positions[i] = (int) textLines[i].getPosition().y;
            order[i] = i;
        }

        // Exchange sort on the y values, carrying the label indices along in order.
        for (int i = 0; i < 3; i++) {
            for (int j = i + 1; j < 4; j++) {
                if (positions[i] > positions[j]) {
                    int temp = positions[i];
                    positions[i] = positions[j];
                    positions[j] = temp;
                    temp = order[i];
                    order[i] = order[j];
                    order[j] = temp;
                }
            }
        }

        // A row past the fourth clamps to the lowest label and logs an error. The absolute value
        // also maps a negative lineY to a row.
        if (MathUtil.abs(lineY) / 18 > 3) {
            Log.e("Message", "添え字範囲外");
            return order[3];
        } else {
            return order[MathUtil.abs(lineY) / 18];
        }
    }

    /**
     * Same rebuild as resetLineSlots: four empty white labels at y 9, 31, 53 and 75. reset uses
     * it, and runScript calls it when resetPending is set.
     */
    public void clearLineSlots() {
        for (int i = 0; i < 4; i++) {
            textBox.removeChild(textLines[i]);

            if (textLines[i] != null) {
                SLFunc.release(textLines[i]);
                textLines[i] = null;
            }

            textLines[i] = null;
            textLines[i] = new TextLabel();
            textLines[i].setText("");
            textLines[i].setColor(255, 255, 255);
            linePositions[i].set(10, i * 22 + 9);
            textLines[i].setText("");
            textLines[i].bindPosition(linePositions[i]);
            textLines[i].setAlignment(16);
            textBox.addChild(textLines[i]);
        }
    }

    /**
     * Moves every row up 11 pixels. A row that falls above y 9 wraps to the bottom by adding 88
     * (four spacings of 22) and gets a fresh empty label. For example, 9 becomes -2, then 86. Two
     * calls move the text exactly one row.
     */
    public void scrollLines(int v) {
        for (int i = 0; i < 4; i++) {
            linePositions[i].y -= 11;

            if (linePositions[i].y < 9.0f) {
                linePositions[i].set(10, linePositions[i].y + 88.0f);
                textBox.removeChild(textLines[i]);
                SLFunc.release(textLines[i]);
                textLines[i] = new TextLabel();
                textLines[i].setColor(255, 255, 255);
                textLines[i].setText("");
                textLines[i].bindPosition(linePositions[i]);
                textLines[i].setAlignment(16);
                textBox.addChild(textLines[i]);
            }

            textLines[i].moveTo(linePositions[i].x, linePositions[i].y);
        }
    }

    /**
     * Draws one icon inline. The icon texture is split into five columns and index selects one.
     * The icon is scaled so its height equals the width of a full-width space and placed 1 pixel
     * after the row's current text. A full-width space is then appended so the following
     * characters start after the icon.
     */
    public void showNameAt(int index) {
        int sprWidth = Game2.fieldMenu().iconTexture.getWidth();
        int sprHeight = Game2.fieldMenu().iconTexture.getHeight();
        SpriteHolder holder = new SpriteHolder(new Sprite(Game2.fieldMenu().iconTexture, 0.0f, 0.0f, sprWidth, sprHeight));
        holder.getSprite().setRegion(sprWidth / 5 * index, 0.0f, sprWidth / 5, sprHeight);
        int slot = findFreeSlot();
        float width = SLFunc.measureText("　", textLines[slot].getFont());
        holder.setScale(width / sprHeight, width / sprHeight);
        textLines[slot].addChild(holder);
        holder.moveTo((int) (SLFunc.measureText(textLines[slot].getText(), textLines[slot].getFont()) + 1.0f), 2.0f);
        appendText("　");
    }

    /**
     * Rebuilds the kana entry panel and its window from the language's name file, using the same
     * format the constructor reads. For languages other than 0 it also installs the mode, delete
     * and finish labels from messages 167 to 170. Code 84 calls it before each name entry, so the
     * panel starts empty.
     */
    public void reloadNameTable() {
        if (choiceWindow != null) {
            SLFunc.release(choiceWindow);
            choiceWindow = null;
        }

        choiceWindow = new KanaInputPanel();

        if (Game2.settings().language == 0) {
            choiceWindow.onSetLength(4);
        } else {
            choiceWindow.onSetLength(8);
        }

        if (choiceWidget != null) {
            SLFunc.release(choiceWidget);
            choiceWidget = null;
        }

        choiceWidget = new MessageWindow();
        choiceWidget.show(1, 0.0f, Game2.settings().offsetY, 0.0f, 0.0f, "", 0);
        choiceWidget.setContent(choiceWindow);
        choiceWidget.setLocked(true);
        SLBinary file;
        if (Game2.settings().language == 0) {
            file = Game2.assets().read("nameJa.bin");
        } else {
            file = Game2.assets().read("nameEn.bin");
        }

        byte buffer[] = file.getData();
        int columns = (short) file.readShort();
        String kanaRows[] = {null, null, null};
        int pos;
        int i;
        int j;
        int k;

        for (k = 0; k < columns; k++) {
            for (i = 0; buffer[file.getPosition() + i] != 0; i++) {}

            try {
                kanaRows[k] = new String(buffer, file.getPosition(), i, "UTF-8");
            } catch (UnsupportedEncodingException e) {}

            i++;
            file.skip(i);
        }

        for (k = 0; k < columns; k++) {
            int count = file.readShort();
            String label = "";

            for (i = 0; i < count; i++) {
                pos = file.getPosition();

                for (j = 0; buffer[pos + j] != 0; j++) {}

                try {
                    label += new String(buffer, pos, j, "UTF-8");
                } catch (UnsupportedEncodingException e) {}

                j++;
                file.skip(j);
            }

            choiceWindow.setKeyLabels(kanaRows[k], label);
        }

        if (Game2.settings().language == 0) {
            choiceWindow.onSetLength(4);
        } else {
            choiceWindow.setModeLabels(Game2.text().getMessage(167), Game2.text().getMessage(168));
            choiceWindow.setDeleteLabel(Game2.text().getMessage(169));
            choiceWindow.setFinishLabel(Game2.text().getMessage(170));
            choiceWindow.onSetLength(8);
        }

        file.close();
    }

    /**
     * Reads entry (level, index, pos) of the main message table and remembers level and index for
     * later jumps. The text goes through the standard pipeline: conditions, names, wrap width from
     * the prefix, wrapping, then showText.
     */
    public void startScript(int level, int index, int pos, boolean v) {
        textTables = host.scripts.messages;
        textTable = host.scripts.messages[level];
        isSecondTable = false;
        scriptIndex = level;
        scriptLine = index;
        String text = expandControlCodes(host.scripts.getText(level, index, pos));
        text = resolveNames(text);
        updateWrapWidth();
        text = TextWrapper.wrap(text, Game2.font(), wrapWidth);
        showText(text, v);
    }

    /**
     * Same pipeline as startScript, but over altMessages. isSecondTable makes later jumps read the
     * alternate table as well.
     */
    public void startScriptAlt(int level, int index, int pos, boolean v) {
        textTables = host.scripts.altMessages;
        textTable = host.scripts.altMessages[level];
        isSecondTable = true;
        scriptIndex = level;
        scriptLine = index;
        String text = expandControlCodes(host.scripts.getAltText(level, index, pos));
        text = resolveNames(text);
        updateWrapWidth();
        text = TextWrapper.wrap(text, Game2.font(), wrapWidth);
        showText(text, v);
    }

    /**
     * Runs arbitrary text through the same pipeline and always starts a cleared window, because it
     * passes v false to showText.
     */
    public void showRawText(String text) {
        text = expandControlCodes(text);
        text = resolveNames(text);
        updateWrapWidth();
        text = TextWrapper.wrap(text, Game2.font(), wrapWidth);
        showText(text, false);
    }

    /**
     * Appends a map message under the current text, without clearing the window, through
     * showTextNoReset.
     */
    public void showMapMessage(String text, boolean v) {
        Log.d("Mes Check", "MAPMES:" + text);
        text = expandControlCodes(text);
        text = resolveNames(text);
        updateWrapWidth();
        text = TextWrapper.wrap(text, Game2.font(), wrapWidth);
        Log.d("Mes Check", "MAPMES_AF:" + text);
        showTextNoReset(text, v);
    }

    /**
     * Processes the text like the other entry points but only replaces page 0 through setPageText.
     * The pen, window contents and timers stay as they are, which is what jumps need.
     */
    public void showTextAfterReset(String text) {
        text = expandControlCodes(text);
        text = resolveNames(text);
        updateWrapWidth();
        text = TextWrapper.wrap(text, Game2.font(), wrapWidth);
        setPageText(text);
    }

    /**
     * Jumps within the current script. With scriptIndex -1, the address is (scriptLine, offset,
     * 0); otherwise it is (scriptIndex, scriptLine, offset). Codes 57, 58, 59, 85 and 89 call it
     * with their operands.
     */
    public void jumpOffset(int offset) {
        if (scriptIndex == -1) {
            String text = null;

            if (isSecondTable) {
                text = host.scripts.getAltText(scriptLine, offset, 0);
            } else {
                text = host.scripts.getText(scriptLine, offset, 0);
            }

            showTextAfterReset(text);
        } else {
            String text = null;

            if (isSecondTable) {
                text = host.scripts.getAltText(scriptIndex, scriptLine, offset);
            } else {
                text = host.scripts.getText(scriptIndex, scriptLine, offset);
            }

            showTextAfterReset(text);
        }

        if (hasAutoLayout) {
            pendingNewLine = true;
            isAutoLine = true;
        }
    }

    /**
     * Three-coordinate jump for codes 61 to 63. With scriptIndex -1, only index and pos are used
     * and level is ignored, so the two-level mode stays in effect.
     */
    public void setScriptPosition(int level, int index, int pos) {
        if (scriptIndex == -1) {
            scriptLine = index;
            String text = "";

            if (isSecondTable) {
                text = host.scripts.getAltText(scriptLine, pos, 0);
            } else {
                text = host.scripts.getText(scriptLine, pos, 0);
            }

            showTextAfterReset(text);
        } else {
            scriptIndex = level;
            scriptLine = index;
            String text = "";

            if (isSecondTable) {
                text = host.scripts.getAltText(scriptIndex, scriptLine, pos);
            } else {
                text = host.scripts.getText(scriptIndex, scriptLine, pos);
            }

            showTextAfterReset(text);
        }

        if (hasAutoLayout) {
            pendingNewLine = true;
            isAutoLine = true;
        }
    }

    /**
     * Fills name slot index with a plain id: no letter suffix, and flag 1 for the slot test of
     * code 118.
     */
    public void setNameIds(int index, int value) {
        setNameSlot(index, value, -1, 1);
    }

    public void setNameSlot(int index, int value, int flagValue, int renderFlag) {
        nameIds[index] = value;
        nameFlags[index] = renderFlag;
        nameSubIndex[index] = flagValue;
    }

    public void setItemId(int value) {
        itemId = value;
    }

    public void setItemId2(int value) {
        itemId2 = value;
    }

    public void setTargetId(int value) {
        setTarget(value, -1);
    }

    public void setTarget(int value, int subIndex) {
        targetId = value;
        targetSub = subIndex;
    }

    public void setTargetSub(int subIndex) {
        targetSub = subIndex;
    }

    public void setNameText(String text, int v) {
        name = text;
        nameMode = v;
    }

    public void setNameText2(String text, int v) {
        name2 = text;
        nameMode3 = v;
    }

    /**
     * Formats a number for the "<" code 3 placeholder. inputFlag becomes 1 exactly when the text
     * is "1" or null, so conditional code 121 can branch on that case.
     */
    public void setItemName(int value) {
        inputText = SLFunc.intToString(value);

        if (inputText == null || inputText.equals("1")) {
            inputFlag = 1;
        } else {
            inputFlag = 0;
        }
    }

    /**
     * For example, if message 95 measures 24 pixels, lines wrap at 276, leaving room for the
     * prefix that auto layout draws at the start of a line.
     */
    public void updateWrapWidth() {
        wrapWidth = 300.0f - SLFunc.measureText(Game2.text().getPlainMessage(95), Game2.font());
    }

    /**
     * Parses the "<" code at the cursor: it skips "<", reads a two-character name and maps it
     * through CodeTable. It then reads arguments by group: none, one two-digit byte, two bytes,
     * two single digits plus a byte, one four-digit value, or three bytes. Each argument is read
     * with a "0x" prefix and stored in operands. A one-byte code therefore consumes 5 characters.
     * Unknown names return -1 after the name has been consumed.
     */
    public int readCommand() {
        int result = 0;
        pagePos[pageIndex]++;
        String raw = pageText[pageIndex].substring(pagePos[pageIndex], pagePos[pageIndex] + 2);
        pagePos[pageIndex] += 2;
        result = CodeTable.lookup(raw);

        switch (result) {
            case 18: case 19:
            case 21: case 22: case 23: case 24:
            case 25: case 27: case 28: case 29: case 30:
            case 34: case 43: case 44: case 47: case 55:
            case 65: case 66: case 68: case 70: case 72:
            case 73: case 75: case 77: case 79: case 80:
            case 90: case 91: case 92: case 93: case 94:
            case 95:
                return result;
            case 20: case 26: case 31: case 32: case 33:
            case 35: case 36: case 37: case 38: case 39:
            case 40: case 42: case 45: case 46: case 48:
            case 49: case 50: case 51: case 52: case 53:
            case 54: case 56: case 57: case 58: case 59:
            case 60: case 69: case 71: case 74: case 76:
            case 82: case 83: case 84: case 85: case 86:
            case 87: case 88:
                raw = pageText[pageIndex].substring(pagePos[pageIndex], pagePos[pageIndex] + 2);
                pagePos[pageIndex] += 2;
                operands[0] = EffectPlayer.parseNumber("0x" + raw);
                return result;
            case 41: case 67: case 81:

                for (int i = 0; i < 2; i++) {
                    raw = pageText[pageIndex].substring(pagePos[pageIndex], pagePos[pageIndex] + 2);
                    pagePos[pageIndex] += 2;
                    operands[i] = EffectPlayer.parseNumber("0x" + raw);
                }

                return result;
            case 61: case 62: case 63: case 64:

                for (int i = 0; i < 2; i++) {
                    raw = pageText[pageIndex].substring(pagePos[pageIndex], pagePos[pageIndex] + 1);
                    pagePos[pageIndex]++;
                    operands[i] = EffectPlayer.parseNumber("0x" + raw);
                }

                raw = pageText[pageIndex].substring(pagePos[pageIndex], pagePos[pageIndex] + 2);
                pagePos[pageIndex] += 2;
                operands[2] = EffectPlayer.parseNumber("0x" + raw);
                return result;
            case 78:
                raw = pageText[pageIndex].substring(pagePos[pageIndex], pagePos[pageIndex] + 4);
                pagePos[pageIndex] += 4;
                operands[0] = EffectPlayer.parseNumber("0x" + raw);
                return result;
            case 89:

                for (int i = 0; i < 3; i++) {
                    raw = pageText[pageIndex].substring(pagePos[pageIndex], pagePos[pageIndex] + 2);
                    pagePos[pageIndex] += 2;
                    operands[i] = EffectPlayer.parseNumber("0x" + raw);
                }

                return result;
            default:
                return -1;
        }
    }

    /**
     * Number text substituted by "<" code 3. It is set by setItemName, and also by code 41 when
     * experience is shown.
     */
    String inputText;
    int inputFlag;

    /**
     * Keeps only the text of conditional branches that hold. An opening code pushes a level, with
     * the value it tests and an expected value of 1, or 0 for the multi-way tests. Marker codes
     * switch the expected value of the innermost level to 1, 2 or 0, and code 158 closes a level.
     * activeIndex is the deepest level whose whole chain of parents matched. Characters outside
     * any block are always kept. Unknown codes are re-emitted for resolveNames and runScript,
     * under the same filter.
     */
    public String expandControlCodes(String str) {
        String out = "";

        for (int v = 0; v < 10; v++) {
            conditionValues[v] = 0;
            conditionExpected[v] = 0;
        }

        int depth = 0;
        int activeIndex = -1;
        int spaceCount = 0;
        int inputCount = 0;
        int length = str.length();
        int pos = 0;

        // conditionValues holds the tested value of each open block, conditionExpected the value its current branch needs
        while (pos < length) {
            String character = str.substring(pos, pos + 1);
            pos++;
            boolean canAppend = true;
            int newDepth;

            if (character.equals("<")) {
                String no = str.substring(pos, pos + 2);
                pos += 2;
                int command = CodeTable.lookup(no);
                int expected;

                switch (command) {
                    case 118:
                        newDepth = depth + 1;
                        // Tests the next name slot's render flag; setNameIds stores 1 here, and
                        // setNameSlot can store another value.
                        conditionValues[depth] = nameFlags[spaceCount] == 1 ? 1 : 0;
                        spaceCount++;
                        canAppend = false;
                        expected = 1;
                        break;
                    case 121:
                        newDepth = depth + 1;
                        conditionValues[depth] = inputFlag == 1 ? 1 : 0;
                        canAppend = false;
                        expected = 1;
                        break;
                    case 126:
                        conditionValues[depth] = Game2.text().getNameType(nameIds[spaceCount]);
                        spaceCount++;
                        expected = 0;
                        canAppend = false;
                        newDepth = depth + 1;
                        break;
                    // Marks the start of branch 1 of the innermost block. The group 128, 135, 145,
                    // 148 marks branch 2, and code 157 marks branch 0. For a yes/no test (value 0
                    // or 1), 157 therefore acts as the else part.
                    case 127: case 134: case 144: case 147:
                        conditionExpected[depth - 1] = 1;
                        canAppend = false;
                        expected = 1;
                        newDepth = depth;
                        break;
                    case 128: case 135: case 145: case 148:
                        conditionExpected[depth - 1] = 2;
                        canAppend = false;
                        expected = 1;
                        newDepth = depth;
                        break;
                    case 133:
                        newDepth = depth + 1;

                        // Three-way test on the first living party member. Member 0 or 1 in the
                        // party and alive gives 0, otherwise member 2 gives 1, and nobody alive
                        // gives 2. Text right after the opener is kept for 0, after a branch-1
                        // marker for 1, and after a branch-2 marker for 2.
                        if (Game2.party().inParty[0] && Game2.party().hp[0] > 0) {
                            conditionValues[depth] = 0;
                        } else if (Game2.party().inParty[1] && Game2.party().hp[1] > 0) {
                            conditionValues[depth] = 0;
                        } else if (Game2.party().inParty[2] && Game2.party().hp[2] > 0) {
                            conditionValues[depth] = 1;
                        } else {
                            conditionValues[depth] = 2;
                        }

                        expected = 0;
                        canAppend = false;
                        break;
                    case 136: {
                        int value = 0;
                        String itemDescription = Game2.text().getEntryData(8, itemId);

                        switch (Game2.settings().language) {
                            case 1:
                                // Only language 1 reads this test: field 7 of the item's
                                // slash-separated entry data must be "Y". Every other language
                                // tests value 0.
                                if (itemDescription.split("/")[7].equals("Y")) {
                                    value = 1;
                                }

                                break;
                            default:
                                break;
                        }

                        conditionValues[depth] = value;
                        canAppend = false;
                        expected = 1;
                        newDepth = depth + 1;
                        break;
                    }
                    // Chooses whose alternate name to test: 137 gives member 0, 154 gives 1, 155
                    // gives 2. 152 asks indexOfNthMember(0), and if that yields 1 while flag 3 is
                    // set, member 2 is used instead.
                    case 137: case 152: case 154: case 155: {
                        int member = 0;

                        if (command == 137) {
                            member = 0;
                        }

                        if (command == 154) {
                            member = 1;
                        }

                        if (command == 155) {
                            member = 2;
                        }

                        if (command == 152) {
                            member = 10;
                        }

                        if (member >= 10) {
                            member -= 10;
                            member = Game2.party().indexOfNthMember(member);
                        }

                        if (command == 152 && member == 1 && Game2.flags().values[3]) {
                            member = 2;
                        }

                        newDepth = depth + 1;
                        conditionValues[depth] = Game2.text().checkName(Game2.party().altNames[member]) ? 1 : 0;
                        canAppend = false;
                        expected = 1;
                        break;
                    }
                    case 138:
                        newDepth = depth + 1;
                        conditionValues[depth] = Game2.text().checkName(name) ? 1 : 0;
                        canAppend = false;
                        expected = 1;
                        break;
                    case 139:
                        newDepth = depth + 1;
                        conditionValues[depth] = Game2.text().checkName(Game2.text().getEntry(7, itemId)) ? 1 : 0;
                        canAppend = false;
                        expected = 1;
                        break;
                    case 140:
                        newDepth = depth + 1;
                        conditionValues[depth] = Game2.text().checkName(Game2.text().getEntry(7, itemId2)) ? 1 : 0;
                        canAppend = false;
                        expected = 1;
                        break;
                    case 141:
                        newDepth = depth + 1;

                        // A slot with a letter suffix tests the letter alone; otherwise it tests
                        // the slot's name entry from table 12. Both forms consume the slot.
                        if (nameSubIndex[spaceCount] >= 0) {
                            conditionValues[depth] = Game2.text().checkLetter("ABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(nameSubIndex[spaceCount], nameSubIndex[spaceCount] + 1)) ? 1 : 0;
                        } else {
                            conditionValues[depth] = Game2.text().checkName(Game2.text().getEntry(12, nameIds[spaceCount])) ? 1 : 0;
                        }

                        spaceCount++;
                        canAppend = false;
                        expected = 1;
                        break;
                    case 142:
                        newDepth = depth + 1;
                        conditionValues[depth] = Game2.text().checkName(inputText) ? 1 : 0;
                        inputCount++;
                        canAppend = false;
                        expected = 1;
                        break;
                    case 143:
                        conditionValues[depth] = nameMode;
                        expected = 0;
                        canAppend = false;
                        newDepth = depth + 1;
                        break;
                    case 146:
                        conditionValues[depth] = nameMode2;
                        expected = 0;
                        canAppend = false;
                        newDepth = depth + 1;
                        break;
                    case 149:
                        newDepth = depth + 1;
                        conditionValues[depth] = Game2.text().checkName(name1) ? 1 : 0;
                        canAppend = false;
                        expected = 1;
                        break;
                    case 150:
                        newDepth = depth + 1;
                        conditionValues[depth] = Game2.text().checkName(name2) ? 1 : 0;
                        canAppend = false;
                        expected = 1;
                        break;
                    case 156:
                        newDepth = depth + 1;

                        // Ids from 4096 up refer to party member id - 4096, so 4097 tests member
                        // 1's alternate name. Otherwise a letter suffix, then the table-12 entry,
                        // is tested, in the same order resolveNames uses to print the target.
                        if (targetId >= 4096) {
                            conditionValues[depth] = Game2.text().checkName(Game2.party().altNames[targetId - 4096]) ? 1 : 0;
                        } else if (targetSub >= 0) {
                            conditionValues[depth] = Game2.text().checkLetter("ABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(targetSub, targetSub + 1)) ? 1 : 0;
                        } else {
                            conditionValues[depth] = Game2.text().checkName(Game2.text().getEntry(12, targetId)) ? 1 : 0;
                        }

                        canAppend = false;
                        expected = 1;
                        break;
                    case 157:
                        conditionExpected[depth - 1] = 0;
                        newDepth = depth;
                        canAppend = false;
                        expected = 0;
                        break;
                    case 158:
                        // Closing a level that was active makes its parent the active one. For
                        // example, depth 2 with activeIndex 1 closes to depth 1 with activeIndex
                        // 0. A level that never became active leaves activeIndex unchanged.
                        newDepth = depth - 1;

                        if (newDepth <= activeIndex) {
                            activeIndex = newDepth - 1;
                        }

                        canAppend = false;
                        expected = 1;
                        break;
                    default:
                        // Keeps the code itself as text, so later stages still see it. Argument
                        // digits that follow it pass through as ordinary characters.
                        character = "<" + no;
                        canAppend = true;
                        expected = 1;
                        newDepth = depth;
                        break;
                }

                // For a newly opened level, its expected value is stored first. A nested level
                // becomes active only if its parent currently matches; a top-level one always
                // becomes the active level 0.
                if (depth < newDepth) {
                    conditionExpected[newDepth - 1] = expected;

                    if (newDepth > 1) {
                        if (conditionExpected[activeIndex] == conditionValues[activeIndex]) {
                            activeIndex++;
                        }
                    } else {
                        activeIndex = newDepth - 1;
                    }
                }
            } else {
                newDepth = depth;
            }

            if (canAppend) {
                boolean matches = true;

                // With no block open (activeIndex -1), every character is kept. Otherwise a
                // character is kept only when the innermost open level is the active one and its
                // branch matches.
                if (activeIndex != -1) {
                    matches = newDepth - 1 == activeIndex && conditionExpected[activeIndex] == conditionValues[activeIndex];
                }

                if (matches) {
                    out += character;
                }
            }

            depth = newDepth;
        }

        return out;
    }

    /**
     * Replaces name, item, target, party and number codes with text and passes every other code
     * through as "<" plus its name. Name-like codes first store a per-code articleMode in the
     * shared settings, then fetch the entry, so the text provider sees that mode. Unset sources
     * print bracketed placeholders such as "[TARGET]". Code 93 routes the next piece of output
     * through CodeTable.convert.
     */
    public String resolveNames(String str) {
        String temp = "";
        int subIdx = 0;
        int nameLabels = 0;
        int reverseName = 0;

        for (int pos = 0, length = str.length(); pos < length; ) {
            String character = str.substring(pos, pos + 1);
            int command;
            int nameNum;
            pos++;

            if (character.equals("<")) {
                String command_str = str.substring(pos, pos + 2);
                pos += 2;

                switch (command = CodeTable.lookup(command_str)) {
                    case 0: case 102: case 103: case 110: case 111:
                    case 112: case 113:

                        // Each of these codes consumes the next of the three name slots, so a text
                        // can hold at most three. An unset slot prints "[M_NAME]" and resets
                        // articleMode to 0.
                        if (nameIds[nameLabels] == -1) {
                            Game2.settings().articleMode = 0;
                            character = "[M_NAME]";
                        } else {
                            if (command == 0) {
                                Game2.settings().articleMode = 0;
                            }

                            if (command == 102) {
                                Game2.settings().articleMode = 3;
                            }

                            if (command == 103) {
                                Game2.settings().articleMode = 6;
                            }

                            if (command == 110) {
                                Game2.settings().articleMode = 2;
                            }

                            if (command == 113) {
                                Game2.settings().articleMode = 4;
                            }

                            if (command == 112) {
                                Game2.settings().articleMode = 5;
                            }

                            if (nameSubIndex[nameLabels] < 0) {
                                if (command == 111) {
                                    Game2.settings().articleMode = 1;
                                }
                            }

                            character = Game2.text().getEntry(12, nameIds[nameLabels]);

                            // A letter suffix uses ASCII letters with a space for language 1 and
                            // full-width letters otherwise. For example, sub-index 2 appends " C".
                            if (nameSubIndex[nameLabels] >= 0) {
                                if (Game2.settings().language == 1) {
                                    character += " " + "ABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(nameSubIndex[nameLabels], nameSubIndex[nameLabels] + 1);
                                } else {
                                    character += " " + "ＡＢＣＤＥＦＧＨＩＪＫＬＭＮＯＰＱＲＳＴＵＶＷＸＹＺ".substring(nameSubIndex[nameLabels], nameSubIndex[nameLabels] + 1);
                                }
                            }
                        }

                        nameLabels++;
                        break;
                    case 1: case 96: case 99: case 104: case 107:

                        if (itemId == -1) {
                            character = "[I_NAME]";
                            break;
                        }

                        if (command == 1) {
                            Game2.settings().articleMode = 0;
                        }

                        if (command == 96) {
                            Game2.settings().articleMode = 3;
                        }

                        if (command == 99) {
                            Game2.settings().articleMode = 6;
                        }

                        if (command == 107) {
                            Game2.settings().articleMode = 1;
                        }

                        if (command == 104) {
                            Game2.settings().articleMode = 2;
                        }

                        character = Game2.text().getEntry(8, itemId);
                        break;
                    case 2: case 97: case 100: case 105: case 108:

                        if (itemId2 == -1) {
                            character = "[I_NAME2]";
                            break;
                        }

                        if (command == 2) {
                            Game2.settings().articleMode = 0;
                        }

                        if (command == 97) {
                            Game2.settings().articleMode = 3;
                        }

                        if (command == 100) {
                            Game2.settings().articleMode = 6;
                        }

                        if (command == 108) {
                            Game2.settings().articleMode = 1;
                        }

                        if (command == 105) {
                            Game2.settings().articleMode = 2;
                        }

                        character = Game2.text().getEntry(8, itemId2);
                        break;
                    case 3:

                        // A number that is exactly "1", or missing, is printed through
                        // TextWrapper.numberText(1, 1) instead of the raw text.
                        if (inputText != null && !inputText.equals("1")) {
                            character = inputText;
                        } else {
                            character = TextWrapper.numberText(1, 1);
                        }

                        subIdx++;
                        break;
                    case 6: case 115: case 117: case 160:
                        if (targetId == -1) {
                            character = "[TARGET]";
                            break;
                        } else if (targetId >= 4096) {
                            character = Game2.party().altNames[targetId - 4096];
                            break;
                        }

                        if (command == 6) {
                            Game2.settings().articleMode = 0;
                        }

                        if (command == 115) {
                            Game2.settings().articleMode = 1;
                        }

                        if (command == 160) {
                            Game2.settings().articleMode = 2;
                        }

                        if (nameSubIndex[nameLabels] < 0) {
                            if (command == 117) {
                                Game2.settings().articleMode = 1;
                            }
                        }

                        character = Game2.text().getEntry(12, targetId);

                        if (targetSub >= 0) {
                            if (Game2.settings().language == 1) {
                                character += " " + "ABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(targetSub, targetSub + 1);
                            } else {
                                character += " " + "ＡＢＣＤＥＦＧＨＩＪＫＬＭＮＯＰＱＲＳＴＵＶＷＸＹＺ".substring(targetSub, targetSub + 1);
                            }
                        }

                        break;
                    case 7: case 13: case 14: case 15: case 153:
                        nameNum = 0;

                        if (command == 7) {
                            nameNum = 0;
                        }

                        if (command == 13) {
                            nameNum = 1;
                        }

                        if (command == 14) {
                            nameNum = 2;
                        }

                        if (command == 15) {
                            nameNum = 10;
                        }

                        if (command == 153) {
                            nameNum = 10;
                        }

                        // Codes 15 and 153 pick the first member in party order through
                        // indexOfNthMember(0). With flag 3 set, a result of 1 becomes 2, the same
                        // choice expandControlCodes makes for code 152.
                        if (nameNum >= 10) {
                            nameNum -= 10;
                            nameNum = Game2.party().indexOfNthMember(nameNum);
                        }

                        if ((command == 15 || command == 153) && nameNum == 1 && Game2.flags().values[3]) {
                            nameNum = 2;
                        }

                        character = Game2.party().altNames[nameNum];
                        break;
                    case 8: case 151:

                        if (name != null) {
                            character = name;
                        } else {
                            character = "[NAME]";
                        }

                        break;
                    case 9:

                        if (name1 != null) {
                            character = name1;
                        } else {
                            character = "[NAME1]";
                        }

                        break;
                    case 10:

                        if (name2 != null) {
                            character = name2;
                        } else {
                            character = "[NAME2]";
                        }

                        break;

                    // Reads the two argument bytes, member and jump offset, and appends them to
                    // the code text. When the member's level is below 50, it computes the
                    // experience still needed: the threshold for the current level minus the
                    // current experience. For example, a threshold of 500 with 320 experience
                    // gives 180, which becomes the number text.
                    case 41:
                        nameNum = 0;
                        int subNum = 0;

                        while (subNum < 2) {
                            String offset = str.substring(pos, pos + 2);
                            command_str += offset;
                            operands[nameNum++] = EffectPlayer.parseNumber("0x" + offset);
                            subNum++;
                            pos += 2;
                        }

                        if (Game2.party().levels[operands[0]] >= 50) {} else {
                            setItemName(PartyManager.expThresholds[operands[0]][Game2.party().levels[operands[0]]] - Game2.party().exp[operands[0]]);
                        }

                        character = temp + "<";
                        temp = character + command_str;
                    default:
                        character = temp + "<";
                        temp = character + command_str;
                        character = "";
                        break;
                    case 93:
                        // Skips output for this code. The flag applies CodeTable.convert to
                        // whatever the next loop iteration appends.
                        reverseName = 1;
                        continue;
                }
            }

            if (reverseName != 0) {
                character = CodeTable.convert(character);
                reverseName = 0;
            }

            temp = temp + character;
        }

        return temp;
    }

    /**
     * Advances the message by one step; it is called per frame or tap through advance. The call
     * after the text has ended clears the layout state and marks the controller inactive.
     * Otherwise each do-while iteration handles, in priority order: label clear, pending
     * line-break scroll, row scroll, shop, animation and sound waits, name entry, tap wait, yes/no
     * buttons, timed pause, then one character or code. The loop repeats while lineDone, holdText,
     * needsNextPage or skipMode is set, so non-visual codes take effect without costing a step.
     * skip suppresses setEventDone after a yes/no choice.
     */
    public void runScript(boolean skip) {
        if (active == false) {
            endOfText = false;
            return;
        }

        if (!endOfText) {
            Game2.topWindow().hide();
            Game2.subWindow().hide();
            float textOffset;

            // When the layout is not full-window, the box sits higher by two thirds of its own
            // height.
            if (host.layout.fullWindow) {
                textOffset = Game2.settings().screenHeight - 180.0f - ScreenInsets.getScaledBottomInset();
            } else {
                textOffset = Game2.settings().screenHeight - 180.0f - textBox.getSize().y / 3.0f * 2.0f - ScreenInsets.getScaledBottomInset();
            }

            textBox.moveTo(0.0f, textOffset);

            // The mask applies after the increment, since + binds tighter than &, so the counter
            // wraps from 65535 to 0.
            frameCounter = frameCounter + 1 & 65535;

            do {
                needsNextPage = false;

                if (resetPending) {
                    resetPending = false;
                    clearLineSlots();
                }

                // Scrolls the rows up in steps of 9 from savedLineY, one step per call. For
                // example, savedLineY 18 takes two scroll calls, and the third call clamps lineY
                // at 0 and clears the break.
                if (pendingBreak) {
                    if (savedLineY >= 9) {
                        Game2.delay(1.0f);
                        savedLineY -= 9;
                        lineY -= 9;
                        scrollLines(1);
                        return;
                    }

                    if (lineY < 0) {
                        lineY = 0;
                    }

                    savedLineY = lineY;
                    pendingBreak = false;
                    return;
                }

                // Two calls each add 9 to scrollAmount and call scrollLines. The third call
                // subtracts the 18 from lineY and savedLineY, so the pen rises one row while the
                // labels move 22.
                if (scrollPending) {
                    Game2.delay(1.0f);

                    if (scrollAmount < 18) {
                        scrollAmount += 9;
                        scrollLines(1);
                        return;
                    }

                    lineY -= scrollAmount;
                    savedLineY -= scrollAmount;

                    if (lineY < 0) {
                        lineY = 0;
                    }

                    scrollAmount = 0;
                    scrollPending = false;
                    return;
                }

                // Set by code 79; it holds the script only while the shop is open.
                if (waitForSound) {
                    if (Game2.shop().active) {
                        return;
                    }

                    waitForSound = false;
                }

                if (waitForAnim) {
                    if (Game2.animationCount() > 0) {
                        return;
                    }

                    waitForAnim = false;
                }

                // Deferred from code 68 to this point, after the animation wait, so the event is
                // marked done before the next character or code is read.
                if (pendingEventDone) {
                    Game2.setEventDone(true);
                    pendingEventDone = false;
                }

                // Counts down from 6 set by code 28. At 1 it keeps returning until the track on
                // the current channel stops playing.
                if (waitFrames > 0) {
                    if (waitFrames != 1) {
                        waitFrames--;
                        return;
                    }

                    if (Game2.sound().channels[Game2.sound().currentChannel].track != null && Game2.sound().channels[Game2.sound().currentChannel].track.isPlaying() == true) {
                        return;
                    }

                    waitFrames = 0;
                }

                if (waitFrames2 > 0) {
                    if (waitFrames2 != 1) {
                        waitFrames2--;
                        return;
                    }

                    if (Game2.sound().channels[3].track != null && Game2.sound().channels[3].track.isPlaying() == true) {
                        return;
                    }

                    waitFrames2 = 0;
                }

                // While the name panel is up, each step feeds input to it. Result bit 2 plays
                // sound 41 and waits. Bit 1 with non-empty text stores the name into host.nameData
                // slot choiceIndex and closes the panel. The cancel box or back closes it without
                // storing, and for choiceIndex 1 or 2 first queues a fixed follow-up message.
                if (nameInputMode) {
                    textBox.hide();
                    Game2.delay(1.0f);
                    int result = choiceWindow.updateInput(Game2.input());

                    if ((result & 2) != 0) {
                        Game2.sound().playSe(41, 5);
                        return;
                    }

                    if ((result & 0x1) != 0 && choiceWindow.buildText(false).length() != 0) {
                        String name = choiceWindow.buildText(false);

                        host.nameData.names[choiceIndex] = choiceWindow.buildText(false);

                        host.nameData.menuNames[choiceIndex] = choiceWindow.buildText(false);

                        host.nameData.battleNames[choiceIndex] = choiceWindow.buildText(false);

                        host.nameData.names[choiceIndex] = name;

                        host.nameData.menuNames[choiceIndex] = name;

                        nameInputMode = false;
                        choiceWidget.dismiss();
                        nameBox.dismiss();
                        return;
                    }

                    if (nameBox.isPressed() || host.input.isBackPressed()) {
                        if (choiceIndex == 1) {
                            showMapMessage("<3902", true);
                        } else if (choiceIndex == 2) {
                            showMapMessage("<3903", true);
                        }

                        nameInputMode = false;
                        choiceWidget.dismiss();
                        nameBox.setTouched(true);
                        nameBox.dismiss();
                        return;
                    } else {
                        return;
                    }
                } else if (waitForChoice && !nameInputMode) {
                    int bottom = lineY + 24 + 12;

                    if (lineX == 0) {
                        bottom -= 18;
                    }

                    if (bottom > 84) {}

                    if (waitingForTap && (Game2.input().isTapped() || host.input.isBackPressed())) {
                        if (showCursor) {
                            if (!skipMode) {
                                host.sound.playSe(41, 5);
                            }

                            showCursor = false;

                            if (hasAutoLayout) {
                                pendingNewLine = true;
                            }

                            needsRedraw = true;
                        }

                        waitForChoice = false;
                        waitingForTap = false;
                        return;
                    }

                    // Blinks the arrow with the 96-step period of frameCounter: hidden for 48
                    // steps, shown for 48.
                    if (showCursor) {
                        if (frameCounter % 96 < 48) {
                            arrowSprite.hide();
                        } else {
                            arrowSprite.show();
                        }
                    }

                    waitingForTap = true;
                    return;
                } else {
                    arrowSprite.hide();

                    // Polls the yes/no buttons each step. Yes gives 0. No, or a cancel or back
                    // press in the shop, field menu or sub-menu, gives 1. EffectPlayer.check(1,
                    // 131088) can then force 1. The buttons are released and the answer is copied
                    // to resultSlot for the conditional jumps that follow.
                    if (choiceOpen) {
                        if (choiceWidgetA != null) {
                            choiceWidgetA.setLocked(true);
                            choiceWidgetA.setLocked(true);
                        }

                        if (choiceWidgetB != null) {
                            choiceWidgetB.setLocked(true);
                            choiceWidgetB.setLocked(true);
                        }

                        boolean done = false;

                        if (choiceWidgetA != null && choiceWidgetA.getButton().isPressed()) {
                            operands[0] = 0;
                            done = true;
                        } else if (choiceWidgetA != null && choiceWidgetB.getButton().isPressed()) {
                            operands[0] = 1;
                            done = true;
                        } else if (Game2.shop().active && Game2.shop().cancelButton.isPressed() || Game2.shop().active && host.input.isBackPressed()) {
                            operands[0] = 1;
                            done = true;
                        } else if (Game2.fieldMenu().active && (Game2.fieldMenu().cancelButton.isPressed() || host.input.isBackPressed())) {
                            operands[0] = 1;
                            done = true;
                        } else if (Game2.subMenu().panel.cancelButton != null && (Game2.subMenu().panel.cancelButton.isPressed() || host.input.isBackPressed())) {
                            operands[0] = 1;
                            done = true;
                        }

                        if (done) {
                            host.sound.playSe(41, 5);

                            if (EffectPlayer.check(1, 131088)) {
                                operands[0] = 1;
                            }

                            Game2.removeFromLayer(choiceWidgetA);
                            Game2.removeFromLayer(choiceWidgetB);
                            SLFunc.release(choiceWidgetA);
                            SLFunc.release(choiceWidgetB);
                            choiceWidgetA = null;
                            choiceWidgetB = null;
                            resultSlot = operands[0];
                            choiceOpen = false;

                            if (!skip) {
                                Game2.setEventDone(true);
                            }

                            if (hasAutoLayout) {
                                pendingNewLine = true;
                            }

                            needsRedraw = true;
                        }

                        return;
                    } else {
                        // While the shop is open, the choice buttons are unlocked again on every
                        // step.
                        if (Game2.shop().active) {
                            if (choiceWidgetA != null && choiceWidgetA.isLocked()) {
                                choiceWidgetA.setLocked(false);
                                choiceWidgetA.setLocked(false);
                            }

                            if (choiceWidgetB != null && choiceWidgetB.isLocked()) {
                                choiceWidgetB.setLocked(false);
                                choiceWidgetB.setLocked(false);
                            }
                        }

                        if (!Game2.isSkipping() && !holdText && !skipMode && !Game2.flags().values[137]) {}

                        if (Game2.isSkipping() && flagA == true) {}

                        if (holdText) {
                            pauseTimer = 0;
                        }

                        // Counts the pause down by 12.5 per step, truncated to int, or by 50 in
                        // skip mode. Flag 137 without flag 36 cancels the pause at once.
                        if (pauseTimer > 0) {
                            if (skipMode) {
                                pauseTimer -= 50;
                            } else {
                                pauseTimer = (int) (pauseTimer - 12.5f);
                            }

                            if (Game2.flags().values[137] && !Game2.flags().values[36]) {
                                pauseTimer = 0;
                            }

                            return;
                        }

                        pauseTimer = 0;

                        // An exhausted page falls back to a lower page index. At page 0 the text
                        // ends, and the next call tears the state down.
                        if (pageText[pageIndex].length() <= pagePos[pageIndex]) {
                            if (pageIndex != 0) {
                                pageIndex--;
                            } else {
                                endOfText = true;
                                return;
                            }
                        }

                        // wait is decremented on every iteration, so charDelay n prints a
                        // character every n iterations.
                        wait--;

                        if (wait <= 0) {
                            currentLine = pageText[pageIndex].substring(pagePos[pageIndex]);

                            if (!currentLine.substring(0, 1).equals("<")) {
                                boolean skipCharacter = false;

                                String nextChar = currentLine.substring(0, 1);

                                // A newline moves the pen to the next 18-pixel row, scheduling a
                                // scroll at 72, and is consumed without drawing.
                                if (nextChar.equals("\n")) {
                                    lineX = 0;
                                    lineY += 18;

                                    if (lineY >= 72) {
                                        scrollPending = true;
                                    }

                                    skipCharacter = true;
                                } else if (lineX != 0 && hasAutoLayout && nextChar.equals("「")) {
                                    lineX -= 6;
                                } else {
                                    if (lineX == 0 && needsRedraw) {
                                        needsRedraw = false;
                                        savedLineY = lineY;
                                        inName = false;
                                        inAutoName = false;
                                    }

                                    // At the start of a line with auto layout, "●" or the code-25
                                    // flag marks a speaker line, drawn without indent. Other lines
                                    // either shift the label right by charWidth or, on the first
                                    // line of a block, draw a prefix: a fixed indent after code 24
                                    // (14 for languages 0, 3 and 4, 7 for 1 and 2), message 95, or
                                    // pendingText with "「".
                                    if (lineX == 0 && hasAutoLayout) {
                                        if (nextChar.equals("●") || nextBulletFlag) {
                                            pendingNewLine = false;
                                            charWidth = 0;
                                            inName = true;
                                            inAutoName = true;
                                            nextBulletFlag = false;
                                        } else {
                                            if (!inName) {
                                                if (!pendingNewLine) {
                                                    lineX += charWidth;
                                                    linePositions[findFreeSlot()].x = charWidth + 10;
                                                    textLines[findFreeSlot()].bindPosition(linePositions[findFreeSlot()]);
                                                } else {
                                                    pendingNewLine = false;

                                                    if (pendingText == null) {
                                                        if (nextNameFlag) {
                                                            if (Game2.settings().language == 0) {
                                                                charWidth = 14;
                                                            }

                                                            if (Game2.settings().language == 1) {
                                                                charWidth = 7;
                                                            }

                                                            if (Game2.settings().language == 2) {
                                                                charWidth = 7;
                                                            }

                                                            if (Game2.settings().language == 3) {
                                                                charWidth = 14;
                                                            }

                                                            if (Game2.settings().language == 4) {
                                                                charWidth = 14;
                                                            }

                                                            lineX += charWidth;
                                                            nextNameFlag = false;
                                                        } else {
                                                            appendText(Game2.text().getMessage(95));
                                                            charWidth = (int) SLFunc.measureText(Game2.text().getPlainMessage(95), Game2.font());
                                                            lineX += charWidth;
                                                        }
                                                    } else {
                                                        // Indent derived from the prefix text length. For
                                                        // example, 6 characters give 6 / 2 * 12 - 8 = 28
                                                        // pixels.
                                                        charWidth = pendingText.length() / 2 * 12 - 8;
                                                        appendText(pendingText);
                                                        appendText("「");
                                                        lineX += charWidth;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // Advances the pen 6 for a space and 12 otherwise, consumes one
                                // character and appends it to the current row's label.
                                if (!skipCharacter) {
                                    nextChar = currentLine;
                                    boolean b = nextChar.substring(0, 1).equals(" ");

                                    if (b) {
                                        lineX += 6;
                                    } else {
                                        lineX += 12;
                                    }

                                    pagePos[pageIndex]++;
                                    nextChar = nextChar.substring(0, 1);

                                    if (!nextChar.isEmpty()) {
                                        appendText(nextChar);
                                    } else {
                                        appendText(" ");
                                    }

                                    wait = charDelay;
                                    lineDone = false;

                                    // Outside an auto-layout body line, the loop continues to the
                                    // next character unless code 69 set lastSpecial to 0 or 1.
                                    if (hasAutoLayout && !inAutoName) {
                                        if (!holdText) {}
                                    } else {
                                        if (lastSpecial != 0 && lastSpecial != 1) {
                                            needsNextPage = true;
                                        } else {
                                            if (!holdText) {}
                                        }
                                    }
                                } else {
                                    pagePos[pageIndex]++;
                                    lineDone = false;
                                }
                            } else {
                                int commandNum;
                                lineDone = false;

                                switch (commandNum = readCommand()) {
                                    // -1 comes from an unknown code. It ends the page just like
                                    // code 18.
                                    case -1: if (pageIndex != 0) {
                                            pageIndex--;
                                        } else {
                                            endOfText = true;
                                        }

                                        break;
                                    case 18:

                                        if (pageIndex == 0) {
                                            endOfText = true;
                                            break;
                                        }

                                        pageIndex--;
                                        break;
                                    // Pause for a tap. In skip mode with messageSpeed below 7, it
                                    // becomes a timed pause from speeds instead. With auto lines
                                    // on, a pendingBreak scroll is queued after it.
                                    case 19:

                                        if (!ignoreCommands) {
                                            if (skipMode) {
                                                if (Game2.flags().messageSpeed >= 7) {
                                                    showCursor = true;
                                                    holdText = false;
                                                    waitForChoice = true;
                                                } else {
                                                    pauseTimer = speeds[Game2.flags().messageSpeed];
                                                }
                                            } else {
                                                holdText = false;
                                                waitForChoice = true;
                                            }

                                            if (isAutoLine) {
                                                pendingBreak = true;
                                            }
                                        }

                                        break;
                                    // Timed pause of operands[0] sixtieths of a second, doubled.
                                    // For example, 30 gives 30 * 1000 / 60 * 2 = 1000, about 80
                                    // normal steps. With flag 137 set, it uses 0.75 of that in
                                    // float math, 750. Flag 137 without flag 36 skips the pause.
                                    case 20:

                                        if (!ignoreCommands) {
                                            if (Game2.flags().values[137] && !Game2.flags().values[36]) {
                                                pauseTimer = 0;
                                            } else {
                                                if (Game2.flags().values[137]) {
                                                    pauseTimer = (int) (operands[0] * 1000.0f / 60.0f * 2.0f * 0.75f);
                                                } else {
                                                    pauseTimer = operands[0] * 1000 / 60 * 2;
                                                }
                                            }
                                        }

                                        break;
                                    // Clears the window immediately and moves the pen to the top.
                                    // resetPending also clears it again on the next iteration.
                                    case 21:
                                        resetPending = true;
                                        lineX = 0;
                                        lineY = 0;
                                        savedLineY = lineY;
                                        resetLineSlots();
                                        break;
                                    case 22:
                                        resetPending = true;
                                        break;
                                    case 24:
                                        nextNameFlag = true;
                                        break;
                                    case 25:
                                        nextBulletFlag = true;
                                        break;
                                    // Plays BGM operands[0] and remembers what was playing for
                                    // code 27; a negative operand stops the music. Track 33
                                    // resumes during battle and plays with fade 0 outside it. When
                                    // 31 is playing and 32 is requested, track 31 is saved in slot
                                    // 0 and channel 0 paused.
                                    case 26:

                                        if (!ignoreCommands) {
                                            if (Game2.sound().isBgmPlaying()) {
                                                savedItemIndex = Game2.sound().currentBgm;
                                            } else {
                                                savedItemIndex = -1;
                                            }

                                            if (operands[0] >= 0) {
                                                if (Game2.battle().active && operands[0] == 33) {
                                                    Game2.sound().resumeBgm(operands[0]);
                                                    break;
                                                }

                                                if (!Game2.battle().active && operands[0] == 33) {
                                                    Game2.sound().setFade(0);
                                                    Game2.sound().playBgm(operands[0]);
                                                    break;
                                                }

                                                if (Game2.sound().channels[0].track != null && Game2.sound().channels[0].track.isPlaying()) {
                                                    if (Game2.sound().currentBgm == 31 && operands[0] == 32) {
                                                        Game2.sound().savedTracks[0] = Game2.sound().channels[0].track;
                                                        Game2.sound().savedBgmIds[0] = 31;
                                                        SLSound.pause(0, true);
                                                    }
                                                }

                                                Game2.sound().playBgm(operands[0]);
                                            } else {
                                                Game2.sound().stopBgm();
                                            }
                                        }

                                        break;
                                    // Restores the BGM remembered by code 26, mapping 21 to 22 and
                                    // resuming 22 during battle, or stops music if none was saved.
                                    case 27:

                                        if (!ignoreCommands) {
                                            if (savedItemIndex >= 0) {
                                                if (savedItemIndex == 21) {
                                                    Game2.sound().playBgm(22);
                                                } else if (Game2.battle().active && savedItemIndex == 22) {
                                                    Game2.sound().resumeBgm(22);
                                                } else {
                                                    Game2.sound().playBgm(savedItemIndex);
                                                }
                                            } else {
                                                Game2.sound().stopBgm();
                                            }
                                        }

                                        break;
                                    case 28:

                                        if (!ignoreCommands) {
                                            waitFrames = 6;
                                        }

                                        break;
                                    case 29:

                                        if (Game2.flags().check(Game2.shop().currentId)) {
                                            Game2.setEventDone(true);
                                            Game2.field().refresh();
                                        }

                                        break;
                                    case 30:
                                        Game2.setEventDone(true);
                                        break;
                                    // Sets resultSlot to 1 when any party member holds item
                                    // operands[0], and to 0 otherwise.
                                    case 31: case 32: case 40:
                                        resultSlot = 0;

                                        if (Game2.party().findMemberWithItem(operands[0]) != -1) {
                                            resultSlot = 1;
                                        }

                                        lineDone = true;
                                        break;
                                    case 33:
                                    case 34:
                                    case 39:
                                    default:
                                        break;
                                    case 35:

                                        if (Game2.party().inParty[operands[0]]) {
                                            resultSlot = 1;
                                        } else {
                                            resultSlot = 0;
                                        }

                                        break;
                                    case 36:

                                        if (Game2.flags().eventFlags[operands[0]]) {
                                            resultSlot = 1;
                                        } else {
                                            resultSlot = 0;
                                        }

                                        break;
                                    case 37:

                                        if (Game2.party().countInParty() == operands[0]) {
                                            resultSlot = 1;
                                        } else {
                                            resultSlot = 0;
                                        }

                                        break;
                                    case 38:

                                        if (Game2.party().inParty[operands[0]] == false) {
                                            resultSlot = 0;
                                        } else if (Game2.party().hp[operands[0]] <= 0) {
                                            resultSlot = 0;
                                        } else {
                                            resultSlot = 1;
                                        }

                                        break;
                                    // Below level 50 this only sets the experience number text. At
                                    // 50 or above it jumps to operands[1].
                                    case 41:

                                        if (Game2.party().levels[operands[0]] >= 50) {
                                            jumpOffset(operands[1]);
                                            lineDone = true;
                                        } else {
                                            setItemName(PartyManager.expThresholds[operands[0]][Game2.party().levels[operands[0]]] - Game2.party().exp[operands[0]]);
                                        }

                                        break;
                                    case 42:

                                        if (Game2.field().mapId == operands[0]) {
                                            resultSlot = 1;
                                        } else {
                                            resultSlot = 0;
                                        }

                                        break;
                                    case 43:
                                        resultSlot = 0;

                                        for (int i = 0; i < 3; i++) {
                                            if (Game2.party().inParty[i] && Game2.party().hasSpecialItem[i]) {
                                                resultSlot = 1;
                                            }
                                        }

                                        break;
                                    case 44:
                                        showCursor = true;
                                        break;
                                    // 0 turns speaker layout off. Any other value turns it on
                                    // along with auto lines, and at column 0 re-arms the prefix
                                    // for the current line.
                                    case 45:

                                        if (operands[0] == 0) {
                                            hasAutoLayout = false;
                                            pendingNewLine = false;
                                        } else {
                                            isAutoLine = true;
                                            hasAutoLayout = true;

                                            if (lineX == 0) {
                                                pendingNewLine = true;
                                                needsRedraw = true;
                                            }
                                        }

                                        break;
                                    case 46:
                                        Game2.startEffect(operands[0] * 4);
                                        break;
                                    case 47:
                                        waitForAnim = true;
                                        break;
                                    case 48:

                                        resultSlot = Game2.flags().values[operands[0]] ? 1 : 0;

                                        lineDone = true;
                                        break;
                                    case 49: case 52:
                                        Game2.flags().values[operands[0]] = false;
                                        lineDone = true;
                                        break;
                                    case 50: case 53:
                                        Game2.flags().values[operands[0]] = true;
                                        lineDone = true;
                                        break;
                                    case 51: case 54:

                                        if (operands[0] == 0) {
                                            holdText = false;
                                        } else {
                                            holdText = true;
                                        }

                                        break;
                                    // Restores the member's HP to maximum, and with flag 36 set
                                    // also clears the member's wasDefeated and hasSpecialItem.
                                    case 56:
                                        Game2.party().hp[operands[0]] = Game2.party().maxHp[operands[0]];

                                        if (Game2.flags().values[36]) {
                                            Game2.party().wasDefeated[operands[0]] = false;
                                            Game2.party().hasSpecialItem[operands[0]] = false;
                                        }

                                        break;
                                    // Jump codes set lineDone, so the new text starts typing in
                                    // the same step.
                                    case 57:
                                        jumpOffset(operands[0]);
                                        lineDone = true;
                                        break;
                                    case 58:

                                        if (resultSlot != 0) {
                                            jumpOffset(operands[0]);
                                        }

                                        lineDone = true;
                                        break;
                                    case 59:

                                        if (resultSlot == 0) {
                                            jumpOffset(operands[0]);
                                        }

                                        lineDone = true;
                                        break;
                                    case 60:
                                        break;
                                    case 61:

                                        if (resultSlot != 0) {
                                            setScriptPosition(operands[0], operands[1], operands[2]);
                                        }

                                        lineDone = true;
                                        break;
                                    case 62:

                                        if (resultSlot == 0) {
                                            setScriptPosition(operands[0], operands[1], operands[2]);
                                        }

                                        lineDone = true;
                                        break;
                                    case 63:
                                        setScriptPosition(operands[0], operands[1], operands[2]);
                                        lineDone = true;
                                        break;
                                    case 64:
                                        break;
                                    case 65:
                                        break;
                                    case 66:
                                        break;
                                    case 67:
                                        Game2.field().eventX = operands[0];
                                        Game2.field().eventY = operands[1];
                                        break;
                                    case 68:
                                        pendingEventDone = true;
                                        break;
                                    case 69:
                                        lastSpecial = operands[0];
                                        lastCommandArg = operands[0];
                                        break;
                                    case 71:
                                        Game2.party().mp[operands[0]] = Game2.party().maxMp[operands[0]];
                                        break;
                                    case 72:
                                        break;
                                    // Forced line break: moves the pen down a row and queues the
                                    // scroll-back, unless in skip mode or with auto lines off.
                                    case 73:

                                        if (!skipMode && isAutoLine) {
                                            lineX = 0;
                                            lineY += 18;
                                            pendingBreak = true;
                                        }

                                        break;
                                    case 74:

                                        if (operands[0] == 0) {
                                            isAutoLine = false;
                                        } else {
                                            isAutoLine = true;
                                        }

                                        break;
                                    case 75:
                                        scrollPending = true;
                                        break;
                                    case 76:

                                        if (!ignoreCommands) {
                                            if (operands[0] >= 0) {
                                                host.sound.playSe(operands[0], 5);
                                            } else {
                                                host.sound.stopSe();
                                            }
                                        }

                                        break;
                                    case 77:

                                        if (!ignoreCommands) {
                                            waitFrames2 = 6;
                                        }

                                        break;
                                    case 78:
                                        Game2.shop().open(operands[0]);
                                        break;
                                    case 79:
                                        waitForSound = true;
                                        break;
                                    case 80:
                                        break;
                                    case 82:
                                        holdText = false;
                                        host.sound.playSe(44, 5);
                                        createChoices();
                                        choiceOpen = true;

                                        if (isAutoLine) {
                                            pendingBreak = true;
                                        }

                                        break;
                                    case 83:
                                        showNameAt(operands[0]);
                                        wait = charDelay;
                                        lineDone = false;

                                        if (hasAutoLayout && !inAutoName) {
                                            if (!holdText) {}
                                        } else {
                                            if (lastSpecial != 0 && lastSpecial != 1) {
                                                needsNextPage = true;
                                            } else {
                                                if (!holdText) {}
                                            }
                                        }

                                        break;
                                    // Opens name entry for slot operands[0]. It rebuilds the kana
                                    // panel, puts the entry window and cancel box on layer 2 and
                                    // hides the text box. The nameInputMode branch then takes over
                                    // the following steps.
                                    case 84:
                                        choiceIndex = operands[0];
                                        nameInputMode = true;
                                        reloadNameTable();
                                        Game2.addToLayer(2, choiceWidget);

                                        if (Game2.settings().language == 0) {
                                            choiceWindow.onSetLength(4);
                                        } else {
                                            choiceWindow.onSetLength(8);
                                        }

                                        Game2.addToLayer(2, nameBox);
                                        nameBox.setSpriteMode(1);
                                        textBox.hide();
                                        break;
                                    // Collects offsets 0 to 4 for whichever of flags 31, 30, 33,
                                    // 34 and 32 are unset, or offset 5 if all are set. It then
                                    // jumps to operands[0] plus one of them, chosen by
                                    // SLFunc.random(0, count - 1). For example, with only flags 31
                                    // and 34 unset, the jump goes to the base offset or the base
                                    // plus 3.
                                    case 85:
                                        byte conditions[] = new byte[6];
                                        int conditionCount = 0;

                                        if (!Game2.flags().values[31]) {
                                            conditions[conditionCount] = 0;
                                            conditionCount++;
                                        }

                                        if (!Game2.flags().values[30]) {
                                            conditions[conditionCount] = 1;
                                            conditionCount++;
                                        }

                                        if (!Game2.flags().values[33]) {
                                            conditions[conditionCount] = 2;
                                            conditionCount++;
                                        }

                                        if (!Game2.flags().values[34]) {
                                            conditions[conditionCount] = 3;
                                            conditionCount++;
                                        }

                                        if (!Game2.flags().values[32]) {
                                            conditions[conditionCount] = 4;
                                            conditionCount++;
                                        }

                                        if (conditionCount == 0) {
                                            conditions[conditionCount] = 5;
                                            conditionCount++;
                                        }

                                        jumpOffset(operands[0] + conditions[SLFunc.random(0, conditionCount - 1)]);

                                        lineDone = true;
                                        break;
                                    // Gives item operands[0] to the first member with a free slot
                                    // and reports success in resultSlot. Code 87 removes the item
                                    // from its holder the same way.
                                    case 86:
                                        int member = Game2.party().findMemberWithFreeSlot();
                                        resultSlot = 0;

                                        if (member != -1) {
                                            Game2.party().addItem(member, operands[0]);
                                            resultSlot = 1;
                                        }

                                        break;
                                    case 87:
                                        int memberWithItem = Game2.party().findMemberWithItem(operands[0]);
                                        resultSlot = 0;

                                        if (memberWithItem != -1) {
                                            Game2.party().removeItemById(memberWithItem, operands[0]);
                                            resultSlot = 1;
                                        }

                                        break;
                                    case 88:
                                        charDelay = operands[0];
                                        lineDone = true;
                                        break;
                                    // Three-way jump on resultSlot: 0 goes to operands[0], 1 to
                                    // operands[1], any other value to operands[2].
                                    case 89:

                                        if (resultSlot == 0) {
                                            jumpOffset(operands[0]);
                                        } else if (resultSlot == 1) {
                                            jumpOffset(operands[1]);
                                        } else {
                                            jumpOffset(operands[2]);
                                        }

                                        lineDone = true;
                                        break;
                                    case 90:
                                        break;
                                    case 91:
                                        break;
                                    case 92:
                                        break;
                                    case 94:
                                        break;
                                    case 95:
                                        break;
                                }
                            }
                        }
                    }
                }
            } while ((lineDone || holdText || needsNextPage || skipMode) && active);
        } else {
            // Runs on the step after the text ended. It deactivates the controller and clears
            // every layout flag, so the next text starts without speaker layout, auto lines or a
            // pending prefix.
            endOfText = false;
            active = false;
            textActive = false;
            pendingNewLine = false;
            pendingText = null;
            hasAutoLayout = false;
            inName = false;
            inAutoName = false;
            isAutoLine = false;
            needsRedraw = false;
            lastSpecial = -1;
            nextNameFlag = false;
            nextBulletFlag = false;
        }
    }
}
