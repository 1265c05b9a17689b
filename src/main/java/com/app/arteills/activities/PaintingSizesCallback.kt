/*
 * Fills the add/edit art screen's painting size spinner from the size list answer, storing the
 * list in paintingData and the current choice in selPainting. It follows the same steps as the
 * category callback and hands failed answers to the same showListError. Only a successful size
 * answer goes on to request the categories, so the two lists load one after the other, and a
 * failed size list leaves the category spinner unfilled.
 */
package com.app.arteills.activities

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast
import com.app.arteills.R
import com.app.arteills.model.PaintingData
import com.app.arteills.model.PaintingListResData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaintingSizesCallback(private val activity: AddEditArtActivity) : Callback<PaintingListResData> {
    override fun onResponse(call: Call<PaintingListResData>, response: Response<PaintingListResData>) {
        if (activity.mDialog != null) {
            activity.mDialog!!.dismiss()
        }
        if (response.body() != null && response.body()!!.status_code == 200) {
            activity.paintingData = response.body()!!.data
            val spinner = activity.findViewById<Spinner>(R.id.sp_addart_painting)
            val adapter = ArrayAdapter(activity, R.layout.spinner_main, response.body()!!.data)
            adapter.setDropDownViewResource(R.layout.spinner_item_data)
            spinner.adapter = adapter
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    activity.selPainting = spinner.selectedItem as PaintingData
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
            if (activity.is_edit) {
                // In edit mode the spinner starts at the index getIndexs finds for the stored
                // art's size.
                spinner.setSelection(activity.getIndexs(activity.paintingData!!, activity.artData!!.size))
            }
            // The choice is recorded now, before the category request starts; an empty list leaves
            // it null.
            activity.selPainting = spinner.selectedItem as PaintingData?
            activity.getCategoriesAPI()
        } else {
            showListError(activity, response)
        }
    }

    override fun onFailure(call: Call<PaintingListResData>, t: Throwable) {
        if (activity.mDialog != null) {
            activity.mDialog!!.dismiss()
        }
        t.printStackTrace()
        Toast.makeText(activity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
    }
}
