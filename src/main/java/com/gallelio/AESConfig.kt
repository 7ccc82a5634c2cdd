/*
 * Holds an AES key, IV and transformation; a null or empty key means empty.
 */
package com.gallelio

import java.io.Serializable

class AESConfig (var key: String?, var iv: String?): Serializable {

    var mode : String = "AES/ECB/PKCS5Padding"

    val isEmpty: Boolean
        get() = key == null || key!!.isEmpty()
}
