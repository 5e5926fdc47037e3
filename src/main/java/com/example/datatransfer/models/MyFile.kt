package com.example.datatransfer.models

import java.io.File
import java.io.Serializable

/**
 * Wraps a File with a selection flag and an optional apkName; Serializable.
 */
data class MyFile(
    val file: File,
    var selected: Boolean = false,
    var apkName: String? = null
):Serializable
