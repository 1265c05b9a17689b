/*
 * Runs a one-to-one chat screen between the stored user (sender) and the user named in the launch
 * intent (receiver), and also fetches an art-and-frame record over Retrofit to show its image and
 * two names. onCreate must call the steps in order: init reads the sender id, readExtra reads the
 * receiver id, setAdapter hands both ids to the list adapter, initChat joins the socket room, and
 * CallArtAPI runs the request. SocketHelper delivers messages through listener callbacks, which
 * post list changes to the UI thread. messageList and messageIDList are shared by those callbacks,
 * and the id list keeps each message from showing twice. onPause and onResume take the listener
 * off and put it back.
 */
package com.app.arteills.activities

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.arteills.R
import com.app.arteills.adapter.ChatListAdapter
import com.app.arteills.model.GetFrameItModel
import com.app.arteills.uc.UserEditText
import com.app.arteills.utils.Constants
import com.app.arteills.utils.HeightProvider
import com.app.arteills.utils.Pref
import com.app.arteills.utils.SocketHelper
import com.app.arteills.utils.UtilityActivity
import com.app.kinect.ui.model.MessageModel
import com.app.kinect.ui.model.MesseageListModel
import com.app.mia.utils.Utils
import com.app.mia.webservices.APIHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.facebook.login.LoginManager
import kotlinx.android.synthetic.main.activity_chat_new.*
import java.net.URISyntaxException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import okhttp3.MultipartBody
import org.json.JSONException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registers itself as the SocketHelper listener, so every socket callback below lands on this
 * instance.
 */
class ChatActivity : UtilityActivity(), SocketHelper.OnMessageReceiveListener, View.OnClickListener {

    /**
     * Assigned only in setAdapter. Any use before that, such as an early height change, throws
     * because the property is lateinit.
     */
    private lateinit var adapter: ChatListAdapter
    /**
     * Filled from preferences in init. It stays empty if no user id is stored.
     */
    private var senderId = ""
    /**
     * Filled from the intent in readExtra. It stays empty when the ARG_USER_ID extra is absent.
     */
    private var receiverId = ""

