package com.sylarel.supply.http.bean

/**
 * One entry of the income history; the list screen reads none of its fields.
 */
class InComeDetailResp
