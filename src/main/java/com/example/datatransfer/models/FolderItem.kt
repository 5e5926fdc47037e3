/*
 * Folder name with a mutable selection flag, Serializable for Java serialization.
 */
package com.example.datatransfer.models

import java.io.Serializable

data class FolderItem(
    val name: String,
    var selected: Boolean = false
): Serializable
