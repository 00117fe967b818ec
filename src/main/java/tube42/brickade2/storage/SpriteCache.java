/*
 * Keeps one sprite per sheet (themes, bricks, markers) in a static field. Each getter returns the
 * cached sprite when its height matches the requested size; otherwise it reloads the sheet, scales
 * it and caches the result. Because only one size is kept per sheet, asking for two sizes in turn
 * reloads the sheet every time.
 */
package tube42.brickade2.storage;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/* ==================================================================== */

/** caches the sprite sheets, rescaled to the requested height */
public final class SpriteCache
{
    // ===============================================================================
    private static Sprite themeSprite = null;
    private static Sprite brickSprite = null;
    private static Sprite markerSprite = null;

    // ===============================================================================

    // ===========================================================================
    public static Sprite getThemeSprite(int size) {
        themeSprite = loadSprite("/Themes.png", themeSprite, size);
        return themeSprite;

    }

    // ===========================================================================
    public static Sprite getBrickSprite(int size) {
        brickSprite = loadSprite("/Bricks.png", brickSprite, size);
        return brickSprite;

    }

    // ===========================================================================
    public static Sprite getMarkerSprite(int size) {
        markerSprite = loadSprite("/Markers.png", markerSprite, size);
        return markerSprite;

    }


    // ===========================================================================
    private static Sprite loadSprite(String filename, Sprite sprite, int size) {

        // create it only if an image has not been loaded, or
        // image does not have  the requested size
        if(sprite == null  || sprite.getHeight() != size) {
            try {
                Image img = Image.createImage(filename);
                // The width is scaled in proportion: a 160x32 sheet requested at size 16 becomes
                // 80x16.
                if(img.getHeight() != size) {
                    img = Game.scaleImage(img, size * img.getWidth() / img.getHeight(), size, true, true);
                }

                // Frames are square, as wide as the image is tall, so 80x16 gives five 16x16
                // frames.
                sprite = new Sprite(img,  img.getHeight(),  img.getHeight());



            } catch(Exception ex) {
                // On failure the sprite passed in, possibly null or of another size, is returned
                // unchanged.
                ex.printStackTrace();
            }

        }

        return sprite;
    }








}
