/*
 * Looks up the views of one user row from item_users_list once, so BlockedUserListAdapter can set
 * the name, circular avatar, follower count and option label, and show or hide the remove and
 * cancel icons.
 */
package com.app.arteills.adapter

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.app.arteills.R
import com.app.arteills.uc.UserTextView

import de.hdodenhof.circleimageview.CircleImageView

class BlockedUserListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tv_friends_name: UserTextView = itemView.findViewById(R.id.tv_friends_name)
    val iv_friends_profile: CircleImageView = itemView.findViewById(R.id.iv_friends_profile)
    val tv_friends_count: UserTextView = itemView.findViewById(R.id.tv_friends_count)
    val tv_friends_option: UserTextView = itemView.findViewById(R.id.tv_friends_option)
    val img_remove_friend: ImageView = itemView.findViewById(R.id.img_remove_friend)
    val img_cancel_friend: ImageView = itemView.findViewById(R.id.img_cancel_friend)

}
