/*
 * Menu of three items whose labels are read from the shared Settings on each call, so they show
 * the current values. Choosing an item changes a setting in place and posts the apply code, which
 * leaves putting the change in force to the listener. Back posts the back code.
 */
package tube42.brickade2.screen;

import tube42.brickade2.storage.Settings;

    /**
     * Configuration: the graphics level and full screen. Each change posts the apply code.
     */
    public final class ConfigMenu extends MenuScreen {

        private tube42.lib.util.EventListener listener;
        private int applyCode;
        private int backCode;

        public ConfigMenu(tube42.lib.util.EventListener listener, int applyCode, int backCode) {
            super("Configuration");
            this.listener = listener;
            this.applyCode = applyCode;
            this.backCode = backCode;
        }

        /**
         * Item indexes must stay in step with getItemCount and handleAction, and case 2 is also
         * the route onBackPressed takes.
         */
        protected final String getItemLabel(int i) {
            switch(i) {
                case 0:
                    return "Graphics: " + Settings.graphicsModes[Settings.graphicsMode];
                case 1:
                    return "Full screen: " + (Settings.fullScreen ? "on" : "off");
                case 2:
                    return "Back";
            }
            return "Unknwon menu: " + i;
        }

        protected final int getItemCount() {
            return 3;
        }

        protected final boolean handleAction(int i, int action) {
            // Only action 2 is acted on, and any other action is declined with false.
            if(action != 2) return false;
            switch(i) {
                case 0:
                    // Cycles through the modes and wraps around: with four modes, mode 3 goes to
                    // 0.
                    Settings.graphicsMode = (Settings.graphicsMode + 1) % Settings.graphicsModes.length;
                    tube42.lib.util.Events.post(listener, applyCode, this, null);
                    break;
                case 1:
                    Settings.fullScreen = !Settings.fullScreen;
                    tube42.lib.util.Events.post(listener, applyCode, this, null);
                    break;
                case 2:
                    tube42.lib.util.Events.post(listener, backCode, this, null);
                    break;
                default:
                    return false;
            }
            return true;
        }

        /**
         * Back takes the same path as choosing the Back item, so it posts backCode, and it reports
         * the key as handled.
         */
        protected final boolean onBackPressed() {
            handleAction(2, 2);
            return true;
        }
    }
