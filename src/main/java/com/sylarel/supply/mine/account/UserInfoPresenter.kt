/*
 * Uploads a profile image and sends profile edits to the server, reporting each outcome to the
 * view, and routes clicks on the account screen to view actions. Each network method launches a
 * coroutine in mScope on the network context, awaits a RetrofitSingleton call, then switches to
 * the UI context before calling mView. Every mView call is null-safe, so a result is dropped if no
 * view is attached.
 */
package com.sylarel.supply.mine.account

import android.view.View
import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.R
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class UserInfoPresenter : BasePresenter<UserInfoContract.View>(), UserInfoContract.Presenter, View.OnClickListener {

    /**
     * The image is sent as one multipart part named "files", always labelled image/jpeg whatever
     * the file's real format.
     */
    override fun uploadHeadImage(requestCode: Int, path: String) {
        val file = File(path)
        val requestBody = RequestBody.create(
                MediaType.parse("image/jpeg"),
                file)
        val part = MultipartBody.Part.createFormData(
                "files",
                file.name,
                requestBody)
        mScope.launch(AppExecutors.networkContext, start = CoroutineStart.DEFAULT) {
            try {
                val data = RetrofitSingleton.instant.unloadHeadImage(part).await()
                // Only the first entry of the returned list reaches the view; a success with a
                // null or empty list produces no callback at all.
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        data?.data?.let {
                            if (it.isNotEmpty())
                                mView?.uploadHeadImageSuccess(it.get(0))
                        }
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failure with a null msg still reaches the view, with an empty message;
                        // failures report request code 0 rather than the caller's requestCode.
                        mView?.getDataFailed(0, data.code, data.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                // Any exception from the call or the await lands here, and unlike server-side
                // failures it reports the caller's requestCode.
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(requestCode)
                }

            }
        }
    }

    /**
     * The map is sent as it is, and a successful update passes no data back to the view.
     */
    override fun updateUserInfo(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext, start = CoroutineStart.DEFAULT) {
            try {
                val data = RetrofitSingleton.instant.updateUserInfoAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.updateUserInfoSuccess()
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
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


    /**
     * A null view or an id not listed here is ignored. Saving does not start a request here:
     * btn_save only asks the view for its edited info.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cl_head -> {
                mView?.showSelectImage()
            }
            R.id.btn_save -> {
                mView?.getUpdateInfo()
            }
            R.id.tv_take_phone -> {
                //拍照
                mView?.goTakePic()
            }
            R.id.tv_select_image -> {
                //从相册选择
                mView?.goSelectImage()
            }
            R.id.tv_cancel -> {
                //取消
                mView?.dismissPopwindow()
            }
        }
    }
}
