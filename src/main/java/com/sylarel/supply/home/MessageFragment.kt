/*
 * Shows the message tab: recent instant-messaging contacts from the NIM SDK, plus the newest order
 * push message fetched through MessagePresenter. A non-empty "login_token" in Hawk decides whether
 * the list or the login empty view is shown. doAction, onHiddenChanged and EventBus type 1024 each
 * reload both sources. Recent contacts are queried first, then user info is fetched for their ids,
 * and two NIM observers keep rows and avatars current. mAccounts holds ids whose info was already
 * requested, so observer events fetch only unseen ids.
 */
package com.sylarel.supply.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.sylarel.mallbase.base.BaseFragment
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.utils.EventMessage
import com.sylarel.supply.MainActivity
import com.sylarel.supply.R
import com.sylarel.supply.SupplyApplication
import com.sylarel.supply.http.bean.MessageReq
import com.sylarel.supply.http.bean.MessageResp
import com.sylarel.supply.message.OrderMessageActivity
import com.sylarel.supply.mine.account.LoginActivity
import com.sylarel.supply.utils.CLog
import com.sylarel.supply.widget.MessageOperationView
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.UserServiceObserve
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.orhanobut.hawk.Hawk
import kotlinx.android.synthetic.main.fragment_message.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageFragment : BaseFragment<MessagePresenter>(), MessageContract.View, MessageAdapter.MessageItemListenerImpl {

    /**
     * Created in initView, so the NIM observers and callbacks below must not run before initView.
     */
    private lateinit var mAdapter: MessageAdapter

    companion object {
        fun newInstance(): MessageFragment {
            return MessageFragment()
        }
    }

    override fun getExtras(bundle: Bundle) {
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_message
    }

    /**
     * The title is blanked so only tv_title shows text; the cast and !! throw if the fragment has
     * no AppCompatActivity attached.
     */
    private fun setToolbar() {
        toolbar.title = ""
        tv_title.setText(R.string.home_message)
        (activity as AppCompatActivity?)!!.setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(null)
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun initView(view: View) {
        setToolbar()
        mAdapter = MessageAdapter(activity!!)
        mAdapter.setMessageClickImpl(this)
        recycler_view.layoutManager = LinearLayoutManager(activity)
        recycler_view.adapter = mAdapter
        // Pull-to-refresh reloads only the order message, not the recent contacts, and load-more
        // is switched off below.
        recycler_view.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                getLastOrderMessage()
            }

            override fun onLoadMore() {

            }
        })
        recycler_view.setLoadingMoreEnabled(false)
        // Change animations are turned off because user-info updates call notifyDataSetChanged
        // repeatedly.
        recycler_view.itemAnimator?.changeDuration = 0
        (recycler_view.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        empty_view.visibility = View.GONE
        empty_view.setEmptyView(2)
        empty_view.setUnLoginView(getString(R.string.no_login_notice), View.OnClickListener {
            startActivity(Intent(activity, LoginActivity::class.java))
        })
    }

    /**
     * The presenter is added as a lifecycle observer, so it receives this fragment's lifecycle
     * events.
     */
    override fun initPresenter() {
        mPresenter = MessagePresenter()
        mPresenter.attachView(this)
        lifecycle.addObserver(mPresenter)
    }

    /**
     * A null or empty token counts as logged out: the empty view with its login button replaces
     * the list.
     */
    override fun doAction() {
        val token: String? = Hawk.get<String>("login_token")
        if (token != null && !token.isEmpty()) {
            empty_view.visibility = View.GONE
            recycler_view.visibility = View.VISIBLE
            getRecentContact()
            getLastOrderMessage()
        } else {
            empty_view.visibility = View.VISIBLE
            recycler_view.visibility = View.GONE
        }
    }

    private fun getLastOrderMessage() {
        // setLastOrderMessage uses only the first element of the returned list.
        val messageReq = MessageReq(1, 1)
        val params = HttpUtil.createRequestParamMap("mall.push.mallgetMallPushMessageListApiService", CommonUtil.toJson(messageReq))
        mPresenter.getLastOrderMessage(10, params)
    }

    /**
     * When the fragment is shown again, both sources reload for a logged-in user, but view
     * visibility is left as it is.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            val token: String? = Hawk.get<String>("login_token")
            if (token != null && !token.isEmpty()) {
                getRecentContact()
                getLastOrderMessage()
            }
        }
    }

    /**
     * Each event replaces the adapter's contacts with the whole list, then fetches info only for
     * new ids; with mAccounts [a, b] and list [a, b, c], newAccount becomes [c].
     */
    private var recentContactObserver: Observer<List<RecentContact>> = object : Observer<List<RecentContact>> {
        override fun onEvent(list: List<RecentContact>) {
            CLog.i("==========  recentContactObserver : " + list.size + " ")
            mAdapter.setRecentContacts(list)
            // newAccount is cleared first, so it holds only ids from the current event.
            newAccount.clear()
            for (recent in list) {
                if (!mAccounts.contains(recent.contactId)) {
                    newAccount.add(recent.contactId)
                }
            }
            if (newAccount.isNotEmpty()) {
                getUserInfoList(newAccount)
            }
        }
    }
    /**
     * Pushed profile changes overwrite the adapter's map entry for that account before a full
     * redraw.
     */
    private var userInfoUpdateObserver: Observer<List<NimUserInfo>> = object : Observer<List<NimUserInfo>> {
        override fun onEvent(list: List<NimUserInfo>) {
            for (user in list) {
                mAdapter.addUserInfoMap(user.account, user)
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The same observer instances are passed for true and false, so the call with false in
     * onDestroyView removes exactly what was added.
     */
    private fun observerCallBack(register: Boolean) {
        //最近会话变化监听
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(recentContactObserver, register)
        //用户信息更新监听，用于更新头像等信息
        NIMClient.getService(UserServiceObserve::class.java).observeUserInfoUpdate(userInfoUpdateObserver, register)
    }

    private var newAccount: ArrayList<String> = ArrayList()
    private var mAccounts: MutableList<String> = ArrayList()

    /**
     * Without NIM initialised, neither the query nor the observers are set up.
     */
    private fun getRecentContact() {
        if (!SupplyApplication.nim_init) {
            return
        }
        NIMClient.getService(MsgService::class.java).queryRecentContacts()
            .setCallback(object : RequestCallbackWrapper<List<RecentContact>>() {
                // A null list is ignored whatever the code; otherwise the rows are added, their
                // ids recorded, and info is fetched for every recorded id.
                override fun onResult(code: Int, recents: List<RecentContact>?, exception: Throwable?) {
                    if (recents != null) {
                        mAdapter.addRecentContacts(recents)
                        recycler_view.visibility = View.VISIBLE
                        for (recent in recents) {
                            mAccounts.add(recent.contactId)
                        }
                        getUserInfoList(mAccounts)
                    }
                }
            })
        // The observers are registered straight after the asynchronous query starts, before its
        // callback has run.
        observerCallBack(true)
    }

    private fun getUserInfoList(accounts: List<String>) {
        NIMClient.getService(UserService::class.java).fetchUserInfo(accounts)
            .setCallback(object : RequestCallbackWrapper<List<NimUserInfo>>() {
                override fun onResult(code: Int, users: List<NimUserInfo>?, exception: Throwable?) {
                    // orEmpty turns a null result into no entries, but the adapter is still
                    // redrawn.
                    for (user in users.orEmpty()) {
                        mAdapter.addUserInfoMap(user.account, user)
                    }
                    mAdapter.notifyDataSetChanged()
                }
            })
    }

    /**
     * Being sticky, the last posted EventMessage is delivered on registration, on the main thread.
     * Type 1024 shows the list and reloads both sources; type 1000 clears the adapter and shows
     * the empty view.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN, priority = 1)
    fun onReceiveMsg(message: EventMessage) {
        if (message.type == 1024) {
            empty_view.visibility = View.GONE
            recycler_view.visibility = View.VISIBLE
            getRecentContact()
            getLastOrderMessage()
        }
        if (message.type == 1000) {
            mAdapter.clearData()
            empty_view.visibility = View.VISIBLE
            recycler_view.visibility = View.GONE
        }
    }

    /**
     * After the dialog is confirmed, the contact and its P2P history are removed in NIM, its
     * unread count leaves the MainActivity badge, and the row is dropped.
     */
    override fun onLongClick(position: Int) {
        val operation = MessageOperationView(activity!!)
        operation.showDialog(View.OnClickListener {
            operation.dismiss()
            if (position < 0 || position > mAdapter.itemCount) {
                return@OnClickListener
            }
            val recent = mAdapter.getItemByPosition(position)
            NIMClient.getService(MsgService::class.java).deleteRecentContact(recent)
            NIMClient.getService(MsgService::class.java).clearChattingHistory(recent.contactId, SessionTypeEnum.P2P)
            (activity as MainActivity).minusUnRead(recent.unreadCount)
            mAdapter.removeItem(position)
            // Dropping the id from mAccounts lets a later recentContactObserver event fetch its
            // info again.
            mAccounts.remove(recent.contactId)
        })
    }

    /**
     * The unread count is taken off the MainActivity badge before the P2P session opens.
     */
    override fun onItemClick(unread: Int, sessionId: String) {
        (activity as MainActivity).minusUnRead(unread)
        NimUIKitImpl.startP2PSession(activity, sessionId)
    }

    override fun onOrderMessageClick() {
        // The stored counter is reset before the order list opens, and setMessagePoint is then
        // called on MainActivity.
        Hawk.put("ge_tui_message_cnt", 0)
        startActivity(Intent(activity, OrderMessageActivity::class.java))
        (activity as MainActivity).setMessagePoint()
    }

    override fun setLastOrderMessage(messageResp: MessageResp) {
        // Ends the pull-to-refresh indicator started by onRefresh; an empty list passes null to
        // the adapter.
        recycler_view.refreshComplete()
        if (messageResp.list.isNotEmpty()) {
            mAdapter.setOrderMessage(messageResp.list[0])
        } else {
            mAdapter.setOrderMessage(null)
        }
    }

    /**
     * Observers are only registered through getRecentContact, which runs only once the NIM SDK is
     * initialised. Unregistering follows the same check, whether or not a token is still stored.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (SupplyApplication.nim_init) {
            observerCallBack(false)
        }
    }
}
