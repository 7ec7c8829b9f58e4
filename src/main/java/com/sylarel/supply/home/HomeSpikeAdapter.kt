/*
 * Holds only the internal class HomeSpikeAdapter, declared with no body or members.
 */
package com.sylarel.supply.home

internal class HomeSpikeAdapter
