/*
 * Runs a name-entry keyboard. setKeyLabels adds up to five tabs, each a layer of character keys
 * split from a '|'-separated list, and onSetLength then sets how many characters may be typed and
 * opens the first tab. Each frame, updateInput reads touches in this order: the finish button, the
 * tab buttons, the scrollbar (only while hiraganaMode is set), the active tab's keys and the tool
 * buttons. It returns 1 when finish completes, or otherwise a mask with 2 set while anything is
 * held. Typed entries live in inputChars, with a per-slot variant index in inputModes, and
 * buildText and refreshPreview turn them into the preview. isFinishing animates the active key
 * layer toward scrollTargetY, which selectColumn and the scrollbar set.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.Color;
import com.valvirio.android_googleplay.lib.ColorRect;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SceneNode;
import com.valvirio.android_googleplay.lib.TouchView;
import com.valvirio.android_googleplay.lib.Vec2;

/**
 * Capacities are fixed at five tabs, twelve typed characters and four tool buttons. maxLength must
 * stay at most 12, because refreshPreview indexes charCells up to it.
 */
class KanaInputPanel extends PagedWindow {
    private String[] inputChars;
    /**
     * For each typed slot, holds which character of its key string buildText shows: 0 is the base,
     * 1 is recorded when typed in lower case, and 2 and 3 are toggled by tool buttons 2 and 3.
     */
    private int[] inputModes;
    private PagedWindow[] rowButtons = new PagedWindow[5];
    private PagedWindow[] rowLayers = new PagedWindow[5];
    /**
     * One key layer per tab, held inside pageLayer. layoutKeys enables only the active one, and
     * only that one is scrolled.
     */
    private SceneNode[] columnLayers = new SceneNode[5];
    private PagedWindow[] charCells;
    private PagedWindow[] toolButtons = new PagedWindow[4];
    private PagedWindow previewBg;
    private PagedWindow previewText;
    private PagedWindow finishButton;
    private ColorRect scrollbarTrack;
    private ColorRect scrollThumbTrack;
    /**
     * Its visibility doubles as the drag flag: it is shown when a press lands on it and hidden on
     * release.
     */
    private SceneNode scrollThumb;
    private SceneNode pageLayer;
    private SceneNode keyboardLayer;
    /**
     * The y that isFinishing moves the active key layer toward; one scrolled key row is 44 units.
     */
    private float scrollTargetY;
    private int cursorPos;
    private String[] toolLabels;
    private int activeColumn;
    /**
     * Number of thumb steps. It starts at 1 and setKeyLabels only ever raises it, so the division
     * in snapScroll never divides by zero.
     */
    private int pageCount;
    /**
     * Tabs added so far. setKeyLabels uses it as the next array index, so at most five calls are
     * allowed.
     */
    private int rowCount;
    /**
     * Length limit for typed text and the number of preview cells shown.
     */
    private int maxLength;
    /**
     * Distance isFinishing moves the key layer per call. It is the whole track range while
     * dragging, so the layer follows the thumb at once, and 5 otherwise, so the layer glides.
     */
    private float scrollStep;
    /**
     * Thumb position snapped to whole steps by snapScroll; selectColumn turns it into an offset of
     * 44 per step.
     */
    private int scrollRow;
    private boolean busy;
    /**
     * Stays true until a third tab is added. It chooses between the kana tool set (voicing marks
     * and scrollbar handling) and the case toggle with custom labels.
     */
    private boolean hiraganaMode;
    private boolean lowerCase;

    /**
     * Key strings per tab as split in setKeyLabels. Character 0 is shown in upper case, character
     * 1 in lower case, and buildText reads higher indexes for the voicing modes. Each tab starts
     * as a one-element array, so its length can be read before the tab is filled.
     */
    private String[][] columnChars = new String[5][];
    private static final float borderSize = 50.0f;
    private static final float keyHeight = 44.0f;
    private static final float keyWidth = 44.0f;
    private static final float marginSmall = 40.0f;
    private static final float panelWidth = 250.0f;
    private static final float lineHeight = 30.0f;
    private static final float borderWidth = 2.0f;
    private static final float shadowSize = 2.0f;

