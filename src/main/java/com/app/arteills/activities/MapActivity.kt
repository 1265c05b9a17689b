/*
 * Shows nearby users as custom map markers and lets the viewer follow them or open their profile
 * from a bottom dialog. init requests the map asynchronously and builds a GoogleApiClient. onStart
 * connects the client, and onConnected passes the fused provider's last location to
 * LastLocationListener. getUserListAPI sends a latitude and longitude with the stored bearer
 * token, replaces users, downloads each profile picture on a worker thread, then clears the map
 * and draws markers on the UI thread. The users list is the shared state: each marker's tag, each
 * dialog position, the request APIs and onActivityResult all index into it, so replacing it
 * changes what a stored position refers to.
 */
package com.app.arteills.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationManager
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.app.arteills.R
import com.app.arteills.model.ArtResData
import com.app.arteills.model.FriendData
import com.app.arteills.model.FriendResData
import com.app.arteills.model.UserData
import com.app.arteills.model.UserListResData
import com.app.arteills.uc.UserTextView
import com.app.arteills.utils.Constants
import com.app.arteills.utils.Pref
import com.app.arteills.utils.UtilityActivity
import com.app.mia.utils.Utils
import com.app.mia.utils.fromErrorBody
import com.app.mia.webservices.APIHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.koushikdutta.ion.Ion

