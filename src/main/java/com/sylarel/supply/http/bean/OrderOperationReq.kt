package com.sylarel.supply.http.bean

/**
 * 取消订单、申请退款、申请退货等操作
 */
data class OrderOperationReq(
        /**
         * 订单号
         */
        var orderNo: String,
        /**
         * 原因
         */
        var reason: String?
)