    public KanaInputPanel() {
        this.inputChars = new String[12];
        this.inputModes = new int[12];
        this.charCells = new PagedWindow[12];
        this.toolLabels = new String[4];
        for (int i = 0; i < this.columnChars.length; i++) {
            this.columnChars[i] = new String[1];
        }
        buildLayout();
    }

    /**
     * Creates every child once; later calls only move, resize, retitle, show or hide them. The
     * panel is 320 by 286 at y 95, with the clipped 250 by 220 key area inset at (12, 12).
     */
    private void buildLayout() {
        this.hiraganaMode = true;
        this.lowerCase = false;
        setVisible(false);
        this.rowCount = 0;
        this.activeColumn = 0;
        this.busy = false;
        this.pageLayer = new SceneNode(12.0f, 12.0f, panelWidth, 220.0f);
        this.pageLayer.setClipEnabled(true);
        this.pageLayer.setVisible(true);
        this.pageLayer.setTouchable(true);
        // Each tab gets a frame (rowLayers) holding its title button, added to the panel, plus a
        // 1024-tall key layer inside the clipped pageLayer so that tall key grids can scroll under
        // the clip.
        for (int i = 0; i < 5; i++) {
            this.rowButtons[i] = new PagedWindow();
            this.rowButtons[i].setMode(1);
            this.rowButtons[i].setSelectable(false);
            this.rowButtons[i].setSpriteMode(1);
            this.rowLayers[i] = new PagedWindow();
            this.rowLayers[i].setBorderSize(10);
            this.rowLayers[i].hide();
            this.rowLayers[i].setVisible(false);
            this.rowLayers[i].addChild(this.rowButtons[i]);
            addChild(this.rowLayers[i]);
            this.columnLayers[i] = new SceneNode();
            this.columnLayers[i].hide();
            this.columnLayers[i].setVisible(true);
            this.columnLayers[i].setSize(this.pageLayer.getSize().x, 1024.0f);
            this.pageLayer.addChild(this.columnLayers[i]);
        }
        this.keyboardLayer = new SceneNode();
        setPosition(0.0f, 95.0f);
        setSize(320.0f, (5.0f + 97.0f) + 184.0f);
        this.keyboardLayer.setPosition(this.pageLayer.getPosition());
        addChild(this.pageLayer);
        this.pageLayer.addChild(this.keyboardLayer);
        for (int i2 = 0; i2 < 4; i2++) {
            this.toolButtons[i2] = new PagedWindow();
            this.toolButtons[i2].setSelectable(false);
            this.toolButtons[i2].setSpriteMode(1);
            addChild(this.toolButtons[i2]);
        }
        this.finishButton = new PagedWindow();
        this.finishButton.setSpriteMode(0);
        this.finishButton.setSize(120.0f, 36.0f);
        this.finishButton.setPosition(100.0f, WidgetBase.headerHeight + 4.0f);
        this.finishButton.setTitle("おわる");
        this.finishButton.setEnabled(false);
        this.finishButton.addOverlay(0);
        this.finishButton.setMode(1);
        addChild(this.finishButton);
        // These slots start empty. buildText reads only slots below cursorPos, and updateInput
        // fills a slot before advancing past it.
        for (int i3 = 0; i3 < 12; i3++) {
            this.inputChars[i3] = new String("");
        }
        this.previewText = new PagedWindow();
        this.previewText.setSelectable(false);
        this.previewText.setVisible(false);
        this.previewText.setSize(200.0f, 40.0f);
        this.previewText.getLabel().setMonospaced(true);
        this.previewText.getLabel().setCharSpacing(2.0f);
        this.cursorPos = 0;
        setVisibleCount(4);
        this.toolLabels[0] = new String("A");
        this.toolLabels[1] = new String("a");
        this.toolLabels[2] = new String("Delete");
        this.toolLabels[3] = new String("Finish");
        this.previewBg = new PagedWindow();
        this.previewBg.setSelectable(false);
        this.previewBg.setVisible(false);
        this.previewBg.setSize(200.0f, 40.0f);
        this.previewBg.getLabel().setMonospaced(true);
        this.previewBg.getLabel().setCharSpacing(2.0f);
        addChild(this.previewBg);
        for (int i4 = 0; i4 < 12; i4++) {
            this.charCells[i4] = new PagedWindow();
            this.charCells[i4].getFrame().hide();
            this.charCells[i4].setSelectable(false);
            this.charCells[i4].setVisible(false);
            this.charCells[i4].setSize(12.0f, 40.0f);
            addChild(this.charCells[i4]);
        }
        // The scrollbar sits 35 from the right screen edge and is as tall as the key area (220): a
        // white border around a black interior. The 100-tall thumb inside it moves by dragging.
        this.scrollbarTrack = new ColorRect(WidgetBase.screenWidth - 35.0f, this.pageLayer.getPosition().y, 15.0f, this.pageLayer.getSize().y, Color.rgb(255, 255, 255));
        this.scrollbarTrack.setAnchor(1);
        Vec2 trackSize = this.scrollbarTrack.getSize();
        ColorRect trackInner = new ColorRect(0.0f, 2.0f, trackSize.x - 4.0f, trackSize.y - 4.0f, Color.rgb(0, 0, 0));
        trackInner.setAnchor(1);
        this.scrollbarTrack.addChild(trackInner);
        this.scrollThumbTrack = new ColorRect(0.0f, 0.0f, trackSize.x, 100.0f, Color.rgb(0, 0, 0));
        this.scrollThumbTrack.setAnchor(1);
        ColorRect thumbInner = new ColorRect(0.0f, 1.0f, trackSize.x - 2.0f, 98.0f, Color.rgb(255, 255, 255));
        thumbInner.setAnchor(1);
        this.scrollThumbTrack.addChild(thumbInner);
        Vec2 thumbSize = this.scrollThumbTrack.getSize();
        // Invisible 30-wide grab area over the thumb; a press inside it starts a drag.
        this.scrollThumb = new SceneNode(0.0f, 0.0f, 30.0f, thumbSize.y);
        this.scrollThumb.setAnchor(1);
        this.scrollThumbTrack.addChild(this.scrollThumb);
        this.scrollThumb.hide();
        this.scrollbarTrack.addChild(this.scrollThumbTrack);
        addChild(this.scrollbarTrack);
        this.scrollRow = 0;
        this.pageCount = 1;
    }

