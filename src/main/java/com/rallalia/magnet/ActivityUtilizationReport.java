/*
 * Lets the user pick country, business unit, practice, a period and a days-or-hours unit, then
 * asks the server for one utilization report and opens ActivitySpiral with the figures. On
 * creation it posts /api/searchfilter; the shared success listener routes every reply by its
 * apiTag to fill the spinners, launch the result screen or end the session. Tapping the period
 * control cycles MONTHLY, QUARTERLY and ANNUAL through index, and the hint views double as
 * "nothing chosen" markers that generateClicked checks before building the request. Date pickers
 * report back through onDateSetListener, which feeds the start and end month fields.
 */
package com.rallalia.magnet;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalia.magnet.adapter.SpinnerData;
import com.rallalia.magnet.adapter.SpinnerMagnetAdapter;
import com.rallalia.magnet.apis.VolleyRequest;
import com.rallalia.magnet.constants.Constants;
import com.rallalia.magnet.listener.IDateSetListener;
import com.rallalia.magnet.models.Filters;
import com.rallalia.magnet.models.Report;
import com.rallalia.magnet.utils.MagnetException;
import com.rallalia.magnet.utils.User;
import com.rallalia.magnet.utils.VolleyErrorHelper;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUtilizationReport extends Activity implements AdapterView.OnItemSelectedListener , IDateSetListener{
	
	Context context;
	Spinner countrySpinner,buSpinner,practicesSpinner,yearlySpinner,quarterlySpinner,quarterlyYearSpinner;
	ImageView cancelCountry,cancelBu,cancelPractices,cancelMonthYear;
	TextView txtBu,txtCountry,txtPractices,txtReport,txtGenerate,
			txtPracticesHint,txtBuHint,txtCountryHint,txtQuarterlyHint,
			txtYearlyHint,txtQuarterYearHint,txtDaily,txtHourly;
	ProgressBar activityIndicator;
	RelativeLayout layoutOverlay;
	LinearLayout layoutMonthly,layoutQuarterly,layoutDailyHourly;
	EditText startMonth,endMonth;
	LinearLayout layoutStartEndMonth;
	
	private SelectDateFragment fromDateFrag,toDateFrag;
	private Typeface helveticaNLight,helveticaNBold;
	/**
	 * Counts which period is showing: 0 means MONTHLY, 1 QUARTERLY, 2 ANNUAL; setLayout advances
	 * it and cancelMonthYear uses it to decide what to clear.
	 */
	private int index = 0;
    private boolean  isStartDate = false, isEndDate = false;
	/**
	 * Sent as duration_type and compared by exact string in generateClicked and
	 * generateClickedSuccess; starts as MONTHLY to match index 0.
	 */
	private String duration_type = "MONTHLY";
	/**
	 * Either "days" or "hours", set by selectDaily and selectHourly and sent as display_type.
	 */
	private String display_type = "days";
	/**
	 * Indexed with a 1-based month minus one, so month 1 gives "Jan" and 12 gives "Dec".
	 */
	private String []months ={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
	Filters filters;
	/**
	 * -1 means no filter; generateClickedSuccess only sends ids greater than zero.
	 */
	Integer countryId = -1,buId=-1,practicesId = -1;
	/**
	 * Report figures rounded to whole numbers before being passed to ActivitySpiral as extras.
	 */
	private int actualValue,targetValue,availableValue,unusedValue;
    /**
     * Set when a logout request is sent and cleared by every reply or error, so the menu cannot
     * fire a second logout while one is pending.
     */
    private Boolean isLoggedOut =  false;
	/**
	 * Holds whichever request was sent last, first the filter request and then each report
	 * request.
	 */
	VolleyRequest requestFilters;
	
    @Override
    protected void onStart() {
         super.onStart();
         // Starts the analytics session for this screen, paired with onEndSession in onStop.
         FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
    }
	
	 @Override
    protected void onStop() {
         super.onStop();
         FlurryAgent.onEndSession(context);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Kept so the anonymous listeners and adapters below can use this activity as their
		// Context.
		context = this;
		setContentView(R.layout.utilization_report);
		
		ActionBar utilizationReportBar = getActionBar();
		utilizationReportBar.setTitle("Report Search");
		
		Typeface robotoCondensedLight = Typeface.createFromAsset(getAssets(),
				"fonts/RobotoCondensed-Light.ttf");
		// The action bar title has no id in this app's resources, so the platform's own
		// "action_bar_title" id is looked up to restyle it; themes without that view keep their
		// own title style.
		int titleId =  getResources().getIdentifier("action_bar_title", "id", "android");
		final TextView titleTextView = (TextView) findViewById(titleId);
		if (titleTextView != null) {
			titleTextView.setTextSize(26);
			titleTextView.setTypeface(robotoCondensedLight);
		}
		
		utilizationReportBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2f2f37")));

		//Views assignment.
		layoutOverlay = (RelativeLayout) findViewById(R.id.report_layout_overlay);
		activityIndicator = (ProgressBar) findViewById(R.id.activityIndicator);
		cancelBu  = (ImageView) findViewById(R.id.report_btn_cancelBu);
		cancelCountry  = (ImageView) findViewById(R.id.report_btn_cancelCountry);
		cancelPractices  = (ImageView) findViewById(R.id.report_btn_cancelPractices);
		cancelMonthYear  = (ImageView) findViewById(R.id.report_btn_cancel);
		
		helveticaNLight = Typeface
				.createFromAsset(getAssets(),"fonts/HelveticaNeue-Light.ttf");
		helveticaNBold = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueBold.ttf");
		
		txtBu = (TextView) findViewById(R.id.report_txt_BU);
		txtCountry = (TextView) findViewById(R.id.report_txt_country);
		txtPractices = (TextView) findViewById(R.id.report_txt_practice);
		txtReport = (TextView) findViewById(R.id.report_txt_report);
		txtGenerate = (TextView) findViewById(R.id.report_txt_generate);

		txtBu.setTypeface(helveticaNLight);
		txtCountry.setTypeface(helveticaNLight);
		txtPractices.setTypeface(helveticaNLight);
		txtReport.setTypeface(helveticaNLight);
		txtGenerate.setTypeface(helveticaNBold);
		
		//Start Date and End Date Edit
		startMonth = (EditText) findViewById(R.id.utilization_edt_startMonth);
		endMonth = (EditText) findViewById(R.id.utilization_edt_endMonth);
		
		startMonth.setTypeface(helveticaNLight);
		endMonth.setTypeface(helveticaNLight);
		
		// TYPE_NULL stops keyboard entry; these fields are only filled by the date pickers.
		startMonth.setInputType(InputType.TYPE_NULL);
		endMonth.setInputType(InputType.TYPE_NULL);

		//Spinners assignment.
		practicesSpinner = (Spinner) findViewById(R.id.report_spinner_practices);
		// Only the three location spinners report selections here; the period spinners are read
		// directly when the request is built.
		practicesSpinner.setOnItemSelectedListener(this);
		
    	countrySpinner = (Spinner) findViewById(R.id.report_spinner_country);
    	countrySpinner.setOnItemSelectedListener(this);
		
    	buSpinner = (Spinner) findViewById(R.id.report_spinner_bu);
    	buSpinner.setOnItemSelectedListener(this);
    	
    	quarterlySpinner = (Spinner) findViewById(R.id.report_spinner_quarterly);
    	yearlySpinner = (Spinner) findViewById(R.id.report_spinner_yearly);
    	quarterlyYearSpinner = (Spinner) findViewById(R.id.report_spinner_quarterly_year);
		
		//Hints assignment.
    	txtPracticesHint = (TextView) findViewById(R.id.report_edt_practices);
		txtBuHint = (TextView) findViewById(R.id.report_edt_bu);
		txtCountryHint = (TextView) findViewById(R.id.report_edt_country);
		txtQuarterlyHint = (TextView) findViewById(R.id.report_edt_quarterly);
		txtYearlyHint = (TextView) findViewById(R.id.report_edt_yearly);
		txtQuarterYearHint = (TextView) findViewById(R.id.report_edt_selectYear);
		
		txtPracticesHint.setTypeface(helveticaNLight);
		txtCountryHint.setTypeface(helveticaNLight);
		txtBuHint.setTypeface(helveticaNLight);
		txtQuarterlyHint.setTypeface(helveticaNLight);
		txtYearlyHint.setTypeface(helveticaNLight);
		txtQuarterYearHint.setTypeface(helveticaNLight);
		
		txtDaily = (TextView) findViewById(R.id.report_txt_daily);
		txtHourly = (TextView) findViewById(R.id.report_txt_hourly);
		layoutDailyHourly = (LinearLayout) findViewById(R.id.report_layout_switch);

		super.onCreate(savedInstanceState);

		this.getActionBar().setDisplayShowHomeEnabled(false);

		// Asks for the filter lists for report 43, the same report id generateClickedSuccess later
		// sends; the reply reaches SuccessFilterListener, which fills the spinners through
		// PopulateFilters.
		try {
			requestFilters = new VolleyRequest(context,"/api/searchfilter",  
					new JSONObject("{\"reportId\": 43}"), 
					SuccessFilterListener, ErrorFilterListener);
			Magnet.getInstance().addToRequestQueue(requestFilters);
		} catch (JSONException e) {
			e.printStackTrace();
		}					
	}
	
	@Override
	protected void onResume() {
		super.onResume(); 
		// Registers this screen's listeners with the shared User on every return to the
		// foreground, so replies routed through User, such as the /api/terminatesession answer to
		// Logout, reach this screen's handlers.
		User.getInstance().setResponseHandler(SuccessFilterListener, ErrorFilterListener);
	}
	
    /**
     * Advances the period to the next type in the cycle monthly, quarterly, annual, monthly,
     * showing that type's layout and resetting what the hidden ones held. Example: from index 1 it
     * shows the annual year layout, hides the quarter spinners behind their hints, sets index to
     * 2.
     */
    public void setLayout(View view){
		layoutStartEndMonth = (LinearLayout) findViewById(R.id.utilizationReport_layout_startEndMonth);
		layoutQuarterly = (LinearLayout) findViewById(R.id.utilizationReport_layout_quarterly);
		layoutMonthly = (LinearLayout) findViewById(R.id.utilizationReport_layout_monthly);
		
		// Any new layout starts with nothing chosen, so the clear button is hidden until a value
		// is picked again.
		cancelMonthYear.setVisibility(View.GONE);
    	
    	// Index 0 means monthly was showing; its month text and picker state are wiped so a later
    	// return to monthly starts empty.
    	if(index == 0){
    		duration_type = "QUARTERLY";
    		layoutQuarterly.setVisibility(View.VISIBLE);
    		layoutStartEndMonth.setVisibility(View.GONE);
    		layoutMonthly.setVisibility(View.GONE);
    		startMonth.setText(null);
    		endMonth.setText(null);
    		
    		if(fromDateFrag != null)
    			fromDateFrag.resetPicker();
    		
    		if(toDateFrag != null)
    			toDateFrag.resetPicker();
    		
    		txtYearlyHint.setVisibility(View.VISIBLE);
    		yearlySpinner.setVisibility(View.GONE);
    		
    		// Records that quarterly is now showing, so the next tap moves to annual and
    		// cancelMonthYear clears quarter fields.
    		index++;
    	}else if(index == 1){
    		// Month fields and pickers are wiped again here, so leftover dates cannot reach the
    		// request when monthly returns.
    		duration_type = "ANNUAL";
    		layoutMonthly.setVisibility(View.VISIBLE);
    		layoutQuarterly.setVisibility(View.GONE);
    		layoutStartEndMonth.setVisibility(View.GONE);
    		
    		txtQuarterlyHint.setVisibility(View.VISIBLE);
    		txtQuarterYearHint.setVisibility(View.VISIBLE);
    		
    		quarterlySpinner.setVisibility(View.GONE);
    		quarterlyYearSpinner.setVisibility(View.GONE);
    		startMonth.setText(null);
    		endMonth.setText(null);
    		
    		if(fromDateFrag != null)
    			fromDateFrag.resetPicker();
    		
    		if(toDateFrag != null)
    			toDateFrag.resetPicker();
    		
    		index++;
    	}else if(index == 2){
    		// Back to monthly: the quarter and year choices are hidden behind their hints, which
    		// generateClicked reads as unselected.
    		duration_type = "MONTHLY";
    		layoutMonthly.setVisibility(View.GONE);
    		layoutQuarterly.setVisibility(View.GONE);
    		layoutStartEndMonth.setVisibility(View.VISIBLE);
    		
    		txtYearlyHint.setVisibility(View.VISIBLE);
    		yearlySpinner.setVisibility(View.GONE);
    		
    		txtQuarterlyHint.setVisibility(View.VISIBLE);
    		txtQuarterYearHint.setVisibility(View.VISIBLE);
    		
    		quarterlySpinner.setVisibility(View.GONE);
    		
    		// Wraps around so the cycle repeats from quarterly on the next tap.
    		index = 0;
    	}
    }	
	
    /**
     * Clears only the choice of the period type showing now, chosen by index: 0 the months, 1 the
     * quarter and its year, 2 the year. Restoring a hint makes generateClicked treat that value as
     * missing.
     */
    public void cancelMonthYear(View view){
    	if(index == 0){
    		startMonth.setText(null);
        	endMonth.setText(null);
        	
        	if(fromDateFrag != null)
        		fromDateFrag.resetPicker();
        	
        	if(toDateFrag != null)
        		toDateFrag.resetPicker();
    	} else if(index == 1){
    		quarterlySpinner.setVisibility(View.GONE);
    		quarterlyYearSpinner.setVisibility(View.GONE);
    		txtQuarterlyHint.setVisibility(View.VISIBLE);
    		txtQuarterYearHint.setVisibility(View.VISIBLE);
    	} else if(index == 2){
    		yearlySpinner.setVisibility(View.GONE);
    		txtYearlyHint.setVisibility(View.VISIBLE);
    	}
    	cancelMonthYear.setVisibility(View.GONE);
    }
    
    /**
     * The flags record which picker was opened last; the picker reports its own type through
     * onDateSetListener.
     */
    public void selectStartDate(View view){
    	isStartDate = true;
    	isEndDate = false;
    	
        // Created once with type DATESTART and then reused, so the picker keeps its last date and
        // resetPicker can clear it.
        if(fromDateFrag == null)
            fromDateFrag = SelectDateFragment.newInstance(Constants.DATESTART, filters);

        // Skipped when the fragment is already added, so a fast second tap does not show it twice.
        if(!fromDateFrag.isAdded())
            fromDateFrag.show(getFragmentManager(), "DatePicker");		
    }
    
    /**
     * Opens the end picker with type DATEEND, but only after a start month exists; this guarantees
     * fromDateFrag is set when populateSetEndDate compares the two dates.
     */
    public void selectEndDate(View view){
    	isEndDate = true;
    	isStartDate = false;

		if (startMonth.getText().toString().isEmpty())
			Toast.makeText(context,getString(R.string.SelectStartMonth),Toast.LENGTH_LONG).show();
		else {
        if(toDateFrag == null)
            toDateFrag = SelectDateFragment.newInstance(Constants.DATEEND, filters);

        if(!toDateFrag.isAdded())
            toDateFrag.show(getFragmentManager(), "DatePicker");		
		}
    }

    //Spinners select Hint click.
    public void selectPractices(View view){
    	
    	if(practicesSpinner.getAdapter()!=null)
    	{
    	// Runs only once PopulateFilters has set an adapter. With a business unit showing, the
    	// list is rebuilt from filters.getPracticeByBu for the current buId, otherwise the full
    	// practice list is used.
    	practicesSpinner.setVisibility(View.VISIBLE);
    	
    	// Filter practices as per business unit.
        if (buSpinner.getVisibility() == View.VISIBLE)        	
        	practicesSpinner.setAdapter(new SpinnerMagnetAdapter(context,R.layout.spinneritemleft,R.layout.spinnerdropdown,
        			filters.getPracticeByBu(buId.toString())));
        else
        	practicesSpinner.setAdapter(new SpinnerMagnetAdapter(context,R.layout.spinneritemleft,R.layout.spinnerdropdown,
        			filters.getPractice()));
    	
    	// Opens the dropdown at once, so one tap on the hint both reveals the spinner and shows
    	// its choices.
    	practicesSpinner.performClick();
    	txtPracticesHint.setVisibility(View.GONE);
    	cancelPractices.setVisibility(View.VISIBLE);
    	}
    }
	
    public void selectCountry(View view){
    	
    	if(countrySpinner.getAdapter()!=null)
    	{    		
    	countrySpinner.setVisibility(View.VISIBLE);
    	countrySpinner.performClick();
    	txtCountryHint.setVisibility(View.GONE);
    	cancelCountry.setVisibility(View.VISIBLE);
    	}
    }
    
    public void selectBu(View view){
    	
    	if(buSpinner.getAdapter()!=null)
    	{
    	buSpinner.setVisibility(View.VISIBLE);
    	buSpinner.performClick();
    	txtBuHint.setVisibility(View.GONE);
    	cancelBu.setVisibility(View.VISIBLE);
    	// On a first pick buId is still -1; it takes the id of the adapter's first item, the row
    	// the spinner shows at position 0, and any practice chosen under no unit is cleared.
    	if(buId.intValue() == -1)
    	{
    		buId = Integer.parseInt(((SpinnerData)buSpinner.getAdapter().getItem(0)).getDataId());
    		cancelPractices(cancelBu);
    	}
    	}
    }

    /**
     * Revealing the spinner and hiding its hint is what marks the quarter as chosen for
     * generateClicked's check.
     */
    public void selectQuarterlyValue(View view){
    	quarterlySpinner.setVisibility(View.VISIBLE);
    	quarterlySpinner.performClick();
    	txtQuarterlyHint.setVisibility(View.GONE);
    	cancelMonthYear.setVisibility(View.VISIBLE);
    }
    
    public void selectYearForQuarter(View view){
    	quarterlyYearSpinner.setVisibility(View.VISIBLE);
    	quarterlyYearSpinner.performClick();
    	txtQuarterYearHint.setVisibility(View.GONE);
		cancelMonthYear.setVisibility(View.VISIBLE);
    }
    
    public void selectYear(View view){
    	yearlySpinner.setVisibility(View.VISIBLE);
    	yearlySpinner.performClick();
    	txtYearlyHint.setVisibility(View.GONE);
    	cancelMonthYear.setVisibility(View.VISIBLE);
    }
    
    /**
     * Swaps the two halves of the switch so the selected side gets the dark text on a filled
     * background.
     */
    public void selectDaily(View view){
    	display_type = "days";
    	txtDaily.setBackgroundResource(R.drawable.selected_left_bg);
    	txtDaily.setTextColor(Color.parseColor("#474751"));
    	txtHourly.setBackgroundResource(R.drawable.right_border);
    	txtHourly.setTextColor(Color.WHITE);
    }
    
    public void selectHourly(View view){
    	display_type = "hours";
    	txtHourly.setBackgroundResource(R.drawable.selected_right_bg);
    	txtHourly.setTextColor(Color.parseColor("#474751"));
    	txtDaily.setBackgroundResource(R.drawable.layout_border);
    	txtDaily.setTextColor(Color.WHITE);
    }
    
    //Clear spinners.
    public void cancelBu(View view){
    	// Resets the spinner to position 0 and the id to -1, then clears practices, since a
    	// practice list filtered by the old unit no longer applies.
    	buSpinner.setVisibility(View.GONE);
    	if(buSpinner.getAdapter()!=null)
    		buSpinner.setSelection(0);
    	txtBuHint.setVisibility(View.VISIBLE);
    	buId = -1;
    	cancelBu.setVisibility(View.GONE);
    	cancelPractices(cancelBu);
    }
    
    /**
     * Same reset as cancelBu, but no other filter depends on the country.
     */
    public void cancelCountry(View view){
    	countrySpinner.setVisibility(View.GONE);
    	if(countrySpinner.getAdapter()!=null)
    		countrySpinner.setSelection(0);
    	txtCountryHint.setVisibility(View.VISIBLE);
    	countryId = -1;
    	cancelCountry.setVisibility(View.GONE);
    }
    
    /**
     * Also called from cancelBu, selectBu and onItemSelected whenever the business unit changes.
     */
    public void cancelPractices(View view){
    	practicesSpinner.setVisibility(View.GONE);
    	if(practicesSpinner.getAdapter()!=null)
    		practicesSpinner.setSelection(0);
    	txtPracticesHint.setVisibility(View.VISIBLE);
    	practicesId = -1;
    	cancelPractices.setVisibility(View.GONE);
    }
    
    /**
     * Checks that the period showing has a value, then builds and sends the report request. On a
     * missing value it shows a message and hides the overlay again so the screen becomes usable.
     */
    @SuppressWarnings("deprecation")
	public void generateClicked(View view){
    	// The overlay blocks the form while a request is out; the reply or error handlers hide it.
    	layoutOverlay.setVisibility(View.VISIBLE);
    	activityIndicator.setVisibility(View.GONE);
    	
    	// Monthly needs only a start month; the end month is optional and only sent when present.
    	if(duration_type.equals("MONTHLY")){
    		if(startMonth.getText().toString().trim().length() == 0){
        		Toast.makeText(context,getString(R.string.SelectStartMonth), Toast.LENGTH_LONG).show();
        		layoutOverlay.setVisibility(View.INVISIBLE);
        		activityIndicator.setVisibility(View.INVISIBLE);
    		} else {
    			generateClickedSuccess();
    		}
    	}else if(duration_type.equals("QUARTERLY")){
        	// A visible hint means its spinner was never revealed or was cleared, so both quarter
        	// and year must have been picked.
        	if(txtQuarterlyHint.getVisibility() == View.VISIBLE || txtQuarterYearHint.getVisibility() == View.VISIBLE){
        		Toast.makeText(context, R.string.SelectQuater, Toast.LENGTH_LONG).show();
        		layoutOverlay.setVisibility(View.INVISIBLE);
        		activityIndicator.setVisibility(View.INVISIBLE);
        	} else {
    			generateClickedSuccess();
    		}
    	}else if(duration_type.equals("ANNUAL")){
        	if(txtYearlyHint.getVisibility() == View.VISIBLE){
        		Toast.makeText(context, R.string.SelectYear, Toast.LENGTH_LONG).show();
        		layoutOverlay.setVisibility(View.INVISIBLE);
        		activityIndicator.setVisibility(View.INVISIBLE);
        	} else {
    			generateClickedSuccess();
    		}
    	}
    }
    
    /**
     * Builds {"reportId":43,"requestParameter":{...}} from the current filters and period and
     * posts it to /api/report; SuccessFilterListener handles the reply.
     */
    private void generateClickedSuccess(){
		try {
			JSONObject jsonobjrequest = new JSONObject();
			jsonobjrequest.put("reportId", 43);
			Map<String, Object> map = new HashMap<String, Object>();
			
			// Each chosen filter goes as a one-element JSON array, e.g. countryId 5 gives
			// "country":[5]; ids of -1 or 0 leave the key out.
			if (countryId > 0)
				map.put("country",new JSONArray().put(countryId));
			
			if (buId > 0)
				map.put("business_unit", new JSONArray().put(buId));
			
			if  (practicesId > 0)
				map.put("practice", new JSONArray().put(practicesId));
			
			// The period object built below must agree with this type, since each branch fills
			// different keys.
			map.put("duration_type", duration_type);
			
			JSONObject jsonDuration = new JSONObject();
			if (duration_type.equals("ANNUAL")) {
				jsonDuration.put("year", yearlySpinner.getSelectedItem());
			} else if (duration_type.equals("MONTHLY")) {
				if ((startMonth.getText().toString()).length() > 0)
					jsonDuration.put("from_month_year", startMonth.getText().toString());
				if ((endMonth.getText().toString()).length() > 0)
					jsonDuration.put("to_month_year", endMonth.getText().toString());
			} else if (duration_type.equals("QUARTERLY")) {
				// Joins the selected year item with the 1-based quarter, so position 2 in the
				// quarter spinner gives "<year>-3".
				jsonDuration.put("quarter",quarterlyYearSpinner.getSelectedItem() + "-"
						+ (quarterlySpinner.getSelectedItemPosition() + 1));
			}

			map.put("display_type", display_type);
			map.put("duration_data", jsonDuration);
			// The map is wrapped in a JSONObject so the nested arrays and objects are sent as
			// JSON, not strings.
			jsonobjrequest.put("requestParameter", new JSONObject(map));

			// Reuses requestFilters and the same listeners as the filter request; the reply's
			// apiTag tells them apart.
			requestFilters = new VolleyRequest(context,"/api/report",
					jsonobjrequest, SuccessFilterListener, ErrorFilterListener);
			Magnet.getInstance().addToRequestQueue(requestFilters);
		} catch (JSONException e) {
			e.printStackTrace();
		}    	
    }
    
    /**
     * Receives a 1-based month, e.g. month 3 and year y shows "Mar y". If an end month is already
     * set and is now earlier than the new start, the end is cleared so the range stays ordered.
     */
    @SuppressWarnings("deprecation")
	public void populateSetStartDate(int year, int month, int day) {
        startMonth.setText(months[month-1]+" "+year);
        cancelMonthYear.setVisibility(View.VISIBLE);
        startMonth.setTextColor(Color.WHITE);
        
        // Skipped when no end date was picked, since getSelectedDate of an unset picker has
        // nothing to compare.
        if(toDateFrag !=null && toDateFrag.getIsDateSet())
        {
        		if(fromDateFrag.getSelectedDate() > toDateFrag.getSelectedDate()){
        			Toast.makeText(context,getString(R.string.InvalidMonthRange), Toast.LENGTH_LONG).show();
        			endMonth.setText(null);
        			toDateFrag.resetPicker();
        		}
        }
     }
    
    /**
     * Accepts the end month only if it is not before the start month held by fromDateFrag;
     * otherwise the field and the picker are reset and the user must pick again.
     */
    @SuppressWarnings("deprecation")
	public void populateSetEndDate(int year, int month, int day) {
    	if(fromDateFrag.getSelectedDate() > toDateFrag.getSelectedDate()){
			Toast.makeText(context,getString(R.string.InvalidMonthRange), Toast.LENGTH_LONG).show();
			endMonth.setText(null);
			toDateFrag.resetPicker();
		} else {
	        endMonth.setText(months[month-1]+" "+year); 
	        cancelMonthYear.setVisibility(View.VISIBLE);
	        endMonth.setTextColor(Color.WHITE);
		}
     }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Returns true for the logout item and otherwise defers to the framework.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean isCallAction = true;
	    switch (item.getItemId()) {

		case R.id.action_logout:
	        	 // Ignored while a request is showing the overlay or a logout is pending; the
	        	 // overlay then stays up until the /api/terminatesession reply or an error hides
	        	 // it.
	        	 if(!isLoggedOut && this.layoutOverlay.getVisibility() != View.VISIBLE){
                     isLoggedOut = true;
                     User.getInstance().Logout();
                     this.layoutOverlay.setVisibility(View.VISIBLE);
	        	 }
	            break;	    
	        default:
	            isCallAction = super.onOptionsItemSelected(item);
	    }
	        return isCallAction;
	    }	
	
	/**
	 * Opens the login screen in a fresh task that replaces every existing activity, then closes
	 * this one.
	 */
	private void logout(){
        Intent loginIntent = new Intent(context, ActivityLogin.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
        finish();
	}
	
	/**
	 * Closes only this screen, without any further handling.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}	
   	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // 1000 is the request code used when ActivitySpiral is started; a RESULT_OK from it returns
	  // the user to the login screen.
	  if (requestCode == 1000) {
	     if(resultCode == Activity.RESULT_OK){
	    	 Intent loginIntent = new Intent(context, ActivityLogin.class);
	         startActivity(loginIntent);
	         finish();
	     }
	  }	  				
	}
	
    /**
     * Handles every successful network reply for this screen, both its own requests and those
     * routed through User. A valid reply is dispatched by its apiTag; an invalid one is turned
     * into an error message.
     */
    Response.Listener<JSONObject> SuccessFilterListener = new Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // Tags are checked one after another, so a reply matches at most one branch as
                // long as its tag is one of the three strings.
                if (response.getBoolean("isValid")) {
                    String tag = response.getString("apiTag");
                    if(tag.equals("/api/searchfilter"))
                    {
                	    PopulateFilters(response);
                        isLoggedOut = false;
                    }
                    
                    if(tag.equals("/api/report"))
                    {
                    	Report report = new Report(response);
                    	Log.d(ActivityUtilizationReport.class.getSimpleName(),report.getEmployeecount());
                    	Intent intent = new Intent(context, ActivitySpiral.class);
	                	// Hours are rounded down and days up, so 7.2 gives 7 hours but 8 days. A
	                	// display type other than these two leaves the previous values in the
	                	// fields.
	                	if(report.getDisplayType().equals("hours"))
						{
	                		actualValue = (int) Math.floor(report.getActualValue());
	                		targetValue = (int) Math.floor(report.getTargetValue());
	                		availableValue = (int) Math.floor(report.getAvailableValue());
	                		unusedValue = (int) Math.floor(report.getUnusedValue());
						}
	                	else if(report.getDisplayType().equals("days"))
						{
	                		actualValue = (int) Math.ceil(report.getActualValue());
	                		targetValue = (int) Math.ceil(report.getTargetValue());
	                		availableValue = (int) Math.ceil(report.getAvailableValue());
	                		unusedValue = (int) Math.ceil(report.getUnusedValue());
						}
	                		
	                	intent.putExtra("actualValue", actualValue);
	                	intent.putExtra("targetValue", targetValue);
	                	intent.putExtra("availableValue", availableValue);
	                	intent.putExtra("availablePercent", report.getAvailablePercent());
	                	intent.putExtra("targetPercent", report.getTargetPercent());
	                	intent.putExtra("displayType", report.getDisplayType());
	                	intent.putExtra("unusedValue", unusedValue);

	                	// Started for a result so onActivityResult can catch request code 1000 on
	                	// return.
	                	startActivityForResult(intent, 1000);

	                	isLoggedOut = false;
                    }
                    
                    // Reply to User's logout: the stored user is cleared and the app returns to
                    // login.
                    if(tag.equals("/api/terminatesession"))
                    {
                    	User.getInstance().ClearUser();
                    	logout();
                    	Log.d(ActivityUtilizationReport.class.getSimpleName(), "/api/terminatesession");                    	
                    }

                } else {
	            // The error code selects a string resource for the message shown below.
	            int errorcode = MagnetException.getErrorCode(response);

	            String msg = getString(MagnetException.getErrorMessage(errorcode));
	            // Codes 3011 and 3012 end the session as well as showing the message; 3011's
	            // message is formatted with the user name. Other codes only clear the
	            // pending-logout flag.
	            if (errorcode == 3011 || errorcode == 3012) {
            		if (errorcode == 3011) {
              		msg = String.format(msg, User.getInstance().getUserName());
                }

	    			User.getInstance().ClearUser();
	    			logout();
	    		} else {
	        		isLoggedOut = false;
	        	}
	    		Toast.makeText(context,msg, Toast.LENGTH_LONG).show();
                }

                // Runs for valid and invalid replies alike, unblocking the form once handling is
                // done.
                layoutOverlay.setVisibility(View.GONE);
                activityIndicator.setVisibility(View.GONE);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    };
    
    /**
     * Network failures show a readable message from VolleyErrorHelper, unblock the form and allow
     * another logout attempt.
     */
    Response.ErrorListener ErrorFilterListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
    		Toast.makeText(context, VolleyErrorHelper.getMessage(error,
    				context), Toast.LENGTH_LONG).show();
            layoutOverlay.setVisibility(View.GONE);
            activityIndicator.setVisibility(View.GONE);
        	isLoggedOut = false;
        }
    };
    
    /**
     * Parses the "filters" object into a Filters model and gives each spinner its list. Setting
     * these adapters is what turns on the select methods, which do nothing while an adapter is
     * null.
     */
    private void PopulateFilters(JSONObject response) {
    	try {
			filters = new Filters(response.getJSONObject("filters"));
     	   
			// Location spinners use left-aligned item layouts; the period spinners below use
			// centered ones.
			countrySpinner.setAdapter(new SpinnerMagnetAdapter(context,R.layout.spinneritemleft,R.layout.spinnerdropdown,filters.getCountry()));
			buSpinner.setAdapter(new SpinnerMagnetAdapter(context,R.layout.spinneritemleft,R.layout.spinnerdropdown,filters.getBusinessUnit()));
			practicesSpinner.setAdapter(new SpinnerMagnetAdapter(context,R.layout.spinneritemleft,R.layout.spinnerdropdown,filters.getPractice()));
            
            yearlySpinner.setAdapter(new SpinnerMagnetAdapter(context,R.layout.spinneritem,R.layout.spinnerdropdowncenter,filters.getYearlyData()));
            quarterlySpinner.setAdapter(new SpinnerMagnetAdapter(context,R.layout.spinneritem,R.layout.spinnerdropdowncenter,filters.getQuarterlyData()));
            quarterlyYearSpinner.setAdapter(new SpinnerMagnetAdapter(context,R.layout.spinneritem,R.layout.spinnerdropdowncenter,filters.getQuarterYearData()));
		
		} catch (JSONException e) {
			e.printStackTrace();
		}

     }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		String selectedValue;

		// The spinner's view id tells which filter changed; each item's data id is parsed to an
		// Integer, so a non-numeric id would throw NumberFormatException.
		switch(parent.getId()) {
		case R.id.report_spinner_country:
			selectedValue = ((SpinnerData)parent.getItemAtPosition(position)).getDataId();
			countryId = Integer.parseInt(selectedValue);
			break;
		case R.id.report_spinner_bu:
			selectedValue = ((SpinnerData)parent.getItemAtPosition(position)).getDataId();
			// A new unit invalidates the practice, so practices are reset to none.
			buId = Integer.parseInt(selectedValue);
			// to make practice empty
            cancelPractices(this.cancelBu);
			break;
		case R.id.report_spinner_practices:
			selectedValue = ((SpinnerData)parent.getItemAtPosition(position)).getDataId();
			practicesId = Integer.parseInt(selectedValue);
			break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	/**
	 * Picker months arrive 0-based and are shifted by one here, so 0 becomes 1 and shows as "Jan".
	 */
	@Override
	public void onDateSetListener(Integer type, int yy, int mm, int dd) {
	        // type DATESTART is the start month picker, anything else the end month picker
	        if(type.intValue() == Constants.DATESTART)
	                populateSetStartDate(yy, mm+1, dd);
	        else
	                populateSetEndDate(yy, mm+1, dd);
	}
		
}
