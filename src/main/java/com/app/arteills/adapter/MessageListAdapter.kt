package com.app.arteills.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.arteills.R
import com.app.arteills.activities.ChatActivity
import com.app.arteills.uc.UserTextView
import com.app.arteills.utils.Constants
import com.app.arteills.utils.TimeAgo
import com.app.kinect.ui.model.MesseageListModel
import com.app.mia.utils.Utils
import com.bumptech.glide.Glide
import de.hdodenhof.circleimageview.CircleImageView
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class MessageListAdapter(private val context: Context,
                         var userMessageList: ArrayList<MesseageListModel>) : RecyclerView.Adapter<MessageListAdapter.ViewHolder>() {

    var listDeleteIds = arrayListOf<Int>()
    var isForSelection = false
    override fun getItemCount(): Int {
        return userMessageList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_messages_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, listPosition: Int) {

        val model = userMessageList[listPosition]
        holder.txtUsername.setText(model.name)

        if (model.profile_pic != null) {
            if (model.profile_pic!!.length > 0) {
                Glide.with(context).load(model.profile_pic).apply(Utils.glideImageOptions).into(holder.ivChatUser)
            } else {
                holder.ivChatUser.setImageResource(R.drawable.profile)
            }
        } else {
            holder.ivChatUser.setImageResource(R.drawable.profile)
        }


        if (model.last_message != null && model.last_message!!.body != null) {
            val encodedName = URLDecoder.decode(model.last_message!!.body, "UTF-8")

            holder.txtLastMsg.text=encodedName

        } else if (model.last_message != null && model.last_message!!.media_path != null) {
            holder.txtLastMsg.text = "Image"
        } else {
            holder.txtLastMsg.text = ""
        }

        if (model.last_message != null && model.last_message!!.created_at!!.length > 0) {
            val ago = TimeAgo.getTime(getLongTime(model.last_message!!.created_at!!))
            holder.txtTime.setText(ago)
        } else {
            holder.txtTime.setText("")
        }


        //if unread msg count available show the unread msg count
        if (model.unread_count > 0) {
            holder.txtUnreadMsgCount.visibility = View.VISIBLE
            holder.txtUnreadMsgCount.text = model.unread_count.toString()
        } else {
            holder.txtUnreadMsgCount.visibility = View.GONE
        }



        holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                val model1 = userMessageList[holder.adapterPosition]
                if (!listDeleteIds.contains(model1.id!!.toInt())) {
                    listDeleteIds.add(model1.id!!.toInt())
                } else {
                    listDeleteIds.remove(model1.id!!.toInt())
                }
                notifyDataSetChanged()
                return true
            }
        })

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!isForSelection) {
                    val model = userMessageList[holder.adapterPosition]

                    userMessageList[holder.adapterPosition].unread_count = 0
                    notifyItemChanged(holder.adapterPosition)


                    val intent = Intent(context, ChatActivity::class.java)
                    intent.putExtra("ARG_USER_ID", model.id)
                    if (model.profile_pic != null && model.profile_pic != "null") {
                        intent.putExtra(Constants.ARG_USER_PROFILE_IMAGE, model.profile_pic)
                    }
                    intent.putExtra(Constants.ARG_USER_NAME, model.name)

                    context.startActivity(intent)
                }
            }
        })

    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val txtUsername: UserTextView = view.findViewById(R.id.txtUsername)
        val txtLastMsg: UserTextView = view.findViewById(R.id.txtLastMsg)
        val txtTime: UserTextView = view.findViewById(R.id.txtTime)
        val txtUnreadMsgCount: UserTextView = view.findViewById(R.id.txt_unread_msg_count)
        val ivChatUser: CircleImageView = view.findViewById(R.id.ivChatUser)
    }

    fun getLongTime(date: String):Long{
        var sourceFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        sourceFormat.timeZone = TimeZone.getTimeZone("UTC")
        val f1 = SimpleDateFormat("MM-dd-yyyy HH:mm", Locale.getDefault())
        f1.timeZone = TimeZone.getDefault()

        var dateTime = sourceFormat.parse(date)
        var timestamp = f1.format(dateTime.time)
        return f1.parse(timestamp)!!.time
    }
}
