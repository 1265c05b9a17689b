/*
 * Shows a list of users as rows with a name, a follower count, an avatar and a follow button. The
 * button's label and its action both come from the status of the first entry in the user's
 * connections list. A tap either sends a follow request at once or opens a bottom sheet to confirm
 * an unfollow or the cancelling of a pending request. Confirmed actions call one of two Retrofit
 * endpoints. On success the row's connections are replaced and the row is redrawn, so
 * onBindViewHolder derives the button again, while a 401 response logs the user out.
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
import com.app.arteills.model.UserData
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
 * items is changed in place by the response handlers, and listType is not read anywhere inside
 * this class. appCompatActivity is used only to finish the task after a 401 from sendRequestAPI.
 */
class UserListAdapter(
    val items: ArrayList<UserData>,
    val listType: String,
    private val context: Context,
    private val appCompatActivity: AppCompatActivity
) :
    RecyclerView.Adapter<UserViewHolder>() {

    /**
     * Holds whatever Utils.fcreateDialog returns when a request starts; both callbacks dismiss it
     * if it is still showing. There is a single reference, so a second request started before the
     * first returns replaces it.
     */
    var mDialog: Dialog? = null
    /**
     * The confirmation sheet built by SocialUserType. The confirm tap does not close it; it is
     * dismissed only when a response arrives, so it stays on screen while the call is in flight.
     */
    var removeDialog: Dialog? = null
    /*---------------GLIDE----IMAGE---CACHE-PROPERTIES-START------------------------------*/
    var options1: RequestOptions? = RequestOptions()
        .centerCrop()
        .placeholder(R.drawable.profile)
        .error(R.drawable.profile)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .priority(Priority.HIGH)
    /*---------------GLIDE----IMAGE---CACHE-PROPERTIES-END--------------------------------*/

    // Each position gets its own view type, so rows are never recycled into other positions
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * viewType is ignored, so every row inflates item_users_list; since getItemViewType returns
     * the position, held views are grouped by position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        var view = LayoutInflater.from(context).inflate(R.layout.item_users_list, parent, false)
        return UserViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Every visual part of the row is set on each bind, including the style reset before the
     * status check. This lets a redraw after notifyItemChanged switch from the Following style
     * back to the default.
     */
    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        if (items[position].name != null)
            holder.tv_friends_name.text = items[position].name
        else
            holder.tv_friends_name.text = ""

        if (items[position].follower != null)
            // Counts the entries in the follower list; for example, three entries give "3
            // Followers", and a null list gives "0 Followers".
            holder.tv_friends_count.text = "${items[position].follower!!.size} Followers"
        else
            holder.tv_friends_count.text = "0 Followers"

        // With no picture URL no load is started; otherwise circleCrop is added to options1, which
        // uses R.drawable.profile as both placeholder and error image.
        if (items[position].profile_pic != null) {
            try {
                Glide.with(context).load(items[position].profile_pic)
                    .apply(options1!!.circleCrop()).into(holder.iv_friends_profile)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Both icons are hidden and the default gradient style is applied before the status check,
        // so only the accepted case has to override the style.
        holder.img_remove_friend.visibility = View.GONE
        holder.img_cancel_friend.visibility = View.GONE
        holder.tv_friends_option.setBackgroundResource(R.drawable.rounded_gradient_button)
        holder.tv_friends_option.setTextColor(context.resources.getColor(R.color.white))
        // Only connections[0] decides the label. Status "pendding" in any case gives Pending, and
        // "accepted" gives Following with the bordered style and primary colour. Any other status,
        // or an empty or null list, gives Follow.
        if (items[position].connections != null && items[position].connections!!.size > 0 &&
            items[position].connections!![0] != null &&
            items[position].connections!![0]?.status.equals("pendding", true)
        ) {
            holder.tv_friends_option.text = "Pending"
        } else if (items[position].connections != null && items[position].connections!!.size > 0 &&
            items[position].connections!![0] != null
        ) {
            if (items[position].connections!![0]?.status.equals("accepted", true)) {
                holder.tv_friends_option.text = "Following"
                holder.tv_friends_option.setBackgroundResource(R.drawable.rounded_border_gradient)
                holder.tv_friends_option.setTextColor(context.resources.getColor(R.color.colorPrimary))
            } else {
                holder.tv_friends_option.text = "Follow"
            }
        } else {
            holder.tv_friends_option.text = "Follow"
        }

        // The same test on connections[0] is run again at click time, so the action matches the
        // latest data. Pending opens the cancel sheet and accepted opens the unfollow sheet;
        // otherwise a follow request is sent straight away without confirmation.
        holder.tv_friends_option.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (items[position].connections != null && items[position].connections!!.size > 0 &&
                    items[position].connections!![0] != null &&
                    items[position].connections!![0]?.status.equals("pendding", true)
                ) {
                    SocialUserType(position, "cancel")
                } else if (items[position].connections != null && items[position].connections!!.size > 0 &&
                    items[position].connections!![0] != null &&
                    items[position].connections!![0]?.status.equals("accepted", true)
                ) {
                    SocialUserType(position, "unfollow")
                } else {
                    sendRequestAPI(position, "follow")
                }
            }
        })
    }

    /**
     * Posts the user's id and the flag ("follow" or "unfollow") with a bearer header made from the
     * stored token, or from an empty string if none is stored. It returns at once, and the result
     * is handled in the callback.
     */
    private fun sendRequestAPI(position: Int, flag: String) {
        mDialog = Utils.fcreateDialog(context)
        val apiService = APIHandler.getApiService()
        apiService.sendRequestApi(
            SendRequestList(
                "${items[position].id}",
                flag
            ),
            "Bearer " + Pref.getValue(context, Constants.PREF_TOKEN, "")
        )
            .enqueue(object : Callback<FriendResData> {
                override fun onResponse(
                    call: Call<FriendResData>,
                    response: Response<FriendResData>
                ) {
                    if (mDialog != null && mDialog!!.isShowing) mDialog!!.dismiss()
                    if (removeDialog != null && removeDialog!!.isShowing) removeDialog!!.dismiss()

                    // Success needs a body whose own status_code is 200; an HTTP success with
                    // another status_code falls through to the final else.
                    if (response.body() != null && response.body()!!.status_code == 200) {

                        // After a follow, the returned FriendData becomes the only connection, so
                        // the rebind reads its status; for example, a status of "pendding" shows
                        // Pending. After an unfollow the list is emptied and the row shows Follow.
                        if (flag.equals("follow", true)) {
                            val array = ArrayList<FriendData>()
                            array.add(response.body()!!.data)
                            items[position].connections = array
                            notifyItemChanged(position)
                        } else {
                            val array = ArrayList<FriendData>()
                            items[position].connections = array
                            notifyItemChanged(position)
                        }
                    } else if (response.errorBody() != null && response.code() == 401) {
                        Toast.makeText(context, "Token has expired", Toast.LENGTH_SHORT).show()
                        Pref.clearAll(context)
                        CookieSyncManager.createInstance(context)
                        CookieManager.getInstance().removeSessionCookie()
                        if (LoginManager.getInstance() != null) {
                            LoginManager.getInstance().logOut()
                        }
                        val intent = Intent(context, LoginActivity::class.java)
                        context.startActivity(intent)
                        appCompatActivity.finishAffinity()
                    } else if (response.errorBody() != null) {
                        // fromErrorBody parses the error body as ArtResData; its message is shown,
                        // with the generic text used when parsing gives null.
                        val gson = Gson()
                        val errorResponse = gson.fromErrorBody(
                            response,
                            ArtResData::class.java
                        )
                        Toast.makeText(
                            context,
                            "" + (errorResponse?.message ?: "Something is wrong, please try again"),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // Reached when there is no body and no error body, or when a body arrives
                        // whose status_code is not 200.
                        Toast.makeText(
                            context,
                            "Something is wrong, please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // On a network or parsing failure only mDialog is closed. The items and the
                // confirmation sheet are left as they are, and nothing is shown to the user.
                override fun onFailure(call: Call<FriendResData>, t: Throwable) {
                    if (mDialog != null && mDialog!!.isShowing) mDialog!!.dismiss()
                    t.printStackTrace()
                }
            })
    }

    /**
     * Builds the form fields for sendRequestAPI under the keys receiver_id and flag.
     */
    private fun SendRequestList(
        receiver_id: String, flag: String
    ): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["receiver_id"] = "" + receiver_id
        params["flag"] = "" + flag
        return params
    }

    /**
     * Sends the id of connections[0] with a status; the sheet calls it only with "cancel". On
     * success the connections are emptied, so the row goes back to Follow.
     */
    private fun respondRequestAPI(position: Int, status: String) {
        mDialog = Utils.fcreateDialog(context)
        val apiService = APIHandler.getApiService()
        apiService.respondRequestApi(
            RespondRequestList(
                "${items[position].connections?.get(0)?.id}",
                status
            ),
            "Bearer " + Pref.getValue(context, Constants.PREF_TOKEN, "")
        )
            .enqueue(object : Callback<FriendResData> {
                override fun onResponse(
                    call: Call<FriendResData>,
                    response: Response<FriendResData>
                ) {
                    if (mDialog != null && mDialog!!.isShowing) mDialog!!.dismiss()
                    if (removeDialog != null && removeDialog!!.isShowing) removeDialog!!.dismiss()

                    if (response.body() != null && response.body()!!.status_code == 200) {

                        val array = ArrayList<FriendData>()
                        items[position].connections = array
                        notifyItemChanged(position)
                    } else if (response.errorBody() != null && response.code() == 401) {
                        Toast.makeText(context, "Token has expired", Toast.LENGTH_SHORT).show()
                        Pref.clearAll(context)
                        CookieSyncManager.createInstance(context)
                        CookieManager.getInstance().removeSessionCookie()
                        if (LoginManager.getInstance() != null) {
                            LoginManager.getInstance().logOut()
                        }
                        val intent = Intent(context, LoginActivity::class.java)
                        context.startActivity(intent)
                        // Unlike sendRequestAPI, this path finishes the task through context cast
                        // to Activity, so the adapter must be built with an Activity as context.
                        ActivityCompat.finishAffinity(context as Activity)
                    } else if (response.errorBody() != null) {
                        val gson = Gson()
                        val errorResponse = gson.fromErrorBody(
                            response,
                            ArtResData::class.java
                        )
                        Toast.makeText(
                            context,
                            "" + (errorResponse?.message ?: "Something is wrong, please try again"),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            context,
                            "Something is wrong, please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onFailure(call: Call<FriendResData>, t: Throwable) {
                    if (mDialog != null && mDialog!!.isShowing) mDialog!!.dismiss()
                    t.printStackTrace()
                }
            })
    }

    /**
     * Whatever is passed as receiver_id is sent under the key request_id; respondRequestAPI passes
     * the connection id.
     */
    private fun RespondRequestList(
        receiver_id: String, status: String
    ): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["request_id"] = "" + receiver_id
        params["status"] = "" + status
        return params
    }

    /**
     * Builds a new bottom sheet on each call and stores it in removeDialog, replacing any earlier
     * one. flag picks the texts and the action.
     */
    private fun SocialUserType(position: Int, flag: String) {
        removeDialog = Dialog(context, R.style.DialogSlideAnim)
        removeDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        removeDialog!!.setContentView(R.layout.dialog_user_options)
        removeDialog!!.setCanceledOnTouchOutside(true)
        removeDialog!!.setCancelable(true)
        removeDialog!!.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // Full width and content height at the bottom of the screen; the transparent window
        // background lets the layout's own shape show.
        val width = WindowManager.LayoutParams.MATCH_PARENT
        val height = WindowManager.LayoutParams.WRAP_CONTENT
        removeDialog!!.window?.setLayout(width, height)
        removeDialog!!.window?.setGravity(Gravity.BOTTOM)
        removeDialog!!.window?.setBackgroundDrawableResource(R.color.transparent)

        // These casts assume dialog_user_options holds these ids with these view types; otherwise
        // a cast fails here.
        val iv_user_option_profile: CircleImageView =
            removeDialog!!.findViewById<View>(R.id.iv_user_option_profile) as CircleImageView
        val tv_user_option_note: UserTextView =
            removeDialog!!.findViewById<View>(R.id.tv_user_option_note) as UserTextView
        val tv_user_option_cancel: UserTextView =
            removeDialog!!.findViewById<View>(R.id.tv_user_option_cancel) as UserTextView
        val tv_user_option_remove: UserTextView =
            removeDialog!!.findViewById<View>(R.id.tv_user_option_remove) as UserTextView

        if (items[position].profile_pic != null) {
            try {
                Glide.with(context).load(items[position].profile_pic)
                    .apply(options1!!.circleCrop()).into(iv_user_option_profile)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Cancel only closes the sheet and sends nothing.
        tv_user_option_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                removeDialog!!.dismiss()
            }
        })

        // Only the texts change with the flag; the profile image loaded above is the same in both
        // modes.
        if (flag.equals("unfollow")) {
            tv_user_option_note.text = "Canvas Corner won't tell user that they were removed from followers list."
            tv_user_option_remove.text = "UnFollow"
        } else if (flag.equals("cancel", true)) {
            tv_user_option_note.text = "Canvas Corner won't tell user that you have changed your mind."
            tv_user_option_remove.text = "Cancel Request"
        }

        // Unfollow goes to sendRequestAPI and cancel goes to respondRequestAPI, because a pending
        // request is withdrawn through the respond endpoint rather than the send endpoint.
        tv_user_option_remove.setOnClickListener {
            if (flag.equals("unfollow", true)) {
                sendRequestAPI(position, "unfollow")
            } else if (flag.equals("cancel", true)) {
                respondRequestAPI(position, "cancel")
            }
        }

        // The sheet is shown only after all views and listeners are set, so it never appears half
        // set up.
        removeDialog!!.show()
    }
}
