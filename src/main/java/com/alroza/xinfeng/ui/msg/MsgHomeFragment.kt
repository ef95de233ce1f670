/*
 * Shows the current user's messages in a list. A lazy load fetches them from DeviceApi at most
 * once per second, stores them in MessageCache, shows them, and then calls readMessage. If the
 * fetch fails, a toast is shown and the cached messages are displayed instead. Both requests are
 * held in one CompositeDisposable, which is disposed in onDestroy. The adapter is dropped with the
 * view, so each new view gets its own. MsgAdapter binds the rows, and MsgViewHolder sizes each
 * row's image.
 */
package com.alroza.xinfeng.ui.msg

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api2.DeviceApi
import com.bumptech.glide.Glide
import com.alroza.xinfeng.R
import com.alroza.xinfeng.UserManager
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.model.Message
import com.alroza.xinfeng.ui.user.MessageCache
import com.alroza.xinfeng.util.DateUtils
import com.briroza.core.base.LazyFragment
import com.briroza.core.util.DensityUtils
import com.briroza.core.widget.NiceImageView
import io.reactivex.disposables.CompositeDisposable

class MsgHomeFragment : LazyFragment() {

    /**
     * Start time in milliseconds of the last accepted refresh; starting at 0 lets the first call
     * through.
     */
    private var lastRefreshTime: Long = 0

    /**
     * Created in onCreate and disposed in onDestroy; holds both the fetch and the read-mark
     * subscriptions.
     */
    private var disposables: CompositeDisposable? = null

    private lateinit var deviceApi: DeviceApi

    override fun getLayoutId(): Int {
        // 消息首页布局
        return R.layout.fragment_msg_home
    }

    override fun initViews() {
        // Only the layout manager is set here; the adapter is attached in showMessages once a
        // non-empty list arrives.
        requireView().findViewById<RecyclerView>(R.id.msg_home_recycler_view).run {
            layoutManager = LinearLayoutManager(context)
        }
    }

    override fun onLazyLoad() {
        refreshMessages()
    }

    override fun onVisibilityChanged(visible: Boolean, init: Boolean) {
        super.onVisibilityChanged(visible, init)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceApi = DeviceApi()
        disposables = CompositeDisposable()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The old adapter belongs to the destroyed RecyclerView, so the next non-empty result
        // builds a new one and attaches it to the new view.
        adapter = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops delivery to subscribers that have not finished, so their callbacks do
        // not run after the fragment is destroyed.
        disposables?.dispose()
    }

    private fun refreshMessages() {
        // A call within one second of the last accepted one is ignored. For example, a call at
        // 10600 ms after one at 10000 ms is dropped, while a call at 11000 ms goes ahead.
        if (System.currentTimeMillis() - lastRefreshTime < 1000) {
            return
        }
        // The time is stored before the request is made, so repeat calls during loading are also
        // dropped.
        lastRefreshTime = System.currentTimeMillis()
        showLoading()
        // The response is split into the unread count, an ignored second value and the message
        // list.
        val disposable = deviceApi.getUserMessage(UserManager.getInstance().uid, 3)
            .subscribe(
                { (unreadCount, _, messages) ->
                    dismissLoading()
                    // 缓存消息列表
                    MessageCache.getInstance().setMessages(messages)
                    // The unread count shown is the one the server returned, because readMessage
                    // is called only after display.
                    showMessages(unreadCount, messages)
                    onUnreadSynced()
                }, {
                    // On failure the cache is shown; if the cache is empty, the empty text
                    // appears.
                    dismissLoading()
                    // 获取失败提示
                    ToastUtils.show(R.string.msg_load_failed)
                    // 发生错误时，尝试从缓存加载
                    reloadFromCache()
                })
        disposables?.add(disposable)
    }

    private var adapter: MsgAdapter? = null

    /**
     * Receives every list passed to showMessages, including null or empty ones.
     */
    private var onListLoaded: ((messages: List<Message>?) -> Unit)? = null

