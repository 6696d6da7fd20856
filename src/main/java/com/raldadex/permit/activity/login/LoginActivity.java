/*
 * Serves both registration and login on one screen, switched by isLogin; update() flips the flag
 * and swaps button texts, hints and the forgot-password button. The main button checks the email
 * pattern and a non-empty password, saves the email, and sends a register or login request tagged
 * with a constant. Replies arrive in onHttpSuccessUI, sorted by that tag. A successful register or
 * login fills the shared customer record, reloads write orders, returns RESULT_OK, finishes and
 * binds push. The forgot-password dialog sends a reset request for a checked address.
 */
package com.raldadex.permit.activity.login;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldadex.permit.GlobalData;
import com.raldadex.permit.PListData;
import com.raldadex.permit.ProcessUtils;
import com.raldadex.permit.R;
import com.raldadex.permit.activity.FishBaseActivity;
import com.raldadex.permit.db.model.LocalUserInfo;
import com.raldadex.permit.http.AgentClient;
import com.raldadex.permit.http.request.Forget;
import com.raldadex.permit.http.request.Login;
import com.raldadex.permit.http.request.Register;
import com.raldadex.permit.http.response.ForgetBean;
import com.raldadex.permit.http.response.LoginBean;
import com.raldadex.permit.http.response.RegisterBean;
import com.raldadex.permit.plist.ParserPListUtils;
import com.raldadex.permit.utils.AlertUtils;
import com.raldadex.permit.utils.SerializeUtils;
import com.raldadex.permit.utils.StringUtils;

import quabelia.architecture.annotation.FindViewById;
import quabelia.architecture.common.Common;
import quabelia.architecture.utils.ScreenUtils;

public class LoginActivity extends FishBaseActivity
{
	/**
	 * Request code callers pass to startActivityForResult; GuideActivity matches it in
	 * onActivityResult.
	 */
	public static final int LOGINACTIVITY = 1;
	/**
	 * Intent extra: true opens in login mode, false or absent in register mode.
	 */
	public static final String IS_SHOW_LOGIN = "is_show_login";
	/**
	 * Intent extra: when true, back goes to double-click exit instead of closing the screen.
	 */
	public static final String IS_TASK_TOP = "is_task_top";

	private static final String EMAIL_ADDRESS = "login_email_address";
	/**
	 * Request tags; onHttpSuccessUI uses them to tell the replies apart.
	 */
	private static final int HTTP_REGISTER = 1;
	private static final int HTTP_LOGIN = 2;
	private static final int HTTP_FORGET = 3;
	private static final int HTTP_BIND_PUSH = 4;

	/**
	 * True means login mode. Until the first update() it holds the opposite of the mode to show.
	 */
	private boolean isLogin = false;
	private boolean isTaskTop = false;

	@FindViewById(id = R.id.btn_register)
	private Button buttonRegister;
	@FindViewById(id = R.id.btn_forget_password)
	private Button buttonForget;
	@FindViewById(id = R.id.tv_login_text)
	private TextView textViewLogin;
	@FindViewById(id = R.id.edt_email)
	private EditText editTextEmail;
	@FindViewById(id = R.id.edt_password)
	private EditText editTextPassword;

	/**
	 * Kept in a field so the success handlers store the address that was actually submitted; each
	 * click overwrites it.
	 */
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		hideTopView();
		addCenterView(R.layout.login, LoginActivity.class);

		// Inverted because update() flips it right after: extra true gives false, then update
		// turns it to true, which is login mode.
		isLogin = !getIntent().getBooleanExtra(IS_SHOW_LOGIN, false);
		isTaskTop = getIntent().getBooleanExtra(IS_TASK_TOP, false);

