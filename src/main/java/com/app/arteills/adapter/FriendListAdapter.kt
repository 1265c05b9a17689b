/*
 * Binds a list of FriendData rows into item_users_list views, and the listType string picks which
 * side of each record is shown: following_user for "following" and "sent", follower_user for
 * "followers" and "received". Each row's buttons start server calls. Some calls go straight out
 * (cancel or accept a request), and others first open a bottom confirmation sheet built in
 * SocialUserType. Every call shows a progress dialog held in mDialog, sends the bearer token from
 * Pref, and on status_code 200 drops the row through removeItem, which calls newStart once the
 * list is empty. A 401 response clears stored preferences and cookies, logs out of Facebook and
 * restarts at LoginActivity.
 */
package com.app.arteills.adapter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.app.arteills.R
import com.app.arteills.activities.LoginActivity
import com.app.arteills.model.ArtResData
import com.app.arteills.model.FriendData
import com.app.arteills.model.FriendResData
import com.app.arteills.uc.UserTextView
import com.app.arteills.utils.Constants
import com.app.arteills.utils.Pref
import com.app.mia.utils.Utils
import com.app.mia.utils.fromErrorBody
import com.app.mia.webservices.APIHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.facebook.login.LoginManager
import com.google.gson.Gson

import de.hdodenhof.circleimageview.CircleImageView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The adapter edits items in place when rows are removed, so the caller's list shrinks with it.
 * listType is compared case-insensitively against four fixed values, and any other value leaves
 * rows with only the layout's defaults.
 */
class FriendListAdapter(val items: ArrayList<FriendData>, val listType: String, val context: Context, val appCompatActivity: AppCompatActivity, UserClick: OnUserClick) : RecyclerView.Adapter<FriendViewHolder>() {

    /**
     * Holds the progress dialog from Utils.fcreateDialog. Each API call replaces it, and the
     * callbacks dismiss whichever dialog is current when they run.
     */
    var mDialog: Dialog? = null
    /**
     * Holds the confirmation sheet built by SocialUserType, so that sendRequestAPI's response
     * handler can close it too.
     */
    var removeDialog: Dialog? = null
    /**
     * Shared Glide options that use the profile drawable as both placeholder and error image, so a
     * missing or failed picture still shows the default avatar. circleCrop is added at each load
     * site.
     */
    var options1: RequestOptions? = RequestOptions().centerCrop().placeholder(R.drawable.profile).error(R.drawable.profile).diskCacheStrategy(
        DiskCacheStrategy.ALL).priority(Priority.HIGH)

    var UserClick: OnUserClick
    /**
     * onUserClickListener receives the tapped row's data, and newStart is called when removeItem
     * empties the list.
     */
    interface OnUserClick {
        fun onUserClickListener(items: FriendData)
        fun newStart()
    }

