/*
 * A plain stand-in for the DSBridge library's DWebView (not served by any registry): a WebView
 * whose JavaScript objects are added as JavaScript interfaces (under their namespace, or
 * "_dsbridge" without one), and whose handler calls run window.<name>(args) in the page.
 */
package wendu.dsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONArray;

public class DWebView extends WebView {

    public DWebView(Context context) {
        super(context);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptObject(Object object, String namespace) {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(object, namespace == null ? "_dsbridge" : namespace);
    }

    public void callHandler(String method, Object[] args) {
        String arguments = new JSONArray(java.util.Arrays.asList(args)).toString();
        // Unlike the library, which hands the call to handlers the page registered with dsBridge,
        // this calls a global function of that name, and a null args array throws.
        evaluateJavascript("window." + method + ".apply(null, " + arguments + ")", null);
    }
}
