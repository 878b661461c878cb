/*
 * Shows a dialog fragment that lets the user pick a saved account and log in with its stored
 * password. initView first moves accounts kept in the "buer_info" preference into LoginInfoUtils
 * storage, binds the views, then fills the account field. It uses local storage in an official
 * build without the YYB guide flag, and otherwise the server's "getuuid" list. mList, psd and pop
 * are shared between the parts: mList backs the drop-down popup's adapter, a row click sets the
 * account text and psd, and the login button sends both in a "login" request.
 */
package com.obmenia.sdk.login.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.connect.ConnectSDK;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.LoginControl;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.dialog.ForgetPsdDialog;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.GetUuidAccount;
import com.obmenia.sdk.model.LoginInfo;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.Constants;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.LoginInfoUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.BeCheckBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectAccDialog extends BaseDialogFragment implements View.OnClickListener {
	private EditText mET_Account;
	private ImageView mIV_DeleteAccount;
	private Button mLogin, buer_btn_login_other;
	private ImageView mIV_AccountMore;
	private TextView buer_login_forget_password;

	/**
	 * Password of the account shown in the field, taken from history or from a clicked row and
	 * sent as "pwd"; it stays null until an account is loaded.
	 */
	private String psd;

	private BeCheckBox buer_cb_accept_agreement;
	private TextView buer_tv_accept_agreement;

	private LinearLayout mLayout;
	/**
	 * Accounts backing the popup and its adapter, read from local storage or from the server
	 * response and reversed in place in both cases; null until loaded.
	 */
	private List<LoginInfo> mList;
	private ListView mListView;
	private PopupWindow pop;
	private LoginHistoryAdapter mAdapter;

	/**
	 * Accounts read from the "buer_info" preference during the one-time migration in
	 * getOldVersionAccount.
	 */
	private List<LoginInfo> mLoginInfoList;
	private GetUuidAccount getUuidBean;

	/**
	 * Read from manifest metadata; when true the list comes from the server even in an official
	 * build, and rows get an icon by their is_yyb value.
	 */
	private boolean isYybGuide = false;

	/**
	 * Default agreement page, used only when neither BaseInfo.argeement_url nor the local string
	 * resource is set.
	 */
	private String buer_tv_accept_agreement_url=BaseService.COMMON_DOMAIN_IMAGE+"/html/xieyi.html";
	private String buer_tv_local_accept_agreement_url=null;

	@Override
	public String getLayoutId() {
		return "buer_select_account";
	}

	@Override
	public void initView(View view) {
		// Read before anything else because the account source chosen below depends on it.
		isYybGuide = CommonUtils.getBooleanFromMateData(mContext, "BUER_IS_YYB_GUIDE");

		// Migration runs before the history is read, so migrated accounts are already in storage
		// and appear in mList.
		getOldVersionAccount();
		initFindId(view);
		if (ConnectSDK.isOfficial()) {
			if (isYybGuide) {
				initServerAccount();
			} else {
				LoginInfo ret = initsetAccount();
				// With no saved account the field stays empty and psd stays null, so the login
				// button then does nothing.
				if (mList == null || mList.size() == 0) {
				} else {
					mET_Account.setText(ret.getU());
					psd = ret.getP();
				}
			}
		} else {
			initServerAccount();
		}
		initListern();
	}

	private void initServerAccount() {
		// Asynchronous: the field and psd are filled only when onNext arrives, so until then the
		// dialog shows an empty account.
		HttpUtils.getInstance().postBASE_URL().addDo("getuuid").build().execute(new CallBackAdapter<GetUuidAccount>(GetUuidAccount.class) {
			@Override
			protected void onNext(GetUuidAccount t) {
				getUuidBean = t;
				// Reverses the server list in place, the same treatment getHistroyAccount gives
				// the local list; mList then refers to this reversed list.
				Collections.reverse(getUuidBean.getLists());
				LoginInfo ret = LoginInfoUtils.getLastLoginInfo(BeSdk.getInstance().getApplication(),getUuidBean.getLists());
				mList = t.getLists();
				if (mList == null || mList.size() == 0) {
				}else {
					mET_Account.setText(ret.getU());
					psd = ret.getP();
				}
			}
		});
	}

	private void initFindId(View mView) {
		mET_Account = mView.findViewById(RUtils.addRInfo("id", "buer_et_account_login_account"));
		// The field is not focusable, so its text is set only by code: from history, a popup row
		// or the delete icon.
		mET_Account.setFocusableInTouchMode(false);
		mET_Account.setFocusable(false);
		
		mLayout = mView.findViewById(RUtils.addRInfo("id", "buer_linearlayout_account"));
		mLogin = mView.findViewById(RUtils.addRInfo("id", "buer_btn_login_account"));
		mIV_DeleteAccount = mView.findViewById(RUtils.addRInfo("id", "buer_login_del_account"));
		mIV_AccountMore = mView.findViewById(RUtils.addRInfo("id", "buer_account_login_more"));
		buer_btn_login_other = mView.findViewById(RUtils.addRInfo("id", "buer_btn_login_other"));
		buer_login_forget_password = mView.findViewById(RUtils.addRInfo("id", "buer_login_forget_password"));

		buer_cb_accept_agreement = mView.findViewById(RUtils.addRInfo("id", "buer_cb_accept_agreement"));
		buer_tv_accept_agreement = mView.findViewById(RUtils.addRInfo("id", "buer_tv_accept_agreement"));
		buer_cb_accept_agreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Persists every change of the agreement box under "IS_ARGRE_XIEYI"; the listener
				// is attached before the restore below, so a restored value is only written back
				// unchanged.
				SPUtils.put(mContext, "IS_ARGRE_XIEYI", b);
			}
		});
		buer_cb_accept_agreement.setChecked((Boolean) SPUtils.get(mContext, "IS_ARGRE_XIEYI", false));

		int urlId  = RUtils.addRInfo(mContext, "string", "local_accept_agreement_url");
		// A resource id of 0 means the string resource is absent, which leaves the local URL null.
		buer_tv_local_accept_agreement_url = urlId !=0 ? mContext.getString(urlId) : null;


		if (buer_tv_accept_agreement != null) {

			buer_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
			buer_tv_accept_agreement.getPaint().setAntiAlias(true);//抗锯齿

			buer_tv_accept_agreement.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Precedence is local resource, then BaseInfo.argeement_url, then the default,
					// because the later assignment wins; if both are set the local URL opens. The
					// field is overwritten, so the chosen URL also stays for later clicks.
					if (!TextUtils.isEmpty(BaseInfo.argeement_url)){
						buer_tv_accept_agreement_url = BaseInfo.argeement_url;
					}
					if (!TextUtils.isEmpty(buer_tv_local_accept_agreement_url)){
						buer_tv_accept_agreement_url = buer_tv_local_accept_agreement_url;
					}
					mContext.startActivity(new Intent(mContext, CommonWebActivity.class).putExtra("url", buer_tv_accept_agreement_url));
				}

			});
		}
	}

	private void initListern() {
		mLogin.setOnClickListener(this);
		mIV_DeleteAccount.setOnClickListener(this);
		mIV_AccountMore.setOnClickListener(this);
		buer_login_forget_password.setOnClickListener(this);
		buer_btn_login_other.setOnClickListener(this);

		mET_Account.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Any focus change closes the popup; the delete icon shows only when the field
				// gains focus while holding text.
				String str = mET_Account.getText().toString();
				closePopWindow();
				if (hasFocus) {
					if (str == null || str.equals("")) {
						return;
					} else {
						mIV_DeleteAccount.setVisibility(View.VISIBLE);
					}
				} else {
					mIV_DeleteAccount.setVisibility(View.GONE);
				}
			}
		});

		List<LoginInfo> info = LoginInfoUtils.getLoginInfoFormStorage(mContext);
		// Clears the field when the global update flag is set and storage has no account or an
		// empty first name; the flag is reset so this happens once.
		if ((info == null || info.size() ==0 || TextUtils.isEmpty(info.get(0).getU())) &&Constants.BUER_ISUPDATA_ACCOUNT){
			mET_Account.setText("");
			Constants.BUER_ISUPDATA_ACCOUNT = false;
		}
	}

	/**
	 * Reloads mList from storage; rows call this after changing storage so notifyDataSetChanged
	 * shows the new contents.
	 */
	private LoginInfo initsetAccount() {
		LoginInfo ret = getHistroyAccount();
		Log.i("ret : " + ret);
		return ret;
	}

	private void closePopWindow() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
			// Setting pop to null makes the next clickLoginMore build a fresh PopupWindow.
			pop = null;
		}
	}

	/**
	 * Copies each account from the old preference into storage, then sets that preference to null
	 * so the copy is not repeated on the next open.
	 */
	private void getOldVersionAccount() {
		mLoginInfoList = new ArrayList<LoginInfo>();
		String listStr = RUtils.getStringKeyForValue(mContext, "buer_info");
		Log.i("getOldVersionAccount--");
		if (!TextUtils.isEmpty(listStr)) {
			mLoginInfoList = RUtils.getLoginInfo(mContext, listStr);

			if (mLoginInfoList != null && mLoginInfoList.size() > 0) {

				for (int i = 0; i < mLoginInfoList.size(); i++) {
					Log.i(mLoginInfoList.get(i).getU());
					LoginInfoUtils.addLoginInfoToStorage(mContext, mLoginInfoList.get(i).getU(), mLoginInfoList.get(i).getP(), true);
				}

			}

			RUtils.setSharePreferences(mContext, "buer_info", null);
		}
	}

	private LoginInfo getHistroyAccount() {
		mList = LoginInfoUtils.getLoginInfoFormStorage(mContext);

		// Reversed in place, so mList and the popup list accounts in the opposite order to
		// storage.
		Collections.reverse(mList);
		LoginInfo ret = LoginInfoUtils.getLastLoginInfo(BeSdk.getInstance().getApplication(),mList);
		return ret;

	}

	@Override
	public void onClick(View view) {
		if (view == mLogin) {
			final String uname = mET_Account.getText().toString();
			// Without both a name and a password the click is ignored with no message.
			if (!TextUtils.isEmpty(uname) && !TextUtils.isEmpty(psd)) {

				if (!CommonUtils.isNetWorkAvailable(mContext)) {
					ToastUtils.toastShow(mContext, "网络异常,请检查连接状态或稍后再试");
				} else {
					// The agreement is checked only after the network check passes, and is skipped
					// if the layout has no checkbox.
					if (buer_cb_accept_agreement != null) {
						if (!buer_cb_accept_agreement.isChecked()) {
							ToastUtils.toastShow(mContext, "请先阅读并同意用户及隐私协议");
							return;
						}
					} 

				LogReportUtils.getDefault().onReportInterval("90");
				// Password length picks the "type" parameter: a 32-character psd is sent as "2",
				// any other length, say 8 characters, as "1".
				int pasType = 1;
				if (psd.length() == 32)
					pasType = 2;
				HttpUtils.getInstance().postBASE_URL().addDo("login").
						addParams("uname", uname).addParams("pwd", psd).
						addParams("type", pasType + "").
						isShowprogressDia(mContext, true, "登录中").
						build().execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
					@Override
					protected void onErrorJavaBean(LoginReturn loginReturn) {
					}
					@Override
					protected void onNext(LoginReturn results) {
						// The dialog is dismissed before the result is checked, so a response
						// without info closes it and shows only a toast.
						dismiss();
						if (results.getInfo() != null) {

							// Stores the session globally, turns auto login off and password
							// saving on before handing the result and psd to the float view
							// service.
							BaseInfo.gSessionObj = results;
							SPUtils.put(mContext, "isautologin", false);
							SPUtils.put(mContext, "savepsd", true);

							LoginControl.getInstance().startFloatViewService(mContext, results,
									psd, true, "1",true);
						} else {
							ToastUtils.toastShow(mContext, "登录失败,请稍后再试");
						}
					}

					@Override
					protected void onError(int ret ,String msg ,String requestId) {
						super.onError(ret,msg ,requestId);
						BeSdk.showCommonDialog(mContext,ret,msg);
						BeSdk.getInstance().onAuthResult(5, "UserInfo is Empty caused by " + msg, new SDKUser(), true);
					}
					@Override
					public void onErrorData(int ret,String msg,String url,String mParameters) {
						super.onErrorData(ret,msg, url, mParameters);
						// Request-level failures are reported under the "login:" prefix with the
						// URL and parameters.
						LogReportUtils.getDefault().onErrReport(ret,1,"login: "+msg,url,mParameters);
					}
				});
				}
			}

		}else if (view == mIV_DeleteAccount) {

			// Clears only the name; psd keeps its value, but login needs a name again before it
			// will send.
			mET_Account.setText("");
			mIV_DeleteAccount.setVisibility(View.GONE);

		} else if (view == mIV_AccountMore) {

			clickLoginMore();
		}else if (view == buer_login_forget_password ) {
			LogReportUtils.getDefault().onReportInterval("110");
			ForgetPsdDialog forgetPsdDialog = new ForgetPsdDialog();
			forgetPsdDialog.show(mContext.getFragmentManager(), "forgetPsdDialog");

		}else if (buer_btn_login_other == view){

			// This dialog closes before the phone login dialog opens, so the two are not shown
			// together.
			dismiss();
			LoginControl.getInstance().showPhoneLginDialog(mContext);
		}
	}

	/**
	 * Toggles the account popup; with no accounts nothing happens. The adapter and ListView are
	 * built once and reused, while the PopupWindow is rebuilt whenever pop was set to null by
	 * closePopWindow.
	 */
	protected void clickLoginMore() {
		if (mList == null || mList.size() < 1) {

		} else {
			if (pop == null) {
				if (mAdapter == null) {
					mAdapter = new LoginHistoryAdapter();
					mListView = new ListView(mContext);
					mListView.setFooterDividersEnabled(true);
					mListView.setDivider(mContext.getResources().getDrawable(RUtils.addRInfo("drawable", "buer_divider")));
					mListView.setHeaderDividersEnabled(true);
					// Empty header and footer views, together with the enabled header and footer
					// dividers, draw a divider above the first row and below the last.
					mListView.addHeaderView(new View(mContext));
					mListView.addFooterView(new View(mContext));
					mListView.setAdapter(mAdapter);
				}
				Log.i("pop == null");
				// Matches the account row's width and is 3.5 times its height: a 40px row gives a
				// 140px popup.
				pop = new PopupWindow(mListView, mLayout.getWidth(), (int) (mLayout.getHeight() * 3.5));
				pop.setOutsideTouchable(true);

				pop.setFocusable(true);
				pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				pop.showAsDropDown(mLayout);
				// The arrow shows "up" while the popup is open and goes back to "down" when it is
				// dismissed for any reason.
				pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						Log.i("isShow dismiss");
						mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable", "buer_login_dropdown_icon"));
					}
				});
				mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable", "buer_login_dropup_icon"));
			} else {
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					Log.i("!isShow");
					pop.showAsDropDown(mLayout);
					mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable", "buer_login_dropup_icon"));
				}
			}
		}
	}

	/**
	 * Reads mList directly, so any reassignment of mList followed by notifyDataSetChanged changes
	 * what the rows show; getItem always returns null.
	 */
	class LoginHistoryAdapter extends BaseAdapter {
		private LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public LoginHistoryAdapter() {
		}

		@Override
		public int getCount() {
			// Dismisses an open popup once the list becomes empty, for example after the last
			// account is deleted.
			if (mList.size() == 0 && pop != null && pop.isShowing()) {
				pop.dismiss();
			}
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final String name = mList.get(position).getU();
			final String password = mList.get(position).getP();
			Holder holder = null;
			// A recycled row reuses the Holder kept in its tag instead of inflating and looking up
			// the views again.
			if (convertView == null) {
				convertView = mInflater.inflate(RUtils.addRInfo("layout", "buer_login_history_popup"), null);
				holder = new Holder();
				holder.accountTextView = convertView.findViewById(RUtils.addRInfo("id", "buer_history_account"));
				holder.image = convertView.findViewById(RUtils.addRInfo("id", "buer_account_is_select"));
				holder.iv_del_account = convertView.findViewById(RUtils.addRInfo("id", "buer_iv_del_account"));
				holder.iv_del_account.setVisibility(View.GONE);

				holder.iv_account = convertView.findViewById(RUtils.addRInfo("id", "iv_account"));

				convertView.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();
			}
			if (holder != null) {
				// The row and its child views take the row position as their id.
				convertView.setId(position);
				holder.setId(position);
				Log.i("name : " + name);

				holder.accountTextView.setText(mList.get(position).getU());

				holder.image.setVisibility(View.GONE);

				holder.accountTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pop.dismiss();
						mET_Account.setText(name);
						// keep the password of the chosen account, not of the last rendered row
						psd = password;
						// Only for local storage: removes the account and adds it back, then
						// reloads mList, so the chosen account becomes the last login and the list
						// order changes. Server lists are left as they are.
						if (ConnectSDK.isOfficial() && !isYybGuide) {
							LoginInfoUtils.delAccountFormStorage(mContext,name);
							LoginInfoUtils.addLoginInfoToStorage(mContext,name,password,true);
							initsetAccount();
						}
						mAdapter.notifyDataSetChanged();
					}
				});

				holder.iv_del_account.setVisibility(View.GONE);
				holder.iv_del_account.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Deletes from storage only in an official build, then reloads mList; the
						// field is cleared if it shows the deleted name.
						if(ConnectSDK.isOfficial()) {
							LoginInfoUtils.delAccountFormStorage(mContext,name);
							initsetAccount();
						}
						if (name.equals(mET_Account.getText().toString().trim())) {
							mET_Account.setText("");
						}
						LoginHistoryAdapter.this.notifyDataSetChanged();
					}
				});

				if (holder.iv_account != null) {

					// Row icons are set only with the YYB guide flag: is_yyb equal to 1 gets the
					// YYB icon, any other value the gray user icon.
					if (isYybGuide) {
						if (1 == mList.get(position).getIs_yyb()) {
							holder.iv_account.setImageResource(RUtils.addRInfo("drawable", "buer_ic_account_yyb"));
						} else {
							holder.iv_account.setImageResource(RUtils.addRInfo("drawable", "buer_user_gray"));
						}
					}
				}

			}
			return convertView;
		}

		class Holder {
			TextView accountTextView;
			ImageView image, iv_del_account, iv_account;

			/**
			 * Gives the holder's three id-bearing views the row position; iv_account is not
			 * included.
			 */
			void setId(int position) {
				accountTextView.setId(position);
				image.setId(position);
				iv_del_account.setId(position);
			}
		}
	}

}
