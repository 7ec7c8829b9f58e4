package com.sylarel.supply.http.bean

import com.sylarel.supply.http.HttpConstant

/**
 * 查询订单列表
 */
data class OrderListReq(
        /**
         * 订单状态传值(可多选) 规则如下：
        1：待发货
        2：待收货
        3：待评价
        4：已完成
        9：已取消
        传空值或-1则查询所有订单，对应全部
         */
        var status: String?,
        /**
         * 查询第几页
         */
        var cpage: Int,
        /**
         * 每页大小，不传默认为50
         */
        var pageSize: Int = HttpConstant.PAGE_SIZE
)
