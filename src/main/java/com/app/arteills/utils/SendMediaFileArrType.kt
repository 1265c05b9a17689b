package com.app.arteills.utils

import com.app.kinect.ui.model.MessageModel
import com.google.gson.reflect.TypeToken

/**
 * Json Array Response Object for [sendMediaFile] method
 */
class SendMediaFileArrType : TypeToken<List<MessageModel>>()
