/*
 * Six-entry help menu that turns a confirmed selection into an event for the listener. Back, about
 * and how-to use codes given at construction, while the other three items post fixed codes.
 */
package tube42.brickade2.screen;

    public final class HelpMenu extends MenuScreen {

        private tube42.lib.util.EventListener listener;

        private int backCode;
        private int aboutCode;
        private int howToCode;

        public HelpMenu(
            tube42.lib.util.EventListener listener,
            int backCode, int howToCode, int aboutCode) {
            super("Help");
            this.listener = listener;
            this.backCode = backCode;
            this.howToCode = howToCode;
            this.aboutCode = aboutCode;
        }

        /**
         * The index order here must match the cases in handleAction; indexes outside 0 to 5 get a
         * fallback label.
         */
        protected final String getItemLabel(int i) {
            switch(i) {
                case 0:
                    return "Back";
                case 1:
                    return "About";
                case 2:
                    return "How to play";
                case 3:
                    return "Brickade2 at examplesoft";
                case 4:
                    return "@examplesoft on twitter";
                case 5:
                    return "Brickade2 at getjar";
            }
            return "Unknwon menu: " + i;
        }

        protected final int getItemCount() {
            // Must agree with the six labels and the six actions.
            return 6;
        }

        protected final boolean handleAction(int i, int action) {
            // Only action value 2 counts as a confirmed choice; anything else is left unhandled
            // and returns false.
            if(action != 2) return false;
            switch(i) {
                case 0:
                    tube42.lib.util.Events.post(listener, backCode, this, null);
                    break;
                case 1:
                    tube42.lib.util.Events.post(listener, aboutCode, this, null);
                    break;
                case 2:
                    tube42.lib.util.Events.post(listener, howToCode, this, null);
                    break;
                case 3:
                    // Items 3 to 5 post fixed codes rather than constructor-supplied ones.
                    tube42.lib.util.Events.post(listener, 303, this, null);
                    break;
                case 4:
                    tube42.lib.util.Events.post(listener, 307, this, null);
                    break;
                case 5:
                    tube42.lib.util.Events.post(listener, 305, this, null);
                    break;
                default:
                    return false;

            }
            return true;
        }

        protected final boolean onBackPressed() {
            // Back behaves like choosing the first item with a confirming action.
            handleAction(0, 2);
            return true;
        }
    }
