/*
 * Shows a list of notification records in a RecyclerView, binding each record's sender name,
 * avatar, message and local time, and lets the user delete a row through a remote call. A delete
 * shows a dialog and sends the record id with the saved bearer token. When the reply's status code
 * is 200, the adapter removes the item from the shared list, reports the remaining count through
 * the data callback and animates the removal. A 401 reply clears stored preferences, the session
 * cookie and the Facebook login, then opens the login screen; other failures only toast or log.
 */
package com.app.arteills.adapter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.app.arteills.R
import com.app.arteills.activities.LoginActivity
import com.app.arteills.model.ArtResData
import com.app.arteills.model.NotificationFirData
import com.app.arteills.model.NotificationResData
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

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.TimeZone

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The adapter reads and removes from the caller's own list, and the 401 path casts context to
 * Activity, so an Activity context is required.
 */
class NotificationAdapter(
    private val items: ArrayList<NotificationFirData>,
    private val context: Context, var dataa: data
) : RecyclerView.Adapter<NotificationViewHolder>() {

    /**
     * Holds the dialog of the latest delete request; each request replaces it, and both callbacks
     * dismiss it only while it is showing.
     */
    var mDialog: Dialog? = null
    /**
     * Shared Glide options: centre crop, the profile drawable as placeholder and error image, full
     * disk caching and high priority.
     */
    var options: RequestOptions? = RequestOptions().centerCrop()
        .placeholder(R.drawable.profile).error(R.drawable
            .profile).diskCacheStrategy(
        DiskCacheStrategy.ALL).priority(Priority.HIGH)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        return NotificationViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_notification_list, parent, false)
        )
    }


    fun getItems(): ArrayList<NotificationFirData> {
        return this@NotificationAdapter.items
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        // Message, name and avatar are set only for records with data; name and avatar also need
        // user data.
        if (items[position].getData() != null) {
            if (items[position].getUserData() != null) {
                holder.tv_notifications_name.setText(items[position].getUserData()?.name)
                try {
                    Glide.with(context).load(items[position].getUserData()?.profile_pic)
                        .apply(options!!.centerCrop()).into(holder.iv_notifications_profile)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            holder.tv_notifications_msg.setText(items[position].getData()?.msg)
        }
        // Parses the creation time as a UTC ISO-style stamp with milliseconds and a literal Z,
        // then prints it in the device zone as day, short month, year and 12-hour time with an
        // AM/PM marker.
        holder.tv_notifications_date.setText(
            uTCToLocal(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "dd MMM yyyy hh:mm a",
                items[position].getCreated_at()
            )!!
        )
        // Tapping the cancel icon deletes the record at the position this row was bound with.
        holder.img_cancel_notification.setOnClickListener {
            deleteNotificationAPI(position)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }


    /**
     * Reads the input pattern in UTC and writes the output pattern in the device's default zone;
     * on ParseException the original string comes back unchanged.
     */
    fun uTCToLocal(dateFormatInPut: String?, dateFomratOutPut: String?, datesToConvert: String?): String? {
        var dateToReturn: String? = datesToConvert
        val sdf = SimpleDateFormat(dateFormatInPut)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val sdfOutPutToSend = SimpleDateFormat(dateFomratOutPut)
        sdfOutPutToSend.timeZone = TimeZone.getDefault()
        try {
            dateToReturn = sdfOutPutToSend.format(sdf.parse(datesToConvert))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return dateToReturn
    }

    private fun deleteNotificationAPI(position: Int) {
        // Created before the call is enqueued so either callback can dismiss it.
        mDialog = Utils.fcreateDialog(this.context);
        APIHandler.getApiService().DeleteNotificationApi(items[position].getId().toString(),
            "Bearer ".plus(Pref.getValue(context, Constants.PREF_TOKEN, "")))
            .enqueue(object : Callback<NotificationResData>{
                override fun onResponse(call: Call<NotificationResData>, response: Response<NotificationResData>) {
                    if (mDialog != null && mDialog!!.isShowing) mDialog!!.dismiss()
                    // Success needs a parsed body whose own status_code is 200, not only a
                    // successful HTTP reply.
                    if (response.body() != null && response.body()!!.status_code == 200) {
                        Toast.makeText(context, response.body()!!.message, Toast.LENGTH_SHORT).show()
                        // Removing first makes itemCount the new size; with 5 items, clean
                        // receives 4, and rows from position onward are rebound with their shifted
                        // positions.
                        getItems().removeAt(position)
                        dataa.clean(itemCount)
                        notifyItemRemoved(position)
                        notifyItemRangeChanged(position, itemCount)
                    } else if (response.errorBody() != null && response.code() == 401 //unauthorized access
                    ) {
                        Toast.makeText(context, "Token has expired", Toast.LENGTH_SHORT).show()
                        Pref.clearAll(context)
                        // Dropping the session cookie keeps no web session alive after the stored
                        // token is cleared.
                        CookieSyncManager.createInstance(context)
                        CookieManager.getInstance().removeSessionCookie()
                        if (LoginManager.getInstance() != null) {
                            LoginManager.getInstance().logOut()
                        }
                        val go = Intent(context, LoginActivity::class.java)
                        context.startActivity(go)
                        // Closes this activity and those below it in the task, so Back cannot
                        // return to the signed-out screens.
                        ActivityCompat.finishAffinity(context as Activity)
                    } else if (response.errorBody() != null) {
                        // Takes the message from the error body parsed as ArtResData, falling back
                        // to generic text when it is null.
                        val errBody = Gson().fromErrorBody(response, ArtResData::class.java)
                        Toast.makeText(context, "" + (errBody?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(context, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                    }

                }

                // On a network failure the list stays unchanged; the dialog is closed and the
                // error only logged.
                override fun onFailure(call: Call<NotificationResData>, t: Throwable) {
                    if (mDialog != null && mDialog!!.isShowing) mDialog!!.dismiss()
                    t.printStackTrace()
                }

            })
    }

    // Every row gets its own view type, so views are never recycled across positions
    override fun getItemViewType(position: Int): Int {
        return position
    }


    /**
     * Implemented by the host; clean receives the item count left after each successful delete.
     */
    interface data {
        fun clean(size: Int)
    }

}
