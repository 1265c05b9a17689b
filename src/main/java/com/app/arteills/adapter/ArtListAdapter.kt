/*
 * Shows ArtData items as cards and sends taps on them to other screens or to a reporting callback.
 * Each bind fills the title, a category label and the gallery name, and loads the poster and owner
 * avatar through Glide with the two shared RequestOptions. The from value and the user id stored
 * in Pref decide which controls appear. The card opens ArtDetailActivity, the avatar opens
 * ProfileForBlockedFollowFollowersActivity, and the report icon opens a bottom dialog whose submit
 * button passes the note and item id to the reportToAdmin object given to the constructor.
 */
package com.app.arteills.adapter

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.recyclerview.widget.RecyclerView

import com.app.arteills.R
import com.app.arteills.activities.ArtDetailActivity
import com.app.arteills.activities.MainActivity
import com.app.arteills.activities.ProfileForBlockedFollowFollowersActivity
import com.app.arteills.model.ArtData
import com.app.arteills.uc.UserEditText
import com.app.arteills.uc.UserTextView
import com.app.arteills.utils.Constants
import com.app.arteills.utils.Pref
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class ArtListAdapter(
    val items: ArrayList<ArtData>,
    private val context: Context,
    val from: String,
    val rep: ArtListAdapter.reportToAdmin
) : RecyclerView.Adapter<ArtViewHolder>() {
    var mDialog: Dialog? = null
    /**
     * Holds the report dialog that SocialUserType built most recently; its button listeners
     * dismiss it through this field.
     */
    var removeDialog: Dialog? = null
    /**
     * Poster requests show cover_bg while loading and on failure, and cache both the original and
     * the transformed image on disk.
     */
    var options: RequestOptions? = RequestOptions().centerCrop()
        .placeholder(R.drawable.cover_bg)
        .error(R.drawable.cover_bg)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .priority(Priority.HIGH)

    /**
     * Avatar requests use the same settings, with the profile drawable as placeholder and error
     * image.
     */
    var options2: RequestOptions? = RequestOptions().centerCrop()
        .placeholder(R.drawable.profile)
        .error(R.drawable.profile)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .priority(Priority.HIGH)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArtViewHolder {
        return ArtViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_art_book_list, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ArtViewHolder, position: Int) {
        holder.tvTitleArt.text = items[position].title
        // Prefers the name from the nested category object; a null object or an empty name falls
        // back to the plain category field.
        if (items[position].categoryData != null && items[position].categoryData?.name != "") {
            holder.tvTitleArtCategory.text = items[position].categoryData?.name
        } else {
            holder.tvTitleArtCategory.text = items[position].category
        }
        holder.tvTitleArtGallery.text = items[position].art_gallery

        // A case-insensitive match with the logged-in user id from Pref hides the report icon on
        // the user's own art.
        if (items[position].user_id.equals(
                Pref.getValue(
                    context,
                    Constants.PREF_USERID,
                    ""
                ).toString(), true
            )
        ) {
            holder.iv_art_book_report.visibility = View.GONE
        } else {
            holder.iv_art_book_report.visibility = View.VISIBLE
        }
        // When from is "my" in any case, the owner avatar frame is hidden.
        if (from.equals(
                "my",
                true
            )
        ) {
            holder.fl_art_user_profile.visibility = View.GONE
        } else {
            holder.fl_art_user_profile.visibility = View.VISIBLE
        }
        // Errors thrown while starting the load are only logged, so the rest of the row still
        // binds.
        try {
            Glide.with(context).load(items[position].image)
                .apply(options!!.centerCrop())
                .into(holder.ivArtPoster)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        try {
            // With no userdata, toString() on the null value passes the text "null" to Glide.
            Glide.with(context).load(items[position].userdata?.profile_pic.toString())
                .apply(options2!!.centerCrop())
                .into(holder.ivArtUserProfile)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }


        // Opens the owner's profile, passing the userdata object with fixed from and listType
        // markers.
        holder.fl_art_user_profile.setOnClickListener {
            val intent = Intent(context, ProfileForBlockedFollowFollowersActivity::class.java)
            intent.putExtra("userData", items[position].userdata)
            intent.putExtra("from", "artLis")
            intent.putExtra("listType", "profile")
            context.startActivity(intent)
        }
        // Sets the static MainActivity.isDetails flag, then opens the detail screen with the whole
        // ArtData and this adapter's from value.
        holder.itemView.setOnClickListener {
            MainActivity.isDetails = 1
            val intent = Intent(context, ArtDetailActivity::class.java)
            intent.putExtra("artData", items[position])
            intent.putExtra("from", from)
            context.startActivity(intent)
        }

        holder.iv_art_book_report.setOnClickListener {
            SocialUserType(position)
        }

    }

    /**
     * Builds a new report dialog on each call, full width and anchored to the bottom; back press
     * or an outside tap closes it, and the keyboard stays hidden when it opens.
     */
    private fun SocialUserType(position: Int) {
        removeDialog = Dialog(context, R.style.DialogSlideAnim)
        removeDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        removeDialog!!.setContentView(R.layout.dialog_report)
        removeDialog!!.setCanceledOnTouchOutside(true)
        removeDialog!!.setCancelable(true)
        removeDialog!!.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        removeDialog!!.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        removeDialog!!.window?.setGravity(Gravity.BOTTOM)
        removeDialog!!.window?.setBackgroundDrawableResource(R.color.transparent)

        val tvUserOptionNote = removeDialog!!.findViewById(R.id.tv_user_resion) as UserEditText
        val tvUserOptionCancel = removeDialog!!.findViewById(R.id.tv_user_option_cancel) as UserTextView
        val tvUserOptionRemove = removeDialog!!.findViewById(R.id.tv_user_option_remove) as UserTextView
        tvUserOptionCancel.setOnClickListener {
            removeDialog!!.dismiss()
        }
        // Sends the note text and the item id converted with toInt() to the reportToAdmin
        // callback, then closes the dialog.
        tvUserOptionRemove.setOnClickListener {
            rep.report(tvUserOptionNote.text.toString(), items[position].id.toInt())
            removeDialog!!.dismiss()
        }
        removeDialog!!.show()

    }

    /**
     * Each position is its own view type, so a holder is reused only for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return items.size
    }
    /**
     * Implemented by the host to receive the report note and the id of the reported item.
     */
    interface reportToAdmin{
        fun report(des:String,itemId:Int)
    }
}
