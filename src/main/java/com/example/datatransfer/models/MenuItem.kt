package com.example.datatransfer.models

/**
 * Immutable menu entry holding an icon resource, a title and an id.
 */
data class MenuItem(
    val img: Int,
    val title: String,
    val id: String
)
