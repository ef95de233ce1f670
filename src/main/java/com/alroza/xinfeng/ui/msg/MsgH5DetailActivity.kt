/*
 * Reads one Message from the intent and loads its url in the WebView. After creation it uses the
 * message text as the toolbar title.
 */
package com.alroza.xinfeng.ui.msg

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alroza.xinfeng.R
import com.alroza.xinfeng.model.Message
import com.briroza.core.base.ToolbarStatusBarActivity

/**
 * Shows the page of one message ("bundle_key_user_message"), titled with its text.
 */
class MsgH5DetailActivity : ToolbarStatusBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_h5)
        val message = intent.getSerializableExtra("bundle_key_user_message") as Message
        findViewById<WebView>(R.id.h5WebView).run {
            // A plain WebViewClient makes links open inside this WebView instead of being handed
            // to another app.
            webViewClient = WebViewClient()
            loadUrl(message.url)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The extra is read and cast again here rather than kept from onCreate.
        setToolbarTitle((intent.getSerializableExtra("bundle_key_user_message") as Message).message)
    }
}
