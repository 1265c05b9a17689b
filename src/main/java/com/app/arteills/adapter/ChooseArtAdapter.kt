/*
 * Shows a list of ArtData as rows for picking an artwork to pair with one frame, filling each
 * row's title, category, gallery, poster and owner avatar, with Glide loading the images. Tapping
 * a row opens NewFrameItActivity with the frame id and image given to the constructor, plus the
 * chosen art's image, id and owner details. Tapping the avatar opens the owner's profile screen
 * instead. The report handler posts the art id with the stored bearer token, and shares mDialog
 * with its callbacks. On a 401 it clears the stored session and sends the user to login.
 */
package com.app.arteills.adapter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.app.arteills.R
import com.app.arteills.activities.LoginActivity
import com.app.arteills.activities.NewFrameItActivity
import com.app.arteills.activities.ProfileForBlockedFollowFollowersActivity
import com.app.arteills.model.ArtData
import com.app.arteills.model.ArtResData
import com.app.arteills.model.AuthData
import com.app.arteills.utils.Constants
import com.app.arteills.utils.Pref
import com.app.mia.utils.Utils
import com.app.mia.utils.fromErrorBody
import com.app.mia.webservices.APIHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.facebook.login.LoginManager
import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * frame_id and frame_image are passed unchanged into every row-tap intent. context inflates rows,
 * drives Glide and reads prefs, and the 401 logout path casts it to Activity.
 */
