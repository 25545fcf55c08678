/*
 * Runs a full-screen reader of menus and text pages. run() first reads /sys/settings.txt, loads
 * colours, images and fonts, shows a splash, an optional sound question and a logo, and then loops
 * forever on openMenu for the current depth. openMenu reads a .mnu file into ListView and polls
 * input until a submenu, a back step or a rotation makes it return. A text entry calls openText,
 * which lays out a page through TextRenderer and runs its own scrolling and link loops. The key
 * and pointer callbacks only set static fields, which these loops poll every few milliseconds and
 * then clear. All drawing goes into an off-screen buffer through the static graphics field, and
 * refresh() repaints the screen from it, turning the image when rotated mode is on.
 */
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One canvas both draws and drives the program: the background thread started in the constructor
 * runs every screen, while the event callbacks only record input in the static fields below.
 */
public final class MenuCanvas extends Canvas implements Runnable {
  
    /**
     * Draws into buffer, or into altBuffer while rotated; it is replaced whenever the rotation
     * changes, so callers must not keep their own copy.
     */
    public static Graphics graphics;
    /**
     * The image that paint() copies to the screen; in rotated mode refresh() points it at a turned
     * copy of altBuffer only for the length of one repaint.
     */
    private static Image buffer;
    /**
     * Sideways drawing surface of baseHeight by baseWidth pixels; it is non-null only while
     * rotated.
     */
    private static Image altBuffer;
    /**
     * Current drawing width; rotating resets it from the buffer size, so width and height swap,
     * for example 240 by 320 becomes 320 by 240.
     */
    public static int screenWidth;
    /**
     * Canvas width at construction, kept so that both buffers can be rebuilt at the true size
     * after rotating.
     */
    private static int baseWidth;
    public static int screenHeight;
    private static int baseHeight;
    /**
     * Set to 1 only when settings ask for a background and both fon images have loaded;
     * drawBackground draws them only then.
     */
    private static int hasBackground;
    /**
     * Answer to the sound question; while 0, [mus] lines in pages change nothing and the menu
     * music is never restarted.
     */
    private static int soundEnabled;
    /**
     * Heights of the top and bottom soft key images after resizing; layout everywhere subtracts
     * them from screenHeight to get the content area.
     */
    private static int topBarHeight;
    private static int bottomBarHeight;
    /**
     * Scratch output of parseColor; run() copies each triple out right after every call, because
     * the next call overwrites it.
     */
    private static int colorRed;
    private static int colorGreen;
    private static int colorBlue;
    /**
     * Fill colour drawn under everything, including the transparent parts of the background image.
     */
    private static int bgRed;
    private static int bgGreen;
    private static int bgBlue;
    private static int textRed;
    private static int textGreen;
    private static int textBlue;
    /**
     * Colour of the clock digits; the clock* triple is the colour of their outline.
     */
    private static int accentRed;
    private static int accentGreen;
    private static int accentBlue;
    private static int clockRed;
    private static int clockGreen;
    private static int clockBlue;
    /**
     * List colour passed to ListView.setColors.
     */
    private static int barRed;
    private static int barGreen;
    private static int barBlue;
    /**
     * Set by keyPressed; keyCode is cleared by keyReleased but lastKey is not, so a short press is
     * still seen by a loop that polls after the key was released.
     */
    private static int keyCode;
    private static int lastKey;
    /**
     * Game action of the last press; repeatedAction holds the action of a held key and is copied
     * into gameAction by the loops.
     */
    private static int gameAction;
    private static int repeatedAction;
    /**
     * Soft key codes from Config: keyOk answers yes and opens links, keyBack answers no and goes
     * back.
     */
    private static int keyOk;
    private static int keyBack;
    /**
     * 0 for upright, 1 for sideways; it selects the buffer, the background image, the label layout
     * and the key and touch mapping.
     */
    private static int rotated;
    /**
     * Pixels moved per UP or DOWN press on a page; scrollSpeed is pixels per frame in auto-scroll.
     * Both come from settings as one or two digits.
     */
    private static int scrollStep;
    private static int scrollSpeed;
    /**
     * Height of the system font, used by askConfirm and the check screen; lineHeight is
     * TextRenderer's font height and lineStep is the list row height.
     */
    private static int fontHeight;
    private static int lineHeight;
    private static int lineStep;
    private static Font font;
    private static Image backgroundImage;
    private static Image backgroundRotated;
    private static Image logoImage;
    private static Image softKeyTop;
    private static Image softKeyBottom;
    /**
     * Fetched again on each clock draw so the shown time is current.
     */
    private static Calendar calendar;
    /**
     * These three arrays are indexed by menu depth, 0..50. Opening a submenu stores its title and
     * file, and openMenu stores its own only for depths below 50.
     */
    private static String[] pageTitles = new String[51];
    private static String[] pageUrls = new String[51];
    /**
     * Selected index remembered per depth; openMenu restores it on reopening, and it is reset to 0
     * when the user goes back out of that depth.
     */
    private static int[] pageSelections = new int[51];
    /**
     * Current menu nesting, used as the index into the three page arrays; 0 is the root menu.
     */
    private static int depth;
    public static MenuCanvas instance;
    /**
     * Last press position in upright coordinates; getTapZone zeroes it after any zone hit, so one
     * tap acts only once.
     */
    private static int pointerX;
    private static int pointerY;
    /**
     * dragY is the current finger position and pressY the position from which the last step was
     * measured; dragState is 1 after a move upward, 2 after a move downward and 0 otherwise.
     */
    private static int dragY;
    private static int pressY;
    private static int dragState;
    /**
     * 1 from press to release; the list loops pass the press position to ListView while it is set.
     */
    private static int pointerDown;
    /**
     * Sprite transform that refresh() applies to altBuffer.
     */
    private static int rotation;
    
    static {
        new Command("Перейти", Command.OK, 1);
        new Command("Назад", Command.BACK, 0);
    }
    
    /**
     * Reads the screen size once, keeping it as the base size, prepares a black buffer and the
     * system font, and then starts run() on a new thread.
     */
    public MenuCanvas() {
        super();
        // Full-screen mode is set before the size is read, so getWidth and getHeight cover the
        // whole display rather than the area beside the command bar.
        this.setFullScreenMode(true);
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        baseWidth = screenWidth;
        baseHeight = screenHeight;
        // The buffer is filled black so that any paint before the splash shows a blank screen.
        buffer = Image.createImage(screenWidth, screenHeight);
        (graphics = buffer.getGraphics()).setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(font);
        fontHeight = font.getHeight();
        dragState = 0;
        pressY = 0;
        dragY = 0;
        pointerY = 0;
        pointerX = 0;
        // Started last, because run() uses the buffer, the font and the pointer fields set above.
        new Thread(this).start();
    }
    
