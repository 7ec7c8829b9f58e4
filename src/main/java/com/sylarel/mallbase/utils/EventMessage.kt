package com.sylarel.mallbase.utils

/**
 * Event passed over EventBus: a type code and an optional text.
 */
class EventMessage(var type: Int = 0, var message: String? = null)
