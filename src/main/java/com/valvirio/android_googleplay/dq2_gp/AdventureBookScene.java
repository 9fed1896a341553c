package com.valvirio.android_googleplay.dq2_gp;

import android.util.Log;

import com.valvirio.android_googleplay.lib.Color;
import com.valvirio.android_googleplay.lib.ColorRect;
import com.valvirio.android_googleplay.lib.Releasable;
import com.valvirio.android_googleplay.lib.SLBinary;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.Sprite;
import com.valvirio.android_googleplay.lib.Vec2;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;

public class AdventureBookScene extends Releasable {
  /**
   * Set through setGame before start; supplies the save manager, transitions, layers, menu scene
   * and party data that nearly every step of update uses.
   */
  public BattleContext game;
  /**
   * Holds the left half of the back-button image, centred inside listView; createWindows creates
   * it and release frees it.
   */
  Sprite backgroundSprite;
  /**
   * Name-entry panel, attached as a child of titleLabel; its length limit is 4 when the configured
   * language is 0 and 8 otherwise, and it is set again whenever name entry is left.
   */
  KanaInputPanel textBox;
  MessageWindow titleLabel;
  /**
   * Confirm control kept outside the buttons array; buildSaveSlots and buildLoadSlots rebuild it,
   * and clearButtons frees it together with the array.
   */
  MessageWindow confirmButton;
  /**
   * Black overlay at alpha 128, 320 wide and the full screen height, placed on layer 0; update and
   * findSelection show or hide it each frame.
   */
  ColorRect dimmer;
  /**
   * Twenty fixed slots shared by every builder: the index of a selected entry becomes
   * pendingChoice, so the index layout is the contract between the builders and update. In the
   * slot list, indices 10 to 12 are the slot buttons and 13 to 15 are their name labels.
   */
  MessageWindow[] buttons;
  /**
   * Indexed by area code; getLabel reads it only for area 13 and sends every other known area to
   * the string table.
   */
  private static final String[] labels = {"",
      "\u5192\u967a\u306e\u66f8\u3092\u3064\u304f\u308b", "\u5192\u967a\u306e\u66f8\u3092\u6d88\u3059",
      "\u5192\u967a\u306e\u66f8\u3092\u79fb\u3059",
      "\u30d0\u30c8\u30eb\u30e1\u30c3\u30bb\u30fc\u30b8\u306e\u306f\u3084\u3055",
      "\u305f\u3073\u306e\u306d\u3044\u308d", "\u4e2d\u65ad\u3057\u305f\u5192\u967a\u3092\u3059\u308b",
      "\u30aa\u30fc\u30c8\u30bb\u30fc\u30d6\u304b\u3089\u518d\u958b\u3059\u308b", "",
      "", "\u3072\u3087\u3046\u3058\u305d\u304f\u3069", "",
      "",
      "",
      "", "", "", "", "", "", "", ""};
  /**
   * Each entry pairs a "size/style/highlight" format with one line of text; createWindows reads
   * entries in order until the one whose text is "<END", so that entry must stay last.
   */
  private static final String[][] credits = {
    new String[] {
      "14/1/0", "Android Support Library"
    }, 
    new String[] {
      "14/1/0", "/ Android SDK Terms and Conditions,"
    }, 
    new String[] {
      "14/1/0", "Apache License 2.0"
    }, 
    new String[] {
      "14/1/0", "-----------------------------------------"
    }, 
    new String[] {
      "14/1/0", "Support Library"
    }, 
    new String[] {
      "12/1/0", "http://developer.android.com"
    }, 
    new String[] {
      "12/1/0", "/tools/support-library/index.html"
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", "Android SDK"
    }, 
    new String[] {
      "12/1/0", "http://developer.android.com"
    }, 
    new String[] {
      "12/1/0", "/sdk/index.html"
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", "Terms and Conditions"
    }, 
    new String[] {
      "12/1/0", "http://developer.android.com"
    }, 
    new String[] {
      "12/1/0", "/sdk/terms.html"
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", "Copyright (c) 2005-2008, The Android Open Source Project"
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", "Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License."
    }, 
    new String[] {
      "14/1/0", "You may obtain a copy of the License at"
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "12/1/0", "http://www.apache.org/licenses"
    }, 
    new String[] {
      "12/1/0", "/LICENSE-2.0"
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", "Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied."
    }, 
    new String[] {
      "14/1/0", "See the License for the specific language governing permissions and limitations under the License."
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", "Google Cloud Messaging for Android Library"
    }, 
    new String[] {
      "14/1/0", " / Android SDK Terms and Conditions, Apache License 2.0"
    }, 
    new String[] {
      "14/1/0", "-----------------------------------------"
    }, 
    new String[] {
      "14/1/0", "Google Cloud Messaging for Android Library"
    }, 
    new String[] {
      "12/1/0", "http://developer.android.com"
    }, 
    new String[] {
      "12/1/0", "/google/gcm/index.html"
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", "Android SDK"
    }, 
    new String[] {
      "12/1/0", "http://developer.android.com"
    }, 
    new String[] {
      "12/1/0", "/sdk/index.html"
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", "Terms and Conditions"
    }, 
    new String[] {
      "12/1/0", "http://developer.android.com"
    }, 
    new String[] {
      "12/1/0", "/sdk/terms.html"
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", "Copyright 2012 Google Inc."
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", "Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License."
    }, 
    new String[] {
      "14/1/0", "You may obtain a copy of the License at"
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "12/1/0", "http://www.apache.org/licenses"
    }, 
    new String[] {
      "12/1/0", "/LICENSE-2.0"
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", "Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied."
    }, 
    new String[] {
      "14/1/0", "See the License for the specific language governing permissions and limitations under the License."
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", "Google Play Billing Library"
    }, 
    new String[] {
      "14/1/0", " / Android SDK Terms and Conditions, Apache License 2.0"
    }, 
    new String[] {
      "14/1/0", "-----------------------------------------"
    }, 
    new String[] {
      "14/1/0", "Google Play In-app Billing"
    }, 
    new String[] {
      "12/1/0", "http://developer.android.com"
    }, 
    new String[] {
      "12/1/0", "/google/play/billing/index.html"
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", "Android SDK"
    }, 
    new String[] {
      "12/1/0", "http://developer.android.com"
    }, 
    new String[] {
      "12/1/0", "/sdk/index.html"
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", "Terms and Conditions"
    }, 
    new String[] {
      "12/1/0", "http://developer.android.com"
    }, 
    new String[] {
      "12/1/0", "/sdk/terms.html"
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", "Copyright (C) 2012 The Android Open Source Project"
    }, 
    new String[] {
      "14/1/0", "Copyright (C) 2012 Google Inc. All Rights Reserved."
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", "Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License. You may obtain a copy of the License at"
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "12/1/0", "http://www.apache.org/licenses"
    }, 
    new String[] {
      "12/1/0", "/LICENSE-2.0"
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", "Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied. See the License for the specific language governing permissions and limitations under the License."
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", "Google Play Billing Library SubComponent:"
    }, 
    new String[] {
      "14/1/0", "-----------------------------------------"
    }, 
    new String[] {
      "14/1/0", "Base64.java (Google) / Apache License 2.0"
    }, 
    new String[] {
      "14/1/0", "-----------------------------------------"
    }, 
    new String[] {
      "14/1/0", "Copyright 2002, Google, Inc."
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", "Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License. You may obtain a copy of the License at"
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "12/1/0", "http://www.apache.org/licenses"
    }, 
    new String[] {
      "12/1/0", "/LICENSE-2.0"
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", "Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied. See the License for the specific language governing permissions and limitations under the License."
    }, 
    new String[] {
      "14/1/0", "-----------------------------------------"
    }, 
    new String[] {
      "14/1/0", ""
    }, 
    new String[] {
      "14/1/0", "<END"
    },
  };
  /**
   * Value returned by update: start sets 1, step 999 sets 0 once a slot has been chosen and the
   * transition has finished, and step 1000 sets 2 when the command menu is backed out of.
   */
  public int state;
  /**
   * Last layout number passed to setMenuLayout; buildSlotList and buildTitle read it to pick
   * vertical offsets.
   */
  public int menuType;
  /**
   * Slot-list mode: 0 is browsing with the two top buttons, 1 is choosing a slot to create in
   * (empty slots are made active), 2 is choosing a slot to delete; buildTitle shows
   * getLabel(mode).
   */
  public int mode;
  public int focusIndex;
  /**
   * Only results[0] is used; it holds the command resolved from pendingChoice in steps 50 and 110.
   */
  public int[] results = new int[5];
  /**
   * [0] is the main step of update, [1] the sub-step inside it, and [2] a frame countdown used
   * only while scanning slots in step 10.
   */
  public int[] stepState = new int[5];
  /**
   * Whether a slot holds a save: step 10 fills entries 0 to 3, step 100 refreshes entries 0 to 2,
   * and loadSelectedSlots and loadEmptySlots split slots 0 to 2 by this flag.
   */
  public boolean[] enabled = new boolean[4];
  public int[][] grid;
  /**
   * Window that holds most buttons; setMenuLayout replaces it, so everything added to it is lost
   * at the next layout change.
   */
  PagedWindow mainPanel;
  /**
   * Bottom-bar window that holds backgroundSprite. update reads its isReady() together with
   * partyStatus.isBusy(): when either is true, the current step goes back instead of acting on
   * pendingChoice.
   */
  PagedWindow listView;
  /**
   * Set at the end of createWindows; while it is true, createWindows does nothing.
   */
  public boolean ready;
  /**
   * Message controller taken from the title scene in start. Most steps wait until its active flag
   * clears, and steps 400 and 600 read its operands[0] as the answer to the question they showed.
   */
  public MessageController dialog;
  /**
   * Unattached holder for creditsView; step 50 hands it to Game2.setScene to show the credits.
   */
  public MessageWindow creditsPanel;
  /**
   * Scrollable log filled from the credits table; step 75 feeds it input every frame.
   */
  public LogPanel creditsView;
  /**
   * Row of menuTable used by buildMenu and step 110; resetTable sets it to 4.
   */
  public int tableIndex;
  public int waitCounter;
  /**
   * Slots 0 to 2 that hold a save, packed to the front and padded with -1; selectedSlotIndex is
   * the number filled.
   */
  public int[] selectedSlots = new int[3];
  public int selectedSlotIndex;
  /**
   * Slots 0 to 2 without a save, packed the same way; emptySlotIndex is the count, and showCursor
   * draws one marker per entry.
   */
  public int[] emptySlots = new int[3];
  public int emptySlotIndex;
  /**
   * Holds the entered name after name entry is confirmed, and is then reused as scratch space for
   * the companion names in the final creation sub-step.
   */
  public String inputText;
  /**
   * Index into buttons of the last selected entry, or -1. findSelection sets it but never clears
   * it, so each branch that consumes it must reset it to -1 or the same choice acts again on the
   * next frame.
   */
  public int pendingChoice;
  public int pendingCursor;
  /**
   * Two tables of KanaRow entries; each entry holds zero, two or three characters and a number
   * between -2 and 15.
   */
  private static KanaRow[][] kanaTable = {
    {
      new KanaRow(new char[] {
      }, 11), new KanaRow(new char[] {
      }, 12), new KanaRow(new char[] {
      }, 13), new KanaRow(new char[] {
      }, 14), new KanaRow(new char[] {
      }, 15), new KanaRow(new char[] {
        '\u306F', '\u3070', '\u3071'
      }, 4), new KanaRow(new char[] {
        '\u3072', '\u3073', '\u3074'
      }, 5), new KanaRow(new char[] {
        '\u3075', '\u3076', '\u3077'
      }, 6), new KanaRow(new char[] {
        '\u3078', '\u3079', '\u307A'
      }, 7), new KanaRow(new char[] {
        '\u307B', '\u307C', '\u307D'
      }, 8), new KanaRow(new char[] {
      }, 11), new KanaRow(new char[] {
      }, 12), new KanaRow(new char[] {
      }, 13), new KanaRow(new char[] {
      }, 14), new KanaRow(new char[] {
      }, 15), new KanaRow(new char[] {
        '\u304B', '\u304C'
      }, 0), new KanaRow(new char[] {
        '\u304D', '\u304E'
      }, 1), new KanaRow(new char[] {
        '\u304F', '\u3050'
      }, 2), new KanaRow(new char[] {
        '\u3051', '\u3052'
      }, 3), new KanaRow(new char[] {
        '\u3053', '\u3054'
      }, 4), new KanaRow(new char[] {
      }, 9), new KanaRow(new char[] {
      }, 10), new KanaRow(new char[] {
      }, 11), new KanaRow(new char[] {
      }, 12), new KanaRow(new char[] {
      }, 13), new KanaRow(new char[] {
      }, 10), new KanaRow(new char[] {
      }, 11), new KanaRow(new char[] {
      }, 12), new KanaRow(new char[] {
      }, -1), new KanaRow(new char[] {
      }, -2), new KanaRow(new char[] {
        '\u3055', '\u3056'
      }, 5), new KanaRow(new char[] {
        '\u3057', '\u3058'
      }, 6), new KanaRow(new char[] {
        '\u3059', '\u305A'
      }, 7), new KanaRow(new char[] {
        '\u305B', '\u305C'
      }, 8), new KanaRow(new char[] {
        '\u305D', '\u305E'
      }, 9), new KanaRow(new char[] {
      }, 14), new KanaRow(new char[] {
      }, 15), new KanaRow(new char[] {
      }, 15), new KanaRow(new char[] {
      }, 15), new KanaRow(new char[] {
      }, 0), new KanaRow(new char[] {
        '\u305F', '\u3060'
      }, 10), new KanaRow(new char[] {
        '\u3061', '\u3062'
      }, 11), new KanaRow(new char[] {
        '\u3064', '\u3065'
      }, 12), new KanaRow(new char[] {
        '\u3066', '\u3067'
      }, 13), new KanaRow(new char[] {
        '\u3068', '\u3069'
      }, 14), new KanaRow(new char[] {
      }, 1), new KanaRow(new char[] {
      }, 2), new KanaRow(new char[] {
      }, 3), new KanaRow(new char[] {
      }, 4), new KanaRow(new char[] {
      }, 5), new KanaRow(new char[] {
      }, 15), new KanaRow(new char[] {
      }, 0), new KanaRow(new char[] {
      }, 1), new KanaRow(new char[] {
      }, 2), new KanaRow(new char[] {
      }, 3), new KanaRow(new char[] {
      }, 6), new KanaRow(new char[] {
      }, 7), new KanaRow(new char[] {
      }, 8), new KanaRow(new char[] {
      }, 9), new KanaRow(new char[] {
      }, 3)
    }, 
    {
      new KanaRow(new char[] {
      }, 13), new KanaRow(new char[] {
      }, 14), new KanaRow(new char[] {
      }, 15), new KanaRow(new char[] {
      }, 0), new KanaRow(new char[] {
      }, 1), new KanaRow(new char[] {
        '\u30CF', '\u30D0', '\u30D1'
      }, 6), new KanaRow(new char[] {
        '\u30D2', '\u30D3', '\u30D4'
      }, 7), new KanaRow(new char[] {
        '\u30D5', '\u30D6', '\u30D7'
      }, 8), new KanaRow(new char[] {
        '\u30D8', '\u30D9', '\u30DA'
      }, 9), new KanaRow(new char[] {
        '\u30DB', '\u30DC', '\u30DD'
      }, 10), new KanaRow(new char[] {
      }, 13), new KanaRow(new char[] {
      }, 14), new KanaRow(new char[] {
      }, 15), new KanaRow(new char[] {
      }, 0), new KanaRow(new char[] {
      }, 1), new KanaRow(new char[] {
        '\u30AB', '\u30AC'
      }, 2), new KanaRow(new char[] {
        '\u30AD', '\u30AE'
      }, 3), new KanaRow(new char[] {
        '\u30AF', '\u30B0'
      }, 4), new KanaRow(new char[] {
        '\u30B1', '\u30B2'
      }, 5), new KanaRow(new char[] {
        '\u30B3', '\u30B4'
      }, 6), new KanaRow(new char[] {
      }, 11), new KanaRow(new char[] {
      }, 12), new KanaRow(new char[] {
      }, 13), new KanaRow(new char[] {
      }, 14), new KanaRow(new char[] {
      }, 15), new KanaRow(new char[] {
      }, 12), new KanaRow(new char[] {
      }, 13), new KanaRow(new char[] {
      }, 14), new KanaRow(new char[] {
      }, -1), new KanaRow(new char[] {
      }, -2), new KanaRow(new char[] {
        '\u30B5', '\u30B6'
      }, 7), new KanaRow(new char[] {
        '\u30B7', '\u30B8'
      }, 8), new KanaRow(new char[] {
        '\u30B9', '\u30BA'
      }, 9), new KanaRow(new char[] {
        '\u30BB', '\u30BC'
      }, 10), new KanaRow(new char[] {
        '\u30BD', '\u30BE'
      }, 11), new KanaRow(new char[] {
      }, 0), new KanaRow(new char[] {
      }, 15), new KanaRow(new char[] {
      }, 1), new KanaRow(new char[] {
      }, 15), new KanaRow(new char[] {
      }, 2), new KanaRow(new char[] {
        '\u30BF', '\u30C0'
      }, 12), new KanaRow(new char[] {
        '\u30C1', '\u30C2'
      }, 13), new KanaRow(new char[] {
        '\u30C4', '\u30C5'
      }, 14), new KanaRow(new char[] {
        '\u30C6', '\u30C7'
      }, 15), new KanaRow(new char[] {
        '\u30C8', '\u30C9'
      }, 0), new KanaRow(new char[] {
      }, 3), new KanaRow(new char[] {
      }, 4), new KanaRow(new char[] {
      }, 5), new KanaRow(new char[] {
      }, 6), new KanaRow(new char[] {
      }, 7), new KanaRow(new char[] {
      }, 1), new KanaRow(new char[] {
      }, 2), new KanaRow(new char[] {
      }, 3), new KanaRow(new char[] {
      }, 4), new KanaRow(new char[] {
      }, 5), new KanaRow(new char[] {
      }, 8), new KanaRow(new char[] {
      }, 9), new KanaRow(new char[] {
      }, 10), new KanaRow(new char[] {
      }, 11), new KanaRow(new char[] {
      }, 3)
    }
  };
  /**
   * Rows of six command ids padded with -1. buildMenu skips negative entries and labels each
   * button with message (4,1,id), and step 110 maps the selected button index through the row
   * chosen by tableIndex.
   */
  private static final int[][] menuTable = {
    {2, -1, -1, -1, -1, -1},
    {0, 1, 5, 4, -1, -1},
    {0, 3, 4, -1, -1, -1},
    {4, -1, -1, -1, -1, -1},
    {0, -1, -1, -1, -1, -1}
  };
  /**
   * Only allocates the 2 by 4 grid and the 20 button slots, leaving every window null; start
   * builds the windows later through createWindows.
   */
  public AdventureBookScene() {
    int[] dimensions = {2, 4};
    grid = (int[][]) Array.newInstance(int.class, dimensions);
    buttons = new MessageWindow[20];
    ready = false;
    listView = null;
    mainPanel = null;
    backgroundSprite = null;
    for (int i = 0; i < buttons.length; i++) {
      buttons[i] = null;
    }
    textBox = null;
    titleLabel = null;
    confirmButton = null;
    dimmer = null;
  }
  /**
   * Must be called before start, which reads game.titleScene.
   */
  public void setGame(BattleContext game) {
    this.game = game;
  }
  /**
   * Frees the background sprite, all twenty buttons, the confirm button, both windows, the name
   * panel, its holder and the overlay, and nulls each field so later calls skip it.
   */
  @Override
  public void release() {
    Log.d("Open", "release_OK");
    if (backgroundSprite != null) {
      SLFunc.release(backgroundSprite);
      backgroundSprite = null;
    }
    for (int i = 0; i < 20; i++) {
      if (buttons[i] != null) {
        SLFunc.release(buttons[i]);
        buttons[i] = null;
      }
    }
    if (confirmButton != null) {
      SLFunc.release(confirmButton);
      confirmButton = null;
    }
    if (mainPanel != null) {
      SLFunc.release(mainPanel);
      mainPanel = null;
    }
    if (listView != null) {
      SLFunc.release(listView);
      listView = null;
    }
    if (textBox != null) {
      SLFunc.release(textBox);
      textBox = null;
    }
    if (titleLabel != null) {
      SLFunc.release(titleLabel);
      titleLabel = null;
    }
    if (dimmer != null) {
      SLFunc.release(dimmer);
      dimmer = null;
    }
  }
  /**
   * Maps an area code to text: for example 0 gives string 96, 1 gives 100, 2 gives 102, 6 gives 97
   * and 7 gives 98. Codes 4, 8 and 9 give empty text, 13 reads labels, and any other code gives
   * "error". buildTitle passes the current mode here, and buildMenu passes 6 and 7 for the two
   * resume buttons.
   */
  public String getLabel(int area) {
    String result;
    switch(area) {
      case 1:
        result = Game2.getStrings().getString(100);
        break;
      case 2:
        result = Game2.getStrings().getString(102);
        break;
      case 0:
        result = Game2.getStrings().getString(96);
        break;
      case 3:
        result = Game2.getStrings().getString(101);
        break;
      case 4:
        result = "";
        break;
      case 10:
        result = Game2.getStrings().getString(93);
        break;
      case 5:
        result = Game2.getStrings().getString(50);
        break;
      case 6:
        result = Game2.getStrings().getString(97);
        break;
      case 7:
        result = Game2.getStrings().getString(98);
        break;
      case 11:
        result = Game2.getStrings().getString(79);
        break;
      case 12:
        result = Game2.getStrings().getString(80);
        break;
      case 8:
        result = "";
        break;
      case 9:
        result = "";
        break;
      case 13:
        result = labels[area];
        break;
      default:
        result = "error";
        break;
    }
    return result;
  }
  /**
   * Requires setGame first. Resets the step machine to step 0 with no focus, frees every button
   * and window, and rebuilds them through createWindows; pendingChoice and pendingCursor are
   * cleared last so that no stale selection reaches the first update.
   */
  public void start() {
    state = 1;
    stepState[0] = 0;
    stepState[1] = 0;
    stepState[2] = 0;
    focusIndex = -1;
    dialog = game.titleScene.panel;
    clearButtons();
    releaseAll();
    createWindows();
    pendingChoice = -1;
    pendingCursor = -1;
  }
  private static final int[] sampleIndices = new int[] {
    1, 4, 6
  };
  /**
   * Advances the step in stepState[0] by one frame and returns state. Step 0 opens the save
   * manager, 10 scans the slots, 20 builds the top menu and 50 handles it. 55 and 65 slide between
   * the top menu and the slot list, 75 scrolls the credits, and 100 and 110 show the command menu.
   * 200 is the slot list, and 300, 400, 600 and 700 run the per-command flows. 900 and 999 close
   * with state 0, and 1000 ends with state 2.
   */
  public int update() {
    // The overlay follows the HUD: while game.hud is active it is forced visible with state 1;
    // otherwise only its state is set back to 0.
    if (dimmer != null) {
      if (game.hud.active) {
        dimmer.setState(1);
        dimmer.show();
      } else {
        dimmer.setState(0);
        if (stepState[0] != 55 && stepState[0] != 65) {
          if (stepState[0] == 55) {
            dimmer.hide();
          }
        }
      }
    }
    // Runs once: it moves on to the slot scan and opens the save manager before any hasSave call
    // is made.
    if (stepState[0] == 0) {
      stepState[0] = 10;
      stepState[1] = 0;
      stepState[2] = 0;
      dialog.reset();
      game.saveManager.open();
    } else if (stepState[0] == 10 && !dialog.active) {
      // Scans one slot per frame while no dialog is shown; stepState[1] counts slots 0 to 3, and
      // reaching 4 moves on to step 20.
      if (stepState[2] == 0) {
        if (stepState[1] == 4) {
          stepState[0] = 20;
          stepState[1] = 0;
        } else {
          // hasSave gives 0 for no save and 1 for a valid save. Any other value is treated as a
          // damaged slot: the slot is deleted, marked empty, and stepState[2] is set to 7 to start
          // a countdown.
          int exists = game.saveManager.hasSave(stepState[1]);
          if (exists == 0) {
            enabled[stepState[1]] = false;
          } else if (exists == 1) {
            enabled[stepState[1]] = true;
          } else {
            stepState[2] = 7;
            game.saveManager.deleteSlot(stepState[1]);
            enabled[stepState[1]] = false;
          }
          stepState[1]++;
        }
      } else if (stepState[2] == 1) {
        dialog.showRawText(Game2.getSaveState().getMessage(4, 0, 0));
        stepState[2] = 0;
      } else {
        stepState[2]--;
      }
    } else if (stepState[0] == 20) {
      // Builds the top menu once, using layout 0 and table row 4, then waits in step 50.
      stepState[0] = 50;
      stepState[1] = 0;
      setMenuLayout(0);
      resetTable();
      buildMenu(true);
    } else if (stepState[0] == 50 && !dialog.active) {
      // Copies the selection into pendingChoice and plays the press sound. It also shows the
      // overlay, which the next test hides again while the step is 50.
      findSelection();
      if (stepState[0] != 55 && stepState[0] != 65 && stepState[0] <= 50) {
        dimmer.hide();
      } else {
        dimmer.show();
      }
      if (!listView.isReady() && game.partyStatus.isBusy()) {
      }
      // Choices act only while listView is not ready and the party status is not busy; otherwise
      // the frame is passed to game.onBackPressed.
      if (!listView.isReady() && !game.partyStatus.isBusy()) {
        if (pendingChoice != -1) {
          results[0] = pendingChoice;
          pendingChoice = -1;
          // Button indices from buildMenu with table row 4: 0 is the command button and leads to
          // the slot list, 1 and 2 are the resume entries, and 5 is the footer that opens the
          // credits.
          if (results[0] == 0) {
            mode = 0;
            mainPanel.hide();
            stepState[0] = 55;
            stepState[1] = 0;
          } else if (results[0] == 1) {
            clearButtons();
            // The resume entries point the save manager at slot 3 or slot 4, mark it ready, and go
            // straight to the closing steps.
            game.saveManager.slot = 3;
            game.saveManager.ready = true;
            stepState[0] = 900;
          } else if (results[0] == 2) {
            clearButtons();
            game.saveManager.slot = 4;
            game.saveManager.ready = true;
            stepState[0] = 900;
          } else if (results[0] == 5) {
            // Layout -1 matches no case in setMenuLayout, so the buttons and mainPanel are freed
            // and mainPanel stays null while the credits are shown; step 75 rebuilds layout 0
            // afterwards.
            setMenuLayout(-1);
            Game2.setScene(1, creditsPanel);
            stepState[0] = 75;
          } else if (results[0] == 6) {
          }
        }
      } else {
        game.onBackPressed();
      }
    } else if (stepState[0] == 55) {
      // Two-part transition: start(500, 0, true) and wait for finished, then switch the menu scene
      // to entry 2 and start(-500, 0, false) while the slot list is built in layout 1, then wait
      // for done before entering step 200.
      if (stepState[1] == 0) {
        game.transition.start(500, 0, true);
        stepState[1] = 1;
      } else if (stepState[1] == 1 && game.transition.finished) {
        game.menuScene.select(2);
        game.transition.start( -500, 0, false);
        dimmer.show();
        mainPanel.getFrame().show();
        setMenuLayout(1);
        loadSelectedSlots(1);
        mainPanel.show();
        stepState[1] = 2;
      } else if (stepState[1] == 2 && game.transition.done) {
        stepState[0] = 200;
        stepState[1] = 0;
      }
    } else if (stepState[0] == 65) {
      // The same two-part transition in the other direction: it rebuilds the top menu in mode 0,
      // hides the overlay and listView, and returns to step 50 once the transition is done.
      if (stepState[1] == 0) {
        game.transition.start(500, 0, true);
        stepState[1] = 1;
      } else if (stepState[1] == 1 && game.transition.finished) {
        game.menuScene.select(1);
        game.transition.start( -500, 0, false);
        setMenuLayout(0);
        resetTable();
        buildMenu(false);
        mode = 0;
        dimmer.hide();
        listView.hide();
        stepState[1] = 2;
      } else if (stepState[1] == 2 && game.transition.done) {
        stepState[0] = 50;
        stepState[1] = 0;
      }
    } else if (stepState[0] == 75) {
      // Credits input bits: bit 2 plays sound 41 only; bit 1, or a busy party status, clears the
      // credits, rebuilds layout 0 and the top menu, and returns to step 50.
      int interrupted = creditsView.handleInput(Game2.getInput());
      if ((interrupted & 2) != 0) {
        Game2.getAudio().playSound(41, 5);
      } else if ((interrupted & 1) != 0 || game.partyStatus.isBusy()) {
        creditsPanel.clear();
        setMenuLayout(0);
        stepState[0] = 50;
        buildMenu(false);
      }
    } else if (stepState[0] == 100 && !dialog.active) {
      // Refreshes the flags of slots 0 to 2 after a command may have changed them, then rebuilds
      // the command menu and waits in step 110.
      for (int i = 0; i < 3; i++) {
        if (game.saveManager.hasSave(i) == 1) {
          enabled[i] = true;
        } else {
          enabled[i] = false;
        }
      }
      setMenuLayout(1);
      resetTable();
      buildMenu(true);
      stepState[0] = 110;
      stepState[1] = 0;
      stepState[2] = 0;
    } else if (stepState[0] == 110 && !dialog.active) {
      findSelection();
      if (!listView.isReady() && !game.partyStatus.isBusy()) {
        if (pendingChoice != -1) {
          // The selected button index is mapped to a command through the current menuTable row.
          // Command 0 opens the slot list (200), commands 1, 3 and 4 pick from the saved slots
          // (300, 500, 600), command 2 picks from the empty slots (400), and any other value goes
          // to 700.
          results[0] = menuTable[tableIndex][pendingChoice];
          pendingChoice = -1;
          clearButtons();
          mainPanel.getFrame().show();
          if (results[0] == 0) {
            loadSelectedSlots(1);
            stepState[0] = 200;
          } else if (results[0] == 1) {
            loadSelectedSlots(1);
            stepState[0] = 300;
            stepState[1] = 0;
          } else if (results[0] == 2) {
            loadEmptySlots(1);
            stepState[0] = 400;
          } else if (results[0] == 3) {
            loadSelectedSlots(1);
            stepState[0] = 500;
            stepState[1] = 0;
          } else if (results[0] == 4) {
            loadSelectedSlots(1);
            stepState[0] = 600;
            stepState[1] = 0;
          } else {
            loadSelectedSlots(1);
            stepState[0] = 700;
            stepState[1] = 0;
          }
        }
      } else {
        // Backing out of the command menu ends the scene with state 2 on the next frame.
        stepState[0] = 1000;
        setMenuLayout(0);
      }
    } else if (stepState[0] == 200 && !dialog.active) {
      findSelection();
      if (!listView.isReady() && !game.partyStatus.isBusy()) {
        // Slot buttons sit at indices 10 to 12, so a choice of 10 or more loads slot pendingChoice
        // - 10; for example, 12 loads slot 2. Indices 0 and 1 are the two top buttons from
        // buildTopButtons.
        if (pendingChoice != -1 && pendingChoice >= 10) {
          game.saveManager.slot = pendingChoice - 10;
          game.saveManager.ready = true;
          stepState[0] = 900;
          pendingChoice = -1;
        } else if (pendingChoice != -1 && pendingChoice <= 10) {
          switch(pendingChoice) {
            // Top button 0 switches to the creation flow in mode 1, where the list is rebuilt with
            // the empty slots active.
            case 0:
              stepState[0] = 400;
              stepState[1] = 0;
              setMenuLayout(0);
              mode = 1;
              clearButtons();
              buildSlotList(false);
              break;
            // Top button 1 switches to the deletion flow in mode 2.
            case 1:
              stepState[0] = 600;
              stepState[1] = 0;
              setMenuLayout(0);
              mode = 2;
              clearButtons();
              buildSlotList(false);
              pendingChoice = -1;
              break;
            default:
              break;
          }
          pendingChoice = -1;
        }
      } else {
        // Backing out of the slot list slides back to the top menu through step 65.
        stepState[0] = 65;
      }
    } else if (stepState[0] == 300 && !dialog.active) {
      // Two selections: the first rebuilds the slot list and moves to sub-step 10; the second
      // calls setSlotLevel for the chosen entry of selectedSlots, commits, shows message (4,0,5)
      // and returns to step 100. Backing out of sub-step 10 rebuilds the menu and list and returns
      // to sub-step 0.
      if (stepState[1] == 0) {
        if (!listView.isReady() && !game.partyStatus.isBusy()) {
          if (pendingChoice != -1) {
            buildSlotList(false);
            stepState[1] = 10;
          }
        } else {
          stepState[0] = 100;
        }
      } else if (stepState[1] == 10) {
        if (!listView.isReady() && !game.partyStatus.isBusy()) {
          if (pendingChoice != 1) {
            game.saveManager.setSlotLevel(selectedSlots[pendingChoice], pendingChoice);
            game.saveManager.commit();
            dialog.showRawText(Game2.getSaveState().getMessage(4, 0, 5));
            stepState[0] = 100;
          }
        } else {
          buildMenu(false);
          buildSlotList(true);
          stepState[1] = 0;
        }
      }
    } else if (stepState[0] == 400 && !dialog.active) {
      // When the chosen slot already holds a save, message (4,0,9) is shown as a question in
      // sub-step 5. An empty slot goes straight to name entry in sub-step 10, with titleLabel
      // added to layer 1 and mainPanel hidden. Either way, the target slot pendingChoice - 10 is
      // stored in saveManager.slot.
      if (stepState[1] == 0) {
        findSelection();
        if (!listView.isReady() && !game.partyStatus.isBusy()) {
          if (pendingChoice != -1) {
            if (game.saveManager.hasSave(pendingChoice - 10) == 1) {
              dialog.showRawText(Game2.getSaveState().getMessage(4, 0, 9));
              stepState[1] = 5;
              setTitleVisible(true);
              game.saveManager.slot = pendingChoice - 10;
            } else {
              waitCounter = 0;
              stepState[1] = 10;
              game.addToLayer(1, titleLabel);
              game.saveManager.slot = pendingChoice - 10;
              mainPanel.hide();
            }
          }
        } else {
          // Backing out of slot choice returns to the browsing list in mode 0 with layout 1.
          stepState[0] = 200;
          mode = 0;
          setMenuLayout(1);
          buildSlotList(false);
        }
      } else if (stepState[1] == 5 && !dialog.active) {
        findSelection();
        // An answer of 1 returns to slot choice with layout 0 and a fresh list; any other answer
        // continues to name entry.
        if (dialog.operands[0] == 1) {
          stepState[0] = 400;
          stepState[1] = 0;
          setTitleVisible(false);
          setMenuLayout(0);
          buildSlotList(false);
          pendingChoice = -1;
        } else {
          waitCounter = 0;
          stepState[1] = 10;
          game.addToLayer(1, titleLabel);
          mainPanel.hide();
          setTitleVisible(false);
        }
      } else if (stepState[1] == 10) {
        findSelection();
        // checkKey result bits: bit 2 plays the sound only. Any other non-zero value is taken as
        // confirmation, and a non-empty name that passes checkName moves to sub-step 30 with the
        // eight-button grid from buildSaveSlots.
        int keyState = textBox.checkKey(Game2.getInput());
        if ((keyState & 2) != 0) {
          Game2.getAudio().playSound(41, 5);
        } else if (keyState != 0) {
          inputText = textBox.buildText(false);
          if (inputText.length() > 0) {
            if (checkName(inputText)) {
              titleLabel.clear();
              stepState[1] = 30;
              pendingChoice = -1;
              mainPanel.show();
              setMenuLayout(2);
              buildSaveSlots();
            }
          }
        } else if (listView.isReady() || game.partyStatus.isBusy()) {
          // Backing out of name entry restores the length limit (4 for language 0, 8 otherwise),
          // removes the typed text from titleLabel, and returns to slot choice in mode 1.
          stepState[0] = 400;
          stepState[1] = 0;
          if (Game2.getConfig().language == 0) {
            textBox.onSetLength(4);
          } else {
            textBox.onSetLength(8);
          }
          titleLabel.clear();
          pendingChoice = -1;
          mainPanel.show();
          setMenuLayout(0);
          mode = 1;
          buildSlotList(false);
        }
      } else if (stepState[1] == 20 && !dialog.active) {
        findSelection();
      } else if (stepState[1] == 30 && !dialog.active) {
        findSelection();
        if (confirmButton.getText().isPressed()) {
          game.menuScene.playSound(41, 5);
        }
        if (!listView.isReady() && !game.partyStatus.isBusy()) {
          if (pendingChoice != -1) {
            BattleCommandPlanner.setCursorVisible(false);
            BattleCommandPlanner.setCommandVisible(true);
            Game2.getSaveState().selectedSlot = pendingChoice;
            buildSaveSlots();
            pendingChoice = -1;
          } else if (confirmButton.getText().isSelected()) {
            for (int k = 0; k < 8; k++) {
              if (buttons[k] != null && buttons[k].getText() != null && buttons[k].getText().isEnabled()) {
                Game2.getSaveState().selectedSlot = k;
                stepState[1] = 40;
                pendingChoice = -1;
                buildLoadSlots();
                break;
              }
            }
          }
        } else {
          stepState[1] = 10;
          game.addToLayer(1, titleLabel);
          mainPanel.hide();
        }
      } else if (stepState[1] == 40 && !dialog.active) {
        // Same scan as findSelection but without the press sound: the first selected button index
        // becomes pendingChoice.
        dimmer.show();
        for (int k = 0; k < 20; k++) {
          if (buttons[k] != null && buttons[k].getText() != null) {
            if (buttons[k].getText().isSelected()) {
              pendingChoice = k;
              break;
            } else if (buttons[k].getText().isSelected()) {
              pendingCursor = k;
              break;
            }
          }
        }
        if (confirmButton.getText().isPressed()) {
          game.menuScene.playSound(41, 5);
        }
        if (!listView.isReady() && !game.partyStatus.isBusy()) {
          if (pendingChoice != -1) {
            // Indices 0 to 4 are the first row and set selectedRow. Indices 5 to 9 are the second
            // row and set selectedCol to pendingChoice - 5, so 7 gives column 2. The cursors are
            // then moved to 25 times gameData's current selection, and the grid is redrawn.
            if (pendingChoice < 5) {
              Game2.getSaveState().selectedRow = pendingChoice;
              game.menuScene.cursors[0].setPos(game.gameData.selectedSlot * 25, 0);
            } else {
              Game2.getSaveState().selectedCol = pendingChoice - 5;
              for (int k = 1; k < 4; k++) {
                game.menuScene.cursors[k].setPos(game.gameData.selectedLoad * 25, 1);
              }
            }
            game.menuScene.playSound(41, 5);
            clearButtons();
            buildLoadSlots();
            pendingChoice = -1;
          } else if (confirmButton.getText().isSelected()) {
            // On confirm, the first enabled button among 0 to 4 becomes pendingChoice, which is
            // later stored as selectedRow. The entered name fills the name, class and job of party
            // member 0.
            for (int k = 0; k < 5; k++) {
              if (buttons[k] != null && buttons[k].getText() != null && buttons[k].getText().isEnabled()) {
                pendingChoice = k;
                break;
              }
            }
            titleLabel.clear();
            inputText = textBox.buildText(false);
            game.newParty.names[0] = textBox.buildText(false);
            game.newParty.classes[0] = textBox.buildText(false);
            game.newParty.jobs[0] = textBox.buildText(false);
            // Derive the companions' default names from the entered hero name.
            int seed;
            // A name of at least four characters sums one SLFunc.random(-2, 16) draw per
            // character; shorter names, and any negative sum, use 15.
            if (inputText.length() >= 4) {
              seed = 0;
              for (int j = 0; j < inputText.length(); j++) {
                seed += SLFunc.random(-2, 16);
              }
            } else {
              seed = 15;
            }
            if (seed < 0) {
              seed = 15;
            }
            // firstName takes bits 3 to 5 of seed (0 to 7), and secondName takes the low three
            // bits plus 8 (8 to 15), so the two companions read strings 58 to 65 and 66 to 73.
            // With seed 15, firstName 1 gives string 59 and secondName 15 gives string 73. With
            // seed 40, the values 5 and 8 give strings 63 and 66.
            int firstName = seed / 8 & 7;
            game.newParty.names[1] = Game2.getStrings().getString(firstName + 58);
            inputText = Game2.getStrings().getString(firstName + 58);
            game.newParty.classes[1] = inputText;
            game.newParty.jobs[1] = inputText;
            game.saveManager.party.memberFlags[1] = false;
            int secondName = (seed & 7) + 8;
            game.newParty.names[2] = Game2.getStrings().getString(secondName + 58);
            inputText = Game2.getStrings().getString(secondName + 58);
            game.newParty.classes[2] = inputText;
            game.newParty.jobs[2] = inputText;
            game.saveManager.party.memberFlags[2] = false;
            // selectedSlot and selectedCol are copied before saveManager.reset() and written back
            // after it, with selectedRow taken from pendingChoice, so these choices are in place
            // after the reset.
            int savedSlot = Game2.getSaveState().selectedSlot;
            int savedCol = Game2.getSaveState().selectedCol;
            game.saveManager.reset();
            Game2.getSaveState().selectedSlot = savedSlot;
            Game2.getSaveState().selectedRow = pendingChoice;
            Game2.getSaveState().selectedCol = savedCol;
            // Marks the save as new, sets flag 136, and fills and shows the three party slots
            // before closing through step 900.
            Game2.getSaveState().flags[136] = true;
            game.saveManager.isNew = true;
            game.saveManager.party.setSlot(0, 274);
            game.saveManager.party.show(0);
            game.saveManager.party.setSlot(1, 258);
            game.saveManager.party.setSlot(1, 274);
            game.saveManager.party.show(1);
            game.saveManager.party.setSlot(2, 257);
            game.saveManager.party.setSlot(2, 273);
            game.saveManager.party.show(2);
            stepState[0] = 900;
          }
        } else {
          // Backing out returns to the eight-button grid in layout 2, freeing confirmButton before
          // buildSaveSlots creates a new one.
          BattleCommandPlanner.setCursorVisible(true);
          stepState[1] = 30;
          if (confirmButton != null) {
            SLFunc.release(confirmButton);
            confirmButton = null;
          }
          setMenuLayout(2);
          buildSaveSlots();
        }
      }
    } else if (stepState[0] == 500 && !dialog.active) ;
    else if (stepState[0] == 600 && !dialog.active) {
      // Deletion: the chosen slot's name id (4,2,slot) is passed to the dialog, and message
      // (4,0,3) is shown as a question. pendingChoice is left untouched here because sub-step 10
      // still needs pendingChoice - 10 to know which slot to delete.
      if (stepState[1] == 0) {
        findSelection();
        if (!listView.isReady() && !game.partyStatus.isBusy()) {
          if (pendingChoice != -1 && (pendingChoice - 10) != -1) {
            String saveType = game.gameData.getNameId(4, 2, pendingChoice - 10);
            dialog.setNameIds(saveType, 2);
            dialog.showRawText(Game2.getSaveState().getMessage(4, 0, 3));
            stepState[1] = 10;
            setTitleVisible(true);
          }
        } else {
          stepState[0] = 200;
          mode = 0;
          setMenuLayout(1);
          buildSlotList(false);
        }
      } else if (stepState[1] == 10 && !dialog.active) {
        // An answer of 0 deletes the slot and shows message (4,0,4) as a map message; any other
        // answer rebuilds the list and returns to slot choice.
        if (dialog.operands[0] == 0) {
          game.saveManager.deleteSlot(pendingChoice - 10);
          dialog.showMapMessage(Game2.getSaveState().getMessage(4, 0, 4), true);
          stepState[1] = 20;
        } else {
          setTitleVisible(false);
          setMenuLayout(0);
          buildSlotList(true);
          stepState[1] = 0;
          pendingChoice = -1;
        }
      } else if (stepState[1] == 20 && !dialog.active) {
        // Once the deletion message closes, the flow returns to the browsing list in mode 0 with
        // layout 1.
        stepState[0] = 200;
        stepState[1] = 0;
        mode = 0;
        setTitleVisible(false);
        setMenuLayout(1);
        buildSlotList(true);
        pendingChoice = -1;
      }
    } else if (stepState[0] == 700 && !dialog.active) {
      // Works like step 300: the first choice rebuilds the list and shows the command cursor, and
      // the second hides it, calls copySlot, commits, shows message (4,0,7) and returns to step
      // 100.
      if (stepState[1] == 0) {
        if (!listView.isReady() && !game.partyStatus.isBusy()) {
          if (pendingChoice != -1) {
            buildSlotList(false);
            BattleCommandPlanner.setCommandVisible(true);
            stepState[1] = 10;
          }
        } else {
          stepState[0] = 100;
        }
      } else if (stepState[1] == 10) {
        if (!listView.isReady() && !game.partyStatus.isBusy()) {
          if (pendingChoice != -1) {
            BattleCommandPlanner.setCommandVisible(false);
            game.saveManager.copySlot(pendingChoice, pendingChoice);
            game.saveManager.commit();
            dialog.showRawText(Game2.getSaveState().getMessage(4, 0, 7));
            stepState[0] = 100;
          }
        } else {
          buildMenu(false);
          buildSlotList(true);
          stepState[1] = 0;
        }
      }
    } else if (stepState[0] == 900 && !dialog.active) {
      // Plays sound 300, keeps the overlay up, and waits in step 999.
      Game2.getSound().play(300, 0, true);
      dimmer.show();
      stepState[0] = 999;
    } else if (stepState[0] == 999 && !dialog.active && game.transition.finished) {
      // Once no dialog is shown and the transition has finished, the scene returns state 0 and
      // frees its buttons and windows.
      state = 0;
      clearButtons();
      releaseAll();
    } else if (stepState[0] == 1000 && !dialog.active) {
      state = 2;
    }
    return state;
  }
  /**
   * Leaves tableIndex at 4, the menuTable row that holds only command 0; buildMenu treats that row
   * as the top menu, with layout 3 and the optional resume entries.
   */
  public void resetTable() {
    int numberOfTabs = 0;
    for (int i = 0; i < 3; i++) {
      if (game.saveManager.hasSave(i) == 1) {
        numberOfTabs++;
      }
    }
    tableIndex = 4;
  }
  /**
   * Packs the enabled slots among 0 to 2 into selectedSlots: enabled {false, true, true} gives {1,
   * 2, -1} with selectedSlotIndex 2. It then redraws the slot list.
   */
  public void loadSelectedSlots(int cursorPosition) {
    for (int i = 0; i < 3; i++) {
      selectedSlots[i] = -1;
    }
    selectedSlotIndex = 0;
    for (int i = 0; i < 3; i++) {
      if (enabled[i]) {
        selectedSlots[selectedSlotIndex++] = i;
      }
    }
    buildSlotList(true);
  }
  /**
   * Packs the slots without saves the same way: enabled {true, false, false} gives {1, 2, -1} with
   * emptySlotIndex 2. It then draws the markers through showCursor.
   */
  public void loadEmptySlots(int cursorPosition) {
    for (int i = 0; i < 3; i++) {
      emptySlots[i] = -1;
    }
    emptySlotIndex = 0;
    for (int i = 0; i < 3; i++) {
      if (!enabled[i]) {
        emptySlots[emptySlotIndex++] = i;
      }
    }
    showCursor(true);
  }
  private static final String[] blankNames = {
    "", "", "", "", "", "", "", "", "", "", "", ""
  };
  /**
   * Returns false when the name equals any entry of blankNames and true otherwise; step 400 calls
   * it only with a non-empty name.
   */
  public boolean checkName(String name) {
    boolean ok = true;
    for (int i = 0; i < blankNames.length; i++) {
      for (int j = 0; j < 10; j++) {
        if (blankNames[i].equals(name)) {
          ok = false;
          break;
        }
      }
    }
    return ok;
  }
  /**
   * Draws the top menu when tableIndex is 4 and the command menu for other rows. For row 4,
   * setMenuLayout(3) first frees all buttons and rebuilds mainPanel. Button 0 then carries the
   * row's command, buttons 1 and 2 appear only when hasSave(3) or hasSave(4) is non-zero, and
   * button 5 is a footer as wide as the screen, placed on layer 0 instead of in mainPanel.
   */
  public void buildMenu(boolean emptyList) {
    final float kButtonHeight = Game2.getConfig().rowHeight;
    if (tableIndex == 4) {
      setMenuLayout(3);
    }
    if (tableIndex == 4) {
      mainPanel.getFrame().hide();
    } else {
      mainPanel.getFrame().hide();
    }
    // For rows other than 4, each non-negative entry gets a button at y = i * rowHeight + 24. In
    // row 4 the y is (12 + rowHeight) * i + 12, so a rowHeight of 40 puts buttons 0, 1 and 2 at
    // 12, 64 and 116, each 260 wide and centred on the panel.
    for (int i = 0; i < 6; i++) {
      if (menuTable[tableIndex][i] >= 0) {
        if (tableIndex != 4) {
          if (buttons[i] != null) {
            SLFunc.release(buttons[i]);
            buttons[i] = null;
          }
          buttons[i] = addButton(2, 0, mainPanel.getSize().x / 2.0f - 130.0f, i * kButtonHeight + 24, 260.0f, kButtonHeight, Game2.getSaveState().getMessage(4, 1, menuTable[tableIndex][i]), true, true);
        }
        if (tableIndex == 4 && i == 0) {
          if (buttons[i] != null) {
            SLFunc.release(buttons[i]);
            buttons[i] = null;
          }
          buttons[i] = addButton(2, 0, mainPanel.getSize().x / 2.0f - 130.0f, (12.0f + kButtonHeight) * i + 12, 260.0f, kButtonHeight, Game2.getSaveState().getMessage(4, 1, menuTable[tableIndex][i]), true, true);
        }
      }
      if (tableIndex == 4 && i != 0) {
        if (i == 1 && game.saveManager.hasSave(3) != 0) {
          if (buttons[i] != null) {
            SLFunc.release(buttons[i]);
            buttons[i] = null;
          }
          buttons[i] = addButton(2, 0, mainPanel.getSize().x / 2.0f - 130.0f, (12.0f + kButtonHeight) * i + 12, 260.0f, kButtonHeight, getLabel(6), true, true);
        } else if (i == 2 && game.saveManager.hasSave(4) != 0) {
          if (buttons[i] != null) {
            SLFunc.release(buttons[i]);
            buttons[i] = null;
          }
          buttons[i] = addButton(2, 0, mainPanel.getSize().x / 2.0f - 130.0f, (12.0f + kButtonHeight) * i + 12, 260.0f, kButtonHeight, getLabel(7), true, true);
        }
      }
    }
    if (tableIndex == 4) {
      String[] footerTexts = {
        "", "", "", "", ""
      };
      // The footer's y is screenHeight minus bottomBar, bottomPad, 6 and the scaled bottom inset.
      // footerTexts is indexed by the configured language, which must therefore be 0 to 4.
      buttons[5] = addButtonImpl(2, 0, mainPanel.getSize().x / 2.0f - 130.0f, Game2.getConfig().screenHeight - Game2.getConfig().bottomBar - Game2.getConfig().bottomPad - 6 - ScreenInsets.getScaledBottomInset(), Game2.getConfig().screenWidth, Game2.getConfig().bottomBar, footerTexts[Game2.getConfig().language], 0, true);
      game.addToLayer(0, buttons[5]);
    } else {
      listView.show();
    }
  }
  /**
   * Rebuilds the three slot buttons at indices 10 to 12. Rows start at 18 + y, where y is 15 for
   * layout 0, 110 for layout 1 and 0 otherwise, and are spaced 12 + rowHeight apart; layout 1 with
   * a rowHeight of 40 gives 128, 180 and 232.
   */
  public void buildSlotList(boolean slotsChanged) {
    final float kButtonHeight = Game2.getConfig().rowHeight;
    float y;
    if (menuType == 0) {
      y = 15.0f;
    } else if (menuType == 1) {
      y = 110.0f;
    } else {
      y = 0.0f;
    }
    String[] emptyLabels = {
      Game2.getStrings().getStringAt(4, 2, 0),Game2.getStrings().getStringAt(4, 2, 1),Game2.getStrings().getStringAt(4, 2, 2)
    };
    String[] prefixes = {
      "", "", ""
    };
    for (int i = 0; i < 3; i++) {
      // A slot with a save gets a button with no text of its own, plus a child label at index 13 +
      // i that shows the saved name and draws the slot level at x 150; the label is made
      // untouchable.
      if (game.saveManager.hasSave(i) != 0) {
        String saveName = prefixes[i] + game.saveManager.loadName(i, 0);
        String level = ("" + String.format("", Integer.valueOf(game.saveManager.readSlotLevel(i))));
        if (buttons[i + 10] != null) {
          SLFunc.release(buttons[i + 10]);
          buttons[i + 10] = null;
        }
        buttons[i + 10] = addButtonImpl(2, 1, mainPanel.getSize().x / 2.0f - 130.0f, (12.0f + kButtonHeight) * i + (18.0f + y), 260.0f, kButtonHeight, "", 1, true);
        buttons[i + 13] = addButton(1, 0, 40.0f, 10.0f, 0.0F, 0.0F, saveName, false, false);
        buttons[i + 13].setTouchable(false);
        buttons[i + 13].showLabel(level, 150.0f, 0.0f, 17, 0);
        buttons[i + 10].addChild(buttons[i + 13]);
      } else {
        if (buttons[i + 10] != null) {
          SLFunc.release(buttons[i + 10]);
          buttons[i + 10] = null;
        }
        buttons[i + 10] = addButtonImpl(2, 1, mainPanel.getSize().x / 2.0f - 130.0f, (12.0f + kButtonHeight) * i + (18.0f + y), 260.0f, kButtonHeight, emptyLabels[i], 1, false);
        // An empty slot shows emptyLabels[i] and is active only in mode 1 (creation); in the
        // browsing and deletion modes it is dimmed.
        if (mode != 1) {
          buttons[i + 10].setDimmed(true);
        } else {
          buttons[i + 10].setActive(true);
        }
      }
    }
    // Mode 0 also rebuilds the two top buttons at indices 0 and 1, and buildTitle always redraws
    // index 2.
    if (mode == 0) {
      buildTopButtons();
    }
    buildTitle(mode);
    if (menuType == 1) {
      ColorRect card = new ColorRect(0.0f, y - 15.0f, 319.0f, 2.0f, Color.rgb(255, 255, 255));
      mainPanel.addItem(card);
    }
    listView.show();
  }
  /**
   * Places getLabel(type) centred at y 12 for layout 0 and at y 107 otherwise, in index 2. Callers
   * pass mode, so the title follows the browsing, creation or deletion mode.
   */
  public void buildTitle(int type) {
    float y;
    if (menuType == 0) {
      y = 12.0f;
    } else {
      y = 107.0f;
    }
    if (buttons[2] != null) {
      SLFunc.release(buttons[2]);
      buttons[2] = null;
    }
    buttons[2] = addButtonImpl(1, 1, mainPanel.getSize().x / 2.0f, y, 0.0f, 0.0F, getLabel(type + 0), 1, false);
  }
  /**
   * Button 0 is always active. Button 1 is active only if hasSave reports non-zero for some slot
   * from 0 to 2 (the loop stops at the first such slot) and is dimmed otherwise. It sits 10 +
   * rowHeight below button 0, which is at y 15.
   */
  public void buildTopButtons() {
    boolean dimmedWhenInactive = true;
    if (buttons[0] != null) {
      SLFunc.release(buttons[0]);
      buttons[0] = null;
    }
    if (buttons[1] != null) {
      SLFunc.release(buttons[1]);
      buttons[1] = null;
    }
    final float kButtonHeight = Game2.getConfig().rowHeight;
    buttons[0] = addButtonImpl(2, 0, 30.0f, 15.0f, 260.0f, kButtonHeight, getLabel(1), 1, true);
    boolean active = false;
    for (int i = 0; i < 3; i++) {
      if (game.saveManager.hasSave(i) != 0) {
        active = true;
      } else {
        active = false;
      }
      if (active) {
        break;
      }
    }
    buttons[1] = addButtonImpl(2, 0, 30.0f, 15.0f + (10.0f + kButtonHeight), 260.0f, kButtonHeight, getLabel(2), 1, active);
    buttons[1].setDimmed(active ? false : dimmedWhenInactive);
  }
  /**
   * Sets the height of the battle-flag area to 12 plus 18 for each empty slot, and plays effect
   * emptySlots[i] + 1 at y 108 + 18 * i. For empty slots 0 and 2 this gives a height of 48, with
   * effect 1 at 108 and effect 3 at 126.
   */
  public void showCursor(boolean visible) {
    BattleCommandPlanner.applyBattleFlags(74, 88, 140, emptySlotIndex * 18 + 12, visible);
    for (int i = 0; i < emptySlotIndex; i++) {
      if (emptySlots[i] >= 0) {
        EffectPlayer.playEffect(emptySlots[i] + 1, 192, i * 18 + 108);
      }
    }
  }
  /**
   * Converts addToPanel into target 1 (append to mainPanel) or target 0 (leave unattached).
   */
  public MessageWindow addButton(int index, int kind, float x, float y, float w, float h, String text, boolean addToPanel, boolean showFrame) {
    return addButtonImpl(index, kind, x, y, w, h, text, addToPanel ? 1 : 0, showFrame);
  }
  /**
   * Builds a MessageWindow at the given rectangle and attaches it by target: 1 appends it to
   * mainPanel, 2 inserts it, 3 adds it to the HUD window, and any other value leaves it unattached
   * for the caller to place, as with titleLabel, creditsPanel and the footer. showFrame makes the
   * window active.
   */
  public MessageWindow addButtonImpl(int index, int kind, float x, float y, float w, float h, String text, int target, boolean showFrame) {
    MessageWindow result = new MessageWindow();
    result.show(index, x, y, w, h, text, kind);
    if (target == 1) {
      mainPanel.addItem(result);
    } else if (target == 2) {
      mainPanel.insertItem(result);
    } else if (target == 3) {
      game.hud.window.addItem(result);
    }
    if (showFrame) {
      result.setActive(true);
    }
    return result;
  }
  /**
   * Builds listView, mainPanel, the name panel and its holder, the credits log and the overlay,
   * and then loads the name lists; the body runs only while ready is false, and ready is set at
   * the end.
   */
  public void createWindows() {
    if (!ready) {
      if (this.listView != null) {
        SLFunc.release(this.listView);
        this.listView = null;
      }
      // listView covers the bottom bar: with bottomBar 60 and topOffset 0 it starts at 420 and is
      // lifted by bottomOverflow if it would pass the screen bottom. Its x of 320 - screenWidth
      // right-aligns a window screenWidth wide with the 320-wide layout.
      float listTop = 480.0F - Game2.getConfig().bottomBar + Game2.getConfig().topOffset;
      float listHeight = Game2.getConfig().bottomBar;
      float listY = listTop - bottomOverflow(listTop, listHeight);
      this.listView = createWindow(320.0F - Game2.getConfig().screenWidth, listY, Game2.getConfig().screenWidth, listHeight, "", false, 1);
      this.listView.setStyle(2);
      backgroundSprite = new Sprite();
      // Uses the left half of the back-button image, anchored at its centre in listView.
      backgroundSprite.setImage(game.images.backButton, 0.0F, 0.0F, game.images.backButton.getWidth() / 2, game.images.backButton.getHeight());
      backgroundSprite.setAnchor(0);
      backgroundSprite.setPosition(this.listView.getSize().x / 2.0F, this.listView.getSize().y / 2.0F);
      this.listView.addItem(backgroundSprite);
      if (mainPanel != null) {
        SLFunc.release(mainPanel);
        mainPanel = null;
      }
      // This first panel is replaced by setMenuLayout(0) a few steps later.
      float panelTop = 480.0F - Game2.getConfig().bottomBar - Game2.getConfig().panelHeight;
      float panelHeight = Game2.getConfig().panelHeight;
      mainPanel = createWindow(0.0F, panelTop - bottomOverflow(panelTop, panelHeight), 320.0F, panelHeight, "", false, 0);
      mainPanel.setMargin(2, 0.0F, 0);
      mainPanel.setMargin(1, 0.0F, 0);
      setMenuLayout(0);
      game.addToLayer(0, this.listView);
      this.listView.hide();
      mainPanel.setScrollable(false);
      mainPanel.getFrame().hide();
      if (textBox != null) {
        SLFunc.release(textBox);
        textBox = null;
      }
      if (titleLabel != null) {
        SLFunc.release(titleLabel);
        titleLabel = null;
      }
      textBox = new KanaInputPanel();
      if (Game2.getConfig().language == 0) {
        textBox.onSetLength(4);
      } else {
        textBox.onSetLength(8);
      }
      // titleLabel is left unattached here; step 400 adds it to layer 1 when name entry starts.
      titleLabel = addButtonImpl(1, 0, 0.0F, Game2.getConfig().topOffset, 0.0F, 0.0F, "", 0, true);
      titleLabel.addChild(textBox);
      if (creditsView != null) {
        SLFunc.release(creditsView);
        creditsView = null;
      }
      if (creditsPanel != null) {
        SLFunc.release(creditsPanel);
        creditsPanel = null;
      }
      creditsView = new LogPanel();
      creditsView.setMode(4);
      // Each credits entry is "size/style/highlight" followed by the text.
      for (int i = 0; !credits[i][1].equals("<END"); i++) {
        // EffectPlayer.toInt turns each of the three fields into a number. A non-zero highlight
        // passes a fixed colour and zero passes -1, and the text is wrapped to a width of 240 in
        // the game font.
        String[] format = credits[i][0].split("/");
        int size = EffectPlayer.toInt(format[0]);
        int style = EffectPlayer.toInt(format[1]);
        int highlight = EffectPlayer.toInt(format[2]);
        creditsView.addLine(TextLayout.wrap(credits[i][1], Game2.getFont(), 240.0F), size, style,
            highlight == 0 ? -1 : 859045887);
      }
      creditsPanel = new MessageWindow();
      // creditsPanel is left unattached; step 50 shows it through Game2.setScene.
      creditsPanel = addButtonImpl(1, 0, 0.0F, Game2.getConfig().topOffset, 0.0F, 0.0F, "", 0, true);
      creditsPanel.addChild(creditsView);
      if (dimmer != null) {
        SLFunc.release(dimmer);
        dimmer = null;
      }
      dimmer = new ColorRect(0.0F, 0.0F, 320.0F, Game2.getConfig().screenHeight, Color.rgba(0, 0, 0, 128));
      game.addToLayer(0, dimmer);
      // Language 0 reads nameJa.bin and any other language reads nameEn.bin. The layout is a short
      // holding the category count, then that many zero-terminated category names, then for each
      // category a short name count followed by that many zero-terminated names.
      SLBinary binary;
      if (Game2.getConfig().language == 0) {
        binary = Game2.getResourceLoader().loadBinary("nameJa.bin");
      } else {
        binary = Game2.getResourceLoader().loadBinary("nameEn.bin");
      }
      byte[] bytes = binary.getBytes();
      short count = binary.readShort();
      // Has room for three entries, so the file must hold at most three categories.
      String[] categories = {null, null, null};
      // Category names are zero-terminated UTF-8 strings.
      for (int i = 0; i < count; i++) {
        int length;
        // Scans forward from the reader's position to the zero byte, which relies on getPosition
        // indexing the array returned by getBytes. The length is then raised by one so that skip
        // also passes the terminator: bytes 41 42 00 give a length of 2 and a skip of 3.
        for (length = 0; bytes[binary.getPosition() + length] != 0; length++) {}
        try {
          categories[i] = new String(bytes, binary.getPosition(), length, "UTF-8");
        } catch (UnsupportedEncodingException e) {}
        length++;
        binary.skip(length);
      }
      for (int i = 0; i < count; i++) {
        short nameCount = binary.readShort();
        // The names of one category are concatenated with no separator and passed to
        // textBox.addEntry together with the category name.
        String names = "";
        for (int j = 0; j < nameCount; j++) {
          int start = binary.getPosition();
          int length;
          for (length = 0; bytes[start + length] != 0; length++) {}
          try {
            names = names + new String(bytes, start, length, "UTF-8");
          } catch (UnsupportedEncodingException e) {}
          length++;
          binary.skip(length);
        }
        textBox.addEntry(categories[i], names);
      }
      // Other languages also add a preset, a label and a hint from strings 167 to 170 before the
      // length limit is set; layout is called once all entries are in.
      if (Game2.getConfig().language == 0) {
        textBox.onSetLength(4);
      } else {
        textBox.addPreset(Game2.getStrings().getString(167), Game2.getStrings().getString(168));
        textBox.setLabel(Game2.getStrings().getString(169));
        textBox.setHint(Game2.getStrings().getString(170));
        textBox.onSetLength(8);
      }
      textBox.layout();
      ready = true;
      return;
    }
  }
  /**
   * addToPanel needs mainPanel to exist; every call in this class passes false.
   */
  public PagedWindow createWindow(float x, float y, float w, float h, String title, boolean addToPanel, int type) {
    PagedWindow window = new PagedWindow();
    window.setType(type);
    window.setPosition(x, y);
    window.setSize(w, h);
    window.setTitle(title);
    if (addToPanel) {
      mainPanel.addItem(window);
    }
    return window;
  }
  /**
   * Draws eight numbered buttons at indices 0 to 7 in two rows of four, at x = 72 + 45 * column
   * and y = 37 + 45 * row; index 5 is column 1, row 1, at (117, 82). The button matching
   * selectedSlot is pre-selected. Indices 8 to 10 hold three captions, and confirmButton is
   * rebuilt centred with its bottom edge 14 above the bottom of mainPanel.
   */
  public void buildSaveSlots() {
    Vec2 pos = new Vec2();
    String[] titles = {Game2.getStrings().getString(93),
        Game2.getStrings().getString(79),
        Game2.getStrings().getString(80)};
    clearButtons();
    int i;
    for (i = 0; i < 8; i++) {
      pos.x = (i >= 4 ? i - 4 : i) * 45.0F + 72.0F;
      pos.y = (i >= 4 ? 1 : 0) * 45.0F + 37.0F;
      buttons[i] = new MessageWindow();
      buttons[i].show(7, pos.x, pos.y, 40.0F, 40.0F, String.format("", Integer.valueOf(i + 1)), 1);
      mainPanel.addItem(buttons[i]);
      buttons[i].setActive(true);
      if (i == Game2.getSaveState().selectedSlot) {
        buttons[i].select();
      }
    }
    buttons[i++] = addButtonImpl(1, 1, 160.0F, 14.0F, 0.0F, 0.0F, titles[0], 1, false);
    buttons[i++] = addButtonImpl(1, 1, 36.0F, 37.0F, 0.0F, 0.0F, titles[1], 1, false);
    buttons[i++] = addButtonImpl(1, 1, 282.0F, 109.0F, 0.0F, 0.0F, titles[2], 1, false);
    if (confirmButton != null) {
      SLFunc.release(confirmButton);
      confirmButton = null;
    }
    confirmButton = new MessageWindow();
    confirmButton.show(2, mainPanel.getSize().x / 2.0F - Game2.getConfig().buttonWidth / 2.0F,
        mainPanel.getSize().y - Game2.getConfig().buttonHeight - 14.0F,
        Game2.getConfig().buttonWidth,
        Game2.getConfig().buttonHeight,
        Game2.getStrings().getString(134), 1);
    confirmButton.setActive(true);
    mainPanel.addItem(confirmButton);
  }
  /**
   * Switches to layout 4 and draws two rows of five numbered buttons: row 0 at indices 0 to 4 (y
   * 58) and row 1 at 5 to 9 (y 138), at x = 53 + 43 * column, so column 3 is at 182. The
   * pre-selections come from selectedRow and selectedCol. Index 10 is the heading, and each row
   * then has three captions at 11 to 13 and 14 to 16, the last one centred 20 above the row.
   */
  public void buildLoadSlots() {
    Vec2 pos = new Vec2();
    String[] titles = {Game2.getStrings().getString(50),
        Game2.getStrings().getString(76),
        Game2.getStrings().getString(77),
        Game2.getStrings().getString(107),
        Game2.getStrings().getString(108)};
    float[] rowY = {58.0F, 138.0F};
    clearButtons();
    if (confirmButton != null) {
      SLFunc.release(confirmButton);
      confirmButton = null;
    }
    setMenuLayout(4);
    for (int row = 0; row < 2; row++) {
      int base;
      if (row == 0) {
        base = 0;
      } else {
        base = 5;
      }
      for (int col = 0; col < 5; col++) {
        pos.x = 51.0F + 43.0F * col;
        pos.y = rowY[row];
        buttons[base + col] = new MessageWindow();
        buttons[base + col].show(7, pos.x + 2.0F, pos.y, 40.0F, 40.0F, String.format("", Integer.valueOf(col + 1)), 1);
        mainPanel.addItem(buttons[base + col]);
        buttons[base + col].setActive(true);
        if (row == 0) {
          if (game.saveState.selectedRow == col) {
            buttons[base + col].select();
          }
        } else if (game.saveState.selectedCol == col) {
          buttons[base + col].select();
        }
      }
    }
    buttons[10] = addButtonImpl(1, 1, 160.0F, 14.0F, 0.0F, 0.0F, titles[0], 1, false);
    for (int row = 0; row < 2; row++) {
      int base = (row == 0 ? 0 : 3) + 11;
      buttons[base + 0] = addButtonImpl(1, 2, 45.0F, rowY[row], 0.0F, 0.0F, titles[1], 1, false);
      buttons[base + 1] = addButtonImpl(1, 0, 268.0F, rowY[row], 0.0F, 0.0F, titles[2], 1, false);
      buttons[base + 2] = addButtonImpl(1, 1, mainPanel.getSize().x / 2.0F, rowY[row] - 20.0F, 0.0F, 0.0F, titles[row + 3], 1, false);
    }
    confirmButton = new MessageWindow();
    confirmButton.show(2, mainPanel.getSize().x / 2.0F - Game2.getConfig().buttonWidth / 2.0F,
        mainPanel.getSize().y - Game2.getConfig().buttonHeight - 14.0F,
        Game2.getConfig().buttonWidth,
        Game2.getConfig().buttonHeight,
        Game2.getStrings().getString(134), 1);
    confirmButton.setActive(true);
    mainPanel.addItem(confirmButton);
  }
  // How far a window placed at top with the given height would reach past the screen bottom.
  private float bottomOverflow(float top, float height) {
    // With top 400, height 100, inset 0 and screenHeight 480 the result is 20, and callers
    // subtract 20 from top; any result that is not above 0, NaN included, gives 0.
    float overflow = top + height + ScreenInsets.getScaledBottomInset() - Game2.getConfig().screenHeight;
    return !(overflow > 0.0F) ? 0.0F : overflow;
  }
  /**
   * Frees all buttons and mainPanel, records menuType, and rebuilds mainPanel 320 wide. Layouts 0
   * and 3 use a height of panelHeight - 65 (layout 3 sits 75 higher), 1 uses panelHeight + 30, 2
   * uses panelHeight - 48 and 4 uses panelHeight + 15. Each layout is bottom-aligned on 480 -
   * bottomBar + topOffset and then lifted by bottomOverflow. Any other value returns with
   * mainPanel null and nothing added to the layer.
   */
  public void setMenuLayout(int menuType) {
    clearButtons();
    if (mainPanel != null) {
      SLFunc.release(mainPanel);
      mainPanel = null;
    }
    this.menuType = menuType;
    switch (menuType) {
      case 0:
        {
          // With bottomBar 60, panelHeight 300 and topOffset 0, layout 0 is 235 high and starts at
          // 185.
          float top = 480.0F - Game2.getConfig().bottomBar
              - (Game2.getConfig().panelHeight - 65.0F)
              + Game2.getConfig().topOffset;
          float height = Game2.getConfig().panelHeight - 65.0F;
          mainPanel = createWindow(0.0F, top - bottomOverflow(top, height), 320.0F, height, "", false, 0);
          break;
        }
      case 1:
        {
          float top = 480.0F - Game2.getConfig().bottomBar
              - Game2.getConfig().panelHeight - 30.0F
              + Game2.getConfig().topOffset;
          float height = 30.0F + Game2.getConfig().panelHeight;
          mainPanel = createWindow(0.0F, top - bottomOverflow(top, height), 320.0F, height, "", false, 0);
          break;
        }
      case 2:
        {
          float top = 480.0F - Game2.getConfig().bottomBar
              - (Game2.getConfig().panelHeight - 48.0F)
              + Game2.getConfig().topOffset;
          float height = Game2.getConfig().panelHeight - 48.0F;
          mainPanel = createWindow(0.0F, top - bottomOverflow(top, height), 320.0F, height, "", false, 0);
          break;
        }
      case 3:
        {
          float top = 480.0F - Game2.getConfig().bottomBar
              - (Game2.getConfig().panelHeight - 65.0F)
              + Game2.getConfig().topOffset + -75.0F;
          float height = Game2.getConfig().panelHeight - 65.0F;
          mainPanel = createWindow(0.0F, top - bottomOverflow(top, height), 320.0F, height, "", false, 0);
          break;
        }
      case 4:
        {
          float top = 480.0F - Game2.getConfig().bottomBar
              - Game2.getConfig().panelHeight - 15.0F
              + Game2.getConfig().topOffset;
          float height = 15.0F + Game2.getConfig().panelHeight;
          mainPanel = createWindow(0.0F, top - bottomOverflow(top, height), 320.0F, height, "", false, 0);
          break;
        }
      default:
        return;
    }
    mainPanel.setScrollable(false);
    game.addToLayer(0, mainPanel);
  }
  /**
   * Shows the overlay, plays sound 41 for every pressed button up to and including the first
   * selected one, and stores that selected index in pendingChoice; when nothing is selected,
   * pendingChoice keeps its earlier value.
   */
  public void findSelection() {
    dimmer.show();
    for (int i = 0; i < 20; i++) {
      if (buttons[i] != null && buttons[i].getText() != null) {
        if (buttons[i].getText().isPressed()) {
          game.menuScene.playSound(41, 5);
        }
        if (buttons[i].getText().isSelected()) {
          pendingChoice = i;
          break;
        } else if (buttons[i].getText().isSelected()) {
          pendingCursor = i;
          break;
        }
      }
    }
  }
  /**
   * Frees all twenty buttons and confirmButton; update, setMenuLayout, buildSaveSlots and
   * buildLoadSlots call it before rebuilding a screen.
   */
  public void clearButtons() {
    for (int i = 0; i < 20; i++) {
      if (buttons[i] != null) {
        SLFunc.release(buttons[i]);
        buttons[i] = null;
      }
    }
    if (confirmButton != null) {
      SLFunc.release(confirmButton);
      confirmButton = null;
    }
  }
  /**
   * Frees the windows, the name panel and its holder, the overlay and the credits objects, but not
   * the buttons or backgroundSprite; start and step 999 call clearButtons before it.
   */
  public void releaseAll() {
    if (mainPanel != null) {
      SLFunc.release(mainPanel);
      mainPanel = null;
    }
    if (listView != null) {
      SLFunc.release(listView);
      listView = null;
    }
    if (textBox != null) {
      SLFunc.release(textBox);
      textBox = null;
    }
    if (titleLabel != null) {
      SLFunc.release(titleLabel);
      titleLabel = null;
    }
    if (dimmer != null) {
      SLFunc.release(dimmer);
      dimmer = null;
    }
    if (creditsPanel != null) {
      SLFunc.release(creditsPanel);
      creditsPanel = null;
    }
    if (creditsView != null) {
      SLFunc.release(creditsView);
      creditsView = null;
    }
  }
  public void setTitleVisible(boolean v) {}
  /**
   * Pairs a character array with an int; the constructor stores the array reference it is given.
   */
  private static class KanaRow {
    public char[] chars;
    public int delta;
    public KanaRow(char[] c, int d) {
      this.chars = c;
      this.delta = d;
    }
  }
}