    /**
     * Prepares a fresh entry of idx characters (at most 12): the scroll goes back to the top, the
     * cursor is cleared and the first tab is laid out. Call it after all setKeyLabels calls, since
     * layoutKeys divides the width by rowCount.
     */
    public void onSetLength(int idx) {
        refresh();
        this.cursorPos = 0;
        setVisibleCount(idx);
        selectColumn(0);
    }

    /**
     * Resets only the thumb and scrollRow; the key layer itself moves on the next selectColumn or
     * isFinishing.
     */
    public void refresh() {
        this.scrollThumbTrack.setPosition(0.0f, 0.0f);
        this.scrollRow = 0;
    }

    public void setKeyLabels(String row, String charList) {
        int rowIdx = this.rowCount;
        this.rowCount++;
        // The first two tabs keep kana mode; adding the third switches the whole panel to the
        // alternate tool set.
        this.hiraganaMode = this.rowCount < 3;
        this.rowButtons[rowIdx].setTitle(row);
        this.rowLayers[rowIdx].show();
        // Each '|'-separated entry becomes one key. An empty entry keeps its grid slot but as a
        // hidden cell.
        this.columnChars[rowIdx] = charList.split(SLFunc.toRegex("|"));
        int charsPerRow = 6;
        int colCount = this.columnChars[rowIdx].length;
        for (int i = 0; i < colCount; i++) {
            boolean isNullChar = this.columnChars[rowIdx][i].length() == 0;
            String cellChar = isNullChar ? "" : this.columnChars[rowIdx][i].substring(0, 1);
            MessageWindow2 cell = new MessageWindow2();
            cell.setText(cellChar);
            cell.setSize(44.0f, 40.0f);
            // Lists of more than 30 keys use five columns, matching the width and scrollbar choice
            // made in layoutKeys.
            if (colCount > 30) {
                charsPerRow = 5;
            }
            // The grid pitch is 50 across and 44 down; for example, with six columns key 7 lands
            // at (50, 44).
            cell.setPosition((float) (50 * (i % charsPerRow)), (float) (44 * (i / charsPerRow)));
            cell.setSize(44.0f, 40.0f);
            // The whole entry is stored as the key text, and layoutOverlay later looks the cell up
            // by this same string.
            cell.setKeyText(this.columnChars[rowIdx][i]);
            cell.setSelectable(false);
            if (isNullChar) {
                cell.hide();
            }
            this.columnLayers[rowIdx].addChild(cell);
        }
        // Pages are counted as entries / 5 minus 5, so 50 entries give 5. The largest value over
        // all tabs wins, and short lists leave pageCount unchanged.
        int rowPages = colCount / 5 - 5;
        if (rowPages > this.pageCount) {
            this.pageCount = rowPages;
        }
    }

