/*
 * Each reply carries the back end's status as a string code; a login reply also brings session and
 * user ids.
 */
package com.midazo.fafa777

//Gson shapes of the back end's replies
class UserEntity {

    class DomainInfo(val code: String)

    class MineUserInfo(val code: String, val data: Data) {
        class Data(val session_id: String, val user_id: String)
    }

    class DataLogout(val code: String)
}
