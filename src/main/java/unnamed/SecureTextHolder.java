/*
 * Base class holding a string value and a StringCipher keyed with two concatenated key parts.
 * decrypt handles any given text, while getDecryptedValue passes the held value to decryptValue.
 */
package unnamed;

public abstract class SecureTextHolder {
    protected String value = null;
    
    private StringCipher cipher = new StringCipher(SecretKeyPartOne.getKeyPart() + SecretKeyPartTwo.getKeyPart());
    
    public final String getValue() {
        return this.value;
    }
    
    protected final String decrypt(String value) {
        return this.cipher.decrypt(value);
    }
    
    public final String getDecryptedValue() {
        String value = this.value;
        return this.cipher.decryptValue(value);
    }
    
}
