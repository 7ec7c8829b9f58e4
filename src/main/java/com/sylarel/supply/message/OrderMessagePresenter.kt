package com.sylarel.supply.message

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrderMessagePresenter: BasePresenter<OrderMessageContract.View>(),OrderMessageContract.Presenter{
    override fun getMessageListAction(requestCode:Int,map:Map<String,Any>,clear:Boolean) {
        // The request runs on the network context; every view call switches back to the UI
        // context.
        mScope.launch(AppExecutors.networkContext){
            try {
                var data =RetrofitSingleton.instant.getOrderPushMessageAction(map).await()

                if (data.success){

                    withContext(AppExecutors.uiContext){
                        // This throws if data is not a MessageResp; since it runs inside the
                        // try, that lands in networkError.
                        mView?.setMessageList(data.data,clear)
                    }

                }else{

                    withContext(AppExecutors.uiContext){
                        // A failed response with a null msg still reaches the view, with an empty
                        // message.
                        mView?.getDataFailed(requestCode,data.code,data.msg ?: "")
                    }

                }
            }catch (e:Exception){

                e.printStackTrace()

                withContext(AppExecutors.uiContext){
                    mView?.networkError(requestCode)
                }

            }
        }
    }

}
