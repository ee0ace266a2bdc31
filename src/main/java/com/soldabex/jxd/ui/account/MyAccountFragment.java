/*
 * Shows the signed-in user's balances and verification states, and routes taps to recharge,
 * withdrawal, verification, password and logout screens. onActivityCreated looks up the views in
 * init, then starts retrieveAccount, which fetches an Account through AccountBiz. On success the
 * shared account field is replaced and setUserView fills the views and attaches the click
 * listeners. onClick reads that same field to decide whether to open a screen or show a toast.
 * Screens opened for a result, and the header's right button, trigger another fetch, and onDestroy
 * cancels the pending task.
 */
package com.soldabex.jxd.ui.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.zytec.android.utils.AlertUtil;
import cn.zytec.android.utils.LogUtil;

import com.soldabex.jxd.R;
import com.soldabex.jxd.biz.AccountBiz;
import com.soldabex.jxd.biz.exception.BizFailure;
import com.soldabex.jxd.biz.exception.ZYException;
import com.soldabex.jxd.biz.task.BizDataAsyncTask;
import com.soldabex.jxd.model.Account;
import com.soldabex.jxd.storage.PreferenceCache;
import com.soldabex.jxd.ui.base.BaseFragment;
import com.soldabex.jxd.ui.base.ExtraConfig;
import com.soldabex.jxd.ui.init.LoginActivity;
import com.soldabex.jxd.ui.widget.CircleImageView;
import com.soldabex.jxd.ui.widget.HeaderBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyAccountFragment extends BaseFragment implements View.OnClickListener, HeaderBar.RightButtonClickListener
{

	// /////////////////////////////////////////////////////////////////////////
	// The global variable declare.
	// /////////////////////////////////////////////////////////////////////////

	private HeaderBar headerBar;
	private CircleImageView ivAvatar;
	/**
	 * Null until the first fetch succeeds and replaced by each later fetch; onClick and
	 * checkAllAuthState dereference it without a null check.
	 */
	private Account account;

	/**
	 * Each call to retrieveAccount overwrites this reference, so onDestroy cancels only the most
	 * recently started task.
	 */
	BizDataAsyncTask<Account> retrieveAccountTask;

	// /////////////////////////////////////////////////////////////////////////
	// Override methods.
	// /////////////////////////////////////////////////////////////////////////

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The layout is inflated without a parent and returned; the fragment framework attaches
		// the returned view to the container itself.
		return inflater.inflate(R.layout.fragment_my_account, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// init must run before retrieveAccount, because the success callback writes into the
		// TextViews that init looks up.
		init();
		retrieveAccount();
	}

	// /////////////////////////////////////////////////////////////////////////
	// The private methods.
	// /////////////////////////////////////////////////////////////////////////

	private void init()
	{
		headerBar = (HeaderBar) findViewById(R.id.header_bar);
		// The right header button is this fragment's refresh action (see onRightButtonClick).
		headerBar.setOnRightButtonClickListener(this);
		ivAvatar = (CircleImageView) findViewById(R.id.iv_avatar);

		tvName = (TextView) findViewById(R.id.tv_name);
		tvAccountSum = (TextView) findViewById(R.id.tv_account_sum);
		tvAvailableCash = (TextView) findViewById(R.id.tv_available_cash);
		tvCollectingSum = (TextView) findViewById(R.id.tv_collecting_sum);
		tvPaybackSum = (TextView) findViewById(R.id.tv_payback_sum);

		tvMobileAuth = (TextView) findViewById(R.id.tv_mobile_auth);
		tvEmailAuth = (TextView) findViewById(R.id.tv_email_auth);
		tvRealNameAuth = (TextView) findViewById(R.id.tv_real_name_auth);
		tvBankAccountAuth = (TextView) findViewById(R.id.tv_bank_account_auth);
		tvVipAuth = (TextView) findViewById(R.id.tv_vip_auth);

		dongjieCash = (TextView) findViewById(R.id.tv_dongjie_cash);
	}

	private TextView tvName;
	private TextView tvAccountSum;
	private TextView tvAvailableCash;
	private TextView tvCollectingSum;
	private TextView tvPaybackSum;

	private TextView tvMobileAuth;
	private TextView tvEmailAuth;
	private TextView tvRealNameAuth;
	private TextView tvBankAccountAuth;
	private TextView tvVipAuth;

	private TextView dongjieCash;

	private void retrieveAccount()
	{
		// The task shows the waiting view while it runs. Only the success callback is overridden
		// here, so account and the views change only when a fetch succeeds.
		retrieveAccountTask = new BizDataAsyncTask<Account>(getWaitingView())
		{
			@Override
			protected Account doExecute() throws ZYException, BizFailure
			{
				return AccountBiz.getAccount();
			}

			@Override
			protected void onExecuteSucceeded(Account result)
			{
				account = result;
				setUserView();
			}
		};
		retrieveAccountTask.execute();
	}

	private void setUserView()
	{
		// Listeners are attached only after a successful load, so onClick, which reads account
		// directly, can only run once account is set. A refresh attaches the same listener again.
		findViewById(R.id.tv_recharge).setOnClickListener(this);
		findViewById(R.id.tv_withdraw).setOnClickListener(this);
		findViewById(R.id.ll_email_auth).setOnClickListener(this);
		findViewById(R.id.ll_real_name_auth).setOnClickListener(this);
		findViewById(R.id.ll_bank_account_auth).setOnClickListener(this);
		findViewById(R.id.ll_vip_auth).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
		findViewById(R.id.ll_manage_password).setOnClickListener(this);

		// The default avatar appears while loading, for an empty URI and on failure; see the
		// options field.
		ImageLoader.getInstance().displayImage(account.getFace(), ivAvatar,
				options);
		tvName.setText(account.getUserName());
		// The total goes through the account_sum format string, while the other amounts are set as
		// returned.
		tvAccountSum.setText(getString(R.string.account_sum,
				account.getAcctountSum()));
		dongjieCash.setText(account.getFrost());
		tvAvailableCash.setText(account.getAvailableBalance());
		tvCollectingSum.setText(account.getCollectingSum());
		tvPaybackSum.setText(account.getPaybackSum());

		// The mobile row shows the number only; no mobile flag is checked.
		tvMobileAuth.setText(account.getMobile());

		tvEmailAuth.setText(account.getEmail());
		// The email address stays visible for any flag other than FLAG_NONE or FLAG_NG, which
		// replace it with a status message.
		switch (account.getEmailFlag())
		{
		case Account.FLAG_NONE:
			tvEmailAuth.setText(R.string.email_flag_none);
			break;
		case Account.FLAG_NG:
			tvEmailAuth.setText(R.string.email_flag_ng);
			break;
		}

		// Only FLAG_NONE, FLAG_OK and FLAG_NG are handled; any other value leaves whatever text
		// the view already holds.
		switch (account.getRealNameFlag())
		{
		case Account.FLAG_NONE:
			// FLAG_NONE with both name and card id empty means nothing was submitted. Otherwise the
			// details are still pending review, which is shown with the VIP approving string. Both
			// getters must return non-null.
			if (account.getRealName().equals("")
					&& account.getCardId().equals(""))
			{
				tvRealNameAuth
						.setText(R.string.mobile_and_real_name_flag_none);
			}
			else
			{
				tvRealNameAuth.setText(R.string.vip_flag_approving);
			}
			break;
		case Account.FLAG_OK:
			// The name and card id are joined with no separator, so "A" and "123" show as "A123".
			tvRealNameAuth.setText(account.getRealName() + account.getCardId());
			break;
		case Account.FLAG_NG:
			tvRealNameAuth.setText(R.string.mobile_and_real_name_flag_ng);
			break;
		}

		// Only FLAG_NONE and FLAG_OK change this view; FLAG_NG or any other value keeps its
		// previous text.
		switch (account.getBankFlag())
		{
		case Account.FLAG_NONE:
			tvBankAccountAuth.setText(R.string.bank_flag_none);
			break;
		case Account.FLAG_OK:
			tvBankAccountAuth.setText(account.getOpeningBankAccount());
			break;
		}

		// VIP states are raw ints 0 to 4; 2 (approving) shares the string used for a pending
		// real-name review. Any other value leaves the text unchanged.
		switch (account.getVipFlag())
		{
		case 0:
			tvVipAuth.setText(R.string.vip_flag_none);
			break;
		case 1:
			tvVipAuth.setText(R.string.vip_flag_ok);
			break;
		case 2:
			tvVipAuth.setText(R.string.vip_flag_approving);
			break;
		case 3:
			tvVipAuth.setText(R.string.vip_flag_ng);
			break;
		case 4:
			tvVipAuth.setText(R.string.vip_flag_expire);
			break;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_recharge:
			// Recharge and withdrawal both need real-name and bank verification first.
			if (checkAllAuthState())
			{
				startActivityForResult(new Intent(getActivity(),
						RechargeActivity.class), ExtraConfig.RequestCode.REQUEST_CODE_FOR_RECHARGE);
			}
			break;
		case R.id.tv_withdraw:
			if (checkAllAuthState())
			{
				Intent intent = new Intent(getActivity(),
						CashWithdrawalActivity.class);
				// The whole Account goes to the withdrawal screen, so Account must be Parcelable
				// or Serializable for this putExtra to compile.
				intent.putExtra("account", account);
				startActivityForResult(intent, ExtraConfig.RequestCode.REQUEST_CODE_FOR_WITHDRAW);
			}
			break;
		case R.id.ll_email_auth:
			// Only FLAG_NONE reacts, with a reminder to activate the email; other flags ignore the
			// tap.
			if (account.getEmailFlag() == Account.FLAG_NONE)
			{
				AlertUtil.t(getActivity(), R.string.msg_need_email_activate,
						Toast.LENGTH_LONG);
			}
			break;
		case R.id.ll_real_name_auth:
			// Checked in order NG, OK, NONE; any other flag value falls through and the tap does
			// nothing.
			int realNameAuthFlag = account.getRealNameFlag();

			if (realNameAuthFlag == Account.FLAG_NG)
			{
				AlertUtil
						.t(getActivity(), R.string.msg_realname_approve_failed);
				break;
			}

			if (realNameAuthFlag == Account.FLAG_OK)
			{
				AlertUtil.t(getActivity(), R.string.msg_realname_has_approved);
				break;
			}

			// Details already submitted but still at FLAG_NONE are under review, so a message is
			// shown instead of reopening the form.
			if (realNameAuthFlag == Account.FLAG_NONE)
			{
				// Same test as in setUserView: when both fields are empty nothing was submitted,
				// so the form opens and its result triggers a refresh.
				if (account.getRealName().equals("")
						&& account.getCardId().equals(""))
				{
					Intent i = new Intent(getActivity(), RealNameAuthActivity.class);
					startActivityForResult(i, ExtraConfig.RequestCode.REQUEST_CODE_REAL_NAME_AUTH);
					break;
				}
				AlertUtil.t(getActivity(),
						R.string.msg_realname_is_approving);
			}
			break;
		case R.id.ll_bank_account_auth:
			// Binding a card needs real-name approval first, then a trade password. For example,
			// real-name OK with isTradePwdFlag false only shows msg_need_update_trade_ps.
			if (account.getRealNameFlag() != Account.FLAG_OK)
			{
				AlertUtil.t(getActivity(), R.string.msg_need_real_name_auth);
				break;
			}
			Log.i("msg", "account.isTradePwdFlag::::" + account.isTradePwdFlag());
			if (!account.isTradePwdFlag())
			{
				AlertUtil.t(getActivity(), R.string.msg_need_update_trade_ps);
				break;
			}
			// FLAG_OK opens the bound-card list, and any other bank flag opens the binding form.
			// Both screens receive the phone.
			if (account.getBankFlag() == Account.FLAG_OK)
			{
				Intent i = new Intent(getActivity(),
						BundedBankCardListActivity.class);
				i.putExtra("phone", account.getPhoneContent());
				startActivityForResult(i, ExtraConfig.RequestCode.REQUEST_CODE_FOR_MY_BANK_CARD);
			}
			else
			{
				Intent i = new Intent(getActivity(),
						BankAccountAuthActivity.class);
				i.putExtra("accountauth", 1);
				i.putExtra("phone", account.getPhoneContent());
				startActivityForResult(i, ExtraConfig.RequestCode.REQUEST_CODE_BANK_AUTH);
			}
			break;
		case R.id.ll_vip_auth:
			int vipFlag = account.getVipFlag();
			// 0 (none) and 4 (expired) both open the application form; 1 to 3 only show a toast;
			// any other value does nothing.
			if (vipFlag == 0 || vipFlag == 4)
			{
				Intent i = new Intent(getActivity(), VipAuthActivity.class);
				startActivityForResult(i, ExtraConfig.RequestCode.REQUEST_CODE_VIP_AUTH);
				break;
			}
			if (vipFlag == 1)
			{
				AlertUtil.t(getActivity(), R.string.msg_you_are_vip_already);
				break;
			}
			if (vipFlag == 2)
			{
				AlertUtil.t(getActivity(), R.string.msg_vip_is_approving);
				break;
			}
			if (vipFlag == 3)
			{
				AlertUtil.t(getActivity(), R.string.vip_flag_ng);
				break;
			}
			break;
		case R.id.ll_manage_password:
			Intent i = new Intent(getActivity(), ManagePasswordActivity.class);
			i.putExtra("account", account);
			// This request code has the bound-card list's value, and both simply refresh on RESULT_OK.
			startActivityForResult(i, ExtraConfig.RequestCode.REQUEST_CODE_FOR_MANAGE_PS_CARD);
			break;
		case R.id.btn_logout:
			// The negative button has no listener and just closes the dialog. Confirming empties
			// the stored token, turns off skip-login, opens LoginActivity and finishes the host
			// activity.
			new AlertDialog.Builder(getActivity())
					.setView(
							View.inflate(getActivity(), R.layout.logout_alert,
									null))
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									PreferenceCache.putToken("");
									PreferenceCache.putIfSkipLogin(false);
									startActivity(new Intent(getActivity(),
											LoginActivity.class));
									getActivity().finish();
								}
							}).setNegativeButton(R.string.cancel, null).show();
			break;
		}
	}

	/**
	 * Real-name approval is checked before the bank flag, so a user missing both sees only the
	 * real-name message. It returns true only when both flags are FLAG_OK.
	 */
	public boolean checkAllAuthState()
	{
		if (account.getRealNameFlag() != Account.FLAG_OK)
		{
			AlertUtil.t(getActivity(), R.string.msg_need_real_name_auth);
			return false;
		}
		if (account.getBankFlag() != Account.FLAG_OK)
		{
			AlertUtil.t(getActivity(), R.string.msg_need_bank_auth);
			return false;
		}
		return true;
	}

	@Override
	public void onRightButtonClick(Button right)
	{
		// A manual refresh starts a new fetch; the previous task reference is overwritten.
		retrieveAccount();
	}

	// /////////////////////////////////////////////////////////////////////////
	// Activity 返回数据处理
	// /////////////////////////////////////////////////////////////////////////
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result is logged, including cancelled ones.
		LogUtil.e("MyAccountFragment  requestCode:" + requestCode
				+ "  resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch refreshes only on RESULT_OK. A cancelled or failed screen leaves the shown
		// data as it was, and unknown request codes are ignored.
		if (requestCode == ExtraConfig.RequestCode.REQUEST_CODE_FOR_WITHDRAW)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// 提现成功
				retrieveAccount();
			}
		}
		else if (requestCode == ExtraConfig.RequestCode.REQUEST_CODE_BANK_AUTH)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// 绑定银行卡成功
				retrieveAccount();
			}
		}
		else if (requestCode == ExtraConfig.RequestCode.REQUEST_CODE_VIP_AUTH)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// 申请VIP提交成功
				retrieveAccount();
			}
		}
		else if (requestCode == ExtraConfig.RequestCode.REQUEST_CODE_REAL_NAME_AUTH)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// 实名认证提交成功
				retrieveAccount();
			}
		}
		else if (requestCode == ExtraConfig.RequestCode.REQUEST_CODE_FOR_RECHARGE)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// 在线充值成功
				retrieveAccount();
			}
		}
		// 资金管理
		else if (requestCode == ExtraConfig.RequestCode.REQUEST_CODE_FOR_MANAGE_PS_CARD)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				retrieveAccount();
			}
		}
		// 需要绑定银行卡
		else if (requestCode == ExtraConfig.RequestCode.REQUEST_CODE_FOR_MY_BANK_CARD)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				retrieveAccount();
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// The field is still null if the fragment is destroyed before onActivityCreated ran.
		// cancel(true) allows the running work to be interrupted.
		if (retrieveAccountTask != null)
		{
			retrieveAccountTask.cancel(true);
		}
	}

	/**
	 * This is built once per fragment instance when the field is initialised. Every placeholder
	 * case uses the same default avatar, and images are cached in memory and on disc.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.my_default_avatar)
			.showImageForEmptyUri(R.drawable.my_default_avatar)
			.showImageOnFail(R.drawable.my_default_avatar)
			.cacheInMemory(true).cacheOnDisc(true).build();
}
