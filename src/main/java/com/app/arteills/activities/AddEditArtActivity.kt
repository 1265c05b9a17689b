/*
 * Screen for creating a new art entry or editing an existing one, chosen by the "artData" and
 * "is_edit" intent extras read in init. init starts the painting-size request, fills the fields in
 * edit mode and wires the back, save and cover buttons. Tapping the cover opens the image cropper,
 * and onActivityResult compresses the crop into artFile and previews it. Saving runs isValidData
 * and then builds a multipart form for the add or edit endpoint, sending the stored bearer token.
 * Every request shares the single mDialog slot; callbacks and onDestroy dismiss it, and a 401
 * reply logs the user out back to LoginActivity.
 */
package com.app.arteills.activities

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.app.arteills.R
import com.app.arteills.model.ArtData
import com.app.arteills.model.ArtResData
import com.app.arteills.model.CategoryData
import com.app.arteills.model.PaintingData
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
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import id.zelory.compressor.Compressor
import java.io.File
import kotlinx.android.synthetic.main.activity_add_edit_art.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddEditArtActivity : AppCompatActivity() {
    /**
     * Item being edited, taken from the launching intent; after a successful edit it is replaced
     * by the server's copy and returned to the caller.
     */
    var artData: ArtData? = null
    /**
     * Chooses the edit or add endpoint and the header text, and decides whether a cover image is
     * mandatory; it stays false unless the extras contain "artData".
     */
    var is_edit = false
    /**
     * Compressed cropped cover image; null until a crop succeeds, and while null no "image" part
     * is sent.
     */
    private var artFile: File? = null
    var categoryData: ArrayList<CategoryData>? = null
    var paintingData: ArrayList<PaintingData>? = null
    /**
     * isValidData requires a non-empty id on both selections, and those ids are sent as the
     * "category" and "size" form fields.
     */
    var selCategory: CategoryData? = null
    var selPainting: PaintingData? = null
    /**
     * Single slot for the progress dialog; each request overwrites it, so callbacks and onDestroy
     * can only dismiss the most recently created dialog.
     */
    var mDialog: Dialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_edit_art)
        init()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the cropper's request code is handled here; every other result ends after the super
        // call.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == RESULT_OK) {
                // Compresses the cropped file at the result URI's path; the compressed copy, not
                // the raw crop, is what gets uploaded later.
                artFile = Compressor(this@AddEditArtActivity)
                    .compressToFile(File(result.uri.path!!))
                val options = RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.cover_bg)
                        .error(R.drawable.cover_bg)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH)
                // A failure to display the preview is only logged, and artFile stays set, so the
                // upload is unaffected.
                try {
                    Glide.with(this@AddEditArtActivity).load(artFile).apply(options.centerCrop()).into(iv_addart_coverdisplay!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Log.d("getPath", "path: $artFile")
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Cropping failed: " + result.error, Toast.LENGTH_LONG).show()
            }
        }
    }

    fun init() {
        // is_edit is read only when the "artData" key is present, so an is_edit flag sent without
        // art data is ignored.
        if (intent.extras != null) {
            if (intent.extras!!.containsKey("artData")) {
                artData = intent.getParcelableExtra("artData")
                is_edit = intent.getBooleanExtra("is_edit", false)
            }
        }
        getPaintingSizesAPI()
        if (is_edit) {
            txt_addart_header!!.text = "Edit Art"
            // Spinner positions are found by text match on category and size; if the spinner has
            // no items yet, getIndex returns 0.
            sp_addart_category!!.setSelection(getIndex(sp_addart_category, artData!!.category))
            sp_addart_painting!!.setSelection(getIndex(sp_addart_painting, artData!!.size))
            edt_addart_name!!.setText(artData!!.title.toString() + "")
            edt_addart_gallery!!.setText(artData!!.art_gallery.toString() + "")
            edt_addart_subject!!.setText(artData!!.subject.toString() + "")
            edt_addart_material!!.setText(artData!!.material.toString() + "")
            edt_addart_about!!.setText(artData!!.about.toString() + "")
            val options = RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.cover_bg)
                    .error(R.drawable.cover_bg)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
            try {
                // In edit mode the preview loads the art's existing image; the new-file preview
                // from onActivityResult replaces it only after a new crop.
                Glide.with(this@AddEditArtActivity).load(artData!!.image).apply(options.centerCrop()).into(iv_addart_coverdisplay!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Back closes without setting a result, so the caller receives the default cancelled
        // result.
        iv_addart_back!!.setOnClickListener { finish() }
        iv_addart_edit!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Double-click protection is applied before validation, so a rapid second tap
                // cannot start a second upload.
                Utils.avoidDoubleClicks(iv_addart_edit)
                if (isValidData()) {
                    // When there is no connection, this listener starts no request.
                    if (Utils.isNetworkConnected(this@AddEditArtActivity)) {
                        if (is_edit) {
                            CallEditArtAPI()
                        } else {
                            CallAddArtAPI()
                        }
                    }
                }
            }
        })
        // Passing null starts the cropper without a preset image; its result returns through
        // onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        iv_addart_cover!!.setOnClickListener {
            CropImage.activity(null).setGuidelines(CropImageView.Guidelines.ON).start(this@AddEditArtActivity)
        }
    }

    /**
     * Matches by substring and does not stop at the first hit, so the last matching item wins. For
     * example, with items "Oil" and "Oil Pastel" and value "Oil", both contain it, so the result
     * is 1. When nothing matches, the result is 0, which looks the same as a match at the first
     * position.
     */
    private fun getIndex(spinner: Spinner, prefNameCurGOV: String): Int {
        var index = 0
        for (i in 0 until spinner.count) {
            if (spinner.getItemAtPosition(i).toString().contains(prefNameCurGOV)) {
                index = i
            }
        }
        return index
    }

    /**
     * Compares each entry's id string for exact equality; as in getIndex, the last match wins, and
     * 0 is returned when there is none.
     */
    fun getIndexs(spinner: ArrayList<PaintingData>, prefNameCurGOV: String): Int {
        var index = 0
        for (i in 0 until (spinner.size)) {
            if (spinner[i].id.toString() == prefNameCurGOV) {
                index = i
            }
        }
        return index
    }

    /**
     * Same exact-id lookup as getIndexs, applied to the category list.
     */
    fun getIndexCa(spinner: ArrayList<CategoryData>, prefNameCurGOV: String): Int {
        var index = 0
        for (i in 0 until (spinner.size)) {
            if (spinner[i].id.toString() == prefNameCurGOV) {
                index = i
            }
        }
        return index
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one error is shown per
     * tap: name, category, size, gallery, subject, material, about, then image. The image is
     * required only when adding.
     */
    private fun isValidData(): Boolean {
        if (edt_addart_name!!.text.toString().isEmpty()) {
            edt_addart_name!!.error = getString(R.string.enter_art_name)
            edt_addart_name!!.requestFocus()
        } else if (selCategory?.id.isNullOrEmpty()) {
            Toast.makeText(this, R.string.select_art_category, Toast.LENGTH_LONG).show()
        } else if (selPainting?.id.isNullOrEmpty()) {
            Toast.makeText(this, R.string.select_art_painting, Toast.LENGTH_LONG).show()
        } else if (edt_addart_gallery!!.text.toString().isEmpty()) {
            edt_addart_gallery!!.error = getString(R.string.enter_art_gallery)
            edt_addart_gallery!!.requestFocus()
        } else if (edt_addart_subject!!.text.toString().isEmpty()) {
            edt_addart_subject!!.error = getString(R.string.enter_art_subject)
            edt_addart_subject!!.requestFocus()
        } else if (edt_addart_material!!.text.toString().isEmpty()) {
            edt_addart_material!!.error = getString(R.string.enter_art_material)
            edt_addart_material!!.requestFocus()
        } else if (edt_addart_about!!.text.toString().isEmpty()) {
            edt_addart_about!!.error = getString(R.string.enter_art_about)
            edt_addart_about!!.requestFocus()
        } else if (!is_edit && artFile == null) {
            Toast.makeText(this, R.string.select_art, Toast.LENGTH_LONG).show()
        } else {
            return true
        }
        return false
    }

    /**
     * Builds a multipart form whose part names must match what the add endpoint expects; the
     * category and size ids are prefixed with "" so a null id is sent as text rather than
     * throwing.
     */
    private fun CallAddArtAPI() {
        var requestBody: RequestBody? = null
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        builder.addFormDataPart("title", edt_addart_name!!.text.toString())
        builder.addFormDataPart("category", "" + selCategory!!.id)
        builder.addFormDataPart("size", "" + selPainting!!.id)
        builder.addFormDataPart("art_gallery", edt_addart_gallery!!.text.toString())
        builder.addFormDataPart("material", edt_addart_material!!.text.toString())
        builder.addFormDataPart("subject", edt_addart_subject!!.text.toString())
        builder.addFormDataPart("about", edt_addart_about!!.text.toString())
        Log.e("artFile", "" + artFile)
        if (artFile != null) {
            // The compressed file is sent with an image/jpeg content type, whatever format the
            // crop produced.
            requestBody = RequestBody.create(MediaType.parse("image/jpeg"), artFile!!)
            builder.addFormDataPart("image", artFile!!.name, requestBody)
        }
        val body = builder.build()
        // The dialog is created before the call is queued and is dismissed in both onResponse and
        // onFailure.
        mDialog = Utils.fcreateDialog(this@AddEditArtActivity)
        val apiService = APIHandler.getApiService()
        // The token comes from Pref with "" as the default, so a missing token sends just "Bearer
        // ".
        val call = apiService.AddArtApi(body, "Bearer " + Pref.getValue(this@AddEditArtActivity, Constants.PREF_TOKEN, ""))
        call.enqueue(object : Callback<ArtResData?> {
            override fun onResponse(call: Call<ArtResData?>, response: Response<ArtResData?>) {
                if (mDialog != null) {
                    mDialog!!.dismiss()
                }
                // Success needs both a parsed body and status_code 200 inside it. An HTTP 200
                // whose body carries another status_code has no error body, so it falls through to
                // the generic message in the last branch.
                if (response.body() != null && response.body()!!.status_code == 200) {
                    Toast.makeText(this@AddEditArtActivity, "" + response.body()!!.message, Toast.LENGTH_SHORT).show()
                    setResult(RESULT_OK)
                    finish()
                } else if (response.errorBody() != null && response.code() == 401) {
                    Toast.makeText(this@AddEditArtActivity, "Token has expired", Toast.LENGTH_SHORT).show()
                    Pref.clearAll(this@AddEditArtActivity)
                    CookieSyncManager.createInstance(this@AddEditArtActivity)
                    val cookieManager = CookieManager.getInstance()
                    cookieManager.removeSessionCookie()
                    if (LoginManager.getInstance() != null) {
                        LoginManager.getInstance().logOut()
                    }
                    val intent = Intent(this@AddEditArtActivity, LoginActivity::class.java)
                    startActivity(intent)
                    ActivityCompat.finishAffinity(this@AddEditArtActivity)
                } else if (response.errorBody() != null) {
                    // Parses the error body into the same ArtResData shape so the server's message
                    // can be shown, falling back to the generic text when parsing yields null.
                    val gson = Gson()
                    val vaccineToolsModal = gson.fromErrorBody(response, ArtResData::class.java)
                    Toast.makeText(this@AddEditArtActivity, "" + (vaccineToolsModal?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@AddEditArtActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                }
            }

            // Reached on network or conversion failures with no HTTP response; the user sees only
            // the generic message and the stack trace is logged.
            override fun onFailure(call: Call<ArtResData?>, t: Throwable) {
                mDialog!!.dismiss()
                t.printStackTrace()
                val cause = t.cause
                Toast.makeText(this@AddEditArtActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Sends the same fields as CallAddArtAPI plus the art's "id". The image part is optional here,
     * so an edit without a new crop leaves the cover unchanged from the client's side.
     */
    private fun CallEditArtAPI() {
        var requestBody: RequestBody? = null
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        builder.addFormDataPart("title", edt_addart_name!!.text.toString())
        builder.addFormDataPart("category", "" + selCategory!!.id)
        builder.addFormDataPart("size", "" + selPainting!!.id)
        builder.addFormDataPart("art_gallery", edt_addart_gallery!!.text.toString())
        builder.addFormDataPart("material", edt_addart_material!!.text.toString())
        builder.addFormDataPart("subject", edt_addart_subject!!.text.toString())
        builder.addFormDataPart("about", edt_addart_about!!.text.toString())
        builder.addFormDataPart("id", artData!!.id)
        if (artFile != null) {
            requestBody = RequestBody.create(MediaType.parse("image/jpeg"), artFile!!)
            builder.addFormDataPart("image", artFile!!.name, requestBody)
        }
        val body = builder.build()
        mDialog = Utils.fcreateDialog(this@AddEditArtActivity)
        val apiService = APIHandler.getApiService()
        val call = apiService.EditArtApi(body, "Bearer " + Pref.getValue(this@AddEditArtActivity, Constants.PREF_TOKEN, ""))
        call.enqueue(object : Callback<ArtResData?> {
            override fun onResponse(call: Call<ArtResData?>, response: Response<ArtResData?>) {
                if (mDialog != null) {
                    mDialog!!.dismiss()
                }
                if (response.body() != null && response.body()!!.status_code == 200) {
                    // MainActivity.isDetails is set to 0 before the updated item is returned to
                    // the caller.
                    MainActivity.isDetails = 0
                    Toast.makeText(this@AddEditArtActivity, "" + response.body()!!.message, Toast.LENGTH_SHORT).show()
                    // The server's returned data is put into the result intent under "artData",
                    // the same key init reads, so the caller gets the updated record.
                    artData = response.body()!!.data
                    val intent = Intent()
                    intent.putExtra("artData", artData)
                    setResult(RESULT_OK, intent)
                    finish()
                } else if (response.errorBody() != null && response.code() == 401) {
                    Toast.makeText(this@AddEditArtActivity, "Token has expired", Toast.LENGTH_SHORT).show()
                    Pref.clearAll(this@AddEditArtActivity)
                    CookieSyncManager.createInstance(this@AddEditArtActivity)
                    val cookieManager = CookieManager.getInstance()
                    cookieManager.removeSessionCookie()
                    if (LoginManager.getInstance() != null) {
                        LoginManager.getInstance().logOut()
                    }
                    val intent = Intent(this@AddEditArtActivity, LoginActivity::class.java)
                    startActivity(intent)
                    ActivityCompat.finishAffinity(this@AddEditArtActivity)
                } else if (response.errorBody() != null) {
                    val gson = Gson()
                    val vaccineToolsModal = gson.fromErrorBody(response, ArtResData::class.java)
                    Toast.makeText(this@AddEditArtActivity, "" + (vaccineToolsModal?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@AddEditArtActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<ArtResData?>, t: Throwable) {
                mDialog!!.dismiss()
                t.printStackTrace()
                val cause = t.cause
                Toast.makeText(this@AddEditArtActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * The activity reference is handed to PaintingSizesCallback, which receives the list response;
     * this call also overwrites mDialog.
     */
    private fun getPaintingSizesAPI() {
        mDialog = Utils.fcreateDialog(this@AddEditArtActivity)
        APIHandler.getApiService().GetPaintingSizeListApi("Bearer " + Pref.getValue(this@AddEditArtActivity, Constants.PREF_TOKEN, "")).enqueue(PaintingSizesCallback(this@AddEditArtActivity))
    }

    /**
     * Follows the same pattern as the size request, with CategoriesCallback receiving the
     * response; it is public, so code outside this class can start it.
     */
    fun getCategoriesAPI() {
        mDialog = Utils.fcreateDialog(this@AddEditArtActivity)
        APIHandler.getApiService().GetCategoryListApi("Bearer " + Pref.getValue(this@AddEditArtActivity, Constants.PREF_TOKEN, "")).enqueue(CategoriesCallback(this@AddEditArtActivity))
    }

    override fun onDestroy() {
        // A dialog still showing when the activity is destroyed is dismissed first, so its window
        // is not left attached to a destroyed activity.
        if (mDialog != null) {
            if (mDialog!!.isShowing) {
                mDialog!!.dismiss()
            }
        }
        super.onDestroy()
    }
}
