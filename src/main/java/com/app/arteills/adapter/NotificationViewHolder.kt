/*
 * Holds the views of one notification row for a RecyclerView adapter, finding each by id once when
 * the holder is built so that later binds can reuse these references instead of searching the row
 * again.
 */
package com.app.arteills.adapter

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.app.arteills.R
import com.app.arteills.uc.UserTextView

import de.hdodenhof.circleimageview.CircleImageView

class NotificationViewHolder(view: View): RecyclerView.ViewHolder(view) {
    /**
     * If the inflated row lacks this id, the non-null cast throws while the holder is being built.
     */
    val img_cancel_notification: ImageView = view.findViewById(R.id.img_cancel_notification) as ImageView
    val tv_notifications_name: UserTextView = view.findViewById(R.id.tv_notifications_name) as UserTextView
    val tv_notifications_msg: UserTextView = view.findViewById(R.id.tv_notifications_msg) as UserTextView
    val tv_notifications_date: UserTextView = view.findViewById(R.id.tv_notifications_date) as UserTextView
    val iv_notifications_profile: CircleImageView = view.findViewById(R.id.iv_notifications_profile) as CircleImageView
}
