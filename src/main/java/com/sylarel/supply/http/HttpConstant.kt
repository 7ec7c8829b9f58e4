/*
 * Collects constants for the network layer. The _API strings are dotted server operation names.
 * The _CODE integers are request codes that let one handler tell requests apart. There is also a
 * page size. Codes sit in numeric blocks: the 1100s to 1300, 2000s, 3000s, 4000s, 5000s, and the
 * five-digit 10002 to 10004. Every code here is distinct, so a new code must not reuse any value
 * below. Not every _API string has a _CODE partner, and not every code has an _API string.
 */
package com.sylarel.supply.http

object HttpConstant {

    /**
     * Item count per page. Any offset arithmetic built on it must use this same value for every
     * page of one list.
     */
    const val PAGE_SIZE = 50

    /**
     * These five-digit codes are above every four-digit block below, so they cannot collide with
     * those codes.
     */
    const val SEND_MESSAGE_CODE = 10002
    const val SEND_MSG_CODE_API = "mall.mobile.getRegMobileMsgSend"
    const val VERIFY_MESSAGE_CODE = 10003
    const val VERIFY_MESSAGE_API = "mall.mobile.getMobileMsgCheck"
    /**
     * No _API string accompanies this code; the Api's mobile login posts to its own path rather
     * than /m.
     */
    const val MOBILE_LOGIN_CODE = 10004

    //版本更新
    const val APP_UPGRADE_CODE = 1205
    /**
     * 1200 to 1205 form one block with 1205 at its end. HOME_CATEGORY_REQUEST_CODE (1202) and
     * HOME_LIVING_BANNER_CODE (1203) have codes but no _API string here.
     */
    const val APP_UPGRADE_API = "vpmall.version.vpmallVersionGetLatestVersionApiService"

    //首页推荐
    const val HOME_RECOMMEND_REQUEST_CODE = 1201
    const val HOME_RECOMMEND_LIST_API = "mall.index.mallIndexGetCommendProductApiService"

    //首页banner
    const val HOME_BANNER_REQUEST_CODE = 1200
    const val HOME_BANNER_LIST_API = "mall.banner.mallPositionBannerListApiService"

    //增加vp商城唯一标识
    const val UPDATE_GE_TUI_TOKEN_REQUEST_CODE = 1100
    const val GE_TUI_TOKEN_UPDATE_REQUEST_API = "vpmall.push.vpmallPushAddOrUpdatePushValueApiService"

    //首页分类
    const val HOME_CATEGORY_REQUEST_CODE = 1202

    //首页活动专区banner列表
    const val HOME_LIVING_BANNER_CODE = 1203

    //首页活动专区推荐列表
    const val HOME_LIVING_RECOMMEND_CODE = 1204
    const val HOME_LIVING_RECOMMEND_API = "mall.index.mallIndexGetActivityProductListApiService"

    //获取vp商城产品分类列表
    const val PRODUCT_CATEGORY_LIST_API = "mall.category.mallGetAllCategoryListApiService"

    //根据选择的分类获取产品list
    const val SEARCH_BY_CATEGORY_API = "mall.product.mallCategoryListProductApiService"

    //输入关键词查询的接口
    const val SEARCH_BY_KEYWORD_API = "mall.product.mallSearchProductApiService"

    //商品详情
    const val PRODUCT_DETAIL_API = "mall.product.mallProductDetailApiService"

    //实现产品收藏功能
    const val UPDATE_COLLECTION_REQUEST_API = "mall.collect.mallCollectAddCollectApiService"

    //获取收藏的产品列表
    const val GET_COLLECTION_REQUEST_API = "mall.collect.mallCollectGetCollectListApiService"

    //获取产品收藏总数
    const val GET_COLLECT_SUM_API = "mall.collect.mallCollectCountCollectApiService"

    //删除收藏请求接口
    const val DEL_COLLECTION_REQUEST_API = "mall.collect.mallCollectDeleteCollectApiService"

    //选品铺获取推送消息数量
    const val GET_ORDER_MESSAGE_CNT_API = "mall.push.mallgetMallPushMessageUnreadCountApiService"
    /**
     * 1101 follows the token update's 1100, so the 1100s hold the two mall.push-related requests.
     */
    const val GET_ORDER_MESSAGE_CNT_CODE = 1101

    //获取选品铺所有的推送消息
    const val GET_ORDER_MESSAGE_REQUEST_API = "mall.push.mallgetMallPushMessageListApiService"

