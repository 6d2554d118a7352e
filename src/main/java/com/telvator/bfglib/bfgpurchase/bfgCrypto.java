package com.telvator.bfglib.bfgpurchase;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;
import org.cryptonode.jncryptor.InvalidHMACException;
import org.cryptonode.jncryptor.JNCryptor;

/* Encryption utilities class for bfgLib. */
public class bfgCrypto {

    private static final String TAG = "bfgCrypto";

    static {
        System.loadLibrary("bfgCrypto");
    }

    //Native methods for key generation.
    public native String stringFromJNI();

    public native byte[] genDataStore(byte[] key, byte[] buffer, byte[] buffer2);

    public native byte[] genHealthCheck(byte[] key, byte[] buffer, byte[] buffer2);

    public native byte[] genPublicKey(byte[] placeholder1, byte[] placeholder2, byte[] buffer);

    /// Generate server key
    public native byte[] genServerOne(byte[] buffer1, byte[] buffer2, byte[] buffer3);

    public native byte[] genServerTwo(byte[] buffer1, byte[] buffer2, byte[] buffer3);

    public native byte[] genServerThree(byte[] buffer1, byte[] buffer2, byte[] buffer3);

    public native byte[] genServerFour(byte[] buffer1, byte[] buffer2, byte[] buffer3);

    /// Generate vMode key
    public native byte[] genVmodeOne(byte[] buffer1, byte[] buffer2, byte[] buffer3);

    public native byte[] genVmodeTwo(byte[] buffer1, byte[] buffer2, byte[] buffer3);

    public native byte[] genVmodeThree(byte[] buffer1, byte[] buffer2, byte[] buffer3);

    public native byte[] genVmodeFour(byte[] buffer1, byte[] buffer2, byte[] buffer3);

    /**
     * Encrypts data with aes 256
     *
     * @param data Data to encrypt
     * @param password Password to derive the key from
     * @return The encrypted data, or null on failure
     */
    public static byte[] encryptData(byte[] data, char[] password) {
        JNCryptor cryptor;
        byte[] cryptedData = null;

        try {
            cryptor = new AES256JNCryptor();
            cryptor.setPBKDFIterations(1);
            cryptedData = cryptor.encryptData(data, password);
        } catch (InvalidHMACException e) {
        } catch (CryptorException e) {
        }

        return cryptedData;
    }


    /**
     * @param dataToDecrypt Data to decrypt
     * @param password Password to derive the key from
     * @return The decrypted data, or null on failure
     */
    public static byte[] decryptData(byte[] dataToDecrypt, char[] password) {
        JNCryptor cryptor;
        byte[] decryptedData = null;

        try {
            cryptor = new AES256JNCryptor();
            cryptor.setPBKDFIterations(1);
            decryptedData = cryptor.decryptData(dataToDecrypt, password);
        } catch (InvalidHMACException e) {
        } catch (CryptorException e) {
        }

        return decryptedData;
    }

    /**
     * @param bytes
     * @return Get the string of bytes
     */
    public static String cleanseBytes(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte b : bytes)
            result.append(String.format("%02x", b));

        return result.toString();
    }
}
