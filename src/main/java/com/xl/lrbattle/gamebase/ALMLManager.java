/*
 * Keeps one process-wide instance that owns a single ALMLClient, tracks whether that client is
 * bound, and turns the client's integer result codes into readable labels. The constructor parses
 * the embedded public key once, and checkSignatureReceipt later uses it to decrypt a Base64
 * signature and compare the plaintext with the lowercase hex MD5 of the receipt text. setContext
 * has to run before bind, because bind hands the stored context straight to the client. bind
 * always drops an existing binding first and marks the manager bound only when the client returns
 * 0.
 */
package com.xl.lrbattle.gamebase;

import android.content.Context;

import com.kddi.market.alml.lib.ALMLClient;
import com.kddi.market.alml.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class ALMLManager
{
    /**
     * Base64 text of an X.509-encoded RSA public key, parsed only once by the constructor;
     * reassigning this field after getInstance has run does not change mPublicKey.
     */
    public static String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA26qvb4/GOX3wwqGqSVhzgDChilpPqegFrn0TzmeCMHPgUgJHA/3puWvuq+sNA9Eqp3CBeyf4yhHPIdt0eOmQ1cLGLyRBNzLCWWwyjy6t230h24p3eLJxMbiYsAJl7cgxyHHxPXmAusBCqFiMqnIed7cSDx1OdB60QdWD33muzE19h58mx/GhH5A47+gVUo/2hMgFH9zH5vDWF0TZwMBJYs7Z7JRySpYGo35nQMqM4qSFU/EC4+eIjkBfnNv906Is4VZbDhNf9asusEPgrjkHDK1iHNSeU7r5js+aeRmdSa1whKcKT8YEAVNtBzU7NgmySH+urGQVuZWIrZV8htfzwQIDAQAB";

    private ALMLClient mALMLClient;
    private static ALMLManager ins;
    /**
     * Set by createPublicKey and left null when the key text cannot be parsed;
     * checkSignatureReceipt decrypts every signature with it.
     */
    private PublicKey mPublicKey;
    /**
     * True only from a bind call that got 0 from the client until the next unbind.
     */
    private boolean mIsBinded;
    private Context mContext;

    private ALMLManager() {
        createPublicKey(PUBLIC_KEY);
        mALMLClient = new ALMLClient();
        mIsBinded = false;
    }

    /**
     * Double-checked creation: the second null test inside the lock stops two threads that both
     * saw null from each building an instance, and the outer test skips locking once the instance
     * exists.
     */
    public static ALMLManager getInstance() {
        if (ins == null) {
            synchronized (ALMLManager.class) {
                if (ins == null) {
                    ins = new ALMLManager();
                }
            }
        }
        return ins;
    }

    public boolean IsBinded() {
        return mIsBinded;
    }

    public boolean bind() {
        // Releasing the old connection first means a repeated bind leaves one binding, and a
        // failed rebind returns false because unbind has already cleared the flag.
        if(mIsBinded) unbind();

        int alsfResult = mALMLClient.bind(mContext);
        String resultName = "";
        // These labels describe bind results only; for example -1 prints
        // "exeBind:ALML_MARKET_APP_NOTHING(-1)" and returns false, while getResultMsg gives the
        // same code a different label for other operations.
        switch (alsfResult) {
			case -99:
				resultName = "ALML_APPLICATION_ERROR(" + alsfResult + ")";
				break;
			case -2:
				resultName = "ALML_PERMISSION_ERROR(" + alsfResult + ")";
				break;
			case -1:
				resultName = "ALML_MARKET_APP_NOTHING(" + alsfResult + ")";
				break;
			case 0:
				mIsBinded = true;
				break;
			default:
				resultName = "unknown result(" + alsfResult + ")";
				break;
		}
        // Success leaves the label empty, so only failure codes are printed.
        if(resultName.length() > 0) {
			System.out.println("exeBind:" + resultName);
		}
		return mIsBinded;
    }

    public boolean checkSignatureReceipt(String receiptReceived, String signatureBase64) {
        boolean isValid = false;
        final String privateKeyAlgorithm = "RSA";
        final String signAlgorithm = "MD5";

        // The signature arrives as Base64 text and must decode to the raw RSA block.
        byte[] receiptSignature = Base64.decode(signatureBase64, 2);

        Cipher signatureCipher = null;

        try {
            // Decrypting with the public key recovers the text the signer wrapped with the private
            // key; an unavailable algorithm or padding aborts with a RuntimeException.
            signatureCipher = Cipher.getInstance(privateKeyAlgorithm + "/ECB/PKCS1Padding");
        } catch (NoSuchAlgorithmException e) {
            System.err.println(e);
            throw new RuntimeException(e);
        } catch (NoSuchPaddingException e) {
            System.err.println(e);
            throw new RuntimeException(e);
        }

        try {
            signatureCipher.init(Cipher.DECRYPT_MODE, mPublicKey);
        } catch (InvalidKeyException e) {
            System.err.println(e);
            throw new RuntimeException(e);
        }

        byte[] signatureBytes = null;
        try {
            // A block of the wrong size or with bad padding is treated as a failed check and
            // returns false, not an exception.
            signatureBytes = signatureCipher.doFinal(receiptSignature);
        } catch (IllegalBlockSizeException e) {
            System.err.println(e);
            return false;
        } catch (BadPaddingException e) {
            System.err.println(e);
            return false;
        }

        // The recovered bytes are read with the platform default charset, so the signer must have
        // wrapped plain ASCII hex text.
        String signatureToCompare = new String(signatureBytes);

        MessageDigest digester = null;
        try {
            digester = MessageDigest.getInstance(signAlgorithm);
        } catch (NoSuchAlgorithmException e) {
            System.err.println(e);
            throw new RuntimeException(e);
        }
        // The receipt is also encoded with the default charset before hashing.
        digester.update(receiptReceived.getBytes());
        byte[] digestBytes = digester.digest();
        StringBuffer digest = new StringBuffer();
        // Each digest byte becomes two lowercase hex digits; the branch zero-pads values below
        // 0x10, so 0x0A gives "0a" and 0xF3 gives "f3", yielding 32 characters for the 16-byte
        // MD5.
        for (int i = 0; i < digestBytes.length; i++) {
            if ((digestBytes[i] & 0xff) < 0x10)
                digest.append("0" + Integer.toHexString(digestBytes[i] & 0xff));
            else
                digest.append(Integer.toHexString(digestBytes[i] & 0xff));
        }
        // Exact, case-sensitive comparison: any extra bytes or uppercase hex in the decrypted text
        // make the receipt invalid.
        isValid = digest.toString().equals(signatureToCompare);
        return isValid;
    }

    /**
     * A key that fails to parse as X.509 RSA sets mPublicKey to null rather than throwing.
     */
    public void createPublicKey(String key) {

        byte[] publickey = Base64.decode(key, 2);
        PublicKey publicKey = null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec x509PublicKey = new X509EncodedKeySpec(publickey);
            publicKey = keyFactory.generatePublic(x509PublicKey);
        } catch (NoSuchAlgorithmException e1) {
            publicKey = null;
        } catch (InvalidKeySpecException e2) {
            publicKey = null;
        }
        mPublicKey = publicKey;
    }

    public ALMLClient getALMLClient() {
        return mALMLClient;
    }

    /**
     * Labels results of client operations other than bind; codes without a case, such as -7, give
     * "unknown result(n)", so the method never returns null.
     */
    public String getResultMsg(int result) {
        String resultName = null;
        switch (result) {
            // アプリ固有のエラー
            case -99:
                resultName = "ALML_APPLICATION_ERROR(" + result + ")";
                break;
            case -98:
                resultName = "ALML_MARKET_APP_DISCONNECT(" + result + ")";
                break;
            // 課金アプリからのエラー
            case -1:
                resultName = "ALML_CONNECT_ERROR(" + result + ")";
                break;
            case -2:
                resultName = "ALML_SERVER_ERROR(" + result + ")";
                break;
            case -3:
                resultName = "ALML_SERVER_MAINTENANCE(" + result + ")";
                break;
            case -4:
                resultName = "ALML_AUTH_ERROR(" + result + ")";
                break;
            case -5:
                resultName = "ALML_UPDATING(" + result + ")";
                break;
            case -6:
                resultName = "ALML_NEED_VERSION_UP(" + result + ")";
                break;
            case -8:
                resultName = "ALML_INPUT_ERROR(" + result + ")";
                break;
            case -20:
                resultName = "ALML_ITEM_BUY_CANCEL(" + result + ")";
                break;
            case -21:
                resultName = "ALML_ALREADY_BOUGHT(" + result + ")";
                break;
            case -22:
                resultName = "ALML_ITEM_USE_CANCEL(" + result + ")";
                break;
            case -23:
                resultName = "ALML_ITEM_NOT_UPDATE(" + result + ")";
                break;
            case -24:
                resultName = "ALML_ITEM_NOT_REGISTERED(" + result + ")";
                break;
            case -25:
                resultName = "ALML_ITEM_STATUS_INVALID(" + result + ")";
                break;
            case -26:
                resultName = "ALML_ITEM_UPDATE_EXCLUDED(" + result + ")";
                break;
            case -27:
                resultName = "ALML_ITEM_SETTING_EXCLUDED(" + result + ")";
                break;
            case -28:
                resultName = "ALML_ITEM_MISMATCH_COUNT(" + result + ")";
                break;

            default:
                resultName = "unknown result(" + result + ")";
                break;
        }
        return resultName;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void unbind() {
        // Calling this while unbound, including twice in a row, does nothing.
        if(mIsBinded) {
            mALMLClient.unbind();
            mIsBinded = false;
        }
    }
}
