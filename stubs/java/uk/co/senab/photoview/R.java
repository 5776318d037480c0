// Stand-in for the PhotoView fork's resource class (uk.co.senab.photoview.R): its fields name resources of the app's generated table.
package uk.co.senab.photoview;

public final class R {

    private R() {
    }

    public static final class color {
        /** The pressed-state colour of a ForceClickImageView. */
        public static final int a = com.ixvavan.kuaiya.R.color.photoview_pressed;

        private color() {
        }
    }

    public static final class styleable {
        /** The attributes of a ForceClickImageView. */
        public static final int[] a = {com.ixvavan.kuaiya.R.attr.photoview_state_drawable};
        /** Index of its pressed-state drawable or colour in a. */
        public static final int b = 0;

        private styleable() {
        }
    }
}