    /**
     * Relabels keys for the current case: lower case shows character 1 of each entry and upper
     * case shows character 0. A '#' at index 1 makes the key keep character 0. In lower case,
     * every non-empty entry needs at least two characters.
     */
    public void layoutOverlay() {
        if (!this.hiraganaMode) {
            // Outside kana mode, the first tab's title also follows the case.
            String headerTitle = this.rowButtons[0].getLabel().getText();
            this.rowButtons[0].setTitle(this.lowerCase ? headerTitle.toLowerCase() : headerTitle.toUpperCase());
        }
        for (int rowIdx = 0; rowIdx < this.rowCount; rowIdx++) {
            int colCount = this.columnChars[rowIdx].length;
            int i = 0;
            while (i < colCount) {
                boolean isNullChar = this.columnChars[rowIdx][i].length() == 0;
                if (!isNullChar) {
                    MessageWindow2 cell = null;
                    if (this.columnLayers[rowIdx].findChild(this.columnChars[rowIdx][i]) instanceof MessageWindow2) {
                        cell = (MessageWindow2) this.columnLayers[rowIdx].findChild(this.columnChars[rowIdx][i]);
                    }
                    int i2 = 0;
                    if (this.lowerCase) {
                        i2 = 1;
                    }
                    String keyText = this.columnChars[rowIdx][i].substring(i2, i2 + 1);
                    if (keyText.equals("#")) {
                        keyText = this.columnChars[rowIdx][i].substring(0, 1);
                    }
                    cell.setText(keyText);
                }
                i++;
            }
        }
    }

    /**
     * Labels for the case toggle. layoutKeys shows upperLabel while lowerCase is set and
     * lowerLabel otherwise, so the button names the case it switches to.
     */
    public void setModeLabels(String upperLabel, String lowerLabel) {
        if (this.toolLabels[0] != null) {
            // The old label is passed to SLFunc.release before it is replaced; the two setters
            // below follow the same pattern.
            SLFunc.release((Object) this.toolLabels[0]);
            this.toolLabels[0] = null;
        }
        if (this.toolLabels[1] != null) {
            SLFunc.release((Object) this.toolLabels[1]);
            this.toolLabels[1] = null;
        }
        this.toolLabels[0] = new String(upperLabel);
        this.toolLabels[1] = new String(lowerLabel);
    }

