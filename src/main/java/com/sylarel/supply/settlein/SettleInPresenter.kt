/*
 * Presenter for a settle-in form. It maps taps on the form's views to callbacks on the view,
 * uploads a license image as multipart form data, and submits the filled-in form as a map. Each
 * network call runs in mScope on the network context and awaits the response. It then switches to
 * the UI context before calling mView, so the view is only touched there. Every call on mView uses
 * a safe call, so nothing is invoked while it is null.
 */
package com.sylarel.supply.settlein

import android.view.View

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.R
import com.sylarel.supply.http.RetrofitSingleton

import java.io.File

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The presenter is the click listener for the form's views; ids missing from the when block, and a
 * null view, fall through without effect.
 */
class SettleInPresenter : BasePresenter<SettleInContract.View>(), SettleInContract.Presenter, View.OnClickListener {
    override fun onClick(v: View?) {
        when (v?.id) {
            // The check icon and its text label share one handler, so either one toggles the
            // license-read state.
            R.id.iv_check,
            R.id.tv_check -> {
                mView?.setReadLicense()
            }
            R.id.iv_close -> {
                mView?.deleteImage()
            }
            R.id.iv_license -> {
                mView?.showSelectImage()
            }
            R.id.tv_add_category -> {
                mView?.showSelectCategory()
            }
            R.id.tv_cancel, R.id.iv_top -> {
                mView?.dismissPopWindow()
            }
            R.id.tv_select_image -> {
                mView?.goSelectImage()
            }
            R.id.tv_take_phone -> {
                mView?.goTakePic()
            }
            R.id.tv_settle_in -> {
                mView?.checkData()
            }
            R.id.tv_city -> {
                mView?.showSelectCity()
            }
        }
    }

    override fun uploadLicenseImage(requestCode: Int, imagePath: String) {
        val imageFile = File(imagePath)
        val requestFile = RequestBody.create(MediaType.parse("image/jpeg"), imageFile)
        // The part is sent under the field name files, with the file's own name and an image/jpeg
        // type whatever the file's actual format.
        val body = MultipartBody.Part.createFormData("files", imageFile.name, requestFile)
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.unloadHeadImage(body).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        val urls = data.data
                        // Only the first returned URL reaches the view; a null or empty list
                        // produces no callback at all.
                        if (urls?.isNotEmpty() == true) {
                            mView?.uploadSuccess(urls[0])
                        }
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // When the response has no msg, the failure callback gets an empty
                        // message.
                        mView?.getDataFailed(0, data.code, data.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(requestCode)
                }
            }
        }
    }

    override fun doSettleInRequest(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.settleInAction(map).await()
                // On success the response body is not read; the view is only told that settle-in
                // succeeded.
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.settleIn()
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        mView?.getDataFailed(requestCode, data.code, data.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(requestCode)
                }
            }
        }
    }
}
