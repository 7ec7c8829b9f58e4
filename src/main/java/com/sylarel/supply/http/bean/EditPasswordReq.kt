/*
 * Carries two password strings side by side; this class never compares them.
 */
package com.sylarel.supply.http.bean

data class EditPasswordReq(var password1: String, var password2: String)
