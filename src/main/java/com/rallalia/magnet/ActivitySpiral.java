/*
 * Shows one utilization report that ActivityUtilizationReport passes as extras: the figures with
 * their unit, and the spiral animated to the target percent. Logging out here returns RESULT_OK,
 * which sends the report search on to the login screen.
 */
package com.rallalia.magnet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalia.magnet.constants.ConstantJSONParameter;
import com.rallalia.magnet.constants.Constants;
import com.rallalia.magnet.utils.MagnetException;
import com.rallalia.magnet.utils.User;
import com.rallalia.magnet.utils.VolleyErrorHelper;
import com.zalsanex.spiralview.NewSpiralView;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySpiral extends Activity {

	/**
	 * Kept for the listeners, in which this refers to the anonymous listener rather than the
	 * activity.
	 */
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_spiral);

		Intent intent = getIntent();
		// Starts with a space so each label reads like "Actual: 327 hours".
		String unit = " " + intent.getStringExtra("displayType");
		// Kept as a string: it is shown as is in the target label, for example "(112.00%)", and
		// parsed to a float for the spiral, so the extra must hold a number.
		String targetPercent = intent.getStringExtra("targetPercent");

		((TextView) findViewById(R.id.spiral_txt_actual)).setText("Actual: "
				+ intent.getIntExtra("actualValue", 0) + unit);
		((TextView) findViewById(R.id.spiral_txt_target)).setText("Target: "
				+ intent.getIntExtra("targetValue", 0) + unit + " (" + targetPercent + "%)");
		((TextView) findViewById(R.id.spiral_txt_available)).setText("Available: "
				+ intent.getIntExtra("availableValue", 0) + unit);
		((TextView) findViewById(R.id.spiral_txt_unused)).setText("Unused: "
				+ intent.getIntExtra("unusedValue", 0) + unit);
		((TextView) findViewById(R.id.spiral_txt_availablePercent)).setText(
				intent.getStringExtra("availablePercent") + "% of available");

		NewSpiralView spiral = (NewSpiralView) findViewById(R.id.spiral_view);
		// Hands the spiral the text view for the target percent before its animation starts.
		spiral.percentTargetTxtVw = (TextView) findViewById(R.id.spiral_txt_targetPercent);
		spiral.startAnim(Float.parseFloat(targetPercent), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume, so a logout sent from here is answered by these listeners and not
		// by whichever screen set the handler last.
		User.getInstance().setResponseHandler(SuccessLogoutListener, ErrorLogoutListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_logout) {
			// Only sends the request; the session is cleared and the screen closed when
			// SuccessLogoutListener gets a valid reply.
			User.getInstance().Logout();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	Response.Listener<JSONObject> SuccessLogoutListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			try {
				// A valid reply with any other apiTag is ignored, while an invalid one shows the
				// message for its error code.
				if (response.getBoolean(ConstantJSONParameter.LOGIN_ISVALID)) {
					if (response.getString(ConstantJSONParameter.API_TAG).equals(Constants.LOGOUT_TAG)) {
						// Drops the stored session before closing, so the launcher shows the login
						// form next time.
						User.getInstance().ClearUser();
						setResult(RESULT_OK);
						finish();
					}
				} else {
					Toast.makeText(context, getString(MagnetException.getErrorMessage(
							MagnetException.getErrorCode(response))), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	Response.ErrorListener ErrorLogoutListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// A transport failure such as no connection only shows a message, and the session
			// stays as it is.
			Toast.makeText(context, VolleyErrorHelper.getMessage(error, context),
					Toast.LENGTH_LONG).show();
		}
	};
}
