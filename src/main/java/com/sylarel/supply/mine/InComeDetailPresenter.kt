/*
 * Loads income details off the UI thread and reports the outcome to the attached view on the UI
 * context. A successful response passes its data and the clear flag on. A failed response passes
 * its code and message. Any thrown exception becomes a network error.
 */
package com.sylarel.supply.mine

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InComeDetailPresenter :BasePresenter<InComeDetailContract.View>() ,InComeDetailContract.Presenter{
    /**
     * clear is not used here; it is forwarded unchanged to setInComeList together with the result.
     */
    override fun getInComeList(map: Map<String, Any>,clear : Boolean) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                // await suspends on the network context, and an exception thrown here skips
                // straight to the catch block.
                val data = RetrofitSingleton.instant.getIncomeDetailAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.setInComeList(data.data, clear)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failed response with a null msg still reaches the view, with an empty
                        // message.
                        mView?.getDataFailed(0, data.code, data.msg ?: "")
                    }
                }
            }catch (e:Exception){
                withContext(AppExecutors.uiContext) {
                    // The same fixed request code 0 is used here and in getDataFailed.
                    mView?.networkError(0)
                }
            }
        }
    }


}
