package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The bitmap font and the text tables. A text is an int[] of glyph indices.
 *
 * bin/font (big-endian): int glyphCount; byte cellW; byte cellH; glyphCount x byte advance;
 * glyphCount x (cellH x ((cellW + 7) / 8)) bytes, 1 bit per pixel, rows top down, MSB left.
 * A text table (bin/tip, bin/dialo, bin/dialo<N>, bin/otherdialo<N>): int n; n x { int len;
 * len x int glyph }.
 */
public class TextMeasurer {
    private static TextMeasurer instance;
    public int cellWidth;
    public int cellHeight;
    private byte[] advances;
    private byte[][] glyphs;

    public static TextMeasurer getInstance() {
        if (instance == null) {
            instance = new TextMeasurer();
        }
        return instance;
    }

    private static DataInputStream open(String path) {
        // Class.getResourceAsStream treats a path without a leading slash as relative to the
        // class's package, so one is added.
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        return new DataInputStream(TextMeasurer.class.getResourceAsStream(path));
    }

    public void loadFont(String path) {
        try {
            DataInputStream in = open(path);
            int glyphCount = in.readInt();
            // readByte is signed, so cells wider or taller than 127 pixels would read as negative.
            this.cellWidth = in.readByte();
            this.cellHeight = in.readByte();
            this.advances = new byte[glyphCount];
            in.readFully(this.advances);
            // Rows are padded to whole bytes: a 12x12 cell takes 2 bytes per row and 24 per glyph.
            this.glyphs = new byte[glyphCount][this.cellHeight * ((this.cellWidth + 7) / 8)];
            for (int i = 0; i < glyphCount; i++) {
                in.readFully(this.glyphs[i]);
            }
            in.close();
        } catch (IOException e) {
            System.out.println("font " + path + " " + e);
        }
    }

    /**
     * Returns null if the count cannot be read; a later error returns the table with the remaining
     * rows null.
     */
    public int[][] loadTextTable(String path) {
        int[][] table = null;
        try {
            DataInputStream in = open(path);
            table = new int[in.readInt()][];
            for (int i = 0; i < table.length; i++) {
                table[i] = new int[in.readInt()];
                for (int j = 0; j < table[i].length; j++) {
                    table[i][j] = in.readInt();
                }
            }
            in.close();
        } catch (IOException e) {
            System.out.println("text " + path + " " + e);
        }
        return table;
    }

    public int measure(int[] text) {
        int w = 0;
        for (int i = 0; i < text.length; i++) {
            // The width is the sum of the advances, not of the cell widths; glyph indices must lie
            // within the font.
            w += this.advances[text[i]];
        }
        return w;
    }

    /** Breaks text into lines no wider than width pixels (a glyph wider than width gets a line of its own). */
    public int[][] wrap(int[] text, int width) {
        // There is at most one break per glyph plus the final end, hence text.length + 1.
        int[] ends = new int[text.length + 1];
        int lines = 0;
        int w = 0;
        for (int i = 0; i < text.length; i++) {
            int advance = this.advances[text[i]];
            // A line breaks before the glyph that would overflow, but never while it is empty.
            // With advances of 5 and width 12 the widths run 5, 10, then 15 > 12 starts a new
            // line, giving two glyphs per line.
            if (w + advance > width && w > 0) {
                ends[lines++] = i;
                w = 0;
            }
            w += advance;
        }
        // The last line is always added, so empty text gives one empty line.
        ends[lines++] = text.length;
        int[][] result = new int[lines][];
        int start = 0;
        for (int i = 0; i < lines; i++) {
            result[i] = new int[ends[i] - start];
            System.arraycopy(text, start, result[i], 0, result[i].length);
            start = ends[i];
        }
        return result;
    }

    /** style 1 first draws the text in outlineColor one pixel off on each of the four sides. */
    public void drawText(Graphics g, int[] text, int x, int y, int color, int outlineColor, int anchor, int style) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= measure(text) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= measure(text);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            // Vertical centring and bottom alignment use the cell height; with neither flag set, y
            // is the top.
            y -= this.cellHeight / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= this.cellHeight;
        }
        if (style == 1) {
            g.setColor(outlineColor);
            // The four one-pixel offsets form the outline, and the main colour drawn last covers
            // the middle.
            drawGlyphs(g, text, x - 1, y);
            drawGlyphs(g, text, x + 1, y);
            drawGlyphs(g, text, x, y - 1);
            drawGlyphs(g, text, x, y + 1);
        }
        g.setColor(color);
        drawGlyphs(g, text, x, y);
    }

    /** Draws the lines one under the other, Constants.lineHeight apart. */
    public void drawTextLines(Graphics g, int[][] lines, int x, int y, int color, int outlineColor, int anchor, int style) {
        for (int i = 0; i < lines.length; i++) {
            drawText(g, lines[i], x, y + i * Constants.lineHeight, color, outlineColor, anchor, style);
        }
    }

    private void drawGlyphs(Graphics g, int[] text, int x, int y) {
        // Bytes per glyph row, as in loadFont.
        int rowBytes = (this.cellWidth + 7) / 8;
        for (int i = 0; i < text.length; i++) {
            byte[] bits = this.glyphs[text[i]];
            for (int row = 0; row < this.cellHeight; row++) {
                int run = -1;
                // col runs one past the last column, where on is false, so a run reaching the
                // right edge is still drawn.
                for (int col = 0; col <= this.cellWidth; col++) {
                    boolean on = col < this.cellWidth && (bits[row * rowBytes + (col >> 3)] & (0x80 >> (col & 7))) != 0;
                    if (on && run < 0) {
                        run = col;
                    } else if (!on && run >= 0) {
                        // One fillRect per horizontal run of set pixels instead of one per pixel.
                        g.fillRect(x + run, y + row, col - run, 1);
                        run = -1;
                    }
                }
            }
            // The pen moves by the glyph's advance, which may differ from the cell width.
            x += this.advances[text[i]];
        }
    }
}