		update();
		editTextEmail.setText(getEmailAddress());
		buttonRegister.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				email = editTextEmail.getText().toString();
				String password = editTextPassword.getText().toString();
				String regex = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
				if (!StringUtils.match(regex, email))
				{
					AlertUtils.showToast(LoginActivity.this, "请输入正确的邮箱地址！");
					ScreenUtils.showSoftKeyboard();
					editTextEmail.requestFocus();
					return;
				}
				// The password is only checked for being non-empty; its length and content are not
				// checked.
				if (TextUtils.isEmpty(password))
				{
					AlertUtils.showToast(LoginActivity.this, "请输入密码！");
					ScreenUtils.showSoftKeyboard();
					editTextPassword.requestFocus();
					return;
				}
				// Saved before the request, so the address is remembered even if the request
				// fails.
				saveEmailAddress();
				if (isLogin)
				{
					login(email, password);
				} else
				{
					register(email, password);
				}
			}
		});

		textViewLogin.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only the mode, labels and hints change; typed text stays in the fields.
				update();
			}
		});

		buttonForget.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The reset address is checked with the same pattern. An invalid one shows a toast
				// and leaves the dialog open.
				AlertUtils.showDialog(LoginActivity.this, 0, "请输入您的注册邮箱", "取消", "重置密码",
						new AlertUtils.OnClickListenerDialog()
						{

							@Override
							public void onClick(Dialog dialog, View view, String data)
							{
								dialog.dismiss();
							}
						}, new AlertUtils.OnClickListenerDialog()
						{

							@Override
							public void onClick(Dialog dialog, View view, String data)
							{
								String regex = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
								if (StringUtils.match(regex, data))
								{
									forget(data);
									dialog.dismiss();
								} else
								{
									AlertUtils.showToast(LoginActivity.this, "请输入正确的邮箱！");
								}
							}
						}, true);
			}
		});
	}

	private void update()
	{
		if (isLogin)
		{
			isLogin = false;
			buttonRegister.setText(R.string.login_register);
			textViewLogin.setText(R.string.login_text);
			buttonForget.setVisibility(View.GONE);
			editTextEmail.setHint(R.string.login_hint_acc_r);
			editTextPassword.setHint(R.string.login_hint_pwd_r);
		} else
		{
			isLogin = true;
			buttonRegister.setText(R.string.login_text);
			textViewLogin.setText(R.string.login_register);
			buttonForget.setVisibility(View.VISIBLE);
			editTextEmail.setHint(R.string.login_hint_acc_l);
			editTextPassword.setHint(R.string.login_hint_pwd_l);
		}
	}

	@Override
	public void onHttpFailedUI(int TAG, int errorCode)
	{
		super.onHttpFailedUI(TAG, errorCode);
	}

	@Override
	public void onHttpSuccessUI(int TAG, String responseString)
	{
		switch (TAG)
		{
			case HTTP_REGISTER://注册
				// Each case calls hideProgress to match the showProgress in register, login or
				// forget.
				hideProgress();
				RegisterBean registerBean = SerializeUtils.fromJson(responseString, RegisterBean.class);
				if ("success".equals(registerBean.status))
				{
					// Modifies the shared customer object and hands it back to GlobalData. The
					// result is set before finish so GuideActivity receives RESULT_OK; push is
					// bound after the new user is stored.
					LocalUserInfo customer = GlobalData.getCustomer();
					customer.setCustomerId(registerBean.user_id);
					customer.setCustomerName(registerBean.nickname);
					customer.setEmailAddress(email);
					customer.setLoginString(registerBean.login_string);
					GlobalData.getInstance().setCustomerInfo(customer);
					initOrder();
					setResult(RESULT_OK);
					finish();
					
					ProcessUtils.bindPush();
					AlertUtils.showToast(this, "注册成功，并自动登录！");
				} else
				{
					// Email errors come first, then password errors, joined with no separator:
					// ["x"] and ["y"] give "xy".
					String error = "";
					for (String emailError : registerBean.errors.email)
					{
						error += emailError;
					}
					for (String passwordError: registerBean.errors.password)
					{
						error += passwordError;
					}
					AlertUtils.showToast(this, error);
				}
				break;
			case HTTP_LOGIN://登录
				hideProgress();
				LoginBean loginBean = SerializeUtils.fromJson(responseString, LoginBean.class);
				if ("success".equals(loginBean.status))
				{
					LocalUserInfo customer = GlobalData.getCustomer();
					customer.setCustomerId(loginBean.user_id);
					customer.setCustomerName(loginBean.nickname);
					customer.setEmailAddress(email);
					customer.setLoginString(loginBean.login_string);
					GlobalData.getInstance().setCustomerInfo(customer);
					initOrder();
					setResult(RESULT_OK);
					finish();
					
					ProcessUtils.bindPush();
					AlertUtils.showToast(this, "登录成功！");
				} else
				{
					// Shows the server's own message on a failed login.
					AlertUtils.showToast(this, loginBean.msg);
				}
				break;
			case HTTP_FORGET://重置密码
				hideProgress();
				ForgetBean forgetBean = SerializeUtils.fromJson(responseString, ForgetBean.class);
				if ("success".equals(forgetBean.status))
				{
					AlertUtils.showToast(this, "重置链接已发到您的邮箱，请查收！");
				} else
				{
					AlertUtils.showToast(this, "发送失败！");
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Reloads write orders for the new user, as SplashActivity does at launch for a logged-in
	 * user.
	 */
	private void initOrder()
	{
		PListData.writeOrders = ParserPListUtils.getWriteOrders();
	}

	/**
	 * register, login and forget each show progress, fill a request object and send it with their
	 * tag; the reply is handled by onHttpSuccessUI.
	 */
	private void register(String email, String password)
	{
		showProgress();
		Register register = new Register();
		register.email = email;
		register.password = password;
		AgentClient.register(this, HTTP_REGISTER, register);
	}

	private void login(String email, String password)
	{
		showProgress();
		Login login = new Login();
		login.email = email;
		login.password = password;
		AgentClient.login(this, HTTP_LOGIN, login);
	}

	private void forget(String email)
	{
		showProgress();
		Forget forget = new Forget();
		forget.email = email;
		AgentClient.forget(this, HTTP_FORGET, forget);
	}

	/**
	 * 获取邮箱地址
	 */
	private String getEmailAddress()
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Common.application);
		// Defaults to an empty string, so the email field starts blank on first use.
		return sp.getString(EMAIL_ADDRESS, "");
	}

	/**
	 * 保存邮箱地址
	 */
	private void saveEmailAddress()
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Common.application);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(EMAIL_ADDRESS, email);
		editor.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only when opened with IS_TASK_TOP does back lead to double-click exit; otherwise the
		// default back action closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && isTaskTop)
		{
			exitByDoubleClick();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String getPageName()
	{
		return "用户登录注册";
	}
}
