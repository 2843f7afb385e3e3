/*
 * Holds fixed strings for the app's screens: a site id, a platform name, the portal page prefix
 * and the back end's public key; nothing here changes after construction, so every instance
 * carries the same values.
 */
package com.midazo.fafa777

class GlobalVariable {
    val gweb_id = "1"
    val fromWhere = "android"

    //portal page that MainActivity appends the language and the login token to
    val web_url = "index.php?lang="

    //Base64 X.509 RSA public key of the back end, which encrypts the login token
    val pubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArU2DJw7q+WDD0xAu7HPxSOthd/2u4QXDf9sDBAhQQx1xcSl3DMTMlrnunk2fnLaxuY6NM+1eBOaoqBWDKMglE+CPH6YsEPEgfD4noXy6S02zijUeaADjqi3tZ1uWJtLISJ8xrxphoxTNWXKEENdRr5aqEEV40e3C16jzWrJYDAfeeQaz5jSvrOstYIGBre9KiHYLpvVvovTB8NfIXrcBvywfCrvKRZIeKko+9lzO6/I9+JnzoYEK7XoPeLd1HvodVJBCfFlU6kAsonw+gno/roafV3C678cetzSppFLlLC7P9q84Gl48gkQafQFv+YMdMPwuzwlocjFAbjy1ntKFKwIDAQAB"
}
