/*
 * The launcher: opens the report search at once when a session is stored, otherwise logs the user
 * in with a user name and pass pin, registers the device for push notifications and then opens
 * the report search. Its action bar menu chooses the server environment and edits its base URL.
 */
package com.rallalia.magnet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalia.magnet.adapter.EnvironmentAdapter;
import com.rallalia.magnet.apis.VolleyRequest;
import com.rallalia.magnet.constants.ConstantJSONParameter;
import com.rallalia.magnet.constants.Constants;
import com.rallalia.magnet.listener.IGCMCallbackListener;
import com.rallalia.magnet.models.Environment;
import com.rallalia.magnet.utils.GCMHelper;
import com.rallalia.magnet.utils.MagnetException;
import com.rallalia.magnet.utils.SharedPreferenceManager;
import com.rallalia.magnet.utils.User;
import com.rallalia.magnet.utils.VolleyErrorHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends Activity implements IGCMCallbackListener {

	/**
	 * Preference names of the environments, indexed by their Constants.BUILD_* id.
	 */
	private static final String[] ENV_NAMES = { Constants.PREF_STAGING, Constants.PREF_PROD,
			Constants.PREF_QA, Constants.PREF_DEV };

	Context context;
	EditText edtUserName, edtPassPin;
	private GCMHelper gcmHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		if (User.getInstance().getIsLoggedIn()) {
			openReportSearch();
			return;
		}
		setContentView(R.layout.activity_login);
		edtUserName = (EditText) findViewById(R.id.login_edt_username);
		edtPassPin = (EditText) findViewById(R.id.login_edt_passpin);
	}

	@Override
	protected void onResume() {
		super.onResume();
		User.getInstance().setResponseHandler(SuccessLoginListener, ErrorLoginListener);
	}

	public void loginClicked(View view) {
		try {
			User.getInstance().Login(this, edtUserName.getText().toString().trim(),
					edtPassPin.getText().toString());
		} catch (MagnetException e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Registers for push notifications unless this user is registered already; the id then
	 * comes back through onCallback.
	 */
	private void registerForPush() {
		gcmHelper = new GCMHelper(this);
		if (TextUtils.isEmpty(gcmHelper.getGCMToken())
				|| !gcmHelper.getGCMUser().equals(User.getInstance().getUserName()))
			gcmHelper.registerInBackground();
		else
			openReportSearch();
	}

	@Override
	public void onCallback(String regid) {
		gcmHelper.storeRegistrationId(this, regid, User.getInstance().getUserName());
		try {
			JSONObject request = new JSONObject();
			request.put(Constants.DEVICE_ID, regid);
			Magnet.getInstance().addToRequestQueue(new VolleyRequest(context, Constants.GCM_TAG,
					request, SuccessLoginListener, ErrorLoginListener));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void openReportSearch() {
		startActivity(new Intent(context, ActivityUtilizationReport.class));
		finish();
	}

	private void showError(JSONObject response) {
		int errorcode = MagnetException.getErrorCode(response);
		Toast.makeText(context, getString(MagnetException.getErrorMessage(errorcode)),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Replies to /api/login and /api/optnotification, told apart by their apiTag.
	 */
	Response.Listener<JSONObject> SuccessLoginListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			try {
				boolean isValid = response.getBoolean(ConstantJSONParameter.LOGIN_ISVALID);
				if (response.getString(ConstantJSONParameter.API_TAG).equals(Constants.GCM_TAG)) {
					// Already registered is no error; either way the report search opens.
					if (!isValid && !ConstantJSONParameter.RESPONSE_EXISTINGGCM.equals(
							String.valueOf(MagnetException.getErrorCode(response))))
						showError(response);
					openReportSearch();
				} else if (isValid) {
					User.getInstance().setSecurityToken(
							response.getString(ConstantJSONParameter.RESPONSE_TOKENID));
					registerForPush();
				} else {
					showError(response);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	Response.ErrorListener ErrorLoginListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(context, VolleyErrorHelper.getMessage(error, context),
					Toast.LENGTH_LONG).show();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_environment) {
			showEnvironments();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Lists the environments with the stored one checked, and "Edit" last. Sorted by id, and the
	 * ids run from 0, so an environment's row is its id.
	 */
	private void showEnvironments() {
		final List<Environment> lstEnv = new ArrayList<Environment>();
		lstEnv.add(new Environment(Constants.PREF_STAGING, Constants.BUILD_STAGING));
		lstEnv.add(new Environment(Constants.PREF_PROD, Constants.BUILD_PROD));
		lstEnv.add(new Environment(Constants.PREF_QA, Constants.BUILD_QA));
		lstEnv.add(new Environment(Constants.PREF_DEV, Constants.BUILD_DEV));
		Collections.sort(lstEnv);
		lstEnv.add(new Environment("Edit", lstEnv.size()));

		final EnvironmentAdapter adapter = new EnvironmentAdapter(context, lstEnv);
		adapter.setEnv(SharedPreferenceManager.getInstance().getIntegerValue(Constants.PREF_ENV,
				Constants.BUILD_QA));

		new AlertDialog.Builder(context).setTitle(R.string.server)
				.setSingleChoiceItems(adapter, adapter.getSelectedEnv(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int position) {
								if (position == lstEnv.size() - 1) {
									editUrl(adapter);
								} else {
									SharedPreferenceManager.getInstance().setIntegerValue(
											Constants.PREF_ENV, position);
									adapter.setEnv(position);
								}
							}
						}).show();
	}

	/**
	 * Asks for the base URL of the checked environment and stores it under its name.
	 */
	private void editUrl(final EnvironmentAdapter adapter) {
		final String envName = ENV_NAMES[adapter.getSelectedEnv()];
		final EditText edtUrl = new EditText(context);
		edtUrl.setText(SharedPreferenceManager.getInstance().getStringValue(envName, ""));

		new AlertDialog.Builder(context).setTitle(R.string.edit_url).setView(edtUrl)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferenceManager.getInstance().setStringValue(envName,
								edtUrl.getText().toString().trim());
						adapter.notifyDataSetChanged();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
