/*
 * Declares the Retrofit endpoints of the mall backend. Retrofit builds an implementation that
 * turns each call into an HTTP request and returns a Deferred holding the parsed BaseData wrapper,
 * whose type argument is the expected payload. Nearly every method targets the same path /m, so
 * the caller's parameters choose the operation, as getAddressInfoAction shows by sending an api
 * query value. GET methods and searchByCategoryAction put their map in the URL query,
 * @FormUrlEncoded methods put it in a form body, and unloadHeadImage sends one multipart part.
 * Logins use their own paths: /vpmalllogin, /wxlogin and /vpmallaccountlogin.
 */
package com.sylarel.supply.http

import com.sylarel.mallbase.http.bean.BaseData
import com.sylarel.supply.http.bean.AddressBean
import com.sylarel.supply.http.bean.BannerResp
import com.sylarel.supply.http.bean.CartResp
import com.sylarel.supply.http.bean.CategoryResp
import com.sylarel.supply.http.bean.CollectResp
import com.sylarel.supply.http.bean.ConfirmOrderResp
import com.sylarel.supply.http.bean.CountryResp
import com.sylarel.supply.http.bean.FollowAndHistoryCntResp
import com.sylarel.supply.http.bean.InComeDetailResp
import com.sylarel.supply.http.bean.LoginResp
import com.sylarel.supply.http.bean.MessageResp
import com.sylarel.supply.http.bean.OrderListResp
import com.sylarel.supply.http.bean.OrderResp
import com.sylarel.supply.http.bean.ProductBean
import com.sylarel.supply.http.bean.ProductDetail
import com.sylarel.supply.http.bean.ProductFeatureResp
import com.sylarel.supply.http.bean.ProductList
import com.sylarel.supply.http.bean.SendMsgResp
import com.sylarel.supply.http.bean.ShopCategoryResp
import com.sylarel.supply.http.bean.ShopInfoResp
import com.sylarel.supply.http.bean.UserAmountResp
import com.sylarel.supply.http.bean.UserInfoResp
import com.sylarel.supply.http.bean.VersionResp
import com.sylarel.supply.http.bean.VisitResp
import com.sylarel.supply.http.bean.WeChatPayResp
import kotlinx.coroutines.Deferred
import okhttp3.MultipartBody
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap

@JvmSuppressWildcards
interface Api {

    /**
     * mobile login
     */
    @FormUrlEncoded
    @POST("/vpmalllogin")
    fun mobileLogin(@FieldMap params: Map<String, Any?>): Deferred<BaseData<LoginResp>>

    @FormUrlEncoded
    @POST(value = "/m")
    fun registerAction(@FieldMap params: Map<String, Any?>)
            : Deferred<BaseData<Any>>

    /**
     * @Description 发送验证码
     */
    @FormUrlEncoded
    @POST(value = "/m")
    fun getMsgCodeAction(@FieldMap params: Map<String, Any?>)
            : Deferred<BaseData<SendMsgResp>>

    /**
     * @Description 检测消息验证码
     */
    @FormUrlEncoded
    @POST(value = "/m")
    fun checkMsgCodeAction(@FieldMap params: Map<String, Any?>)
            : Deferred<BaseData<Any>>

    /**
     * @Description 修改密码
     */
    @FormUrlEncoded
    @POST(value = "/m")
    fun editPasswdAction(@FieldMap params: Map<String, Any?>)
            : Deferred<BaseData<Any>>

    /**
     * wechatLogin
     */
    @FormUrlEncoded
    @POST(value = "/wxlogin")
    fun wechatLogin(@FieldMap params: Map<String, Any?>): Deferred<BaseData<LoginResp>>

    /**
     * @Description 上传头像
     */
    @Multipart
    @POST(value = "/base/upfiles")
    fun unloadHeadImage(@Part file: MultipartBody.Part)
            : Deferred<BaseData<MutableList<String>>>

    /**
     * 检测更新
     */
    @GET(value = "/m")
    fun checkAppUpdateAction(@QueryMap map: Map<String, Any?>): Deferred<BaseData<VersionResp>>

