package com.gallelio

import java.io.Serializable

class AESConfig (var key: String?, var vi: String?): Serializable {

    var MODE : String = "AES/ECB/PKCS5Padding"

    val isEmpty: Boolean
        get() = key == null || key!!.isEmpty()
}
