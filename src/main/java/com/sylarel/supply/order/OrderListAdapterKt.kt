package com.sylarel.supply.order

/**
 * View type ids. They only need to be distinct, and they must match the cases in getItemViewType
 * and onCreateViewHolder.
 */
const val TYPE_ORDER_HEADER = 0
const val TYPE_ORDER_PRODUCT = 1
const val TYPE_ORDER_FOOTER = 2
