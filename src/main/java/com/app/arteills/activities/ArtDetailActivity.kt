/*
 * Shows one artwork's details and lets the viewer act on it. The art arrives as the parcelable
 * "artData" extra, with an optional "from" extra. init reads the extras, sets shared-element
 * names, wires the click handlers and calls renderArtDetail. renderArtDetail fills the views and
 * shows owner controls (edit, delete) or the report button. An edit round-trip through
 * AddEditArtActivity replaces artData and re-renders it. The delete and report requests share
 * mDialog, send a bearer token, and on a 401 both clear the stored login and restart at
 * LoginActivity.
 */
package com.app.arteills.activities

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import com.app.arteills.R
import com.app.arteills.model.ArtData
import com.app.arteills.model.ArtResData
import com.app.arteills.model.AuthData
import com.app.arteills.uc.UserEditText
import com.app.arteills.uc.UserTextView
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
import kotlinx.android.synthetic.main.activity_art_detail.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every render and click handler reads artData with !!, so the launching intent must supply
 * "artData" before init renders, or a NullPointerException follows.
 */
class ArtDetailActivity : AppCompatActivity() {

    var artData: ArtData? = null
    /**
     * Set once an edit result comes back, so the back button can report "edited" to the caller
     * instead of finishing silently.
     */
    var is_edit: Boolean = false
    /**
     * Progress dialog shared by the delete and report requests; each request overwrites it, and
     * its callbacks dismiss whatever dialog is stored here at that moment.
     */
    var mDialog: Dialog? = null
    /**
     * Launch source: the value "my", compared ignoring case, hides the owner profile and the frame
     * option in init; the empty default shows them.
     */
    var from : String? = ""
    /**
     * Report sheet built by SocialUserType, kept in a field so its own buttons can dismiss it.
     */
    var removeDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_art_detail)
        init()
    }

    /**
     * Only edit results with RESULT_OK and non-null data matter here: artData becomes the edited
     * copy and the view is redrawn, while a cancelled edit leaves both unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constants.REQUEST_FOR_EDIT_ART) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    is_edit = true
                    artData = data.getParcelableExtra<ArtData>("artData")
                    renderArtDetail()
                }
            }
        }
    }

    fun init() {
        // Both extras are optional; a missing key keeps the field default (null artData, empty
        // from).
        val extra = intent.extras
        if (extra != null) {
            if (extra.containsKey("artData")) {
                artData = intent.getParcelableExtra<ArtData>("artData")
            }
            if (extra.containsKey("from")) {
                from = intent.getStringExtra("from")
            }
        }

        // These names match the companion constants, so a screen that starts this one with the
        // same names can animate these four views across.
        ViewCompat.setTransitionName(iv_art_detail_coverpic, VIEW_NAME_HEADER_IMAGE)
        ViewCompat.setTransitionName(tv_art_detail_title, VIEW_NAME_HEADER_TITLE)
        ViewCompat.setTransitionName(tv_art_detail_category, VIEW_NAME_HEADER_CATEGORY)
        ViewCompat.setTransitionName(iv_art_detail_profile, VIEW_NAME_HEADER_PROFILE)

        if (from.equals("my", true)) {
            fl_art_detail_profile.visibility = View.GONE
            ll_frame.visibility = View.GONE
        } else {
            fl_art_detail_profile.visibility = View.VISIBLE
            ll_frame.visibility = View.VISIBLE
        }

        // The frame screen gets the image, user and art ids, plus the owner's name and picture,
        // which are null when userdata is absent.
        ll_frame.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@ArtDetailActivity,ChooseFrameActivity::class.java)
                    .putExtra("art_image",artData!!.image)
                    .putExtra("user_id",artData!!.user_id)
                    .putExtra("art_id",artData!!.id)
                    .putExtra("name",artData!!.userdata?.name)
                    .putExtra("profile_pic",artData!!.userdata?.profile_pic))
            }

        })

        // Rendering happens here, and renderArtDetail is what sets the visibility of the delete
        // and edit buttons wired below.
        renderArtDetail()
        iv_art_detail_back.setOnClickListener {
            if (is_edit) {
                val data = Intent()
                data.putExtra("action", "edited")
                setResult(RESULT_OK, data)
                finish()
            } else {
                finish()
            }
        }
        iv_art_detail_delete.setOnClickListener(DeleteArtClickListener(this))
        iv_art_detail_edit.setOnClickListener {
            val intent = Intent(this, AddEditArtActivity::class.java)
            intent.putExtra("artData", artData)
            intent.putExtra("is_edit", true)
            // The request code is what onActivityResult checks before accepting the edited art.
            startActivityForResult(intent, Constants.REQUEST_FOR_EDIT_ART)
        }
    }

    fun renderArtDetail() {
        tv_art_detail_title.text = artData!!.title
        // The nested category name is preferred, with the plain category field as fallback; e.g.
        // categoryData with name "" shows artData.category instead.
        if (artData!!.categoryData != null && !artData!!.categoryData!!.name.equals("")) {
            tv_art_detail_category.text = artData!!.categoryData!!.name
        } else {
            tv_art_detail_category.text = artData!!.category
        }
        tv_art_detail_art_gallery.text = artData!!.art_gallery
        tv_art_detail_subject.text = artData!!.subject
        // Same fallback rule for size: paintingData.size wins unless paintingData is null or its
        // size is empty.
        if (artData!!.paintingData != null && !artData!!.paintingData!!.size.equals("")) {
            tv_art_detail_paiting_size.text = artData!!.paintingData!!.size
        } else {
            tv_art_detail_paiting_size.text = artData!!.size
        }
        tv_art_detail_material.text = artData!!.material
        tv_art_detail_about.text = artData!!.about

        // The same drawable serves as placeholder while loading and as the error image, for both
        // cover and profile.
        val cover = RequestOptions().centerCrop().placeholder(R.drawable.cover_bg).error(R.drawable.cover_bg)
            .diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH)
        // A throw while starting the load is only printed, so rendering goes on to the ownership
        // check below.
        try {
            Glide.with(this).load(artData!!.image).apply(cover.centerCrop())
                .into(iv_art_detail_coverpic)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        val profile = RequestOptions().centerCrop().placeholder(R.drawable.profile).error(R.drawable.profile)
            .diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH)
        try {
            // When userdata or profile_pic is null, toString() passes the literal text "null" to
            // Glide rather than a null model.
            Glide.with(this).load(artData!!.userdata?.profile_pic.toString()).apply(profile.circleCrop())
                .into(iv_art_detail_profile)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Ownership is decided by a case-insensitive match of the art's user_id against the stored
        // user id (default ""). For example, "15" vs "15" shows delete and edit and hides report,
        // while "15" vs "7" does the reverse.
        if (artData!!.user_id.equals(Pref.getValue(this, Constants.PREF_USERID, "").toString(), true)) {
            iv_art_detail_delete.visibility = View.VISIBLE
            iv_art_detail_edit.visibility = View.VISIBLE
            iv_art_book_report.visibility = View.GONE
        } else {
            iv_art_detail_delete.visibility = View.GONE
            iv_art_detail_edit.visibility = View.GONE
            iv_art_book_report.visibility = View.VISIBLE
        }

        // The listener is set again on every render. The art id is parsed to Int here, so a
        // non-numeric id throws NumberFormatException on tap.
        iv_art_book_report.setOnClickListener {
            SocialUserType(Integer.parseInt(artData!!.id))

        }
    }

    /**
     * Internal, so other code in the module can start the deletion. It shows the progress dialog,
     * then sends the art id as text with the stored token as a bearer header.
     */
    internal fun deleteArtAPI() {
        mDialog = Utils.fcreateDialog(this)
        APIHandler.getApiService().DeleteArtApi("" + artData!!.id,"Bearer " + Pref.getValue(this, Constants.PREF_TOKEN, ""))
            .enqueue(object : Callback<ArtResData> {
                override fun onResponse(call: Call<ArtResData>, response: Response<ArtResData>) {
                    if (mDialog != null) {
                        mDialog!!.dismiss()
                    }
                    if (response.body() != null) {
                        // Only a body whose status_code is 200 counts as success. It resets
                        // MainActivity.isDetails to 0, hands back art_id and "deleted" to the
                        // caller, and returns early so no error branch runs.
                        if (response.body()!!.status_code == 200) {
                            Toast.makeText(this@ArtDetailActivity, "" + response.body()!!.message, Toast.LENGTH_SHORT).show()
                            MainActivity.isDetails = 0
                            val data = Intent()
                            data.putExtra("art_id", "" + artData!!.id)
                            data.putExtra("action", "deleted")
                            setResult(RESULT_OK, data)
                            finish()
                            return
                        }
                    }
                    // 401 means the session ended: stored prefs and session cookies are cleared,
                    // Facebook is logged out, login opens, and finishAffinity closes every
                    // activity in this task affinity.
                    if (response.errorBody() != null && response.code() == 401) {
                        Toast.makeText(this@ArtDetailActivity, "Token has expired", Toast.LENGTH_SHORT).show()
                        Pref.clearAll(this@ArtDetailActivity)
                        CookieSyncManager.createInstance(this@ArtDetailActivity)
                        val cookieManager = CookieManager.getInstance()
                        cookieManager.removeSessionCookie()
                        if (LoginManager.getInstance() != null) {
                            LoginManager.getInstance().logOut()
                        }

                        val intent = Intent(this@ArtDetailActivity, LoginActivity::class.java)
                        startActivity(intent)
                        ActivityCompat.finishAffinity(this@ArtDetailActivity)
                    } else if (response.errorBody() != null) {
                        val gson = Gson()
                        val loginRes =
                            gson.fromErrorBody(response, ArtResData::class.java)
                        Toast.makeText(this@ArtDetailActivity, "" + (loginRes?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this@ArtDetailActivity,
                            "Something is wrong, please try again",
                            Toast.LENGTH_SHORT).show()
                    }
                }

                // Network or conversion failures only dismiss the dialog and show the generic
                // message; the screen stays open.
                override fun onFailure(call: Call<ArtResData>, t: Throwable) {
                    if (mDialog != null) {
                        mDialog!!.dismiss()
                    }
                    t.printStackTrace()
                    Toast.makeText(this@ArtDetailActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                }
            })
    }


    /**
     * Builds a bottom report sheet with a reason field. The position argument carries the art id
     * parsed in renderArtDetail.
     */
    private fun SocialUserType(position: Int) {
        removeDialog = Dialog(this, R.style.DialogSlideAnim)
        removeDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        removeDialog!!.setContentView(R.layout.dialog_report)
        removeDialog!!.setCanceledOnTouchOutside(true)
        removeDialog!!.setCancelable(true)
        // The sheet opens with the keyboard hidden, full width, anchored at the bottom over a
        // transparent background.
        removeDialog!!.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        removeDialog!!.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        removeDialog!!.window?.setGravity(Gravity.BOTTOM)
        removeDialog!!.window?.setBackgroundDrawableResource(R.color.transparent)

        val tv_cancel = removeDialog!!.findViewById<View>(R.id.tv_user_option_cancel) as UserTextView
        val user_resion = removeDialog!!.findViewById<View>(R.id.tv_user_resion) as UserEditText
        val tv_remove = removeDialog!!.findViewById<View>(R.id.tv_user_option_remove) as UserTextView
        tv_cancel.setOnClickListener {
            removeDialog!!.dismiss()
        }
        // Sends whatever reason was typed, possibly empty, then closes the sheet at once without
        // waiting for the reply.
        tv_remove.setOnClickListener {
            reportToAdminAPI(position,user_resion.text.toString())
            removeDialog!!.dismiss()
        }

        removeDialog!!.show()
    }

    /**
     * Builds the report form fields as strings; e.g. 42 and "spam" give art_id="42" and
     * description="spam".
     */
    private fun ReportToAdmin(position: Int,des: String):HashMap<String,String> {
        val param = HashMap<String, String>()
        param["art_id"] = "" + position
        param["description"] = "" + des
        return param
    }

    /**
     * Follows the delete flow, but success only shows the server message and the screen stays
     * open.
     */
    private fun reportToAdminAPI(position: Int,des: String) {
        mDialog = Utils.fcreateDialog(this)
        APIHandler.getApiService()
            .reportToAdminApi(
                ReportToAdmin(position,des), "Bearer " + Pref.getValue(this, Constants.PREF_TOKEN, "")
            )
            .enqueue(object : Callback<AuthData> {
                override fun onResponse(call: Call<AuthData>, response: Response<AuthData>) {
                    // The isShowing check avoids dismissing a dialog that is already closed.
                    if (mDialog != null && mDialog!!.isShowing) mDialog!!.dismiss()
                    if (response.body() != null) {
                        if (response.body()!!.status_code == 200) {
                            Toast.makeText(this@ArtDetailActivity, response.body()!!.message, Toast.LENGTH_SHORT).show()
                            return
                        }
                    }
                    if (response.errorBody() != null && response.code() == 401) {
                        Toast.makeText(this@ArtDetailActivity, "Token has expired", Toast.LENGTH_SHORT).show()
                        Pref.clearAll(this@ArtDetailActivity)
                        CookieSyncManager.createInstance(this@ArtDetailActivity)
                        val cookieManager = CookieManager.getInstance()
                        cookieManager.removeSessionCookie()
                        if (LoginManager.getInstance() != null) {
                            LoginManager.getInstance().logOut()
                        }

                        val intent = Intent(this@ArtDetailActivity, LoginActivity::class.java)
                        startActivity(intent)
                        ActivityCompat.finishAffinity(this@ArtDetailActivity)
                    } else if (response.errorBody() != null) {
                        // The error body is read with the ArtResData shape to get its message,
                        // falling back to the generic text.
                        val gson = Gson()
                        val loginRes =
                            gson.fromErrorBody(response, ArtResData::class.java)
                        Toast.makeText(this@ArtDetailActivity, "" + (loginRes?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this@ArtDetailActivity,
                            "Something is wrong, please try again",
                            Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(mCall: Call<AuthData>, mExp: Throwable) {
                    if (mDialog != null && mDialog!!.isShowing) mDialog!!.dismiss()
                    mExp.printStackTrace()
                    Toast.makeText(this@ArtDetailActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Transition names used in init for the cover, title, category and profile views.
     */
    companion object {
        val VIEW_NAME_HEADER_IMAGE = "detail:header:image"

        val VIEW_NAME_HEADER_TITLE = "detail:header:title"
        val VIEW_NAME_HEADER_CATEGORY = "detail:header:category"
        val VIEW_NAME_HEADER_PROFILE = "detail:header:profile"
    }

}
