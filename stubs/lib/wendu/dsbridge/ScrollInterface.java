/*
 * A plain stand-in for the DSBridge library's scroll callback (not served by any registry).
 */
package wendu.dsbridge;

import android.webkit.WebView;

public interface ScrollInterface {
    void onSChanged(WebView view, int l, int t, int oldl, int oldt);
}