    var mDialog: Dialog? = null
    /**
     * Elapsed-realtime stamp of the last text send that was accepted. onClick uses it for a 1000
     * ms debounce.
     */
    private var mLastClickTime: Long = 0
    private var profile_pic = ""
    private var name = ""
    private var Id = ""
    private var messageList: ArrayList<MessageModel> = ArrayList()
    /**
     * Ids already shown. New single messages are checked against it, and it only grows.
     */
    private var messageIDList: ArrayList<String> = ArrayList()
    /**
     * An empty array means the send button sends text. A non-empty array sends it as media
     * instead. Each received or sent message resets it to empty.
     */
    private var imageByteArray: ByteArray = "".toByteArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_new)
        init()
        readExtra()
        setAdapter()
        initChat()
        CallArtAPI()
        // This listener replaces the one set in init, so taps on the back arrow go straight to
        // onBackPressed and not through onClick.
        iv_chat_back.setOnClickListener { onBackPressed() }
    }

    private fun init() {

        // When the visible height changes, such as when the keyboard opens, it jumps to the last
        // item. With 5 items it scrolls to position 4.
        HeightProvider(this).init().setHeightListener(object : HeightProvider.HeightListener {
            override fun onHeightChanged(height: Int) {
                chatlist.scrollToPosition(adapter.itemCount - 1)
            }
        })
        chat_img_send.setOnClickListener(this)
        iv_chat_back.setOnClickListener(this)
        senderId = Pref.getValue(this, Constants.PREF_USERID, "").toString()
        // The number is passed through unchanged as the field's imeOptions.
        chat_send.multilineIme(6)
    }

    fun UserEditText.multilineIme(action: Int) {
        // Multi-line input that still shows the given IME action
        imeOptions = action
        inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE
        // Turning off horizontal scrolling together with unlimited maxLines makes long text wrap
        // and grow downward.
        setHorizontallyScrolling(false)
        maxLines = Integer.MAX_VALUE
    }

    private fun setAdapter() {
        adapter = ChatListAdapter(this, messageList, senderId, receiverId)
        chatlist.layoutManager =  LinearLayoutManager(this)
        chatlist.adapter = adapter
    }

    /**
     * When ARG_USER_ID is present, the ARG_USER_NAME extra must be present too, because the !! on
     * it throws otherwise. The picture extra is optional and defaults to empty.
     */
    private fun readExtra() {
        if (intent.hasExtra("ARG_USER_ID")) {
            receiverId = intent.getStringExtra("ARG_USER_ID")!!
            name = intent.getStringExtra(Constants.ARG_USER_NAME)!!
            Id = intent.getStringExtra("ARG_USER_ID")!!

            profile_pic = intent.extras!!.getString(Constants.ARG_USER_PROFILE_IMAGE, "")
            textChatName.text = name
            Log.e("name", name)

            // An empty picture string skips Glide, so the view keeps its layout image.
            if (profile_pic.isNotEmpty()) {
                Glide.with(this)
                        .load(profile_pic)
                        .apply(Utils.glideImageOptions)
                        .into(profilechat)
            }

        }
    }

    /**
     * Connects, and tries once more if the first attempt did not connect. It then joins the
     * sender's room, listens for this pair's events and marks the conversation read. It runs again
     * after every text send. A URISyntaxException from connecting is only logged.
     */
    private fun initChat() {
        try {
            SocketHelper.connectSocket(this)
            if (!SocketHelper.isConnect()) {
                SocketHelper.connectSocket(this)
            }
            SocketHelper.joinRoom(senderId!!)
            SocketHelper.setListenEvents(senderId, receiverId)
            SocketHelper.sendReadAllEvent(senderId, receiverId)
            Log.e("receiverId", receiverId)
            Pref.setValue(this, "is_notify", true)
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }
    }

    private fun CallArtAPI() {
        MultipartBody.Builder().setType(MultipartBody.FORM)
        // Shown before the request. Both callbacks dismiss it.
        mDialog = Utils.fcreateDialog(this@ChatActivity)
        val apiService = APIHandler.getApiService()
        // The stored token is sent as a Bearer header. An empty token still sends "Bearer ".
        val call: Call<GetFrameItModel> =  apiService.FrameIt("Bearer " + Pref.getValue(this@ChatActivity,Constants.PREF_TOKEN,""))
        call.enqueue(object : Callback<GetFrameItModel>{
            override fun onResponse(call: Call<GetFrameItModel>, response: Response<GetFrameItModel>) {
                mDialog?.dismiss()
                // Success is judged by the statusCode field in the body, not by the HTTP code.
                if (response != null && response.body() != null && response.body()!!.statusCode == 200) {

                    val requestOptions = RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.art_bg)
                            .error(R.drawable.art_bg)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH)
                    try {
                        Glide.with(this@ChatActivity)
                                .load(response.body()!!.data!!.image)
                                .apply(requestOptions.centerCrop())
                                .into(imgArt)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Needs data, art and frame all non-null, because each !! throws otherwise.
                    textFrame.text = response.body()!!.data!!.art!!.name

                    textFrame1.text = response.body()!!.data!!.frame!!.name

                } else if (response.errorBody() != null && response.code() == 401) {
                    Toast.makeText(this@ChatActivity, "Token has expired", Toast.LENGTH_SHORT).show()
                    Pref.clearAll(this@ChatActivity)
                    CookieSyncManager.createInstance(this@ChatActivity)
                    CookieManager.getInstance().removeSessionCookie()
                    if (LoginManager.getInstance() != null) LoginManager.getInstance().logOut()
                    startActivity(Intent(this@ChatActivity, LoginActivity::class.java))
                    // Finishes every activity of this affinity, so Back cannot return to the
                    // logged-out screens.
                    ActivityCompat.finishAffinity(this@ChatActivity)
                } else {
                    Toast.makeText(this@ChatActivity,
                            "Something is wrong, please try again", Toast.LENGTH_SHORT)
                            .show()
                }
            }

            override fun onFailure(call: Call<GetFrameItModel>, t: Throwable) {
                // mDialog was set before enqueue, so the !! does not fail here.
                mDialog!!.dismiss()
                t.printStackTrace()
                t.cause
            }

        })
    }

    /**
     * Pending image bytes are sent as media at once and skip the debounce and the empty check.
     * Text goes through both.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.chat_img_send -> {
                if (imageByteArray.isNotEmpty()) {
                    SocketHelper.sendMediaFile(senderId, receiverId, true, imageByteArray)
                } else {
                    chat_send!!.clearFocus()
                    runOnUiThread {
                        // The typing-stopped event goes out before the debounce, so even rejected
                        // taps send it.
                        SocketHelper.sendTypingEvent(senderId, receiverId, false)
                    }

                    // Example: a send accepted at 5000 ms blocks a tap at 5600 ms (600 < 1000),
                    // but a tap at 6100 ms goes through.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return
                    }
                    mLastClickTime = SystemClock.elapsedRealtime()
                    val msg = chat_send!!.text.toString()
                    // Whitespace-only input counts as empty and only shows a toast.
                    if (TextUtils.isEmpty(msg.trim())) {
                        Toast.makeText(this, getString(R.string.enter_message), Toast.LENGTH_SHORT).show()
                    } else {
                        try {
                            runOnUiThread {
                                Log.e("Message", URLEncoder.encode(chat_send!!.text.toString(), "UTF-8"))
                                // URL-encoding turns spaces into "+", and the replace turns them
                                // into "%20", so "hi there" becomes "hi%20there". A typed "+" is
                                // encoded as "%2B", so the replace leaves it alone. The input is
                                // cleared later, in onSentMessage.
                                SocketHelper.sendMessage(senderId, receiverId, URLEncoder.encode(chat_send.text.toString(), "UTF-8").replace("+", "%20"), this)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        initChat()
                    }
                }
            }
            R.id.iv_chat_back ->{
                onBackPressed()
            }
        }
    }

    /**
     * Replaces the whole list with the server's copy. Every message needs a non-null id because of
     * the !!. Ids are appended without clearing, so repeats can pile up, but contains checks still
     * work.
     */
    override fun onReceive(arr: java.util.ArrayList<MessageModel>) {
        runOnUiThread {
            messageList.clear()
            messageList.addAll(arr)
            for (messageModel in messageList) {
                messageIDList.add(messageModel.id!!)
            }
            adapter.notifyDataSetChanged()
            chatlist.scrollToPosition(adapter.itemCount - 1)
        }
    }

    override fun onReceiveSingleMessage(obj: MessageModel) {
        runOnUiThread{
            chat_send.visibility = View.VISIBLE
            imageByteArray = "".toByteArray()
            // A message whose id was already seen is dropped. Each new incoming message sends a
            // read-all event and is appended at the bottom.
            if (!messageIDList.contains(obj.id)) {
                messageIDList.add(obj.id!!)
                SocketHelper.sendReadAllEvent(senderId, receiverId)
                messageList.add(obj)
                adapter.notifyDataSetChanged()
                chatlist.scrollToPosition(adapter.itemCount - 1)
            }
        }

    }

    /**
     * Echo of this user's own send. It empties and refocuses the input, then appends the message
     * only if its id is new.
     */
    override fun onSentMessage(obj: MessageModel) {
        runOnUiThread{
            chat_send.text!!.clear()
            chat_send.requestFocus()
            chat_send.visibility = View.VISIBLE
            imageByteArray = "".toByteArray()
            if (!messageIDList.contains(obj.id)) {
                messageIDList.add(obj.id!!)
                messageList.add(obj)
                adapter.notifyDataSetChanged()
                chatlist.scrollToPosition(adapter.itemCount - 1)
            }
        }
    }
    /**
     * Deletions, typing, unread counts and user lists have no effect on this screen.
     */
    override fun onMessageDeleted(messageId: String) {

    }

    /**
     * Every message with a matching id, including duplicates, gets the current time in UTC as
     * yyyy-MM-dd'T'HH:mm:ss. Models change on the calling thread, and only the redraw is posted to
     * the UI thread.
     */
    override fun onMessageDelivered(messageId: String) {
        val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        df.timeZone = TimeZone.getTimeZone("UTC")
        val modelArrayList: ArrayList<MessageModel> = ArrayList<MessageModel>()
        for (obj: MessageModel in messageList) {
            if (obj.id == messageId)
                modelArrayList.add(obj)
        }
        for (obj: MessageModel in modelArrayList)
            obj.delivered_at = df.format(Date())
        runOnUiThread {
            adapter.notifyDataSetChanged()
        }
    }

    override fun onTyping(typing: Boolean) {

    }

    override fun onUnreadMsgCount(count: Int) {

    }

    override fun onUserListing(arr: ArrayList<MesseageListModel>) {

    }

    override fun onPause() {
        super.onPause()
        // Takes the socket listener off while the screen is hidden.
        SocketHelper.screenOffListener()
    }
    override fun onResume() {
        super.onResume()
        // Sets the same flag as initChat each time the screen returns.
        Pref.setValue(this, "is_notify", true)
        // A pause (screenOffListener) took the conversation's events off; listen to them again
        if (SocketHelper.mListener == null) SocketHelper.setListenEvents(senderId, receiverId)
        // Makes this activity the target for callbacks again.
        SocketHelper.updateListener(this)
    }
    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

}
