// Stand-in for the Facebook SDK's link share content, under the shrunk name the code imports.
package l0;

import android.net.Uri;

public class f_2 {
    private final Uri link;

    private f_2(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }

    /** Builds link content. */
    public static class a_2 {
        private Uri link;

        /** Sets the link. */
        public a_2 h(Uri link) {
            this.link = link;
            return this;
        }

        /** Builds the content. */
        public f_2 n() {
            return new f_2(link);
        }
    }
}
