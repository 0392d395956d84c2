/*
 * Encrypts strings with an RSA public key taken from a certificate in a PKCS12 keystore on the
 * classpath and returns Base64 text. The key is loaded once in the static initializer and shared
 * by every call to encrypt.
 */
package norverix;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64;

public abstract class RsaEncryptor {

   private static final Key publicKey;
   private static final char[] keystorePassword = "KEYSTORE_PASSWORD".toCharArray();

   static {
      Key key = null;
      // A load failure is only printed, which leaves publicKey null; the class still initializes.
      try {
         key = loadPublicKey();
      } catch (Exception e) {
         e.printStackTrace();
      }
      publicKey = key;
   }

   public static String encrypt(final String str)
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
      // With PKCS#1 v1.5 padding the input is capped at the key length minus 11 bytes, for example
      // 245 UTF-8 bytes for a 2048-bit key; longer input makes doFinal throw
      // IllegalBlockSizeException.
      final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      cipher.init(Cipher.ENCRYPT_MODE, publicKey);
      final byte[] pBytes = str.getBytes("UTF8");
      final byte[] eBytes = cipher.doFinal(pBytes);
      return Base64.encodeBase64String(eBytes);
   }

   // reads the public key from the bundled PKCS12 keystore
   private static Key loadPublicKey() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
      InputStream in = null;
      final KeyStore ks = KeyStore.getInstance( "PKCS12" );
      in = RsaEncryptor.class.getClassLoader().getResourceAsStream( "datacert.p12" );
      try {
         ks.load( in, keystorePassword );
      } finally {
         if ( in != null ) {
            in.close();
         }
      }
      // Reads only the public key of the certificate stored under the datakey alias.
      Certificate c = ks.getCertificate("datakey");
      return c.getPublicKey();
   }

}