    /**
     * 获取首页banner
     */
    @GET(value = "/m")
    fun getBannerListAction(@QueryMap map: Map<String, Any?>): Deferred<BaseData<MutableList<BannerResp>>>

    /**
     * 获取首页推荐数据
     */
    @GET(value = "/m")
    fun getHomeRecommendAction(@QueryMap map: Map<String, Any?>): Deferred<BaseData<ProductList>>

    /**
     * 增加推送唯一标示
     */
    @FormUrlEncoded
    @POST(value = "/m")
    fun updateGeTuiTokenAction(@FieldMap params: Map<String, Any?>): Deferred<BaseData<Any>>

    /**
     * 获取指定分类产品list
     */
    @GET(value = "/m")
    fun getProductCcategoryAction(@QueryMap map: Map<String, Any?>): Deferred<BaseData<CategoryResp>>

    //实现产品收藏功能
    @GET(value = "/m")
    fun updateCollectAction(@QueryMap map: Map<String, Any?>): Deferred<BaseData<Any>>

    //收藏的产品列表
    @GET(value = "/m")
    fun getCollectProductListAction(@QueryMap map: Map<String, Any?>): Deferred<BaseData<MutableList<CollectResp>>>

    //产品收藏总数
    @GET(value = "/m")
    fun getCollectSumAction(@QueryMap map: Map<String, Any?>): Deferred<BaseData<Int>>

    //vp商城首页分销列表
    @GET(value = "/m")
    fun getDistributionListAction(@QueryMap map: Map<String, Any?>): Deferred<BaseData<MutableList<ProductBean>>>

    //vp商城生活用品列表
    @GET(value = "/m")
    fun getLivingProductsAction(@QueryMap map: Map<String, Any?>): Deferred<BaseData<MutableList<ProductBean>>>

    //商品详情
    @GET(value = "/m")
    fun getProductDetailAction(@QueryMap map: Map<String, Any?>): Deferred<BaseData<ProductDetail>>

    //获取产品收藏状态
    @GET(value = "/m")
    fun getCollectStateAction(@QueryMap map: Map<String, Any?>): Deferred<BaseData<Boolean>>

    //根据产品id获取产品库存
    @GET(value = "/m")
    fun getProductStockAction(@QueryMap map: Map<String, Any?>): Deferred<BaseData<ProductFeatureResp>>

    /**
     * @Description 根据推送消息 获取推送详情
     */
    @GET(value = "/m")
    fun getOrderPushMessageAction(@QueryMap map: Map<String, Any?>): Deferred<BaseData<MessageResp>>

    /**
     * @Description 获取订单消息数量
     */
    @GET(value = "/m")
    fun getOrderMessageCntAction(@QueryMap map: Map<String, Any?>): Deferred<BaseData<Int>>

    /**
     * @Description 根据条件获取各订单的已读和未读数量
     */
    @GET(value = "/m")
    fun getOrderRedCountAction(@QueryMap map: Map<String, Any?>): Deferred<BaseData<HashMap<String, Int>>>

    /**
     * @Description 选品铺货产品列表
     */
    @GET(value = "/m")
    fun getShopProductListAction(@QueryMap map: Map<String, Any?>)
            : Deferred<BaseData<ProductList>>

    /**
     * @Description 获取地址信息
     */
    @GET(value = "/m")
    fun getAddressInfoAction(@Query(value = "api") api: String)
            : Deferred<BaseData<MutableList<AddressBean>>>


    /**
     * @Description 根据关键字搜索产品
     */
    @GET(value = "/m")
    fun searchByKeywordAction(@QueryMap map: Map<String, Any?>)
            : Deferred<BaseData<ProductList>>

    /**
     * @Description 根据分类搜索产品
     */
    @POST(value = "/m")
    fun searchByCategoryAction(@QueryMap map: Map<String, Any?>)
            : Deferred<BaseData<ProductList>>