    // Parses a colour written as "RRR GGG BBB"
    private static void parseColor(final String value) {
        // Fixed positions 0-2, 4-6 and 8-10, so "255 128 000" gives 255, 128 and 0; any non-digit
        // throws NumberFormatException, which ends run(). Values above 255 are lowered to 255.
        colorRed = Integer.parseInt(value.substring(0, 3));
        colorGreen = Integer.parseInt(value.substring(4, 7));
        colorBlue = Integer.parseInt(value.substring(8, 11));
        if (colorRed > 255) {
            colorRed = 255;
        }
        if (colorGreen > 255) {
            colorGreen = 255;
        }
        if (colorBlue > 255) {
            colorBlue = 255;
        }
    }
    
    /**
     * Fills with the background colour first, so that the alpha-reduced image shows that colour
     * through it; the rotated image is used while sideways because it was sized to the swapped
     * screen.
     */
    private static void drawBackground() {
        graphics.setColor(bgRed, bgGreen, bgBlue);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (hasBackground == 1) {
            if (rotated == 1) {
                graphics.drawImage(backgroundRotated, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            else {
                graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    
    /**
     * The top bar is drawn at y 0 and the bottom bar at screenHeight minus its height, both from x
     * 0, over whatever content was drawn before them.
     */
    private static void drawSoftKeys() {
        graphics.drawImage(softKeyTop, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(softKeyBottom, 0, screenHeight - bottomBarHeight, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Draws the time centred in the bottom bar with a one-pixel outline in the clock colour, and
     * leaves TextRenderer set to the text colour for later drawing.
     */
    private static void drawClock() {
        // Single digits are zero-padded, so 9:05 becomes "09:05".
        calendar = Calendar.getInstance();
        // HOUR_OF_DAY gives a 24-hour clock, 0 to 23.
        String hours = calendar.get(Calendar.HOUR_OF_DAY) + "";
        String minutes = calendar.get(Calendar.MINUTE) + "";
        if (hours.length() == 1) {
            hours = "0" + hours;
        }
        if (minutes.length() == 1) {
            minutes = "0" + minutes;
        }
        final String time = hours + ":" + minutes;
        // The width is used to centre the text: on a 240-pixel screen a 30-pixel time starts at x
        // 105.
        final int width = TextRenderer.stringWidth(time);
        // Outline first, then the time itself on top
        TextRenderer.setFontColor(255, clockRed, clockGreen, clockBlue);
        // y centres the text in the bottom bar: with screenHeight 320, bottomBarHeight 20 and
        // lineHeight 10, y is 320 - (10 + 5) = 305. The four copies shifted by one pixel form the
        // outline.
        TextRenderer.drawString(time, screenWidth / 2 - width / 2 + 1, screenHeight - (bottomBarHeight / 2 + lineHeight / 2));
        TextRenderer.drawString(time, screenWidth / 2 - width / 2 - 1, screenHeight - (bottomBarHeight / 2 + lineHeight / 2));
        TextRenderer.drawString(time, screenWidth / 2 - width / 2 + 1, screenHeight - (bottomBarHeight / 2 + lineHeight / 2) + 1);
        TextRenderer.drawString(time, screenWidth / 2 - width / 2 + 1, screenHeight - (bottomBarHeight / 2 + lineHeight / 2) - 1);
        TextRenderer.setFontColor(255, accentRed, accentGreen, accentBlue);
        TextRenderer.drawString(time, screenWidth / 2 - width / 2, screenHeight - (bottomBarHeight / 2 + lineHeight / 2));
        // Restores the body text colour, which later TextRenderer drawing expects.
        TextRenderer.setFontColor(255, textRed, textGreen, textBlue);
    }
    
    /**
     * Upright, the buffer is shown as drawn. Rotated, all drawing went to the sideways altBuffer,
     * so a turned copy is made and shown, and buffer is pointed back at altBuffer.
     */
    public final void refresh() {
        if (rotated == 1) {
            // rotation holds the transform passed to createImage. It is TRANS_ROT90 while rotated
            // and TRANS_NONE otherwise.
            buffer = Image.createImage(altBuffer, 0, 0, altBuffer.getWidth(), altBuffer.getHeight(), rotation);
            // serviceRepaints blocks until paint has run, so the turned copy is on screen before
            // buffer goes back to altBuffer; without it paint could copy the unturned image.
            this.repaint();
            this.serviceRepaints();
            buffer = altBuffer;
        }
        else {
            this.repaint();
            this.serviceRepaints();
        }
    }
    
    /**
     * Upright: the title is centred in the top bar, the left label sits at the bottom left and the
     * right label at the bottom right. Rotated: the title sits at x 3 in the top bar, the left
     * label at the bottom right and the right label at the top right. For example, a 60-pixel
     * title on a 240-pixel screen starts at x 90.
     */
    private static void drawSoftKeyLabels(final String title, final String leftLabel, final String rightLabel) {
        int titleX;
        int titleY;
        if (rotated == 0) {
            titleX = screenWidth / 2 - TextRenderer.stringWidth(title) / 2;
            titleY = topBarHeight / 2 - lineHeight / 2;
        }
        else {
            titleX = 3;
            titleY = topBarHeight / 2 - lineHeight / 2;
        }
        TextRenderer.drawString(title, titleX, titleY);
        int leftX;
        int leftY;
        if (rotated == 0) {
            leftX = 3;
            leftY = screenHeight - (topBarHeight / 2 + lineHeight / 2);
        }
        else {
            leftX = screenWidth - TextRenderer.stringWidth(leftLabel) - 3;
            leftY = screenHeight - (topBarHeight / 2 + lineHeight / 2);
        }
        TextRenderer.drawString(leftLabel, leftX, leftY);
        int rightX;
        int rightY;
        if (rotated == 0) {
            rightX = screenWidth - TextRenderer.stringWidth(rightLabel) - 3;
            rightY = screenHeight - (topBarHeight / 2 + lineHeight / 2);
        }
        else {
            rightX = screenWidth - TextRenderer.stringWidth(rightLabel) - 3;
            rightY = topBarHeight / 2 - lineHeight / 2;
        }
        TextRenderer.drawString(rightLabel, rightX, rightY);
    }
    
    // 1 = left soft key area, 2 = right soft key area, 3 = title bar, 0 = elsewhere
    private static int getTapZone() {
        // The tests are strict, so a tap exactly on the midline or on an edge gives 0. On a 240 by
        // 320 screen with a 20-pixel bottom bar, (60, 310) gives 1, (180, 310) gives 2 and (120,
        // 310) gives 0. While rotated, the left half of the top bar gives 2 instead of 3.
        int zone;
        if (pointerY > screenHeight - bottomBarHeight) {
            if (pointerX > 0 && pointerX < screenWidth / 2) {
                zone = 1;
            }
            else if (pointerX < screenWidth && pointerX > screenWidth / 2) {
                zone = 2;
            }
            else {
                zone = 0;
            }
        }
        else if (pointerY > 0 && pointerY < topBarHeight) {
            if (rotated != 0 && pointerX < screenWidth / 2) {
                zone = 2;
            }
            else {
                zone = 3;
            }
        }
        else {
            zone = 0;
        }
        if (zone != 0) {
            pointerY = 0;
            pointerX = 0;
        }
        return zone;
    }
    
    /**
     * The layers are drawn in order: background, laid-out text, bars over the text, clock, scroll
     * bar, labels. The left label reads "Ссылки" only when the page declared links.
     */
    private void showPage(final String title, final int hasLinks, final int scrollY, final int textHeight) {
        String leftLabel = "";
        if (hasLinks == 1) {
            leftLabel = "Ссылки";
        }
        drawBackground();
        TextRenderer.drawPage();
        drawSoftKeys();
        drawClock();
        // The scroll bar appears only when the text is taller than the space between the bars: on
        // a 320-pixel screen with two 20-pixel bars, that means more than 280 pixels.
        if (textHeight > screenHeight - (topBarHeight + bottomBarHeight)) {
            ScrollBar.draw(0, textHeight, scrollY, screenHeight - (topBarHeight + bottomBarHeight));
        }
        drawSoftKeyLabels(title, leftLabel, "Назад");
        this.refresh();
    }
    
    /**
     * Draws a list screen in layers, with the optional menu picture drawn last, centred under the
     * top bar and half a line below it.
     */
    private void showMenuScreen(final String title, final String backLabel, final int totalHeight, final int viewHeight, final int visibleCount, final int showImage, final Image image) {
        drawBackground();
        ListView.draw();
        if (totalHeight > viewHeight) {
            // Here the scroll bar is measured in items, not pixels: total items, the first shown
            // item and the number that fit.
            ScrollBar.draw(0, ListView.getItemCount(), ListView.scrollPosition, visibleCount);
        }
        drawSoftKeys();
        drawClock();
        drawSoftKeyLabels(title, "", backLabel);
        if (showImage != 0 && image != null) {
            graphics.drawImage(image, screenWidth / 2 - image.getWidth() / 2, topBarHeight + lineHeight / 2, Graphics.TOP | Graphics.LEFT);
            System.gc();
        }
        this.refresh();
    }
    
    /**
     * When the text is at least maxWidth wide, it is cut at the first prefix wider than maxWidth -
     * 10, one more character is dropped and "..." is added. For example, with maxWidth 240 and
     * prefix width first above 230 at i = 40, the result is substring(0, 39) + "...". Narrower
     * text is returned unchanged.
     */
    private static String truncateText(String text) {
        // Leave room for the back label when the screen is rotated
        int maxWidth = screenWidth;
        if (rotated != 0) {
            maxWidth -= TextRenderer.stringWidth(" Назад");
        }
        if (TextRenderer.stringWidth(text) >= maxWidth) {
            for (int i = 0; i < text.length(); ++i) {
                if (TextRenderer.stringWidth(text.substring(0, i)) > maxWidth - 10) {
                    text = text.substring(0, i - 1) + "...";
                    break;
                }
            }
        }
        return text;
    }
    
    /**
     * Each menu screen runs its own input loop. Opening a submenu, going back or rotating returns,
     * and run() then opens the menu stored for the new depth.
     */
    private void openMenu(final String title, final String menuFile) throws Exception {
        // Becomes 1 only when the menu file has an [img] entry; only then is the picture drawn and
        // the list moved below it.
        int hasImage = 0;
        final String truncatedTitle = truncateText(title);
        final String exitPrompt = "Выйти из программы?";
        // Input is cleared so that the key which opened this menu does not also act in it.
        keyCode = 0;
        repeatedAction = 0;
        gameAction = 0;
        lastKey = 0;
        // menuImage starts as a 1 by 1 image and is replaced only by an [img] entry, so its height
        // is read only in the hasImage case.
        Image menuImage = Image.createImage(1, 1);
        String backLabel;
        // The root menu labels its back key as exit, and back there asks to quit.
        if (depth == 0) {
            backLabel = "Выход";
        }
        else {
            backLabel = "Назад";
        }
        // The guard keeps the index inside the 51-entry arrays.
        if (depth < 50) {
            pageTitles[depth] = truncatedTitle;
            pageUrls[depth] = menuFile;
        }
        // Holds the target file for each list item at the same index as ListView's items.
        final Vector targets = new Vector();
        ListView.clear();
        // Menu files hold pairs of lines: label, then target file
        TextReader.open("/sys/" + menuFile);
        while (true) {
            // End of file is tested after reading the label, so a last label with no target line
            // is dropped.
            final String line = TextReader.readLine().trim();
            if (TextReader.eof == 1) {
                break;
            }
            final String target = TextReader.readLine().trim();
            // A "###" label or target ends the menu before end of file.
            if (line.toLowerCase().equals("###") || target.toLowerCase().equals("###")) {
                break;
            }
            // An [img] pair sets the picture and is not added as an item, so targets and list
            // items keep matching indices.
            if (line.toLowerCase().equals("[img]")) {
                hasImage = 1;
                menuImage = ImageLoader.loadImage("/img/" + target);
                continue;
            }
            ListView.addItem(line);
            targets.addElement(target);
        }
        TextReader.close();
        // Three placements: below the picture with a one-line gap; directly under the top bar when
        // the list fills the area; otherwise centred on the whole screen, so a 100-pixel list on a
        // 320-pixel screen starts at y 110.
        final int totalHeight = ListView.getTotalHeight();
        int listY;
        int listHeight;
        if (hasImage == 1) {
            listY = topBarHeight + menuImage.getHeight() + lineHeight;
            listHeight = screenHeight - (topBarHeight + bottomBarHeight + menuImage.getHeight() + lineHeight);
        } else if (totalHeight >= screenHeight - (topBarHeight + bottomBarHeight)) {
            listY = topBarHeight;
            listHeight = screenHeight - (topBarHeight + bottomBarHeight);
        } else {
            listY = screenHeight / 2 - totalHeight / 2;
            listHeight = screenHeight - (topBarHeight + bottomBarHeight);
        }
        // The number of rows that fit, for example 280 / 20 = 14.
        final int maxVisible = listHeight / lineStep;
        ListView.setBounds(5, listY, screenWidth - 10, listHeight);
        // Brings back the item chosen the last time this depth was shown.
        ListView.setSelected(pageSelections[depth]);
        ScrollBar.setBounds(screenWidth, listY, listHeight);
        ScrollBar.setWidth(3);
        this.showMenuScreen(truncatedTitle, backLabel, totalHeight, listHeight, maxVisible, hasImage, menuImage);
        while (true) {
            // A drag moves the selection by one row per pass with a 100 ms pause; pressY then
            // catches up with dragY so that the next step is measured from here.
            if (dragState != 0) {
                switch (dragState) {
                    case 1: {
                        ListView.moveUp();
                        break;
                    }
                    case 2: {
                        ListView.moveDown();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                Thread.sleep(100L);
                pressY = dragY;
                dragState = 0;
                this.showMenuScreen(truncatedTitle, backLabel, totalHeight, listHeight, maxVisible, hasImage, menuImage);
            }
            // getTapZone also zeroes the pointer position whenever it returns a zone.
            int tapZone = getTapZone();
            // repeatedAction is set by keyRepeated. While a key is held, this block keeps running
            // and re-applies the repeated action.
            if (keyCode != 0 || lastKey != 0 || repeatedAction != 0 || tapZone != 0 || pointerDown != 0) {
                // While a key is held, its repeated action takes over from the action of the first
                // press.
                if (repeatedAction != 0) {
                    gameAction = repeatedAction;
                }
                if (pointerDown == 1) {
                    ListView.handlePointer(pointerX, pointerY);
                }
                // While rotated, RIGHT moves up and LEFT moves down, matching the turned screen.
                if ((gameAction == UP && rotated == 0) || (gameAction == RIGHT && rotated == 1)) {
                    ListView.moveUp();
                }
                if ((gameAction == DOWN && rotated == 0) || (gameAction == LEFT && rotated == 1)) {
                    ListView.moveDown();
                }
                // FIRE, or a tap that ListView reports on an item, opens the selected entry.
                if (gameAction == FIRE || ListView.getTapState() == 1) {
                    final int selected = ListView.getSelectedIndex();
                    final String selectedLabel = ListView.getSelectedText();
                    // The selection is stored before leaving, so that returning to this depth
                    // reselects it.
                    pageSelections[depth] = selected;
                    // An "[exit]" target asks before closing the program, and the menu carries on
                    // if the answer is no.
                    if (targets.elementAt(selected).toString().toLowerCase().trim().equals("[exit]")) {
                        if (askConfirm(exitPrompt, 1) != 0) {
                            NDGE.midlet.destroyApp(true);
                        }
                    }
                    else if (((String) targets.elementAt(selected)).endsWith(".mnu")) {
                        // The new depth receives its title and file before returning, and run()
                        // then opens it from the arrays.
                        ++depth;
                        pageTitles[depth] = selectedLabel;
                        pageUrls[depth] = (String) targets.elementAt(selected);
                        return;
                    }
                    else {
                        // A page with links leaves the link list in ListView, so this menu is
                        // opened again.
                        if (this.openText(selectedLabel, targets.elementAt(selected).toString()) != 0) {
                            return;
                        }
                        // When the page has no links, ListView still holds this menu and the loop
                        // goes on; only the scroll bar bounds, which openText set to the page
                        // area, need restoring.
                        ScrollBar.setBounds(screenWidth, listY, listHeight);
                        ScrollBar.setWidth(3);
                    }
                }
                // Back or '#' at depth 0 offers to exit. Deeper, it forgets this depth's
                // selection and returns, so the parent menu opens from the stored title and file.
                if (lastKey == keyBack || lastKey == KEY_POUND || tapZone == 2) {
                    // Every input flag is cleared so that the back press does not act again in the
                    // parent menu.
                    pointerDown = 0;
                    tapZone = 0;
                    lastKey = 0;
                    keyCode = 0;
                    repeatedAction = 0;
                    gameAction = 0;
                    if (depth == 0) {
                        if (askConfirm(exitPrompt, 1) != 0) {
                            NDGE.midlet.destroyApp(true);
                        }
                    }
                    else {
                        pageSelections[depth] = 0;
                        // Keeps depth within 0..50, the range of the page arrays.
                        if (--depth < 0 || depth > 50) {
                            depth = 0;
                        }
                        return;
                    }
                }
                // Key '0', or a tap on the title bar, toggles rotation. Rotating on
                // uses a new sideways buffer. Rotating off rebuilds an upright buffer at the
                // original size, because the old one was replaced.
                if (lastKey == KEY_NUM0 || tapZone == 3) {
                    // Rotating on draws into a new sideways surface of swapped size; rotating off
                    // drops it and draws into a fresh upright buffer again.
                    if (rotated == 0) {
                        rotation = Sprite.TRANS_ROT90;
                        altBuffer = Image.createImage(baseHeight, baseWidth);
                        rotated = 1;
                    }
                    else {
                        rotation = Sprite.TRANS_NONE;
                        altBuffer = null;
                        graphics = (buffer = Image.createImage(baseWidth, baseHeight)).getGraphics();
                        rotated = 0;
                    }
                    if (rotated != 0) {
                        buffer = altBuffer;
                        graphics = altBuffer.getGraphics();
                    }
                    graphics.setFont(font);
                    // The screen size is taken from the new buffer, so layout code sees the
                    // swapped dimensions, for example 320 by 240 instead of 240 by 320.
                    screenWidth = buffer.getWidth();
                    screenHeight = buffer.getHeight();
                    // The clip is reset to the new surface size so that the whole surface can be
                    // drawn.
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    System.gc();
                    // The selection is saved and the method returns, so run() rebuilds this same
                    // menu for the new size with the same item chosen.
                    pageSelections[depth] = ListView.getSelectedIndex();
                    return;
                }
                // Without a held key, one-shot input is cleared after handling; with one, the
                // flags stay and a 20 ms pause sets the repeat rate.
                if (repeatedAction == 0) {
                    pointerDown = 0;
                    lastKey = 0;
                    keyCode = 0;
                    repeatedAction = 0;
                    gameAction = 0;
                }
                else {
                    Thread.sleep(20L);
                }
                this.showMenuScreen(truncatedTitle, backLabel, totalHeight, listHeight, maxVisible, hasImage, menuImage);
            }
            // Polling interval; ListView.update runs on every pass even without input.
            Thread.sleep(5L);
            ListView.update();
        }
    }

    /**
     * Loads a page from /text/ and then runs its own scrolling loop. Back returns 1 when the page
     * has links, so the caller opens its menu again, and 0 otherwise.
     */
    private int openText(final String title, final String textFile) throws Exception {
        // Reads the page into one string, lays it out, and then loops on input until back returns
        // hasLinks.
        final String truncatedTitle = truncateText(title);
        // The renderer is reset before reading, so the images added below are numbered from 0.
        TextRenderer.reset();
        System.gc();
        // Each kept line is followed by " \r" before being passed to layoutText.
        String text = "";
        final Vector linkUrls = new Vector();
        final Vector linkLabels = new Vector();
        int musicChanged = 0;
        int hasLinks = 0;
        int imageCount = 0;
        int autoScroll = 0;
        long musicPosition = 0L;
        
        TextReader.open("/text/" + textFile);
        
        while (true) {
            String line = TextReader.readLine().trim();
            // Reading stops at a "[*end*]" line read when TextReader reports end of file; a "###"
            // line directly followed by "###" also ends it.
            if (TextReader.eof == 1 && line.equals("[*end*]")) {
                break;
            }
            int appendLine = 1;
            // The next line names the image under /img/; the line is replaced by a numbered mark
            // in the order images are added, so the second image becomes "[IMG 1]".
            if (line.toLowerCase().equals("[img]")) {
                TextRenderer.addImage(ImageLoader.loadImage("/img/" + TextReader.readLine()));
                line = "[IMG " + Integer.toString(imageCount) + "]";
                ++imageCount;
                appendLine = 1;
            }
            // The next line names the track; the current position is saved first so that the
            // previous music can resume at that point when the page is left.
            if (line.toLowerCase().equals("[mus]")) {
                final String musicFile = TextReader.readLine().trim();
                appendLine = 0;
                if (soundEnabled != 0) {
                    musicPosition = ImageLoader.getMediaTime();
                    ImageLoader.stopMusic();
                    ImageLoader.closeMusic();
                    musicChanged = 1;
                    ImageLoader.loadMusic(musicFile);
                    ImageLoader.playMusic();
                }
            }
            // A "###" line starts the link list: label and URL pairs up to the next "###"
            if (line.equals("###")) {
                // The first label and URL pair is read here, the loop below reads further pairs
                // until "###", and reading of the text then continues.
                if ((line = TextReader.readLine().trim()).equals("###")) {
                    break;
                }
                appendLine = 0;
                linkLabels.addElement(line);
                linkUrls.addElement(TextReader.readLine().trim());
                hasLinks = 1;
                String label;
                while (!(label = TextReader.readLine().trim()).equals("###")) {
                    final String url = TextReader.readLine().trim();
                    if (label.equals("###")) {
                        break;
                    }
                    linkLabels.addElement(label);
                    linkUrls.addElement(url);
                }
            }
            // Lines used as [mus] or link markers are not shown as text.
            if (appendLine == 1) {
                text = text + line + " \r";
            }
        }
        TextReader.close();
        // The scroll bar covers the text area between the bars.
        ScrollBar.setBounds(screenWidth, topBarHeight, screenHeight - (topBarHeight + bottomBarHeight));
        ScrollBar.setWidth(3);
        drawBackground();
        // The text starts 5 pixels in and leaves room for the scroll bar: on a 240-pixel screen
        // with a 3-pixel bar it is 232 pixels wide.
        TextRenderer.setBounds(5, topBarHeight, screenWidth - ScrollBar.getWidth() - 5, screenHeight - (topBarHeight + bottomBarHeight));
        TextRenderer.setTextColor(textRed, textGreen, textBlue);
        // The returned laid-out height in pixels drives the scroll bar test and the '3' and '9'
        // jumps.
        final int textHeight = TextRenderer.layoutText(text, 0);
        System.gc();
        this.showPage(truncatedTitle, hasLinks, 0, textHeight);
        // One screen of text, used by the page keys: 320 - 40 = 280 with two 20-pixel bars.
        final int pageHeight = screenHeight - (topBarHeight + bottomBarHeight);
        // Input is cleared so that the FIRE which opened the page does not switch auto-scroll on
        // at once.
        pointerDown = 0;
        keyCode = 0;
        gameAction = 0;
        lastKey = 0;
        while (true) {
            // With auto-scroll on, the text moves down by scrollSpeed every frame. Drags then
            // adjust the speed instead of the position: up by 1 for an upward drag, and down by 1
            // but never below 0 for a downward drag.
            if (autoScroll != 0 || dragState != 0) {
                // In auto-scroll, scrollSpeed pixels are moved on every 5 ms pass.
                if (autoScroll != 0) {
                    TextRenderer.scrollDown(scrollSpeed);
                }
                switch (dragState) {
                    case 1: {
                        if (autoScroll != 0) {
                            ++scrollSpeed;
                            dragState = 0;
                        }
                        else {
                            // Without auto-scroll the text follows the finger: a press at y 200
                            // dragged to 150 scrolls down by 50. dragState stays set, but pressY
                            // catches up, so later passes move by 0 until the finger moves again.
                            TextRenderer.scrollDown(pressY - dragY);
                        }
                        pressY = dragY;
                        break;
                    }
                    case 2: {
                        if (autoScroll != 0) {
                            if (scrollSpeed > 0) {
                                --scrollSpeed;
                            }
                            dragState = 0;
                        }
                        else {
                            TextRenderer.scrollUp(dragY - pressY);
                        }
                        pressY = dragY;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Redrawn on every pass while auto-scrolling or dragging.
                this.showPage(truncatedTitle, hasLinks, TextRenderer.getScrollY(), textHeight);
            }
            
            final int tapZone = getTapZone();
            // keyCode stays set until keyReleased, so a held key acts on every 5 ms pass; lastKey
            // is cleared at the end of each pass.
            if (keyCode != 0 || lastKey != 0 || tapZone != 0) {
                // UP and DOWN, mapped for rotation the same way as in the menu, scroll by
                // scrollStep pixels. With auto-scroll on they change the speed instead.
                if ((gameAction == UP && rotated == 0) || (gameAction == RIGHT && rotated == 1)) {
                    if (autoScroll != 0) {
                        if (scrollSpeed > 0) {
                            --scrollSpeed;
                        }
                    }
                    else {
                        TextRenderer.scrollUp(scrollStep);
                    }
                }
                if ((gameAction == DOWN && rotated == 0) || (gameAction == LEFT && rotated == 1)) {
                    if (autoScroll != 0) {
                        ++scrollSpeed;
                    }
                    else {
                        TextRenderer.scrollDown(scrollStep);
                    }
                }
                // Sideways keys (RIGHT and LEFT upright, DOWN and UP rotated) page by one screen
                // of text, with a 100 ms pause so that a held key does not page on every pass.
                if (((gameAction == RIGHT && rotated == 0) || (gameAction == DOWN && rotated == 1)) && autoScroll == 0) {
                    TextRenderer.scrollDown(pageHeight);
                    Thread.sleep(100L);
                }
                if (((gameAction == LEFT && rotated == 0) || (gameAction == UP && rotated == 1)) && autoScroll == 0) {
                    TextRenderer.scrollUp(pageHeight);
                    Thread.sleep(100L);
                }
                // Keys '3' and '9' scroll by the whole text height, which jumps to the
                // top or the bottom.
                if (lastKey == KEY_NUM3 && autoScroll == 0) {
                    // Scrolling by the full text height reaches the top whatever the current
                    // position.
                    TextRenderer.scrollUp(textHeight);
                }
                if (lastKey == KEY_NUM9 && autoScroll == 0) {
                    TextRenderer.scrollDown(textHeight);
                }
                // keyCode and gameAction are cleared so that a held FIRE toggles auto-scroll only
                // once.
                if (gameAction == FIRE) {
                    keyCode = 0;
                    gameAction = 0;
                    if (autoScroll == 0) {
                        autoScroll = 1;
                    }
                    else {
                        autoScroll = 0;
                    }
                }
                // A tap on the title bar asks before changing auto-scroll.
                if (tapZone == 3) {
                    if (autoScroll == 0) {
                        if (askConfirm("Включить автоскролл?", 1) != 0) {
                            autoScroll = 1;
                        }
                    }
                    else if (askConfirm("Отключить автоскролл?", 1) != 0) {
                        autoScroll = 0;
                    }
                }
                // This block checks keyCode, while the menu loops check lastKey.
                if (keyCode == keyBack || keyCode == KEY_POUND || tapZone == 2) {
                    // All input is cleared so that the back press does not also act in the menu
                    // that resumes.
                    pointerDown = 0;
                    repeatedAction = 0;
                    gameAction = 0;
                    lastKey = 0;
                    keyCode = 0;
                    // Restore the menu music after a page that switched tracks, with links or not
                    if (musicChanged != 0 && soundEnabled != 0) {
                        // The page's track is closed and music.mid reloaded; a saved position of
                        // -1 is not applied, so the music starts from the beginning.
                        ImageLoader.stopMusic();
                        ImageLoader.closeMusic();
                        ImageLoader.loadMusic("music.mid");
                        if (musicPosition != -1L) {
                            ImageLoader.setMediaTime(musicPosition);
                        }
                        ImageLoader.playMusic();
                    }
                    // 1 tells openMenu that ListView now holds the link list, so the menu must be
                    // rebuilt.
                    return hasLinks;
                }
                // The '*' key, the left soft key or a left bar tap opens the link list, but only when
                // the page declared links.
                if ((lastKey == keyOk || keyCode == KEY_STAR || tapZone == 1) && hasLinks != 0) {
                    // ListView's items are replaced by the link labels, which is why the calling
                    // menu has to reopen afterwards.
                    lastKey = 0;
                    ListView.clear();
                    for (int j = 0; j < linkLabels.size(); ++j) {
                        ListView.addItem(linkLabels.elementAt(j).toString());
                    }
                    final int linksHeight = ListView.getTotalHeight();
                    final int listY = topBarHeight;
                    final int listHeight = screenHeight - (topBarHeight + bottomBarHeight);
                    final int maxVisible = listHeight / lineStep;
                    final String backLabel = "Назад";
                    ListView.setBounds(5, listY, screenWidth - 10, listHeight);
                    ScrollBar.setBounds(screenWidth, listY, listHeight);
                    ScrollBar.setWidth(3);
                    this.showMenuScreen(truncatedTitle, backLabel, linksHeight, listHeight, maxVisible, 0, null);
                    // The link list runs its own loop until back; here an upward drag moves the
                    // selection down and a downward drag moves it up.
                    while (true) {
                        if (dragState != 0) {
                            if (dragState == 1) {
                                ListView.moveDown();
                            }
                            if (dragState == 2) {
                                ListView.moveUp();
                            }
                            pressY = dragY;
                            dragState = 0;
                            this.showMenuScreen(truncatedTitle, backLabel, linksHeight, listHeight, maxVisible, 0, null);
                        }
                        final int linkTapZone = getTapZone();
                        if (keyCode != 0 || repeatedAction != 0 || linkTapZone != 0 || pointerDown != 0) {
                            if (repeatedAction != 0) {
                                gameAction = repeatedAction;
                            }
                            if (pointerDown == 1) {
                                ListView.handlePointer(pointerX, pointerY);
                            }
                            if ((gameAction == UP && rotated == 0) || (gameAction == RIGHT && rotated == 1)) {
                                ListView.moveUp();
                            }
                            if ((gameAction == DOWN && rotated == 0) || (gameAction == LEFT && rotated == 1)) {
                                ListView.moveDown();
                            }
                            if (gameAction == FIRE || ListView.getTapState() == 1) {
                                try {
                                    // The selected URL is handed to the platform; any exception is
                                    // ignored and the list stays open.
                                    NDGE.midlet.platformRequest(linkUrls.elementAt(ListView.getSelectedIndex()).toString().trim());
                                }
                                catch (Exception ex) {}
                            }
                            // Back only leaves the link list; the page loop then redraws the text.
                            if (lastKey == keyBack || lastKey == KEY_POUND || linkTapZone == 2) {
                                pointerDown = 0;
                                repeatedAction = 0;
                                gameAction = 0;
                                lastKey = 0;
                                keyCode = 0;
                                break;
                            }
                            if (repeatedAction == 0) {
                                pointerDown = 0;
                                gameAction = 0;
                                repeatedAction = 0;
                                lastKey = 0;
                                keyCode = 0;
                            }
                            else {
                                Thread.sleep(20L);
                            }
                            this.showMenuScreen(truncatedTitle, backLabel, linksHeight, listHeight, maxVisible, 0, null);
                            this.refresh();
                        }
                        Thread.sleep(5L);
                        ListView.update();
                    }
                }
                // Unless auto-scroll is on, the page is redrawn here after each handled input,
                // since auto-scroll redraws at the top of the loop.
                lastKey = 0;
                if (autoScroll == 0) {
                    this.showPage(truncatedTitle, hasLinks, TextRenderer.getScrollY(), textHeight);
                }
            }
            Thread.sleep(5L);
        }
    }
    
    public final void paint(final Graphics g) {
        // Copies the whole off-screen buffer.
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Records the raw key in both key fields and its game action; getGameAction throws
     * IllegalArgumentException for a code it does not know, which is stored as 0.
     */
    public final void keyPressed(final int key) {
        lastKey = key;
        keyCode = key;
        try {
            gameAction = this.getGameAction(key);
        }
        catch (Exception ex) {
            gameAction = 0;
        }
    }
    
    /**
     * lastKey is left as it is, so a press released before the next poll is still handled.
     */
    public final void keyReleased(final int key) {
        repeatedAction = 0;
        gameAction = 0;
        keyCode = 0;
    }
    
    /**
     * A repeat sets repeatedAction, which the loops copy into gameAction while the key stays held.
     */
    public final void keyRepeated(final int key) {
        // Keys without a game action store 0, so holding them repeats nothing.
        try {
            repeatedAction = this.getGameAction(key);
        }
        catch (Exception ex) {
            repeatedAction = 0;
        }
    }
    
    /**
     * Positions are turned into upright coordinates while rotated: with screenWidth 320 and
     * screenHeight 240, a touch at (200, 50) becomes (270, 40). pressY starts the drag reference.
     */
    public final void pointerPressed(final int x, final int y) {
        pointerDown = 1;
        if (rotated == 0) {
            pointerX = x;
            pointerY = (pressY = y);
        }
        else {
            pointerX = screenWidth - y;
            pointerY = (pressY = screenHeight - x);
        }   
    }
    
    /**
     * Clears every pointer field, so a drag ends and no tap is left pending.
     */
    public final void pointerReleased(final int x, final int y) {
        pointerDown = 0;
        dragY = 0;
        dragState = 0;
        pointerY = 0;
        pointerX = 0;
    }
    
    /**
     * Uses the same rotated mapping as pointerPressed; a position equal to pressY leaves dragState
     * at 0, so no step is taken.
     */
    public final void pointerDragged(final int x, final int y) {
        dragState = 0;
        if (rotated == 0) {
            dragY = y;
        }
        else {
            dragY = screenHeight - x;
        }
        if (dragY < pressY) {
            dragState = 1;
        }
        else if (dragY > pressY) {
            dragState = 2;
        }
    }
    
    // Shows a yes/no question; returns 1 for yes, 0 for no
    private int askConfirm(final String question, final int withBackground) {
        // Input is cleared first so that the key which raised the question does not answer it.
        pointerY = 0;
        pointerX = 0;
        gameAction = 0;
        pointerDown = 0;
        lastKey = 0;
        keyCode = 0;
        int result = 0;
        // With withBackground at 0 the question is drawn on black; run() asks about sound that way
        // before any background has been loaded.
        if (withBackground != 0) {
            drawBackground();
        }
        else {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }
        drawSoftKeys();
        TextRenderer.drawString(question, screenWidth / 2 - TextRenderer.stringWidth(question) / 2, screenHeight / 2 - fontHeight);
        drawSoftKeyLabels("", "Да", "Нет");
        this.refresh();
        try {
            while (true) {
                final int tapZone = getTapZone();
                if (lastKey != 0 || tapZone != 0) {
                    // keyOk or a tap on the left area means yes, keyBack or a tap on the right
                    // area means no, and any other key is ignored.
                    if (lastKey == keyOk || tapZone == 1) {
                        result = 1;
                        break;
                    }
                    if (lastKey == keyBack || tapZone == 2) {
                        result = 0;
                        break;
                    }
                }
                Thread.sleep(5L);
            }
        }
        catch (Exception ex) {}
        // Input is cleared again so that the caller does not react to the answering key.
        pointerY = 0;
        pointerX = 0;
        gameAction = 0;
        pointerDown = 0;
        lastKey = 0;
        keyCode = 0;
        return result;
    }
    
    /**
     * Loads settings and resources, shows the start screens and then drives the menus for the life
     * of the program; any exception ends the method and the thread.
     */
    public final void run() {
        try {
            // Passed to ResourceLoader.setKey once the settings have been read.
            final String key = "@$^&";
            final String tamperMessage = "Попытка взлома!";
            // The settings lines in order: six colours in "RRR GGG BBB" form (background, text,
            // list, list again, clock digits, clock outline), then three-digit background and font
            // alpha, a y/n for the background, a y/n for the sound question, and two-character
            // scroll step and speed.
            TextReader.open("/sys/settings.txt");
            ResourceLoader.open("font/sys.dat", 0);
            final String bgColor = TextReader.readLine().substring(0, 11);
            final String textColor = TextReader.readLine().substring(0, 11);
            final String listColor = TextReader.readLine().substring(0, 11);
            final String listColorOverride = TextReader.readLine().substring(0, 11);
            final String accentColor = TextReader.readLine().substring(0, 11);
            final String clockColor = TextReader.readLine().substring(0, 11);
            final String backgroundAlpha = TextReader.readLine().substring(0, 3);
            final String fontAlpha = TextReader.readLine().substring(0, 3);
            final char useBackground = TextReader.readLine().charAt(0);
            final char askSound = TextReader.readLine().charAt(0);
            String scrollStepText = TextReader.readLine().substring(0, 2);
            String scrollSpeedText = TextReader.readLine().substring(0, 2);
            ResourceLoader.setKey(key, 0);
            TextReader.close();
            // A one-digit value followed by a space is cut to its digit, so "5 " gives 5 and "12"
            // gives 12.
            if (scrollStepText.charAt(1) == ' ') {
                scrollStepText = scrollStepText.substring(0, 1);
            }
            scrollStep = Integer.parseInt(scrollStepText);
            if (scrollSpeedText.charAt(1) == ' ') {
                scrollSpeedText = scrollSpeedText.substring(0, 1);
            }
            scrollSpeed = Integer.parseInt(scrollSpeedText);
            // Entry has the form "prefix|property name"
            final String entry = ResourceLoader.getString(1, 0);
            // Character 124 is '|': for an entry "X|Y", propertyName is "Y" and expectedPrefix is
            // "X", both trimmed.
            final String propertyName = entry.substring(entry.indexOf(124) + 1, entry.length()).trim();
            final String expectedPrefix = entry.substring(0, entry.indexOf(124)).trim();
            final int alphaLevel = Integer.parseInt(backgroundAlpha);
            final int fontAlphaLevel = Integer.parseInt(fontAlpha);
            parseColor(bgColor);
            bgRed = colorRed;
            bgGreen = colorGreen;
            bgBlue = colorBlue;
            parseColor(textColor);
            textRed = colorRed;
            textGreen = colorGreen;
            textBlue = colorBlue;
            parseColor(accentColor);
            accentRed = colorRed;
            accentGreen = colorGreen;
            accentBlue = colorBlue;
            parseColor(clockColor);
            clockRed = colorRed;
            clockGreen = colorGreen;
            clockBlue = colorBlue;
            parseColor(listColor);
            barRed = colorRed;
            barGreen = colorGreen;
            barBlue = colorBlue;
            parseColor(listColorOverride);
            // The fourth colour line overwrites the third, so only listColorOverride reaches
            // ListView.
            barRed = colorRed;
            barGreen = colorGreen;
            barBlue = colorBlue;
            // Reads the named attribute from the application descriptor; the check below compares
            // it with expectedPrefix.
            final String appProperty = NDGE.midlet.getAppProperty(propertyName);
            Config.detect();
            // The soft key codes come from Config after its device detection.
            keyBack = Config.getRightSoftKey();
            keyOk = Config.getLeftSoftKey();
            final Image splashImage = ResourceLoader.getImage(0);
            // Integrity check: show a countdown, then close the application
            if (!appProperty.startsWith(expectedPrefix)) {
                // The counter starts at 6 and is lowered before each frame, so the screen shows 5
                // down to 0 a second apart, and destroyApp is called on the next pass; the loop
                // never leaves on its own.
                int seconds = 6;
                while (true) {
                    if (seconds >= 1) {
                        --seconds;
                    }
                    else {
                        NDGE.midlet.destroyApp(true);
                    }
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 0, 0);
                    graphics.drawString(tamperMessage, screenWidth / 2 - font.stringWidth(tamperMessage) / 2, screenHeight / 2 - fontHeight, 20);
                    graphics.setColor(0, 255, 0);
                    graphics.drawString(Integer.toString(seconds), screenWidth - font.stringWidth(Integer.toString(seconds)), screenHeight - fontHeight, 20);
                    this.refresh();
                    try {
                        Thread.sleep(1000L);
                    }
                    catch (InterruptedException ex) {}
                }
            }
            // Both background images get the configured alpha and are stretched to fit, the
            // rotated one to the swapped size, so drawBackground can draw either from the corner.
            if (useBackground == 'y') {
                backgroundImage = ImageLoader.loadImage("/img/fon.png");
                backgroundImage = ImageLoader.setAlpha(backgroundImage, alphaLevel);
                if (backgroundImage.getWidth() != screenWidth || backgroundImage.getHeight() != screenHeight) {
                    backgroundImage = ImageLoader.resize(backgroundImage, screenWidth, screenHeight);
                }
                backgroundRotated = ImageLoader.loadImage("/img/fon_rotate.png");
                backgroundRotated = ImageLoader.setAlpha(backgroundRotated, alphaLevel);
                if (backgroundRotated.getWidth() != screenHeight || backgroundRotated.getHeight() != screenWidth) {
                    backgroundRotated = ImageLoader.resize(backgroundRotated, screenHeight, screenWidth);
                }
                hasBackground = 1;
            }
            softKeyTop = ImageLoader.loadImage("/img/soft_1.png");
            // Bar images narrower than the screen are stretched to its width, and on screens
            // taller than 320 pixels their height is doubled, for example a 24-pixel bar becomes
            // 48.
            if (softKeyTop.getWidth() < screenWidth) {
                softKeyTop = ImageLoader.resize(softKeyTop, screenWidth, softKeyTop.getHeight());
            }
            softKeyBottom = ImageLoader.loadImage("/img/soft_2.png");
            if (softKeyBottom.getWidth() < screenWidth) {
                softKeyBottom = ImageLoader.resize(softKeyBottom, screenWidth, softKeyBottom.getHeight());
            }
            if (screenHeight > 320) {
                softKeyTop = ImageLoader.resize(softKeyTop, screenWidth, softKeyTop.getHeight() << 1);
                softKeyBottom = ImageLoader.resize(softKeyBottom, screenWidth, softKeyBottom.getHeight() << 1);
            }
            // The bar heights are taken after resizing, since all later layout depends on them.
            topBarHeight = softKeyTop.getHeight();
            bottomBarHeight = softKeyBottom.getHeight();
            logoImage = ImageLoader.loadImage("/img/logo.png");
            if (logoImage.getWidth() != screenWidth || logoImage.getHeight() != screenHeight) {
                logoImage = ImageLoader.resize(logoImage, screenWidth, screenHeight);
            }
            ScrollBar.setImage(ImageLoader.loadImage("/img/scroll.png"));
            TextRenderer.setCharSpacing(1);
            TextRenderer.setLineSpacing(0);
            TextRenderer.loadFont("/font/font");
            TextRenderer.setFontColor(fontAlphaLevel, textRed, textGreen, textBlue);
            TextRenderer.setTextColor(textRed, textGreen, textBlue);
            lineHeight = TextRenderer.getFontHeight();
            ListView.setColors(barRed, barGreen, barBlue, 0, 0, 0);
            // The splash image comes from ResourceLoader, read with the settings above.
            Image image = splashImage;
            final int width = image.getWidth();
            final int height = image.getHeight();
            if (NDGE.display.numAlphaLevels() >= 256) {
                // Fade the splash image in, skippable by key or touch
                for (int alpha = 40; alpha < 70; ++alpha) {
                    // Thirty frames, alpha 40 to 69, 80 ms apart; each frame redraws the image
                    // with a low alpha over the previous ones, so it builds up on screen. A key or
                    // touch ends the fade early.
                    final Image source = image;
                    // The alpha sits in the top byte of each ARGB pixel and replaces the pixel's
                    // own alpha: alpha 64 gives 0x40000000.
                    final int alphaBits = alpha << 24;
                    final int[] pixels = new int[source.getWidth() * source.getHeight()];
                    source.getRGB(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
                    for (int p = 0; p < pixels.length; ++p) {
                        pixels[p] = ((pixels[p] & 0xFFFFFF) | alphaBits);
                    }
                    image = Image.createRGBImage(pixels, source.getWidth(), source.getHeight(), true);
                    graphics.drawImage(image, screenWidth / 2 - width / 2, screenHeight / 2 - height / 2, Graphics.TOP | Graphics.LEFT);
                    this.refresh();
                    Thread.sleep(80L);
                    if (keyCode != 0 || pointerDown != 0) {
                        break;
                    }
                }
            } else {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(image, screenWidth / 2 - width / 2, screenHeight / 2 - height / 2, Graphics.TOP | Graphics.LEFT);
                this.refresh();
                Thread.sleep(1500L);
            }

            // The question is asked only when settings say 'y'; otherwise soundEnabled stays 0 and
            // no music plays anywhere.
            if (askSound == 'y' && (soundEnabled = this.askConfirm("Включить звук?", 0)) != 0) {
                ImageLoader.loadMusic("music.mid");
                ImageLoader.playMusic();
            }
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(logoImage, screenWidth / 2 - logoImage.getWidth() / 2, screenHeight / 2 - logoImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            this.refresh();
            Thread.sleep(1500L);
            // On touch screens rows are twice the font height so that they can be tapped, for
            // example 12 gives 24; otherwise rows are 2 pixels taller than the font.
            if (this.hasPointerEvents()) {
                lineStep = lineHeight << 1;
            }
            else {
                lineStep = lineHeight + 2;
            }
            ListView.setLineHeight(lineStep);
            System.gc();
            // The root menu is opened at depth 0. Each return opens the menu stored for the
            // current depth.
            this.openMenu("Меню", "main.mnu");
            // Each return from openMenu leaves depth and the page arrays set for the next menu, so
            // this loop reopens the right one without end.
            while (true) {
                this.openMenu(pageTitles[depth], pageUrls[depth]);
            }
        }
        catch (Exception ex) {
        }
    }
}
