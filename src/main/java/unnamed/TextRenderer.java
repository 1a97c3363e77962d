/*
 * Draws text with word wrapping from two bitmap font sheets, using only static state that load
 * sets. load must run first, because drawing reads the sheets and lineWidth. Each character picks
 * a sheet and a cell size. When useSmallFont is true, every character uses largeFontImage with 9
 * by 8 cells; otherwise only A–Z does, and the rest use smallFontImage with 5 by 10 cells.
 * glyphIndex gives the cell number, and drawWrapped clips to one cell at a time and shifts the
 * sheet so only that cell shows.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class TextRenderer 
{
    private static int lineWidth = 0;
    private static Image largeFontImage = null;
    private static boolean useSmallFont = false;
    public static boolean disabled = false;
    private static Image smallFontImage = null;

    static {
        CalraRel.classLoaded("n");
    }

    public static final int glyphIndex(char ch) 
    {
        final int n;
        // Case is ignored. Digits start at 29, so '5' (code 53) gives 34, and 29..38 are the
        // digits. Any character not listed, space included, uses cell 50.
        if (ch >= 'A' && ch <= 'Z') n = ch - 'A';
        else if (ch >= 'a' && ch <= 'z') n = ch - 'a';
        else if (ch >= '0' && ch <= '9') n = ch - 19;
        else if (ch == '!') n = 26;
        else if (ch == '.') n = 27;
        else if (ch == '\'') n = 28;
        else if (ch == '-') n = 39;
        else if (ch == '%') n = 40;
        else if (ch == '#') n = 41;
        else if (ch == ',') n = 42;
        else if (ch == 'à') n = 43;
        else if (ch == 'é') n = 44;
        else if (ch == 'ä') n = 45;
        else if (ch == 'ö') n = 46;
        else if (ch == 'å') n = 47;
        else if (ch == 'ë') n = 48;
        else if (ch == 'ü') n = 49;
        else n = 50;
        return n;
    }

    public static final void drawText(Graphics g, String text, int x, int y) 
    {
        drawWrapped(g, text, x, y);
    }

    private static void drawWrapped(Graphics g, String text, int x, int y) {
        if (disabled) return;

        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipH = g.getClipHeight();
        final int clipW = g.getClipWidth();

        int mw = 0;
        int cw = 0;
        int ch = 0;
        int cwd = 0;
        int cx = x;
        int cy = y;
        int wi = 0;

        // The trailing space makes the last word end like every other word, so it is drawn too.
        String word = text + " ";
        Image cf = null;

        for (int j = 1; j <= word.length(); j++)
        {
            String subword = word.substring(wi, j); 
            cwd = glyphWidth(word.charAt(j-1)); // the current char's width
            if (subword.endsWith(" ")) 
            {
                wi = j;
                // Wraps when the word would pass lineWidth, measured from x = 0 rather than from
                // the starting x. The word width excludes its space, and lines are 10 px apart
                // whatever the font.
                if (cx + mw > lineWidth) 
                {
                    cy += 10;
                    cx = x;
                }
                for (int i = 0; i < subword.length(); i++) 
                {
                    char currentChar = subword.charAt(i);
                    cw = glyphWidth(currentChar);
                    ch = glyphHeight(currentChar);
                    // clipRect intersects with the current clip, so the clip is reset after each
                    // glyph; otherwise the next cell would be cut to nothing.
                    g.clipRect(cx, cy, cw, ch);
                    cf = glyphImage(currentChar);
                    int idx = glyphIndex(currentChar);
                    int cols = cf.getWidth() / cw;
                    // Cells are laid out in rows of cols. With a 90 px sheet and 9 px cells, idx
                    // 27 is column 7, row 2, drawn at cx - 63, cy - 16.
                    g.drawImage(cf, cx - (idx % cols) * cw, cy - (idx / cols) * ch, Graphics.TOP | Graphics.LEFT);
                    cx += cw;
                    g.setClip(clipX, clipY, clipW, clipH);
                }
                mw = 0;
            } 
            else 
            {
                mw += cwd;
            }
        }
    }

    public static final int centerOffset(String text) 
    {
        int sv = 0;
        for (int i = 0; i < text.length(); i++) sv += glyphWidth(text.charAt(i));
        // Subtraction binds before the shift: lineWidth 176 and "HI" (18 px) give 79. Text wider
        // than the line gives a negative offset, rounded down.
        return lineWidth - sv >> 1;
    }

    private static int glyphHeight(char ch) 
    {
        int h = 0;
        if (useSmallFont || (ch >= 'A' && ch <= 'Z')) h = 8;
        else h = 10;
        return h;
    }

    private static int glyphWidth(char ch) 
    {
        int w = 0;
        if (useSmallFont || (ch >= 'A' && ch <= 'Z')) w = 9;
        else w = 5;
        return w;
    }

    private static Image glyphImage(char ch) 
    {
        Image f = null;
        if (useSmallFont || (ch >= 'A' && ch <= 'Z')) f = largeFontImage;
        else f = smallFontImage;
        return f;
    }

    public static final int measureWidth(String text) 
    {
        int sv = 0;
        for (int i = 0; i < text.length(); i++) sv += glyphWidth(text.charAt(i));
        // Returns the space left on the line, not the text's width: lineWidth 176 and "HI" give
        // 158.
        return lineWidth - sv;
    }

    public static final void load(int lineWidth) throws IOException 
    {
        TextRenderer.largeFontImage = CalraRel.createImage("/ab.o", "n");
        TextRenderer.smallFontImage = CalraRel.createImage("/as.o", "n");
        TextRenderer.lineWidth = lineWidth;
        // Each load also resets the font choice and turns drawing back on.
        TextRenderer.useSmallFont = false;
        TextRenderer.disabled = false;
    }

    public static final void setUseSmallFont(boolean useSmallFont) {
        TextRenderer.useSmallFont = useSmallFont;
    }
    
    public static void staticClinitSuperClone() {
		CalraRel.classLoaded("n");
	}
	
	public static void staticSuperCleaningRoutine() {
		lineWidth = 0;
		largeFontImage = null;
		smallFontImage = null;
		useSmallFont = false;
		disabled = false;
	}
}
