/*
 * String-to-string encryption contract; the encrypted store relies on decrypt reversing encrypt.
 */
package com.ixlabex.trustads.sdk.storage;

/**
 * 字符串值加解密接口。
 */
public interface ValueCipher {
    String encrypt(String plainText) throws Exception;

    String decrypt(String cipherText) throws Exception;
}
