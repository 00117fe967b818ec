/*
 * Base for the text menus: it reserves space at the top and draws the title between two horizontal
 * lines over the list that the superclass paints. Subclasses supply the items and the actions.
 */
package tube42.brickade2.screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

    public abstract class MenuScreen extends tube42.lib.ui.widget.MenuList {
        private String title;

        private static Font headerFont;
        private static int headerHeight;

        static {
            headerHeight = (headerFont = tube42.lib.ui.Theme.fonts[2]).getHeight();
        }

        protected MenuScreen(String title) {
            this.title = title;
            // A top margin of 16 pixels plus the header font height keeps list items clear of the
            // title block.
            setMargins(12 + 4 + headerHeight, 0);
        }

        protected final void  paintContent(Graphics g) {
            // The list is painted first, so the lines and title drawn afterwards stay visible.
            super.paintContent(g);

            int y = 15;
            int yy = y + lineHeight + 2;

            g.setFont(headerFont);
            g.setColor(foreground);
            g.drawLine(0,  y, width, y);
            g.drawLine(0,  yy, width, yy);
            g.drawString(title, width / 2, y, Graphics.TOP | Graphics.HCENTER);
        }
    }