    /**
     * Title of tool button 0 outside kana mode, where that button removes the last character.
     */
    public void setDeleteLabel(String str) {
        if (this.toolLabels[2] != null) {
            SLFunc.release((Object) this.toolLabels[2]);
            this.toolLabels[2] = null;
        }
        this.toolLabels[2] = new String(str);
    }

    /**
     * Finish button title outside kana mode; kana mode always sets the fixed title instead.
     */
    public void setFinishLabel(String str) {
        if (this.toolLabels[3] != null) {
            SLFunc.release((Object) this.toolLabels[3]);
            this.toolLabels[3] = null;
        }
        this.toolLabels[3] = new String(str);
    }

    /**
     * Makes tab idx active and re-lays everything out. It then jumps that tab's key layer straight
     * to the row saved in scrollRow, at 44 per row and with no animation; for example, scrollRow 2
     * puts it at -88.
     */
    public void selectColumn(int idx) {
        this.activeColumn = idx;
        layoutKeys();
        this.scrollTargetY = ((float) (-this.scrollRow)) * 44.0f;
        this.columnLayers[this.activeColumn].setPosition(0.0f, this.scrollTargetY);
    }

    public void setVisibleCount(int count) {
        this.maxLength = count;
    }

    /**
     * Rounds the thumb to the nearest of pageCount equal steps across the free track height and
     * stores that step in scrollRow. Example: a 220 track minus a 100 thumb leaves 120. With
     * pageCount 4, each step is 30, so y 50 gives row 1 with a remainder of 20. That is at least
     * half a step, so the row becomes 2 and the thumb snaps to 60.
     */
    public void snapScroll() {
        float maxY = this.scrollbarTrack.getSize().y - this.scrollThumbTrack.getSize().y;
        float y = this.scrollThumbTrack.getPosition().y;
        float step = maxY / ((float) this.pageCount);
        this.scrollRow = (int) (y / step);
        if (y - (((float) this.scrollRow) * step) >= step / 2.0f) {
            this.scrollRow++;
        }
        this.scrollThumbTrack.setPosition(0.0f, ((float) this.scrollRow) * step);
    }

