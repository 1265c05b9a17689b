/*
 * Loads a list of art items for the current user from the API and shows them in the rv_chooseart
 * list. It forwards frame_id and frame_image from the launching intent to ChooseArtAdapter. The
 * request sends the stored token and shows a progress dialog, which both callbacks dismiss. An
 * empty or unusable result shows the no_art_yet message instead of the list. An HTTP 401 wipes
 * local session state and sends the user back to LoginActivity.
 */
package com.app.arteills.activities

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.Toast

import com.app.arteills.R
import com.app.arteills.adapter.ChooseArtAdapter
import com.app.arteills.model.ArtData
import com.app.arteills.model.ArtListResData
import com.app.arteills.model.ArtResData
import com.app.arteills.utils.Constants
import com.app.arteills.utils.Pref
import com.app.arteills.utils.UtilityActivity
import com.app.mia.utils.Utils
import com.app.mia.utils.fromErrorBody
import com.app.mia.webservices.APIHandler
import com.facebook.login.LoginManager
import com.google.gson.Gson

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_choose_art.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChooseArtActivity : UtilityActivity() {
    var artListAdapter: ChooseArtAdapter? = null
    var mDialog: Dialog? = null
/**
 * Starts as an empty list so it is non-null before the request returns; a successful response
 * replaces it with the server's list.
 */
var usersArtListData: ArrayList<ArtData>?  = ArrayList<ArtData>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_art)
        // Runs after setContentView because the callbacks update views from this layout; the id 0
        // is sent as the string "0".
        getUserArtListAPI(0)
        iv_notifications_back.setOnClickListener {
            onBackPressed()
        }
    }

    private fun getUserArtListAPI(id:Int) {
        // Stored in a field so both onResponse and onFailure can dismiss it; each call creates a
        // new dialog.
        mDialog = Utils.fcreateDialog(this@ChooseArtActivity)
        val apiService = APIHandler.getApiService()
        // The token saved in Pref goes in the Authorization value after the "Bearer " prefix.
        apiService.GetUserArtListApi(
            "Bearer " + Pref.getValue(
                this@ChooseArtActivity,
                Constants.PREF_TOKEN,
                ""
            ),id.toString()
        ).enqueue(object :
            Callback<ArtListResData> {
            override fun onResponse(
                call: Call<ArtListResData>,
                response: Response<ArtListResData>
            ) {

                if (mDialog != null) mDialog!!.dismiss()
                val data = response.body()
                // Retrofit gives a body only for 2xx responses, so a 2xx reply whose own
                // status_code is not 200 skips this branch and, having no errorBody, ends in the
                // final else below.
                if (data != null && data.status_code == 200) {
                    if (data.data.size>0) {
                        tv_arts_emptys.visibility = View.GONE
                        rv_chooseart.visibility = View.VISIBLE
                        usersArtListData = data.data

                        // The mode string "other" and the two frame extras go to each row, so this
                        // screen must be started with frame_id and frame_image in its extras.
                        artListAdapter = ChooseArtAdapter(usersArtListData!!,this@ChooseArtActivity,"other",intent!!.extras!!.getInt("frame_id"),intent!!.extras!!.getString("frame_image"))
                        rv_chooseart.adapter = artListAdapter

                    }else {
                        tv_arts_emptys.visibility = View.VISIBLE
                        tv_arts_emptys.text = resources.getString(R.string.no_art_yet)
                        rv_chooseart.visibility = View.GONE
                    }
                }else{
                    // A 401 counts as an expired session: all prefs and session cookies are
                    // cleared and Facebook is logged out before login opens.
                    if (response.errorBody() != null && response.code() == 401){
                        Toast.makeText(this@ChooseArtActivity ,"Token has expired", Toast.LENGTH_SHORT).show()
                        Pref.clearAll(this@ChooseArtActivity)
                        CookieSyncManager.createInstance(
                            this@ChooseArtActivity
                        )
                        val cookieManager = CookieManager.getInstance()
                        cookieManager.removeSessionCookie()
                        if (LoginManager.getInstance() != null) {
                            LoginManager.getInstance().logOut()
                        }
                        startActivity(Intent(this@ChooseArtActivity , LoginActivity::class.java))
                        // finishAffinity closes every activity in this task, so Back cannot return
                        // to screens that used the old token.
                        finishAffinity()
                    }else if (response.errorBody() != null){
                        // Other HTTP errors are read as ArtResData to show the server's message,
                        // with a fixed text when that is missing.
                        val Reset = Gson().fromErrorBody(response, ArtResData::class.java)
                        Toast.makeText(this@ChooseArtActivity, "" + (Reset?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT)
                            .show()
                    }else{
                        tv_arts_emptys.visibility = View.VISIBLE
                        tv_arts_emptys.text = resources.getString(R.string.no_art_yet)
                        rv_chooseart.visibility = View.GONE
                    }
                }
            }

            override fun onFailure(
                call: Call<ArtListResData>,
                t: Throwable
            ) {
                if (mDialog != null) mDialog!!.dismiss()
                t.printStackTrace()
                Toast.makeText(this@ChooseArtActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
            }
        })
    }


}
