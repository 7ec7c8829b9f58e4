@file:JvmName("MessageAdapterKt")

package com.sylarel.supply.home

/**
 * Row type for the order-message row at position 0.
 */
const val MESSAGE_SYSTEM = 0
/**
 * Row type for contact rows. The adapter branches on these two values only.
 */
const val MESSAGE_IM = 1
