/*
 * Handles the result of a Retrofit request for an art list and renders it into MainActivity's list
 * screen. Both callbacks first dismiss the activity's progress dialog. A body with status_code 200
 * and items is stored in activity.myArtListData, and each item is given the user record kept in
 * preferences. A new ArtListAdapter in "my" mode is then attached to the RecyclerView. An empty
 * list, a body status_code of 400, or a response with no error body shows the empty label instead,
 * its text picked by id. An HTTP 401 error signs the user out and restarts at LoginActivity, while
 * other error bodies only show a toast.
 */
package com.app.arteills.activities

import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.arteills.R
import com.app.arteills.adapter.ArtListAdapter
import com.app.arteills.model.ArtListResData
import com.app.arteills.model.ArtResData
import com.app.arteills.model.UserData
import com.app.arteills.uc.UserTextView
import com.app.arteills.utils.Constants
import com.app.arteills.utils.Pref
import com.facebook.login.LoginManager
import com.google.gson.Gson
import com.app.mia.utils.fromErrorBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * id only selects the empty-state text: 0 shows no_myart_yet and any other value shows no_yet.
 */
class MyArtListCallback(val activity: MainActivity, val id:Int) :
    Callback<ArtListResData> {

    /**
     * On a network or conversion failure the list views are left as they were and only a generic
     * toast is shown.
     */
    override fun onFailure(call: Call<ArtListResData>, t: Throwable) {
        activity.mDialog?.dismiss()
        t.printStackTrace()
        Toast.makeText(activity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
    }

    override fun onResponse(
        call: Call<ArtListResData>,
        response: Response<ArtListResData>
    ) {
        activity.mDialog?.dismiss()
        // The body is null-checked before each !! access, and the status compared here is the
        // status_code field inside the body, not the HTTP code.
        if (response.body() != null && response.body()!!.status_code == 200) {
            if (response.body()!!.data.size > 0) {

                activity.findViewById<UserTextView>(R.id.tv_arts_empty).visibility = View.GONE
                activity.findViewById<RecyclerView>(R.id.rv_art_book_list).visibility =
                    View.VISIBLE
                activity.myArtListData = response.body()!!.data
                // Every item gets userdata parsed from the JSON stored under PREF_USERDATA,
                // replacing whatever the response carried, so all items in this list carry the
                // same user details.
                for (i in 0 until activity.myArtListData!!.size) {
                    val gson = Gson()
                    activity.myArtListData!![i].userdata =
                        gson.fromJson(
                            Pref.getValue(
                                activity,
                                Constants.PREF_USERDATA,
                                ""
                            ).toString(), UserData::class.java
                        )
                }
                // The adapter is rebuilt on every successful load and kept on the activity, with
                // MyArtReportListener handling report actions for this list.
                activity.artListAdapter =
                    ArtListAdapter(activity.myArtListData!!, activity, "my", MyArtReportListener(activity))
                activity.findViewById<RecyclerView>(R.id.rv_art_book_list).adapter =
                    activity.artListAdapter
            } else {
                // Example: id 0 with status_code 200 and an empty data list shows no_myart_yet and
                // hides the RecyclerView.
                if(id==0) {
                    activity.findViewById<UserTextView>(R.id.tv_arts_empty).visibility = View.VISIBLE
                    activity.findViewById<UserTextView>(R.id.tv_arts_empty).text =
                        activity.resources.getString(R.string.no_myart_yet)
                    activity.findViewById<RecyclerView>(R.id.rv_art_book_list).visibility =
                        View.GONE
                }
                else{
                    activity.findViewById<UserTextView>(R.id.tv_arts_empty).visibility = View.VISIBLE
                    activity.findViewById<UserTextView>(R.id.tv_arts_empty).text =
                        activity.resources.getString(R.string.no_yet)
                    activity.findViewById<RecyclerView>(R.id.rv_art_book_list).visibility =
                        View.GONE
                }

            }
        }
        else if (response.body() != null && response.body()!!.status_code == 400) {
                // A body status_code of 400 is handled like an empty list, with the same id-based
                // text.
                if(id==0) {
                    activity.findViewById<UserTextView>(R.id.tv_arts_empty).visibility = View.VISIBLE
                    activity.findViewById<UserTextView>(R.id.tv_arts_empty).text =
                        activity.resources.getString(R.string.no_myart_yet)
                    activity.findViewById<RecyclerView>(R.id.rv_art_book_list).visibility =
                        View.GONE
                }
                else{
                    activity.findViewById<UserTextView>(R.id.tv_arts_empty).visibility = View.VISIBLE
                    activity.findViewById<UserTextView>(R.id.tv_arts_empty).text =
                        activity.resources.getString(R.string.no_yet)
                    activity.findViewById<RecyclerView>(R.id.rv_art_book_list).visibility =
                        View.GONE
                }
            }
            else
            {
                // Reached when the body is null, which in Retrofit means an unsuccessful HTTP
                // response, or when the body carries another status_code; an HTTP 401 is treated
                // as an expired session.
                if (response.errorBody() != null && response.code() == 401) {
                    Toast.makeText(activity, "Token has expired", Toast.LENGTH_SHORT).show()
                    // Stored preferences, session cookies and any Facebook login are all cleared
                    // before LoginActivity is started.
                    Pref.clearAll(activity)
                    CookieSyncManager.createInstance(activity)
                    val cookieManager =
                        CookieManager.getInstance()
                    cookieManager.removeSessionCookie()
                    if(LoginManager.getInstance()!=null) {
                        LoginManager.getInstance().logOut()
                    }
                    val intent = Intent(activity, LoginActivity::class.java)
                    activity.startActivity(intent)
                    // Finishes MainActivity and the activities below it in the task, so back
                    // navigation cannot return to the signed-out screen.
                    ActivityCompat.finishAffinity(activity);
                }
                else if (response.errorBody() != null) {
                    val gson = Gson()
                    var errorResponse: ArtResData? = null
                    // The parsed error may be null, and then the toast falls back to the generic
                    // message.
                    errorResponse = gson.fromErrorBody(response, ArtResData::class.java)
                    Toast.makeText(activity, "" + (errorResponse?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                } else {
                    // Only reached with no error body, for example a non-null body whose
                    // status_code is neither 200 nor 400; the empty label is shown.
                    if(id==0) {
                        activity.findViewById<UserTextView>(R.id.tv_arts_empty).visibility = View.VISIBLE
                        activity.findViewById<UserTextView>(R.id.tv_arts_empty).text =
                            activity.resources.getString(R.string.no_myart_yet)
                        activity.findViewById<RecyclerView>(R.id.rv_art_book_list).visibility =
                            View.GONE
                    }
                    else{
                        activity.findViewById<UserTextView>(R.id.tv_arts_empty).visibility = View.VISIBLE
                        activity.findViewById<UserTextView>(R.id.tv_arts_empty).text =
                            activity.resources.getString(R.string.no_yet)
                        activity.findViewById<RecyclerView>(R.id.rv_art_book_list).visibility =
                            View.GONE
                    }
                }
        }

    }
}