import de.hdodenhof.circleimageview.CircleImageView

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MapActivity : UtilityActivity(), OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    // initializing
    internal var latitude: Double? = null
    internal var longitude: Double? = null
    /**
     * Obtained in init. onMapReady subscribes only when it is non-null, and onDestroy
     * unsubscribes.
     */
    private var locationManager: LocationManager? = null
    /**
     * lateinit and assigned in init, so onStart and onStop rely on onCreate having already called
     * init.
     */
    private lateinit var mGoogleApiClient: GoogleApiClient
    /**
     * Stays null until onMapReady runs. renderMarker dereferences it with !!, so markers can only
     * be drawn after the map is ready.
     */
    internal var mMap: GoogleMap? = null
    internal var mapFragment: SupportMapFragment? = null
    /**
     * Progress dialog created by sendRequestAPI and respondRequestAPI. Every callback checks
     * isShowing before dismissing it.
     */
    var mDialog: Dialog? = null
    /**
     * Replaced by a new Dialog on every marker tap. The previous instance is not kept.
     */
    var markerDialog: Dialog? = null
    /**
     * Positions in this list are the pos values passed to the detail dialog, the request APIs and
     * the profile screen. The list is replaced wholesale by getUserListAPI.
     */
    var users: ArrayList<UserData>? = ArrayList<UserData>()
    val markerss = HashMap<String, UserData>()
    /**
     * Placeholder and error both use the default profile drawable, so a missing or failed picture
     * still shows an image. DiskCacheStrategy.ALL keeps both the source and the transformed result
     * on disk between dialogs.
     */
    var options1: RequestOptions? = RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.profile)
            .error(R.drawable.profile)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)
    /**
     * The same instance is passed to requestLocationUpdates and removeUpdates. Removal only
     * matches the listener that was registered, so this reference must not be replaced.
     */
    private val locationListener: android.location.LocationListener = NoOpLocationListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // runs the map fragment lifecycle calls off the main thread; any failure is ignored
        val thread = Thread(object : Runnable {
            override fun run() {
                try {
                    mapFragment!!.onCreate(null)
                    mapFragment!!.onPause()
                    mapFragment!!.onDestroy()
                } catch (e: Exception) {
                }

            }
        })
        thread.start()
        if (android.os.Build.VERSION.SDK_INT > 8) {
            val policy = android.os.StrictMode.ThreadPolicy.Builder().permitAll().build()
            android.os.StrictMode.setThreadPolicy(policy)
        }
        // The layout must be set before init, because init looks up the back button and the map
        // fragment by id.
        setContentView(R.layout.activity_map)
        init()
    }

    // start location updates and set the marker listeners on the map
    override fun onMapReady(googleMap: GoogleMap) {
        // The map is stored before the listeners are attached, so later code that uses mMap sees
        // the ready map.
        mMap = googleMap
        if (locationManager != null) {
            // A minimum time of 0 and a minimum distance of 0f ask the network provider for
            // updates as often as it produces them.
            locationManager!!.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, locationListener)
        }
        if (mMap != null) {
            mMap!!.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
                override fun onMarkerClick(marker: Marker): Boolean {
                    // renderMarker sets each tag to its UserData. A marker added without a tag
                    // yields null here.
                    val userData = marker.tag as UserData?
                    val position = users?.indexOf(userData)
                    if (position!! >= 0)
                        MarkerDetailDialog(users?.indexOf(userData)!!, userData!!)
                    // Returning false lets the map also run its default marker handling, which
                    // centres the camera and shows the info window.
                    return false;
                }
            })
            // Logs the markerss entry stored under the tapped marker's id when its info window is
            // clicked.
            mMap!!.setOnInfoWindowClickListener { marker -> Log.e("info", "" + markerss[marker.getId()]) }
        }
    }

    // initializing views and objects
    fun init() {
        (findViewById<View>(R.id.iv_map_back) as ImageView).setOnClickListener {
            finish()
        }
        // The fragment must be declared with id map in activity_map. getMapAsync later calls
        // onMapReady on this activity.
        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment!!.getMapAsync(this)
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build()
    }

    // Dialog for marker detail
    @SuppressLint("SetTextI18n")
    private fun MarkerDetailDialog(pos: Int, user: UserData) {
        markerDialog = Dialog(this@MapActivity, R.style.DialogSlideAnim)
        markerDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        markerDialog!!.setContentView(R.layout.dialog_map_userdetail)
        markerDialog!!.setCanceledOnTouchOutside(true)
        markerDialog!!.setCancelable(true)
        // Full width, content height, pinned to the bottom, with a transparent window background,
        // so only the layout's own shape is visible.
        markerDialog!!.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        markerDialog!!.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        markerDialog!!.window?.setGravity(Gravity.BOTTOM)
        markerDialog!!.window?.setBackgroundDrawableResource(R.color.transparent)
        val ivimage = markerDialog!!.findViewById<View>(R.id.iv_markerdetail_profile) as CircleImageView
        val markerName = markerDialog!!.findViewById<View>(R.id.tv_markerdetail_name) as UserTextView
        val markerEmail = markerDialog!!.findViewById<View>(R.id.tv_markerdetail_email) as UserTextView
        val markerOption = markerDialog!!.findViewById<View>(R.id.tv_markerdetail_option) as UserTextView
        val llmain = markerDialog!!.findViewById<View>(R.id.ll_markerdetail_main) as LinearLayout
        // profile image
        if (user.profile_pic != null)
            // The picture is loaded only when a URL is present, using the shared options with a
            // circle crop.
            try {
                Glide.with(this).load(user.profile_pic).apply(options1!!.circleCrop()).into(ivimage)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        if (user.name != null)
            markerName.text = "" + user.name
        else
            markerName.text = ""
        if (user.email != null)
            markerEmail.text = "" + user.email
        else
            markerEmail.text = ""
        // Only the first connection is examined, and statuses are compared case-insensitively. For
        // example, [status "Accepted"] fails the first test and matches the second, giving
        // "Following" with a gradient border. An empty list, or any other status, falls to
        // "Follow".
        if (user.connections != null && user.connections!!.size > 0 && user.connections?.get(0) != null && user.connections?.get(0)?.status.equals("pendding", true))
            markerOption.text = "Following"
        else if (user.connections != null && user.connections!!.size > 0 && user.connections?.get(0) != null && user.connections?.get(0)?.status.equals("accepted", true)) {
            markerOption.text = "Following"
            markerOption.setBackgroundResource(R.drawable.rounded_border_gradient)
            markerOption.setTextColor(resources.getColor(R.color.colorPrimary))
        } else
            markerOption.text = "Follow"
        // Passes the same pos as the dialog, so the click listener works on the same entry in
        // users.
        markerOption.setOnClickListener(MarkerOptionClickListener(this, user, pos, markerOption))
        llmain.setOnClickListener {
            markerDialog!!.dismiss()
            // Clears the decoded picture before the user is put into the Intent, so the bitmap is
            // not written into the extras.
            user.bitmap = null
            val intent = Intent(this@MapActivity, MyProfileActivity::class.java)
            intent.putExtra("userData", user)
            intent.putExtra("position", pos)
            intent.putExtra("from", "other")
            // The profile screen's result comes back in onActivityResult under
            // REQUEST_FOR_PROFILE, carrying the position and user sent here.
            startActivityForResult(intent, Constants.REQUEST_FOR_PROFILE)
        }
        markerDialog!!.show()
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        // Clears the bundle after super has filled it. The saved state for this activity and its
        // fragments is therefore empty when it is recreated.
        bundle.clear()
    }

    // Get updated data from profile activity
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constants.REQUEST_FOR_PROFILE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null)
                    // Runs only for RESULT_OK with both extras present. Any other result leaves
                    // users unchanged.
                    if (data.hasExtra("position") && data.hasExtra("userData")) {
                        var user = data.getParcelableExtra<UserData>("userData")
                        if (user != null && user.profile_pic != null && user.profile_pic!!.isNotEmpty()) {
                            // the picture is fetched off the main thread
                            Thread {
                                try {
                                    val url = URL(user.profile_pic)
                                    val connection = url.openConnection() as HttpURLConnection
                                    connection.doInput = true
                                    connection.connect()
                                    val input = connection.inputStream
                                    user.bitmap = BitmapFactory.decodeStream(input)
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }
                            }.start()
                        }
                        // The returned user replaces the entry at its position only when it has a
                        // non-empty picture URL. Otherwise the old entry stays.
                        if (user != null && user.profile_pic != null && user.profile_pic!!.isNotEmpty()) {
                            users?.set(data.getIntExtra("position", 0), user)
                        }
                    }
            }
        }
    }

    override fun onConnected(bundle: Bundle?) {
        // The last known location can be null when the provider has no cached fix. It is handed to
        // LastLocationListener as delivered.
        var fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        fusedLocationProviderClient.lastLocation.addOnSuccessListener(LastLocationListener(this))
    }

    override fun onConnectionSuspended(i: Int) {
        // Reconnects immediately whenever the connection is suspended.
        mGoogleApiClient.connect()
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
    }

    override fun onStart() {
        super.onStart()
        if (mGoogleApiClient != null) {
            // connect in onStart is paired with disconnect in onStop, so the client is connected
            // only while the activity is started.
            mGoogleApiClient.connect()
        }
    }

    override fun onStop() {
        super.onStop()
        // Disconnects only when connected, which avoids disconnecting a client that never
        // connected.
        if (mGoogleApiClient.isConnected) {
            mGoogleApiClient.disconnect()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the network updates registered in onMapReady. The safe call covers the case where
        // init never obtained a manager.
        locationManager?.removeUpdates(locationListener)
    }

    // Get User list API
    internal fun getUserListAPI(latitude: Double, longitude: Double, mmDialog: Dialog?) {
        // Coordinates are sent as text, for example 12.5 becomes "12.5". A missing token gives the
        // header "Bearer ".
        val call = APIHandler.getApiService().GetMapListApi(latitude.toString(), longitude.toString(), "Bearer " + Pref.getValue(this, Constants.PREF_TOKEN, ""))
        call.enqueue(object : Callback<UserListResData> {
            override fun onResponse(call: Call<UserListResData>, response: Response<UserListResData>) {
                // For a successful response with status_code 200 and non-empty data, markers are
                // redrawn. Status 200 with empty data only dismisses mmDialog. An error body
                // dismisses mDialog, and any other case shows a toast. Failed responses with 400
                // or 500 show the server's message. Any other HTTP code changes nothing.
                if (response.isSuccessful) {
                    if (response.body() != null && response.body()!!.status_code != null && response.body()!!.status_code == 200) {
                        if (!response.body()!!.data.isNullOrEmpty()) {
                            if (mDialog != null && mDialog!!.isShowing) {
                                mDialog!!.dismiss()
                            }
                            // Replacing the list means positions saved before this point now index
                            // the new data.
                            users = response.body()!!.data
                            // the profile pictures are fetched off the main thread, the markers drawn on it
                            Thread {
                                for (i in 0 until users!!.size) {
                                    if (users!![i].profile_pic != null && !users!![i].profile_pic!!.isEmpty()) {
                                        try {
                                            val url = URL(users!![i].profile_pic)
                                            val connection = url.openConnection() as HttpURLConnection
                                            connection.doInput = true
                                            connection.connect()
                                            val input = connection.inputStream
                                            users!![i].bitmap = BitmapFactory.decodeStream(input)
                                            val blob = ByteArrayOutputStream();
                                            users!![i].bitmap?.compress(Bitmap.CompressFormat.JPEG, 50, blob);
                                        } catch (e: IOException) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                                // Map calls must run on the UI thread. clear removes the previous
                                // markers first, so repeated calls do not stack duplicates.
                                runOnUiThread {
                                    mMap?.clear()
                                    renderMarker(mmDialog)
                                }
                            }.start()
                        } else {
                            mmDialog!!.dismiss()
                        }
                    } else if (response.errorBody() != null) {
                        if (mDialog != null && mDialog!!.isShowing) {
                            mDialog!!.dismiss()
                        }
                        val gson = Gson()
                    } else {
                        mmDialog!!.dismiss()
                        if (mDialog != null && mDialog!!.isShowing) {
                            mDialog!!.dismiss()
                        }
                        Toast.makeText(this@MapActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                    }
                } else if (response.code() == 400) {
                    mmDialog!!.dismiss()
                    try {
                        var jsonObject: JSONObject? = null
                        try {
                            // The error body is read once. An IOException leaves jsonObject null
                            // before the message lookup.
                            jsonObject = JSONObject(response.errorBody()!!.string())
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        Toast.makeText(this@MapActivity, jsonObject!!.getString("message"), Toast.LENGTH_SHORT).show()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (response.code() == 500) {
                    mmDialog!!.dismiss()
                    try {
                        var jsonObject: JSONObject? = null
                        try {
                            jsonObject = JSONObject(response.errorBody()!!.string())
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        Toast.makeText(this@MapActivity, jsonObject!!.getString("message"), Toast.LENGTH_SHORT).show()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

            }

            override fun onFailure(call: Call<UserListResData>, t: Throwable) {
                // A transport failure dismisses both the caller's dialog and the request progress
                // dialog.
                mmDialog!!.dismiss()
                if (mDialog != null && mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
                t.printStackTrace()
            }
        })

    }

    // This function is user for showing custom markers with google map
    private fun renderMarkerTemp() {
        for (i in 0 until users!!.size) {
            Log.v("User", users!![i].toString())
            if (users!![i].latitude != null && users!![i].longitude != null) {
                val userPosition = LatLng(users!![i].latitude!!.toDouble(), users!![i].longitude!!.toDouble())
                var icon = BitmapDescriptorFactory.fromResource(R.drawable.map)
                val li = this@MapActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val marker = li.inflate(R.layout.item_custom_marker, null)
                val ivProfile = marker.findViewById<View>(R.id.iv_item_marker_profile) as CircleImageView
                val tvName = marker.findViewById<View>(R.id.tv_item_marker_name) as UserTextView
                if (users!![i].profile_pic != null) {
                    ivProfile.visibility = View.VISIBLE
                    tvName.visibility = View.GONE
                    try {
                        val bitmap = Ion.with(this).load(Constants.IMAGE_URL + users!![i].profile_pic).asBitmap().get()
                        val bitmap1 = Bitmap.createScaledBitmap(bitmap, 15, 15, false)
                        Glide.with(this).load(bitmap).apply(options1!!.circleCrop()).into(ivProfile)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    if (users!![i].name != null && users!![i].name?.take(1) != null) {
                        ivProfile.visibility = View.GONE
                        tvName.visibility = View.VISIBLE
                        tvName.text = users!![i].name?.take(1)?.uppercase(Locale.getDefault())
                    }
                }
                icon = BitmapDescriptorFactory.fromBitmap(Utils.loadBitmapFromView(marker))
                val markerOptions = MarkerOptions()
                        .position(userPosition)
                        .icon(icon)
                if (mDialog != null && mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
                var mmarker: Marker = mMap!!.addMarker(markerOptions)
                mmarker.tag = users!![i]
            }
        }
    }

    // This function is user for showing custom markers with google map
    fun renderMarker(mmDialog: Dialog?) {
        // Only users with both coordinates get a marker. Users without them stay in the list but
        // cannot be tapped on the map.
        for (i in 0 until users!!.size) {
            Log.v("User", users!![i].toString())
            if (users!![i].latitude != null && users!![i].longitude != null) {
                val userPosition = LatLng(users!![i].latitude!!.toDouble(), users!![i].longitude!!.toDouble())
                var icon = BitmapDescriptorFactory.fromResource(R.drawable.map)
                val li = this@MapActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // Each marker is a freshly inflated view. It is drawn into a bitmap below and used
                // as the marker icon.
                val marker = li.inflate(R.layout.item_custom_marker, null)
                val ivProfile = marker.findViewById<View>(R.id.iv_item_marker_profile) as CircleImageView
                val tvName = marker.findViewById<View>(R.id.tv_item_marker_name) as UserTextView
                if (users!![i].bitmap != null) {
                    ivProfile.visibility = View.VISIBLE
                    tvName.visibility = View.GONE
                    Log.d("bitmap", users!![i].bitmap.toString())
                    try {
                        val index = i
                        // renderMarker is called from runOnUiThread in getUserListAPI.
                        // runOnUiThread runs the block at once when already on the UI thread, so
                        // the picture is set before the view is turned into a bitmap.
                        this@MapActivity.runOnUiThread(object : Runnable {
                            override fun run() {
                                ivProfile.setImageBitmap(users!![index].bitmap)
                                mmDialog!!.dismiss()
                            }
                        })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // Without a bitmap, the first two letters of the name are shown in upper case.
                    // For example "maria" gives "MA" and "J" gives "J".
                    if (users!![i].name != null && users!![i].name?.take(2) != null) {
                        ivProfile.visibility = View.GONE
                        tvName.visibility = View.VISIBLE
                        tvName.text = users!![i].name?.take(2)?.uppercase(Locale.getDefault())
                        mmDialog!!.dismiss()
                    }
                }
                // Utils.loadBitmapFromView renders the prepared view, and the result becomes the
                // icon that replaces the default map drawable.
                icon = BitmapDescriptorFactory.fromBitmap(Utils.loadBitmapFromView(marker))
                val markerOptions = MarkerOptions()
                        .position(userPosition)
                        .icon(icon)
                var mmarker: Marker = mMap!!.addMarker(markerOptions)
                // The tag links the marker back to its UserData. onMarkerClick relies on it to
                // find the user's position.
                mmarker.tag = users!![i]
            }
        }
    }

    // Send connection request API
    internal fun sendRequestAPI(pos: Int, flag: String, btn: UserTextView) {
        val context: Activity = this
        // Creates the progress dialog shared through mDialog. Both callbacks dismiss it.
        mDialog = Utils.fcreateDialog(context)
        // The receiver id comes from the user at pos, and flag is sent unchanged.
        val call = APIHandler.getApiService().sendRequestApi(SendRequestList("" + users?.get(pos)?.id, flag), "Bearer " + Pref.getValue(context, Constants.PREF_TOKEN, ""))
        call.enqueue(object : Callback<FriendResData> {
            override fun onResponse(call: Call<FriendResData>, response: Response<FriendResData>) {
                if (mDialog != null && mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
                // On status 200, connections becomes a single-element list holding the returned
                // FriendData. The next detail dialog reads that entry's status to choose the
                // button style.
                if (response.body() != null && response.body()!!.status_code == 200) {
                    var list = ArrayList<FriendData>()
                    list.add(response.body()!!.data!!)
                    users?.get(pos)?.connections = list
                    btn.text = "Cancel Request"
                    Toast.makeText(this@MapActivity, response.body()!!.message, Toast.LENGTH_SHORT).show()
                } else if (response.errorBody() != null) {
                    val gson = Gson()
                    // The error body is parsed into ArtResData. When no message can be read, a
                    // generic text is shown instead.
                    val data = gson.fromErrorBody(response, ArtResData::class.java)
                    Toast.makeText(this@MapActivity, "" + (data?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@MapActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                }

            }

            override fun onFailure(call: Call<FriendResData>, t: Throwable) {
                if (mDialog != null && mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
                t.printStackTrace()
            }
        })
    }

    private fun SendRequestList(receiver_id: String, flag: String): HashMap<String, String> {
        // The request body has two keys, receiver_id and flag. The "" + prefix turns each value
        // into a plain String.
        val data = HashMap<String, String>()
        data.put("receiver_id", "" + receiver_id)
        data.put("flag", "" + flag)
        return data
    }

    // Respond connection request API
    internal fun respondRequestAPI(pos: Int, status: String, btn: UserTextView) {
        val context: Activity = this
        // Uses the same shared progress dialog as sendRequestAPI.
        mDialog = Utils.fcreateDialog(context)
        // The id sent is that of the user's first connection, the same entry the detail dialog
        // inspects.
        val call = APIHandler.getApiService().respondRequestApi(RespondRequestList("" + users?.get(pos)?.connections?.get(0)?.id, status), "Bearer " + Pref.getValue(context, Constants.PREF_TOKEN, ""))
        call.enqueue(object : Callback<FriendResData> {
            override fun onResponse(call: Call<FriendResData>, response: Response<FriendResData>) {
                if (mDialog != null && mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
                // On status 200, connections becomes empty. For example, a user who showed
                // "Following" falls to the size check's else branch and shows "Follow" in the next
                // dialog.
                if (response.body() != null && response.body()!!.status_code == 200) {
                    var list = ArrayList<FriendData>()
                    users?.get(pos)?.connections = list
                    btn.text = "Follow"
                } else if (response.errorBody() != null) {
                    val gson = Gson()
                    val data = gson.fromErrorBody(response, ArtResData::class.java)
                    Toast.makeText(this@MapActivity, "" + (data?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@MapActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                }

            }

            override fun onFailure(call: Call<FriendResData>, t: Throwable) {
                if (mDialog != null && mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
                t.printStackTrace()
            }
        })
    }

    private fun RespondRequestList(receiver_id: String, status: String): HashMap<String, String> {
        // The value of receiver_id is stored under the key request_id, and status under the key
        // status.
        val data = HashMap<String, String>()
        data.put("request_id", "" + receiver_id)
        data.put("status", "" + status)
        return data
    }

    override fun onLocationChanged(location: Location?) {}

    // loads a bitmap from the given URL for every user once the URL answers with 200
    inner class MyAsyncTask : AsyncTask<URL, Int, String>() {
        /**
         * Created in onPreExecute on the UI thread and dismissed in onPostExecute, which also runs
         * on the UI thread.
         */
        private var mmDialog: Dialog? = null
        private var result = ""

        override fun onPreExecute() {
            super.onPreExecute()
            mmDialog = Utils.fcreateDialog(this@MapActivity)
        }

        override fun doInBackground(vararg params: URL?): String? {
            val url = params[0]
            val connection = url?.openConnection() as HttpURLConnection
            // Both timeouts are 8000 ms and apply only to this first probe connection. The
            // per-user connections below keep their defaults.
            connection.readTimeout = 8000
            connection.connectTimeout = 8000
            connection.requestMethod = "GET"
            connection.connect()
            val responseCode = connection.responseCode
            // The per-user downloads run only when the probe answers 200. Each one opens the same
            // params[0] URL.
            if (responseCode == 200) {
                for (i in 0 until users!!.size) {
                    val url = params[0]
                    val connection = url?.openConnection() as HttpURLConnection
                    connection.doInput = true
                    connection.connect()
                    val input = connection.inputStream
                    users!![i].bitmap = BitmapFactory.decodeStream(input)
                }
            }
            return result
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // onPostExecute receives the value returned by doInBackground, which is the result
            // field.
            mmDialog!!.dismiss()
            Toast.makeText(this@MapActivity, result, Toast.LENGTH_SHORT).show()
        }
    }

}
