/*
 * Drives the in-game menus on a 240x320 screen: a pop-up dialog, list and paged cursors, the
 * character and pause menus, the property, skill and skill-tree screens, and the load and save
 * prompts. All of it is static state. The game loop calls update and draw each frame, and both
 * dispatch on currentMenu. openMenu runs the exit hook of the menu being left before the enter
 * hook of the new one. Menu cursors live in small byte arrays driven by initMenu and
 * handleMenuInput, and lists use the initPager family. A screen that raises a dialog sets a flag,
 * ignores its own input while the flag is up, and clears the flag once dialogResult turns
 * positive.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu {
   /**
    * Counts frames drawn while a type 6 dialog is up; once it passes 15 the dialog drops its text
    * and then closes itself.
    */
   public static short textTimer = 0;
   /**
    * Index into every menu state array where the cursor is kept; it starts at 0, the slot that
    * initMenu leaves free.
    */
   public static byte cursorIndex = 0;
   public static boolean dialogVisible;
   private static int panelWidth;
   private static int panelHeight;
   /**
    * 0 while a dialog is open, 1 after the left key, 2 after the right key, 3 when a type 6 dialog
    * times out.
    */
   public static int dialogResult;
   private static int targetWidth;
   private static int targetHeight;
   private static String messageText;
   private static String leftLabel;
   private static String rightLabel;
   /**
    * Vertical text offset; it stays at or below 0, and scrolling down makes it more negative.
    */
   private static int scrollOffset;
   private static int textHeight;
   /**
    * Dialog layouts: 0 and 6 are short banners, 1 and 4 are medium boxes, and 3 and 5 are near
    * full screen; type 2 keeps the previous target size.
    */
   public static int dialogType = 0;
   public static int prevMenu;
   public static int currentMenu;
   /**
    * Set by setPlayer; refreshStatLabels and the skill screens read its stats array.
    */
   private static Player player;
   /**
    * Shared scratch rectangle reference, reassigned by each draw method before use.
    */
   private static short[] rect;
   private static int tick;
   public static String[] statLabels;
   private static byte[] skillMenuState = new byte[3];
   private static int selectedSkill = -1;
   /**
    * Points invested per frame on the skill screen; it grows by one each frame the key stays held
    * and drops back to 1 once released.
    */
   public static int pressCount = 1;
   private static boolean pointShortage;
   private static boolean skillMax;
   private static boolean skillUpgraded;
   private static boolean skillNotLearned;
   private static byte[] skillTreeMenuState = new byte[3];
   /**
    * Pager states for the skill tree, one 9-byte array per column, allocated by
    * enterSkillTreeMenu.
    */
   private static byte[][] skillTreeColumns = new byte[1][];
   private static int selectedItem = -1;
   private static boolean slotSelected;
   /**
    * Horizontal cursor over skillActions while a skill slot is selected.
    */
   private static byte[] actionMenuState;
   private static String[] skillActions;
   private static int actionIndex;
   private static boolean noPoints;
   private static boolean passiveNoHotkey;
   private static boolean notLearnedNoHotkey;
   private static boolean hotkeyAssignMode;
   private static boolean errorShown;
   private static boolean maxLevelShown;
   private static boolean mustLearnPrev;
   /**
    * Two 9-byte arrays, the size initPager fills ([0] through [8]).
    */
   public static byte[][] menuStates;
   public static boolean noSaveShown;
   public static boolean readErrorShown;
   public static final String[] characterTabs;
   public static final String[] mainMenuItems;
   public static byte[] characterMenuState;
   public static byte[] mainMenuState;
   private static boolean confirmReturn;
   private static Transition transition;
   public static boolean loading;
   public static boolean exitRequested;
   public static Image rangeImage;
   public static Image bRangeImage;
   private static boolean saveErrorShown;
   private static boolean noSaveAllowed;
   private static boolean saveDone;
   public static int saveSlot;
   public static boolean loadPending;
   public static int offsetX;
   public static Graphics currentGraphics;

   // Pager state: [1] page, [2] page count, [3] items per page, [4] items on last page, [7] row height.
   public static final void initPager(byte[] state, int itemCount, int perPage, byte valueAt5, byte valueAt6, int rowHeight) {
      // Derives the page count from the item count and page size, rounding up; a full last page
      // counts perPage items, not zero. Example: 10 items at 4 per page give 3 pages with 2 on the
      // last; 8 items give 2 pages with 4 on the last; 0 items give 0 pages. perPage must be
      // nonzero. Bytes [0] and [8], the two offsets summed into the index, start at 0.
      state[0] = 0;
      state[1] = 0;
      state[7] = (byte)rowHeight;
      byte pageCount = (byte)(itemCount / perPage);
      if (itemCount % perPage != 0) {
         ++pageCount;
      }

      state[2] = pageCount;
      state[3] = (byte)perPage;
      byte lastPageItems = (byte)(itemCount % perPage);
      if (itemCount != 0 && itemCount % perPage == 0) {
         lastPageItems = state[3];
      }

      state[4] = lastPageItems;
      state[5] = valueAt5;
      state[6] = valueAt6;
      state[8] = 0;
   }

   public static final int getPagerItemCount(byte[] state) {
      // Rebuilds the total from the pages: (3 - 1) * 4 + 2 = 10 for the 10-item example; an empty
      // pager reports 0.
      return state[2] == 0 ? 0 : (state[2] - 1) * state[3] + state[4];
   }

   public static final int handlePagerInput(byte[] state) {
      // Return codes are -5 for next, -4 for previous, -1 and -2 for the two action masks, and -3
      // for nothing pressed or an empty pager. Checks run in that priority, so a frame with both a
      // move and an action only moves.
      if (Input.isPressed(2)) {
         if (state[2] <= 0) {
            return -3;
         } else {
            pagerNext(state);
            return -5;
         }
      } else if (Input.isPressed(1)) {
         if (state[2] <= 0) {
            return -3;
         } else {
            pagerPrevious(state);
            return -4;
         }
      } else if (Input.isPressed(20480)) {
         return -1;
      } else {
         return !Input.isPressed(8192) && !Input.isPressed(32768) ? -3 : -2;
      }
   }

   public static final byte getItemsOnPage(byte[] state) {
      // Only the last page uses the stored remainder count.
      return state[1] == state[2] - 1 ? state[4] : state[3];
   }

   public static final byte getPagerIndex(byte[] state) {
      // Flat item index is page * perPage + [8] + [0]; e.g. page 1, row 2 at 4 per page with [8] =
      // 0 gives 6.
      return (byte)(state[1] * state[3] + state[8] + state[0]);
   }

   public static final void setPagerIndex(byte[] state, int index) {
      // Splits a flat index back into page and row, e.g. 6 at 4 per page gives page 1, row 2; byte
      // [8] is left as it was.
      state[1] = (byte)(index / state[3]);
      state[0] = (byte)(index % state[3]);
   }

   // Menu state: [1] item count, [2] orientation (0 horizontal, 1 vertical).
   public static final void initMenu(byte[] state, int count, int orientation) {
      state[1] = (byte)count;
      state[2] = (byte)orientation;
   }

   public static final int getMenuCursor(byte[] state) {
      // The cursor lives at state[cursorIndex]; initMenu does not reset it, so re-entering a menu
      // keeps the old position.
      return state[cursorIndex];
   }

   public static final int handleMenuInput(byte[] state) {
      // Keys along the menu's axis move the cursor with wraparound; keys across it only report a
      // direction. Codes are -7 back and -6 forward on a horizontal menu, -4 up and -5 down on a
      // vertical one; cross-axis keys reuse the other orientation's pair. Later checks overwrite
      // earlier ones, so -1 or -2 wins over any movement in the same frame.
      int result = -3;
      if (state[2] == 0 && Input.isPressed(4) || state[2] == 1 && Input.isPressed(1)) {
         // Wraps below zero to the last item: with 4 items, 0 goes to 3.
         --state[cursorIndex];
         state[cursorIndex] = (byte)(state[cursorIndex] < 0 ? state[1] - 1 : state[cursorIndex]);
         if (state[2] == 0) {
            result = -7;
         }

         if (state[2] == 1) {
            result = -4;
         }
      }

      if (state[2] == 0 && Input.isPressed(8) || state[2] == 1 && Input.isPressed(2)) {
         byte next = (byte)(state[cursorIndex] + 1);
         // Wraps past the end to 0: with 4 items, 3 goes to 0.
         state[cursorIndex] = next > state[1] - 1 ? 0 : next;
         if (state[2] == 0) {
            result = -6;
         }

         if (state[2] == 1) {
            result = -5;
         }
      }

      if (state[2] == 0 && Input.isPressed(1) || state[2] == 1 && Input.isPressed(4)) {
         if (state[2] == 0) {
            result = -4;
         }

         if (state[2] == 1) {
            result = -7;
         }
      }

      if (state[2] == 0 && Input.isPressed(2) || state[2] == 1 && Input.isPressed(8)) {
         if (state[2] == 0) {
            result = -5;
         }

         if (state[2] == 1) {
            result = -6;
         }
      }

      if (Input.isPressed(20480)) {
         result = -1;
      } else if (Input.isPressed(8192) || Input.isPressed(32768)) {
         result = -2;
      }

      return result;
   }

   public static final void showDialog(String text, String left, String right, int type) {
      // Resets the result and the size so updateDialog grows the panel from nothing toward the
      // target chosen below; text and labels are drawn only once it reaches full size.
      messageText = text;
      leftLabel = left;
      rightLabel = right;
      panelWidth = 0;
      panelHeight = 0;
      dialogResult = 0;
      dialogVisible = true;
      scrollOffset = 0;
      switch(dialogType = type) {
      case 0:
         targetWidth = 210;
         targetHeight = TextMetrics.lineHeight * 3 + 3;
         break;
      case 1:
      case 4:
         targetWidth = 210;
         targetHeight = 145;
         break;
      case 2:
      default:
         break;
      case 3:
         targetWidth = 238;
         targetHeight = 318;
         break;
      case 5:
         targetWidth = 240;
         targetHeight = 320;
         break;
      case 6:
         textTimer = 0;
         targetWidth = 210;
         targetHeight = TextMetrics.lineHeight * 3 + 3;
      }
   }

   public static final void drawDialog(Graphics g) {
      // Centres the panel on the 240x320 screen, e.g. a 210x145 panel sits at left 15, top 87.
      int left = 240 - panelWidth >> 1;
      int top = 320 - panelHeight >> 1;
      // Nothing is drawn while the panel is still growing.
      if (panelWidth >= targetWidth && panelHeight >= targetHeight) {
         g.setColor(15132164);
         if (messageText != null) {
            int textTop = 0;
            // Type 3 leaves 25 pixels of headroom above the text; the text area height is
            // panelHeight - 22 - textTop.
            if (dialogType == 3) {
               textTop += 25;
            }

            int padding = 0;
            if (dialogType == 4) {
               // Type 4 draws plain left-aligned text with no backdrop. The other types draw
               // centred outlined text over a shade, or for 0 and 6 over a band across the middle
               // of the screen. textHeight records the wrapped height, which scrolling uses.
               textHeight = GraphicsUtil.drawWrappedText(g, messageText, scrollOffset, left + 3, top + textTop + 5, panelWidth - 8, panelHeight - 22 - textTop, Graphics.TOP | Graphics.LEFT);
            } else {
               if (dialogType != 0 && dialogType != 6) {
                  GraphicsUtil.drawShade(g, 0);
               } else {
                  g.setColor(699040);
                  g.fillRect(0, 120, 240, 80);
               }

               textHeight = GraphicsUtil.drawWrappedTextOutlined(g, messageText, scrollOffset, left + 3, top + textTop + 5, panelWidth - 8, panelHeight - 22 - textTop, Graphics.TOP | Graphics.HCENTER, 16711680, 16777215);
            }

            // Because of the post-increment, the text clears on the draw where the timer was 16;
            // updateDialog then sees null text and closes with result 3.
            if (dialogType == 6 && textTimer++ > 15) {
               messageText = null;
               leftLabel = null;
               rightLabel = null;
            }

            // Draws an arrow at the top when the text is scrolled down, and one at the bottom
            // while text remains below the visible area.
            if (scrollOffset < 0) {
               Layout.drawIcon(g, 4000, left + panelWidth >> 1, top + 5);
            }

            if (scrollOffset > panelHeight - 22 - textHeight) {
               Layout.drawIcon(g, 4000, left + panelWidth >> 1, top + panelHeight - 3);
            }
         }

         if (leftLabel != null) {
            // The labels sit in the panel's bottom corners.
            GraphicsUtil.drawOutlinedString(g, leftLabel, left + 4, top + panelHeight - 2, Graphics.BOTTOM | Graphics.LEFT, 16777215, 0);
         }

         if (rightLabel != null) {
            GraphicsUtil.drawOutlinedString(g, rightLabel, left + panelWidth - 4, top + panelHeight - 2, Graphics.BOTTOM | Graphics.RIGHT, 16777215, 0);
         }

      }
   }

   public static final void updateDialog() {
      if (panelWidth >= targetWidth && panelHeight >= targetHeight) {
         // Labels are compared by reference, so a dialog built with the literal " " as left label
         // or "" as right label cannot be dismissed with that key; the load menu's empty-save
         // dialog uses this. A null label also blocks its key.
         if (Input.isPressed(4096) && leftLabel != null && leftLabel != " ") {
            dialogResult = 1;
            dialogVisible = false;
            Input.clear();
         } else if (Input.isPressed(8192) && rightLabel != null && rightLabel != "") {
            dialogResult = 2;
            dialogVisible = false;
            // A right-key dismissal also switches GameCanvas to state 2, unless the pause menu is
            // asking about returning to the main menu.
            if (!confirmReturn) {
               GameCanvas.setState((byte)2);
            }

            Input.clear();
         } else if (Input.isPressed(1)) {
            // Scrolls only when the text overflows the area; each step is one line plus 2 pixels,
            // clamped at the top (0).
            if (textHeight >= panelHeight - 22) {
               scrollOffset += TextMetrics.lineHeight + 2;
               if (scrollOffset > 0) {
                  scrollOffset = 0;
               }
            }
         } else if (Input.isPressed(2)) {
            // Stops once the visible bottom reaches the end of the text.
            if (textHeight >= panelHeight - 22 && Math.abs(scrollOffset) + (panelHeight - 22) < textHeight) {
               scrollOffset -= TextMetrics.lineHeight + 2;
            }
         } else if (dialogType == 6 && messageText == null) {
            dialogResult = 3;
            dialogVisible = false;
            Input.clear();
         }
      } else {
         // Grows the panel 50 pixels per frame on each axis and clamps it, so reaching 238x318
         // takes seven frames. Input is cleared meanwhile, so keys pressed during the animation do
         // nothing once the dialog opens.
         panelWidth += 50;
         if (panelWidth > targetWidth) {
            panelWidth = targetWidth;
         }

         panelHeight += 50;
         if (panelHeight > targetHeight) {
            panelHeight = targetHeight;
         }

         Input.clear();
      }

   }

   public static final void setPlayer(Player newPlayer) {
      player = newPlayer;
   }

   public static final void refreshStatLabels() {
      // Needs player to be set. Fills slots 0 to 9 and 12, joining paired stats as "a/b"; e.g.
      // stats[9] = 30 and stats[37] = 100 give "30/100". Slots 10 and 11 are not written here.
      statLabels[0] = String.valueOf(player.stats[12]);
      statLabels[1] = String.valueOf(player.stats[13]);
      statLabels[2] = String.valueOf(player.stats[51]);
      statLabels[3] = String.valueOf(player.stats[11]);
      statLabels[4] = String.valueOf(player.stats[47]);
      statLabels[5] = String.valueOf(player.stats[10]);
      statLabels[6] = String.valueOf(player.stats[8]);
      statLabels[7] = new StringBuffer().append(String.valueOf(player.stats[9])).append("/").append(String.valueOf(player.stats[37])).toString();
      statLabels[8] = new StringBuffer().append(String.valueOf(player.stats[4])).append("/").append(String.valueOf(player.stats[5])).toString();
      statLabels[9] = new StringBuffer().append(String.valueOf(player.stats[6])).append("/").append(String.valueOf(player.stats[7])).toString();
      statLabels[12] = String.valueOf(player.stats[24]);
   }

   public static final void update() {
      updateMenu(currentMenu);
   }

   public static final void draw(Graphics g) {
      drawMenu(g, currentMenu);
   }

   public static final void openMenu(int menu) {
      // The old menu's exit hook runs before the new menu's enter hook; after a closeMenu call,
      // prevMenu becomes -1 here and no exit hook runs.
      prevMenu = currentMenu;
      currentMenu = menu;
      exitMenu(prevMenu);
      enterMenu(currentMenu);
   }

   public static final void closeMenu() {
      // currentMenu -1 matches no case, so update and draw do nothing until a menu is opened.
      prevMenu = currentMenu;
      currentMenu = -1;
   }

   public static final void fillRectColored(Graphics g, int x, int y, int width, int height, int color) {
      int oldColor = g.getColor();
      g.setColor(color);
      // Graphics.drawRect covers width+1 by height+1 pixels, so the fill is enlarged to match
      // drawRectColored called with the same arguments. The caller's colour is restored
      // afterwards.
      g.fillRect(x, y, width + 1, height + 1);
      g.setColor(oldColor);
   }

   public static final void drawRectColored(Graphics g, int x, int y, int width, int height, int color) {
      int oldColor = g.getColor();
      g.setColor(color);
      g.drawRect(x, y, width, height);
      g.setColor(oldColor);
   }

   private static final void stopMusic() {
      GraphicsUtil.stopSound(GameCanvas.musicPlayer);
   }

   private static final void enterPropertyMenu() {
      // Draws through currentGraphics, which acquireGraphics sets, then copies the player's stats
      // into statLabels.
      drawLayoutParts(7, 0, 18);
      loadPlayer();
   }

   private static void loadPlayer() {
      setPlayer(GameCanvas.player);
      refreshStatLabels();
   }

   private static final void updatePropertyMenu() {
      // Either key returns to the character menu.
      if (Input.isPressed(8192) || Input.isPressed(4096)) {
         closeMenu();
         openMenu(14);
      }

   }

   private static final void drawPropertyMenu(Graphics g) {
      drawBackground(g);

      int part;
      // Parts 1 to 18 are the static frame; parts 19 to 26 are text slots, each filled from a
      // fixed statLabels entry.
      for(part = 1; part <= 18; ++part) {
         Layout.drawPart(g, 7, part);
      }

      for(part = 19; part <= 26; ++part) {
         rect = Layout.getPart(7, part);
         String label = null;
         switch(part) {
         case 19:
            label = statLabels[6];
            break;
         case 20:
            label = statLabels[7];
            break;
         case 21:
            label = statLabels[5];
            break;
         case 22:
            label = statLabels[8];
            break;
         case 23:
            label = statLabels[9];
            break;
         case 24:
            label = statLabels[0];
            break;
         case 25:
            label = statLabels[1];
            break;
         case 26:
            label = statLabels[4];
            break;
         default:
            System.out.println("warning>> draw gamemenu property warning");
         }

         Layout.drawTextInRect(g, label, rect, 2, Graphics.TOP | Graphics.LEFT);
      }

   }

   private static void enterSkillMenu() {
      setPlayer(GameCanvas.player);
      // Four vertical entries, one per skill.
      initMenu(skillMenuState, 4, 1);
   }

   // Spends up to the requested points; returns how many were actually spent.
   private static int spendSkillPoints(int requested) {
      // Example: 3 points available and 5 requested leave stats[10] at 0 and return 3.
      int available = player.getSkillPoints();
      if (available - requested < 0) {
         player.stats[10] = 0;
         return available;
      } else {
         player.stats[10] = available - requested;
         return requested;
      }
   }

   private static void updateSkillMenu() {
      // While any of the four result dialogs is open, the screen takes no input and waits for
      // dialogResult.
      if (!pointShortage && !skillMax && !skillUpgraded && !skillNotLearned) {
         int required;
         if (Input.isHeld(20480)) {
            ++pressCount;
         } else {
            pressCount = 1;
         }

         int result = handleMenuInput(skillMenuState);
         // selectedSkill follows the cursor each frame before any action is taken.
         selectedSkill = skillMenuState[cursorIndex];
         if (result == -2) {
            closeMenu();
            openMenu(14);
         } else if (result == -1 || Input.isHeld(20480)) {
            if (!Skills.isLearned(selectedSkill)) {
               skillNotLearned = true;
               showDialog("技能还未学习", "确定", "", 5);
            } else if (Skills.isMaxLevel(selectedSkill)) {
               skillMax = true;
               showDialog("已经到达技能上限", "确定", "", 5);
            } else {
               int spent;
               // A shortfall shrinks pressCount to the points actually spent, and those points are
               // still added below.
               if (pressCount != (spent = spendSkillPoints(pressCount))) {
                  pressCount = spent;
                  pointShortage = true;
                  showDialog("没有足够的技能点", "确定", "", 5);
               }

               // Progress for skill n is stats[65 + n]. Once it reaches the requirement, the
               // surplus goes to addSkillExp and the skill levels up; e.g. progress 8 plus 3
               // against 10 passes 1 on. If the shortfall dialog was also raised this frame, this
               // showDialog replaces its text.
               player.stats[65 + selectedSkill] += pressCount;
               int progress = player.stats[65 + selectedSkill];
               if ((required = Skills.getRequiredPoints(selectedSkill, 16)) <= progress) {
                  player.addSkillExp(progress - required);
                  Skills.levelUp((byte)selectedSkill);
                  skillUpgraded = true;
                  showDialog("技能提升一级", "确定", "", 5);
               }
            }
         }
      } else if (dialogResult > 0) {
         // Any dialog result clears all four flags together.
         pointShortage = false;
         skillMax = false;
         skillUpgraded = false;
         skillNotLearned = false;
      }

   }

   private static void drawSkillMenu(Graphics g) {
      drawBackground(g);
      Layout.drawPart(g, 8, 1);

      for(int skill = 0; skill < 4; ++skill) {
         // The level shown is one higher once the skill is learned.
         int level = Skills.getLevel(skill);
         if (Skills.isLearned(skill)) {
            ++level;
         }

         int progress = player.stats[65 + skill];
         int required = Skills.getRequiredPoints(skill, 16);
         // Each skill owns three consecutive layout-8 parts starting at 6 + 3 * skill: two cells
         // and a progress bar. The bar width is scaled to progress, e.g. width 60 with 5 of 20
         // points gives 15. A zero requirement draws no bar and shows value/value instead.
         rect = Layout.getPart(8, 6 + skill * 3 + 2);
         GraphicsUtil.fillRect(g, rect, 12493701);
         if (required > 0) {
            rect[2] = (short)(progress * rect[2] / required);
            GraphicsUtil.fillRect(g, rect, skillMenuState[cursorIndex] == skill ? 6567680 : 8609330);
         }

         if (required == 0) {
            required = Skills.getValue(skill, 2, 16);
            progress = required;
         }

         String progressText = new StringBuffer().append(progress).append("/").append(required).toString();
         rect = Layout.getPart(8, 19 + (skill << 1));
         Layout.drawTextInRect(g, progressText, rect, 2, Graphics.TOP | Graphics.LEFT);

         for(int cell = 0; cell < 2; ++cell) {
            rect = Layout.getPart(8, 6 + skill * 3 + cell);
            if (skillMenuState[cursorIndex] == skill) {
               GraphicsUtil.fillRect(g, rect, 6567680);
            } else {
               GraphicsUtil.fillRect(g, rect, 8609330);
            }
         }

         // Resets the clip to the whole screen before the skill icon is drawn.
         g.setClip(0, 0, 240, 320);
         if (skillMenuState[cursorIndex] == skill) {
            Layout.drawPartSelected(g, 8, 2 + skill);
         } else {
            Layout.drawPartUnselected(g, 8, 2 + skill);
         }

         rect = Layout.getPart(8, 18 + (skill << 1));
         Layout.drawTextInRect(g, String.valueOf(level), rect, 2, Graphics.TOP | Graphics.LEFT);
      }

      // Part 26 shows the remaining skill points from stats[10].
      rect = Layout.getPartRect((short)8, (short)26);
      Layout.drawTextInRect(g, String.valueOf(GameCanvas.player.stats[10]), rect, 1, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * There is a single column with one page of 4 entries, so left/right in skillTreeMenuState
    * never changes the column.
    */
   private static final void enterSkillTreeMenu() {
      initMenu(skillTreeMenuState, 1, 0);

      // Each column's pager holds four items on one page; the action row is a horizontal menu over
      // skillActions.
      for(int slot = 0; slot < skillTreeColumns.length; ++slot) {
         skillTreeColumns[slot] = new byte[9];
         initPager(skillTreeColumns[slot], 4, 4, (byte)-1, (byte)1, TextMetrics.lineHeight);
      }

      actionMenuState = new byte[3];
      initMenu(actionMenuState, skillActions.length, 0);
   }

   private static final void updateSkillTreeMenu() {
      int column;
      int result;
      int newColumn;
      // In assignment mode, left and right cycle actionIndex through 0 to 3 with wraparound, and
      // the 8192 mask leaves the mode.
      if (hotkeyAssignMode) {
         if (Input.isPressed(8192)) {
            hotkeyAssignMode = false;
         } else if (Input.isPressed(4)) {
            --actionIndex;
            if (actionIndex < 0) {
               actionIndex = 3;
            }
         } else if (Input.isPressed(8)) {
            ++actionIndex;
            if (actionIndex >= 4) {
               actionIndex = 0;
            }
         }

      } else if (!noPoints && !passiveNoHotkey && !mustLearnPrev && !notLearnedNoHotkey && !hotkeyAssignMode && !errorShown && !maxLevelShown) {
         // With a slot selected, vertical keys still move through the column's pager and
         // horizontal keys move the action cursor; selectedItem tracks the highlighted skill.
         if (slotSelected) {
            column = getMenuCursor(skillTreeMenuState);
            handlePagerInput(skillTreeColumns[column]);
            column = getMenuCursor(skillTreeMenuState);
            selectedItem = Skills.getSkillId(column, getPagerIndex(skillTreeColumns[column]));
            if ((result = handleMenuInput(actionMenuState)) == -2) {
               slotSelected = false;
            } else if (result == -1) {
               if (getMenuCursor(actionMenuState) == 0) {
                  // stats[38] is the pool this screen spends from; each learn or upgrade costs one
                  // point.
                  if (player.stats[38] <= 0) {
                     noPoints = true;
                     showDialog("没有足够的技能点", "确定", "", 0);
                  } else if (!Skills.isLearned(selectedItem)) {
                     // An unlearned skill is learned through levelUp, provided canLearn allows it.
                     if (Skills.canLearn(selectedItem)) {
                        Skills.levelUp((byte)selectedItem);
                        --player.stats[38];
                     } else {
                        showDialog("必须完全学会上个技能才能学这个技能!", "确定", "", 0);
                        mustLearnPrev = true;
                     }
                  } else if (Skills.isMaxLevel(selectedItem)) {
                     maxLevelShown = true;
                     showDialog("这个技能已经达到最高等级了", "确定", "", 0);
                  } else {
                     Skills.levelUp((byte)selectedItem);
                     --player.stats[38];
                  }
               } else if (getMenuCursor(actionMenuState) == 1) {
                  // Hotkeys are refused for passive and unlearned skills; otherwise assignment
                  // mode starts.
                  if (Skills.isPassive(selectedItem)) {
                     passiveNoHotkey = true;
                     showDialog("被动技能不能设置快捷键", "确定", "", 0);
                  } else if (!Skills.isLearned(selectedItem)) {
                     notLearnedNoHotkey = true;
                     showDialog("没有学会的技能不能设置快捷键", "确定", "", 0);
                  } else {
                     hotkeyAssignMode = true;
                  }
               }
            }

         } else {
            // When browsing columns, switching column carries the flat pager index over, so the
            // same row stays highlighted.
            column = getMenuCursor(skillTreeMenuState);
            if ((result = handleMenuInput(skillTreeMenuState)) == -2) {
               closeMenu();
               openMenu(14);
            }

            newColumn = getMenuCursor(skillTreeMenuState);
            if (column != newColumn) {
               byte index = getPagerIndex(skillTreeColumns[column]);
               setPagerIndex(skillTreeColumns[newColumn], index);
            }

            // A -2 from either the column menu or the pager returns to the character menu; -1
            // picks the highlighted skill and opens the action row.
            if ((result = handlePagerInput(skillTreeColumns[newColumn])) == -2) {
               closeMenu();
               openMenu(14);
            } else if (result == -1) {
               newColumn = getMenuCursor(skillTreeMenuState);
               selectedItem = Skills.getSkillId(newColumn, getPagerIndex(skillTreeColumns[newColumn]));
               slotSelected = true;
            }

         }
      } else if (dialogResult > 0) {
         // Any dialog result clears every flag, including assignment mode.
         noPoints = false;
         passiveNoHotkey = false;
         notLearnedNoHotkey = false;
         hotkeyAssignMode = false;
         errorShown = false;
         mustLearnPrev = false;
         maxLevelShown = false;
      }

   }

   public static final void enterLoadMenu() {
      // Resets the dialog flags and chooses the first slot before the save list is loaded.
      noSaveShown = false;
      readErrorShown = false;
      saveSlot = 0;
      GameCanvas.loadSaveList();
      GameCanvas.refreshSaveInfo();
   }

   public static final void updateLoadMenu() {
      // While either dialog is open, the menu only waits for dialogResult.
      if (noSaveShown) {
         if (dialogResult > 0) {
            noSaveShown = false;
         }

      } else if (readErrorShown) {
         if (dialogResult > 0) {
            readErrorShown = false;
         }

      } else if (Input.isPressed(20480)) {
         if (GameCanvas.saveExists[saveSlot]) {
            // Slots 0 and 1 map to records 1 and 2 of the store. A failed read shows a type 0
            // dialog with a null right label, so only the left key dismisses it.
            if (!GameCanvas.loadGame("XY1_RMS_GAME", saveSlot + 1)) {
               readErrorShown = true;
               showDialog("存档读取错误！", "确认", null, 0);
            } else {
               closeMenu();
               GameCanvas.setState(GameCanvas.loadedState);
            }
         } else {
            // The " " left label leaves only the right key able to close this dialog.
            noSaveShown = true;
            showDialog("没有有效存档", " ", "返回", 0);
            GameCanvas.setState((byte)2);
         }

         Input.clear();
      } else if (Input.isPressed(8192)) {
         closeMenu();
         GameCanvas.setState((byte)2);
         Input.clear();
      } else if (Input.isPressed(8)) {
         // Left and right pick slot 0 or 1 directly, with no wraparound.
         saveSlot = 1;
         Input.clear();
      } else if (Input.isPressed(4)) {
         saveSlot = 0;
         Input.clear();
      }

   }

   public static final void drawLoadMenu(Graphics g) {
      drawConfirmBox(g, "是否读取存档");
   }

   public static final void enterCharacterMenu() {
      // loading makes the opening transition play before a tab can be selected; the Transition is
      // created once and reused.
      acquireGraphics();
      if (transition == null) {
         transition = new Transition();
      }

      loading = true;
      exitRequested = false;
      confirmReturn = false;
      characterMenuState = new byte[3];
      initMenu(characterMenuState, characterTabs.length, 0);
   }

   public static final void enterPauseMenu() {
      acquireGraphics();
      confirmReturn = false;
      // Item 2's label reflects the music setting at the moment the menu opens.
      if (GameCanvas.musicOn) {
         mainMenuItems[2] = " 音乐 | 开";
      } else {
         mainMenuItems[2] = " 音乐 | 关";
      }

      initMenu(mainMenuState, mainMenuItems.length, 1);
   }

   public static final void exitCharacterMenu() {
      releaseGraphics();
      transition = null;
   }

   public static final void exitPauseMenu() {
      releaseGraphics();
   }

   public static final void updateCharacterMenu() {
      int result = handleMenuInput(characterMenuState);
      // Selection is ignored until the opening transition ends. Tab 0 opens the property screen
      // and tab 1 the skill screen.
      if (result == -1 && !loading) {
         switch(characterMenuState[cursorIndex]) {
         case 0:
            closeMenu();
            openMenu(3);
            break;
         case 1:
            closeMenu();
            openMenu(24);
         }

         Input.clear();
      } else if (result == -2) {
         // Cancel only raises exitRequested; drawCharacterMenu closes the menu after the exit
         // transition finishes.
         exitRequested = true;
      }

   }

   public static final void updatePauseMenu() {
      int result;
      // In the return prompt, the 20480 mask resets the game and goes to state 2, while 8192 only
      // drops the prompt.
      if (confirmReturn) {
         if (Input.isPressed(20480)) {
            GameCanvas.resetGame();
            closeMenu();
            GameCanvas.setState((byte)2);
            confirmReturn = false;
         } else if (Input.isPressed(8192)) {
            confirmReturn = false;
         }

      } else if ((result = handleMenuInput(mainMenuState)) == -1) {
         switch(mainMenuState[cursorIndex]) {
         case 0:
            // Resume raises exitRequested and moves the canvas to state 4.
            exitRequested = true;
            GameCanvas.setState((byte)4);
            break;
         case 1:
            GameCanvas.setState((byte)40);
            InfoScreen.show(9, 17, "<游戏介绍>&孙悟空、猪八戒、沙和尚保护唐僧西天取经，白骨岭上妖怪设计抓走了唐僧、猪八戒、沙和尚，为救师父孙悟空一路降妖除魔，大显神威。&方向键左/数字键4:向左移动；&方向键右/数字键6:向右移动；&方向键上/数字键2:向上移动；&方向键下/数字键8:向下移动； &双击数字键2或方向键上：向上跳跃攻击；&双击数字键8或方向键下：向下跳跃攻击；&双击数字键4或方向键左：向左跳跃攻击;&双击数字键6或方向键右：向右跳跃攻击；&数字键1，3，7，9:释放技能 ；&导航键中键/数字键5:攻击/对话 ；&左软键:确定/中途菜单； &右软键:取消/返回 ；");
            break;
         case 2:
            if (GameCanvas.musicOn) {
               GameCanvas.musicOn = false;
               GraphicsUtil.stopSound(GameCanvas.musicPlayer);
               Input.clear();
            } else {
               GameCanvas.musicOn = true;
               GameCanvas.playMusic(0, GameCanvas.musicTrack);
               Input.clear();
            }

            // After music is toggled, the canvas enters state 17 with stateDelay 4.
            GameCanvas.setState((byte)17);
            GameCanvas.stateDelay = 4;
            break;
         case 3:
            // Raises the return prompt handled at the top of this method.
            confirmReturn = true;
         }

         Input.clear();
      } else if (result == -2) {
         exitRequested = true;
      }

   }

   public static final void drawCharacterMenu(Graphics g) {
      Transition.drawBackground(g);
      transition.style = 1;
      GameCanvas.drawScene(g);
      if (!confirmReturn) {
         byte tab;
         // Transition targets are 0 while opening and then 4, 4 while exiting, and otherwise the
         // selected tab plus one. advance() returning true means the current target has been
         // reached.
         if (loading) {
            transition.target = 0;
            if (transition.advance()) {
               loading = false;
               transition.target = 4;
            }
         } else if (exitRequested) {
            transition.target = 4;
            if (transition.advance()) {
               exitRequested = false;
               closeMenu();
               GameCanvas.setState((byte)4);
               Input.clear();
               // exitCharacterMenu nulls transition, so returning here keeps transition.draw below
               // from running on null.
               exitCharacterMenu();
               return;
            }
         } else {
            tab = characterMenuState[cursorIndex];
            transition.target = tab + 1;
         }

         transition.draw(120, 160);
      }
   }

   public static final void drawPauseMenu(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      int fontHeight = g.getFont().getHeight();
      if (confirmReturn) {
         g.setColor(16777215);
         g.drawString("是否返回主菜单？", 120, 110, Graphics.TOP | Graphics.HCENTER);
         g.drawString("确定", 20, 300, Graphics.TOP | Graphics.LEFT);
         g.drawString("取消", 200, 300, Graphics.TOP | Graphics.LEFT);
      } else {
         // Rows are two font heights apart from y 40; e.g. with a 16-pixel font, item 2 sits at y
         // 104. The selected row uses the highlight colours.
         for(int item = 0; item < mainMenuItems.length; ++item) {
            if (mainMenuState[cursorIndex] == item) {
               g.setColor(16711680);
               GraphicsUtil.drawOutlinedString(g, mainMenuItems[mainMenuState[cursorIndex]], 120, 40 + mainMenuState[cursorIndex] * fontHeight * 2, Graphics.TOP | Graphics.HCENTER, 16711680, 4211247);
            } else {
               g.setColor(16777215);
               GraphicsUtil.drawOutlinedString(g, mainMenuItems[item], 120, 40 + 2 * fontHeight * item, Graphics.TOP | Graphics.HCENTER, 16777215, 4211247);
            }
         }

         g.setColor(16777215);
         g.drawString("确定", 20, 300, Graphics.TOP | Graphics.LEFT);
      }
   }

   public static final void loadRangeImages() {
      // Each image loads once and is kept for later calls.
      if (rangeImage == null) {
         rangeImage = GraphicsUtil.loadImage("range");
      }

      if (bRangeImage == null) {
         bRangeImage = GraphicsUtil.loadImage("brange");
      }

   }

   public static final void drawHud(Graphics g, int mode) {
      Layout.drawPart(g, 3, 2);
      rect = Layout.getPartRect((short)3, (short)12);
      rect[0] += 3;
      // The text sits 3 pixels right of part 12's left edge.
      Layout.drawTextInRect(g, String.valueOf(GameCanvas.player.stats[8]), rect, 3, Graphics.TOP | Graphics.LEFT);
      rect = Layout.getPartRect((short)3, (short)10);
      // Bars are scaled by current/max, e.g. width 80 with 30 of 120 gives 20. The max stats (5,
      // 7, 56 and 37) must be nonzero, or the integer division throws ArithmeticException.
      Layout.drawPartBar(g, 3, 10, rect[2] * GameCanvas.player.stats[4] / GameCanvas.player.stats[5], -1);
      rect = Layout.getPartRect((short)3, (short)11);
      Layout.drawPartBar(g, 3, 11, rect[2] * GameCanvas.player.stats[6] / GameCanvas.player.stats[7], -1);
      rect = Layout.getPartRect((short)3, (short)14);
      int barWidth;
      // At or above the maximum the full-style bar is drawn, and its width can then exceed the
      // part's width.
      if (GameCanvas.player.stats[55] < GameCanvas.player.stats[56]) {
         barWidth = rect[2] * GameCanvas.player.stats[55] / GameCanvas.player.stats[56];
         Layout.drawPartBar(g, 3, 14, barWidth, -1);
      } else {
         Layout.drawPartBarFull(g, 3, 14, rect[2] * GameCanvas.player.stats[55] / GameCanvas.player.stats[56], -1);
      }

      g.setClip(0, 0, 240, 320);
      Layout.drawPart(g, 3, 1);
      GameCanvas.player.drawIcon(g);
      rect = Layout.getPartRect((short)3, (short)13);
      Layout.drawTextInRect(g, String.valueOf(GameCanvas.player.stats[10]), rect, 1, Graphics.TOP | Graphics.LEFT);
      rect = Layout.getPartRect((short)3, (short)8);
      // The bar from stats[9] / stats[37] over part 8 is filled directly instead of through a
      // layout bar.
      barWidth = GameCanvas.player.stats[9] * rect[2] / GameCanvas.player.stats[37];
      rect[2] = (short)barWidth;
      GraphicsUtil.fillRect(g, rect, 4198144);
   }

   public static final void drawButtonPanel(Graphics g, int buttonId) {
      byte iconPart = 0;
      byte framePart = 3;
      // An id matching none of these leaves iconPart 0, framePart 3 and rect as the previous draw
      // left it.
      if (buttonId == 131584) {
         iconPart = 8;
         rect = Layout.getPartRect((short)2, (short)3);
      } else if (buttonId == 131585) {
         iconPart = 5;
         rect = Layout.getPartRect((short)2, (short)3);
      } else if (buttonId == 131587) {
         framePart = 10;
         rect = Layout.getPartRect((short)2, (short)10);
      } else if (buttonId == 131586) {
         framePart = 12;
         rect = Layout.getPartRect((short)2, (short)12);
      }

      GraphicsUtil.fillTranslucentRect(g, rect, -2145962152);
      Layout.drawPart(g, 2, framePart);
      Layout.drawPart(g, 2, iconPart);
   }

   private static void enterMenu(int menu) {
      switch(menu) {
      // Menus 1, 3, 6, 13, 14, 15, 24 and 111 have enter hooks, and any other id does nothing;
      // menu 1 only stops the music.
      case 1:
         stopMusic();
         return;
      case 3:
         enterPropertyMenu();
         return;
      case 6:
         enterSkillTreeMenu();
         return;
      case 13:
         enterLoadMenu();
         return;
      case 14:
         enterCharacterMenu();
         return;
      case 15:
         enterPauseMenu();
         return;
      case 24:
         enterSkillMenu();
         return;
      case 111:
         enterSaveMenu();
      default:
      }
   }

   private static void exitMenu(int menu) {
      // Only the character and pause menus release resources on exit.
      switch(menu) {
      case 14:
         exitCharacterMenu();
         return;
      case 15:
         exitPauseMenu();
         return;
      default:
      }
   }

   private static void updateMenu(int menu) {
      // tick counts 0 through 6 and wraps before each dispatch.
      ++tick;
      if (tick > 6) {
         tick = 0;
      }

      switch(menu) {
      case 3:
         updatePropertyMenu();
         return;
      case 6:
         updateSkillTreeMenu();
         return;
      case 13:
         updateLoadMenu();
         return;
      case 14:
         updateCharacterMenu();
         return;
      case 15:
         updatePauseMenu();
         return;
      case 24:
         updateSkillMenu();
         return;
      case 111:
         updateSaveMenu();
      default:
      }
   }

   private static void drawMenu(Graphics g, int menu) {
      // Menus 3, 13, 14, 15, 24 and 111 have draw routines; other ids draw nothing here.
      switch(menu) {
      case 3:
         drawPropertyMenu(g);
         return;
      case 13:
         drawLoadMenu(g);
         return;
      case 14:
         drawCharacterMenu(g);
         return;
      case 15:
         drawPauseMenu(g);
         return;
      case 24:
         drawSkillMenu(g);
         return;
      case 111:
         drawSaveMenu(g);
      }

   }

   public static final void pagerPrevious(byte[] state) {
      // Moves back one item: the row first, then the [8] offset, then the page. From page 1 row 0
      // at 4 per page, the page drops to 0 and [8] becomes 3, giving index 3. Before page 0 it
      // wraps; on a single 4-item page it lands on row 3, index 3.
      if (state[0] < 1) {
         if (state[8] < 1) {
            --state[1];
            if (state[1] < 0) {
               if (state[2] == 1) {
                  state[1] = (byte)(state[2] - 1);
                  state[0] = (byte)(getItemsOnPage(state) - 1);
                  state[8] = 0;
               } else {
                  state[1] = (byte)(state[2] - 2);
                  state[0] = (byte)(getItemsOnPage(state) - 1);
                  state[8] = state[4];
               }
            } else {
               state[8] = (byte)(getItemsOnPage(state) - 1);
            }
         } else {
            --state[8];
         }
      } else {
         --state[0];
      }

   }

   public static final void pagerNext(byte[] state) {
      // Moves forward one item and wraps to index 0 after the last. Example: with 10 items at 4
      // per page, on the last page (items 8 and 9), row 0 advances to row 1; the next call finds
      // index 9 is the last and resets page, row and [8] to 0. On one full 4-item page, row 3
      // wraps to 0.
      if (state[0] > getItemsOnPage(state) - 2) {
         if (state[8] <= getItemsOnPage(state) - 2) {
            if (state[2] != 1 && getPagerIndex(state) < getPagerItemCount(state) - 1) {
               ++state[8];
            } else {
               state[0] = 0;
               state[8] = 0;
               state[1] = 0;
            }
         } else {
            state[8] = 0;
            ++state[1];
            if (getPagerIndex(state) >= getPagerItemCount(state)) {
               state[0] = 0;
               state[8] = 0;
               state[1] = 0;
            }
         }
      } else if (getPagerIndex(state) >= getPagerItemCount(state) - 1) {
         state[0] = 0;
         state[8] = 0;
         state[1] = 0;
      } else {
         ++state[0];
      }

   }

   public static final void enterSaveMenu() {
      // Slot 0 is refreshed as record 1, matching the saveSlot + 1 mapping used when saving.
      saveSlot = 0;
      saveErrorShown = false;
      noSaveAllowed = false;
      saveDone = false;
      refreshSaveSlot(1);
   }

   public static final void refreshSaveSlot(int slot) {
      GameCanvas.setSaveSlot(slot);
      GameCanvas.refreshSaveInfo();
   }

   public static final void updateSaveMenu() {
      // All three dialogs here are type 6, so each flag clears once the dialog returns a result,
      // which it also does by itself when its timer runs out.
      if (saveDone) {
         if (dialogResult > 0) {
            saveDone = false;
         }

      } else if (noSaveAllowed) {
         if (dialogResult > 0) {
            noSaveAllowed = false;
         }

      } else if (saveErrorShown) {
         if (dialogResult > 0) {
            saveErrorShown = false;
         }

      } else {
         if (Input.isPressed(8)) {
            saveSlot = 1;
            Input.clear();
         }

         if (Input.isPressed(4)) {
            saveSlot = 0;
            Input.clear();
         }

         if (Input.isPressed(20480)) {
            // A nonzero game variable 60 blocks saving, and only the refusal dialog is shown.
            if (GameData.vars[60] == 0) {
               // On success the menu refreshes that slot's info and returns the canvas to
               // gameState; on failure it stays in this menu.
               if (GameCanvas.saveGame("XY1_RMS_GAME", saveSlot + 1)) {
                  refreshSaveSlot(saveSlot + 1);
                  saveDone = true;
                  showDialog("保存成功", null, null, 6);
                  GameCanvas.setState(GameCanvas.gameState);
               } else {
                  saveErrorShown = true;
                  showDialog("保存时出现错误！", "确认", null, 6);
               }
            } else {
               noSaveAllowed = true;
               showDialog("当前无法保存记录！", "确认", null, 6);
            }

            Input.clear();
         } else if (Input.isPressed(8192) || Input.isPressed(32768)) {
            closeMenu();
            GameCanvas.setState(GameCanvas.gameState);
         }

      }
   }

   public static final void drawSaveMenu(Graphics g) {
      drawConfirmBox(g, "是否覆盖存档？");
   }

   public static final void drawConfirmBox(Graphics g, String text) {
      GraphicsUtil.drawShade(g, 0);
      g.setColor(699040);
      g.fillRect(0, 110, 240, 95);
      rect = Layout.getPartRect((short)2, (short)10);
      // Centres the text in layout 2 part 10, shifted by offsetX: x 20, width 200 and text width
      // 100 give 70 - offsetX. The yes and no labels sit 60 pixels above the part's bottom, at its
      // left and right edges.
      int position = rect[0] - offsetX + (rect[2] - g.getFont().stringWidth(text) >> 1);
      GraphicsUtil.drawOutlinedString(g, text, position, rect[1] + 20, Graphics.TOP | Graphics.LEFT, 16777215, 0);
      position = rect[1] + rect[3] - 60;
      GraphicsUtil.drawOutlinedString(g, "是", rect[0] - offsetX + 15, position, Graphics.TOP | Graphics.LEFT, 16777215, 0);
      GraphicsUtil.drawOutlinedString(g, "否", rect[0] - offsetX + rect[2] - 20, position, Graphics.TOP | Graphics.RIGHT, 16777215, 0);
   }

   public static final void acquireGraphics() {
      // Cached for drawLayoutParts; releaseGraphics clears it.
      currentGraphics = GameCanvas.graphics;
   }

   public static final void drawLayoutParts(int layout, int first, int last) {
      for(int part = first; part <= last; ++part) {
         Layout.drawPart(currentGraphics, layout, part);
      }

   }

   public static final void releaseGraphics() {
      currentGraphics = null;
   }

   public static final void drawBackground(Graphics g) {
      g.setColor(5920312);
      g.fillRect(0, 0, 240, 320);
   }

   static {
      // statLabels has 13 slots to cover the highest index refreshStatLabels writes, and
      // mainMenuItems[2] stays empty until enterPauseMenu sets the music label.
      statLabels = new String[13];
      skillActions = new String[]{"升级", "快捷键"};
      actionIndex = 0;
      menuStates = new byte[2][];
      menuStates[0] = new byte[9];
      menuStates[1] = new byte[9];
      characterTabs = new String[]{"属性", "技能"};
      mainMenuItems = new String[]{"返回游戏", "帮助", "", "返回主菜单"};
      mainMenuState = new byte[3];
      loading = false;
      exitRequested = false;
      loadPending = false;
      offsetX = 0;
   }
}