    //check是否收藏接口
    const val CHECK_COLLECT_STATE_API = "mall.collect.mallCollectBooleanCollectApiService"

    //获取国家列表
    const val GET_COUNTRY_LIST_API = "mall.account.mallGetCountryListApiService"

    //获取产品库存
    const val PRODUCT_STOCK_API = "mall.product.getMallProductFeaturesStockCountApiService"

    //产品详情 收藏状态 收藏 取消收藏 库存
    const val PRODUCT_DETAIL_CODE = 4000
    /**
     * 4000 to 4004 run in sequence for detail, collect state, collect, delete collect and stock.
     * The collect list and sum continue the range at 4010 and 4011.
     */
    const val PRODUCT_DETAIL_COLLECT_STATE_CODE = 4001
    const val PRODUCT_DETAIL_UPDATE_COLLECT_CODE = 4002
    const val PRODUCT_DETAIL_DEL_COLLECT_CODE = 4003
    const val PRODUCT_STOCK_CODE = 4004

    //获取国家列表
    const val GET_COUNTRY_LIST_CODE = 2004

    //上传头像 获取地址信息
    const val UPLOAD_HEAD_IAMGE_CODE = 2000
    /**
     * In the 2000 block, 2003 is not taken, so a new code added there could use it.
     */
    const val GET_ADDRESS_INFO_CODE = 2002

    //个人中心 模块 更改个人信息
    const val EDIT_USER_INFO_API = "mall.account.mallAccountUpdateInfoAllApiService"
    const val UPDATE_USER_INFO_CODE = 2001

    //修改密码
    const val EDIT_PASSWORD_API = "mall.account.mallAccountUpdatePassApiService"

    //注册完成 更新信息
    const val REGISTER_FINISH_API = "mall.account.mallAccountUpdateInfoApiService"

    //个人中心 获取个人中心的用户信息
    const val MINE_GET_USER_INFO_CODE = 1300
    /**
     * 1300 is the only code in the 1300s.
     */
    const val GET_USER_INFO_API = "mall.account.getMallBuyerInfoApiService"

    //修改绑定手机号
    const val CHANGE_BIND_PHONE_API = "mall.account.mallAccountUpdateLoginNameApiService"
    const val CHANGE_BIND_PHONE_CODE = 5102

    //统计关注和访问历史的数量
    const val FOLLOW_HISTORY_CNT_API = "mall.visit.mallFollowVisitCountApiService"
    const val FOLLOW_HISTORY_CNT_CODE = 5205

    //点击 我的关注时调用api 查询当前用户的关注历史
    const val FOLLOW_SHOP_LIST_API = "mall.follow.getMyFollowCompanyListApiService"
    /**
     * 5200 to 5207 form a contiguous block: follow list, check, add, delete, remove,
     * follow/history count, add visit and visit list.
     */
    const val FOLLOW_SHOP_LIST_CODE = 5200

    //查询当前商家是否被关注
    const val FOLLOW_SHOP_CHECK_API = "mall.follow.getIsFollowedCompanyApiService"
    const val FOLLOW_SHOP_CHECK_CODE = 5201

    //关注商家
    const val FOLLOW_SHOP_ADD_API = "mall.follow.followCompanyApiService"
    const val FOLLOW_SHOP_ADD_CODE = 5202

    //取消 关注商家
    const val FOLLOW_SHOP_DEL_API = "mall.follow.cancelFollowCompanyApiService"
    const val FOLLOW_SHOP_DEL_CODE = 5203

    //彻底 移除关注商家
    const val FOLLOW_SHOP_REMOVE_API = "mall.follow.removeFollowCompanyApiService"
    const val FOLLOW_SHOP_REMOVE_CODE = 5204

    //增加产品与商家的 浏览历史
    const val ADD_VISIT_API = "mall.visit.mallAddVisitProductApiService"
    const val ADD_VISIT_CODE = 5206

    //获取产品与商家的 浏览历史 综合的api
    const val VISIT_LIST_API = "mall.visit.mallGetVisitProductListApiService"
    const val VISIT_LIST_CODE = 5207

    //获取收藏列表 收藏总数
    const val GET_COLLECT_LIST_CODE = 4010
    const val GET_COLLECT_SUM_CODE = 4011

    //用户资金明细
    const val USER_FUND_HISTORY_API = "mall.pay.getVpmallUserFundHisListApiService"

