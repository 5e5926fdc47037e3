/*
 * Click callback gets a position and a payload; the checked callback is optional.
 */
package com.example.datatransfer.interfaces

interface MyListener {
    fun onClicked(p: Int, data: Any)
    fun onChecked(data: Any) {}
}
