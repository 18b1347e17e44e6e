/*
 * Draws the in-game status panel and bitmap text, and splits strings into runs that fit a given
 * font. paintHud builds a 240×44 off-screen panel once through buildHud and then draws that cached
 * image at the bottom of the screen on every call. The panel holds the player's name, an HP bar
 * and the resource counts. drawNumber and drawText cut fixed-size glyphs from sheets held in
 * AppState, and other screens use them too. Both methods share the static scratch fields
 * lastNumber and digitBuffer, which every call overwrites, while wrapByWidth and wrapByHeight use
 * no shared state.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hud {

    /**
     * True until the first paintHud call builds the cached panel; setting it back to true makes
     * the next paint build the panel again.
     */
    public static boolean initPending = true;
    /**
     * Anchored bottom-left at y 320, the 44-pixel-high panel covers screen rows 276 to 319.
     */
    public static Image hudImage = Image.createImage(240, 44);
    public static Graphics hudGraphics = hudImage.getGraphics();
    /**
     * Width in pixels of the HP bar from the last build, from 0 to 60 while baseDamage lies
     * between 0 and baseHp.
     */
    public static int barLength = 0;
    /**
     * Together with digitBuffer below, this is scratch state rewritten by every drawNumber or
     * drawText call, so neither carries a value from one call to the next.
     */
    public static String lastNumber = null;
    public static char[] digitBuffer = null;

    public static void paintHud(Graphics pGraphics) {
        // The build is lazy, so every AppState image and value it reads must be loaded before the
        // first paint.
        if (initPending) {
            buildHud();
            initPending = false;
        }
        pGraphics.drawImage(hudImage, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
    }

    private static void buildHud() {
        // Gamepanel image:
        try {
            AppState.gamePanelImage = Image.createImage("/gamepanel.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        hudGraphics.drawImage(AppState.gamePanelImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Name:
        Hud.drawText(hudGraphics, AppState.playerName, 8, 27, 8, Graphics.TOP | Graphics.LEFT);

        // Bar:
        barLength = 60 * (AppState.baseHp - AppState.baseDamage) / AppState.baseHp;
        // Remaining HP is scaled to 60 pixels: baseHp 200 and baseDamage 50 give 60*150/200 = 45
        // columns, and baseHp must not be zero. Each column is one copy of hpBarImage drawn at x
        // 114+j.
        for (int j = 0; j < barLength; j++) {
            hudGraphics.drawImage(AppState.hpBarImage, 114 + j, 12, Graphics.TOP | Graphics.LEFT);
        }

        // Scores:
        for (int i = 0; i < AppState.resources.length; i++) {
            // Resource 0 gets five digits at (201,10). Each further resource gets two digits on
            // row 28, spaced 28 pixels apart from x 36, so resource 3 lands at x 92.
            if (i == 0) {
                Hud.drawNumber(0, false, hudGraphics, AppState.resources[i], 5, 201, 10, Graphics.TOP | Graphics.LEFT);
            } else {
                Hud.drawNumber(0, false, hudGraphics, AppState.resources[i], 2, 36 + 28 * (i - 1), 28, Graphics.TOP | Graphics.LEFT);
            }
        }

        // The panel image is already drawn into hudImage, so the reference is released.
        AppState.gamePanelImage = null;
    }

    public static void drawNumber(int pSize, boolean pFillZeros, Graphics pGraphics, int pNumber, int pDigits, int pX, int pY, int pAnchor) {
        // The sign is dropped, so only the magnitude is drawn.
        pNumber = Math.abs(pNumber);
        lastNumber = Integer.toString(pNumber);

        digitBuffer = lastNumber.toCharArray();

        // With pFillZeros set, shorter numbers are left-padded with zeros to pDigits, so 7 with
        // three digits becomes "007".
        if (digitBuffer.length < pDigits && pFillZeros) {
            char[] _padded = new char[pDigits];
            for (int i = 0; i < pDigits; i++) {
                if (i < pDigits - digitBuffer.length) {
                    _padded[i] = '0';
                } else {
                    _padded[i] = digitBuffer[i - (pDigits - digitBuffer.length)];
                }
            }
            digitBuffer = _padded;
        }

        // Only the last pDigits characters are drawn, so longer numbers lose their leading digits:
        // 12345 with pDigits 2 starts at index 3 and draws "45". Shorter numbers that are not
        // padded draw all their digits.
        int _start = digitBuffer.length - pDigits < 0 ? 0 : digitBuffer.length - pDigits;

        // For reversed drawString():
        if (pAnchor == (Graphics.TOP | Graphics.RIGHT)) {
            // With a top-right anchor, pX moves left by the total width of the digits drawn. Each
            // sheet holds 14 glyphs of equal width, so a 140-pixel sheet gives 10-pixel digits.
            pX -= (AppState.statDigitsImage.getWidth() / 14) * (digitBuffer.length - _start);
        }

        for (int _i = _start; _i < digitBuffer.length; _i++) {
            // Subtracting 48, the character code of '0', turns the digit character into its glyph
            // column on the sheet.
            int _digit = (digitBuffer[_i]) - 48;
            // Size 1 uses the green sheet and size 2 the red one; 0 and any other value use the
            // stat sheet.
            switch (pSize) {
                case 0:
                default:
                    pGraphics.drawRegion(
                            AppState.statDigitsImage,
                            _digit * (AppState.statDigitsImage.getWidth() / 14), 0,
                            AppState.statDigitsImage.getWidth() / 14, AppState.statDigitsImage.getHeight(),
                            0,
                            pX + (AppState.statDigitsImage.getWidth() / 14) * (_i - _start),
                            pY,
                            pAnchor);
                    break;
                case 1:
                    pGraphics.drawRegion(
                            AppState.greenDigitsImage,
                            _digit * (AppState.greenDigitsImage.getWidth() / 14), 0,
                            AppState.greenDigitsImage.getWidth() / 14, AppState.greenDigitsImage.getHeight(),
                            0,
                            pX + (AppState.greenDigitsImage.getWidth() / 14) * (_i - _start),
                            pY,
                            pAnchor);
                    break;
                case 2:
                    pGraphics.drawRegion(
                            AppState.redDigitsImage,
                            _digit * (AppState.redDigitsImage.getWidth() / 14), 0,
                            AppState.redDigitsImage.getWidth() / 14, AppState.redDigitsImage.getHeight(),
                            0,
                            pX + (AppState.redDigitsImage.getWidth() / 14) * (_i - _start),
                            pY,
                            pAnchor);
                    break;
            }
        }
    }

    public static void drawText(Graphics pGraphics, String pString, int pLength, int pX, int pY, int pAnchor) {
        digitBuffer = pString.toCharArray();
        // At most pLength characters are drawn, and the rest of the string is cut.
        int _limit = (digitBuffer.length > pLength) ? pLength : digitBuffer.length;

        // Glyphs are 7×10 cells, with upper case on sheet row y 0, lower case on y 10 and digits
        // on y 20. Any other character draws nothing but still takes its 7-pixel slot, because x
        // is 7 times the index.
        for (int _j = 0; _j < _limit; _j++) {
            if (digitBuffer[_j] >= 'a' && digitBuffer[_j] <= 'z') {
                pGraphics.drawRegion(
                        AppState.fontImage,
                        (digitBuffer[_j] - 'a') * 7,
                        10,
                        7,
                        10,
                        0,
                        pX + 7 * _j,
                        pY,
                        pAnchor);
            } else if (digitBuffer[_j] >= 'A' && digitBuffer[_j] <= 'Z') {
                pGraphics.drawRegion(
                        AppState.fontImage,
                        (digitBuffer[_j] - 'A') * 7,
                        0,
                        7,
                        10,
                        0,
                        pX + 7 * _j,
                        pY,
                        pAnchor);
            } else if (digitBuffer[_j] >= '0' && digitBuffer[_j] <= '9') {
                pGraphics.drawRegion(
                        AppState.fontImage,
                        (digitBuffer[_j] - '0') * 7,
                        20,
                        7,
                        10,
                        0,
                        pX + 7 * _j,
                        pY,
                        pAnchor);
            }
        }
    }

    /* Splits the specified String into lines that fit the given width. */
    public static Vector wrapByWidth(Font pFont, String pString, int pLimit) {
        // Null input gives null, and an empty string gives an empty Vector.
        if (pString == null) {
            return null;
        }

        Vector _vector = new Vector();
        char[] chars = pString.toCharArray();
        int _width = 0;
        StringBuffer _buf = new StringBuffer();

        for (int _i = 0; _i < chars.length; _i++) {
            _width += pFont.charWidth(chars[_i]);
            // The width includes the current character, so a run is cut just before the character
            // that overflows: with 6-pixel glyphs and pLimit 20, "abcd" yields "abc" and then "d".
            // A first character wider than pLimit produces an empty run before it.
            if (_width > pLimit || chars[_i] == '\n') {
                // When we get to this point a run is considdered full
                // So add the run to the string array
                _vector.addElement(_buf.toString());

                // Reset everything
                _buf = new StringBuffer();
                // The new run starts with the width of the character that ended the old one. A
                // newline's width is counted here even though the newline itself is not kept.
                _width = pFont.charWidth(chars[_i]);

                if (chars[_i] != '\n') {
                    _buf.append(chars[_i]);
                }
            } // we have not added a '\n' or filled a word wrapRun
            else {
                _buf.append(chars[_i]);
            }
        }  // add the final word wrapRun

        // Consecutive newlines yield empty runs, but a trailing empty buffer is not added.
        if (_buf.length() > 0) {
            _vector.addElement(_buf.toString());
        }

        return _vector;
    }

    /* Splits the specified String into runs, counting one font height per character. */
    public static Vector wrapByHeight(Font pFont, String pString, int pLimit) {
        if (pString == null) {
            return null;
        }

        Vector _vector = new Vector();
        char[] chars = pString.toCharArray();
        int _height = 0;
        StringBuffer _buf = new StringBuffer();

        for (int _i = 0; _i < chars.length; _i++) {
            // Every character adds a full font height, so a run holds about pLimit divided by the
            // height: a height of 10 with pLimit 35 gives runs of three characters.
            _height += pFont.getHeight();
            if (_height > pLimit || chars[_i] == '\n') {
                // When we get to this point a run is considdered full
                // So add the run to the string array
                _vector.addElement(_buf.toString());

                // Reset everything
                _buf = new StringBuffer();
                _height = pFont.getHeight();

                if (chars[_i] != '\n') {
                    _buf.append(chars[_i]);
                }
            } // we have not added a '\n' or filled a word wrapRun
            else {
                _buf.append(chars[_i]);
            }
        }  // add the final word wrapRun

        if (_buf.length() > 0) {
            _vector.addElement(_buf.toString());
        }

        return _vector;
    }
}