    init {
        this.UserClick = UserClick
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_users_list, parent, false)
        return FriendViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Giving every position its own view type means a holder built for one position is only ever
     * reused for that same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Binding runs in two stages: first name, count and picture from the chosen side of the
     * record, then button visibility and click listeners. The listeners capture this position,
     * which is why removeItem rebinds the rows after a removal.
     */
    override fun onBindViewHolder(holder: FriendViewHolder, position: Int) {
        if (listType.equals("following",true) || listType.equals("sent",true)) {
        if (items[position].following_user?.name != null) {
            holder.tv_friends_name.text = items[position].following_user?.name
        } else {
            holder.tv_friends_name.text = ""
        }

        // On "sent" rows following_user must be non-null, because the !! here throws on null. The
        // count becomes text, so follower_count 12 shows "12 Followers".
        if (listType.equals("sent",true)){
            if (items[position].following_user!!.follower_count != null) {
                holder.tv_friends_count.text = items[position].following_user!!.follower_count.toString()+" Followers"

            } else {
                holder.tv_friends_count?.text = "0 Followers"
            }
        }
        else {
            // "following" rows check both following_user and its count for null and fall back to
            // "0 Followers".
            if (items[position].following_user != null && items[position].following_user?.follower_count != null) {
                holder.tv_friends_count.text = items[position].following_user?.follower_count.toString()+" Followers"

            } else {
                holder.tv_friends_count?.text = "0 Followers"
            }
        }

        if (items[position].following_user?.profile_pic != null) {
            // Glide.with throws when the context's activity is already destroyed, so a failed load
            // request only prints the stack trace and the row still binds.
            try {
                Glide.with(context).load(items[position].following_user?.profile_pic)
                    .apply(options1!!.circleCrop()).into(holder.iv_friends_profile)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
        else if (listType.equals("followers",true) || listType.equals("received",true)) {
            if (items[position].follower_user?.name != null) {
                holder.tv_friends_name.text = items[position].follower_user?.name
            } else {
                holder.tv_friends_name.text = ""
            }
            // On "received" rows follower_user must be non-null because of the !!, and
            // following_count 5 shows "5 Following".
            if (listType.equals("received",true)){
            if (items[position].follower_user!!.following_count != null) {
                holder.tv_friends_count?.text = items[position].follower_user!!.following_count.toString()+" Following"

            } else {
                holder.tv_friends_count?.text = "0 Following"
            }
        }
             else {
            // "followers" rows tolerate a null follower_user or count and fall back to "0
            // Following".
            if (items[position].follower_user != null && items[position].follower_user?.following_count != null) {
                    holder.tv_friends_count?.text = items[position].follower_user?.following_count.toString()+" Following"

                } else {
                    holder.tv_friends_count?.text = "0 Following"
                }
            }

            if (items[position].follower_user?.profile_pic != null) {
                try {
                    Glide.with(context).load(items[position].follower_user?.profile_pic)
                        .apply(options1!!.circleCrop()).into(holder.iv_friends_profile)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }


        // Sets up the three controls per list type: "following" shows a styled "Following" label,
        // "followers" shows only the remove icon, "sent" shows "Cancel Request", and "received"
        // shows "Approve" next to the cancel icon.
        if (listType.equals("following",true)) {
            holder.img_remove_friend.setVisibility(View.GONE)
            holder.img_cancel_friend.setVisibility(View.GONE)
            holder.tv_friends_option.setVisibility(View.VISIBLE)
            holder.tv_friends_option.text = "Following"
            holder.tv_friends_option.setBackgroundResource(R.drawable.rounded_border_gradient)
            holder.tv_friends_option.setTextColor(context.resources.getColor(R.color.colorPrimary))
        }
        else if (listType.equals("followers",true)) {
            holder.img_remove_friend.setVisibility(View.VISIBLE)
            holder.img_cancel_friend.setVisibility(View.GONE)
            holder.tv_friends_option.setVisibility(View.GONE)
        }
        else if (listType.equals("sent",true)) {
            holder.img_remove_friend.setVisibility(View.GONE)
            holder.img_cancel_friend.setVisibility(View.GONE)
            holder.tv_friends_option.setVisibility(View.VISIBLE)
            holder.tv_friends_option.text = "Cancel Request"
        }
        else if (listType.equals("received",true)) {
            holder.img_remove_friend.setVisibility(View.GONE)
            holder.img_cancel_friend.setVisibility(View.VISIBLE)
            holder.tv_friends_option.setVisibility(View.VISIBLE)
            holder.tv_friends_option.text = "Approve"
        }

        // The option label on a "following" row opens the unfollow confirmation sheet. On "sent"
        // it cancels the request and on "received" it accepts it, both without confirmation. On
        // "followers" it does nothing.
        holder.tv_friends_option.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (listType.equals("following",true)) {
                    SocialUserType(position, "unfollow")
                } else if (listType.equals("followers",true)) {

                } else if (listType.equals("sent",true)) {
                   respondRequestAPI(position, "cancel")
                } else if (listType.equals("received",true)) {
                    respondRequestAPI(position, "accepted")
                }
            }
        })

        // The remove icon acts only on "followers" rows, where it opens the confirmation sheet,
        // and it is hidden for the other list types.
        holder.img_remove_friend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (listType.equals("following",true)) {

                } else if (listType.equals("followers",true)) {
                    SocialUserType(position, "unfollow")
                } else if (listType.equals("sent",true)) {

                } else if (listType.equals("received",true)) {

                }
            }
        })
        // The cancel icon is only visible on "received" rows, where it sends status "cancel" for
        // the row's request id.
        holder.img_cancel_friend.setOnClickListener{
            respondRequestAPI(position, "cancel")
        }