    /**
     * @Description 国家地址接口
     */
    @GET(value = "/m")
    fun getCountryAction(@QueryMap map: Map<String, Any?>)
            : Deferred<BaseData<MutableList<CountryResp>>>

    /**
     * @Description 选品铺货 首页的商城首页分类
     */
    @GET(value = "/m")
    fun getShopCategoryAction(@QueryMap map: Map<String, Any?>)
            : Deferred<BaseData<MutableList<ShopCategoryResp>>>

    /**
     * @Description 修改购物车 添加购物车
     */
    @FormUrlEncoded
    @POST(value = "/m")
    fun addCartAction(@FieldMap params: Map<String, Any?>)
            : Deferred<BaseData<Any>>

    /**
     * @Description 获取购物车 数据
     */
    @GET(value = "/m")
    fun getCartListAction(@QueryMap map: Map<String, Any?>)
            : Deferred<BaseData<MutableList<CartResp>>>

    /**
     * @Description 删除购物车
     */
    @FormUrlEncoded
    @POST(value = "/m")
    fun delCartAction(@FieldMap params: Map<String, Any?>)
            : Deferred<BaseData<Any>>

    /**
     * @Description 获取默认收货地址
     */
    @GET(value = "/m")
    fun getShippingAddressAction(@QueryMap map: Map<String, Any?>)
            : Deferred<BaseData<AddressBean>>

    /**
     * @Description 编辑修改用户的收货地址 供新增地址 设为默认 取消默认收货地址
     */
    @FormUrlEncoded
    @POST(value = "/m")
    fun editAddressAction(@FieldMap params: Map<String, Any?>)
            : Deferred<BaseData<Any>>

    /**
     * @Description 创建订单
     */
    @FormUrlEncoded
    @POST(value = "/m")
    fun confirmOrderAction(@FieldMap params: Map<String, Any?>)
            : Deferred<BaseData<ConfirmOrderResp>>

    /**
     * @Description  创建微信订单的接口 根据不同的类型 传递交易号就可以创建订单
     */
    @GET(value = "/m")
    fun getWechatPayInfoAction(@QueryMap map: Map<String, Any?>)
            : Deferred<BaseData<WeChatPayResp>>

    /**
     * @Description 创建支付宝的接口 根据不同的类型 传递交易号就可以创建订单
     */
    @GET(value = "/m")
    fun getAliPayInfoAction(@QueryMap map: Map<String, Any?>)
            : Deferred<BaseData<String>>

    /**
     * @Description 获取推铺每个商家的产品数量
     */
    @GET(value = "/m")
    fun getShopProductCntAction(@QueryMap map: Map<String, Any?>)
            : Deferred<BaseData<Int>>

    /**
     * @Description 添加浏览记录
     */
    @GET(value = "/m")
    fun sendAddVisitAction(@QueryMap map: Map<String, Any?>)
            : Deferred<BaseData<Any>>

    /**
     * @Description 统计关注和商家的访问数量
     */
    @GET(value = "/m")
    fun getFollowAndHistoryAction(@QueryMap map: Map<String, Any?>)
            : Deferred<BaseData<FollowAndHistoryCntResp>>

    /**
     * @Description 获取 个人中心的用户信息
     */
    @GET(value = "/m")
    fun getUserInfoAction(@QueryMap map: Map<String, Any?>)
            : Deferred<BaseData<UserInfoResp>>

    /**
     * @Description 修改用户的信息 比如昵称 性别 邮箱之类的
     */
    @FormUrlEncoded
    @POST(value = "/m")
    fun updateUserInfoAction(@FieldMap params: Map<String, Any?>)
            : Deferred<BaseData<Any>>

    /**
     * @Description 查询用户的浏览历史
     */
    @GET(value = "/m")
    fun getVisitListAction(@QueryMap map: Map<String, Any?>)
            : Deferred<BaseData<MutableList<VisitResp>>>

    /**
     * @Description 查询用户关注的商家列表
     */
    @GET(value = "/m")
    fun getShopFollowListAction(@QueryMap map: Map<String, Any?>)
            : Deferred<BaseData<MutableList<ShopInfoResp>>>


