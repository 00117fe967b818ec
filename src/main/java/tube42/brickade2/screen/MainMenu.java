/*
 * Six-item main menu whose first two items change with whether the selected player has a game in
 * progress; that flag is read again on each focus. A confirmed choice posts a fixed event code to
 * the listener, and abandoning a game also clears the flag locally.
 */
package tube42.brickade2.screen;

    public final class MainMenu extends MenuScreen {

        private tube42.lib.util.EventListener listener;
        /**
         * Copy of the selected player's active state, taken in onFocus.
         */
        private boolean hasSavedGame;

        public MainMenu(tube42.lib.util.EventListener listener) {
            super("Brickade 2");
            this.listener = listener;
        }

        protected final String getItemLabel(int i) {
            switch(i) {
                case 0:
                    // The labels and actions of items 0 and 1 read the same flag, so they stay in
                    // step.
                    if(hasSavedGame) return "Continue game";
                    else return "New game";
                case 1:
                    if(hasSavedGame) return "Abandon game";
                    else return "Statistics";
                case 2:
                    return "Configuration";
                case 3:
                    return "Help";
                case 4:
                    return "See my other apps";
                case 5:
                    return "Exit";
            }
            return "Unknwon menu: " + i;
        }

        protected final int getItemCount() {
            return 6;
        }

        protected final boolean handleAction(int i, int action) {
            // Only action 2 is treated as a confirmed choice.
            if(action != 2) return false;
            switch(i) {
                case 0:
                    // Continue and new game post different codes, chosen by the same flag that
                    // picked the label.
                    tube42.lib.util.Events.post(listener, hasSavedGame ? 220 : 223, this, null);
                    break;
                case 1:
                    if(hasSavedGame) {
                        // abandon game
                        hasSavedGame = false;
                        tube42.lib.util.Events.post(listener, 234, this, null);
                    } else {
                        tube42.lib.util.Events.post(listener, 213, this, null);
                    }
                    break;
                case 2:
                    tube42.lib.util.Events.post(listener, 10, this, null);
                    break;
                case 3:
                    tube42.lib.util.Events.post(listener, 211, this, null);
                    break;
                case 4:
                    tube42.lib.util.Events.post(listener, 301, this, null);
                    break;
                case 5:
                    tube42.lib.util.Events.post(listener, 3, this, null);
                    break;
                default:
                    return false;

            }
            return true;
        }

        public final void onFocus(boolean check) {
            super.onFocus(check);
            // Requires a selected player, since isActive is called on the result without a check.
            if(check) hasSavedGame = tube42.brickade2.storage2.Game.getSelectedPlayer().isActive();
        }

    }
