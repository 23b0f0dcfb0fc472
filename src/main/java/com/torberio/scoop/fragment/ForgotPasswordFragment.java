/*
 * Lets the user request a password reset by email. As the email field changes, afterTextChanged
 * enables or disables the Send button. Pressing Send validates the trimmed address again, and if
 * it passes, posts a JSON body holding the address under "username" to Global.RESET_PASSWORD_CAS,
 * with the authorization from Auth and this fragment as the TaskConnection listener. The listener
 * callbacks drive the loading view and use txtError for both the server's failure message and the
 * success message; after a success the fragment pops itself from the back stack. Cancel and the
 * optional header back controls share one tag and also pop the back stack.
 */
package com.torberio.scoop.fragment;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.torberio.scoop.R;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.element.GlobalLoadingView;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.task.TaskConnection;
import com.torberio.scoop.view.CustomButton;
import com.torberio.scoop.view.CustomTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment implements View.OnClickListener,
        TaskConnection.TaskConnectionListener, TextWatcher {

    /**
     * Tags attached to the buttons and read back in onClick to choose the action; the cancel
     * button and both header back views share BACK_BUTTON_TAG.
     */
    public final static int SEND_TAG = 1;
    public final static int BACK_BUTTON_TAG = 2;
    private EditText editEmail;
    private CustomButton btnSend;
    private CustomButton btnCancel;
    private CustomTextView txtError;
    private GlobalLoadingView mLoadingView;
    private ImageButton btnBack;
    private RelativeLayout btnBackLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.forgot_password, null);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The font is loaded from the app assets each time onActivityCreated runs and is applied
        // only to the email field.
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Avenir_Next_medium.ttf");
        editEmail = (EditText) getActivity().findViewById(
                R.id.edit_email_forgot_password);
        editEmail.addTextChangedListener(this);
        editEmail.setTypeface(typeFace);

        txtError = (CustomTextView) getActivity().findViewById(
                R.id.txt_error);

        btnSend = (CustomButton) getActivity().findViewById(
                R.id.btn_send);

        btnCancel = (CustomButton) getActivity().findViewById(
                R.id.btn_cancel);

        mLoadingView = (GlobalLoadingView) getActivity().findViewById(
                R.id.global_loading_view);

        btnCancel.setTag(BACK_BUTTON_TAG);
        btnSend.setTag(SEND_TAG);
        btnSend.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // The back controls sit in a header that only some layouts contain, so they are wired only
        // when that header is present.
        if (getActivity().findViewById(R.id.header_fragment_detail) != null) {
            btnBackLayout = (RelativeLayout) getActivity().findViewById(R.id.btn_back_layout);
            btnBack = (ImageButton) getActivity().findViewById(R.id.btn_back);
            btnBackLayout.setTag(BACK_BUTTON_TAG);
            btnBack.setTag(BACK_BUTTON_TAG);
            btnBackLayout.setOnClickListener(this);
            btnBack.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        Integer tag = (Integer) v.getTag();
        if (tag == SEND_TAG) {
            // This Auth instance supplies the Authorization value set on the request below.
            Auth auth = new Auth(getActivity());
            if (validateInput()) {
                String username = editEmail.getText().toString();
                JSONObject jsobj = new JSONObject();
                // A JSONException is only printed, so the request is still sent with whatever the
                // object holds.
                try {
                    jsobj.put("username", username);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                TaskConnection taskConnection = new TaskConnection(getActivity());
                taskConnection.setUrl(Global.RESET_PASSWORD_CAS);
                taskConnection.setRequestMethod("POST");
                taskConnection.setRequest(jsobj.toString());
                taskConnection.setNeedAuthorization(true);
                taskConnection.setAuthorizationValue(auth.getAuthorization());
                taskConnection.setTaskConnectionListener(this);
                taskConnection.executeRequest();
            }
        } else if (tag == BACK_BUTTON_TAG) {
            getFragmentManager().popBackStack();
        }

    }

    /**
     * Rejects an empty or whitespace-only address and any trimmed address that Util.isValidEmail
     * refuses; for example "   " trims to "" and fails the first check. The error text goes into
     * txtError, the same view that later shows the success message.
     */
    private boolean validateInput() {
        if (editEmail.getText().toString().trim().equals("")
                || !Util
                .isValidEmail(editEmail.getText().toString().trim())) {
            txtError.setText(getActivity().getString(
                    R.string.invalid_email));
            txtError.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    @Override
    public void onPreExecute() {
        mLoadingView.showView(true, true);
    }

    @Override
    public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
        mLoadingView.showView(false, false);
    }

    @Override
    public void onTaskRequestSuccess(Object tag, JSONObject response) {
        mLoadingView.showView(false, true);
        txtError.setText(getActivity().getString(
                R.string.send_email_success));
        txtError.setVisibility(View.VISIBLE);
        // Waits 2000 ms so the success message stays readable before returning to the previous
        // screen, unless the user has already left this one.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isAdded()) {
                    getActivity().getFragmentManager().popBackStack();
                }
            }
        }, 2000);

    }

    @Override
    public void onTaskRequestFailed(Object tag, JSONObject response) {
        mLoadingView.showView(false, true);
        // Clearing the field fires afterTextChanged with empty text, which disables Send until a
        // valid address is typed again.
        editEmail.setText("");
        try {
            // The message comes from the response's user_message field; if that field is missing,
            // the JSONException is printed and txtError keeps its previous text and visibility.
            txtError.setText(response.getString("user_message"));
            txtError.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // With text present, the button state follows Util.isValidEmail on the trimmed text. With
        // the field empty, the length check makes the inner condition true, so Send is always
        // disabled. The text color and background change together with the enabled flag.
        if (s.length() != 0) {
            if ((editEmail.getText().length() > 0 && Util
                    .isValidEmail(editEmail.getText().toString()
                            .trim()))) {
                btnSend.setEnabled(true);
                btnSend.setTextColor(getActivity().getResources().getColor(
                        R.color.text_color_secondary_button));
                btnSend.setBackgroundDrawable(getActivity().getResources()
                        .getDrawable(R.drawable.button_secondary));
            } else {
                btnSend.setEnabled(false);
                btnSend.setTextColor(getActivity().getResources().getColor(
                        R.color.text_color_disabled));
                btnSend.setBackgroundDrawable(getActivity().getResources()
                        .getDrawable(R.drawable.button_disabled));
            }
        } else {
            if (editEmail.getText().length() == 0
                    ||

                    !Util.isValidEmail(editEmail.getText()
                            .toString().trim())) {
                btnSend.setEnabled(false);

                btnSend.setTextColor(getResources().getColor(
                        R.color.text_color_disabled));
                btnSend.setBackgroundDrawable(getActivity().getResources()
                        .getDrawable(R.drawable.button_disabled));
            }
        }

    }
}
