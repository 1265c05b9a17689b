/*
 * Shows a list of frames, each row loading the frame image with Glide and showing its name.
 * Tapping a row stores the image currently shown in that row in the companion field, then opens
 * NewFrameItActivity with the constructor's art and user values plus the tapped frame's id and
 * image. The field is set before startActivity, so the next screen can read it.
 */
package com.app.arteills.adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.app.arteills.R
import com.app.arteills.activities.NewFrameItActivity
import com.app.arteills.model.GetFrameModel
import com.app.arteills.uc.UserTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class ChooseFrameAdpter(
    val items: ArrayList<GetFrameModel.Data>,
    private val context: Context,
    val art_id: String?,
    val art_image: String?,
    val user_id: String?,
    val name: String?,
    val profile_pic: String?,
) : RecyclerView.Adapter<ChooseFrameAdpter.ViewHolder>() {


    /**
     * Shared by every row: art_bg is shown while loading and on failure, and Glide uses the all
     * disk cache strategy at high priority.
     */
    var options = RequestOptions()

        .placeholder(R.drawable.art_bg)
        .error(R.drawable.art_bg)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .priority(Priority.HIGH)

    /**
     * Because it sits in the companion, the drawable is shared by every instance of this adapter
     * and holds only the latest tap.
     */
    companion object {
        // Drawable of the last tapped frame, kept for the next screen
        var myDrawable: Drawable? = null
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ChooseFrameAdpter.ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_frame,
                parent,
                false
            )
        )
    }

    /**
     * Each bind sets a new click listener, so a tap reads the item at the position the holder was
     * last bound to.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Glide.with(context).load(items[position]!!.image).apply(options).into(holder.imgFrame)
        holder.textFrame.text = items[position]!!.name

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This is whatever the view shows at tap time, so it can still be the art_bg
                // placeholder if the load has not finished.
                var myDrawable = holder.imgFrame.getDrawable()
                // The class-qualified name is needed to write the companion field, because the
                // local variable above shadows it.
                ChooseFrameAdpter.myDrawable = myDrawable
                context.startActivity(
                    Intent(context, NewFrameItActivity::class.java).putExtra(
                        "art_image",
                        art_image
                    ).putExtra(
                        "isFrom",
                        true
                    ).putExtra(
                        "frame_id", items!![position]!!.id
                    ).putExtra(
                        "art_id", art_id
                    ).putExtra(
                        "frame_image", items!![position]!!.image
                    ).putExtra(
                        "user_id", user_id
                    ).putExtra(
                        "name", name
                    ).putExtra("profile_pic", profile_pic)
                )
            }
        })
    }

    /**
     * Each position gets its own view type, so a recycled holder is reused only for the same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgFrame: ImageView = itemView.findViewById(R.id.imgFrame)
        val textFrame: UserTextView = itemView.findViewById(R.id.textFrame)
    }

}
