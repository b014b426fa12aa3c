/*
 * Holds one saved account record and builds its display names. The type values (0 normal, 1
 * third-party, 2 guest) are record types, not the request codes in LoginRequestApi, where
 * third-party is 3.
 */
package com.weldeno.moduel.login;

import android.text.TextUtils;

public class LoginUserInfo {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_THIRD = 1;
    public static final int TYPE_GUEST = 2;
    public String userName;
    public String userId;
    public String alias;
    public int type;
    public String passwd;
    public int loginCount;
    public String autoToken;

    public String getAutoLoginName(){
        if (type == TYPE_GUEST){
            return "Guest";
        }
        if (type == TYPE_THIRD){
            if(!TextUtils.isEmpty(alias)){
                return alias;
            }
            return "FB Account";
        }
        return userName;
    }

    /**
     * Third-party accounts get a "(Facebook)" suffix on the alias, or on the user name when there
     * is no alias.
     */
    public String getNormalLoginName() {
        if (type == TYPE_THIRD) {
            if (!TextUtils.isEmpty(alias)) {
                return alias + "(Facebook)";
            } else {
                return userName + "(Facebook)";
            }
        } else {
            return userName;
        }
    }
}
