/*
 * Draws a wavy underline one pixel at a time in the given colour, then restores the previous
 * foreground colour of the Graphics.
 */
package com.bea.workshop.common.ui.util;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.graphics.Color;

public class SquiggleLabelPainter {

    private static int[] DEFAULT_SQUIGGLY_LINE_BUMPS = new int[] { 2, 1, 2, 1 }; 
    
    private static final Color DEFAULT_SQUIGGLE_COLOR = ColorConstants.red; 

    public static void paintHorizontalBumpyLine(Graphics g, int x, int y, int width) {
        paintHorizontalBumpyLine(g, x, y, width, DEFAULT_SQUIGGLE_COLOR);
    }

    public static void paintHorizontalBumpyLine(Graphics g, int x, int y, int width, Color color) {
        paintHorizontalBumpyLine(g, x, y, width, color, DEFAULT_SQUIGGLY_LINE_BUMPS);
    }
      
    public static void paintHorizontalBumpyLine(Graphics g, int x, int y, int width, Color color, int[] bumps) {
        Color curColor = g.getForegroundColor();
        g.setForegroundColor(color);
        int lastX = x + width;
        // Plots x from max(0, x) to x + width inclusive, each raised by bumps[x % length]; with
        // the defaults, x = 3 and width = 2 give offsets 1, 2, 1. Starting at zero keeps the index
        // non-negative; bumps must not be empty.
        for (int xinc = Math.max(0, x); xinc <= lastX ; xinc++) {
            int bump = bumps[xinc % bumps.length];
            g.drawPoint(xinc, y - bump);
        }
        g.setForegroundColor(curColor);
    }
}
