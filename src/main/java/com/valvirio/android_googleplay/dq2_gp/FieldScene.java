/*
 * Runs the field screen, meaning the map where the party walks. setup builds the map, cursor,
 * party, menus and controllers, links them to each other and publishes them into the host
 * BattleContext. updateFrame then loads the saved position and the current map. Each frame,
 * drawFrame runs the game logic and drawLayer and draw render it. Touch handling sets flags such
 * as pendingMove, which updateEvents consumes to interact with NPCs, chests, doors and events: by
 * direct position probes, or in tap mode through the ranked marker list built by handleInput and
 * acted on by checkTouchTarget. Every counted step runs entrance, scripted-trigger, hazard-damage
 * and random-encounter checks. The shared eventState flag arrays and the current map id gate most
 * of this behaviour, including menus, scripts, music and icons.
 */
package com.valvirio.android_googleplay.dq2_gp;

import android.util.Log;

import com.valvirio.android_googleplay.lib.Color;
import com.valvirio.android_googleplay.lib.DrawContext;
import com.valvirio.android_googleplay.lib.Releasable;
import com.valvirio.android_googleplay.lib.SLBitmap;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.Sprite;
import com.valvirio.android_googleplay.lib.SpriteRenderer;
import com.valvirio.android_googleplay.lib.SpriteState;
import com.valvirio.android_googleplay.lib.TextDrawer;
import com.valvirio.android_googleplay.lib.Texture;
import com.valvirio.android_googleplay.lib.TouchView;
import com.valvirio.android_googleplay.lib.Vec2;

import java.util.Locale;

/**
 * Builds on BaseScene, whose window helpers (createWindows, updateWindows, isWindowOpen,
 * hideWindows, drawWindows) and touchInput field are used throughout. The scene keeps its own
 * references to each subsystem and also copies them into the host context in setup, so other code
 * reaches the same objects through the host.
 */
class FieldScene extends BaseScene {
    /**
     * Static, so every instance shares it. updateEncounters zeroes it and then fills it with the
     * party member index that getMember returns for each of the three formation slots. A negative
     * entry is skipped as an empty slot.
     */
    public static int[] activeSlots = new int[3];
    /**
     * One reused Color for the full-screen flash and hazard tints in drawLayer, so no Color is
     * allocated per frame. It is static and shared by all instances.
     */
    private static Color tint = new Color();
    public Sprite arrowSprite;
    public Texture mapIconTexture;
    public SpriteHolder mapIconWidget;
    public Sprite commandIconSprite;
    public Texture doorTexture;
    public int cursorRow;
    public int cursorColumn;
    public int spareCounter;
    /**
     * Pad input copied from fieldCursor right after fieldCursor.update in handleTouch. If any of
     * its low four bits is set during a hold longer than 150 ms, bit 0x10 is cleared from both
     * button masks.
     */
    public int cursorState;
    public int pressedButtons;
    public int heldButtons;
    public boolean mapStarted;
    /**
     * Rate and random roll from the last rollEncounter call. They are kept only so the debug
     * overlay in draw can show them.
     */
    public int encounterRate;
    public int encounterRoll;
    public SceneLayer sceneLayer;
    public boolean touchBegan;
    public boolean primaryDown;
    /**
     * Set by handleTouch after a short pad press or pad input 16 that did not start in the top 20
     * pixels. updateEvents consumes it once to look for something to interact with. A tap on the
     * layout arrow clears it, so that tap does not also trigger an interaction.
     */
    public boolean pendingMove;
    /**
     * Incremented on every updateEvents call and masked to 16 bits, so 65535 wraps to 0.
     */
    public int lastSelectedIndex;
    public boolean needsUpdate;
    public boolean ready;
    public boolean cameraLocked;
    public boolean inputBlocked;
    public SlotCasinoScreen slotCasino;
    /**
     * Frames spent with nothing moving, talking or open. It stops counting at 1000, and idleReady
     * is set on the frame it reaches exactly 40.
     */
    public int idleFrames;
    public boolean idleReady;
    /**
     * Counts the updateEncounters calls in which a poisoned member on a map with attribute bit
     * 0x10 took a tick. The poison extra damage is keyed to its value, and updateTileEffect resets
     * it to 0 on each entrance.
     */
    public int animCounter;
    /**
     * Selects the colour of the hit tint in drawLayer while eventCooldown runs: 1 for the
     * poison-tile tint, 2 for the heavy and severe damage tint, 0 for the default tint.
     */
    public int tintMode;
    /**
     * Entrance value from the previous step, or the tile attribute taken when the map loaded.
     * updateTileEffect skips an entrance while this is non-negative and the destination matches
     * the one it last recorded.
     */
    public int lastTile;
    public boolean fieldReady;
    /**
     * One slot per possible NPC on a map. A slot is used only up to the current map's npcCount and
     * only when the matching characterLoaded entry is set.
     */
    public MapCharacter[] mapCharacters = new MapCharacter[32];
    public DirectionInput[] directionInputs = new DirectionInput[1];
    /**
     * Sized 33, one more than mapCharacters. enqueueDraw has no bounds check, so no more than 33
     * entries may be queued between clears.
     */
    public DrawCommand[] drawQueue = new DrawCommand[33];
    /**
     * Nine slots, but loadIcons fills only the first three. The whole array, including the null
     * slots, goes to FieldCursor, and releaseResources checks all nine.
     */
    public Texture[] padTextures = new Texture[9];
    public boolean[] characterLoaded = new boolean[32];
    public MessageEntry[] messages = new MessageEntry[10];
    /**
     * Per-formation-slot step counter for light hazards. An even value deals damage, and the
     * counter goes back to 0 on any step with no hazard and no poison.
     */
    public int[] actionCounters = new int[3];
    /**
     * Target of the tap-mode exclamation icon in map units (pixel position divided by 1.25).
     * checkTouchTarget sets it, and drawDebugOverlays reads it only while hasCursorTarget is true.
     */
    public float cursorTargetX = 0.0F;
    public float cursorTargetY = 0.0F;
    public boolean hasCursorTarget = false;
    /**
     * Vertical placement kind for the icon: 0 draws it 32 pixels above the target, 1 draws it 20
     * above, 2 draws it 3 above, and 3 draws it over the player instead.
     */
    public int cursorKind = 0;
    /**
     * Priority of the marker the icon points at. A value of 0 draws the icon over the player, and
     * the touch-area overlay colours the search point with this index red.
     */
    public int selectedMarker = -1;
    /**
     * Both start at -1, so the first handleInput call always sees a change and rebuilds the marker
     * list.
     */
    public int lastDirection = -1;
    public int lastStepCount = -1;
    /**
     * searchState 1 means the next scan inserts markers sorted by priority, and 2 means it appends
     * them. searchSubState 0 requests a chest rescan, which happens once and is then blocked until
     * opening a chest clears it again.
     */
    public int searchState = 0;
    public int searchSubState = 0;
    /**
     * Ten ranked interaction candidates. Entries with priority -1 are empty and are kept after the
     * filled ones by addMarker and removeMarker.
     */
    public Marker[] markers = new Marker[10];
    private boolean languageApplied = false;
    /**
     * Appended as a suffix to every locked-door message shown through the message box. Its content
     * is passed through unchanged.
     */
    final String languageCode;
    public MapField mapField;
    public MapCursor mapCursor;
    public FadeOverlay fadeOverlay;
    public PartyManager partyManager;
    public FieldMenu battleUi;
    public FieldCursor fieldCursor;
    public MessageWindow arrowWindow;
    public PagedWindow pagedWindow;
    public MessageWindow mapCursorIcon;
    public MessageController messageController;
    public BattleActionController actionController;
    public boolean spritesLoaded;
    public Texture arrowTexture;
    public Texture commandTexture;
    public boolean areSettingsLoaded;
    public BattleContext context;
    public int drawCount;
    public Vec2 touchPos;
    public Vec2 directionPos;
    public boolean primaryPressed;
    public boolean dragging;
    public boolean eventLock;
    /**
     * Frames of the white flash in drawLayer, set to 4 by the map 140 triggers. updateEvents
     * counts it down once per frame.
     */
    public int flashTimer;
    /**
     * Frames left after hazard damage. While it is above zero the pad cannot move the player, a
     * queued interaction waits, and drawLayer tints the screen using tintMode.
     */
    public int eventCooldown;
    /**
     * Fractional budget of message steps for the current frame. The while loop in updateEvents
     * spends whole units and keeps any fraction.
     */
    public float moveAccumulator;
    public DataTables eventState;
    private boolean iconsLoaded;
    /**
     * Entrance index and map id of the last entrance updateTileEffect acted on. They are used to
     * find that entrance's destination for the repeat check.
     */
    public int lastEventIndex;
    public int lastMapId;
    public Texture exclamationTexture;

    /**
     * Only allocates containers and clears state. No texture, window or subsystem exists until
     * setup runs, so setup must come before updateFrame, drawFrame or any draw call, all of which
     * dereference the fields nulled here.
     */
    public FieldScene() {
        languageCode = "<141E<13";
        mapField = null;
        mapCursor = null;
        fadeOverlay = null;
        partyManager = null;
        battleUi = null;
        fieldCursor = null;
        arrowWindow = null;
        pagedWindow = null;
        mapCursorIcon = null;
        messageController = null;
        actionController = null;
        spritesLoaded = false;
        for (int i = 0; i < mapCharacters.length; i++) {
            mapCharacters[i] = null;
            characterLoaded[i] = false;
        }
        for (int i = 0; i < padTextures.length; i++) {
            padTextures[i] = null;
        }
        arrowTexture = null;
        commandTexture = null;
        for (int i = 0; i < directionInputs.length; i++) {
            directionInputs[i] = null;
        }
        areSettingsLoaded = false;
        context = null;
        drawCount = 0;
        touchPos = new Vec2();
        touchPos.x = 0.0F;
        touchPos.y = 0.0F;
        directionPos = new Vec2();
        directionPos.x = 0.0F;
        directionPos.y = 0.0F;
        primaryPressed = false;
        dragging = false;
        eventLock = false;
        flashTimer = 0;
        eventCooldown = 0;
        moveAccumulator = 0.0F;
        // All 33 DrawCommand objects are created once here and reused for the life of the scene.
        // clearDrawQueue and enqueueDraw only overwrite their fields, so the entries must exist
        // before the clearDrawQueue call below.
        for (int i = 0; i < 33; i++) {
            drawQueue[i] = new DrawCommand();
        }
        clearDrawQueue();
        // Message slots are also allocated once. clearMessages and addMessage only rewrite their
        // text, position, color and active fields.
        for (int i = 0; i < messages.length; i++) {
            messages[i] = new MessageEntry("", new Vec2(0.0F, 0.0F), 0, false);
        }
        eventState = null;
        iconsLoaded = false;
        lastEventIndex = 0;
        lastMapId = 0;
        exclamationTexture = null;
    }

