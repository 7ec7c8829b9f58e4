/*
 * Passes the payload to the view as ProductDetail; a null or other-typed payload throws.
 */
package com.sylarel.supply.product

import com.sylarel.mallbase.http.bean.BaseData
import com.sylarel.supply.http.bean.ProductDetail

internal fun ProductDetailPresenter.showProductDetail(result: BaseData<*>) {
    mView?.setProductDetail(result.data as ProductDetail)
}