        // The whole list is refreshed before the tapped row's data is passed to the listener.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                notifyDataSetChanged()
                UserClick.onUserClickListener(items[position])

            }
        })

    }


    /**Remove user*/
    fun removeItem(position: Int) {
        // notifyItemRemoved animates the gap, and notifyItemRangeChanged rebinds every row from
        // this position on, so their listeners capture the new positions. For example, removing
        // index 2 of 5 rows leaves 4 items and calls notifyItemRangeChanged(2, 4).
        items.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, itemCount)

        // The empty-list callback fires only here, not in removeItems.
        if (itemCount <= 0) {
            UserClick.newStart()
        }
    }
    /**
     * Same removal and rebinding as removeItem, but it never calls newStart.
     */
    fun removeItems(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, itemCount)
    }

    /**
     * Posts SendRequestList's map with a "Bearer " header. The token comes from Pref and falls
     * back to an empty string when none is stored.
     */
    private fun sendRequestAPI(position:Int,flag: String) {
        mDialog = Utils.fcreateDialog(context)
        val apiService = APIHandler.getApiService()
        apiService.sendRequestApi(
            SendRequestList(position,flag),
            "Bearer " + Pref.getValue(context, Constants.PREF_TOKEN, "")
        )
            .enqueue(object : Callback<FriendResData> {
                override fun onResponse(
                    call: Call<FriendResData>,
                    response: Response<FriendResData>
                ) {
                    // Both the progress dialog and any open confirmation sheet are closed before
                    // the response is handled.
                    if (mDialog != null && mDialog!!.isShowing)
                        mDialog!!.dismiss()
                    if (removeDialog != null && removeDialog!!.isShowing)
                        removeDialog!!.dismiss()
                    // Success needs a parsed body whose own status_code is 200. A successful HTTP
                    // response with another status_code has no errorBody, so it falls through to
                    // the generic toast.
                    if (response.body() != null && response.body()!!.status_code == 200) {
                        removeItem(position)

                    } else if (response.errorBody() != null && response.code() == 401) {
                        Toast.makeText(
                            context,
                            "Token has expired", Toast.LENGTH_SHORT
                        ).show()
                        Pref.clearAll(context)
                        // CookieSyncManager.createInstance must run before CookieManager is used
                        // on older Android versions.
                        CookieSyncManager.createInstance(context)
                        val cookieManager = CookieManager.getInstance()
                        cookieManager.removeSessionCookie()
                        if (LoginManager.getInstance() != null)
                            (LoginManager.getInstance() as LoginManager).logOut()
                        val intent = Intent(context, LoginActivity::class.java)
                        context.startActivity(intent)
                        appCompatActivity.finishAffinity()

                    } else if (response.errorBody() != null) {
                        // Other error bodies are parsed as ArtResData, and their message is shown,
                        // or the generic text when parsing gives no message.
                        val gson = Gson()
                        val data = gson.fromErrorBody(
                            response,
                            ArtResData::class.java
                        )
                        Toast.makeText(context, "" + (data?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(
                            context,
                            "Something is wrong, please try again", Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // A network failure only closes the progress dialog and logs the error. There is
                // no toast, the row stays, and removeDialog is left as it is.
                override fun onFailure(call: Call<FriendResData>, t: Throwable) {
                    if (mDialog != null && mDialog!!.isShowing)
                        mDialog!!.dismiss()

                    t.printStackTrace()
                }
            })
    }
    /**
     * receiver_id is filled only for "following" and "followers" lists. A null user becomes the
     * text "null" through string concatenation. For example, a following row whose user id is 42,
     * with flag "f", gives {receiver_id="42", flag="f"}.
     */
    private fun SendRequestList(position:Int,flag: String): HashMap<String, String> {
        val map = HashMap<String, String>()
        if (listType.equals("following",true)) {
            map.put("receiver_id", "" + items[position].following_user?.id)
        } else if (listType.equals("followers",true)){
            map.put("receiver_id", "" + items[position].follower_user?.id)
        }
        map.put("flag", "" + flag)
            return map
    }

    /**request user*/
    fun respondRequestAPI(position: Int,status: String) {
        mDialog = Utils.fcreateDialog(context!!)
        val apiService = APIHandler.getApiService()
        apiService.respondRequestApi(
            RespondRequestList(""+items[position].id,status),
            "Bearer " + Pref.getValue(context, Constants.PREF_TOKEN, "")
        )
            .enqueue(object : Callback<FriendResData> {
                override fun onResponse(
                    call: Call<FriendResData>,
                    response: Response<FriendResData>
                ) {
                    if (mDialog != null && mDialog!!.isShowing)
                        mDialog!!.dismiss()
                    if (response.body() != null && response.body()!!.status_code == 200) {
                        removeItem(position)

                    } else if (response.errorBody() != null && response.code() == 401) {
                        Toast.makeText(context!!, "Token has expired", Toast.LENGTH_SHORT).show()
                        Pref.clearAll(context!!)
                        CookieSyncManager.createInstance(context)
                        val cookieManager = CookieManager.getInstance()
                        cookieManager.removeSessionCookie()
                        if (LoginManager.getInstance() != null)
                            (LoginManager.getInstance() as LoginManager).logOut()
                        val intent = Intent(context, LoginActivity::class.java)
                        context.startActivity(intent)
                        // Here context must be an Activity, because the cast throws otherwise;
                        // sendRequestAPI uses appCompatActivity instead.
                        ActivityCompat.finishAffinity(context as Activity)

                    } else if (response.errorBody() != null) {
                        val gson = Gson()
                        val data = gson.fromErrorBody(
                            response,
                            ArtResData::class.java
                        )
                        Toast.makeText(context!!, "" + (data?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(
                            context!!,
                            "Something is wrong, please try again", Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onFailure(call: Call<FriendResData>, t: Throwable) {
                    if (mDialog != null && mDialog!!.isShowing)
                        mDialog!!.dismiss()

                    t.printStackTrace()
                }
            })
    }

    /**Accepted,Decline User*/
    private fun respondRequestAPIs(position: Int,status: String) {
        mDialog = Utils.fcreateDialog(context!!)
        val apiService = APIHandler.getApiService()
        apiService.respondRequestApi(
            RespondRequestList(""+items[position].id,status),
            "Bearer " + Pref.getValue(context, Constants.PREF_TOKEN, "")
        )
            .enqueue(object : Callback<FriendResData> {
                override fun onResponse(
                    call: Call<FriendResData>,
                    response: Response<FriendResData>
                ) {
                    if (mDialog != null && mDialog!!.isShowing)
                        mDialog!!.dismiss()
                    if (response.body() != null && response.body()!!.status_code == 200) {
                        removeItem(position)

                    } else if (response.errorBody() != null && response.code() == 401) {
                        Toast.makeText(
                            context!!,
                            "Token has expired", Toast.LENGTH_SHORT
                        ).show()
                        Pref.clearAll(context!!)
                        CookieSyncManager.createInstance(context)
                        val cookieManager = CookieManager.getInstance()
                        cookieManager.removeSessionCookie()
                        if (LoginManager.getInstance() != null)
                            (LoginManager.getInstance() as LoginManager).logOut()
                        val intent = Intent(context, LoginActivity::class.java)
                        context.startActivity(intent)
                        ActivityCompat.finishAffinity(context as Activity)

                    } else if (response.errorBody() != null) {
                        val gson = Gson()
                        val data = gson.fromErrorBody(
                            response,
                            ArtResData::class.java
                        )
                        Toast.makeText(context!!, "" + (data?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(
                            context!!,
                            "Something is wrong, please try again", Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onFailure(call: Call<FriendResData>, t: Throwable) {
                    if (mDialog != null && mDialog!!.isShowing)
                        mDialog!!.dismiss()

                    t.printStackTrace()
                }
            })
    }
    /**
     * Callers pass the row's id as the first argument, so id 17 with status "accepted" gives
     * {request_id="17", status="accepted"}.
     */
    private fun RespondRequestList(receiver_id: String,status: String): HashMap<String, String> {
        val map = HashMap<String, String>()
            map.put("request_id", "" + receiver_id)
        map.put("status", "" + status)
        return map
    }

    /**Unfollow User*/
    private fun SocialUserType(position: Int,flag: String) {
        // The sheet is full width, anchored to the bottom and drawn on a transparent window
        // background. The keyboard stays hidden, and tapping outside or pressing Back cancels it.
        removeDialog = Dialog(context, R.style.DialogSlideAnim)
        removeDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        removeDialog!!.setContentView(R.layout.dialog_user_options)
        removeDialog!!.setCanceledOnTouchOutside(true)
        removeDialog!!.setCancelable(true)
        removeDialog!!.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )
        removeDialog!!.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        removeDialog!!.window?.setGravity(Gravity.BOTTOM)
        removeDialog!!.window?.setBackgroundDrawableResource(R.color.transparent)

        // These casts require dialog_user_options to declare these ids with exactly these view
        // classes.
        val iv_user_option_profile = removeDialog!!.findViewById(R.id.iv_user_option_profile) as CircleImageView
        val tv_user_option_note = removeDialog!!.findViewById(R.id.tv_user_option_note) as UserTextView
        val tv_user_option_note_name = removeDialog!!.findViewById(R.id.tv_user_option_note_name) as UserTextView
        val tv_user_option_cancel = removeDialog!!.findViewById(R.id.tv_user_option_cancel) as UserTextView
        val tv_user_option_remove = removeDialog!!.findViewById(R.id.tv_user_option_remove) as UserTextView

        // The sheet's avatar comes from the same side of the record that the row showed, loaded
        // with the same options.
        if (listType.equals("following",true) || listType.equals("sent",true)) {
             if (items[position].following_user?.profile_pic != null) {
                 try {
                     Glide.with(context).load(items[position].following_user?.profile_pic)
                         .apply(options1!!.circleCrop()).into(iv_user_option_profile)
                 } catch (e: Exception) {
                     e.printStackTrace()
                 }

             }
         } else if (listType.equals("followers",true) || listType.equals("received",true)) {
            if (items[position].follower_user?.profile_pic != null) {
                try {
                    Glide.with(context).load(items[position].follower_user?.profile_pic)
                        .apply(options1!!.circleCrop()).into(iv_user_option_profile)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }


        // Cancelling only closes the sheet and sends nothing.
        tv_user_option_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                removeDialog!!.dismiss()
            }
        })

        // The note, button text and name are set only for "unfollow" on "following" or "followers"
        // lists. Any other combination keeps the layout's text.
        if (listType.equals("following",true) && flag.equals("unfollow")){
            tv_user_option_note.text = "Paintbox won't tell user that they were removed from following list."
            tv_user_option_remove.text = "Unfollow"
            tv_user_option_note_name.text = items[position].following_user?.name
        }
       else if (listType.equals("followers",true) && flag.equals("unfollow")){
            tv_user_option_note.text = "Paintbox won't tell user that they were removed from followers list."
            tv_user_option_remove.text = "Remove"
            tv_user_option_note_name.text = items[position].follower_user?.name
        }

        // Confirming sends status "cancel" for the row's request id and closes the sheet at once.
        // The row is removed later, in the response callback, and only on status_code 200.
        tv_user_option_remove.setOnClickListener {
            respondRequestAPIs(position, "cancel");
            removeDialog!!.dismiss()
        }
        removeDialog!!.show()
    }

}
