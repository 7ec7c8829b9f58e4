/*
 * Carries one mutable Long id; as a data class, its equality, hashing, copy and toString all use
 * that id.
 */
package com.sylarel.supply.http.bean

data class AddressReq(

        var id: Long,

        )
