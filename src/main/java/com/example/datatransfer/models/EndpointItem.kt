/*
 * Endpoint with a name and an id, both mutable after creation.
 */
package com.example.datatransfer.models

data class EndpointItem(
    var name: String,
    var id: String
)
