/*
 * Passes art reports from ArtListAdapter to MainActivity's report API, with a fixed first argument
 * of 0.
 */
package com.app.arteills.activities

import com.app.arteills.adapter.ArtListAdapter

class MyArtReportListener(private val mainActivity: MainActivity) : ArtListAdapter.reportToAdmin {

    override fun report(des: String, itemId: Int) {
        mainActivity.reportToAdminAPI(0, des, itemId)
    }

}
