/*
 * Looks up each view of one art card from item_art_book_list once, so ArtListAdapter can bind the
 * titles, images, report icon and avatar frame without calling findViewById again.
 */
package com.app.arteills.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.app.arteills.R
import com.app.arteills.uc.UserTextView

import de.hdodenhof.circleimageview.CircleImageView

class ArtViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tvTitleArt: UserTextView = itemView.findViewById(R.id.tv_title_art)
    val tvTitleArtCategory: UserTextView = itemView.findViewById(R.id.tv_title_art_category)
    val tvTitleArtGallery: UserTextView = itemView.findViewById(R.id.tv_title_art_gallery)
    val ivArtPoster: ImageView = itemView.findViewById(R.id.iv_art_book_poster)
    val ivArtUserProfile: CircleImageView = itemView.findViewById(R.id.iv_art_user_profile)
    val ll_main: LinearLayout = itemView.findViewById(R.id.ll_main)
    val iv_art_book_report: ImageView = itemView.findViewById(R.id.iv_art_book_report)
    /**
     * Frame around the owner avatar; the adapter toggles its visibility and uses it as the tap
     * target that opens the profile.
     */
    val fl_art_user_profile : FrameLayout = itemView.findViewById(R.id.fl_art_user_profile)

}
