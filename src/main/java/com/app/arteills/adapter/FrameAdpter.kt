/*
 * Binds frame entries into RecyclerView rows, loading each image through Glide with a shared
 * placeholder and error drawable plus full disk caching, and showing the entry's name. Tapping a
 * row copies the drawable currently in that row into the companion's static field, then opens
 * ChooseArtActivity with the frame's id and image as extras.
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
import com.app.arteills.activities.ChooseArtActivity
import com.app.arteills.model.GetFrameModel
import com.app.arteills.uc.UserTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class FrameAdpter(val items: ArrayList<GetFrameModel.Data>,
                  private val context: Context,

) : RecyclerView.Adapter<FrameAdpter.ViewHolder>() {

    /**
     * Shared by every row: art_bg shows while loading and on failure, and both decoded and source
     * data are kept in Glide's disk cache.
     */
    var options: RequestOptions? = RequestOptions()
        .placeholder(R.drawable.art_bg)
        .error(R.drawable.art_bg)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .priority(Priority.HIGH)


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val imgFrame: ImageView = view.findViewById(R.id.imgFrame)
        val textFrame: UserTextView = view.findViewById(R.id.textFrame)
    }

    override fun getItemCount(): Int {
        return items.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false so the parent supplies layout params while RecyclerView attaches
        // the row itself.
        val view = LayoutInflater.from(context).inflate(com.app.arteills.R.layout.item_frame, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        Glide.with(context).load(items[position].image).apply(options!!).into(holder.imgFrame)
        holder.textFrame.text=items[position].name

        // position is the value at bind time, captured by the listener.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Whatever the ImageView shows at tap time, which may still be the art_bg
                // placeholder if loading hasn't finished.
                myDrawable= holder.imgFrame.drawable
                context.startActivity(
                    Intent(
                        context,
                        ChooseArtActivity::class.java
                    ).putExtra("frame_id",items[position].id).putExtra("frame_image",items[position].image)
                )
            }
        })

    }
    /**
     * Each position is its own view type, so holders are only reused for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    companion object {
        /**
         * Static, so the drawable stays reachable after the adapter is gone.
         */
        var myDrawable: Drawable? = null

    }

}
