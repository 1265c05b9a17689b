/*
 * Handles the reply to the category-list request for MainActivity. It reads and writes state that
 * lives on the activity: it dismisses mDialog, stores categoryData and sets selCategory and
 * listType. On success it binds the categories to the category spinner and attaches a selection
 * listener. Each selection then reshapes the home headers and icons according to the stored role
 * value and loads art for the chosen category. A 401 error ends the session and returns to
 * LoginActivity, and any other failure shows a toast.
 */
package com.app.arteills.activities

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.app.arteills.R
import com.app.arteills.model.ArtResData
import com.app.arteills.model.CategoryData
import com.app.arteills.model.CategoryListResData
import com.app.arteills.uc.UserTextView
import com.app.arteills.utils.Constants
import com.app.arteills.utils.Pref
import com.app.mia.utils.Utils
import com.app.mia.utils.fromErrorBody
import com.facebook.login.LoginManager
import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeCategoriesCallback(private val mainActivity: MainActivity) : Callback<CategoryListResData> {
    override fun onResponse(call: Call<CategoryListResData>, response: Response<CategoryListResData>) {
        // The dialog is dismissed before any branch runs, so it closes on success and on every
        // error path.
        if(mainActivity.mDialog!=null) {
            mainActivity.mDialog!!.dismiss()
        }
        // Success needs both a non-null body and a status_code of 200 inside that body. An HTTP
        // success whose body carries another status_code has no errorBody, so it ends at the
        // generic toast in the last branch.
        if (response.body() != null && response.body()!!.status_code == 200) {
            mainActivity.categoryData = response.body()!!.data
            // ArrayAdapter shows each CategoryData through its toString() in the spinner_main
            // layout. The drop-down resource set below only changes how the open list looks.
            val adapter = ArrayAdapter(
                mainActivity,
                R.layout.spinner_main, response.body()!!.data
            )
            mainActivity.findViewById<AppCompatSpinner>(R.id.sp_addart_categorys)!!.adapter = adapter
            adapter.setDropDownViewResource(R.layout.spinner_item_data)

            mainActivity.findViewById<AppCompatSpinner>(R.id.sp_addart_categorys)!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                }
            })
            // This runs on every spinner selection. It sets selCategory first, because the API
            // calls in each branch read its id.
            val itemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    // The cast holds because the adapter was built from the same list of
                    // CategoryData.
                    mainActivity.selCategory =
                        mainActivity.findViewById<AppCompatSpinner>(R.id.sp_addart_categorys).selectedItem as CategoryData
                    // The role is read from Pref with a default of 0. A missing role therefore
                    // skips both numbered branches and lands in the final else branch.
                    if (Pref.getValue(mainActivity, Constants.PREF_ROLE, 0) == 4) {
                        // Only the role-4 branch sets listType. The other branches leave whatever
                        // value it already had.
                        mainActivity.listType = "artbook"
                        mainActivity.findViewById<UserTextView>(R.id.txt_home_header1).visibility = View.GONE
                        mainActivity.findViewById<UserTextView>(R.id.txt_home_header2).visibility = View.VISIBLE
                        mainActivity.findViewById<UserTextView>(R.id.txt_home_header2).text =
                            mainActivity.resources.getString(R.string.my_art_book)
                        mainActivity.findViewById<UserTextView>(R.id.txt_home_sec_header).visibility = View.VISIBLE
                        mainActivity.findViewById<UserTextView>(R.id.txt_home_sec_header).text =
                            mainActivity.resources.getString(R.string.user_art_book)
                        mainActivity.findViewById<ImageView>(R.id.iv_map).visibility = View.VISIBLE
                        mainActivity.findViewById<ImageView>(R.id.iv_my_profile).visibility = View.VISIBLE
                        mainActivity.findViewById<ImageView>(R.id.iv_add_art).visibility = View.VISIBLE
                        // The list is fetched only when the network is connected. Offline, the
                        // headers and icons still change but no request is made.
                        if (Utils.isNetworkConnected(mainActivity!!)) {
                            mainActivity.getMyArtListAPI(mainActivity.selCategory!!.id!!.toInt())
                        }
                    } else if (Pref.getValue(mainActivity, Constants.PREF_ROLE, 0) == 2) {
                        mainActivity.findViewById<UserTextView>(R.id.txt_home_header1).visibility = View.VISIBLE
                        mainActivity.findViewById<UserTextView>(R.id.txt_home_header2).visibility = View.GONE
                        mainActivity.findViewById<UserTextView>(R.id.txt_home_header1).text =
                            mainActivity.resources.getString(R.string.my_art_book)
                        mainActivity.findViewById<UserTextView>(R.id.txt_home_sec_header).visibility = View.GONE
                        mainActivity.findViewById<ImageView>(R.id.iv_map).visibility = View.GONE
                        mainActivity.findViewById<ImageView>(R.id.iv_my_profile).visibility = View.VISIBLE
                        mainActivity.findViewById<ImageView>(R.id.iv_add_art).visibility = View.VISIBLE
                        if (Utils.isNetworkConnected(mainActivity!!)) {
                            mainActivity.getMyArtListAPI(mainActivity.selCategory!!.id!!.toInt())
                        }
                    } else {
                        mainActivity.findViewById<UserTextView>(R.id.txt_home_header1).visibility = View.VISIBLE
                        mainActivity.findViewById<UserTextView>(R.id.txt_home_header2).visibility = View.GONE
                        mainActivity.findViewById<UserTextView>(R.id.txt_home_header1).text =
                            mainActivity.resources.getString(R.string.user_art_book)
                        mainActivity.findViewById<UserTextView>(R.id.txt_home_sec_header).visibility = View.GONE
                        mainActivity.findViewById<LinearLayout>(R.id.llmani).visibility = View.VISIBLE
                        mainActivity.findViewById<RecyclerView>(R.id.rv_art_book_list).visibility = View.VISIBLE
                        mainActivity.findViewById<RecyclerView>(R.id.rv_frame).visibility = View.GONE
                        mainActivity.findViewById<ImageView>(R.id.iv_map).visibility = View.VISIBLE
                        mainActivity.findViewById<ImageView>(R.id.iv_my_profile).visibility = View.VISIBLE
                        mainActivity.findViewById<ImageView>(R.id.iv_add_art).visibility = View.GONE
                        // Unlike the two branches above, this call is not guarded by a network
                        // check.
                        mainActivity.llArt(mainActivity.selCategory!!.id!!.toInt())
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
            mainActivity.findViewById<AppCompatSpinner>(R.id.sp_addart_categorys).onItemSelectedListener = itemSelectedListener
        }
        else if (response.errorBody() != null && response.code() == 401) {
            Toast.makeText(mainActivity, "Token has expired", Toast.LENGTH_SHORT).show()
            // Clearing all preferences also removes the stored role, so the next login starts with
            // the default of 0 until a role is saved again.
            Pref.clearAll(mainActivity)
            CookieSyncManager.createInstance(mainActivity)
            val cookieManager: CookieManager = CookieManager.getInstance()
            cookieManager.removeSessionCookie()
            // This also signs out any Facebook login, so that provider does not silently reuse the
            // old session.
            if (LoginManager.getInstance() != null) LoginManager.getInstance().logOut()
            val home = Intent(mainActivity, LoginActivity::class.java)
            mainActivity.startActivity(home)
            // finishAffinity closes this activity and the ones beneath it in the task, so pressing
            // Back from LoginActivity does not return to the home screen.
            ActivityCompat.finishAffinity(mainActivity)
        } else if (response.errorBody() != null) {
            val gson = Gson()
            // The error body is parsed as ArtResData. If parsing yields null, or the message is
            // null, the toast falls back to the generic text.
            val responseData = gson.fromErrorBody(response, ArtResData::class.java)
            Toast.makeText(mainActivity, "" + (responseData?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(mainActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * This is called when the request never produced an HTTP response, for example because of a
     * network or conversion error. The dialog is dismissed here as well.
     */
    override fun onFailure(call: Call<CategoryListResData>, t: Throwable) {
        if(mainActivity.mDialog!=null){
            mainActivity.mDialog!!.dismiss()
        }
        t.printStackTrace()
        Toast.makeText(mainActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
    }
}