    /**
     * Positions tabs, tool buttons, preview cells and frames from rowCount, activeColumn,
     * hiraganaMode, lowerCase and maxLength; rerun it after any of these change.
     */
    public void layoutKeys() {
        // Tabs share the panel width equally (four tabs on 320 are 80 each) and sit just above the
        // key area at y -37.
        float cellSize = getSize().x / ((float) this.rowCount);
        float y = (0.0f - 40.0f) + 3.0f;
        float x = 0.0f;
        for (int i = 0; i < this.rowCount; i++) {
            this.rowLayers[i].setPosition(x, y);
            // Every tab except the last is one unit wider, so neighbouring frames overlap and
            // leave no gap.
            this.rowLayers[i].setSize((i == this.rowCount - 1 ? 0 : 1) + cellSize, 40.0f);
            this.rowButtons[i].setPosition(5.0f, 5.0f);
            this.rowButtons[i].setSize(cellSize - (5.0f * 2.0f), 40.0f - (5.0f * 2.0f));
            this.rowButtons[i].finish(true);
            x += cellSize;
            this.columnLayers[i].setEnabled(this.activeColumn == i);
        }
        // The tool row sits 5 below the key area: 220 + 12 + 5 = 237.
        float y2 = 5.0f + (this.pageLayer.getSize().y + this.pageLayer.getPosition().y);
        this.toolButtons[0].setPosition(180.0f, y2);
        this.toolButtons[0].setSize(120.0f, 40.0f);
        float x2 = 5.0f + this.pageLayer.getPosition().x;
        // In kana mode, button 0 is the right-hand back key that removes the last character,
        // buttons 2 and 3 are the voicing marks side by side on the left, and the case toggle is
        // hidden.
        if (this.hiraganaMode) {
            this.toolButtons[0].setTitle("もどる");
            this.toolButtons[2].setTitle("゛");
            this.toolButtons[2].show();
            this.toolButtons[2].setPosition(x2, y2);
            this.toolButtons[2].setSize(60.0f, 40.0f);
            this.toolButtons[3].setTitle("゜");
            this.toolButtons[3].show();
            this.toolButtons[3].setPosition(x2 + 60.0f + 5.0f, y2);
            this.toolButtons[3].setSize(60.0f, 40.0f);
            this.toolButtons[1].hide();
            this.finishButton.setTitle("おわる");
        } else {
            // In letter mode, button 1 toggles case and shows the label of the case it switches
            // to, button 0 takes the delete label, and the voicing marks are hidden.
            this.toolButtons[1].setTitle(this.lowerCase ? this.toolLabels[0] : this.toolLabels[1]);
            this.toolButtons[1].setPosition(x2, y2);
            this.toolButtons[1].setSize(120.0f, 40.0f);
            this.toolButtons[1].show();
            this.toolButtons[0].setTitle(this.toolLabels[2]);
            this.toolButtons[0].show();
            this.toolButtons[2].hide();
            this.toolButtons[3].hide();
            this.finishButton.setTitle(this.toolLabels[3]);
        }
        Vec2 previewSize = this.previewText.getSize();
        float px = (WidgetBase.screenWidth - previewSize.x) / 2.0f;
        float py = -(previewSize.y + 44.0f);
        this.previewText.setPosition(px, py);
        this.previewBg.setPosition(px, py);
        // Shows one 12-wide cell per allowed character, centred as a row above the panel. For
        // example, maxLength 4 makes the row 48 wide, so cell 2 starts 24 to the right of
        // (screenWidth - 48) / 2.
        for (int i2 = 0; i2 < 12; i2++) {
            if (i2 < this.maxLength) {
                this.charCells[i2].show();
                Vec2 cellDim = this.charCells[i2].getSize();
                float totalW = cellDim.x * ((float) this.maxLength);
                float cellX = ((WidgetBase.screenWidth - totalW) / 2.0f) + (cellDim.x * ((float) i2));
                float cellY = -(cellDim.y + 44.0f);
                this.charCells[i2].setPosition(cellX, cellY);
            } else {
                this.charCells[i2].hide();
            }
        }
        refreshPreview();
        // Only tabs with more than 30 keys get the scrollbar and the narrower five-column area,
        // which is 250 wide instead of 300.
        this.scrollbarTrack.setEnabled(this.columnChars[this.activeColumn].length > 30);
        int charsPerRow = this.columnChars[this.activeColumn].length > 30 ? 5 : 6;
        this.pageLayer.setSize((((float) charsPerRow) * 50.0f) + ((float) 0), 220.0f);
        // Frame state flags per tab: the first tab and the later tabs start from different bases,
        // every tab except the last adds 512, and the active tab adds 2. The active tab's title
        // button is hidden, so the open tab shows as a plain frame.
        for (int rowIdx = 0; rowIdx < this.rowCount; rowIdx++) {
            this.rowLayers[rowIdx].getFrame().resetStates();
            int borderFlags = 3072;
            if (rowIdx > 0) {
                borderFlags = 3332;
            }
            if (rowIdx < this.rowCount - 1) {
                borderFlags = borderFlags | 512;
            }
            if (rowIdx == this.activeColumn) {
                borderFlags = borderFlags | 2;
            }
            this.rowLayers[rowIdx].getFrame().setState(borderFlags, true);
            this.rowButtons[rowIdx].setVisible(rowIdx != this.activeColumn);
            this.rowButtons[rowIdx].setFrameHidden(rowIdx == this.activeColumn);
        }
        getFrame().resetStates();
        getFrame().setState(1, true);
    }

