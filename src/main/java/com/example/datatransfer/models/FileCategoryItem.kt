package com.example.datatransfer.models

/**
 * Category with an icon resource, title, id, size and mutable selection state.
 */
data class FileCategoryItem(
    val img: Int,
    val title: String,
    val id: String,
    val size: Long,
    var selected_count: Int = 0,
    var selected: Boolean = false
)