    /**
     * Each query map entry becomes a URL-encoded query parameter, so every value appears in the
     * request URL. The payload is declared Boolean. If the server sends something else for the
     * operation named in the map, conversion fails when the response is parsed, and the error
     * comes out of the Deferred rather than at compile time. getCollectStateAction and
     * checkHasSettleIn have the same shape and rely on the same rule.
     */
    @GET(value = "/m")
    fun getShopFollowStateAction(@QueryMap map: Map<String, Any?>)
            : Deferred<BaseData<Boolean>>

    /**
     * Uses GET with no body, even though the payload is Any and carries no typed data. Whatever
     * the caller needs from the reply must come from the BaseData wrapper. As with the other /m
     * methods, the map alone decides what the server does, so this one signature can carry any
     * operation name the caller puts in it.
     */
    @GET(value = "/m")
    fun getShopFollowOperationAction(@QueryMap map: Map<String, Any?>)
            : Deferred<BaseData<Any>>

    /**
     * @Description 获取收入明细
     */
    @GET(value = "/m")
    fun getIncomeDetailAction(@QueryMap map: Map<String, Any?>)
            : Deferred<BaseData<MutableList<InComeDetailResp>>>

    /**
     * @Description 获取店铺入驻状态
     */
    @GET(value = "/m")
    fun checkHasSettleIn(@QueryMap map: Map<String, Any?>)
            : Deferred<BaseData<Boolean>>

    /**
     * @Description 入驻店铺
     */
    @FormUrlEncoded
    @POST(value = "/m")
    fun settleInAction(@FieldMap params: Map<String, Any?>)
            : Deferred<BaseData<Int>>

    /**
     * @Description 获取个人商城用户的店铺信息
     */
    @GET(value = "/m")
    fun getShopInfoAction(@QueryMap map: Map<String, Any?>)
            : Deferred<BaseData<ShopInfoResp>>

    /**
     * @Description 获取 vp商家的订单列表
     */
    @GET(value = "/m")
    fun getOrderListAction(@QueryMap map: Map<String, Any?>)
            : Deferred<BaseData<OrderListResp>>

    /**
     * @Description 获取订单详情
     */
    @GET(value = "/m")
    fun getOrderDetailAction(@QueryMap map: Map<String, Any>)
            : Deferred<BaseData<OrderResp>>

    /**
     * @Description 关闭订单
     */
    @FormUrlEncoded
    @POST(value = "/m")
    fun closeOrderAction(@FieldMap params: Map<String, Any>)
            : Deferred<BaseData<Any>>

    /**
     * @Description 完成订单
     */
    @FormUrlEncoded
    @POST(value = "/m")
    fun finishOrderAction(@FieldMap params: Map<String, Any>)
            : Deferred<BaseData<Any>>

    /**
     * @Description 查询交易订单金额
     * @return Long
     */
    @GET(value = "/m")
    fun getUserTradingOrderAmountAction(@QueryMap map: Map<String, Any>)
            : Deferred<BaseData<Long>>

    /**
     * @Description 查询当前用户余额
     * @return UserAmountResp
     */
    @GET(value = "/m")
    fun getUserWallerAmountAction(@QueryMap map: Map<String, Any>)
            : Deferred<BaseData<UserAmountResp>>

    /**
     * @Description  修改绑定手机号
     */
    @FormUrlEncoded
    @POST(value = "/m")
    fun changeBindPhoneAction(@FieldMap params: Map<String, Any>)
            : Deferred<BaseData<Any>>

    /**
     * @Description  申请账户注销
     */
    @FormUrlEncoded
    @POST(value = "/m")
    fun accountCancellationAction(@FieldMap params: Map<String, Any>)
            : Deferred<BaseData<Any>>

    /**
     * @Description  账号登录
     */
    @FormUrlEncoded
    @POST(value = "/vpmallaccountlogin")
    fun accountLogin(@FieldMap params: Map<String, Any>)
            : Deferred<BaseData<LoginResp>>

}
