/*
 * Loads the list of frames from the API and shows them in rv_chooseframe through
 * ChooseFrameAdpter. Each row receives the art and user details (art_id, art_image, user_id, name,
 * profile_pic) taken from the launching intent. A progress dialog opens before the request, and
 * every callback path dismisses it. An empty or unusable reply shows a text message instead of the
 * list. An HTTP 401 clears stored prefs, cookies and the Facebook login, then restarts at
 * LoginActivity.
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
import com.app.arteills.adapter.ChooseFrameAdpter
import com.app.arteills.model.ArtResData
import com.app.arteills.model.GetFrameModel
import com.app.arteills.utils.Constants
import com.app.arteills.utils.Pref
import com.app.arteills.utils.UtilityActivity
import com.app.mia.utils.Utils
import com.app.mia.utils.fromErrorBody
import com.app.mia.webservices.APIHandler
import com.facebook.login.LoginManager
import com.google.gson.Gson

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_choose_frame.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChooseFrameActivity : UtilityActivity() {
    var frameListAdapter: ChooseFrameAdpter? = null
    var mDialog: Dialog? = null
    /**
     * Empty until a successful response assigns the server's list; the adapter holds the same list
     * instance.
     */
    var frameListData: ArrayList<GetFrameModel.Data>?  = ArrayList<GetFrameModel.Data>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_frame)
        iv_back.setOnClickListener {
            onBackPressed()
        }
        // Runs after the layout and back listener are set, since the callbacks write to views from
        // activity_choose_frame.
        getFrameListAPI()
    }

    private fun getFrameListAPI() {
        // Kept in a field so either callback can dismiss it; a new dialog is created for each
        // request.
        mDialog = Utils.fcreateDialog(this@ChooseFrameActivity)
        val apiService = APIHandler.getApiService()
        // Only the bearer token read from Pref is sent; this request takes no id.
        apiService.GetFrameListApi(
            "Bearer " + Pref.getValue(
                this@ChooseFrameActivity,
                Constants.PREF_TOKEN,
                ""
            )
        ).enqueue(object :
            Callback<GetFrameModel> {
            override fun onResponse(
                call: Call<GetFrameModel>,
                response: Response<GetFrameModel>
            ) {

                if (mDialog != null) mDialog!!.dismiss()
                val data = response.body()
                // Needs both a parsed body and a status_code of 200 inside it; a 2xx body carrying
                // another code ends in the final else, because a successful response has no
                // errorBody.
                if (data != null && data.status_code == 200) {
                    if (data.data.size>0) {
                        tv_frame_emptys.visibility = View.GONE
                        rv_chooseframe.visibility = View.VISIBLE
                        frameListData = data.data
                        // All five extras are read here, so the launching intent must supply
                        // art_id, art_image, user_id, name and profile_pic.
                        frameListAdapter = ChooseFrameAdpter(frameListData!!,this@ChooseFrameActivity,intent!!.extras!!.getString("art_id"),intent!!.extras!!.getString("art_image"),intent!!.extras!!.getString("user_id"),intent!!.extras!!.getString("name"),intent!!.extras!!.getString("profile_pic"))
                        rv_chooseframe.adapter = frameListAdapter
                    }else {
                        // No frames returned: the list is hidden and the no_art_yet string is
                        // shown.
                        tv_frame_emptys.visibility = View.VISIBLE
                        tv_frame_emptys.text = resources.getString(R.string.no_art_yet)
                        rv_chooseframe.visibility = View.GONE
                    }
                }else{
                    // Expired token: local session state is wiped before the login screen opens,
                    // and finishAffinity clears this task so Back cannot resume here.
                    if (response.errorBody() != null && response.code() == 401){
                        Toast.makeText(this@ChooseFrameActivity ,"Token has expired", Toast.LENGTH_SHORT).show()
                        Pref.clearAll(this@ChooseFrameActivity)
                        CookieSyncManager.createInstance(
                            this@ChooseFrameActivity
                        )
                        val cookieManager = CookieManager.getInstance()
                        cookieManager.removeSessionCookie()
                        if (LoginManager.getInstance() != null) {
                            LoginManager.getInstance().logOut()
                        }
                        startActivity(Intent(this@ChooseFrameActivity , LoginActivity::class.java))
                        finishAffinity()
                    }else if (response.errorBody() != null){
                        // Parses the error body with the ArtResData shape to get its message, and
                        // uses a fixed text when none is found.
                        val Reset = Gson().fromErrorBody(response, ArtResData::class.java)
                        Toast.makeText(this@ChooseFrameActivity, "" + (Reset?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT)
                            .show()
                    }else{
                        tv_frame_emptys.visibility = View.VISIBLE
                        tv_frame_emptys.text = resources.getString(R.string.no_art_yet)
                        rv_chooseframe.visibility = View.GONE
                    }
                }
            }

            override fun onFailure(
                call: Call<GetFrameModel>,
                t: Throwable
            ) {
                // Runs for transport failures such as no connection; the user sees a generic toast
                // and the request is not retried.
                if (mDialog != null) mDialog!!.dismiss()
                t.printStackTrace()
                Toast.makeText(this@ChooseFrameActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
            }
        })
    }

}
