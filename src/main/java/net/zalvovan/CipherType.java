package net.zalvovan;

/**
 * Cipher types the auth server hands out in "cipherKeyList".
 * getValue() is the name found in a key info's "cipherType".
 */
public enum CipherType {
    RC4_40("RC4_40"),
    AES_128_CBC("AES_128_CBC");

    private final String value;

    CipherType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
