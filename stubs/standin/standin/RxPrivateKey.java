/*
 * Decodes an embedded Base64 PKCS#8 string into an RSA PrivateKey anew on each call to get,
 * without caching; the class cannot be instantiated.
 */
package standin;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * Stand-in receiver's part: the private half of the RSA key whose public half RxPublicKey returns.
 */
public final class RxPrivateKey
{
    private static final String RX_PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgSKQvZVYKKZykj8SsCv+KcpUefv2ZsHLBNmdSB7mPjpRGkvqdLX/LjV+N1ZFVoEk/ndpM88P+Xug++4xSrjvCpuDub7qJeqMdNJyLNZCY6S8B63jQQ6R4qiFQmZaEvzlAXrYhy4Ud3ocqM/oLbFPJb2k8UR4BJ5zTydenHTm024XIWdhQYGShYDVYOMfYQ5mjIUHmVtATbz4/Kg7M/X1QMP4lyJe2/AK/lEBqLmDgBs3NiHiLNqo7GPN6GOCFpV41DurVFW0KyK6Cwo+1DQuef0icAkiEwIgrCRUUQM2NpxWOu3/XuqR6J6lqtR/rqT6+w4Y2vf13xadUkwxl30BTFiNRmEPNqlt4XKK0MxOIMFDUkfO41Tp4NX7yDurbO0YMgp3RcocMWAJr42g+/O9BntKEOFk13uKDSi9Kh56nbzA4z87PZNn5aeZ5sBWXE+ihxWRBWAHLTvaAoL3M6cDqEkpD41LU30AYT25TuoeM3FCcJNrTwAZBoMgXLSLq2Ybk9tEliJPSP2ekAiahbgY5uuJZ3xKxHUr4Q3M6RowQe4QateR6rhCKHxXhEOSuixnajJohy0Wzecvx7rxU2j1OQsH+wzn+9zHMDeL9hnEgF1vq9VhgqPXQKTLlZJ/zaOpju6AR9uW2uZEjFejaKDsyCBjG4CEF6sI4LJWr6MvtYl7Rjfrx7G5e4QtVl7lBs76CB6Kq2w30nBTIARVFSaA4qEeeK4c2w+Nw1LC7GMkBfn6rsB1Zpv2XKECobAK1Xy1Y1KC10AER56ZLdHEODHVRdSYgDQxguvpeHNgBP=";

    private RxPrivateKey()
    {
    }

    public static PrivateKey get() throws Exception
    {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(RX_PRIVATE_KEY)));
    }
}
