/*
 * Receives the category list for the add/edit art screen and builds that screen's category spinner
 * from it, writing the list into AddEditArtActivity's categoryData and the current choice into
 * selCategory. An answer counts as a success only with a body whose status_code is 200. Any other
 * answer, and any network failure, ends in a toast. Both outcomes first dismiss the activity's
 * progress dialog, mDialog. In edit mode the spinner is moved to the stored art's category, so
 * artData must already be set when the answer arrives.
 */
package com.app.arteills.activities

import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.app.arteills.R
import com.app.arteills.model.ArtResData
import com.app.arteills.model.CategoryData
import com.app.arteills.model.CategoryListResData
import com.app.arteills.utils.Pref
import com.app.mia.utils.fromErrorBody
import com.facebook.login.LoginManager
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CategoriesCallback(private val activity: AddEditArtActivity) : Callback<CategoryListResData> {
    override fun onResponse(call: Call<CategoryListResData>, response: Response<CategoryListResData>) {
        if (activity.mDialog != null) {
            activity.mDialog!!.dismiss()
        }
        if (response.body() != null && response.body()!!.status_code == 200) {
            activity.categoryData = response.body()!!.data
            val spinner = activity.findViewById<Spinner>(R.id.sp_addart_category)
            val adapter = ArrayAdapter(activity, R.layout.spinner_main, response.body()!!.data)
            adapter.setDropDownViewResource(R.layout.spinner_item_data)
            spinner.adapter = adapter
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    // The spinner labels each item with CategoryData.toString, its trimmed name,
                    // and each later pick replaces selCategory.
                    activity.selCategory = spinner.selectedItem as CategoryData
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
            if (activity.is_edit) {
                spinner.setSelection(activity.getIndexCa(activity.categoryData!!, activity.artData!!.category))
            }
            // The choice is recorded here as well, without waiting for the listener to run. An
            // empty list has no selected item, so selCategory becomes null.
            activity.selCategory = spinner.selectedItem as CategoryData?
        } else {
            showListError(activity, response)
        }
    }

    override fun onFailure(call: Call<CategoryListResData>, t: Throwable) {
        if (activity.mDialog != null) {
            activity.mDialog!!.dismiss()
        }
        t.printStackTrace()
        Toast.makeText(activity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
    }
}

/** The error answers of the add/edit art screen's list calls (sizes and categories). */
internal fun showListError(activity: AddEditArtActivity, response: Response<*>) {
    // A 401 with an error body is treated as an ended session. Stored preferences and the session
    // cookie are cleared and Facebook is logged out. The login screen then opens while
    // finishAffinity closes every activity of this task, so back cannot return here.
    if (response.errorBody() != null && response.code() == 401) {
        Toast.makeText(activity, "Token has expired", Toast.LENGTH_SHORT).show()
        Pref.clearAll(activity)
        CookieSyncManager.createInstance(activity)
        CookieManager.getInstance().removeSessionCookie()
        if (LoginManager.getInstance() != null) {
            LoginManager.getInstance().logOut()
        }
        val intent = Intent(activity, LoginActivity::class.java)
        activity.startActivity(intent)
        ActivityCompat.finishAffinity(activity)
    } else if (response.errorBody() != null) {
        val gson = Gson()
        // A body that is not the server's JSON, such as an HTML error page, makes fromErrorBody
        // return null, and the toast falls back to the generic text.
        val data = gson.fromErrorBody(response, ArtResData::class.java)
        Toast.makeText(activity, "" + (data?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(activity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
    }
}