    // Builds the entered text; with fullName set, unfilled slots up to maxLength show as '*'
    public String buildText(boolean fullName) {
        int count = fullName ? this.maxLength : this.cursorPos;
        String result = "";
        for (int i = 0; i < count; i++) {
            if (i < this.cursorPos) {
                // The slot's mode picks which character of its key entry to show, so the entry
                // must be longer than the mode index. If that character is '#' or 'ヴ', the code
                // falls back to character 0 and resets the slot's mode to 0, which means this call
                // can change inputModes.
                String ch = this.inputChars[i].substring(this.inputModes[i], this.inputModes[i] + 1);
                if (ch.equals("#")) {
                    ch = this.inputChars[i].substring(0, 1);
                    this.inputModes[i] = 0;
                }
                if (ch.equals("ヴ")) {
                    ch = this.inputChars[i].substring(0, 1);
                    this.inputModes[i] = 0;
                }
                result = result + ch;
            } else {
                result = result + "*";
            }
        }
        return result;
    }

    /**
     * Copies the padded text into the preview and one character into each visible cell.
     * buildText(true) returns exactly maxLength single characters, so every substring here stays
     * in range.
     */
    public void refreshPreview() {
        String text = buildText(true);
        this.previewText.setTitle(text);
        for (int i = 0; i < this.maxLength; i++) {
            this.charCells[i].setTitle(text.substring(i, i + 1));
        }
    }

