/*
 * Renders a chat conversation in a RecyclerView, using an incoming or outgoing bubble layout for
 * each message depending on whether its user_id matches senderId. getItemViewType picks the type
 * and onCreateViewHolder inflates the matching layout. onBindViewHolder then routes to
 * initLayoutOne or initLayoutTwo, and each fills a date header, the URL-decoded body and a local
 * clock time. The date header is hidden when compareDate finds a message's created_at equal to the
 * previous item's, so header visibility depends on the order of itemList. itemList is held by
 * reference from the caller and its contents are replaced in place through setData.
 */
package com.app.arteills.adapter

import android.content.Context
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.arteills.R
import com.app.arteills.uc.UserTextView
import com.app.kinect.ui.model.MessageModel
import com.app.mia.utils.Utils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import java.net.URLDecoder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ChatListAdapter(
    private val context: Context,
    private val itemList: ArrayList<MessageModel>,
    private val senderId: String,
    private val receiverId: String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var isTyping = false
    /**
     * TYPE_ONE marks incoming rows and TYPE_TWO outgoing rows; they must stay distinct because
     * view creation and binding both branch on them.
     */
    companion object{
        private var TYPE_ONE = 1
        private var TYPE_TWO = 2
    }


    /**
     * Replaces the list's contents in place and rebinds every row, since notifyDataSetChanged
     * reports no per-item change detail.
     */
    fun setData(user: ArrayList<MessageModel>) {
        itemList.clear()
        itemList.addAll(user)
        notifyDataSetChanged()
    }
    /**
     * Stores the flag and forces a full rebind of all rows.
     */
    fun setTyping(typing: Boolean){
        isTyping = typing
        notifyDataSetChanged()
    }

    interface OperationListener {
        fun onClick(view: View, position: Int)
    }

    /**
     * Glide options that center-crop and then round corners by 10 pixels, with
     * DiskCacheStrategy.ALL caching both the source and the transformed result.
     */
    val imageOptions: RequestOptions = RequestOptions().transform(CenterCrop(), RoundedCorners(10))
        .diskCacheStrategy(DiskCacheStrategy.ALL)


    /**
     * Holder for the incoming layout: a date header, the message text and its time.
     */
    class ViewHolderOnes(view: View) : RecyclerView.ViewHolder(view) {
        val txt_message_time: UserTextView = view.findViewById(R.id.txt_message_time)
        val txt_message_left: UserTextView = view.findViewById(R.id.txt_message_left)
        val txt_message_left_time: UserTextView = view.findViewById(R.id.txt_message_left_time)

    }

    /**
     * Holder for the outgoing layout, with the same three views on the right side.
     */
    class ViewHolderTwos(view: View) : RecyclerView.ViewHolder(view) {
        val txt_message_time: UserTextView = view.findViewById(R.id.txt_message_time)
        val txt_message_right: UserTextView = view.findViewById(R.id.txt_message_right)
        val txt_message_right_time: UserTextView = view.findViewById(R.id.txt_message_right_time)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Messages authored by senderId get the outgoing layout; every other user_id, including null,
     * gets the incoming one.
     */
    override fun getItemViewType(position: Int): Int {
        val list = itemList[position]
        return if (list.user_id == senderId) {
            TYPE_TWO
        } else {
            TYPE_ONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than TYPE_ONE inflates the outgoing layout.
        if (viewType == TYPE_ONE) {
            val v = LayoutInflater.from(context).inflate(R.layout.item_chat_incoming_message, parent, false)
            return ViewHolderOnes(v)
        } else {
            val v = LayoutInflater.from(context).inflate(R.layout.item_chat_outgoing_message, parent, false)
            return ViewHolderTwos(v)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, listPosition: Int) {
        if (holder.itemViewType == TYPE_ONE) {
            initLayoutOne(holder as ViewHolderOnes, listPosition)
        } else if (holder.itemViewType == TYPE_TWO) {
            initLayoutTwo(holder as ViewHolderTwos, listPosition)
        }
    }

    private fun initLayoutOne(holder: ViewHolderOnes?, pos: Int) {
        val model = itemList[pos]
        // Position 0 always shows the header. A later row shows it only when compareDate reports
        // its created_at differs from the row above, so two consecutive messages that compare
        // equal share one header.
        if (pos != 0 && pos < itemList.size) {
            val messageDate: String = model.created_at!!
            val lastDate: String = itemList[pos - 1].created_at!!
            if (compareDate(messageDate, lastDate)) {
                holder!!.txt_message_time.visibility = View.GONE
            } else {
                holder!!.txt_message_time.visibility = View.VISIBLE
            }
        } else {
            holder!!.txt_message_time.visibility = View.VISIBLE
        }
        // The header text comes from getChatTime, applied to the millisecond value
        // Utils.getLongTime derives from created_at.
        holder.txt_message_time.text = getChatTime(Utils.getLongTime(model.created_at!!))

        if (model.body != null) {

            // URLDecoder turns '+' into a space and %xx sequences into UTF-8 characters; a
            // malformed % sequence throws IllegalArgumentException during binding.
            val decodedUrl: String = URLDecoder.decode(model.body, "UTF-8")
            holder.txt_message_left.text = decodedUrl

            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            val sdf1 = SimpleDateFormat("hh:mm a")
            var reDateStr: Date? = null
            try {
                reDateStr = sdf.parse(model.created_at!!)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            val DateStr = sdf1.format(reDateStr)
            Log.i("DATE", "" + DateStr)
            holder.txt_message_left_time.text = DateStr


            // The text from getDate is what stays visible, replacing the value set a few lines
            // above.
            holder.txt_message_left_time.text = getDate(model.created_at!!)
        }
    }

    @Throws(ParseException::class)
    private fun compareDate(dateStr1: String, dateStr2: String): Boolean {
        val message = Utils.getLocalDateFromString(dateStr1)
        val last = Utils.getLocalDateFromString(dateStr2)

        if (!message.before(last)) {
            return message == last
        }
        return false
    }


    /**
     * Compares calendar year and day-of-year with the current moment. For example, input on day
     * 100 with today on day 101 of the same year returns "Yesterday ". Any older or cross-year
     * date is formatted as a two-digit day, abbreviated month and four-digit year.
     */
    fun getChatTime(time: Long): String {
        val inputTime = Calendar.getInstance()
        inputTime.timeInMillis = time
        val todayCalender = Calendar.getInstance()
        var str = ""

        if (todayCalender[Calendar.YEAR] == inputTime[Calendar.YEAR] && todayCalender[Calendar.DAY_OF_YEAR] == inputTime[Calendar.DAY_OF_YEAR]) {
            return "Today "
        } else if (todayCalender[Calendar.YEAR] == inputTime[Calendar.YEAR] && todayCalender[Calendar.DAY_OF_YEAR] - inputTime[Calendar.DAY_OF_YEAR] == 1) {
            return "Yesterday "
        } else if (todayCalender[Calendar.YEAR] == inputTime[Calendar.YEAR]) {
            str = DateFormat.format("dd MMM yyyy", inputTime).toString()
        } else
            str = DateFormat.format("dd MMM yyyy", inputTime).toString()
        return str
    }

    /**
     * Reads created_at as UTC and writes it in the device's default zone as 12-hour time with
     * AM/PM. For example, 14:05 UTC in a UTC+5:30 zone gives "07:35 PM". Any parse failure returns
     * the "00-00-0000 00:00" placeholder instead of throwing.
     */
    private fun getDate(ourDate: String): String {
        // The locale's country is only logged and does not affect the output.
        val locale = context.getResources().configuration.locale
        val country = locale.country
        Log.e("localeCountryCode", country)

        var outputDate = "00-00-0000 00:00"
        try {
            val readFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            readFormat.timeZone = TimeZone.getTimeZone("UTC")
            val formattedDate: Date = readFormat.parse(ourDate)
            val writeFormat = SimpleDateFormat("hh:mm a")
            writeFormat.timeZone = TimeZone.getDefault()
            val outputDate1: String = writeFormat.format(formattedDate)
            outputDate = outputDate1
        } catch (e: Exception) {

        }
        return outputDate
    }

    @Throws(ParseException::class)
    fun getUTCToLocalDate(date: String): String {
        val utcFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"))

        val date: Date? = utcFormat.parse(date)

        // Only the zone id is replaced; the offset stays UTC
        utcFormat.timeZone.id = TimeZone.getDefault().id

        val output: String = utcFormat.format(date)
        Log.e("TimeZone.getDefault()",TimeZone.getDefault().displayName)
        return output.toString()
    }

    /**
     * Mirrors initLayoutOne for outgoing rows, with the same header rule and body decoding,
     * writing to the right-hand views.
     */
    private fun initLayoutTwo(holder: ViewHolderTwos?, pos: Int) {
        val model = itemList[pos]

        if (pos != 0 && pos < itemList.size) {
            val messageDate: String = model.created_at!!
            val lastDate: String = itemList[pos - 1].created_at!!
            if (compareDate(messageDate, lastDate)) {
                holder!!.txt_message_time.visibility = View.GONE
            } else {
                holder!!.txt_message_time.visibility = View.VISIBLE
            }
        } else {
            holder!!.txt_message_time.visibility = View.VISIBLE
        }

        holder.txt_message_time.text = getChatTime(Utils.getLongTime(model.created_at!!))

        if (model.body != null) {
            val decodedUrl: String = URLDecoder.decode(model.body, "UTF-8")
            holder.txt_message_right.text = decodedUrl


            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            val sdf1 = SimpleDateFormat("hh:mm a")
            var reDateStr: Date? = null
            try {
                reDateStr = sdf.parse(model.created_at!!)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            val DateStr = sdf1.format(reDateStr)
            Log.e("DATE", "" + DateStr)
            Log.e("DATEssss", "" + getUTCToLocalDate(model.created_at!!))
            // The time shown comes from getDate, which falls back to a placeholder on bad input
            // instead of throwing.
            holder.txt_message_right_time.text = getDate(model.created_at!!)

        }
    }

}
