// Stand-in for Firebase's Kotlin entry point: an empty object that extensions such as
// Firebase.remoteConfig hang off.
package com.google.firebase.ktx

object Firebase