    /**
     * Order matters here. A tab switch ends the frame early. Keys are read only from the active
     * tab, and a tool-button action re-lays out or refreshes the preview within the same frame.
     */
    public int updateInput(TouchView touch) {
        int state;
        if (this.finishButton.isPressed()) {
            state = 0 | 2;
        } else if (this.finishButton.isReady()) {
            this.finishButton.finish(true);
            return 1;
        } else {
            state = 0;
        }
        for (int r = 0; r < 5; r++) {
            if (this.rowButtons[r].isPressed()) {
                state |= 2;
            } else if (this.rowButtons[r].isReady() && this.activeColumn != r) {
                selectColumn(r);
                return state;
            }
        }
        // The scrollbar is read only in kana mode.
        if (this.hiraganaMode) {
            float maxY = this.scrollbarTrack.getSize().y - this.scrollThumbTrack.getSize().y;
            // A visible grab node means a drag is in progress.
            if (this.scrollThumb.isVisible()) {
                if (touch.isPrimaryDown()) {
                    // The thumb follows the vertical move, clamped to 0..maxY; for example, with
                    // maxY 120 and the thumb at 110, a move of 30 is cut to 10.
                    Vec2 move = touch.getMoveDist2(0);
                    Vec2 thumbPos = this.scrollThumbTrack.getPosition();
                    float beforeY = ((float) 0) + thumbPos.y;
                    float f = thumbPos.y + move.y;
                    thumbPos.y = f;
                    // Keep the thumb inside the track
                    if (f > maxY) {
                        move.y = maxY - beforeY;
                    } else if (thumbPos.y < ((float) 0)) {
                        move.y = 0.0f - beforeY;
                    }
                    this.scrollThumbTrack.moveBy(0.0f, move.y);
                } else {
                    this.scrollThumbTrack.endDrag();
                    this.scrollThumb.hide();
                    // On release, the thumb snaps to a whole row.
                    snapScroll();
                }
                // While dragging, the layer should reach its target in one isFinishing call, so
                // the step covers the whole range.
                this.scrollStep = maxY;
            } else {
                if (touch.isPrimaryPressed() && this.scrollThumb.containsPoint(touch.getNowPos())) {
                    this.scrollThumb.show();
                }
                this.scrollStep = 5.0f;
            }
            // Maps the thumb offset to a layer offset: maxY 120, offset 60 and pageCount 4 give
            // -(0.5 * 176) = -88.
            float scrollY = this.scrollThumbTrack.getOffset().y;
            this.scrollTargetY = -((scrollY / maxY) * (this.pageCount * 44));
        }
        SceneNode[] cells = this.columnLayers[this.activeColumn].getChildren();
        if (!this.pageLayer.isMoving() && !this.pageLayer.isFlicking()) {
            this.pageLayer.scrollSnap(false, true);
        }
        for (int i = 0; i < cells.length; i++) {
            SceneNode cell = cells[i];
            if (cell.isPressed()) {
                state |= 2;
            } else if (cell.isReady()) {
                // A key tapped when the text is already full is ignored, but the loop still stops
                // at the first tapped key.
                if (this.cursorPos < this.maxLength) {
                    cell.getCharValue();
                    if (this.inputChars[this.cursorPos] != null) {
                        SLFunc.release((Object) this.inputChars[this.cursorPos]);
                        this.inputChars[this.cursorPos] = null;
                    }
                    this.inputChars[this.cursorPos] = new String(cell.getCharValue());
                    // Lower case records mode 1, so buildText takes character 1 of the entry.
                    this.inputModes[this.cursorPos] = this.lowerCase ? 1 : 0;
                    this.cursorPos++;
                    refreshPreview();
                }
                break;
            }
        }
        for (int b = 0; b < 4; b++) {
            if (this.toolButtons[b].isPressed()) {
                state |= 2;
            } else if (this.toolButtons[b].isReady()) {
                // The case toggle relabels the keys and re-lays out, then selectColumn repositions
                // the active layer.
                if (b == 1) {
                    if (this.lowerCase) {
                        this.lowerCase = false;
                    } else {
                        this.lowerCase = true;
                    }
                    layoutOverlay();
                    layoutKeys();
                    selectColumn(this.activeColumn);
                    break;
                }
                // The remaining buttons act on the last typed character, so they do nothing when
                // the entry is empty.
                if (this.cursorPos != 0) {
                    int idx = this.cursorPos - 1;
                    switch (b) {
                        case 0:
                            // Deleting only moves the cursor back; the old string stays in its
                            // slot until it is overwritten.
                            this.cursorPos--;
                            break;
                        case 2:
                            // Voicing toggles leave lower-case slots unchanged. Button 2 switches
                            // between modes 0 and 2, and from mode 3 it goes to 2 rather than 0;
                            // button 3 does the same with mode 3.
                            if (this.inputModes[idx] != 1) {
                                this.inputModes[idx] = this.inputModes[idx] == 2 ? 0 : 2;
                                break;
                            }
                            break;
                        case 3:
                            if (this.inputModes[idx] != 1) {
                                this.inputModes[idx] = this.inputModes[idx] == 3 ? 0 : 3;
                                break;
                            }
                            break;
                    }
                    refreshPreview();
                }
            }
        }
        return state;
    }

    /**
     * The exact float comparison works because isFinishing clamps the position onto scrollTargetY
     * rather than stepping past it.
     */
    @Override
    public boolean isAnimationDone() {
        return this.scrollTargetY == this.columnLayers[this.activeColumn].getPosition().y;
    }

    /**
     * Moves the active key layer one scrollStep toward scrollTargetY per call without
     * overshooting, and reports whether it has arrived. When already at the target, the else
     * branch subtracts and then clamps straight back.
     */
    @Override
    public boolean isFinishing() {
        Vec2 localPos = this.columnLayers[this.activeColumn].getPosition();
        if (localPos.y < this.scrollTargetY) {
            localPos.y += this.scrollStep;
            if (localPos.y > this.scrollTargetY) {
                localPos.y = this.scrollTargetY;
            }
        } else {
            localPos.y -= this.scrollStep;
            if (localPos.y < this.scrollTargetY) {
                localPos.y = this.scrollTargetY;
            }
        }
        this.columnLayers[this.activeColumn].setPosition(localPos);
        return isAnimationDone();
    }
}
