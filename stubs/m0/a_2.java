// Stand-in for the Facebook SDK's share dialog, under the shrunk name the code imports (Facebook
// sharing is a service, not rebuilt here): it starts a share screen for a result.
package m0;

import android.app.Activity;
import android.content.Intent;

import com.facebook.m_2;
import com.facebook.o_2;

import l0.f_2;

public class a_2 {
    public static final String ACTION_SHARE = "com.facebook.share.SHARE";
    public static final int REQUEST_CODE = 0xFB02;
    public static final String EXTRA_LINK = "link";

    private final Activity activity;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    /** Whether content of this class can be shown: link content can. */
    public static boolean n(Class<?> contentClass) {
        return f_2.class.isAssignableFrom(contentClass);
    }

    /** Registers the share callback on the callback manager. */
    public void h(m_2 callbackManager, o_2<com.facebook.share.a_2> callback) {
        ((m_2.a_2) callbackManager).register(REQUEST_CODE, callback, data -> new com.facebook.share.a_2());
    }

    /** Starts the share screen for the content. */
    public void j(f_2 content) {
        activity.startActivityForResult(new Intent(ACTION_SHARE).putExtra(EXTRA_LINK, content.getLink()), REQUEST_CODE);
    }
}