    /**
     * Frees everything setup created, plus the shared window skin. It also resets
     * areSettingsLoaded, so the next setup loads the skin parameters again.
     */
    @Override
    public void onRelease() {
        Log.d("GameMain", "release");
        releaseResources();
        WindowSkin.release();
        areSettingsLoaded = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Null-tolerant wrapper around SLFunc.release. Because of it, releaseResources can run on a
     * scene whose setup never finished, or run a second time.
     */
    protected void releaseObject(Releasable object) {
        if (object != null) {
            SLFunc.release(object);
        }
    }

    /**
     * Releases each owned texture, sprite, window and subsystem and nulls its field, so a second
     * call finds nulls and skips them. Clearing iconsLoaded lets loadIcons create the icon
     * textures again on the next setup.
     */
    public void releaseResources() {
        releaseObject(mapIconTexture);
        releaseObject((Releasable) mapIconWidget);
        releaseObject((Releasable) mapCursorIcon);
        mapIconTexture = null;
        mapIconWidget = null;
        mapCursorIcon = null;
        releaseObject(arrowTexture);
        releaseObject((Releasable) arrowSprite);
        releaseObject((Releasable) arrowWindow);
        arrowTexture = null;
        arrowSprite = null;
        arrowWindow = null;
        releaseObject(commandTexture);
        releaseObject((Releasable) commandIconSprite);
        releaseObject((Releasable) pagedWindow);
        commandTexture = null;
        commandIconSprite = null;
        pagedWindow = null;
        // The base scene's own windows are released here, between the scene's menu objects and its
        // map textures.
        super.releaseWindows();
        releaseObject(doorTexture);
        doorTexture = null;
        for (int i = 0; i < 9; i++) {
            if (padTextures[i] != null) {
                releaseObject(padTextures[i]);
                padTextures[i] = null;
            }
        }
        releaseObject((Releasable) fieldCursor);
        fieldCursor = null;
        releaseObject(battleUi);
        battleUi = null;
        // The direction input is dropped but not released through SLFunc, unlike the other
        // subsystems.
        directionInputs[0] = null;
        // Runs before mapField is released and relies on the characterLoaded marks, so each loaded
        // NPC sprite is freed exactly once.
        releaseSprites();
        releaseObject(eventState);
        eventState = null;
        releaseObject(mapField);
        mapField = null;
        releaseObject((Releasable) mapCursor);
        mapCursor = null;
        releaseObject(fadeOverlay);
        fadeOverlay = null;
        releaseObject(partyManager);
        partyManager = null;
        releaseObject(messageController);
        messageController = null;
        releaseObject(actionController);
        actionController = null;
        releaseObject(slotCasino);
        slotCasino = null;
        iconsLoaded = false;
        releaseObject(exclamationTexture);
        exclamationTexture = null;
    }

    /**
     * Creates the map icon texture, the command icon, the three pad textures, the pad widget and
     * the menu button window once. iconsLoaded blocks a second load until releaseResources clears
     * it. setup depends on fieldCursor and pagedWindow existing after this call returns.
     */
    public void loadIcons() {
        int index = 0;
        String[] padFiles = {"pad_bass.png", "padArrow.png", "pad_base_center.png"};
        if (!iconsLoaded) {
            iconsLoaded = true;
            mapIconTexture = Texture.create(Game2.getAssets().loadBitmap("DQ2_mapicon.png"), 4);
            commandTexture = Texture.create(Game2.getAssets().loadBitmap("command_icon.png"), 4);
            commandIconSprite = new Sprite();
            commandIconSprite.setTexture(commandTexture);
            commandIconSprite.setScale(0.7F, 0.7F);
            commandIconSprite.setPosition(27.0F, 27.0F);
            commandIconSprite.setAlign(0);
            // The three pad images go into padTextures[0] to [2]. The other six of the nine slots
            // stay null.
            for (; index < 3; index++) {
                padTextures[index] = Texture.create(Game2.getAssets().loadBitmap(padFiles[index]), 4);
            }
            // touchInput comes from BaseScene, so the pad reads the same touch view that
            // handleTouch polls.
            fieldCursor = new FieldCursor(padTextures, touchInput);
            pagedWindow = new PagedWindow();
            pagedWindow.addChild(commandIconSprite);
        }
    }

    /**
     * Maps the device locale to Game2's language setting once per scene instance. English gives 1,
     * Korean gives 2, and Chinese with country HK, MO or TW gives 3. Everything else falls through
     * to 1, including other languages and Chinese with another or empty country. For example,
     * zh-CN sets chineseRegion to -1, leaves the inner switch without breaking to resolve, and
     * reaches the assignment of 1.
     */
    public void applyLanguage() {
        // Starts at 2 so that the MO case, which assigns nothing, still reaches setting 3 along
        // with HK (1) and TW (0).
        int chineseRegion = 2;
        if (!languageApplied) {
            Locale locale = SLFunc.getContext().getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            // An empty string replaces null so the string switches below never see null.
            if (language == null) {
                language = "";
            }
            String country = locale.getCountry();
            if (country == null) {
                country = "";
            }
            int languageIndex;
            switch (language) {
                case "en":
                    languageIndex = 0;
                    break;
                case "ko":
                    languageIndex = 1;
                    break;
                case "zh":
                    languageIndex = 2;
                    break;
                default:
                    languageIndex = -1;
                    break;
            }
            int languageSetting;
            // Every path that picks a specific setting breaks out of this label. Leaving the
            // switch without breaking to resolve reaches the default of 1 below.
            resolve: {
                switch (languageIndex) {
                    case 0:
                        languageSetting = 1;
                        break resolve;
                    case 1:
                        languageSetting = 2;
                        break resolve;
                    case 2:
                        // Hong Kong, Macau and Taiwan use traditional Chinese
                        switch (country) {
                            case "HK":
                                chineseRegion = 1;
                                break;
                            case "MO":
                                break;
                            case "TW":
                                chineseRegion = 0;
                                break;
                            default:
                                chineseRegion = -1;
                                break;
                        }
                        switch (chineseRegion) {
                            case 0:
                            case 1:
                            case 2:
                                languageSetting = 3;
                                break resolve;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                languageSetting = 1;
            }
            Game2.getConfig().language = languageSetting;
            languageApplied = true;
        }
    }

    /**
     * Builds the field subsystems, links them to each other, publishes them into the host context,
     * and creates the pad, menu, arrow and map icon windows plus the map textures. The host
     * saveManager receives the party manager and the four eventState flag arrays, so saves and
     * restores act on the same arrays the field reads. Must run before updateFrame, which then
     * loads the map.
     */
    public void setup(BattleContext host) {
        context = host;
        // The language is fixed before any text-dependent subsystem is created.
        applyLanguage();
        mapField = new MapField();
        mapCursor = new MapCursor(0);
        fadeOverlay = new FadeOverlay();
        eventState = new DataTables();
        partyManager = new PartyManager();
        partyManager.setHost(context);
        battleUi = new FieldMenu();
        actionController = new BattleActionController();
        slotCasino = new SlotCasinoScreen();
        messageController = new MessageController();
        // Cursor and map hold references to each other, and the fade overlay and context are wired
        // in before any of them is updated.
        mapField.setCursor(mapCursor, 0);
        mapField.setFadeOverlay(fadeOverlay);
        mapField.setContext(context);
        mapCursor.setMap(mapField);
        mapCursor.setRenderer(context);
        battleUi.setContext(context);
        messageController.setHost(context);
        actionController.setContext(context);
        slotCasino.setContext(context);
        eventState.setContext(context);
        // The host gets the same instances this scene holds, so state changed through the host is
        // seen here as well.
        host.mapField = mapField;
        host.mapCursor = mapCursor;
        host.eventState = eventState;
        host.partyManager = partyManager;
        host.battleUi = battleUi;
        host.messageController = messageController;
        host.actionController = actionController;
        host.slotCasino = slotCasino;
        host.fadeOverlay = fadeOverlay;
        // The save manager shares the live flag arrays rather than copies, so restoring a save
        // writes straight into the arrays the field reads.
        host.saveManager.party = partyManager;
        host.saveManager.eventFlags = eventState.eventFlags;
        host.saveManager.itemFlags = eventState.itemFlags;
        host.saveManager.storyFlags = eventState.storyFlags;
        host.saveManager.keyFlags = eventState.keyFlags;
        host.gameData = eventState;
        host.partyStatus = partyManager;
        // Must precede the addWidget calls below, which use the fieldCursor and pagedWindow that
        // loadIcons creates.
        loadIcons();
        directionInputs[0] = new DirectionInput(0);
        directionInputs[0].setCursor(mapCursor);
        directionInputs[0].setMap(mapField);
        directionInputs[0].setFadeOverlay(fadeOverlay);
        directionInputs[0].setContext(context);
        // All 32 character slots get an object now. characterLoaded stays false until syncSprites
        // sets up the ones the current map uses.
        for (int i = 0; i < mapCharacters.length; i++) {
            mapCharacters[i] = new MapCharacter();
            characterLoaded[i] = false;
            mapCharacters[i].setContext(context);
        }
        // Set before battleUi and partyManager initialize, so both see this game data and party
        // status.
        context.gameData = eventState;
        context.partyStatus = partyManager;
        battleUi.initialize();
        partyManager.initialize();
        // The pad is placed and scaled from the padPositions and padScales config entries selected
        // by eventState.padLayout and padSize. It is hidden at the end of this block;
        // updateMapState shows it once the field is idle.
        addWidget(1, fieldCursor);
        fieldCursor.setBasePosition(Game2.getConfig().padPositions[eventState.padLayout]);
        fieldCursor.show();
        fieldCursor.setLayer(1);
        fieldCursor.setScale(Game2.getConfig().padScales[eventState.padSize]);
        fieldCursor.setEnabled(true);
        addWidget(1, pagedWindow);
        pagedWindow.setBasePosition(Game2.getConfig().menuButtonPositions[eventState.padLayout]);
        pagedWindow.setMode(1);
        pagedWindow.setSize(54.0F, 54.0F);
        fieldCursor.hide();
        pagedWindow.hide();
        arrowTexture = Texture.create(Game2.getAssets().loadBitmap("arrow_icon.png"), 4);
        arrowWindow = new MessageWindow();
        // Centres the 40-pixel arrow button under the menu button. With the 54-pixel width set
        // just above, the left offset is (54 - 40) / 2 = 7.
        float arrowLeft = (pagedWindow.getSize().x - 40.0F) / 2.0F;
        arrowWindow.create(2, arrowLeft + pagedWindow.getPosition().x,
                pagedWindow.getPosition().y + pagedWindow.getSize().y + 54.0F, 40.0F, 26.0F, "", 1);
        arrowWindow.setTouchable(true);
        arrowSprite = new Sprite();
        arrowSprite.setTexture(arrowTexture, 0.0F, 0.0F, arrowTexture.getWidth(), arrowTexture.getHeight());
        // Centres the arrow sprite inside its button. The texture size is halved with integer
        // division, so an odd width rounds down.
        arrowSprite.setPosition(arrowWindow.getButton().getSize().x / 2.0F - arrowTexture.getWidth() / 2,
                arrowWindow.getButton().getSize().y / 2.0F - arrowTexture.getHeight() / 2);
        arrowWindow.getButton().addChild(arrowSprite);
        addWidget(1, arrowWindow);
        arrowWindow.hide();
        super.createWindows();
        mapCursorIcon = new MessageWindow();
        // The map icon button sits at x 250, 10 pixels below the configured top margin, and stays
        // hidden until drawFrame decides its visibility.
        mapCursorIcon.create(2, 250.0F, 10.0F + Game2.getConfig().topMargin, 54.0F, 54.0F, "", 0);
        mapCursorIcon.setTouchable(true);
        addWidget(1, mapCursorIcon);
        mapIconWidget = new SpriteHolder(new Sprite(mapIconTexture));
        // The icon sprite is placed at the button centre with its own origin centred and scaled to
        // 0.4, so it stays centred at that scale.
        mapIconWidget.setPosition(mapCursorIcon.getButton().getSize().x / 2.0F,
                mapCursorIcon.getButton().getSize().y / 2.0F);
        mapIconWidget.setScale(0.4F, 0.4F);
        mapIconWidget.getSprite().centerOrigin();
        mapCursorIcon.hide();
        mapCursorIcon.setIcon(mapIconWidget);
        ready = true;
        fieldReady = true;
        // -1 marks no cursor cell.
        cursorRow = -1;
        cursorColumn = -1;
        onIdle(1);
        cameraLocked = false;
        // Loaded once until onRelease clears the flag. Only the first 13 of the 20 parameters are
        // filled, and the count 13 is passed with them. Index 12 is half the screen width, for
        // example 160 for a 320-wide screen.
        if (!areSettingsLoaded) {
            int[] skinParams = new int[20];
            skinParams[0] = (int) Game2.getConfig().windowTextSize;
            skinParams[1] = (int) Game2.getConfig().windowLineSpacing;
            skinParams[2] = (int) Game2.getConfig().windowBorder;
            skinParams[3] = (int) Game2.getConfig().windowMargin;
            skinParams[4] = 50;
            skinParams[5] = (int) Game2.getConfig().windowWidth;
            skinParams[6] = 32;
            skinParams[7] = 13;
            skinParams[8] = (int) Game2.getConfig().windowRowHeight;
            skinParams[9] = 40;
            skinParams[10] = 26;
            skinParams[11] = 60;
            skinParams[12] = (int) (Game2.getConfig().screenWidth / 2.0F);
            WindowSkin.load(PagedWindow.getSprite(3), skinParams, 13);
            areSettingsLoaded = true;
        }
        // Clears anything queued while the windows were built, so the first frame starts with
        // empty draw and message slots.
        clearDrawQueue();
        clearMessages();
        doorTexture = Texture.create(Game2.getAssets().loadBitmap("door&box.png"), 4);
        exclamationTexture = Texture.create(Game2.getAssets().loadBitmap("excla_01.png"), 4);
        sceneLayer = new SceneLayer();
        // Fills 1024 SpriteState objects into each of mapField's eight sprite layers. This relies
        // on MapField having allocated arrays of at least that length.
        for (int i = 0; i < 1024; i++) {
            mapField.spriteLayer0[i] = new SpriteState();
            mapField.spriteLayer1[i] = new SpriteState();
            mapField.spriteLayer2[i] = new SpriteState();
            mapField.spriteLayer3[i] = new SpriteState();
            mapField.spriteLayer4[i] = new SpriteState();
            mapField.spriteLayer5[i] = new SpriteState();
            mapField.spriteLayer6[i] = new SpriteState();
            mapField.spriteLayer7[i] = new SpriteState();
        }
        // Starts the tap-mode search with ten empty markers and no cursor target.
        resetMarkers();
    }

    /**
     * Starts play on the current map after setup. It applies a pending save restore, chooses the
     * start position, loads the map and its NPCs, sets player visibility and resets walking state.
     * It then either takes the branch for eventFlags[136] or starts music, the map scene and the
     * opening transition. saveManager.ready and loaded are cleared at the end, so this save
     * handling runs once per restore.
     */
    public void updateFrame() {
        mapField.update();
        mapCursor.inputLocked = false;
        // After a restore, slots below 3 take their start position from the startPositions row
        // chosen by partyStatus.battleTurns: column 0 is the map, 1 and 2 the coordinates, 3 the
        // mode.
        if (context.saveManager.ready) {
            context.saveManager.restore();
            if (context.saveManager.slot < 3) {
                context.saveManager.mapIndex = DataTables.startPositions[context.partyStatus.battleTurns][0];
                context.saveManager.mapWidth = DataTables.startPositions[context.partyStatus.battleTurns][1];
                context.saveManager.mapHeight = DataTables.startPositions[context.partyStatus.battleTurns][2];
                context.saveManager.mode = DataTables.startPositions[context.partyStatus.battleTurns][3];
            }
        }
        // With flag 136 set, slots below 3 are forced to map 0 at (1592, 1976) in mode 0.
        // Otherwise a ready restore of a low slot sets flag 84, which drawFrame uses to hide the
        // controls and updateEvents uses to force a message once.
        if (context.gameData.eventFlags[136] && context.saveManager.slot < 3) {
            context.saveManager.mapIndex = 0;
            context.saveManager.mapWidth = 1592;
            context.saveManager.mapHeight = 1976;
            context.saveManager.mode = 0;
        } else if (context.saveManager.ready && context.saveManager.slot < 3) {
            context.gameData.eventFlags[84] = true;
        }
        Game2.getMapField().cameraX = Game2.getPlayerData().posX;
        Game2.getMapField().cameraY = Game2.getPlayerData().posY;
        int mapIndex = context.saveManager.mapIndex;
        // All three map ids are set to the same value, so loadMap starts on this map with no
        // change between previous and target.
        mapField.targetMapId = mapIndex;
        mapField.mapId = mapIndex;
        mapField.previousMapId = mapIndex;
        mapField.loadMap();
        syncSprites();
        mapField.setPlayerPosition((float) Game2.getPlayerData().posX, (float) Game2.getPlayerData().posY,
                Game2.getPlayerData().direction);
        mapField.refreshRequested = true;
        // Player pixel coordinates divided by 20 select the area. Storing it as previousArea too
        // means no area change is seen on the first frame.
        Game2.getMapField().currentArea = Game2.getMapField().getAreaAt(Game2.getPlayerData().posX / 20,
                Game2.getPlayerData().posY / 20);
        Game2.getMapField().previousArea = Game2.getMapField().currentArea;
        // The visible range is widened to 256 only for this one check on the player, then
        // restored.
        int savedRange = Game2.getMapField().visibleRange;
        Game2.getMapField().visibleRange = 256;
        Game2.getPlayer().visible = Game2.getMapField().checkVisible((float) Game2.getPlayer().tileX,
                (float) Game2.getPlayer().tileY, Game2.getPlayerData().direction, true);
        Game2.getMapField().visibleRange = savedRange;
        // A transition still flagged after loading is cancelled, and the player is hidden until
        // the map refresh shows it again.
        if (mapField.transitioning) {
            Game2.getMapField().transitioning = false;
            Game2.getMapField().redrawRequested = true;
            Game2.getMapField().scrolling = false;
            Game2.getPlayer().visible = false;
            Game2.getMapField().previousArea = Game2.getMapField().currentArea;
        }
        // Seeds lastTile from the tile under the cursor, so updateTileEffect's first step has a
        // value to compare against.
        lastTile = mapField.getTileAttribute((int) mapCursor.camX, (int) mapCursor.camY);
        // Walking state starts clean, and idle tracking and input blocking restart from zero.
        mapCursor.moveSpeed = mapCursor.defaultMoveSpeed;
        mapCursor.running = false;
        mapCursor.wasMoving = true;
        mapCursor.stepCount = 0;
        mapCursor.idleTimer = 0;
        idleReady = false;
        idleFrames = 0;
        inputBlocked = false;
        // Sets up every NPC of the map again with its data. The characterLoaded marks that
        // syncSprites set just above are left as they are.
        for (int i = 0; i < context.gameData.maps[mapField.mapId].npcCount; i++) {
            mapCharacters[i].setup(i, context.gameData.maps[mapField.mapId].npcs[i]);
        }
        // A save that was just loaded is written back immediately through saveManager.save.
        if (context.saveManager.loaded) {
            context.saveManager.save();
        }
        // With flag 136 set, flags 139, 98 and 137 are raised and music stops. 139 keeps updateBgm
        // silent, 98 and 137 hide the pad and menu in updateMapState, and 137 slows message steps.
        // On the next updateEvents, flag 136 is cleared and event script 6 of this map starts.
        if (context.gameData.eventFlags[136]) {
            context.gameData.eventFlags[139] = true;
            context.gameData.eventFlags[98] = true;
            context.gameData.eventFlags[137] = true;
            context.soundPlayer.stopMusic();
            needsUpdate = false;
            ready = false;
        } else {
            context.soundPlayer.stopMusic();
            updateMapIcon();
            context.mapScene.reset();
            context.mapScene.update();
            // Slots 3 and above resume from the save rather than taking a start position.
            if (context.saveManager.ready && context.saveManager.slot >= 3) {
                context.saveManager.resume();
            }
            MapTransition.begin(-300);
            // Only on map 1, only for save slot 4, with flag 88 set and flag 87 clear: flag 86 is
            // raised and the event manager starts.
            if (mapField.mapId == 1 && eventState.eventFlags[88] && !eventState.eventFlags[87]
                    && context.saveManager.slot != 3 && context.saveManager.slot == 4) {
                eventState.eventFlags[86] = true;
                Game2.getEventManager().start();
            }
        }
        context.saveManager.loaded = false;
        context.saveManager.ready = false;
        // The vehicle sprite is shown only on map 0.
        if (mapField.mapId != 0) {
            mapCursor.showVehicle = false;
        }
        updateMapIcon();
        mapStarted = true;
        // Positions both the pad (target 0) and the menu button with its arrow (target 1) from the
        // current layout and size.
        placeMapIcons(0);
        placeMapIcons(1);
        mapCursorIcon.setVisible(pagedWindow.isVisible());
    }

    /**
     * Re-adds the message controller's window as a layer 1 widget after the command menu closes.
     */
    public void onCommandMenuClosed() {
        addWidget(1, messageController.window);
    }

    /**
     * Runs one frame of logic, despite its name. The draw queue and message slots are cleared
     * before handleTouch and updateEvents fill them, and sortDrawQueue runs only after
     * updateEvents has queued this frame's characters. While a base-scene window is open, window
     * input replaces all field logic for the frame.
     */
    public void drawFrame() {
        clearDrawQueue();
        clearMessages();
        handleTouch();
        // Base windows are updated only while neither the action controller nor the field menu
        // holds the screen.
        if (!actionController.active && !battleUi.open) {
            super.updateWindows();
        }
        if (!super.isWindowOpen()) {
            updateEvents();
            if (drawCount > 0) {
                sortDrawQueue();
            }
            // The pad moves the player only with input present and no hazard cooldown, map effect
            // or cutscene. So the 4-frame eventCooldown after hazard damage also freezes the pad.
            if (fieldCursor.getInput() != 0 && eventCooldown == 0 && !Game2.getMapField().effectActive
                    && !Game2.getMapField().effectDrawing && !mapField.inCutscene) {
                directionInputs[0].move((int) directionPos.x, (int) directionPos.y);
            }
            // The fade overlay advances only while the event manager is in mode 0.
            if (Game2.getEventManager().mode == 0) {
                fadeOverlay.update();
            }
        } else {
            super.updateWindowInput();
        }
        // Cleared after this frame's logic has read it, so a press counts for one frame only.
        primaryPressed = false;
        // While the pad is dragged or the map scrolls, the menu button, map icon and base windows
        // are hidden.
        if (fieldCursor.isDragging() || mapField.moving) {
            pagedWindow.hide();
            mapCursorIcon.hide();
            super.hideWindows();
        }
        if (!touchInput.isMoving()) {
            fieldCursor.resetInput();
        }
        // During map effects or automatic movement the pad is hidden and any held input is
        // dropped.
        if (mapField.effectActive || mapField.effectDrawing || mapField.autoMoving) {
            fieldCursor.hide();
            fieldCursor.resetInput();
            pagedWindow.hide();
        }
        // Flag 84 hides every control until updateEvents consumes it and shows its forced message.
        if (eventState.eventFlags[84]) {
            fieldCursor.hide();
            pagedWindow.hide();
            mapCursorIcon.hide();
            super.hideWindows();
        }
        // The arrow, the base windows and the map icon follow the menu button's visibility.
        arrowWindow.setVisible(pagedWindow.isVisible());
        super.setWindowVisible(pagedWindow.isVisible());
        mapCursorIcon.setVisible(pagedWindow.isVisible());
        if (!fieldCursor.isVisible()) {
            fieldCursor.resetInput();
        }
        // Runs after the hides above, so with hideButtons off, the menu button, map icon and base
        // windows are shown again every frame.
        if (!Game2.getOptions().hideButtons) {
            pagedWindow.show();
            mapCursorIcon.show();
            super.showWindows();
        }
        // The map icon is kept only on map 0, and there it follows the menu button.
        if (mapField.mapId == 0) {
            mapCursorIcon.setVisible(pagedWindow.isVisible());
        } else {
            mapCursorIcon.hide();
        }
    }

    /**
     * Sets up each NPC slot of the current map that is not yet loaded and marks it, so repeated
     * calls skip characters already set up. releaseSprites clears the marks. Slots past the map's
     * npcCount are left untouched.
     */
    public void syncSprites() {
        for (int i = 0; i < eventState.maps[mapField.mapId].npcCount; i++) {
            if (!characterLoaded[i]) {
                mapCharacters[i].setup(i, eventState.maps[mapField.mapId].npcs[i]);
                characterLoaded[i] = true;
            }
        }
        spritesLoaded = true;
    }

    /**
     * Checks all 32 slots, not just the current map's npcCount, so sprites from a map with more
     * NPCs are freed too. Clearing each mark lets syncSprites set the slot up again.
     */
    public void releaseSprites() {
        for (int i = 0; i < 32; i++) {
            if (characterLoaded[i]) {
                if (mapCharacters[i].sprite != null) {
                    SLFunc.release(mapCharacters[i].sprite);
                    mapCharacters[i].sprite = null;
                }
                characterLoaded[i] = false;
            }
        }
        spritesLoaded = false;
    }

    /**
     * Resets all 33 entries and drawCount. foreground and order are not reset here, but
     * enqueueDraw writes both for each entry it fills, so every entry below drawCount is fully
     * written.
     */
    public void clearDrawQueue() {
        for (int i = 0; i < 33; i++) {
            drawQueue[i].bitmap = null;
            drawQueue[i].x = 0.0F;
            drawQueue[i].y = 0.0F;
            drawQueue[i].srcX = 0.0F;
            drawQueue[i].srcY = 0.0F;
            drawQueue[i].width = 0.0F;
            drawQueue[i].height = 0.0F;
            drawQueue[i].flipped = false;
        }
        drawCount = 0;
    }

    /**
     * Writes the next free slot and advances drawCount. order -1 excludes the entry from the
     * same-position ordering pass in sortDrawQueue.
     */
    public void enqueueDraw(SLBitmap bitmap, float x, float y, float srcX, float srcY, float width, float height,
            boolean flipped, boolean foreground, int order) {
        drawQueue[drawCount].bitmap = bitmap;
        drawQueue[drawCount].x = x;
        drawQueue[drawCount].y = y;
        drawQueue[drawCount].srcX = srcX;
        drawQueue[drawCount].srcY = srcY;
        drawQueue[drawCount].width = width;
        drawQueue[drawCount].height = height;
        drawQueue[drawCount].flipped = flipped;
        drawQueue[drawCount].foreground = foreground;
        drawQueue[drawCount].order = order;
        drawCount++;
    }

    /**
     * Reorders the queued sprites in up to three exchange passes so that later entries draw on
     * top. The whole sort is skipped while map effect type 100 is in phase 2, which leaves
     * insertion order.
     */
    public void sortDrawQueue() {
        int i = 0;
        if (!mapField.effectActive || mapField.effectType != 100 || mapField.effectPhase != 2) {
            // order by row, then put foreground entries last, then by explicit order on equal positions
            for (int first = 0; first < drawCount - 1; first++) {
                for (int second = first + 1; second < drawCount; second++) {
                    // Compares 10-pixel rows, not exact y. For example, y 95 and y 104 fall in
                    // rows 9 and 10 and are swapped if out of order, while y 101 and y 109 are
                    // both row 10 and are not swapped by this comparison.
                    if ((int) (drawQueue[first].y / 10.0F) > (int) (drawQueue[second].y / 10.0F)) {
                        DrawCommand swap = drawQueue[first];
                        drawQueue[first] = drawQueue[second];
                        drawQueue[second] = swap;
                    }
                }
            }
            // Only while a map effect with low byte 2 is active: every foreground entry is moved
            // after every background entry, regardless of row.
            if (Game2.getMapField().effectActive && (Game2.getMapField().effectType & 0xff) == 2) {
                for (int first = 0; first < drawCount - 1; first++) {
                    for (int second = first + 1; second < drawCount; second++) {
                        if (drawQueue[first].foreground && !drawQueue[second].foreground) {
                            DrawCommand swap = drawQueue[first];
                            drawQueue[first] = drawQueue[second];
                            drawQueue[second] = swap;
                        }
                    }
                }
            }
            // Among entries at exactly the same x and y whose orders both differ from -1 and from
            // each other, the higher order moves earlier, so the lower order draws later and on
            // top. Orders 2 and 5 end up as 5 then 2.
            for (; i < drawCount - 1; i++) {
                for (int second = i + 1; second < drawCount; second++) {
                    if (drawQueue[i].x == drawQueue[second].x && drawQueue[i].y == drawQueue[second].y
                            && drawQueue[i].order != -1 && drawQueue[second].order != -1
                            && drawQueue[i].order != drawQueue[second].order
                            && drawQueue[i].order < drawQueue[second].order) {
                        DrawCommand swap = drawQueue[i];
                        drawQueue[i] = drawQueue[second];
                        drawQueue[second] = swap;
                    }
                }
            }
        }
    }

    /**
     * Draws entries in queue order at 1.25 scale. A negative x scale mirrors flipped entries
     * horizontally. The scale is reset to 1 afterwards because SpriteRenderer keeps it as shared
     * state for later draws.
     */
    public void flushDrawQueue() {
        for (int i = 0; i < drawCount; i++) {
            if (drawQueue[i].flipped) {
                SpriteRenderer.setScale(-1.25F, 1.25F);
                SpriteRenderer.drawRegion(drawQueue[i].bitmap, drawQueue[i].x, drawQueue[i].y, drawQueue[i].srcX,
                        drawQueue[i].srcY, drawQueue[i].width, drawQueue[i].height);
            } else {
                SpriteRenderer.setScale(1.25F, 1.25F);
                SpriteRenderer.drawRegion(drawQueue[i].bitmap, drawQueue[i].x, drawQueue[i].y, drawQueue[i].srcX,
                        drawQueue[i].srcY, drawQueue[i].width, drawQueue[i].height);
            }
        }
        SpriteRenderer.setScale(1.0F, 1.0F);
    }

    /**
     * Reads touchInput once per frame and updates the press flags. It handles taps on the map
     * icon, menu button and layout arrow, feeds battleUi.inputState while a menu, effect or fade
     * is up, and sets pendingMove for updateEvents. fieldCursor.update must run before cursorState
     * is read.
     */
    public void handleTouch() {
        int shortPress;
        if (touchInput.isHeld()) {
            // A hold of more than 150 ms while any of the low four pad bits is set counts as a
            // hold, not a tap. Bit 0x10 is cleared from both button masks and shortPress stays 0,
            // so the hold cannot arm pendingMove below.
            if (SLFunc.getTime() - touchInput.getPressTime(0) > 150L && (cursorState & 0xf) != 0) {
                heldButtons &= ~0x10;
                pressedButtons &= ~0x10;
                shortPress = 0;
            } else {
                shortPress = 1;
            }
            primaryDown = true;
        } else {
            primaryDown = false;
            shortPress = 0;
        }
        // A hidden pad is recentred and emptied every frame, so it cannot keep a stale direction.
        if (!fieldCursor.isVisible()) {
            fieldCursor.resetPosition();
            fieldCursor.resetInput();
        }
        // A new press records its position, which is later tested against the top 20 pixels, and
        // sets the map scroll speed to 0.5.
        if (touchInput.isPressed()) {
            touchPos = touchInput.getPosition(0);
            touchBegan = true;
            primaryPressed = true;
            primaryDown = false;
            Game2.getMapField().scrollSpeed = 0.5F;
        } else if (touchInput.isMoving()) {
            primaryPressed = true;
            primaryDown = false;
        } else if (touchInput.isHeld()) {
            touchBegan = false;
            primaryDown = true;
        } else {
            primaryPressed = false;
            touchBegan = false;
            primaryDown = false;
        }
        // Touching the map icon plays effect 41. Clicking it opens the field menu on page 4 with
        // its first cursor at 0, without taking a snapshot.
        if (mapCursorIcon.getButton().isTouched()) {
            Game2.getSoundPlayer().playEffect(41, 5);
        }
        if (mapCursorIcon.getButton().isClicked()) {
            battleUi.open = true;
            battleUi.page = 4;
            battleUi.cursor[0] = 0;
            battleUi.needsSnapshot = false;
        }
        // Any pad input hides the menu button, so steering does not also press it.
        if (fieldCursor.getInput() != 0) {
            pagedWindow.hide();
        }
        fieldCursor.update();
        cursorState = fieldCursor.getInput();
        // The menu button works only when no menu, map effect or fade is active and flag 83 is
        // clear. It opens with party member 1 forced to joined at the stair spots that isAtStairs
        // detects, and the saved value is restored right after openMenu.
        if (!battleUi.open && !mapField.effectActive && !fadeOverlay.active && !eventState.eventFlags[83]) {
            if (!super.isWindowOpen() && pagedWindow.isTouched()) {
                context.soundPlayer.playEffect(41, 5);
            }
            if (!super.isWindowOpen() && pagedWindow.isClicked()) {
                boolean savedJoined = partyManager.joined[1];
                if (isAtStairs()) {
                    partyManager.joined[1] = true;
                }
                battleUi.openMenu();
                partyManager.joined[1] = savedJoined;
                battleUi.open = true;
                actionController.enabled = true;
                actionController.startTime = 0L;
            }
        } else if (!battleUi.closeButton.isClicked() && !touchInput.isReleased()) {
            if (!battleUi.closeButton.isClicked() && !touchInput.isReleased()) {
                if (touchInput.isSwiping(0)) {
                    battleUi.inputState = 16;
                } else if (touchInput.isTapped(0)) {
                    battleUi.inputState = 3;
                } else {
                    battleUi.inputState = -1;
                }
            } else {
                battleUi.inputState = 131088;
            }
        } else {
            battleUi.inputState = 131088;
        }
        // Only when the field is idle in every listed respect. A short non-neutral press, or pad
        // input 16, arms pendingMove unless the touch started above y 20. Otherwise a release with
        // no window open shows the help dialog.
        if (!mapField.transitioning && !mapField.autoMoving && !mapField.effectActive && !messageController.showing
                && !context.mapScene.running && !mapField.moving && !battleUi.open && !slotCasino.open
                && !actionController.active && !fadeOverlay.active) {
            if (!fieldCursor.isNeutral() && shortPress != 0 || fieldCursor.getInput() == 16) {
                if (touchPos.y >= 20.0F) {
                    pendingMove = true;
                }
            } else if (!super.isWindowOpen() && touchInput.isReleased()) {
                showHelpDialog();
            }
        }
        if (arrowWindow.isVisible() && arrowWindow.getButton().isTouched()) {
            context.soundPlayer.playEffect(41, 5);
        }
        // The arrow cycles padLayout 0, 1, 2, 3 and back to 0, then moves the pad, menu button and
        // arrow to the new layout.
        if (arrowWindow.isVisible() && arrowWindow.getButton().isClicked()) {
            eventState.padLayout++;
            if (eventState.padLayout >= 4) {
                eventState.padLayout = 0;
            }
            placeMapIcons(1);
            pendingMove = false;
        }
    }

    /**
     * Opens the scene layer dialog with text table entries for its title, body and two button
     * labels.
     */
    public void showHelpDialog() {
        sceneLayer.showDialog(Game2.getTextTable().getString(164), Game2.getTextTable().getMessage(2, 0, 4),
                Game2.getTextTable().getString(56), Game2.getTextTable().getString(57));
    }

    /**
     * Main per-frame field logic. It starts pending scripts and messages, tracks idle time, runs
     * the open menu or casino or a queued interaction, and updates characters, timers, controllers
     * and message text. After a new step it runs the entrance, trigger, hazard and encounter
     * checks. Those checks compare stepCount with its value on entry, so they run only on frames
     * in which mapCursor.update changed the count.
     */
    public void updateEvents() {
        lastSelectedIndex = lastSelectedIndex + 1 & 0xffff;
        int previousSteps = mapCursor.stepCount;
        // Flag 136 is consumed once: it is cleared before event script 6 of the current map
        // starts, so the script is not restarted next frame.
        if (eventState.eventFlags[136]) {
            eventState.eventFlags[136] = false;
            context.mapScene.start(eventState.eventScripts, mapField.mapId, 6, 0);
        }
        // Flag 84 is consumed once no message is showing and the game is not paused, and it forces
        // message (0, 5).
        if (!context.paused && !messageController.showing && eventState.eventFlags[84]) {
            eventState.eventFlags[84] = false;
            messageController.forced = true;
            messageController.showMessage(0, 5, 0, false);
        }
        // idleReady becomes true on the 40th idle frame. If activity resumes after that,
        // needsUpdate is raised and both counters reset.
        if (!mapField.scrolling && !mapField.transitioning && !messageController.showing && !context.mapScene.running
                && !eventLock && !mapField.moving && !battleUi.open && !slotCasino.open && !actionController.active) {
            if (idleFrames < 1000) {
                idleFrames++;
            }
            if (idleFrames == 40) {
                idleReady = true;
            }
        } else {
            if (idleReady) {
                needsUpdate = true;
            }
            idleFrames = 0;
            idleReady = false;
        }
        // Party member 1 counts as joined only for the duration of the menu update while the
        // player stands at a stair spot.
        if (battleUi.open) {
            boolean savedJoined = partyManager.joined[1];
            if (isAtStairs()) {
                partyManager.joined[1] = true;
            }
            battleUi.update();
            partyManager.joined[1] = savedJoined;
        } else if (slotCasino.open) {
            slotCasino.update();
        } else if (!mapField.autoMoving && flashTimer == 0 && eventCooldown == 0 && !messageController.showing
                && !context.mapScene.running && !mapField.moving && !battleUi.open && !slotCasino.open
                && !actionController.active && pendingMove) {
            pendingMove = false;
            // The probe point is the player position in pixels (cam units times 20), pushed 10
            // pixels toward the facing. Direction 0 adds to y, 1 adds to x, 2 subtracts from x,
            // and any other value subtracts from y. For camX 5, camY 7 facing 1, the probe is
            // (110, 140).
            int targetX = (int) (mapCursor.camX * 20.0F);
            int targetY = (int) (mapCursor.camY * 20.0F);
            if (mapCursor.direction == 0) {
                targetY = (int) (targetY + 10.0F);
            } else if (mapCursor.direction == 1) {
                targetX = (int) (targetX + 10.0F);
            } else if (mapCursor.direction == 2) {
                targetX = (int) (targetX - 10.0F);
            } else {
                targetY = (int) (targetY - 10.0F);
            }
            boolean interacted;
            // Outside tap mode, the facing point is tried first with mode 1. If nothing answers,
            // the player's own position is tried with mode 0. In tap mode only the second call
            // runs, and tryInteractAt hands it to handleInput.
            if (!Game2.getConfig().tapMode) {
                interacted = tryInteractAt(targetX, targetY, 1);
            } else {
                interacted = false;
            }
            if ((!interacted
                    ? !tryInteractAt((int) (mapCursor.camX * 20.0F), (int) (mapCursor.camY * 20.0F), 0)
                    : !interacted) && partyManager.onShip) {}
            needsUpdate = true;
        }
        updatePointerState();
        mapField.updateScroll();
        updateMapState();
        // NPCs and the player move only while nothing modal runs. Otherwise they are just queued
        // for drawing, so they stay visible but frozen. While the action controller is active,
        // neither happens.
        if (!mapField.transitioning && !mapField.autoMoving && !messageController.showing && !battleUi.open
                && !slotCasino.open && !actionController.active && !eventLock) {
            for (int i = 0; i < eventState.maps[mapField.mapId].npcCount; i++) {
                if (characterLoaded[i]) {
                    mapCharacters[i].update();
                }
            }
            mapCursor.update();
        } else if (!actionController.active) {
            for (int i = 0; i < eventState.maps[mapField.mapId].npcCount; i++) {
                if (characterLoaded[i]) {
                    mapCharacters[i].queueDraw();
                }
            }
            mapCursor.queueDraw();
        }
        // Both timers drop by one per frame and keep needsUpdate raised while running.
        if (flashTimer > 0) {
            flashTimer--;
            needsUpdate = true;
        }
        if (eventCooldown > 0) {
            eventCooldown--;
            needsUpdate = true;
        }
        if (!battleUi.open && !slotCasino.open && !actionController.active || needsUpdate) {
            needsUpdate = false;
            if (ready) {}
        }
        if (battleUi.open) {
            boolean savedJoined = partyManager.joined[1];
            if (isAtStairs()) {
                partyManager.joined[1] = true;
            }
            partyManager.joined[1] = savedJoined;
        }
        if (slotCasino.open) {
            slotCasino.updateAnimation();
        }
        if (idleReady) {}
        // The action controller gets its full update while a battle action runs outside the menu,
        // and its idle update when it is neither active nor enabled.
        if (actionController.active && !battleUi.open) {
            actionController.update();
        } else if (!actionController.active && !actionController.enabled) {
            actionController.updateIdle();
        }
        context.mapScene.update();
        // Sets how many message steps run this frame. Flag 137 adds 2 and an idle controller with
        // no wait adds 4; in any other case the budget is forced to 1. The loop then runs the
        // whole units and keeps the fraction, so from 0 an idle frame runs 4 steps and a busy
        // frame runs exactly 1.
        if (eventState.eventFlags[137]) {
            moveAccumulator += 2.0F;
        } else if (!actionController.active && messageController.waitFrames == 0) {
            moveAccumulator += 4.0F;
        } else {
            moveAccumulator = 1.0F;
        }
        int steps = 0;
        while (moveAccumulator >= 1.0F) {
            messageController.update(battleUi.open | slotCasino.open);
            messageController.step();
            moveAccumulator -= 1.0F;
            steps++;
        }
        // On map 1 with flag 88 set and flag 87 clear, pad input 2 or 8 is swallowed and message
        // (1, 14) is forced.
        if (mapField.mapId == 1 && eventState.eventFlags[88] && !eventState.eventFlags[87]
                && (fieldCursor.getInput() == 2 || fieldCursor.getInput() == 8)) {
            fieldCursor.resetInput();
            messageController.forced = true;
            messageController.showMessage(1, 14, 1, false);
        }
        if (mapCursor.stepCount != 0 && previousSteps != mapCursor.stepCount && !mapField.autoMoving
                && !mapField.effectActive) {
            // Runs in this order: entrance check, scripted triggers, hazard damage (only in event
            // manager mode 0), then the encounter roll.
            updateTileEffect();
            checkScriptedTriggers();
            if (Game2.getEventManager().mode == 0) {
                updateEncounters();
            }
            if (!Game2.getConfig().encountersOff && !mapField.transitioning && !mapField.autoMoving
                    && !messageController.showing && !eventLock && !battleUi.open && !slotCasino.open
                    && !actionController.active && context.mapScene.pendingCount == 0) {
                // rollEncounter returns the zone id, or -1. Ids 0 to 66 start a battle and set
                // stepCount to 4, so the next roll falls in the steps <= 4 band and cuts its rate
                // to an eighth.
                int encounter = rollEncounter(mapCursor);
                if (encounter >= 0 && encounter < 67) {
                    mapField.moving = false;
                    actionController.startBattle(encounter);
                    mapCursor.stepCount = 4;
                } else if (mapField.mapId == 0) {
                    if (partyManager.repelSteps > 0 && getTileId() != -1) {
                        if (Game2.getConfig().fastWalk) {
                            partyManager.repelSteps = Math.max(0, partyManager.repelSteps - 2);
                        } else {
                            partyManager.repelSteps--;
                        }
                        if (partyManager.repelSteps == 0) {
                            messageController.showText(Game2.getDataTables().getMessage(5, 73, 0));
                        }
                    }
                    if (partyManager.holyWaterSteps > 0 && getTileId() != -1) {
                        if (Game2.getConfig().fastWalk) {
                            partyManager.holyWaterSteps = Math.max(0, partyManager.holyWaterSteps - 2);
                        } else {
                            partyManager.holyWaterSteps--;
                        }
                        if (partyManager.holyWaterSteps == 0) {
                            messageController.showText(Game2.getDataTables().getMessage(5, 74, 0));
                        }
                    }
                }
            }
        }
    }

    /**
     * True only on map 23 with flag 3 set and flag 36 clear, and only at one of two spots: tileY
     * 432 with tileX from 96 to 120 facing direction 0, or tile (128, 448) facing direction 2.
     * Callers use it to force party member 1 to joined while the field menu runs.
     */
    public boolean isAtStairs() {
        boolean atStairs = false;
        if (!eventState.eventFlags[36] && eventState.eventFlags[3] && mapField.mapId == 23) {
            if (mapCursor.tileX >= 96 && mapCursor.tileX <= 120 && mapCursor.tileY == 432
                    && mapCursor.direction == 0) {
                atStairs = true;
            } else if (mapCursor.tileX == 128 && mapCursor.tileY == 448 && mapCursor.direction == 2) {
                atStairs = true;
            }
        }
        return atStairs;
    }

    /**
     * Advances a running map effect unless it is in its drawing phase. It then shows the pad, menu
     * button and arrow when nothing moves, talks, fights or runs events. Flags 137 or 98 hide them
     * again afterwards, so the hide wins over the show.
     */
    public void updateMapState() {
        if (mapField.effectActive && !mapField.effectDrawing) {
            mapField.updateEffect();
        }
        if (fieldCursor.getInput() == 0 && !mapField.moving && !mapField.autoMoving && !messageController.showing
                && !actionController.active && actionController.enabled && !battleUi.open && !slotCasino.open
                && !Game2.getEventManager().active && Game2.getPlayer().moveFrames <= 0 && !mapField.effectActive) {
            fieldCursor.show();
            pagedWindow.show();
            arrowSprite.show();
        }
        if (eventState.eventFlags[137] || eventState.eventFlags[98]) {
            fieldCursor.hide();
            pagedWindow.hide();
            arrowSprite.hide();
        }
    }

    /**
     * Draws a 20x20 door frame for each visible event that isEventActive accepts. doorFrame values
     * 0, 1 and 2 map to frames 0, 1 and 0, and any other value skips the icon. The frame is offset
     * by 8 columns in the door texture, so frame 1 reads from source x 180. Event coordinates are
     * scaled by 1.25 and shifted by the map offset.
     */
    public void drawEventIcons() {
        for (int i = 0; i < eventState.maps[mapField.mapId].eventCount; i++) {
            if (eventState.maps[mapField.mapId].events[i].visible && isEventActive(i)) {
                int frame = mapField.doorFrame;
                if (frame == 0 || frame == 1 || frame == 2) {
                    if (frame == 2) {
                        frame = 0;
                    }
                    Texture texture = doorTexture;
                    float x = mapField.offsetX + eventState.maps[mapField.mapId].events[i].x * 1.25F;
                    float y = mapField.offsetY + eventState.maps[mapField.mapId].events[i].y * 1.25F;
                    frame += 8;
                    SpriteRenderer.drawRegion(texture, x, y, frame * 20, 0.0F, 20.0F, 20.0F);
                }
            }
        }
    }

    /**
     * Returns true only on maps 0, 16, 24, 37 and 67 under their flag conditions, and false on
     * every other map or when the condition fails. On map 0, event 0 follows flags 27 and 52, and
     * other events stay active until storyFlags[param] is set. On map 24 the event turns inactive
     * once openedTiles[22][10] is set.
     */
    public boolean isEventActive(int eventIndex) {
        boolean active = true;
        int mapId = mapField.mapId;
        switch (mapId) {
            case 0:
                if (eventIndex == 0
                        ? !Game2.getDataTables().eventFlags[27] && Game2.getDataTables().eventFlags[52]
                        : !Game2.getDataTables().storyFlags[Game2.getDataTables().maps[mapId].events[eventIndex].param]) {
                    return active;
                }
                break;
            case 16:
                if (!Game2.getDataTables().eventFlags[33] && Game2.getDataTables().eventFlags[22]) {
                    return active;
                }
                break;
            case 24:
                if (Game2.getDataTables().eventFlags[79] && !Game2.getDataTables().eventFlags[26]) {
                    if (mapField.openedTiles[22][10]) {
                        active = false;
                    }
                    return active;
                }
                break;
            case 37:
                if (!Game2.getDataTables().eventFlags[30]) {
                    return active;
                }
                break;
            case 67:
                if (!Game2.getDataTables().storyFlags[Game2.getDataTables().maps[mapId].events[eventIndex].param]) {
                    return active;
                }
                break;
            default:
                break;
        }
        return false;
    }

    public void onIdle(int mode) {}

    /**
     * Applies per-step terrain damage to each living member in the three formation slots, based on
     * two tile samples under that member. It then handles the barrier, protective equipment,
     * poison ticks, knock-outs and the hit tint. Nothing happens while moving, talking, in a menu,
     * on a ship or with flag 36 set.
     */
    public void updateEncounters() {
        activeSlots[0] = 0;
        activeSlots[1] = 0;
        activeSlots[2] = 0;
        if (!mapField.autoMoving && !mapField.effectActive && !messageController.showing && !eventLock
                && !mapField.moving && !battleUi.open && !actionController.active && !eventState.eventFlags[36]
                && !partyManager.onShip) {
            int damaged = 0;
            int poisonTick = 0;
            int barrierHit = 0;
            int memberDown = 0;
            tintMode = 0;
            for (int slot = 0; slot < 3; slot++) {
                activeSlots[slot] = partyManager.getMember(slot);
            }
            for (int slot = 0; slot < 3; slot++) {
                int member = activeSlots[slot];
                if (member >= 0 && (partyManager.joined[member] && partyManager.hp[member] > 0)) {
                    int onHazard = 0;
                    // Positions are converted from pixels to tile units and snapped down to half
                    // tiles. For example, x 250 becomes 12.5, and floor(25) * 0.5 keeps 12.5. Slot
                    // 0 uses the lead position, and slots 1 and 2 replace it with their own.
                    double leadX = mapCursor.memberPositions[0].x / 20.0F;
                    double leadY = mapCursor.memberPositions[0].y / 20.0F;
                    double tileX = 0.5 * Math.floor(leadX * 2.0);
                    double tileY = Math.floor(2.0 * leadY) * 0.5;
                    if (slot != 0) {
                        if (slot == 1) {
                            double memberX = mapCursor.memberPositions[1].x / 20.0F;
                            double memberY = mapCursor.memberPositions[1].y / 20.0F;
                            tileX = 0.5 * Math.floor(memberX * 2.0);
                            tileY = Math.floor(2.0 * memberY) * 0.5;
                        } else if (slot == 2) {
                            double memberX = mapCursor.memberPositions[2].x / 20.0F;
                            double memberY = mapCursor.memberPositions[2].y / 20.0F;
                            tileX = 0.5 * Math.floor(memberX * 2.0);
                            tileY = Math.floor(2.0 * memberY) * 0.5;
                        } else {
                            tileY = 0.0;
                            tileX = 0.0;
                        }
                    }
                    int heavyDamage;
                    int swamp;
                    int poison;
                    int severeDamage;
                    // On map 0, terrain 5 at either sample counts as a swamp-type hazard. The
                    // samples are (int)tileX, (int)(tileY + 0.5) and (int)(tileX + 0.5),
                    // (int)(tileY + 0.5); for (12.5, 7.0) they are (12, 7) and (13, 7).
                    if (mapField.mapId == 0) {
                        if (mapField.getTerrain((int) tileX, (int) (0.5 + tileY)) != 5
                                && mapField.getTerrain((int) (tileX + 0.5), (int) (tileY + 0.5)) != 5) {
                            severeDamage = 0;
                            heavyDamage = 0;
                            poison = 0;
                            swamp = 0;
                        } else {
                            onHazard = 1;
                            heavyDamage = 0;
                            swamp = 1;
                            poison = 0;
                            severeDamage = 0;
                        }
                    } else {
                        // On other maps, tile 311 is a poison tile on maps 105 to 115 and a
                        // swamp-type tile elsewhere. Tiles 344 to 349 and 360 to 365 are also
                        // swamp-type.
                        int tileA = mapField.getTileIndex((int) tileX, (int) (0.5 + tileY));
                        int tileB = mapField.getTileIndex((int) (tileX + 0.5), (int) (tileY + 0.5));
                        if (mapField.mapId >= 105 && mapField.mapId <= 115 && (tileA == 311 || tileB == 311)) {
                            poison = 1;
                            onHazard = 1;
                            swamp = 0;
                        } else if (tileA != 311 && tileB != 311 && (tileA < 344 || tileA > 349)
                                && (tileB < 344 || tileB > 349) && (tileA < 360 || tileA > 365)
                                && (tileB < 360 || tileB > 365)) {
                            onHazard = 0;
                            poison = 0;
                            swamp = 0;
                        } else {
                            onHazard = 1;
                            swamp = 1;
                            poison = 0;
                        }
                        // Tileset-specific tiles override or add to that: tileset 36 makes tile 36
                        // heavy; tileset 37 makes 55 heavy and 54 severe; tileset 39 makes 95
                        // poison; and tileset 38 marks several tiles as swamp-type, 223 as heavy
                        // and 222 as severe.
                        if (DataTables.mapInfos[mapField.mapId].tileset == 36) {
                            if (tileA == 36 || tileB == 36) {
                                onHazard = 1;
                                severeDamage = 0;
                                heavyDamage = 1;
                            } else {
                                severeDamage = 0;
                                heavyDamage = 0;
                            }
                        } else if (DataTables.mapInfos[mapField.mapId].tileset == 37) {
                            if (tileA == 55 || tileB == 55) {
                                onHazard = 1;
                                severeDamage = 0;
                                heavyDamage = 1;
                            } else if (tileA == 54 || tileB == 54) {
                                onHazard = 1;
                                severeDamage = 1;
                                heavyDamage = 0;
                            } else {
                                severeDamage = 0;
                                heavyDamage = 0;
                            }
                        } else if (DataTables.mapInfos[mapField.mapId].tileset == 39) {
                            if (tileA == 95 || tileB == 95) {
                                onHazard = 1;
                                poison = 1;
                                severeDamage = 0;
                                heavyDamage = 0;
                            } else {
                                severeDamage = 0;
                                heavyDamage = 0;
                            }
                        } else if (DataTables.mapInfos[mapField.mapId].tileset == 38) {
                            if (tileA >= 1 && tileA <= 3 || tileB >= 1 && tileB <= 3 || tileA == 17 || tileB == 17
                                    || tileA == 19 || tileB == 19 || tileA >= 33 && tileA <= 35
                                    || tileB >= 33 && tileB <= 35 || tileA == 130 || tileB == 130) {
                                onHazard = 1;
                                swamp = 1;
                                severeDamage = 0;
                                heavyDamage = 0;
                            } else if (tileA == 223 || tileB == 223) {
                                onHazard = 1;
                                severeDamage = 0;
                                heavyDamage = 1;
                            } else if (tileA == 222 || tileB == 222) {
                                onHazard = 1;
                                severeDamage = 1;
                                heavyDamage = 0;
                            } else {
                                severeDamage = 0;
                                heavyDamage = 0;
                            }
                        } else {
                            severeDamage = 0;
                            heavyDamage = 0;
                        }
                    }
                    // With no hazard under the member and no poison, the step counter is reset, so
                    // the next light hazard step deals damage at once.
                    if (onHazard == 0 && !partyManager.poisoned[member]) {
                        actionCounters[slot] = 0;
                    } else {
                        // An active barrier cancels all hazard damage and sets state 2 when a
                        // hazard was touched. Equipment 26 also cancels it all, while equipment 25
                        // cancels only the poison tile. The poisoned-status tick below still
                        // applies in each case.
                        if (partyManager.barrierState != 0) {
                            if (onHazard != 0) {
                                barrierHit = 1;
                                partyManager.barrierState = 2;
                            }
                            severeDamage = 0;
                            heavyDamage = 0;
                            poison = 0;
                            swamp = 0;
                        } else if (partyManager.hasEquipped(member, 26)) {
                            swamp = 0;
                            poison = 0;
                            heavyDamage = 0;
                            severeDamage = 0;
                        } else if (poison != 0 && partyManager.hasEquipped(member, 25)) {
                            poison = 0;
                        }
                        // Severe tiles deal 30 and heavy tiles 14, both with tintMode 2.
                        // Swamp-type and poison tiles deal 1 on every even counter value, and a
                        // poison tile also selects tintMode 1.
                        int damage;
                        if (severeDamage != 0) {
                            damage = 30;
                            tintMode = 2;
                        } else if (heavyDamage != 0) {
                            damage = 14;
                            tintMode = 2;
                        } else if (poison == 0 && swamp == 0) {
                            damage = 0;
                        } else {
                            // light hazards hurt on every other step
                            if ((actionCounters[slot] & 1) == 0) {
                                damage = 1;
                                if (poison != 0) {
                                    tintMode = 1;
                                }
                            } else {
                                damage = 0;
                            }
                            actionCounters[slot]++;
                            // With fastWalk the counter goes back to 0 after each step, so every
                            // step lands on an even value and deals damage.
                            if (Game2.getConfig().fastWalk) {
                                actionCounters[slot] = 0;
                            }
                        }
                        // A poisoned member on a map whose attributes have bit 0x10 adds one
                        // damage when animCounter % 4 is 0 with fastWalk, or when its low three
                        // bits are 7 without it. Since animCounter rises once per call, that is
                        // every fourth or every eighth counted step.
                        if (Game2.getConfig().fastWalk) {
                            if (partyManager.poisoned[member]
                                    && (DataTables.mapInfos[mapField.mapId].attributes & 0x10) != 0) {
                                poisonTick = 1;
                                if (animCounter % 4 == 0) {
                                    damage++;
                                    poisonTick = 1;
                                }
                            }
                        } else if (partyManager.poisoned[member]
                                && (DataTables.mapInfos[mapField.mapId].attributes & 0x10) != 0) {
                            poisonTick = 1;
                            if ((animCounter & 7) == 7) {
                                damage++;
                                poisonTick = 1;
                            }
                        }
                        // A member reduced to 0 HP raises flag 91, 92 or 93 for member 0, 1 or 2,
                        // but only when the party has more than one member. Any member index above
                        // 1 takes flag 93.
                        if (damage > 0) {
                            partyManager.damage(member, damage);
                            damaged = 1;
                            if (partyManager.hp[member] == 0) {
                                if (partyManager.getMemberCount() > 1) {
                                    if (member == 0) {
                                        eventState.eventFlags[91] = true;
                                    } else if (member == 1) {
                                        eventState.eventFlags[92] = true;
                                    } else {
                                        eventState.eventFlags[93] = true;
                                    }
                                }
                                memberDown = 1;
                            }
                        }
                    }
                }
            }
            if (poisonTick != 0) {
                animCounter++;
            }
            // barrierState 2 returns to 0 after a step on which no protected member touched a
            // hazard.
            if (barrierHit == 0 && partyManager.barrierState == 2) {
                partyManager.barrierState = 0;
            }
            // After any damage the living members are counted. If someone fell, flag 90 is raised
            // when nobody is left, and damage script 4 runs on maps of category 38, script 1 on
            // others. The cooldown of 4 frames then drives the tint and the pause.
            if (damaged != 0) {
                int aliveCount = 0;
                for (int member = 0; member < 3; member++) {
                    if (partyManager.joined[member] && partyManager.hp[member] > 0) {
                        aliveCount++;
                    }
                }
                if (memberDown != 0) {
                    if (aliveCount == 0) {
                        eventState.eventFlags[90] = true;
                    }
                    int scriptId = DataTables.mapInfos[mapField.mapId].category == 38 ? 4 : 1;
                    context.mapScene.start(eventState.damageScripts, scriptId, 0);
                }
                eventCooldown = 4;
                context.soundPlayer.playEffect(39, 5);
            }
        }
    }

    /**
     * Starts one of the current map's event scripts when the player stands on particular tiles
     * while particular flags hold. Each branch checks one map id, its flags and a tile coordinate
     * or range. Nothing runs while movement, messages, scripts or any modal screen is active.
     */
    public void checkScriptedTriggers() {
        int tileX = mapCursor.tileX;
        int tileY = mapCursor.tileY;
        if (!mapField.autoMoving && !messageController.showing && !context.mapScene.running && !mapField.moving
                && !battleUi.open && !slotCasino.open && !actionController.active) {
            if (mapField.mapId == 1) {
                if (!eventState.eventFlags[88] || eventState.eventFlags[87]) {
                    // On map 1 these triggers wait until flag 88 is clear or flag 87 is set. That
                    // matches the state in which updateEvents swallows pad input 2 and 8.
                    if (!eventState.eventFlags[138] && tileX >= 240 && tileX <= 272 && tileY == 288) {
                        context.mapScene.start(eventState.eventScripts, mapField.mapId, 2, 0);
                    } else if (eventState.eventFlags[36] && eventState.eventFlags[3] && tileX >= 240 && tileX <= 272
                            && tileY == 144) {
                        context.mapScene.start(eventState.eventScripts, mapField.mapId, 1, 0);
                    }
                }
            } else if (mapField.mapId == 2) {
                if (eventState.eventFlags[36] && !eventState.eventFlags[97] && tileX == 112 && tileY == 160) {
                    context.mapScene.start(eventState.eventScripts, mapField.mapId, 1, 0);
                }
            } else if (mapField.mapId == 3) {
                if (!eventState.eventFlags[36] && !eventState.eventFlags[79] && tileX == 96 && tileY == 64) {
                    context.mapScene.start(eventState.eventScripts, mapField.mapId, 1, 0);
                }
            } else if (mapField.mapId == 17) {
                if (!eventState.eventFlags[6] && tileX == 96 && tileY == 176) {
                    context.mapScene.start(eventState.eventScripts, mapField.mapId, 1, 0);
                }
            } else if (mapField.mapId == 79) {
                if (!eventState.eventFlags[31]) {
                    if (!eventState.eventFlags[61] && tileX >= 176 && tileX <= 192 && tileY == 64) {
                        context.mapScene.start(eventState.eventScripts, mapField.mapId, 1, 0);
                    } else if (eventState.eventFlags[62] && !eventState.eventFlags[63] && tileX == 128
                            && tileY >= 224 && tileY <= 320) {
                        context.mapScene.start(eventState.eventScripts, mapField.mapId, 3, 0);
                    }
                }
            } else if (mapField.mapId == 78) {
                if (eventState.eventFlags[63] && !eventState.eventFlags[64] && tileX == 112 && tileY >= 416
                        && tileY <= 512) {
                    context.mapScene.start(eventState.eventScripts, mapField.mapId, 1, 0);
                }
            } else if (mapField.mapId == 77) {
                if (eventState.eventFlags[64] && !eventState.eventFlags[65] && tileX >= 432 && tileX <= 456
                        && tileY == 336) {
                    context.mapScene.start(eventState.eventScripts, mapField.mapId, 1, 0);
                }
            } else if (mapField.mapId == 76) {
                if (eventState.eventFlags[65] && !eventState.eventFlags[66] && tileX >= 432 && tileX <= 456
                        && tileY == 320) {
                    context.mapScene.start(eventState.eventScripts, mapField.mapId, 1, 0);
                }
            } else if (mapField.mapId == 75) {
                if (eventState.eventFlags[66] && !eventState.eventFlags[67] && tileX == 384 && tileY >= 480
                        && tileY <= 512) {
                    context.mapScene.start(eventState.eventScripts, mapField.mapId, 1, 0);
                }
            } else if (mapField.mapId == 12) {
                if (!eventState.eventFlags[17] && eventState.eventFlags[79] && tileX >= 224 && tileX <= 320
                        && tileY == 240) {
                    context.mapScene.start(eventState.eventScripts, mapField.mapId, 1, 0);
                }
            } else if (mapField.mapId == 114) {
                if (!eventState.eventFlags[28] && tileX >= 288 && tileX <= 352 && tileY == 240) {
                    context.mapScene.start(eventState.eventScripts, mapField.mapId, 1, 0);
                }
            } else if (mapField.mapId == 49) {
                if (eventState.eventFlags[33] && eventState.eventFlags[34] && eventState.eventFlags[32]
                        && eventState.eventFlags[30] && eventState.eventFlags[31] && !eventState.eventFlags[79]
                        && tileX == 128 && tileY == 128) {
                    context.mapScene.start(eventState.eventScripts, mapField.mapId, 1, 0);
                }
            } else if (mapField.mapId == 137) {
                if (!eventState.eventFlags[46] && tileX == 160 && tileY >= 160 && tileY <= 176) {
                    context.mapScene.start(eventState.eventScripts, mapField.mapId, 1, 0);
                }
            } else if (mapField.mapId == 138) {
                if (!eventState.eventFlags[47] && tileX >= 80 && tileX <= 96 && tileY == 64) {
                    context.mapScene.start(eventState.eventScripts, mapField.mapId, 1, 0);
                }
            } else if (mapField.mapId == 139) {
                if (!eventState.eventFlags[48] && tileX == 336 && tileY >= 64 && tileY <= 80) {
                    context.mapScene.start(eventState.eventScripts, mapField.mapId, 1, 0);
                }
            } else if (mapField.mapId == 140 && !eventState.eventFlags[36] && eventState.eventFlags[79]
                    && !eventState.eventFlags[80]) {
                if (tileX == 144 && tileY == 160) {
                    if (mapCharacters[1].state != 0) {
                        context.soundPlayer.stopEffects();
                        context.soundPlayer.playEffect(65, 5);
                        mapCharacters[1].state = 0;
                        mapCharacters[2].state = 0;
                        flashTimer = 4;
                        mapCursor.idleTimer = 10;
                    }
                } else if (tileX >= 152 && tileX <= 168 && tileY == 160) {
                    if (mapCharacters[3].state != 0) {
                        context.soundPlayer.stopEffects();
                        context.soundPlayer.playEffect(65, 5);
                        mapCharacters[3].state = 0;
                        flashTimer = 4;
                        mapCursor.idleTimer = 10;
                    }
                } else if (tileX == 176 && tileY == 160 && mapCharacters[4].state != 0) {
                    context.soundPlayer.stopEffects();
                    context.soundPlayer.playEffect(65, 5);
                    mapCharacters[4].state = 0;
                    mapCharacters[5].state = 0;
                    flashTimer = 4;
                    mapCursor.idleTimer = 10;
                }
                if (mapCharacters[1].state == 0 && mapCharacters[3].state == 0 && mapCharacters[4].state == 0) {
                    eventState.eventFlags[80] = true;
                    context.mapScene.start(eventState.eventScripts, mapField.mapId, 2, 0);
                }
            }
        }
    }

    /**
     * Sets the pad highlight when something interactive lies at the facing probe or, failing that,
     * at the player's own position. It uses isBlocked, which makes the same checks as
     * tryInteractAt without acting. Here the position is tileX and tileY scaled by 1.25, not camX
     * and camY times 20.
     */
    public void updatePointerState() {
        int targetX = (int) (mapCursor.tileX * 1.25F);
        int targetY = (int) (mapCursor.tileY * 1.25F);
        if (mapCursor.direction == 0) {
            targetY = (int) (targetY + 10.0F);
        } else if (mapCursor.direction == 1) {
            targetX = (int) (targetX + 10.0F);
        } else if (mapCursor.direction == 2) {
            targetX = (int) (targetX - 10.0F);
        } else {
            targetY = (int) (targetY - 10.0F);
        }
        boolean facingTarget;
        if (!Game2.getConfig().tapMode) {
            facingTarget = isBlocked(targetX, targetY, 1);
        } else {
            facingTarget = false;
        }
        boolean highlight = !facingTarget
                ? isBlocked((int) (mapCursor.tileX * 1.25F), (int) (mapCursor.tileY * 1.25F), 0)
                : facingTarget;
        fieldCursor.setHighlight(highlight);
    }

    /**
     * When the cursor stands on an entrance, this records warp points, the last port and
     * destination flags, then resets the step count, poison ticks and cooldown. lastTile is set to
     * the result either way, so the next step compares against it.
     */
    public void updateTileEffect() {
        int entrance = mapField.checkEntrance(mapCursor.camX, mapCursor.camY, 1);
        if (entrance != 0) {
            int destination = eventState.maps[mapField.mapId].entrances[mapField.entranceIndex].destination;
            // Skipped while lastTile is non-negative and the destination equals that of the
            // entrance recorded by lastMapId and lastEventIndex. This keeps the same entrance from
            // being handled again on following steps.
            if (lastTile >= 0 && eventState.maps[lastMapId].entrances[lastEventIndex].destination == destination) {
                return;
            }
            lastEventIndex = mapField.entranceIndex;
            lastMapId = mapField.mapId;
            if (destination >= 0) {
                // From map 0, each known destination sets its warp point. For destinations 92 and
                // 141, the exact camX 2224 or camY 976 chooses between two points.
                if (mapField.mapId == 0) {
                    if (destination == 51) {
                        partyManager.warpPoint = 0;
                    } else if (destination == 59) {
                        partyManager.warpPoint = 1;
                    } else if (destination == 65) {
                        partyManager.warpPoint = 2;
                    } else if (destination == 81) {
                        partyManager.warpPoint = 4;
                    } else if (destination == 88) {
                        partyManager.warpPoint = 5;
                    } else if (destination == 90) {
                        partyManager.warpPoint = 6;
                    } else if (destination == 92) {
                        if (mapCursor.camX == 2224.0F) {
                            partyManager.warpPoint = 8;
                        } else {
                            partyManager.warpPoint = 9;
                        }
                    } else if (destination == 105) {
                        partyManager.warpPoint = 11;
                    } else if (destination == 117) {
                        partyManager.warpPoint = 12;
                    } else if (destination == 133) {
                        partyManager.warpPoint = 13;
                    } else if (destination == 141) {
                        if (mapCursor.camY == 976.0F) {
                            partyManager.warpPoint = 15;
                        } else {
                            partyManager.warpPoint = 16;
                        }
                    }
                } else if (mapField.mapId == 72 && destination == 73) {
                    partyManager.warpPoint = 3;
                } else if (mapField.mapId == 30 && destination == 92) {
                    partyManager.warpPoint = 7;
                } else if (mapField.mapId == 93 && destination == 94) {
                    partyManager.warpPoint = 10;
                } else if (mapField.mapId == 134 && destination == 135) {
                    partyManager.warpPoint = 14;
                }
                // Arriving by ship also records the destination as the last port.
                if (partyManager.onShip) {
                    partyManager.lastPort = destination;
                }
            } else {
                entrance = destination;
            }
            if (mapField.mapId == 1 && entrance == 0) {
                eventState.eventFlags[1] = true;
                eventState.eventFlags[88] = false;
            }
            // Destinations 4 to 27 and 50 each raise one flag between 68 and 78. Several
            // destinations share a flag, for example 19 to 22 all raise flag 73.
            switch (eventState.maps[mapField.mapId].entrances[mapField.entranceIndex].destination) {
                case 4:
                case 5:
                    eventState.eventFlags[69] = true;
                    break;
                case 9:
                case 10:
                case 11:
                    eventState.eventFlags[72] = true;
                    break;
                case 12:
                    eventState.eventFlags[75] = true;
                    break;
                case 13:
                case 14:
                    eventState.eventFlags[68] = true;
                    break;
                case 15:
                case 16:
                    eventState.eventFlags[70] = true;
                    break;
                case 17:
                case 18:
                    eventState.eventFlags[71] = true;
                    break;
                case 19:
                case 20:
                case 21:
                case 22:
                    eventState.eventFlags[73] = true;
                    break;
                case 23:
                    eventState.eventFlags[74] = true;
                    break;
                case 24:
                case 25:
                    eventState.eventFlags[76] = true;
                    break;
                case 26:
                case 27:
                    eventState.eventFlags[77] = true;
                    break;
                case 50:
                    eventState.eventFlags[78] = true;
                    break;
                default:
                    break;
            }
            // Entering resets the step count, so the encounter roll restarts in its lowest-rate
            // band, and it clears the poison tick counter and the cooldown.
            mapCursor.stepCount = 0;
            animCounter = 0;
            eventCooldown = 0;
        }
        lastTile = entrance;
    }

    /**
     * Outside tap mode, performs the first interaction found at (x, y) in this order: NPC, chest,
     * door opened with a held key, event. In tap mode it hands the call to handleInput instead.
     * Returns true when something happened or a locked-door message was shown.
     */
    public boolean tryInteractAt(int x, int y, int mode) {
        if (!Game2.getConfig().tapMode) {
            for (int i = 0; i < eventState.maps[mapField.mapId].npcCount; i++) {
                if (mapCharacters[i].contains(x, y)) {
                    eventState.talkTo(eventState.maps[mapField.mapId].npcs[i], mapCursor, mapCharacters[i]);
                    return true;
                }
            }
            for (int i = 0; i < eventState.maps[mapField.mapId].chestCount; i++) {
                if (eventState.isChestAt(eventState.maps[mapField.mapId].chests[i], x, y)) {
                    eventState.openChest(eventState.maps[mapField.mapId].chests[i]);
                    return true;
                }
            }
            int lockedDoorFound = 0;
            for (int i = 0; i < eventState.maps[mapField.mapId].doorCount; i++) {
                if (eventState.isDoorAt(eventState.maps[mapField.mapId].doors[i], x, y)) {
                    int keyType = eventState.maps[mapField.mapId].doors[i].keyType;
                    // Key types 0, 3, 4, 5 and 6 need item 49, type 2 needs item 50, and type 1
                    // needs item 51. Any other door is only remembered as locked.
                    if ((keyType == 0 || keyType == 3 || keyType == 4 || keyType == 5 || keyType == 6)
                            && partyManager.findItem(49) >= 0 || keyType == 2 && partyManager.findItem(50) >= 0
                            || keyType == 1 && partyManager.findItem(51) >= 0) {
                        eventState.openDoor(eventState.maps[mapField.mapId].doors[i]);
                        return true;
                    }
                    // The scan carries on after a locked door, so an event at the same spot can
                    // still run.
                    lockedDoorFound = 1;
                }
            }
            for (int i = 0; i < eventState.maps[mapField.mapId].eventCount; i++) {
                if (eventState.isEventAt(eventState.maps[mapField.mapId].events[i], mapCursor.direction, x, y, mode)) {
                    int attributes = eventState.maps[mapField.mapId].events[i].attributes;
                    if ((attributes & 0x40) != 0) {
                        // the event talks to an NPC standing further away
                        int distance = eventState.maps[mapField.mapId].events[i].param;
                        // The reach point is param scaled by 1.25 along the look direction. For
                        // example, param 16 facing 1 moves x by 20 pixels.
                        mapCursor.lookDirection = mapCursor.direction;
                        int reachY;
                        if (mapCursor.lookDirection == 3) {
                            reachY = (int) (y - distance * 1.25F);
                        } else {
                            reachY = y;
                        }
                        if (mapCursor.lookDirection == 0) {
                            reachY = (int) (reachY + distance * 1.25F);
                        }
                        int reachX;
                        if (mapCursor.lookDirection == 2) {
                            reachX = (int) (x - distance * 1.25F);
                        } else {
                            reachX = x;
                        }
                        if (mapCursor.lookDirection == 1) {
                            reachX = (int) (reachX + distance * 1.25F);
                        }
                        for (int npc = 0; npc < eventState.maps[mapField.mapId].npcCount; npc++) {
                            if (mapCharacters[npc].contains(reachX, reachY)) {
                                eventState.talkTo(eventState.maps[mapField.mapId].npcs[npc], mapCursor,
                                        mapCharacters[npc]);
                                return true;
                            }
                        }
                        continue;
                    }
                    // Events with neither bit 0x400 nor bit 0x800 run directly.
                    if ((attributes & 0x400) == 0 && (attributes & 0x800) == 0) {
                        eventState.runEvent(eventState.maps[mapField.mapId].events[i]);
                        return true;
                    }
                    // Other events look one fixed reach of 16 * 1.25 = 20 pixels ahead for an NPC.
                    // If several match, the last one found is used.
                    mapCursor.lookDirection = mapCursor.direction;
                    int reachY;
                    if (mapCursor.lookDirection == 3) {
                        reachY = (int) (y - 16 * 1.25F);
                    } else {
                        reachY = y;
                    }
                    if (mapCursor.lookDirection == 0) {
                        reachY = (int) (reachY + 16 * 1.25F);
                    }
                    int reachX;
                    if (mapCursor.lookDirection == 2) {
                        reachX = (int) (x - 16 * 1.25F);
                    } else {
                        reachX = x;
                    }
                    if (mapCursor.lookDirection == 1) {
                        reachX = (int) (reachX + 16 * 1.25F);
                    }
                    int foundNpc = -1;
                    for (int npc = 0; npc < eventState.maps[mapField.mapId].npcCount; npc++) {
                        if (mapCharacters[npc].contains(reachX, reachY)) {
                            foundNpc = npc;
                        }
                    }
                    // Acts only when a locked door was also found at the probe: with bit 0x800 it
                    // talks to the NPC, otherwise the event runs.
                    if (foundNpc != -1) {
                        for (int door = 0; door < eventState.maps[mapField.mapId].doorCount; door++) {
                            if (lockedDoorFound != 0) {
                                if ((attributes & 0x800) != 0) {
                                    eventState.talkTo(eventState.maps[mapField.mapId].npcs[foundNpc], mapCursor,
                                            mapCharacters[foundNpc]);
                                } else {
                                    eventState.runEvent(eventState.maps[mapField.mapId].events[i]);
                                }
                                return true;
                            }
                        }
                    }
                }
            }
            // The locked-door text is message 76 if the party holds any of items 49, 50 or 51, and
            // 75 otherwise, followed by languageCode.
            if (lockedDoorFound != 0) {
                int messageId = partyManager.findItem(49) >= 0 || partyManager.findItem(50) >= 0
                        || partyManager.findItem(51) >= 0 ? 76 : 75;
                Game2.getMessageBox().show(Game2.getTextTable().getMessage(5, messageId, 0) + "<141E<13");
                return true;
            }
            return false;
        }
        return handleInput(x, y, mode, false);
    }

    /**
     * Mirrors tryInteractAt but only reports whether something interactive is at (x, y), including
     * a locked door, without acting. In tap mode it asks handleInput in preview mode, which moves
     * the cursor target instead of acting.
     */
    public boolean isBlocked(int x, int y, int mode) {
        if (!Game2.getConfig().tapMode) {
            for (int i = 0; i < eventState.maps[mapField.mapId].npcCount; i++) {
                if (mapCharacters[i].contains(x, y)) {
                    return true;
                }
            }
            for (int i = 0; i < eventState.maps[mapField.mapId].chestCount; i++) {
                if (eventState.isChestAt(eventState.maps[mapField.mapId].chests[i], x, y)) {
                    return true;
                }
            }
            int lockedDoorFound = 0;
            for (int i = 0; i < eventState.maps[mapField.mapId].doorCount; i++) {
                if (eventState.isDoorAt(eventState.maps[mapField.mapId].doors[i], x, y)) {
                    int keyType = eventState.maps[mapField.mapId].doors[i].keyType;
                    if ((keyType == 0 || keyType == 3 || keyType == 4 || keyType == 5 || keyType == 6)
                            && partyManager.findItem(49) >= 0 || keyType == 2 && partyManager.findItem(50) >= 0
                            || keyType == 1 && partyManager.findItem(51) >= 0) {
                        return true;
                    }
                    lockedDoorFound = 1;
                }
            }
            for (int i = 0; i < eventState.maps[mapField.mapId].eventCount; i++) {
                if (eventState.isEventAt(eventState.maps[mapField.mapId].events[i], mapCursor.direction, x, y, mode)) {
                    int attributes = eventState.maps[mapField.mapId].events[i].attributes;
                    if ((attributes & 0x40) != 0) {
                        int distance = eventState.maps[mapField.mapId].events[i].param;
                        mapCursor.lookDirection = mapCursor.direction;
                        int reachY;
                        if (mapCursor.lookDirection == 3) {
                            reachY = (int) (y - distance * 1.25F);
                        } else {
                            reachY = y;
                        }
                        if (mapCursor.lookDirection == 0) {
                            reachY = (int) (reachY + distance * 1.25F);
                        }
                        int reachX;
                        if (mapCursor.lookDirection == 2) {
                            reachX = (int) (x - distance * 1.25F);
                        } else {
                            reachX = x;
                        }
                        if (mapCursor.lookDirection == 1) {
                            reachX = (int) (reachX + distance * 1.25F);
                        }
                        for (int npc = 0; npc < eventState.maps[mapField.mapId].npcCount; npc++) {
                            if (mapCharacters[npc].contains(reachX, reachY)) {
                                return true;
                            }
                        }
                        continue;
                    }
                    if ((attributes & 0x400) == 0 && (attributes & 0x800) == 0) {
                        return true;
                    }
                    int reachY;
                    if (mapCursor.lookDirection == 3) {
                        reachY = (int) (y - 16 * 1.25F);
                    } else {
                        reachY = y;
                    }
                    if (mapCursor.lookDirection == 0) {
                        reachY = (int) (reachY + 16 * 1.25F);
                    }
                    int reachX;
                    if (mapCursor.lookDirection == 2) {
                        reachX = (int) (x - 16 * 1.25F);
                    } else {
                        reachX = x;
                    }
                    if (mapCursor.lookDirection == 1) {
                        reachX = (int) (reachX + 16 * 1.25F);
                    }
                    int foundNpc = -1;
                    for (int npc = 0; npc < eventState.maps[mapField.mapId].npcCount; npc++) {
                        if (mapCharacters[npc].contains(reachX, reachY)) {
                            foundNpc = npc;
                        }
                    }
                    if (foundNpc != -1) {
                        for (int door = 0; door < eventState.maps[mapField.mapId].doorCount; door++) {
                            if (lockedDoorFound != 0) {
                                return true;
                            }
                        }
                    }
                }
            }
            if (lockedDoorFound != 0) {
                if (partyManager.findItem(49) < 0 && partyManager.findItem(50) < 0
                        && partyManager.findItem(51) >= 0) {}
                return true;
            }
            return false;
        }
        return handleInput(x, y, mode, true);
    }

    /**
     * Returns the encounter zone under the player, or 51 by default. On map 0, camX and camY + 2
     * are divided into 16-pixel blocks, and the low four bits of each index a 16x16 table. camX
     * 250, camY 100 gives blocks (15, 6) and index 15 + 6 * 16 = 111. Other maps use one zone per
     * map.
     */
    public int getTileId() {
        int zone = 51;
        if (mapField.mapId == 0) {
            int posX = (int) mapCursor.camX;
            int posY = (int) mapCursor.camY + 2;
            int blockX = posX / 16;
            int blockY = posY / 16;
            int cellX = blockX & 0xf;
            int cellY = blockY & 0xf;
            if (!partyManager.onShip) {
                int landZone = DataTables.encounterZones[0][cellX + cellY * 16];
                // On land the table zone is used unless the tile is restricted. Zones 50 and 51
                // are used even then.
                if (!mapField.isRestrictedTile((int) mapCursor.camX, (int) mapCursor.camY) || landZone == 50
                        || landZone == 51) {
                    zone = landZone;
                }
            } else {
                // At sea the second table is shifted up by 64, and a result of exactly 64 becomes
                // 65.
                zone = DataTables.encounterZones[1][cellX + cellY * 16] + 64;
                if (zone == 64) {
                    zone++;
                }
            }
        } else {
            zone = DataTables.mapZones[mapField.mapId];
        }
        return zone;
    }

    /**
     * Returns the zone id as the encounter when a random roll passes, or -1. The chance grows with
     * steps since the last battle or entrance and is cut right after one. The steps are capped at
     * 250.
     */
    public int rollEncounter(MapCursor cursor) {
        int result = -1;
        int steps = cursor.stepCount;
        if (steps > 250) {
            steps = 250;
        }
        // Rolls only with steps counted, flag 36 clear, flag 1 set and the event manager in mode
        // 0.
        if (steps != 0 && !eventState.eventFlags[36] && eventState.eventFlags[1]
                && Game2.getEventManager().mode == 0) {
            if (mapField.mapId == 0) {
                int posX = (int) cursor.camX;
                int posY = (int) cursor.camY;
                // On map 0 only terrain values 1 to 8 (low four bits) can produce encounters.
                // Other maps use the rate at index 0.
                int terrain = mapField.getTerrain(posX, posY) & 0xf;
                if (terrain <= 0 || terrain > 8) {
                    return result;
                }
                encounterRate = DataTables.terrainRates[terrain];
            } else {
                encounterRate = DataTables.terrainRates[0];
            }
            // The interval is taken from the base rate before any scaling. A rate of 32 gives an
            // interval of 8.
            int interval = 256 / encounterRate;
            int zone = getTileId();
            if (zone >= 0) {
                if (zone == 0) {
                    encounterRate /= 2;
                }
                // Rolls when no repel and no holy water is active, or when the zone level plus 4
                // reaches the lead member's level, in which case the repels do not help.
                if (partyManager.repelSteps == 0 && partyManager.holyWaterSteps == 0
                        || DataTables.zoneLevels[zone] + 4 >= partyManager.levels[0]) {
                    // Worked example with a base rate of 32, interval 8. At 20 steps there is no
                    // early cut; 20 is over 16 but not over 24, so the rate doubles to 64, and a
                    // roll from 0 to 254 below 128 fights. At 3 steps the rate becomes 32 / 8 = 4,
                    // then 4 * 3 / 4 = 3, so only rolls below 6 fight.
                    if (steps <= 4) {
                        encounterRate /= 8;
                    } else if (steps <= 8) {
                        encounterRate /= 4;
                    } else if (steps <= 12) {
                        encounterRate /= 2;
                    }
                    if (steps > interval * 3) {
                        encounterRate *= 4;
                    } else if (steps > interval * 2) {
                        encounterRate *= 2;
                    } else if (steps > interval) {
                        encounterRate = encounterRate * 3 / 2;
                    } else {
                        encounterRate = encounterRate * 3 / 4;
                    }
                    encounterRoll = SLFunc.random(0, 254);
                    if (encounterRate * 2 > encounterRoll) {
                        result = zone;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Refreshes the music only. updateBgm with no force changes the track only when the chosen one
     * is not already loaded.
     */
    public void updateMapIcon() {
        updateBgm(false, false);
    }

    /**
     * Picks the field music and starts or switches to it. With flag 139 set, nothing plays. On map
     * 0 the ship has its own track, and away from towns the track depends on whether three members
     * are in the party; near towns the default 7 stays. Other maps take their track from mapInfos.
     * If the current channel holds no track, the music is started; otherwise it is changed.
     */
    public void updateBgm(boolean force, boolean fade) {
        int track = 7;
        if (!eventState.eventFlags[139]) {
            if (mapField.mapId == 0) {
                if (partyManager.onShip) {
                    track = 8;
                } else if (mapField.autoMoving) {
                    // During automatic movement, nearness to town is judged at the movement target
                    // rather than at the cursor tile.
                    if (!mapField.isNearTown((int) mapField.autoMoveX, (int) mapField.autoMoveY)) {
                        if (partyManager.getMemberCount() == 3) {
                            track = 6;
                        } else {
                            track = 5;
                        }
                    }
                } else if (!mapField.isNearTown(mapCursor.tileX / 16, mapCursor.tileY / 16)) {
                    if (partyManager.getMemberCount() == 3) {
                        track = 6;
                    } else {
                        track = 5;
                    }
                }
            } else {
                track = DataTables.mapInfos[mapField.mapId].bgm;
            }
            if (force || context.soundPlayer.findTrack(track) == -1) {
                if (context.soundPlayer.tracks[Game2.getSoundPlayer().currentChannel] == null) {
                    context.soundPlayer.playMusic(track);
                } else {
                    context.soundPlayer.changeMusic(track);
                }
            }
        }
    }

    /**
     * Draws every chest and then every door of the current map, so doors draw over chests.
     */
    public void drawLayers() {
        int index = 0;
        for (int i = 0; i < eventState.maps[mapField.mapId].chestCount; i++) {
            eventState.drawChest(eventState.maps[mapField.mapId].chests[i]);
        }
        for (; index < eventState.maps[mapField.mapId].doorCount; index++) {
            eventState.drawDoor(eventState.maps[mapField.mapId].doors[index]);
        }
    }

    @Override
    public int switchMenuScene() {
        Game2.changeScene(Game2.getMenuScene());
        return 0;
    }

    /**
     * The overlay appears only in scene mode 2. An open base window is drawn instead of it, and
     * hideDebug suppresses it. Each line is drawn twice, first one pixel down and right with
     * colour argument 255, then in place with -1, which gives it a shadow.
     */
    @Override
    public void draw(DrawContext graphics) {
        if (Game2.getSceneMode() == 2) {
            if (super.isWindowOpen()) {
                super.drawWindows(graphics);
            } else if (!Game2.getOptions().hideDebug) {
                TextDrawer.setFontSize(10.0F);
                if (Game2.getConfig().debugFlags[0] != 0) {
                    TextDrawer.setColor(255, 255, 255);
                    super.drawMapInfo(graphics, mapField, 10, 130);
                    String rollText = String.format("乱数 : %d", Integer.valueOf(encounterRoll));
                    String terrainText = "地形 :non";
                    // The terrain value is used as an index into terrainRates only when it is
                    // within that table.
                    if (mapField.getTerrain(mapCursor.tileX / 16, mapCursor.tileY / 16) < DataTables.terrainRates.length) {
                        terrainText = String.format("地形 : %d", Integer.valueOf(
                                DataTables.terrainRates[mapField.getTerrain(mapCursor.tileX / 16, mapCursor.tileY / 16)]));
                    }
                    String stepText = String.format("歩数 : %d", Integer.valueOf(mapCursor.stepCount));
                    String levelText = "タイルレベル : non";
                    if (getTileId() != -1) {
                        levelText = String.format("タイルレベル : %d", Integer.valueOf(DataTables.zoneLevels[getTileId()]));
                    }
                    String rateText = String.format("エンカウント率 : %d/256", Integer.valueOf(encounterRate));
                    TextDrawer.drawText(graphics, rollText, 11, 151, 255);
                    TextDrawer.drawText(graphics, rollText, 10, 150, -1);
                    TextDrawer.drawText(graphics, terrainText, 11, 163, 255);
                    TextDrawer.drawText(graphics, terrainText, 10, 162, -1);
                    TextDrawer.drawText(graphics, stepText, 11, 175, 255);
                    TextDrawer.drawText(graphics, stepText, 10, 174, -1);
                    TextDrawer.drawText(graphics, levelText, 11, 187, 255);
                    TextDrawer.drawText(graphics, levelText, 10, 186, -1);
                    TextDrawer.drawText(graphics, rateText, 11, 199, 255);
                    TextDrawer.drawText(graphics, rateText, 10, 198, -1);
                    // The status line follows the same test as the repel counters in updateEvents:
                    // map 0 with a valid zone.
                    if (mapField.mapId == 0 && getTileId() != -1) {
                        TextDrawer.drawText(graphics, "状態[ 使用:可能 | 効果:有効 ]", 11, 219, 255);
                        TextDrawer.drawText(graphics, "状態[ 使用:可能 | 効果:有効 ]", 10, 218, -1);
                    } else {
                        TextDrawer.drawText(graphics, "状態[ 使用:不可 | 効果:無効 ]", 11, 219, 255);
                        TextDrawer.drawText(graphics, "状態[ 使用:不可 | 効果:無効 ]", 10, 218, -1);
                    }
                    String repelText = String.format("トヘロス:%d", Integer.valueOf(partyManager.repelSteps));
                    String holyWaterText = String.format("聖水:%d", Integer.valueOf(partyManager.holyWaterSteps));
                    TextDrawer.drawText(graphics, repelText, 11, 231, 255);
                    TextDrawer.drawText(graphics, repelText, 10, 230, -1);
                    TextDrawer.drawText(graphics, holyWaterText, 11, 243, 255);
                    TextDrawer.drawText(graphics, holyWaterText, 10, 242, -1);
                }
                if (Game2.getConfig().debugFlags[1] != 0) {
                    TextDrawer.setColor(255, 255, 255);
                    int line = 130;
                    // Lists the player's 21 hit boxes, 12 pixels apart, starting at y 130.
                    for (int i = 0; i < 21; i++) {
                        TextDrawer.drawText(graphics,
                                String.format("%d,%d|%d,%d", Integer.valueOf((int) mapCursor.hitBoxes[i].left),
                                Integer.valueOf((int) mapCursor.hitBoxes[i].top),
                                Integer.valueOf((int) mapCursor.hitBoxes[i].right),
                                Integer.valueOf((int) mapCursor.hitBoxes[i].bottom)), 11, line + 1, 255);
                        TextDrawer.drawText(graphics,
                                String.format("%d,%d|%d,%d", Integer.valueOf((int) mapCursor.hitBoxes[i].left),
                                Integer.valueOf((int) mapCursor.hitBoxes[i].top),
                                Integer.valueOf((int) mapCursor.hitBoxes[i].right),
                                Integer.valueOf((int) mapCursor.hitBoxes[i].bottom)), 10, line, -1);
                        line = (int) (line + 12.0F);
                    }
                }
                if (Game2.getConfig().debugFlags[2] != 0 && messageController.showing) {
                    int line = 130;
                    for (int i = 0; i < messageController.lines.length; i++) {
                        if (messageController.lines[i] != null && !messageController.lines[i].isEmpty()) {
                            TextDrawer.setColor(255, 255, 255);
                            // Wraps each message line into 20-character pieces. A 45-character
                            // line prints 20, 20 and then the last 5.
                            for (int part = 0; part < messageController.lines[i].length() / 20 + 1; part++) {
                                if (part * 20 + 20 < messageController.lines[i].length()) {
                                    TextDrawer.drawText(graphics,
                                            messageController.lines[i].substring(part * 20, part * 20 + 20), 11,
                                            line + 1, 255);
                                    TextDrawer.drawText(graphics,
                                            messageController.lines[i].substring(part * 20, part * 20 + 20), 10, line,
                                            -1);
                                } else {
                                    TextDrawer.drawText(graphics, messageController.lines[i].substring(part * 20), 11,
                                            line + 1, 255);
                                    TextDrawer.drawText(graphics, messageController.lines[i].substring(part * 20), 10,
                                            line, -1);
                                }
                                line = (int) (line + 12.0F);
                            }
                        }
                    }
                }
                if (Game2.getConfig().debugFlags[3] != 0) {}
                // Lists the ten markers in rank order. Empty ones show as "--", and the first is
                // drawn in yellow because checkTouchTarget tries it first. The search state,
                // movement flag and pixel position follow.
                if (Game2.getConfig().debugFlags[4] != 0 && Game2.getConfig().debugFlags[4] == 1) {
                    TextDrawer.setFontSize(12.0F);
                    int line = 120;
                    for (int i = 0; i < markers.length; i++) {
                        if (markers[i].priority == -1) {
                            TextDrawer.setColor(255, 255, 255);
                            TextDrawer.drawText(graphics, "--", 10, line);
                            line += 13;
                        } else {
                            String label = "";
                            if (markers[i].kind == 0) {
                                label = "" + "NPC";
                            }
                            if (markers[i].kind == 1) {
                                label = label + "宝箱";
                            }
                            if (markers[i].kind == 2) {
                                label = label + "扉";
                            }
                            if (markers[i].kind == 3) {
                                label = label + "特殊";
                            }
                            String withIndex = label + ":[num" + markers[i].index + "]";
                            String text = withIndex + ":[priority" + markers[i].priority + "]";
                            if (i == 0) {
                                text = text + "<< 選択中";
                                TextDrawer.setColor(250, 250, 0);
                            } else {
                                TextDrawer.setColor(255, 255, 255);
                            }
                            TextDrawer.drawText(graphics, text, 10, line);
                            line += 13;
                        }
                    }
                    TextDrawer.setColor(255, 255, 255);
                    TextDrawer.drawText(graphics, "prInitFlg:" + searchState, 10, line);
                    line += 13;
                    TextDrawer.drawText(graphics, "mbMove:" + mapField.moving, 10, line);
                    line += 13;
                    TextDrawer.drawText(graphics, "X:" + (int) (mapCursor.camX * 20.0F), 10, line);
                    line += 13;
                    TextDrawer.drawText(graphics, "Y:" + (int) (mapCursor.camY * 20.0F), 10, line);
                    line += 13;
                    TextDrawer.setFontSize(14.0F);
                }
                TextDrawer.setFontSize(14.0F);
            }
        }
    }

    /**
     * Renders layer 0 for the current scene mode (1 title, 2 field, 3 ending) when no base window
     * is open and Game2 is not switching scenes. A fader that is active and fully opaque skips the
     * title and ending drawing.
     */
    @Override
    public void drawLayer(int layer) {
        if (layer == 0 && !super.isWindowOpen() && !Game2.isTransitioning()) {
            switch (Game2.getSceneMode()) {
                case 1:
                    if (Game2.getFader().active && Game2.getFader().alpha == 255) {
                        break;
                    }
                    SpriteRenderer.setScale(0.55F, 0.55F);
                    for (int i = 0; i < 3; i++) {
                        if (Game2.getTitleScreen().imageVisible[i] && Game2.getTitleScreen().images[i] != null) {
                            SpriteRenderer.drawImage(Game2.getTitleScreen().images[i],
                                    Game2.getTitleScreen().imagePositions[i].x,
                                    Game2.getTitleScreen().imagePositions[i].y);
                        }
                    }
                    SpriteRenderer.setScale(1.0F, 1.0F);
                    SpriteRenderer.setFontSize(14.0F);
                    for (int i = 0; i < 2; i++) {
                        if (Game2.getTitleScreen().textVisible[i]) {
                            SpriteRenderer.setTextColor(Game2.getTitleScreen().textColors[i]);
                            SpriteRenderer.drawText(Game2.getTitleScreen().texts[i],
                                    Game2.getTitleScreen().textPositions[i].x,
                                    Game2.getTitleScreen().textPositions[i].y);
                        }
                    }
                    // The title screen's secret action fires when its three input counters read
                    // exactly 20, at least 40, and exactly 10.
                    if (Game2.getTitleScreen().inputCounts[0] == 20 && Game2.getTitleScreen().inputCounts[1] >= 40
                            && Game2.getTitleScreen().inputCounts[2] == 10) {
                        Game2.getTitleScreen().onSecretInput();
                    }
                    SpriteRenderer.setScale(1.0F, 1.0F);
                    break;
                case 2:
                    // Field drawing runs with smoothing and blending off, and both are turned back
                    // on at the end of this case.
                    SpriteRenderer.setSmoothing(false);
                    SpriteRenderer.setBlend(false);
                    if (battleUi.open && battleUi.needsSnapshot) {
                        // The menu snapshot is drawn at double scale and centred vertically. A
                        // 160-pixel texture on a 480-pixel screen gives top = (480 - 320) / 2 =
                        // 80. needsSnapshot is cleared at once, so this happens only on the frame
                        // the menu asks for it.
                        float top = (Game2.getConfig().screenHeight - battleUi.snapshotTextures[0].getHeight() * 2.0F)
                                / 2.0F;
                        SpriteRenderer.setScale(2.0F, 2.0F);
                        battleUi.needsSnapshot = false;
                        SpriteRenderer.drawImage(battleUi.snapshotTextures[0], 0.0F, top);
                        battleUi.snapshotSprite.setPosition(0.0F, top);
                        battleUi.snapshotSprite.setScale(2.0F, 2.0F);
                        SpriteRenderer.setScale(1.0F, 1.0F);
                        // The menu cursor follows the player tile divided by 16 with integer
                        // division, offset 40 pixels right and lifted by its texture height.
                        float playerX = Game2.getPlayer().tileX / 16 + 0.0F;
                        float playerY = top + Game2.getPlayer().tileY / 16;
                        battleUi.cursorSprite.setPosition(playerX + 40.0F,
                                playerY + 8.0F - battleUi.cursorTexture.getHeight());
                    } else if (slotCasino.open && (slotCasino.state & 0xf000) == 32768) {
                        SpriteRenderer.setRenderTarget(Game2.getMessageBox().windows[0].getRenderTarget());
                        for (int i = 0; i < messages.length; i++) {
                            if (messages[i].active && messages[i].text.length() != 0) {
                                SpriteRenderer.setColor(255, 255, 255, 255);
                                SpriteRenderer.drawText(messages[i].text, messages[i].position.x,
                                        messages[i].position.y);
                            }
                        }
                    } else {
                        if (mapField.effectDrawing) {
                            mapField.drawEffect();
                        } else {
                            drawMap();
                        }
                        // For a requested snapshot, the scene is drawn a second time into
                        // mapField's snapshot target. The queue is cleared and refilled from the
                        // loaded NPCs and the cursor, and the flag is reset so this happens once.
                        if (mapField.snapshotRequested) {
                            SpriteRenderer.setRenderTarget(mapField.snapshotTarget);
                            SpriteRenderer.setSmoothing(false);
                            SpriteRenderer.setBlend(false);
                            clearDrawQueue();
                            for (int i = 0; i < Game2.getDataTables().maps[mapField.mapId].npcCount; i++) {
                                if (characterLoaded[i]) {
                                    mapCharacters[i].queueDraw();
                                }
                            }
                            mapCursor.queueDraw();
                            drawMap();
                            SpriteRenderer.resetRenderTarget();
                            mapField.snapshotRequested = false;
                        }
                    }
                    // The flash fills the screen on frames where flashTimer % 4 is 2 or 3.
                    // Counting down from 4, that is the values 3 and 2. Otherwise, during the
                    // hazard cooldown, a half-alpha fill uses the colour chosen by tintMode.
                    if (flashTimer % 4 >= 2) {
                        tint.setRgb(200, 255, 255);
                        SpriteRenderer.fillRect(0.0F, 0.0F, 320.0F, Game2.getConfig().screenHeight, tint.value);
                    } else if (eventCooldown > 0) {
                        tint.setRgb(200, 255, 255);
                        if (tintMode == 1) {
                            tint.setRgba(180, 0, 0, 128);
                            SpriteRenderer.fillRect(0.0F, 0.0F, 320.0F, Game2.getConfig().screenHeight, tint.value);
                        } else if (tintMode == 2) {
                            tint.setRgba(128, 255, 255, 128);
                            SpriteRenderer.fillRect(0.0F, 0.0F, 320.0F, Game2.getConfig().screenHeight, tint.value);
                        } else {
                            tint.setRgba(150, 0, 150, 128);
                            SpriteRenderer.fillRect(0.0F, 0.0F, 320.0F, Game2.getConfig().screenHeight, tint.value);
                        }
                    }
                    SpriteRenderer.setSmoothing(true);
                    SpriteRenderer.setBlend(true);
                    break;
                case 3:
                    if (Game2.getFader().active && Game2.getFader().alpha == 255) {
                        break;
                    }
                    // Ending images are scaled per image, with their positions multiplied by the
                    // same scale.
                    for (int i = 0; i < Game2.getEndingScreen().imageVisible.length; i++) {
                        if (Game2.getEndingScreen().imageVisible[i] && Game2.getEndingScreen().images[i] != null) {
                            SpriteRenderer.setScale(Game2.getEndingScreen().imageScales[i].x,
                                    Game2.getEndingScreen().imageScales[i].y);
                            SpriteRenderer.drawImage(Game2.getEndingScreen().images[i],
                                    Game2.getEndingScreen().imagePositions[i].x
                                    * Game2.getEndingScreen().imageScales[i].x,
                                    Game2.getEndingScreen().imagePositions[i].y
                                    * Game2.getEndingScreen().imageScales[i].y);
                        }
                    }
                    SpriteRenderer.setScale(1.0F, 1.0F);
                    for (int i = 0; i < 100; i++) {
                        if (Game2.getEndingScreen().textVisible[i]) {
                            SpriteRenderer.setTextColor(Game2.getEndingScreen().textColors[i]);
                            String text = "";
                            // Each ending text is built from its characters starting at index 1,
                            // so the first character is never drawn.
                            for (int c = 1; c < Game2.getEndingScreen().textChars[i].length; c++) {
                                text = text + Game2.getEndingScreen().textChars[i][c];
                            }
                            SpriteRenderer.drawText(text, Game2.getEndingScreen().textPositions[i].x,
                                    Game2.getEndingScreen().textPositions[i].y);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws in this order: background, lower layer, chests and doors, upper layer, event icons,
     * queued sprites, tap-mode overlays, battle actions, event manager. On map 0 the lower and
     * upper layer images are skipped. Queued characters therefore draw above the upper layer.
     */
    public void drawMap() {
        mapField.drawBackground();
        if (Game2.getMapField().mapId != 0) {
            SpriteRenderer.drawRegion(Game2.getMapField().lowerLayer, 0.0F, 0.0F, 0.0F, 0.0F,
                    Game2.getMapField().lowerLayerWidth, Game2.getMapField().lowerLayerHeight);
        }
        drawLayers();
        if (Game2.getMapField().mapId != 0) {
            SpriteRenderer.drawRegion(Game2.getMapField().upperLayer, 0.0F, 0.0F, 0.0F, 0.0F,
                    Game2.getMapField().upperLayerWidth, Game2.getMapField().upperLayerHeight);
        }
        drawEventIcons();
        flushDrawQueue();
        drawDebugOverlays();
        if (actionController.active) {
            actionController.draw();
        }
        if (Game2.getEventManager().active) {
            Game2.getEventManager().draw();
        }
    }

    /**
     * Target 0 places and scales the pad. Target 1 also moves the menu button and the arrow under
     * it. Other targets do nothing. The position is set at scale 1 and the saved scale is
     * reapplied afterwards, so the pad's position is always given in unscaled space.
     */
    public void placeMapIcons(int target) {
        int layout = eventState.padLayout;
        int size = eventState.padSize;
        switch (target) {
            case 0:
                {
                    float scale = Game2.getConfig().padScales[size];
                    context.fieldCursor.setScale(scale);
                    context.fieldCursor.updateLayout();
                    // For even layouts with pad size 2, the pad hugs a screen edge. Layout 0 puts
                    // its centre at padMargin plus half its width, and layout 2 at 320 minus both.
                    // With a margin of 10 and a 100-wide pad that gives 60 or 260. Other layouts
                    // and sizes use the configured x.
                    float padX = layout % 2 == 0 && size == 2
                            ? layout == 0 ? Game2.getConfig().padMargin + 0.0F + fieldCursor.getPadSize().x / 2.0F
                            : 320.0F - Game2.getConfig().padMargin - fieldCursor.getPadSize().x / 2.0F
                            : Game2.getConfig().padPositions[layout].x;
                    context.fieldCursor.setScale(1.0F);
                    context.fieldCursor.updateLayout();
                    fieldCursor.setPosition(padX, Game2.getConfig().padPositions[layout].y);
                    context.fieldCursor.setScale(scale);
                    break;
                }
            case 1:
                {
                    float padX = layout % 2 == 0 && size == 2
                            ? layout == 0 ? Game2.getConfig().padMargin + 0.0F + fieldCursor.getPadSize().x / 2.0F
                            : 320.0F - Game2.getConfig().padMargin - fieldCursor.getPadSize().x / 2.0F
                            : Game2.getConfig().padPositions[layout].x;
                    float scale = fieldCursor.getScale().x;
                    context.fieldCursor.setScale(1.0F, 1.0F);
                    context.fieldCursor.updateLayout();
                    context.fieldCursor.setPosition(padX, Game2.getConfig().padPositions[layout].y);
                    context.fieldCursor.setScale(scale);
                    context.pagedWindow.setBasePosition(Game2.getConfig().menuButtonPositions[layout]);
                    // Centres the arrow window horizontally under the menu button, 27 + 54 pixels
                    // below the button's bottom edge.
                    float arrowLeft = (context.pagedWindow.getSize().x - context.arrowWindow.getButton().getSize().x)
                            / 2.0F;
                    context.arrowWindow.setPosition(arrowLeft + context.pagedWindow.getPosition().x,
                            context.pagedWindow.getPosition().y + 27.0F + context.pagedWindow.getSize().y + 54.0F);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Empties all ten message slots. drawFrame calls this every frame, so addMessage text lasts
     * one frame unless added again.
     */
    public void clearMessages() {
        for (int i = 0; i < messages.length; i++) {
            messages[i].text = "";
            messages[i].position.set(0.0F, 0.0F);
            messages[i].color = 0;
            messages[i].active = false;
        }
    }

    /**
     * Fills the first inactive slot and stacks slots 20 pixels apart from y. Slot 2 with y 10
     * lands at 50. When all ten slots are active, the message is dropped.
     */
    public void addMessage(String text, int x, int y, int color) {
        int slot = 0;
        while (slot < messages.length) {
            if (messages[slot].active) {
                slot++;
                continue;
            }
            messages[slot].text = text;
            messages[slot].position.set(x, slot * 20 + y);
            messages[slot].color = color;
            messages[slot].active = true;
            break;
        }
    }

    public TouchView getTouchInput() {
        return touchInput;
    }

    /**
     * Turns the player relative to the current direction by a facing code. Codes 3 or 5 and 4 or 6
     * turn to one side or the other, and 7 or 8 turn to the opposite direction (0 with 3, 1 with
     * 2). Any other code leaves the direction unchanged. For example, facing 0 with code 5 becomes
     * 2, and facing 1 with code 7 becomes 2.
     */
    public void changeCharacterDirection(int facing) {
        switch (mapCursor.direction) {
            case 0:
                if (facing == 3 || facing == 5) {
                    mapCursor.setDirection(2);
                }
                if (facing == 4 || facing == 6) {
                    mapCursor.setDirection(1);
                }
                if (facing != 7 && facing != 8) {
                    break;
                }
                mapCursor.setDirection(3);
                break;
            case 1:
                if (facing == 3 || facing == 5) {
                    mapCursor.setDirection(0);
                }
                if (facing == 4 || facing == 6) {
                    mapCursor.setDirection(3);
                }
                if (facing != 7 && facing != 8) {
                    break;
                }
                mapCursor.setDirection(2);
                break;
            case 2:
                if (facing == 3 || facing == 5) {
                    mapCursor.setDirection(3);
                }
                if (facing == 4 || facing == 6) {
                    mapCursor.setDirection(0);
                }
                if (facing != 7 && facing != 8) {
                    break;
                }
                mapCursor.setDirection(1);
                break;
            case 3:
                if (facing == 3 || facing == 5) {
                    mapCursor.setDirection(1);
                }
                if (facing == 4 || facing == 6) {
                    mapCursor.setDirection(2);
                }
                if (facing != 7 && facing != 8) {
                    break;
                }
                mapCursor.setDirection(0);
                break;
            default:
                break;
        }
    }

    /**
     * In tap mode, while no action, effect or fade is running, draws the exclamation icon over the
     * current target. Optionally it also draws touch-area boxes and, with debug flag 4 set to 2,
     * coloured boxes over every NPC, chest, door and event.
     */
    public void drawDebugOverlays() {
        if (Game2.getConfig().tapMode && !actionController.active && actionController.enabled
                && !mapField.effectDrawing && !fadeOverlay.active) {
            if (hasCursorTarget) {
                float markX = mapField.offsetX + cursorTargetX * 1.25F;
                float markY = mapField.offsetY + cursorTargetY * 1.25F;
                if (Game2.getConfig().showTouchAreas) {
                    SpriteRenderer.fillRect(markX, markY, 20.0F, 20.0F, Color.rgba(0, 0, 255, 110));
                    if (selectedMarker == 0) {
                        SpriteRenderer.fillRect(mapField.offsetX + mapCursor.camX * 20.0F,
                                mapField.offsetY + mapCursor.camY * 20.0F, 20.0F, 20.0F,
                                Color.rgba(255, 0, 0, 110));
                    }
                    // Marks the player's search points in the order given for the current
                    // direction, starting after the first. The selected point is drawn red, the
                    // first two white and the rest black.
                    for (int i = 1; i < DataTables.searchOrders[mapCursor.direction].length; i++) {
                        float pointX = mapField.offsetX
                                + DataTables.searchOffsets[DataTables.searchOrders[mapCursor.direction][i]][0]
                                + mapCursor.camX * 20.0F;
                        float pointY = mapField.offsetY
                                + DataTables.searchOffsets[DataTables.searchOrders[mapCursor.direction][i]][1]
                                + mapCursor.camY * 20.0F;
                        if (selectedMarker == i) {
                            SpriteRenderer.fillRect(pointX, pointY, 10.0F, 10.0F, Color.rgba(255, 0, 0, 110));
                        } else if (i <= 2) {
                            SpriteRenderer.fillRect(pointX, pointY, 10.0F, 10.0F, Color.rgba(255, 255, 255, 110));
                        } else {
                            SpriteRenderer.fillRect(pointX, pointY, 10.0F, 10.0F, Color.rgba(0, 0, 0, 110));
                        }
                    }
                }
                float iconY;
                float iconX;
                // The icon sits above the target, lifted by an amount that depends on cursorKind.
                // It goes over the player instead, 33 pixels up, when the selected marker is 0 or
                // the kind is 3.
                if (selectedMarker != 0 && cursorKind != 3) {
                    float offset = mapField.offsetX;
                    iconX = cursorTargetX * 1.25F + offset;
                    float baseY = mapField.offsetY + cursorTargetY * 1.25F;
                    if (cursorKind == 0) {
                        baseY -= 32.0F;
                    }
                    if (cursorKind == 1) {
                        baseY -= 20.0F;
                    }
                    iconY = cursorKind == 2 ? baseY - 3.0F : baseY;
                } else {
                    float playerX = mapField.offsetX + mapCursor.camX * 20.0F;
                    iconY = mapField.offsetY + mapCursor.camY * 20.0F - 33.0F;
                    iconX = playerX - 0.0F;
                }
                // The icon's animation frame picks a 16-pixel-wide column of the exclamation
                // texture.
                int frame = mapField.blinkFrame;
                SpriteRenderer.drawRegion(exclamationTexture, iconX + 2.0F, iconY, frame * 16, 0.0F, 16.0F, 18.0F);
            }
            if (Game2.getConfig().debugFlags[4] == 2 && mapField.mapId >= 0) {
                for (int i = 0; i < eventState.maps[mapField.mapId].npcCount; i++) {
                    if ((mapCharacters[i].state & 0x10) == 0) {
                        SpriteRenderer.fillRect((int) (mapField.offsetX + mapCharacters[i].posX),
                                (int) (mapField.offsetY + mapCharacters[i].posY), 20.0F, 20.0F,
                                Color.rgba(0, 0, 255, 110));
                    }
                }
                for (int i = 0; i < eventState.maps[mapField.mapId].chestCount; i++) {
                    int x = (int) (mapField.offsetX + eventState.maps[mapField.mapId].chests[i].x * 1.25F);
                    int y = (int) (mapField.offsetY + eventState.maps[mapField.mapId].chests[i].y * 1.25F);
                    // Opened chests and doors are drawn black and the others coloured; events with
                    // bit 0x10 are drawn black too.
                    if (eventState.itemFlags[eventState.maps[mapField.mapId].chests[i].flagIndex]) {
                        SpriteRenderer.fillRect(x, y, 20.0F, 20.0F, Color.rgba(0, 0, 0, 110));
                    } else {
                        SpriteRenderer.fillRect(x, y, 20.0F, 20.0F, Color.rgba(0, 0, 255, 110));
                    }
                }
                for (int i = 0; i < eventState.maps[mapField.mapId].doorCount; i++) {
                    int x = (int) (mapField.offsetX + eventState.maps[mapField.mapId].doors[i].x * 1.25F);
                    int y = (int) (mapField.offsetY + eventState.maps[mapField.mapId].doors[i].y * 1.25F);
                    if (eventState.keyFlags[eventState.maps[mapField.mapId].doors[i].flagIndex]) {
                        SpriteRenderer.fillRect(x, y, 20.0F, 20.0F, Color.rgba(0, 0, 0, 110));
                    } else {
                        SpriteRenderer.fillRect(x, y, 20.0F, 20.0F, Color.rgba(255, 255, 0, 110));
                    }
                }
                for (int i = 0; i < eventState.maps[mapField.mapId].eventCount; i++) {
                    int x = (int) (mapField.offsetX + eventState.maps[mapField.mapId].events[i].x * 1.25F);
                    int y = (int) (mapField.offsetY + eventState.maps[mapField.mapId].events[i].y * 1.25F);
                    if ((eventState.maps[mapField.mapId].events[i].attributes & 0x10) != 0) {
                        SpriteRenderer.fillRect(x, y, 20.0F, 20.0F, Color.rgba(0, 0, 0, 110));
                    } else {
                        SpriteRenderer.fillRect(x, y, 20.0F, 20.0F, Color.rgba(0, 255, 0, 110));
                    }
                }
            }
        }
    }

    /**
     * Replaces all ten markers with fresh empty ones and drops the cursor target.
     */
    public void resetMarkers() {
        for (int i = 0; i < markers.length; i++) {
            markers[i] = new Marker(-1, -1, -1);
        }
        hasCursorTarget = false;
    }

    /**
     * Inserts a candidate into the ranked list according to mode. Mode 1 keeps it sorted by
     * ascending priority, mode 2 appends, and mode 3 inserts before the first already-opened
     * chest. Any mode refuses a kind and index already listed. Returns true only when the list
     * changed; an unknown mode changes nothing.
     */
    public boolean addMarker(int index, int priority, int kind, int mode) {
        boolean added = false;
        if (mode == 1) {
            // keep the list sorted by priority
            for (int i = 0; i < markers.length; i++) {
                if (markers[i].kind == kind && markers[i].index == index) {
                    return added;
                }
                if (markers[i].priority == -1) {
                    markers[i].index = index;
                    markers[i].priority = priority;
                    markers[i].kind = kind;
                    return true;
                }
                if (priority < markers[i].priority) {
                    // Shifts the tail one place to make room, dropping the last entry. For
                    // priorities [1, 4, 6, -1, ...], inserting 2 moves 4 and 6 down one place and
                    // puts 2 at index 1.
                    for (int j = markers.length - 1; j >= 0; j--) {
                        if (j == i) {
                            markers[j] = new Marker(index, priority, kind);
                            break;
                        }
                        markers[j] = markers[j - 1];
                    }
                    return true;
                }
            }
        }
        // Mode 2 takes the first empty slot. A full list takes nothing.
        if (mode == 2) {
            for (int i = 0; i < markers.length; i++) {
                if (markers[i].kind == kind && markers[i].index == index) {
                    return added;
                }
                if (markers[i].priority == -1) {
                    markers[i].index = index;
                    markers[i].priority = priority;
                    markers[i].kind = kind;
                    return true;
                }
            }
        }
        if (mode == 3) {
            // insert in front of the first chest that is already opened
            for (int i = 0; i < markers.length && (markers[i].kind != kind || markers[i].index != index); i++) {
                if (markers[i].priority == -1) {
                    markers[i].index = index;
                    markers[i].priority = priority;
                    markers[i].kind = kind;
                    return true;
                }
                // Mode 3 places the new marker ahead of any chest whose item flag is set, so
                // opened chests rank below it. It otherwise goes into the first empty slot.
                if (markers[i].kind == 1
                        && eventState.itemFlags[eventState.maps[mapField.mapId].chests[markers[i].index].flagIndex]) {
                    for (int j = markers.length - 1; j >= 0; j--) {
                        if (j == i) {
                            markers[j] = new Marker(index, priority, kind);
                            break;
                        }
                        markers[j] = markers[j - 1];
                    }
                    return true;
                }
            }
            return added;
        }
        return added;
    }

    /**
     * Removes the marker with this kind and index by shifting later entries up one place and
     * putting an empty marker at the end, so empties stay last. Returns false when no such marker
     * exists.
     */
    public boolean removeMarker(int index, int kind) {
        boolean removed = false;
        for (int i = 0; i < markers.length; i++) {
            if (markers[i].kind == kind && markers[i].index == index) {
                for (; i < markers.length; i++) {
                    if (markers.length - 1 == i) {
                        markers[i] = new Marker(-1, -1, -1);
                        break;
                    }
                    markers[i] = markers[i + 1];
                }
                return true;
            }
        }
        return removed;
    }

    /**
     * Tap-mode search. It ranks every NPC, chest, door and event around the player into markers,
     * then lets checkTouchTarget act on the best one or, with previewOnly, just aim the cursor at
     * it. The list is rebuilt from scratch whenever the step count or direction changed since the
     * last call, and is extended otherwise.
     */
    public boolean handleInput(int x, int y, int mode, boolean previewOnly) {
        boolean result;
        if (!actionController.active && actionController.enabled) {
            // During a fade the search restarts and reports nothing.
            if (fadeOverlay.active) {
                searchState = 1;
                searchSubState = 0;
                resetMarkers();
                result = false;
            } else if (!messageController.showing && !slotCasino.open && !Game2.getEventManager().active) {
                hasCursorTarget = false;
                if (lastStepCount != mapCursor.stepCount || lastDirection != mapCursor.direction) {
                    searchState = 1;
                    searchSubState = 0;
                    resetMarkers();
                }
                lastStepCount = mapCursor.stepCount;
                lastDirection = mapCursor.direction;
                // NPCs are ranked by their facing priority relative to the player. -1 removes an
                // NPC from the list.
                for (int i = 0; i < eventState.maps[mapField.mapId].npcCount; i++) {
                    int priority = mapCharacters[i].getFacing((int) (mapCursor.camX * 20.0F),
                            (int) (mapCursor.camY * 20.0F), mapCursor.direction);
                    if (priority == -1) {
                        removeMarker(i, 0);
                    } else if (!addMarker(i, priority, 0, searchState)) {}
                }
                // Chests are rescanned only when searchSubState is 0. It is set to 1 here and
                // cleared again only after a chest is opened.
                if (searchSubState == 0) {
                    searchSubState = 1;
                    if (searchState == 1) {
                        int nearChest = 0;
                        for (int i = 0; i < eventState.maps[mapField.mapId].chestCount; i++) {
                            int priority = eventState.locateChest(eventState.maps[mapField.mapId].chests[i],
                                    (int) (mapCursor.camX * 20.0F), (int) (mapCursor.camY * 20.0F),
                                    mapCursor.direction);
                            if (priority == -1) {
                                removeMarker(i, 1);
                            }
                            // On a fresh search, chests ranked below 13 are inserted first. Chest
                            // priorities of 13 and above belong to a second group and are shifted
                            // down by 13. They are appended rather than sorted when a first-group
                            // chest at priority 1 or 2 was found.
                            if (priority != -1 && priority < 13) {
                                if (priority == 1 || priority == 2) {
                                    nearChest = 1;
                                }
                                addMarker(i, priority, 1, searchState);
                            }
                        }
                        for (int i = 0; i < eventState.maps[mapField.mapId].chestCount; i++) {
                            int priority = eventState.locateChest(eventState.maps[mapField.mapId].chests[i],
                                    (int) (mapCursor.camX * 20.0F), (int) (mapCursor.camY * 20.0F),
                                    mapCursor.direction);
                            if (priority == -1) {
                                removeMarker(i, 1);
                            }
                            if (priority != -1 && priority >= 13) {
                                priority -= 13;
                                if (nearChest != 0) {
                                    addMarker(i, priority, 1, 2);
                                } else {
                                    addMarker(i, priority, 1, 1);
                                }
                            }
                        }
                    }
                    // On later scans, second-group chests keep being added with the current mode,
                    // and first-group chests go in front of opened chests through mode 3.
                    if (searchState == 2) {
                        for (int i = 0; i < eventState.maps[mapField.mapId].chestCount; i++) {
                            int priority = eventState.locateChest(eventState.maps[mapField.mapId].chests[i],
                                    (int) (mapCursor.camX * 20.0F), (int) (mapCursor.camY * 20.0F),
                                    mapCursor.direction);
                            if (priority == -1) {
                                removeMarker(i, 1);
                            } else if (priority >= 13) {
                                priority -= 13;
                                addMarker(i, priority, 1, searchState);
                            } else {
                                addMarker(i, priority, 1, 3);
                            }
                        }
                    }
                }
                for (int i = 0; i < eventState.maps[mapField.mapId].doorCount; i++) {
                    int priority = eventState.locateDoor(eventState.maps[mapField.mapId].doors[i],
                            (int) (mapCursor.camX * 20.0F), (int) (mapCursor.camY * 20.0F), mapCursor.direction);
                    if (priority == -1) {
                        removeMarker(i, 2);
                    } else if (!addMarker(i, priority, 2, searchState)) {}
                }
                for (int i = 0; i < eventState.maps[mapField.mapId].eventCount; i++) {
                    int priority = eventState.locateEvent(eventState.maps[mapField.mapId].events[i],
                            mapCursor.direction, (int) (mapCursor.camX * 20.0F), (int) (mapCursor.camY * 20.0F),
                            mode);
                    if (priority == -1) {
                        removeMarker(i, 3);
                    } else if (!addMarker(i, priority, 3, searchState)) {}
                }
                // Later calls extend the list in append mode until a step or turn resets it to
                // sorted insertion.
                searchState = 2;
                result = checkTouchTarget(previewOnly);
            } else {
                hasCursorTarget = false;
                result = false;
            }
        } else {
            searchState = 1;
            searchSubState = 0;
            resetMarkers();
            hasCursorTarget = false;
            cursorTargetX = 0.0F;
            cursorTargetY = 0.0F;
            result = false;
        }
        return result;
    }

    /**
     * Walks the markers in rank order and acts on the first usable one, or with previewOnly only
     * aims the cursor at it. A locked door is remembered rather than acted on, and once one is
     * found NPC and chest markers are skipped. If nothing else acted, the locked-door message is
     * shown. Every action turns the player toward the target, records the direction and removes
     * the marker.
     */
    public boolean checkTouchTarget(boolean previewOnly) {
        int lockedDoorFound = 0;
        int lockedDoorIndex = 0;
        boolean result;
        if (mapField.autoMoving) {
            result = false;
        } else {
            for (int i = 0; i < markers.length; i++) {
                if (markers[i].priority != -1 && markers[i].index != -1 && markers[i].kind != -1
                        && (lockedDoorFound == 0 || markers[i].kind != 0 && markers[i].kind != 1)) {
                    if (!previewOnly) {
                        switch (markers[i].kind) {
                            case 0:
                                {
                                    hasCursorTarget = true;
                                    changeCharacterDirection(mapCharacters[markers[i].index].getFacing(
                                            (int) (mapCursor.camX * 20.0F), (int) (mapCursor.camY * 20.0F),
                                            mapCursor.direction));
                                    eventState.talkTo(eventState.maps[mapField.mapId].npcs[markers[i].index],
                                            mapCursor, mapCharacters[markers[i].index]);
                                    lastDirection = mapCursor.direction;
                                    removeMarker(markers[i].index, 0);
                                    return true;
                                }
                            case 1:
                                {
                                    hasCursorTarget = true;
                                    int facing = eventState.locateChest(
                                            eventState.maps[mapField.mapId].chests[markers[i].index],
                                            (int) (mapCursor.camX * 20.0F), (int) (mapCursor.camY * 20.0F),
                                            mapCursor.direction);
                                    // Second-group chest priorities are shifted back down by 13
                                    // before being used as a facing code.
                                    changeCharacterDirection(facing >= 13 ? facing - 13 : facing);
                                    eventState.openChest(eventState.maps[mapField.mapId].chests[markers[i].index]);
                                    searchSubState = 0;
                                    lastDirection = mapCursor.direction;
                                    removeMarker(markers[i].index, 1);
                                    return true;
                                }
                            case 2:
                                {
                                    // True when the door's key is not held: types 0, 3, 4, 5 and 6
                                    // need item 49, type 2 needs item 50, type 1 needs item 51.
                                    // The first such door is remembered and the walk continues.
                                    int keyType = eventState.maps[mapField.mapId].doors[markers[i].index].keyType;
                                    if ((keyType != 0 && keyType != 3 && keyType != 4 && keyType != 5 && keyType != 6
                                            || partyManager.findItem(49) < 0)
                                            && (keyType != 2 || partyManager.findItem(50) < 0)
                                            && (keyType != 1 || partyManager.findItem(51) < 0)) {
                                        if (lockedDoorFound == 0) {
                                            hasCursorTarget = true;
                                            lockedDoorFound = 1;
                                            lockedDoorIndex = markers[i].index;
                                        }
                                        break;
                                    }
                                    hasCursorTarget = true;
                                    changeCharacterDirection(eventState.locateDoor(
                                            eventState.maps[mapField.mapId].doors[markers[i].index],
                                            (int) (mapCursor.camX * 20.0F), (int) (mapCursor.camY * 20.0F),
                                            mapCursor.direction));
                                    eventState.openDoor(eventState.maps[mapField.mapId].doors[markers[i].index]);
                                    lastDirection = mapCursor.direction;
                                    removeMarker(markers[i].index, 2);
                                    return true;
                                }
                            case 3:
                                {
                                    int attributes = eventState.maps[mapField.mapId].events[markers[i].index].attributes;
                                    // Bit 0x40 links the event to an NPC. The direction from the
                                    // player to the event decides which NPC is asked, and an NPC
                                    // answering facing 0, 1 or 2 is spoken to.
                                    if ((attributes & 0x40) != 0) {
                                        int lookDirection = -1;
                                        int distance = eventState.maps[mapField.mapId].events[markers[i].index].param;
                                        int eventX = (int) (eventState.maps[mapField.mapId].events[markers[i].index].x
                                                * 1.25F);
                                        int eventY = (int) (eventState.maps[mapField.mapId].events[markers[i].index].y
                                                * 1.25F);
                                        // Later tests override earlier ones, so horizontal offset
                                        // beats vertical: an event up and to the left gives 3,
                                        // then 2. An event at the player's exact spot keeps the
                                        // last direction.
                                        if (eventY < (int) (mapCursor.camY * 20.0F)) {
                                            lookDirection = 3;
                                        }
                                        if (eventY > (int) (mapCursor.camY * 20.0F)) {
                                            lookDirection = 0;
                                        }
                                        if (eventX < (int) (mapCursor.camX * 20.0F)) {
                                            lookDirection = 2;
                                        }
                                        if (eventX > (int) (mapCursor.camX * 20.0F)) {
                                            lookDirection = 1;
                                        }
                                        if (lookDirection == -1) {
                                            lookDirection = lastDirection;
                                        }
                                        for (int npc = 0; npc < eventState.maps[mapField.mapId].npcCount; npc++) {
                                            int facing = mapCharacters[npc].getFacing(eventX, eventY, lookDirection);
                                            if (facing > -1 && (facing == 0 || facing == 1 || facing == 2)) {
                                                hasCursorTarget = true;
                                                changeCharacterDirection(mapCharacters[npc].getFacing(eventX, eventY,
                                                        mapCursor.direction));
                                                eventState.talkTo(eventState.maps[mapField.mapId].npcs[npc],
                                                        mapCursor, mapCharacters[npc]);
                                                lastDirection = mapCursor.direction;
                                                removeMarker(markers[i].index, 3);
                                                return true;
                                            }
                                        }
                                        break;
                                    }
                                    if ((attributes & 0x400) == 0 && (attributes & 0x800) == 0) {
                                        hasCursorTarget = true;
                                        changeCharacterDirection(eventState.locateEvent(
                                                eventState.maps[mapField.mapId].events[markers[i].index],
                                                mapCursor.direction, (int) (mapCursor.camX * 20.0F),
                                                (int) (mapCursor.camY * 20.0F), 0));
                                        eventState.runEvent(eventState.maps[mapField.mapId].events[markers[i].index]);
                                        lastDirection = mapCursor.direction;
                                        removeMarker(markers[i].index, 3);
                                        return true;
                                    }
                                    // Events with bit 0x400 or 0x800 act only through an NPC next
                                    // to them, and only when a locked door was also found. Bit
                                    // 0x800 talks to that NPC; otherwise the event runs.
                                    int lookDirection = -1;
                                    int eventX = (int) (eventState.maps[mapField.mapId].events[markers[i].index].x
                                            * 1.25F);
                                    int eventY = (int) (eventState.maps[mapField.mapId].events[markers[i].index].y
                                            * 1.25F);
                                    if (eventY < (int) (mapCursor.camY * 20.0F)) {
                                        lookDirection = 3;
                                    }
                                    if (eventY > (int) (mapCursor.camY * 20.0F)) {
                                        lookDirection = 0;
                                    }
                                    if (eventX < (int) (mapCursor.camX * 20.0F)) {
                                        lookDirection = 2;
                                    }
                                    if (eventX > (int) (mapCursor.camX * 20.0F)) {
                                        lookDirection = 1;
                                    }
                                    if (lookDirection == -1) {
                                        lookDirection = lastDirection;
                                    }
                                    int npc = 0;
                                    while (true) {
                                        if (npc >= eventState.maps[mapField.mapId].npcCount) {
                                            npc = -1;
                                            break;
                                        }
                                        int facing = mapCharacters[npc].getFacing(eventX, eventY, lookDirection);
                                        if (facing > -1 && (facing == 0 || facing == 1 || facing == 2)) {
                                            break;
                                        }
                                        npc++;
                                    }
                                    if (npc != -1 && lockedDoorFound != 0) {
                                        if ((attributes & 0x800) != 0) {
                                            hasCursorTarget = true;
                                            changeCharacterDirection(mapCharacters[npc].getFacing(eventX, eventY,
                                                    mapCursor.direction));
                                            eventState.talkTo(eventState.maps[mapField.mapId].npcs[npc], mapCursor,
                                                    mapCharacters[npc]);
                                        } else {
                                            hasCursorTarget = true;
                                            changeCharacterDirection(mapCharacters[npc].getFacing(eventX, eventY,
                                                    mapCursor.direction));
                                            eventState.runEvent(
                                                    eventState.maps[mapField.mapId].events[markers[i].index]);
                                        }
                                        lastDirection = mapCursor.direction;
                                        removeMarker(markers[i].index, 3);
                                        return true;
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                    } else {
                        switch (markers[i].kind) {
                            case 0:
                                cursorTargetX = mapCharacters[markers[i].index].posX / 1.25F;
                                cursorTargetY = mapCharacters[markers[i].index].posY / 1.25F;
                                cursorKind = 0;
                                if (mapCharacters[markers[i].index].movePattern == 4) {
                                    cursorKind = 1;
                                }
                                hasCursorTarget = true;
                                selectedMarker = markers[i].priority;
                                return true;
                            case 1:
                                cursorTargetX = eventState.maps[mapField.mapId].chests[markers[i].index].x;
                                cursorTargetY = eventState.maps[mapField.mapId].chests[markers[i].index].y;
                                cursorKind = 1;
                                hasCursorTarget = true;
                                selectedMarker = markers[i].priority;
                                return true;
                            case 2:
                                {
                                    int keyType = eventState.maps[mapField.mapId].doors[markers[i].index].keyType;
                                    if ((keyType != 0 && keyType != 3 && keyType != 4 && keyType != 5 && keyType != 6
                                            || partyManager.findItem(49) < 0)
                                            && (keyType != 2 || partyManager.findItem(50) < 0)
                                            && (keyType != 1 || partyManager.findItem(51) < 0)) {
                                        if (lockedDoorFound == 0) {
                                            cursorTargetX = eventState.maps[mapField.mapId].doors[markers[i].index].x;
                                            cursorTargetY = eventState.maps[mapField.mapId].doors[markers[i].index].y;
                                            cursorKind = 1;
                                            hasCursorTarget = true;
                                            selectedMarker = markers[i].priority;
                                            lockedDoorFound = 1;
                                            lockedDoorIndex = markers[i].index;
                                        }
                                        break;
                                    }
                                    cursorTargetX = eventState.maps[mapField.mapId].doors[markers[i].index].x;
                                    cursorTargetY = eventState.maps[mapField.mapId].doors[markers[i].index].y;
                                    cursorKind = 1;
                                    hasCursorTarget = true;
                                    selectedMarker = markers[i].priority;
                                    return true;
                                }
                            case 3:
                                {
                                    int attributes = eventState.maps[mapField.mapId].events[markers[i].index].attributes;
                                    // On map 12, event 4 is treated as having attributes 68. That
                                    // value includes bit 0x40, so the event previews as linked to
                                    // an NPC.
                                    if (Game2.getMapField().mapId == 12 && markers[i].index == 4) {
                                        attributes = 68;
                                    }
                                    if ((attributes & 0x40) != 0) {
                                        int lookDirection = -1;
                                        int distance = eventState.maps[mapField.mapId].events[markers[i].index].param;
                                        int eventX = (int) (eventState.maps[mapField.mapId].events[markers[i].index].x
                                                * 1.25F);
                                        int eventY = (int) (eventState.maps[mapField.mapId].events[markers[i].index].y
                                                * 1.25F);
                                        if (eventY < (int) (mapCursor.camY * 20.0F)) {
                                            lookDirection = 3;
                                        }
                                        if (eventY > (int) (mapCursor.camY * 20.0F)) {
                                            lookDirection = 0;
                                        }
                                        if (eventX < (int) (mapCursor.camX * 20.0F)) {
                                            lookDirection = 2;
                                        }
                                        if (eventX > (int) (mapCursor.camX * 20.0F)) {
                                            lookDirection = 1;
                                        }
                                        if (lookDirection == -1) {
                                            lookDirection = lastDirection;
                                        }
                                        for (int npc = 0; npc < eventState.maps[mapField.mapId].npcCount; npc++) {
                                            int facing = mapCharacters[npc].getFacing(eventX, eventY, lookDirection);
                                            if (facing > -1 && (facing == 0 || facing == 1 || facing == 2)) {
                                                cursorTargetX = mapCharacters[npc].posX / 1.25F;
                                                cursorTargetY = mapCharacters[npc].posY / 1.25F;
                                                cursorKind = 0;
                                                if (mapCharacters[npc].movePattern == 4) {
                                                    cursorKind = 1;
                                                }
                                                hasCursorTarget = true;
                                                selectedMarker = facing;
                                                return true;
                                            }
                                        }
                                        break;
                                    }
                                    // The cursor kind comes from the event's bits: 0x10 gives 0,
                                    // otherwise 0x20 gives 1, otherwise 3. Since 0x10 is tested
                                    // last, it wins when both bits are set.
                                    if ((attributes & 0x400) == 0 && (attributes & 0x800) == 0) {
                                        cursorTargetX = eventState.maps[mapField.mapId].events[markers[i].index].x;
                                        cursorTargetY = eventState.maps[mapField.mapId].events[markers[i].index].y;
                                        cursorKind = 3;
                                        if ((attributes & 0x20) != 0) {
                                            cursorKind = 1;
                                        }
                                        if ((attributes & 0x10) != 0) {
                                            cursorKind = 0;
                                        }
                                        hasCursorTarget = true;
                                        selectedMarker = markers[i].priority;
                                        return true;
                                    }
                                    int facing = -1;
                                    int lookDirection = -1;
                                    int eventX = (int) (eventState.maps[mapField.mapId].events[markers[i].index].x
                                            * 1.25F);
                                    int eventY = (int) (eventState.maps[mapField.mapId].events[markers[i].index].y
                                            * 1.25F);
                                    if (eventY < (int) (mapCursor.camY * 20.0F)) {
                                        lookDirection = 3;
                                    }
                                    if (eventY > (int) (mapCursor.camY * 20.0F)) {
                                        lookDirection = 0;
                                    }
                                    if (eventX < (int) (mapCursor.camX * 20.0F)) {
                                        lookDirection = 2;
                                    }
                                    if (eventX > (int) (mapCursor.camX * 20.0F)) {
                                        lookDirection = 1;
                                    }
                                    if (lookDirection == -1) {
                                        lookDirection = lastDirection;
                                    }
                                    int npc = 0;
                                    while (true) {
                                        if (npc >= eventState.maps[mapField.mapId].npcCount) {
                                            npc = -1;
                                            break;
                                        }
                                        facing = mapCharacters[npc].getFacing(eventX, eventY, lookDirection);
                                        if (facing > -1 && (facing == 0 || facing == 1 || facing == 2)) {
                                            break;
                                        }
                                        npc++;
                                    }
                                    if (npc != -1 && lockedDoorFound != 0) {
                                        cursorTargetX = mapCharacters[npc].posX / 1.25F;
                                        cursorTargetY = mapCharacters[npc].posY / 1.25F;
                                        cursorKind = 0;
                                        hasCursorTarget = true;
                                        selectedMarker = facing;
                                        return true;
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                }
            }
            // Reached only when no other marker acted. The message id follows the same item test
            // as tryInteractAt. The player turns to the remembered door, and that door's marker is
            // removed.
            if (lockedDoorFound != 0) {
                int messageId = 75;
                if (partyManager.findItem(49) >= 0 || partyManager.findItem(50) >= 0
                        || partyManager.findItem(51) >= 0) {
                    messageId = 76;
                }
                if (!previewOnly) {
                    changeCharacterDirection(eventState.locateDoor(eventState.maps[mapField.mapId].doors[lockedDoorIndex],
                            (int) (mapCursor.camX * 20.0F), (int) (mapCursor.camY * 20.0F), mapCursor.direction));
                    Game2.getMessageBox().show(Game2.getTextTable().getMessage(5, messageId, 0) + "<141E<13");
                    lastDirection = mapCursor.direction;
                    removeMarker(lockedDoorIndex, 2);
                }
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * One entry of the ranked interaction list. index points into the current map's NPC, chest,
     * door or event array, chosen by kind 0 to 3. A priority of -1 marks an empty slot.
     */
    public class Marker {
        public int index;
        public int priority;
        public int kind;

        public Marker(int index, int priority, int kind) {
            this.index = index;
            this.priority = priority;
            this.kind = kind;
        }
    }

    /**
     * One line of scene text for drawLayer. Only active entries with non-empty text are drawn, at
     * position.
     */
    public class MessageEntry {
        public String text;
        public Vec2 position;
        public int color;
        public boolean active;

        public MessageEntry(String text, Vec2 position, int color, boolean active) {
            this.text = text;
            this.position = position;
            this.color = color;
            this.active = active;
        }
    }

    /**
     * One queued sprite draw: a source rectangle of bitmap drawn at (x, y). flipped mirrors it,
     * foreground and order steer sortDrawQueue, and an order of -1 opts out of the same-position
     * pass.
     */
    static class DrawCommand {
        public SLBitmap bitmap;
        public float x;
        public float y;
        public float srcX;
        public float srcY;
        public float width;
        public float height;
        public boolean flipped;
        public boolean foreground;
        public int order;
    }
}