    private fun showMessages(unreadCount: Int, messages: List<Message>?) {
        // Called before the view check, so the callback gets the data even when no view exists.
        onListLoaded?.invoke(messages)
        // With no view, requireView would throw, so nothing is drawn.
        if (view == null) return
        if (!messages.isNullOrEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.msg_home_recycler_view).run {
                visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.msg_home_empty).run {
                visibility = View.GONE
            }
            // The first non-empty result creates and attaches the adapter; later ones replace its
            // data.
            if (adapter == null) {
                adapter = MsgAdapter(unreadCount, messages)
                requireView().findViewById<RecyclerView>(R.id.msg_home_recycler_view).adapter = adapter
            } else {
                adapter?.updateMessages(unreadCount, messages)
            }
        } else {
            // For a null or empty list, the existing adapter keeps its old data but the list is
            // hidden.
            requireView().findViewById<RecyclerView>(R.id.msg_home_recycler_view).run {
                visibility = View.GONE
            }
            requireView().findViewById<TextView>(R.id.msg_home_empty).run {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * 重新加载缓存中的消息
     */
    fun reloadFromCache() {
        // Shows the cached count and list through the same path as a fresh result.
        showMessages(MessageCache.getInstance().unreadCount, MessageCache.getInstance().messages)
    }

    private fun onUnreadSynced() {
        // Uses a new DeviceApi with a null second argument, and ignores both success and error.
        val disposable = DeviceApi().readMessage(UserManager.getInstance().uid, null)
            .subscribe({ }, { })
        // Relies on onCreate having created the container.
        disposables!!.add(disposable)
    }

    /**
     * The count and list are replaced together by updateMessages.
     */
    class MsgAdapter(private var unreadCount: Int, private var messages: List<Message>?) :
        RecyclerView.Adapter<MsgViewHolder>() {

        /**
         * Get the data item count.
         *
         * @return data item count
         */
        override fun getItemCount(): Int {
            // A null list gives zero rows.
            return messages?.size ?: 0
        }

        /**
         * Called to bind data on viewholder.
         *
         * @param holder   a ViewHolder
         * @param position position of the data item
         */
        override fun onBindViewHolder(holder: MsgViewHolder, position: Int) {
            // The unread badge appears only on row 0 and only when the count is above zero. Every
            // other row hides it, since rows are recycled.
            if (position == 0 && unreadCount > 0) {
                holder.itemView.findViewById<TextView>(R.id.item_msg_unread_count).run {
                    text = holder.itemView.context.getString(R.string.msg_unread_count, unreadCount)
                    visibility = View.VISIBLE
                }
            } else {
                holder.itemView.findViewById<TextView>(R.id.item_msg_unread_count).run {
                    visibility = View.GONE
                }
            }
            // Cleared first, so a recycled row does not keep a click listener from a message that
            // had a url.
            holder.itemView.setOnClickListener(null)
            val message = messages?.get(position)
            message?.let {
                try {
                    var time = DateUtils.formatSmartDate(it.time)
                    holder.itemView.findViewById<TextView>(R.id.item_msg_time).run {
                        // A status of 0 wraps the formatted time in the unread-time string.
                        if (it.status == 0) {
                            time = holder.itemView.context.getString(R.string.msg_unread_time, time)
                        }
                        text = time
                    }
                    holder.itemView.findViewById<TextView>(R.id.item_msg_content).run {
                        val content = it.message
                        text = content
                    }
                    holder.itemView.findViewById<NiceImageView>(R.id.item_msg_img).run {
                        // The image is hidden when img is null or empty; otherwise Glide loads it.
                        visibility = if (it.img.isNullOrEmpty()) {
                            View.GONE
                        } else {
                            Glide.with(holder.itemView.findViewById<NiceImageView>(R.id.item_msg_img))
                                .load(it.img)
                                .into(holder.itemView.findViewById<NiceImageView>(R.id.item_msg_img))
                            View.VISIBLE
                        }
                    }
                    holder.itemView.findViewById<LinearLayout>(R.id.item_msg_preview).run {
                        // The preview area and the row click are enabled only for messages with a
                        // url. The click passes the message to MsgH5DetailActivity.
                        if (it.url.isNullOrEmpty()) {
                            visibility = View.GONE
                        } else {
                            visibility = View.VISIBLE
                            holder.itemView.setOnClickListener { view ->
                                val intent = Intent(view?.context, MsgH5DetailActivity::class.java)
                                intent.putExtra("bundle_key_user_message", it)
                                view?.context?.startActivity(intent)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // An exception here leaves the fields already set and prints the stack trace.
                    e.printStackTrace()
                }
            }
        }

        /**
         * Called to create a viewholder object.
         *
         * @param parent   the parent view.
         * @param viewType can be used to distinguish views.
         * @return the newly created view holder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MsgViewHolder {
            // 消息条目布局
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_msg, parent, false)
            return MsgViewHolder(view)
        }

        fun updateMessages(unreadCount: Int, messages: List<Message>) {
            this.unreadCount = unreadCount
            this.messages = messages
            // Every row is rebound, including row 0, so the badge reflects the new count.
            notifyDataSetChanged()
        }
    }

    class MsgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * 设置 img 的宽高 4:3
         */
        init {
            itemView.findViewById<NiceImageView>(R.id.item_msg_img).run {
                // Image width is the screen width minus 34dp, and height is three quarters of it.
                // For example, at 1080 px and a density of 3, width is 978 and height is 733.
                val imgWidth = resources.displayMetrics.widthPixels - DensityUtils.dp2px(context, 34f)
                val layoutParams = layoutParams
                layoutParams.width = imgWidth
                layoutParams.height = (imgWidth / 4f * 3).toInt()
                this.layoutParams = layoutParams
            }
        }
    }
}
