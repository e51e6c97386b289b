/*
 * Holds one fixed RSA public key and turns it into a PublicKey on demand.
 */
package tw.com.fensavia.streaminglib;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import android.util.Base64;

/**
 * The public half of the receiver's RSA key (1024 bits), which encrypts the session key at login.
 */
public final class RxPublicKey
{
    /**
     * Base64 text of the key's X.509 SubjectPublicKeyInfo encoding, the form X509EncodedKeySpec
     * expects.
     */
    private static final String RX_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDBUHqG/TqD4/l84iqr8NCXwmUT8XyDdZ1YYUBXpHXDTfw7ifi+QxTL2cP72qytumfkpafvvH1Y7MzG5C6pNWgbqzYTiaCxl109SdBu9ayzfDfJYBg21Lza64UjnAXn+gZN3L4Av7gXkxWIepfSQNkUecTsKKbQF3eudzAgKqzRSwIDAQAB";

    private RxPublicKey()
    {
    }

    public static PublicKey getRxPublicKey() throws InvalidKeySpecException, NoSuchAlgorithmException
    {
        byte[] encoded = Base64.decode(RX_PUBLIC_KEY, Base64.DEFAULT);
        // Builds a new PublicKey on every call; a bad encoding surfaces as
        // InvalidKeySpecException.
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }
}
