/*
 * Base for the pages that show one bound device. onCreate reads the device from the arguments, and
 * onCreateView inflates the layout the subclass names. onViewCreated runs initView before
 * initObservers, so observers can rely on views that initView set up. Visibility comes from three
 * callbacks together: a resume counts only while the page is not hidden, a pause always reports
 * false, and a hide or show counts only while resumed, so a hide followed by a pause reports false
 * twice.
 */
package app.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.alroza.xinfeng.model.BindDevice
import com.alroza.xinfeng.model.Message

/**
 * A device's page on the main screen: the device comes in the argument "bundle_key_bind_device";
 * the page is built from its layout, then [initView] and [initObservers] run, and
 * [onVisibilityChanged] follows the page in and out of view.
 */
abstract class BaseFragment : Fragment() {

    /**
     * Set in onCreate, so it can be read from initView onward; reading it before onCreate throws.
     */
    lateinit var bindDevice: BindDevice

    abstract fun getLayoutId(): Int

    open fun initView() {}

    open fun initObservers() {}

    open fun onVisibilityChanged(visible: Boolean) {}

    /** A new message for the user, with the count of unread ones. */
    open fun showTopNotice(newMsg: Message, unread: Int) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when the fragment has no arguments, and the cast throws when the
        // key is missing or holds another type.
        bindDevice = requireArguments().getSerializable("bundle_key_bind_device") as BindDevice
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initObservers()
    }

    override fun onResume() {
        super.onResume()
        if (!isHidden) onVisibilityChanged(true)
    }

    override fun onPause() {
        super.onPause()
        onVisibilityChanged(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isResumed) onVisibilityChanged(!hidden)
    }
}
