package com.sylarel.supply.home

/**
 * View type ids for the home list; each must stay distinct.
 */
const val TYPE_VIEW_BANNER = 0

const val TYPE_VIEW_SPIKE = 1

const val TYPE_VIEW_LIVE = 2

const val TYPE_VIEW_STREET_STALL = 3

const val TYPE_VIEW_RECOMMEND = 4
