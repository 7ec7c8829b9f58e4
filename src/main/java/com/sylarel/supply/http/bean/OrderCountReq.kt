package com.sylarel.supply.http.bean

/**
 * 获取待发货、待收货、待评价订单数量
 */
data class OrderCountReq(
        /**
         * 订单状态代码定义为：
        1：待发货
        2：待收货
        3：待评价，
        4：已完成
        9：已取消
        ，传空值或-1则查询所有订单，对应全部，
        查询多个订单状态时在需要传值处用逗号分隔，如查询待收货与待评价：2,3
         */
        var status: String
)
