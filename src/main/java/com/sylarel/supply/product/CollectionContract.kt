/*
 * Pairs the collection screen's view and presenter: the presenter loads or deletes collections
 * from a request code and parameter map, and the view receives the products or a delete
 * confirmation.
 */
package com.sylarel.supply.product

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.CollectResp

interface CollectionContract {
    interface View : IView {
        fun setCollectProducts(products: MutableList<CollectResp>, clear: Boolean)

        fun deleteSuccess()
    }

    interface Presenter : IPresenter<View> {
        fun getCollectionAction(requestCode: Int, map: Map<String, Any>, clear: Boolean)

        fun deleteCollectionAction(requestCode: Int, map: Map<String, Any>)
    }
}
