/*
 * Checks a passcode typed into a dialog. Mode 0 guards SettingView: when WS_ACCESS_CODE is stored,
 * the entry must equal it. Otherwise the entry derives an AES key that must decrypt one of two
 * built-in ciphertexts back to the entry itself. Success opens SettingView for a result, and
 * failure shows an access-denied dialog. Mode 1 compares the entry with
 * PROTECTED_FUNCTION_PASSCODE, clears the field, and then runs target or shows an
 * incorrect-passcode dialog.
 */
package app.core;

import static app.core.AppState.logger;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.EditText;

import nornefen.cloudpos.android_client.R;
import nornefen.gourmate4g.MainView;
import nornefen.gourmate4g.SettingView;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Checks the passcode entered in a dialog, either the access code to "SettingView"
 * or the passcode for protected functions.
 */
public final class PasscodeClickListener implements DialogInterface.OnClickListener {
    /**
     * 0 checks the settings access code, with target a MainClickListener. 1 checks the
     * protected-function passcode and runs target as a Runnable.
     */
    public final int mode;
    public final Object target;
    public final EditText input;

    /**
     * check if the user enters the correct "PROTECTED_FUNCTION_PASSCODE" for protected functions
     */
    public PasscodeClickListener(EditText editTxt, TaskRunnable action)
    {
        this.mode = 1;
        this.input = editTxt;
        this.target = action;
    }

    /**
     * check if the user enters the correct access code to "SettingView"
     */
    public PasscodeClickListener(MainClickListener activity, EditText editTxt)
    {
        this.mode = 0;
        this.target = activity;
        this.input = editTxt;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (mode) {
            case 0: {
                logger.logTagged(Log.INFO, MainView.class, "setting passcode entered");

                dialog.dismiss();

                boolean authorized = false;

                final String code = input.getText().toString();

                if (Util.getStringPref("WS_ACCESS_CODE", "").isEmpty()) {
                    // no access code set: check against the built-in encrypted codes
                    try {
                        // The typed code is the key source, so a wrong code usually fails
                        // decryption, and any of the listed exceptions leaves authorized false.
                        // Success also needs the decrypted text to equal the code.
                        String hash = new String(SecurityUtil.decryptAes(Util.hexToBytes("7a4b19762e100d2863d00c10b37dc971ae7ae59a3079601d68a373a1f781d54a"), SecurityUtil.deriveAesKey(code)), "utf-8");
                        authorized = code.contentEquals(hash);
                    } catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | InvalidKeySpecException e) {
                    }

                    // The second built-in ciphertext is tried only when the first did not accept
                    // the code, so either of two codes grants access.
                    if (false == authorized) {
                        try {
                            final String hash = new String(SecurityUtil.decryptAes(Util.hexToBytes("fb49da296e88b2c70770a79b235511ad190f63eb81ef17c2a8393198fff3a033"), SecurityUtil.deriveAesKey(code)), "utf-8");
                            authorized = code.contentEquals(hash);
                        } catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | InvalidKeySpecException e) {
                        }
                    }
                } else {
                    // Once WS_ACCESS_CODE is stored, only an exact, case-sensitive match with it
                    // counts, and the built-in codes are no longer checked.
                    authorized = code.contentEquals(Util.getStringPref("WS_ACCESS_CODE", ""));
                }

                if (authorized) {
                    // Drops every pending callback and message on the logger's handler before
                    // SettingView opens.
                    logger.handler.removeCallbacksAndMessages(null);
                    final Intent intent = new Intent();
                    // Request code 1000 lets mainView recognise this result in onActivityResult.
                    intent.setClass(((MainClickListener) target).mainView, SettingView.class);
                    ((MainClickListener) target).mainView.startActivityForResult(intent, 1000);
                } else {
                    Util.showConfirmDialog(((MainClickListener) target).mainView.getString(R.string.warning), ((MainClickListener) target).mainView.getString(R.string.access_denied), false, new TaskRunnable(16, this), null);
                }
                break;
            }
            default: {
                // An unset PROTECTED_FUNCTION_PASSCODE reads as empty, so then only an empty entry
                // matches. The check happens before the field is cleared below.
                final boolean allowedToUseProtectedFunction = input.getText().toString().contentEquals(Util.getStringPref("PROTECTED_FUNCTION_PASSCODE", ""));
                dialog.dismiss();

                // clean the passcode input field
                input.setText("");

                if (allowedToUseProtectedFunction) {
                    Runnable r = (Runnable) target;
                    // A null target is allowed; a correct passcode then does nothing further.
                    if (null != r) {
                        r.run();
                    }
                } else {
                    Util.showConfirmDialog("Warning", "Incorrect passcode", false, new TaskRunnable(18, this), null);
                }
            }
        }
    }
}
