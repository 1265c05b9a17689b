/*
 * Shows the signed-in user's conversation list, filled in from socket callbacks. onCreate and
 * onResume both run initChat, which connects the socket and asks for all conversations of the
 * stored user id, and then setAdapter, which binds a fresh empty list. onUserListing later copies
 * the received rows into that same list on the UI thread, and onReceiveSingleMessage repeats the
 * conversation request.
 */
package com.app.arteills.activities

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.app.arteills.R
import com.app.arteills.adapter.MessageListAdapter
import com.app.arteills.utils.Constants
import com.app.arteills.utils.Pref
import com.app.arteills.utils.SocketHelper
import com.app.arteills.utils.UtilityActivity
import com.app.kinect.ui.model.MessageModel
import com.app.kinect.ui.model.MesseageListModel
import kotlinx.android.synthetic.main.activity_user_chat_list.*

import java.net.URISyntaxException

class UserChatListActivity : UtilityActivity(), SocketHelper.OnMessageReceiveListener {
    private var userMessageList: ArrayList<MesseageListModel> = ArrayList<MesseageListModel>()
    private lateinit var adapter: MessageListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_chat_list)

        // Posted to the looper of the thread running onCreate, so the setup runs there 200 ms
        // after onCreate returns.
        Handler(Looper.myLooper()!!).postDelayed({
            initChat()
            setAdapter()
        }, 200)

        iv_notifications_back.setOnClickListener { onBackPressed() }
    }

    private fun initChat() {
        try {
            val userId: String = Pref.getValue(this@UserChatListActivity, Constants.PREF_USERID, "").toString()
            // Connects, joins the user's room, requests the conversations and then sets the
            // listener; a URISyntaxException is only printed, so the screen stays empty.
            SocketHelper.connectSocket(this@UserChatListActivity)
            SocketHelper.joinRoom(userId)
            SocketHelper.getAllConversation(userId)
            SocketHelper.setGlobalListener()
            Pref.setValue(this@UserChatListActivity, "is_notify", true)
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        initChat()
        setAdapter()
    }

    private fun setAdapter() {
        // A new list object is bound to a new adapter. onUserListing changes this same instance in
        // place, so the adapter sees the rows.
        userMessageList = ArrayList()
        adapter = MessageListAdapter(this, userMessageList)
        recycler.setLayoutManager(LinearLayoutManager(this))
        recycler.setAdapter(adapter)
        if (userMessageList.size > 0) {
            recycler.setVisibility(View.VISIBLE)
            txtNoMessage.setVisibility(View.GONE)
        } else {
            recycler.setVisibility(View.GONE)
            txtNoMessage.setVisibility(View.VISIBLE)
        }
    }

    override fun onUserListing(arr: ArrayList<MesseageListModel>) {
        // An empty result is ignored and the rows already shown stay. After addAll the inner size
        // check is therefore always true.
        if (arr.size > 0) {
            runOnUiThread {
                userMessageList.clear()
                userMessageList.addAll(arr)
                adapter.notifyDataSetChanged()
                if (userMessageList.size > 0) {
                    recycler.setVisibility(View.VISIBLE)
                    txtNoMessage.setVisibility(View.GONE)
                } else {
                    recycler.setVisibility(View.GONE)
                    txtNoMessage.setVisibility(View.VISIBLE)
                }
            }
        }
    }

    override fun onReceive(arr: java.util.ArrayList<MessageModel>) {
        Log.e("Test", "Test")
    }

    override fun onReceiveSingleMessage(obj: MessageModel) {
        runOnUiThread {
            // Does not insert the single message. It sends the join and conversation requests
            // again and redraws the current list.
            initChat()
            adapter.notifyDataSetChanged()
        }
    }

    override fun onSentMessage(obj: MessageModel) {
    }

    override fun onTyping(typing: Boolean) {}

    override fun onMessageDelivered(messageId: String) {}

    override fun onMessageDeleted(messageId: String) {}

    override fun onUnreadMsgCount(count: Int) {}
}