    //选品铺 入驻相关接口
    const val SHOP_HAS_SETTLE_IN_API = "mall.shop.getIsRuZhuCompanyApiService"
    const val SHOP_HAS_SETTLE_IN_CODE = 5002
    /**
     * The settle-in action has no code of its own, unlike the settle-in check (5002) just above.
     */
    const val SHOP_SETTLE_IN_API = "mall.shop.ruZhuCompanyApiService"

    //选品铺 个人中心 店铺信息
    const val SHOP_INFO_API = "mall.shop.getCompanyInfoApiService"
    const val SHOP_INFO_CODE = 5000

    //选品铺 个人中心 店铺分销的产品 合计数量
    const val SHOP_PRODUCT_CNT_API = "mall.shop.getCompanyProductCounts"
    const val SHOP_PRODUCT_CNT_CODE = 5001

    //选品铺 店铺中心 店铺首页 筛选类目
    const val SHOP_CATEGORY_API = "mall.shop.getShopCategoryWithProductCountsApiService"

    //选品铺 店铺中心 申请产品列表
    const val SHOP_RECOMMEND_PRODUCT_API = "mall.shop.getCompanyProductsListApiService"

    //选品铺 购物车接口
    const val CART_ADD_CODE = 5010
    /**
     * The cart uses 5010 to 5012 for add, delete and list.
     */
    const val CART_ADD_API = "mall.order.addMallOrderEntryBillApiService"
    const val CART_DEL_CODE = 5011
    const val CART_DEL_API = "mall.order.removeMallOrderEntryBillApiService"
    const val CART_LIST_CODE = 5012
    const val CART_LIST_API = "mall.order.getMallOrderEntryBillListApiService"


    //选品铺 订单填写
    const val GET_DEFAULT_SHIPPING_ADDRESS_API = "mall.account.getMallAccountShippingAddressApiService"
    const val GET_SHIPPING_ADDRESS_API = "mall.account.getMallAccountShippingAddressListApiService"
    const val EDIT_SHIPPING_ADDRESS_API = "mall.account.updateMallAccountShippingAddressApiService" //增加地址 修改地址 删除地址 取消设为默认地址
    /**
     * 3000 and 3001 are the only codes in the 3000s; the address list and edit operations above
     * have none.
     */
    const val ORDER_GET_DEFAULT_SHIPPING_CODE = 3000
    const val ORDER_CONFIRM_CODE = 3001
    const val ORDER_CONFIRM_API = "mall.order.comfirmMallOrderApiService"

    //选品铺 获取微信支付信息
    const val ORDER_WECHAT_PAY_API = "mall.pay.postToPayWxApiService"

    //选品铺  订单详情
    const val ORDER_DETAIL_API = "mall.order.getMallOrderDetailApiService"
    const val ORDER_DETAIL_CODE = 5021

    //选品铺  订单列表
    const val ORDER_LIST_API = "mall.order.getMallOrderListApiService"
    /**
     * 5020 to 5024 cover the order block: list 5020, detail 5021, finish 5022, close 5023 and
     * counts 5024.
     */
    const val ORDER_LIST_CODE = 5020

    //选品铺 关闭订单
    const val ORDER_CLOSE_API = "mall.order.closeMallOrderApiService"
    const val ORDER_CLOSE_CODE = 5023

    //选品铺 获取订单总数
    const val ORDER_COUNTS_API = "mall.order.getMallOrderCountsApiService"
    const val ORDER_COUNTS_CODE = 5024

    //选品铺 完成订单
    const val ORDER_FINISH_API = "mall.order.confirmGetGoodsApiService"
    const val ORDER_FINISH_CODE = 5022

    //返回主订单 或者子订单 的金额
    const val TRADING_ORDER_AMOUNT_API = "mall.pay.getTradingOrderAmountApiService"
    /**
     * 5100 to 5103 are a block for trading amount, wallet amount, bind phone change and account
     * cancellation.
     */
    const val TRADING_ORDER_AMOUNT_CODE = 5100

    //账户余额查询
    const val USER_WALLER_AMOUNT_API = "mall.pay.getUserWallerAmountApiService"
    const val USER_WALLER_AMOUNT_CODE = 5101

    //申请账户注销
    const val ACCOUNT_CAMCELLATION_API = "mall.account.mallAccountDeactivatingBuyerApplyApiService"
    /**
     * 5103 ends the 5100 block; the next free value there is 5104.
     */
    const val ACCOUNT_CAMCELLATION_CODE = 5103

}
