/*
 * Marks the artist option as selected on a click. Its layout gets the filled gradient background
 * and white text, and the artlover and both options return to the bordered background with
 * colorPrimary text. The role is then set to 2. The views and the role are AtomicReference holders
 * passed in by the caller, so the change is visible through any shared reference.
 */
package com.app.arteills.activities

import android.view.View
import android.widget.LinearLayout
import com.app.arteills.R
import com.app.arteills.uc.UserTextView
import java.util.concurrent.atomic.AtomicReference

internal class SocialArtistClickListener(
    private val activity: LoginActivity,
    private val ll_social_artist: AtomicReference<LinearLayout?>,
    private val ll_social_artlover: AtomicReference<LinearLayout?>,
    private val ll_social_both: AtomicReference<LinearLayout?>,
    private val txt_social_artist: AtomicReference<UserTextView?>,
    private val txt_social_artlover: AtomicReference<UserTextView?>,
    private val txt_social_both: AtomicReference<UserTextView?>,
    private val selected_role: AtomicReference<Int?>
) : View.OnClickListener {
    override fun onClick(view: View?) {

        // Clicking repeatedly is harmless, because every view is set to a fixed state rather than
        // toggled.
        ll_social_artist.get()!!.setBackgroundResource(R.drawable.rounded_gradient_button);
        ll_social_artlover.get()!!.setBackgroundResource(R.drawable.rounded_border_gradient);
        ll_social_both.get()!!.setBackgroundResource(R.drawable.rounded_border_gradient);

        txt_social_artist.get()!!.setTextColor(activity.resources.getColor(R.color.white));
        txt_social_artlover.get()!!.setTextColor(activity.resources.getColor(R.color.colorPrimary));
        txt_social_both.get()!!.setTextColor(activity.resources.getColor(R.color.colorPrimary));
        // Replaces any earlier value such as the 3 written by SocialArtLoverClickListener.
        selected_role.set(2) ;
    }
}