class ChooseArtAdapter(
    val items: ArrayList<ArtData>,
    private val context: Context,
    val from: String,
    val frame_id: Int,
    val frame_image: String?
) : RecyclerView.Adapter<ChooseArtViewHolder>() {

    /**
     * Set by reportToAdminAPI and dismissed by whichever callback runs; a second report replaces
     * the reference.
     */
    var mDialog: Dialog? = null
    /**
     * Poster options: cover_bg shows while loading and on error, and results are disk-cached.
     */
    var options = RequestOptions()
        .centerCrop()
        .placeholder(R.drawable.cover_bg)
        .error(R.drawable.cover_bg)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .priority(Priority.HIGH)

    /**
     * Avatar options, matching the poster options except that the profile drawable is the
     * placeholder and error image.
     */
    var options2 = RequestOptions()
        .centerCrop()
        .placeholder(R.drawable.profile)
        .error(R.drawable.profile)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .priority(Priority.HIGH)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChooseArtViewHolder {
        // Inflated without attaching, because RecyclerView attaches the row itself.
        return ChooseArtViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_art_book_list,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ChooseArtViewHolder, position: Int) {
        holder.tvTitleArt.text = items[position]!!.title
        // Falls back to the plain category string when categoryData is null or its name is empty.
        // A name "Oil" shows "Oil", while an empty name shows category.
        if (items[position]!!.categoryData != null) {
            if (!items[position]!!.categoryData!!.name.equals("")) {
                holder.tvTitleArtCategory.text = items[position]!!.categoryData!!.name
            } else {
                holder.tvTitleArtCategory.text = items[position]!!.category
            }
        } else {
            holder.tvTitleArtCategory.text = items[position]!!.category
        }
        holder.tvTitleArtGallery.text = items[position]!!.art_gallery
        if (items[position]!!.user_id.equals("${Pref.getValue(context, Constants.PREF_USERID, "")}", true)) {
            holder.iv_art_book_report.visibility = View.GONE
        } else {
            holder.iv_art_book_report.visibility = View.GONE
        }

        // "my" in any case hides the avatar frame. Both branches set visibility because a holder
        // may keep state from an earlier bind.
        if (from.equals("my", true))
            holder.fl_art_user_profile.visibility = View.GONE
        else
            holder.fl_art_user_profile.visibility = View.VISIBLE

        // Load errors are caught and logged so one bad image does not stop the rest of the row
        // from binding.
        try {
            Glide.with(context).load(items[position]!!.image).apply(options.centerCrop())
                .into(holder.ivArtPoster)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // The string template turns a null userdata or profile_pic into text, so Glide gets a
            // non-null model; a failed load shows the profile drawable set in options2.
            Glide.with(context).load("${items[position]!!.userdata?.profile_pic}")
                .apply(options2.centerCrop())
                .into(holder.ivArtUserProfile)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        holder.fl_art_user_profile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                var intent =
                    Intent(context, ProfileForBlockedFollowFollowersActivity::class.java)
                // The profile screen receives the whole userdata object, with fixed "from" and
                // "listType" markers.
                intent.putExtra("userData", items[position]!!.userdata)
                intent.putExtra("from", "artLis")
                intent.putExtra("listType", "profile")
                context.startActivity(intent)
            }
        })

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(context, NewFrameItActivity::class.java).putExtra(
                    "frame_id", frame_id
                ).putExtra("isFrom", false)
                intent.putExtra("frame_image", frame_image)
                intent.putExtra("art_image", items[position]!!.image)
                intent.putExtra("art_id", items[position]!!.id)
                // With userdata null, user_id, name and profile_pic are put as null extras.
                intent.putExtra("user_id", items[position]!!.userdata?.id)
                intent.putExtra("name", items[position]!!.userdata?.name)
                intent.putExtra("profile_pic", items[position]!!.userdata?.profile_pic)
                context.startActivity(intent)
            }
        })

        holder.iv_art_book_report.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The position captured at bind time selects which art is reported.
                reportToAdminAPI(position)
            }
        })
    }

    override fun getItemCount(): Int {
        return items.size
    }

    private fun ReportToAdmin(position: Int): HashMap<String, String> {
        val params = HashMap<String, String>()
        // Concatenating with "" turns the id into text, so id 42 becomes "art_id" = "42".
        params["art_id"] = "" + items[position]!!.id
        return params
    }

    private fun reportToAdminAPI(position: Int) {

        // Created before the request is enqueued so that both callbacks can dismiss it.
        mDialog = Utils.fcreateDialog(context)

        // The stored token gets the "Bearer " prefix; with no stored token the header is "Bearer "
        // alone.
        APIHandler.getApiService().reportToAdminApi(
            ReportToAdmin(position),
            "Bearer " + Pref.getValue(context, Constants.PREF_TOKEN, "")
        )
            .enqueue(object : Callback<AuthData?> {
                override fun onResponse(call: Call<AuthData?>, response: Response<AuthData?>) {
                    mDialog?.let { if (it.isShowing) it.dismiss() }
                    // Success needs both a body and status_code 200. Any other body status falls
                    // through to the generic handling below.
                    if (response.body() != null && response.body()!!.status_code == 200) {
                        Toast.makeText(context, response.body()!!.message, Toast.LENGTH_SHORT)
                            .show()
                    } else if (response.errorBody() != null && response.code() == 401) {

                        Toast.makeText(context, "Token has expired", Toast.LENGTH_SHORT).show()
                        // Stored prefs, cookies and any Facebook session are cleared before the
                        // login screen opens.
                        Pref.clearAll(context)
                        CookieSyncManager.createInstance(context)
                        CookieManager.getInstance().removeSessionCookie()
                        if (LoginManager.getInstance() != null) {
                            LoginManager.getInstance().logOut()
                        }

                        val intent = Intent(context, LoginActivity::class.java)
                        context.startActivity(intent)
                        // finishAffinity closes every activity in the task so Back cannot return
                        // to logged-in screens.
                        ActivityCompat.finishAffinity((context as Activity?)!!)

                    } else {
                        if (response.errorBody() != null) {
                            val gson = Gson()
                            // The error body is parsed as ArtResData. A null result or missing
                            // message shows the generic text.
                            val data: ArtResData? = gson.fromErrorBody(
                                response,
                                ArtResData::class.java
                            )
                            Toast.makeText(context, data?.message ?: "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(
                                context,
                                "Something is wrong, please try again",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                // Network or conversion failures land here and also dismiss the dialog.
                override fun onFailure(call: Call<AuthData?>, t: Throwable) {
                    mDialog?.let { if (it.isShowing) it.dismiss() }
                    t.printStackTrace()
                    Toast.makeText(context, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                }
            })
    }

    override fun getItemViewType(position: Int): Int {
        // Each position becomes its own view type, so RecyclerView only recycles a holder into the
        // same position.
        return position
    }
}
