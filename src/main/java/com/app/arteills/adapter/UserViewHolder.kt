/*
 * Holds the views of one friend row for a RecyclerView adapter, finding each by id once at
 * construction so that later binds only read these fields.
 */
package com.app.arteills.adapter

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.app.arteills.R
import com.app.arteills.uc.UserTextView

import de.hdodenhof.circleimageview.CircleImageView

class UserViewHolder(view: View): RecyclerView.ViewHolder(view) {
    /**
     * The row layout must contain all six ids with these view types, or a cast throws when the
     * holder is created.
     */
    val tv_friends_name: UserTextView = view.findViewById(R.id.tv_friends_name) as UserTextView
    val iv_friends_profile: CircleImageView = view.findViewById(R.id.iv_friends_profile) as CircleImageView
    val tv_friends_count: UserTextView = view.findViewById(R.id.tv_friends_count) as UserTextView
    val tv_friends_option: UserTextView = view.findViewById(R.id.tv_friends_option) as UserTextView
    val img_remove_friend: ImageView = view.findViewById(R.id.img_remove_friend) as ImageView
    val img_cancel_friend: ImageView = view.findViewById(R.id.img_cancel_friend) as ImageView
}
