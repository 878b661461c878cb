/*
 * Resets a password in two server steps. Get code sends the phone number to get_find_pwd_code, and
 * submit sends the code and the new password to find_pwd along with BaseInfo.tempPhpsessid.
 * Nothing here links the two steps except that shared field, which CallBackAdapter fills from any
 * answer carrying a phpsessid. The code request therefore has to come first, and its session is
 * what the submit sends back.
 */
package com.obmenia.sdk.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obmenia.sdk.model.BaseResult;
import com.obmenia.sdk.model.GetVerificationCodeResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CountDownTimerButton;

/**
 * Resets the password of the account bound to a phone, with a code sent to that phone.
 */
public class ForgetPsdDialog extends BaseDialogFragment implements View.OnClickListener {
    private EditText mPhone;
    private EditText mCode;
    private EditText mPassword;
    private CountDownTimerButton mGetCode;
    private View mSubmit;

    @Override
    public String getLayoutId() {
        return "buer_dialog_forget_psd";
    }

    @Override
    public void initView(View view) {
        // Views are looked up by resource name through RUtils.
        mPhone = view.findViewById(RUtils.addRInfo("id", "buer_et_forget_phone"));
        mCode = view.findViewById(RUtils.addRInfo("id", "buer_et_forget_code"));
        mPassword = view.findViewById(RUtils.addRInfo("id", "buer_et_forget_password"));
        mGetCode = view.findViewById(RUtils.addRInfo("id", "buer_btn_forget_code"));
        mSubmit = view.findViewById(RUtils.addRInfo("id", "buer_btn_forget_submit"));
        mGetCode.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The checks run in order: phone, then network, then which button was pressed. So the
        // phone must be filled in even for submit, although the submit request does not send it.
        if (TextUtils.isEmpty(mPhone.getText())) {
            ToastUtils.toastShow(mContext, "请输入手机号");
        } else if (!CommonUtils.isNetWorkAvailable(mContext)) {
            ToastUtils.toastShow(mContext, "网络异常,请检查连接状态或稍后再试");
        } else if (v == mGetCode) {
            HttpUtils.getInstance().postBASE_URL()
                    .addDo("get_find_pwd_code")
                    .addParams("phone", mPhone.getText().toString().trim())
                    .isShowprogressDia(mContext, true, "验证码发送中")
                    .build()
                    .execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
                        @Override
                        protected void onNext(GetVerificationCodeResult t) {
                            // Runs only on a ret 1 answer, so a failed send leaves the button
                            // ready to press again.
                            mGetCode.startTimer();
                            ToastUtils.toastShow(mContext, t.getMsg());
                        }
                    });
        } else if (TextUtils.isEmpty(mCode.getText()) || TextUtils.isEmpty(mPassword.getText())) {
            ToastUtils.toastShow(mContext, "请输入验证码和新密码");
        } else {
            HttpUtils.getInstance().postBASE_URL()
                    .addDo("find_pwd")
                    .addParams("phpsessid", BaseInfo.tempPhpsessid)
                    .addParams("code", mCode.getText().toString().trim())
                    .addParams("pwd", mPassword.getText().toString().trim())
                    .isShowprogressDia(mContext, true, "提交中")
                    .build()
                    .execute(new CallBackAdapter<BaseResult>(BaseResult.class) {
                        @Override
                        protected void onNext(BaseResult t) {
                            ToastUtils.toastShow(mContext, t.getMsg());
                            // Closes only on success. On an error the default onError shows a
                            // toast and the dialog stays open so the player can retry.
                            dismiss();
                        }
                    });
        }
    }
}
