/*
 * Result codes, with zero for success and negative integers grouped in tens by area, convertible
 * to and from those integers.
 */
package com.velsavik.lib.net;

import java.util.HashMap;
import java.util.Map;

public enum ResCode {
    SUCCESS(0)

    , ERROR(-1)
    , ERROR_PARAM(-2)

    , ERROR_NOT_FOUND(-10)
    , ERROR_NOT_MATCHED(-11)
    , ERROR_NO_SESSION(-12)
    , ERROR_DUPLICATED(-13)
    , ERROR_INVALID_IP(-14)

    , ERROR_LOGIN_NOT_MATCHED(-20)
    , ERROR_LOGIN_PWDERRCNT_1TH(-21)
    , ERROR_LOGIN_PWDERRCNT_2ND(-22)
    , ERROR_LOGIN_PWDERRCNT_3RD(-23)
    , ERROR_LOGIN_PWDERRCNT_4TH(-24)
    , ERROR_LOGIN_PWDERRCNT_5TH(-25)
    , ERROR_LOGIN_LOCK(-26)
    , ERROR_LOGIN_DUPLICATED(-27)
    , ERROR_LOGIN_STATUS_STOP(-28)
    , ERROR_LOGIN_STATUS_PWD(-29)

    , ERROR_UPLOAD_NO_DATA(-30)
    , ERROR_UPLOAD_INVALID_FORMAT(-31)
    , ERROR_UPLOAD_INVALID_DATA(-32)
    , ERROR_UPLOAD_INVALID_IMAGE_SIZE(-33)

    ;


    /**
     * The integer values are distinct across all constants, so valueOf(int) can match at most one.
     */
    private final int value;

    private ResCode(int value) {
        this.value = value;
    }
    public int getValue() { return this.value; }
    /**
     * Returns the constant name, for example ERROR_PARAM, which toMap uses as the key.
     */
    public String toString() {
        return this.name();
    }

    /**
     * Builds a new map on each call, pairing every constant's name with its value, for example
     * SUCCESS with 0 and ERROR with -1.
     */
    public static Map<String, Integer> toMap() {
        Map<String, Integer> map = new HashMap<String, Integer>();

        for (ResCode resCode : ResCode.values()) {
            map.put(resCode.toString(), resCode.getValue());
        }
        return map;
    }

    /**
     * Linear search over values(); an integer with no constant, such as -3, gives null rather than
     * an exception.
     */
    public static ResCode valueOf(int value) {
        for(ResCode resCode : ResCode.values()) {
            if(resCode.getValue()==value) return resCode;
        }
        return null;
    }

}
