/*
 * Lists users for a given listType and passes taps to an OnBlockedUserClick listener. Name, avatar
 * and the Unblock label are filled in only when listType is "blocked" in any case. For other
 * values the row keeps its layout contents, but both click listeners are still attached. Tapping
 * the option label calls onBlockedData with that row's user, and tapping the row calls
 * onBlockedUserClickListener.
 */
package com.app.arteills.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.app.arteills.R
import com.app.arteills.model.BlockedUserData
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class BlockedUserListAdapter(
    val items: ArrayList<BlockedUserData>,
    val listType:String,
    private val context: Context,
    var blockedUserClick: OnBlockedUserClick
) : RecyclerView.Adapter<BlockedUserListViewHolder>() {

    /**
     * Avatar requests show the profile drawable while loading and on failure; each bind applies
     * circleCrop to them.
     */
    var options1: RequestOptions? = RequestOptions().centerCrop()
        .placeholder(R.drawable.profile)
        .error(R.drawable.profile)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .priority(Priority.HIGH)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlockedUserListViewHolder {
        return BlockedUserListViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_users_list, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: BlockedUserListViewHolder, position: Int) {

    if (listType.equals("blocked",true)){
        holder.tv_friends_name.text = items[position].name
        holder.tv_friends_option.text = "Unblock"
        // The follower count gets a fixed text here and is then hidden below.
        holder.tv_friends_count.text = "0 Followers"
        try {
            Glide.with(context).load(items[position].profile_pic)
                .apply(options1!!.circleCrop())
                .into(holder.iv_friends_profile)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


        holder.tv_friends_option.setOnClickListener {
            blockedUserClick.onBlockedData(items[position])
        }

        // Blocked rows hide the remove, cancel and count views and show only the Unblock option.
        if (listType.equals("blocked",true)) {
            holder.img_remove_friend.visibility = View.GONE
            holder.img_cancel_friend.visibility = View.GONE
            holder.tv_friends_count.visibility = View.GONE
            holder.tv_friends_option.visibility = View.VISIBLE

        }
        // Asks for a full rebind, then tells the listener which user was tapped.
        holder.itemView.setOnClickListener {
            notifyDataSetChanged()
            blockedUserClick.onBlockedUserClickListener(items[position])
        }
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }
    interface OnBlockedUserClick{
        fun onBlockedData( items: BlockedUserData)
        fun onBlockedUserClickListener( items: BlockedUserData)
    }
}
