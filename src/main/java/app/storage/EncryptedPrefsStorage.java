/*
 * Keeps one string encrypted in the private "odt_storage" SharedPreferences file. save encrypts it
 * with CipherHelper and stores the two returned parts as a JSON array under a single key, and load
 * undoes those steps. Neither method throws: each passes any failure to iLptQ_2.iLptQ with
 * d_2.ENCRYPTION_EXCEPTION and an ErrorEventFactory event.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.digitalturbine.ignite.authenticator.events.c_2;
import com.digitalturbine.ignite.authenticator.events.d_2;
import com.digitalturbine.ignite.authenticator.events.iLptQ_2;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import errors.ErrorEventFactory;

import org.json.JSONArray;
import org.json.JSONException;

import crypto.CipherHelper;

/**
 * Stores data in shared prefs with encryption.
 */
public final class EncryptedPrefsStorage {

  private static final String KEY_ODT = "odt";

  public final SharedPreferences prefs;
  public final CipherHelper cipherHelper;

  public EncryptedPrefsStorage(Context context) {
    this.prefs = context.getSharedPreferences("odt_storage", Context.MODE_PRIVATE);
    this.cipherHelper = new CipherHelper();

  }

  public final void save(String data) {
    try {
      Pair<String, String> encrypted = cipherHelper.encrypt(data);
      JSONArray jsonArray = new JSONArray();
      // Order matters because load reads index 0 as the Base64 IV and index 1 as the ciphertext,
      // so the pair's first element must be the encoded IV.
      jsonArray.put(encrypted.first).put(encrypted.second);
      // apply() writes to disk asynchronously, so a failed disk write is not reported here.
      prefs.edit().putString(KEY_ODT, jsonArray.toString()).apply();
    } catch (IOException | InvalidAlgorithmParameterException | NoSuchAlgorithmException |
             NoSuchPaddingException | InvalidKeyException e) {
      iLptQ_2.iLptQ(d_2.ENCRYPTION_EXCEPTION,
          ErrorEventFactory.create(e, c_2.FAILED_STORE_ENCRYPTED_DATA));
    } catch (Exception e) {
      iLptQ_2.iLptQ(d_2.ENCRYPTION_EXCEPTION,
          ErrorEventFactory.create(e, c_2.FAILED_STORE_ENCRYPTED_DATA));
    }
  }

  public final String load() {
    String odt = prefs.getString(KEY_ODT, null);
    // A missing or empty value skips decryption and falls through to the empty-string result.
    if (!TextUtils.isEmpty(odt)) {
      try {
        JSONArray jsonArray = new JSONArray(odt);
        String iv = jsonArray.getString(0);
        String encrypted = jsonArray.getString(1);
        byte[] decodedIv = Base64.decode(iv, Base64.DEFAULT);
        return cipherHelper.decrypt(encrypted, decodedIv);
      } catch (IOException | JSONException | InvalidAlgorithmParameterException |
               NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
        iLptQ_2.iLptQ(d_2.ENCRYPTION_EXCEPTION,
            ErrorEventFactory.create(e, c_2.FAILED_EXTRACT_ENCRYPTED_DATA));
      } catch (Exception e) {
        iLptQ_2.iLptQ(d_2.ENCRYPTION_EXCEPTION,
            ErrorEventFactory.create(e, c_2.FAILED_EXTRACT_ENCRYPTED_DATA));
      }
    }
    // The empty string is returned both when nothing is stored and when parsing or decryption
    // fails, so callers cannot tell these cases apart.
    return "";
  }
}
