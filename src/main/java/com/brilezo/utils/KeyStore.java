/*
 * Returns two fixed strings, each made by turning a hex literal into bytes with
 * CryptoUtils.hexToBytes and decoding them with the platform default charset.
 */
package com.brilezo.utils;

import com.brilezo.http.net.CryptoUtils;

import java.nio.charset.Charset;

public class KeyStore {

    public static String getKeyOne() {
        return new String(CryptoUtils.hexToBytes("35323532303266393134396530363164")
                , Charset.defaultCharset());
    }

    public static String getKeyTwo() {
        return new String(CryptoUtils.hexToBytes("34656664336636303630653230333331")
                , Charset.defaultCharset());
    }
}
