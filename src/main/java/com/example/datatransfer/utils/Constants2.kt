/*
 * Holds two mutable app-wide settings, readable without creating an instance.
 */
package com.example.datatransfer.utils

class Constants2 {

    companion object{
        var VERSION_CODE = "6"
        var TYPE_SHARING = true
    }
}
