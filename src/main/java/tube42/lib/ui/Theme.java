package tube42.lib.ui;

import javax.microedition.lcdui.Font;

/* ==================================================================== */

/** Fonts and colours shared by the screens */
public final class Theme
{
    /** 0 small (body text), 1 list and menu items, 2 titles */
    public static final Font[] fonts = {
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE),
    };

    public static final int background = 0xd0d1b3;
    public static final int foreground = 0x101010;
    public static final int selection  = 0xeff252;
    public static final int bar        = 0xa6a779;
}
