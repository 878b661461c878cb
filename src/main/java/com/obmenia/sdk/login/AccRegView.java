/*
 * Registration screen that collects an account name and password, requires an agreement checkbox,
 * and posts a "reg" request. The constructor inflates the layout into this view, then initView
 * looks up widgets and wires listeners, and initData reads an optional local agreement URL from
 * string resources. A click on the register button runs initRegister, which validates input, sends
 * the request and on success hands the credentials and session id to ControlCenter. The agreement
 * link opens CommonWebActivity with a URL chosen at click time.
 */
package com.obmenia.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.model.RegSucResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CustomEditText;

public class AccRegView extends FrameLayout {

	private View mView;
	private CustomEditText mEtaccount_login_account;
	private EditText mEtAccountLoginPassword;
	private Button mBtnAccountLoginRe;
	private Activity mActivity;
	private CheckBox buer_cb_account_login_hide_show;
	private TextView buer_tv_accept_agreement;
	/**
	 * Fallback agreement page; the link's click handler overwrites this field, so a URL chosen on
	 * one click stays for later clicks.
	 */
	private String buer_tv_accept_agreement_url = BaseService.COMMON_DOMAIN_IMAGE + "/html/xieyi.html";
	/**
	 * Set by initData from the string resource local_accept_agreement_url, or null when that
	 * resource is absent.
	 */
	private String buer_tv_local_accept_agreement_url = null;
	private CheckBox buer_cb_accept_agreement;

	public AccRegView(Activity context) {
		super(context);
		mActivity = context;
		// Passing this as root attaches the layout as a child, so the findViewById calls in
		// initView search inside this view.
		mView = inflate(context, RUtils.addRInfo("layout", "buer_acc_register"), this);
		initView();
		initData();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	private void initData() {

		// Reports step "50" when the screen is built; initRegister reports "60" just before
		// sending the request.
		LogReportUtils.getDefault().onReportInterval("50");

		int local_accept_agreement_url_id = RUtils.addRInfo(mActivity, "string","local_accept_agreement_url");
		// A resource id of 0 means the string is not defined, so no local agreement override
		// applies.
		if(local_accept_agreement_url_id != 0){
			buer_tv_local_accept_agreement_url = mActivity.getString(local_accept_agreement_url_id);
		}else{
			buer_tv_local_accept_agreement_url = null;
		}
		
	}

	private void initView() {
		mEtaccount_login_account = mView.findViewById(RUtils.addRInfo("id", "buer_account_login_account"));
		mEtAccountLoginPassword = mView.findViewById(RUtils.addRInfo("id","buer_account_login_password"));
		// Deleting from the account field clears the password, so an old password is not submitted
		// with a changed account name.
		mEtaccount_login_account.setmDelListener(new CustomEditText.CustomEditTextDelListener() {

			@Override
			public void DelStr() {
				mEtAccountLoginPassword.setText("");
			}
		});

		mBtnAccountLoginRe = mView.findViewById(RUtils.addRInfo("id", "buer_account_login_reg"));
		mBtnAccountLoginRe.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checkbox is looked up further down in initView, but clicks only arrive after
				// construction, so it is set by then.
				if(buer_cb_accept_agreement.isChecked()){
					initRegister();
				}else {
					ToastUtils.toastShow(getContext(),"请先阅读并同意用户及隐私协议");
				}
			}
		});


		buer_tv_accept_agreement = mView.findViewById(RUtils.addRInfo("id","buer_tv_accept_agreement"));
		buer_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		buer_tv_accept_agreement.getPaint().setAntiAlias(true);
		buer_tv_accept_agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//最高优先级是启动时的本地阉割，其次是后台远程阉割
				if(!TextUtils.isEmpty(BaseInfo.argeement_url)){
					buer_tv_accept_agreement_url = BaseInfo.argeement_url;
				}
				if(!TextUtils.isEmpty(buer_tv_local_accept_agreement_url)){
					buer_tv_accept_agreement_url = buer_tv_local_accept_agreement_url;
				}
				// Worked case: with a remote URL set and the local resource present, the local URL
				// opens; with neither, the default opens, or whatever an earlier click stored.
				getContext().startActivity(new Intent(getContext(), CommonWebActivity.class).putExtra("url", buer_tv_accept_agreement_url));
			}
		});

		buer_cb_accept_agreement  = mView.findViewById(RUtils.addRInfo("id","buer_cb_accept_agreement"));
		// The agreement starts unchecked each time this view is built, so the user must tick it
		// before registering.
		buer_cb_accept_agreement.setChecked(false);

		buer_cb_account_login_hide_show = mView.findViewById(RUtils.addRInfo("id",	"buer_cb_account_login_hide_show"));
		buer_cb_account_login_hide_show	.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button,boolean ischeck) {
				if(ischeck) {
					//显示明
					mEtAccountLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					//显示暗
					mEtAccountLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// 将光标移到末尾
				mEtAccountLoginPassword.setSelection(mEtAccountLoginPassword.length());
			}
		});
		// The password starts masked whatever the toggle's state in the layout, because the
		// listener above runs only when the toggle changes.
		mEtAccountLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}



	protected void initRegister() {
		// Checks run in order: network, then account, then password; the first failure shows a
		// toast and returns without sending anything.
		if (!CommonUtils.isNetWorkAvailable(mActivity)) {
			ToastUtils.toastShow(mActivity,"网络异常,请检查连接状态或稍后再试");
			return;
		}

		// Emptiness is checked on the raw text while trimmed values are sent, so input of only
		// spaces passes here and is sent as an empty string.
		if (TextUtils.isEmpty(mEtaccount_login_account.getText())) {
			ToastUtils.toastShow(mActivity,"未获取账号");
			return;
		}
		if (TextUtils.isEmpty(mEtAccountLoginPassword.getText())) {
			ToastUtils.toastShow(mActivity, "未获取密码");
			return;
		}

		LogReportUtils.getDefault().onReportInterval("60");
		// Shows a progress dialog labelled "登录中" while the request runs.
		HttpUtils.getInstance().postBASE_URL()
				.addDo("reg")
				.addParams("uname", mEtaccount_login_account.getText().toString().trim())
				.addParams("pwd", mEtAccountLoginPassword.getText().toString().trim())
				.isShowprogressDia(mActivity,true,"登录中")
				.build()
				.execute(new CallBackAdapter<RegSucResult>(RegSucResult.class) {
					@Override
					protected void onNext(RegSucResult t) {
						SPUtils.put(mActivity,  "isautologin", true);
						SPUtils.put(mActivity, "savepsd", true);
						LogReportUtils.getDefault().onEventReport(t);
						LogReportUtils.getDefault().onRegisterSuccReport(mActivity, t.getInfo().getUname());
						// The credentials passed on are re-read from the fields and trimmed, the
						// same way as in the request, so they match what was sent unless the
						// fields changed during the request.
						ControlCenter.getInstance().registerSuccess(mActivity, mEtaccount_login_account.getText().toString().trim(), mEtAccountLoginPassword.getText().toString().trim(),true, BaseInfo.gChannelId,t.getSessionId());
					}

					@Override
					protected void onErrorAfterToast(int code, String msg, String prommpt) {
						// Shows the server's message as a toast, then reports the error code and
						// message.
						ToastUtils.toastShow(mActivity,msg);
						LogReportUtils.getDefault().onRegisterErrorReport(code, msg);
					}
				});
	}
}
