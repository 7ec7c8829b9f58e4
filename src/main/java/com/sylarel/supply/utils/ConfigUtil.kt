/*
 * Holds string keys shared across the app for search records, the settings page type and login
 * account and mobile history.
 */
package com.sylarel.supply.utils

object ConfigUtil {
    const val SEARCH_WORDS = "search_words_supply"//搜索记录
    const val SETTING_PAGE_TYPE = "setting_page_type"//设置界面打开类型
    const val LOGIN_ACCOUNT_HISTORY = "login_account_history" // 登录历史账号
    const val LOGIN_MOBILE_HISTORY = "login_mobile_history" // 登录手机号码
}
