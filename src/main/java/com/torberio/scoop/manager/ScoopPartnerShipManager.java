/*
 * Shows a modal dialog in which a cafe account types a user's email, posts it to the cafe email
 * logging service, and records success in shared preferences so isSentEmail can report it later.
 * The dialog, progress dialog and edit text are static, so showing the dialog again replaces the
 * reference that dismisDialogSendEmailCafe closes. The request sends the signed-in account's email
 * as cafe_email and the typed address as user_email.
 */
package com.torberio.scoop.manager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.torberio.scoop.R;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.task.TaskConnection;
import com.torberio.scoop.view.CustomButton;
import com.torberio.scoop.view.CustomTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoopPartnerShipManager {

    /**
     * Static and public, so other code can dismiss the latest email dialog through
     * dismisDialogSendEmailCafe.
     */
    public static Dialog dialog;
    static ProgressDialog progressDialog;

    static EditText emailEditText;


    //scoop dialog
    public static void showInputEmailUserCafeDialog(final Context context) {

        // A BadTokenException, thrown when the context's window can no longer show dialogs, is
        // caught here, and no dialog appears.
        try {
            dialog = new Dialog(context,
                    R.style.ThemeDialogTranslucent);
            // Back and outside touches are disabled, so the only way out is the OK button with a
            // valid email.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.scoop_cafe_input_email_dialog);
            CustomTextView titleView = (CustomTextView) dialog.findViewById(R.id.dialog_title);
            emailEditText = (EditText) dialog.findViewById(R.id.email_user_partnerhip_edittxt);
            emailEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(emailEditText, InputMethodManager.SHOW_IMPLICIT);

            final CustomTextView warning_message = (CustomTextView) dialog.findViewById(R.id.warning_message);
            final CustomButton okButton = (CustomButton) dialog.findViewById(R.id.button_ok);

            titleView.setText(context.getString(R.string.cafe_send_email_title));
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String email = emailEditText.getText().toString();
                    // An invalid address keeps the dialog open and shows the warning; a valid one
                    // closes the dialog before the request starts.
                    if (!Util.isValidEmail(email)) {
                        warning_message.setVisibility(View.VISIBLE);
                        warning_message.setText(context.getString(R.string.invalid_email));
                    } else {
                        dialog.dismiss();
                        requestSendEmail(email, context);
                    }


                }
            });
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }

    }


    public static void dismisDialogSendEmailCafe() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }




    public static void requestSendEmail(String emailCafe, final Context context) {
        // Non-cancelable spinner that all three result callbacks below dismiss; onPreExecute
        // leaves it alone.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);
        progressDialog.show();

        Auth auth = new Auth(context);

        TaskConnection taskConnection = new TaskConnection(context);
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("client_id", 2);
            // auth.getEmail() is the signed-in account, stored as the cafe email; emailCafe is the
            // address typed into the dialog.
            jsonParam.put("cafe_email", auth.getEmail());
            jsonParam.put("user_email", emailCafe);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        taskConnection.setUrl(Global.COR_LOG_EMAIL_SCOOP_CAFE);
        taskConnection.setRequestMethod("POST");
        taskConnection.setNeedAuthorization(true);
        taskConnection.setAuthorizationValue(auth.getAuthorization());
        taskConnection.setRequest(jsonParam.toString());
        taskConnection.setTaskConnectionListener(new TaskConnection.TaskConnectionListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onTaskRequestSuccess(Object tag, JSONObject jsonObject) {
                // The sent flag is saved only on success, so a failed request leaves isSentEmail
                // false.
                saveStatusUSerSendEmail(context);
                progressDialog.dismiss();
                Toast.makeText(context, "Send email success", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onTaskRequestFailed(Object tag, JSONObject jsonObject) {

                progressDialog.dismiss();
                Toast.makeText(context, "Send email request failed", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onTaskConnectionFailedWithErrorCode(Object tag, int errorCode) {

                // Called on a connection error instead of a server reply.
                Toast.makeText(context, "Check your network", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });

        taskConnection.executeRequest();


    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; commit writes synchronously, and its boolean result is
     * ignored.
     */
    public static void saveStatusUSerSendEmail(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.torberio.scoop", 0);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("Prefs.User.cafe.send.email", true);

        editor.commit();

    }

    /**
     * Returns false until a send has succeeded at least once, since the flag is only ever set to
     * true.
     */
    public static boolean isSentEmail(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.torberio.scoop", 0);
        return preferences.getBoolean("Prefs.User.cafe.send.email", false);

    }

}
