/*
 * Displays voice and data consumption, at home and roaming, against plan limits, with current
 * totals, percentages and animated progress bars. onCreateView reads an isShared flag from the
 * "Json" preferences, inflates the shared or not-shared layout, binds views through initGUI and
 * its own lookups, then calls loadPlanInfo. loadPlanInfo fills the views from the first row of the
 * cursor that FacadePlan.getLastEntry returns. In the not-shared layout it also stores limits,
 * totals and flags in fields and calls getUsePercentage, which computes each percentage and posts
 * a runnable per bar on a Handler. Each runnable then advances its bar one point every 10 ms,
 * reading the same fields, so loadPlanInfo must set them before getUsePercentage runs.
 */
package com.belledor.common.android.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.db.facade.FacadePlan;
import com.belledor.common.android.receivers.NetworkReceiver;
import com.belledor.common.android.util.Util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Holds the views of whichever layout was inflated plus the numbers behind them; fields for views
 * the inflated layout lacks stay null, and loadPlanInfo uses those nulls to tell the two layouts
 * apart.
 */
public class ExpenseFragment extends Fragment
{
	private TextView				planName;
	private TextView				textViewTypePlan;
	private TextView				cyclingDate;
	private TextView				voiceLimit;
	private TextView				dataLimit;
	private TextView				voiceLimitRoaming;
	private TextView				dataLimitRoaming;
	private ProgressBar				voiceProgress;
	private TextView				voicePercent;
	private TextView				voiceCurrent;
	private ProgressBar				dataProgress;
	private TextView				dataPercent;
	private TextView				dataCurrent;
	private ProgressBar				voiceProgressRoaming;
	private TextView				voicePercentRoamig;
	private TextView				voiceCurrentRoaming;
	private ProgressBar				dataProgressRoaming;
	/**
	 * Read on each onCreateView; false selects the layout that shows limits and animates bars,
	 * true the one where only current totals are written.
	 */
	private boolean					isShared;
	private TextView				dataPercentRoamig;
	private TextView				dataCurrentRoaming;
	private LinearLayout			textTitleCurrenRoaming;
	private LinearLayout			graficsCurrenRoaming;
	private FrameLayout				frame;
	private LinearLayout			marcaAgua;
	private LinearLayout			linearLayoutLabelCalls;
	private LinearLayout			linearLayoutLabelRoamingCalls;
	private RelativeLayout			relativeLayoutTotalCalls;
	private RelativeLayout			relativeLayoutTotalRoamingCalls;
	/**
	 * These views are bound only for the shared layout, in onCreateView, and stay null otherwise;
	 * loadPlanInfo hides them for a profile owner.
	 */
	ImageView imageView3;
	TextView textViewVoice;
	ImageView imageView4;
	TextView textViewVoiceRoaming;
	TextView txtvoiceCurrentConsumption;
	Guideline guideline1;
	TextView txtvoiceRoamingCurrentConsumption;
	Guideline guideline10;
	/**
	 * Non-null only in the shared layout; loadPlanInfo checks this pair before touching the
	 * shared-only views above.
	 */
	private ConstraintLayout relativeLayoutTotalCalls2;
	private ConstraintLayout relativeLayoutTotalRoamingCalls2;

	/**
	 * Each no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * the bar runnables run on that thread.
	 */
	private Handler					durationVoiceHandler		= new Handler();

	private Handler					durationDataHandler			= new Handler();

	private Handler					durationVoiceRoamingHandler	= new Handler();

	private Handler					durationDataRoamingHandler	= new Handler();

	/**
	 * Usage percentages computed by getUsePercentage as current * 100 / limit; each is the stop
	 * value for its bar's animation and can exceed 100.
	 */
	private double					voiceUse					= 0;

	private double					dataUse						= 0;

	private double					voiceRoamingUse				= 0;

	private double					dataRoamingUse				= 0;

    private NetworkReceiver nr;

	/**
	 * Limits parsed from the cursor; a value of 0 or below makes getUsePercentage show the
	 * no-limit text even when the matching no-limit flag is false.
	 */
	private double					voiceTop					= 0;

	private double					voiceRoamingTop				= 0;

	private double					dataTop						= 0;

	private double					dataRoamingTop				= 0;

	/**
	 * Multiplier from column 18, applied to every data total, home and roaming, before display and
	 * before the percentage, but never to the data limits.
	 */
	private double					correctionFactor			= 0;

	/**
	 * Totals used for percentages: voice values as parsed, data values already multiplied by
	 * correctionFactor.
	 */
	private double					dataDBCurrent				= 0;

	private double					voiceDBCurrent				= 0;

	private double					dataDBCurrentRoaming		= 0;

	private double					voiceDBCurrentRoaming		= 0;

	/**
	 * Animation counters, one per bar; they are zeroed only in the not-shared path of
	 * loadPlanInfo.
	 */
	private double					percentElapsedData			= 0;

	private double					percentElapsedVoice			= 0;

	private double					percentElapsedDataRoaming	= 0;

	private double					percentElapsedVoiceRoaming	= 0;

	/**
	 * Localized unit labels chosen from the cursor's unit columns; they only serve as suffixes of
	 * displayed text.
	 */
	private String					voiceMeasure;

	private String					dataMeasure;

	private String					voiceMeasureRoaming;

	private String					dataMeasureRoaming;

	/**
	 * Set by the not-shared path of loadPlanInfo when a limit column reads "0" or is empty;
	 * getUsePercentage then posts no runnable for that bar and shows the no-limit text.
	 */
	private boolean					voiceNoLimit				= false;

	private boolean					dataNoLimit					= false;

	private boolean					voiceNoLimitRoaming			= false;

	private boolean					dataNoLimitRoaming			= false;

	/**
	 * The framework recreates fragments through a public no-argument constructor, so all state
	 * comes from the preference read and the database query in onCreateView.
	 */
	@SuppressLint("ValidFragment")
	public ExpenseFragment()
	{
	}

	/**
	 * Inflates, binds and loads data synchronously before returning the view; the extra lookups in
	 * each branch fill only the fields that branch's layout contains.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v;

		SharedPreferences json;
		json = this.getContext().getSharedPreferences("Json", Context.MODE_PRIVATE);
		// A missing "isShared" key defaults to false, which selects the not-shared layout.
		isShared = json.getBoolean("isShared", false);

		if (isShared)
		{
			v = inflater.inflate(R.layout.fragment_expense_shared, null);
			initGUI(v);
			relativeLayoutTotalCalls2 = (ConstraintLayout) v.findViewById(R.id.relativeLayoutCalls);
			relativeLayoutTotalRoamingCalls2 = (ConstraintLayout) v.findViewById(R.id.relativeLayoutRoamingCalls);
			textViewVoice = v.findViewById(R.id.textViewVoice);
			imageView3 = v.findViewById(R.id.imageView3);
			// Same view as voiceCurrent, since initGUI looks up the same ID, so hiding this field
			// also hides the voice total.
			txtvoiceCurrentConsumption = v.findViewById(R.id.txtvoiceCurrentConsumption);
			guideline1 = v.findViewById(R.id.guideline1);
			textViewVoiceRoaming = v.findViewById(R.id.textViewVoiceRoaming);
			imageView4 = v.findViewById(R.id.imageView4);
			txtvoiceRoamingCurrentConsumption = v.findViewById(R.id.txtvoiceRoamingCurrentConsumption);
			guideline10 = v.findViewById(R.id.guideline10);
		}
		else
		{
			v = inflater.inflate(R.layout.fragment_expense_not_shared, null);
			initGUI(v);
			relativeLayoutTotalCalls = (RelativeLayout) v.findViewById(R.id.relativeLayoutCalls);
			relativeLayoutTotalRoamingCalls = (RelativeLayout) v.findViewById(R.id.relativeLayoutRoamingCalls);
		}
			// Runs after the lookups because its profile-owner branch picks what to hide by which
			// layout fields are non-null.
			loadPlanInfo();
		return v;
	}

	/**
	 * Binds the views both layouts use; findViewById returns null for an ID absent from the
	 * inflated layout, so every ID here must exist in both layouts for loadPlanInfo to run.
	 */
	public void initGUI(View v)
	{
		planName = (TextView) v.findViewById(R.id.txtPlanName);
		textViewTypePlan = (TextView) v.findViewById(R.id.txtTypePlan);
		voiceLimit = (TextView) v.findViewById(R.id.txtVoiceLimit);
		dataLimit = (TextView) v.findViewById(R.id.txtDataLimit);
		voiceLimitRoaming = (TextView) v.findViewById(R.id.txtVoiceLimitRoaming);
		dataLimitRoaming = (TextView) v.findViewById(R.id.txtDataLimitRoaming);
		cyclingDate = (TextView) v.findViewById(R.id.txtCyclePLan);
		voiceProgress = (ProgressBar) v.findViewById(R.id.voice_progress_bar);
		voicePercent = (TextView) v.findViewById(R.id.txtVoicePercent);
		voiceCurrent = (TextView) v.findViewById(R.id.txtvoiceCurrentConsumption);
		dataProgress = (ProgressBar) v.findViewById(R.id.data_progress_bar);
		dataPercent = (TextView) v.findViewById(R.id.txtDataPercent);
		dataCurrent = (TextView) v.findViewById(R.id.txtDataCurrentConsumption);
		voiceProgressRoaming = (ProgressBar) v.findViewById(R.id.voice_roaming_progress_bar);
		voicePercentRoamig = (TextView) v.findViewById(R.id.txtVoiceRoamingPercent);
		voiceCurrentRoaming = (TextView) v.findViewById(R.id.txtvoiceRoamingCurrentConsumption);
		dataProgressRoaming = (ProgressBar) v.findViewById(R.id.data_roaming_progress_bar);
		dataPercentRoamig = (TextView) v.findViewById(R.id.txtDataRoamingPercent);
		dataCurrentRoaming = (TextView) v.findViewById(R.id.txtDataRoamingCurrentConsumption);
		textTitleCurrenRoaming = (LinearLayout) v.findViewById(R.id.LinearLayoutTextCurrentRoaming);
		graficsCurrenRoaming = (LinearLayout) v.findViewById(R.id.linearLayoutGraficsRoaming);
		frame = (FrameLayout) v.findViewById(R.id.frame);
		marcaAgua = (LinearLayout) v.findViewById(R.id.frame_marca_agua);
		linearLayoutLabelCalls = (LinearLayout) v.findViewById(R.id.linearLayout2);
		linearLayoutLabelRoamingCalls = (LinearLayout) v.findViewById(R.id.linearLayout4);

        nr = NetworkReceiver.getInstance(getContext());
	}
	
	/**
	 * Columns read by index: 0 name, 10 cycle day, 1 to 4 limits (data, voice, data roaming, voice
	 * roaming), 6 to 9 current totals in the same order, 11 to 14 unit names in the same order,
	 * and 18 the correction factor.
	 */
	public void loadPlanInfo()
	{
		// For a profile owner the call labels and totals are hidden; only the block whose layout
		// fields onCreateView set takes effect, since the other pair stays null.
		if(Util.isProfileOwner(getContext())){
			if(linearLayoutLabelCalls != null && linearLayoutLabelRoamingCalls != null){
				linearLayoutLabelCalls.setVisibility(View.GONE);
				linearLayoutLabelRoamingCalls.setVisibility(View.GONE);
			}
			if(relativeLayoutTotalCalls != null && relativeLayoutTotalRoamingCalls != null){
				relativeLayoutTotalCalls.setVisibility(View.GONE);
				relativeLayoutTotalRoamingCalls.setVisibility(View.GONE);
			}
			if(relativeLayoutTotalCalls2 != null && relativeLayoutTotalRoamingCalls2 != null){
				textViewVoice.setVisibility(View.GONE);
				imageView3.setVisibility(View.GONE);
				txtvoiceCurrentConsumption.setVisibility(View.GONE);
				// With the voice views gone, the guideline moves to 10% of its parent along its
				// axis, and views constrained to it move with it.
				ConstraintLayout.LayoutParams guia1 = (ConstraintLayout.LayoutParams) guideline1.getLayoutParams();
				guia1.guidePercent = 0.10f;
				guideline1.setLayoutParams(guia1);

				textViewVoiceRoaming.setVisibility(View.GONE);
				imageView4.setVisibility(View.GONE);
				txtvoiceRoamingCurrentConsumption.setVisibility(View.GONE);
				ConstraintLayout.LayoutParams guia2 = (ConstraintLayout.LayoutParams) guideline10.getLayoutParams();
				guia2.guidePercent = 0.10f;
				guideline10.setLayoutParams(guia2);
			}
		}
		// A null cursor and an empty cursor both end with the frame hidden and the watermark
		// shown.
		Cursor expense = FacadePlan.getLastEntry();
		if (expense != null)
		{
			if (expense.moveToFirst())
			{
				planName.setText(expense.getString(0));
				cyclingDate.setText(getResources().getString(R.string.expense_day) + " "
						+ (expense.getString(10)) + " " + getResources().getString(R.string.expense_month));
				// parseDouble throws NumberFormatException on non-numeric text, empty text
				// included, and NullPointerException on null; either propagates out of
				// loadPlanInfo and onCreateView.
				voiceTop = Double.parseDouble(expense.getString(2));
				dataTop = Double.parseDouble(expense.getString(1));
				voiceRoamingTop = Double.parseDouble(expense.getString(4));
				dataRoamingTop = Double.parseDouble(expense.getString(3));
				correctionFactor = Double.parseDouble(expense.getString(18));

				voiceMeasure = expense.getString(12);
				// Any unit text other than "Minutes", case ignored, gets the seconds label:
				// "minutes" maps to minutes, "Hours" to seconds.
				if (voiceMeasure.equalsIgnoreCase("Minutes"))
				{
					voiceMeasure = getResources().getString(R.string.expense_voice_measure_minute);
				}
				else
				{
					voiceMeasure = getResources().getString(R.string.expense_voice_measure_seconds);
				}

				dataMeasure = expense.getString(11);
				// Anything other than "Gigabytes" gets the megabytes label; only the label
				// changes, the numbers are never converted.
				if (dataMeasure.equalsIgnoreCase("Gigabytes"))
				{
					dataMeasure = getResources().getString(R.string.expense_data_measure_gigas);
				}
				else
				{
					dataMeasure = getResources().getString(R.string.expense_data_measure_megas);
				}

				// Only this path shows limits, resets bars and calls getUsePercentage; the shared
				// path writes totals alone, so its bars and percent texts keep what the layout
				// gives them.
				if (!isShared)
				{

					// The test compares text, so "0" counts as no limit but "0.0" does not; then
					// voiceTop is 0 and getUsePercentage writes the no-limit text into the percent
					// view while the bar stays visible.
					if ((!expense.getString(2).equalsIgnoreCase("0")) && (!expense.getString(2).equalsIgnoreCase("")))
					{
						voiceLimit.setText(getResources().getString(R.string.expense_used) + " "
								+ expense.getString(2) + " " + voiceMeasure);
						voiceNoLimit = false;
					}
					else
					{
						voiceLimit.setText(getResources().getString(R.string.expense_no_limit));
						voicePercent.setVisibility(View.GONE);
						voiceProgress.setVisibility(View.GONE);
						voiceNoLimit = true;
					}

					if ((!expense.getString(1).equalsIgnoreCase("0")) && (!expense.getString(1).equalsIgnoreCase("")))
					{
						dataLimit.setText(getResources().getString(R.string.expense_used) + " "
								+ expense.getString(1) + " " + dataMeasure);
						dataNoLimit = false;
					}
					else
					{
						dataLimit.setText(getResources().getString(R.string.expense_no_limit));
						dataPercent.setVisibility(View.GONE);
						dataProgress.setVisibility(View.GONE);
						dataNoLimit = true;
					}

					textViewTypePlan.setText(getResources().getString(R.string.expense_not_shared));
					voiceProgress.setProgress(0);
					percentElapsedVoice = 0;
					// The shown voice total is truncated to an int, so 12.9 displays as 12, while
					// voiceDBCurrent keeps 12.9 for the percentage.
					voiceCurrent.setText((int) Double.parseDouble(expense.getString(7)) + " " + voiceMeasure);
					voiceDBCurrent = Double.parseDouble(expense.getString(7));
					dataProgress.setProgress(0);
					percentElapsedData = 0;
					// Scaled and rounded for display only: a raw 500 with factor 0.5 shows
					// "250.0", and against a data limit of 1000 getUsePercentage later gives
					// 25.0%.
					dataCurrent.setText(round(Double.parseDouble(expense.getString(6)) * correctionFactor,2) + " "
							+ dataMeasure);
					dataDBCurrent = Double.parseDouble(expense.getString(6)) * correctionFactor;

					// getUsePercentage runs again after the roaming values are loaded; that second
					// call takes back the bars this first one started and starts them once more.
					getUsePercentage();
				}
				else
				{
					// Shared plans get the same totals but leave limits, flags, counters and bars
					// untouched.
					textViewTypePlan.setText(getResources().getString(R.string.expense_shared));
					voiceCurrent.setText((int) Double.parseDouble(expense.getString(7)) + " " + voiceMeasure);
					voiceDBCurrent = Double.parseDouble(expense.getString(7));
					dataCurrent.setText(round(Double.parseDouble(expense.getString(6)) * correctionFactor,2) + " "
							+ dataMeasure);
					dataDBCurrent = Double.parseDouble(expense.getString(6)) * correctionFactor;
				}

				// Roaming units follow the same mapping as the home units, read from columns 14
				// and 13.
				voiceMeasureRoaming = expense.getString(14);
				if (voiceMeasureRoaming.equalsIgnoreCase("Minutes"))
				{
					voiceMeasureRoaming = getResources().getString(R.string.expense_voice_measure_minute);
				}
				else
				{
					voiceMeasureRoaming = getResources().getString(R.string.expense_voice_measure_seconds);
				}

				dataMeasureRoaming = expense.getString(13);
				if (dataMeasureRoaming.equalsIgnoreCase("Gigabytes"))
				{
					dataMeasureRoaming = getResources().getString(R.string.expense_data_measure_gigas);
				}
				else
				{
					dataMeasureRoaming = getResources().getString(R.string.expense_data_measure_megas);
				}

				if (!isShared)
				{

					// Same text test as the home limits: "0" or empty means no limit and hides the
					// roaming percent and bar.
					if ((!expense.getString(4).equalsIgnoreCase("0")) && (!expense.getString(4).equalsIgnoreCase("")))
					{
						voiceLimitRoaming.setText(getResources().getString(R.string.expense_used) + " "
								+ expense.getString(4) + " " + voiceMeasureRoaming);
						voiceNoLimitRoaming = false;
					}
					else
					{
						voiceLimitRoaming.setText(getResources().getString(R.string.expense_no_limit));
						voicePercentRoamig.setVisibility(View.GONE);
						voiceProgressRoaming.setVisibility(View.GONE);
						voiceNoLimitRoaming = true;
					}

					if ((!expense.getString(3).equalsIgnoreCase("0")) && (!expense.getString(3).equalsIgnoreCase("")))
					{
						dataLimitRoaming.setText(getResources().getString(R.string.expense_used) + " "
								+ expense.getString(3) + " " + dataMeasureRoaming);
						dataNoLimitRoaming = false;
					}
					else
					{
						dataLimitRoaming.setText(getResources().getString(R.string.expense_no_limit));
						dataPercentRoamig.setVisibility(View.GONE);
						dataProgressRoaming.setVisibility(View.GONE);
						dataNoLimitRoaming = true;
					}

					textViewTypePlan.setText(getResources().getString(R.string.expense_not_shared));
					voiceProgressRoaming.setProgress(0);
					percentElapsedVoiceRoaming = 0;
					// Truncated to an int like the home voice total, while voiceDBCurrentRoaming
					// keeps the exact parsed value.
					voiceCurrentRoaming.setText((int) Double.parseDouble(expense.getString(9)) + " "
							+ voiceMeasureRoaming);
					voiceDBCurrentRoaming = Double.parseDouble(expense.getString(9));
					dataProgressRoaming.setProgress(0);
					percentElapsedDataRoaming = 0;
					dataCurrentRoaming.setText(round(Double.parseDouble(expense.getString(8)) * correctionFactor,2) + " "
							+ dataMeasureRoaming);
					dataDBCurrentRoaming = Double.parseDouble(expense.getString(8)) * correctionFactor;

					// This second call replaces the bar runnables the first one posted.
					getUsePercentage();
				}
				else
				{
					textViewTypePlan.setText(getResources().getString(R.string.expense_shared));
					voiceCurrentRoaming.setText((int) Double.parseDouble(expense.getString(9)) + " "
							+ voiceMeasureRoaming);
					voiceDBCurrentRoaming = Double.parseDouble(expense.getString(9));
					dataCurrentRoaming.setText(round(Double.parseDouble(expense.getString(8)) * correctionFactor,2) + " "
							+ dataMeasureRoaming);
					dataDBCurrentRoaming = Double.parseDouble(expense.getString(8)) * correctionFactor;
				}

			}
			else
			{
				marcaAgua.setVisibility(View.VISIBLE);
				frame.setVisibility(View.GONE);
			}
			// Reached on both the filled and the empty-cursor path, so the cursor is closed once
			// reading ends.
			expense.close();
		}
		else
		{
			frame.setVisibility(View.GONE);
			marcaAgua.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Calcula el porcentaje de uso de cada limite del plan y actualiza la barra
	 * de progreso.
	 */
	public void getUsePercentage()
	{
		// Bars still pending from an earlier call are taken back, so each bar runs one chain.
		durationVoiceHandler.removeCallbacksAndMessages(null);
		durationDataHandler.removeCallbacksAndMessages(null);
		durationVoiceRoamingHandler.removeCallbacksAndMessages(null);
		durationDataRoamingHandler.removeCallbacksAndMessages(null);

		// Each of the four blocks follows one pattern: a set no-limit flag skips the bar; a limit
		// of 0 or less shows the no-limit text and posts the bar with use 0; otherwise use =
		// current * 100 / limit.
		if (!voiceNoLimit)
		{
			if (voiceTop > 0)
			{
				// For example 150 used of a 200 limit gives 75.0, and the text reads "75.0%"
				// because round returns a double, which prints without trailing zeros.
				voiceUse = (voiceDBCurrent * 100) / (voiceTop);
				voicePercent.setText(round(voiceUse,2) + "%");
				// Inicia Hilo que actualiza la barra de progreso
				durationVoiceHandler.postDelayed(updateVoiceBarTime, 10);
			}
			else
			{
				// With use 0 the posted runnable finds 0 < 0 false on its first tick and stops,
				// leaving the bar where loadPlanInfo set it.
				voiceUse = 0;
				voicePercent.setText(getResources().getString(R.string.expense_no_limit));
				// Inicia Hilo que actualiza la barra de progreso
				durationVoiceHandler.postDelayed(updateVoiceBarTime, 10);
			}
		}
		else
		{
			voicePercent.setText(getResources().getString(R.string.expense_no_limit));
		}

		if (!dataNoLimit)
		{
			if (dataTop > 0)
			{
				// Same formula on the scaled data total: 250 of 1000 gives 25.0.
				dataUse = (dataDBCurrent * 100) / (dataTop);
				dataPercent.setText(round(dataUse,2) + "%");
				// Inicia Hilo que actualiza la barra de progreso
				durationDataHandler.postDelayed(updateDataBarTime, 10);
			}
			else
			{
				dataUse = 0;
				dataPercent.setText(getResources().getString(R.string.expense_no_limit));
				// Inicia Hilo que actualiza la barra de progreso
				durationDataHandler.postDelayed(updateDataBarTime, 10);
			}
		}
		else
		{
			dataPercent.setText(getResources().getString(R.string.expense_no_limit));
		}

		if (!voiceNoLimitRoaming)
		{
			if (voiceRoamingTop > 0)
			{
				// Roaming voice uses the roaming total and limit; on the first call from
				// loadPlanInfo these still hold earlier values, which the second call replaces.
				voiceRoamingUse = (voiceDBCurrentRoaming * 100) / (voiceRoamingTop);
				voicePercentRoamig.setText(round(voiceRoamingUse,2) + "%");
				// Inicia Hilo que actualiza la barra de progreso
				durationVoiceRoamingHandler.postDelayed(updateVoiceRoamingBarTime, 10);
			}
			else
			{
				voiceRoamingUse = 0;
				voicePercentRoamig.setText(getResources().getString(R.string.expense_no_limit));
				// Inicia Hilo que actualiza la barra de progreso
				durationVoiceRoamingHandler.postDelayed(updateVoiceRoamingBarTime, 10);
			}
		}
		else
		{
			voicePercentRoamig.setText(getResources().getString(R.string.expense_no_limit));
		}

		if (!dataNoLimitRoaming)
		{
			if (dataRoamingTop > 0)
			{
				// Roaming data percentage, from the roaming total already scaled by
				// correctionFactor.
				dataRoamingUse = (dataDBCurrentRoaming * 100) / (dataRoamingTop);
				dataPercentRoamig.setText(round(dataRoamingUse,2) + "%");
				// Inicia Hilo que actualiza la barra de progreso
				durationDataRoamingHandler.postDelayed(updateDataRoamingBarTime, 10);
			}
			else
			{
				dataRoamingUse = 0;
				dataPercentRoamig.setText(getResources().getString(R.string.expense_no_limit));
				// Inicia Hilo que actualiza la barra de progreso
				durationDataRoamingHandler.postDelayed(updateDataRoamingBarTime, 10);
			}
		}
		else
		{
			dataPercentRoamig.setText(getResources().getString(R.string.expense_no_limit));
		}
	}

	/**
	 * Animates the voice bar one percentage point per 10 ms tick until the counter reaches
	 * voiceUse. For example, a 42.5% use takes 43 ticks, with the bar ending at 42. loadPlanInfo
	 * resets the counter with the bar, so a recreated view animates its bar again.
	 */
	private Runnable	updateVoiceBarTime	= new Runnable()
											{
												public void run()
												{
													if (percentElapsedVoice < voiceUse)
													{
														// ProgressBar keeps progress within its maximum, so
														// a use above 100 keeps the chain ticking past the
														// max while the bar stays full.
														voiceProgress.setProgress((int) percentElapsedVoice);
														durationVoiceHandler.postDelayed(this, 10);
														percentElapsedVoice++;

														// Once the counter reaches 95 the drawable is tinted
														// red and progress jumps to the new counter, so a
														// use of 97.3 ends with the bar at 98: the last tick
														// compares 97, sets 97, then sets 98.
														if (percentElapsedVoice >= 95)
														{
															voiceProgress
																	.getProgressDrawable()
																	.setColorFilter(
																			android.graphics.Color.RED,
																			android.graphics.PorterDuff.Mode.SRC_IN);
															voiceProgress.setProgress((int) percentElapsedVoice);
														}
													}
													else
													{
														durationVoiceHandler.removeCallbacks(updateVoiceBarTime);
													}
												}
											};

	/**
	 * Same animation as the voice bar, driven by dataUse and percentElapsedData and reposted on
	 * durationDataHandler.
	 */
	private Runnable	updateDataBarTime	= new Runnable()
											{

												public void run()
												{
													if (percentElapsedData < dataUse)
													{
														dataProgress.setProgress((int) percentElapsedData);
														durationDataHandler.postDelayed(this, 10);
														percentElapsedData++;

														// Same red threshold as the voice bar; the tint is
														// applied again on every tick past 95.
														if (percentElapsedData >= 95)
														{
															dataProgress
																	.getProgressDrawable()
																	.setColorFilter(
																			android.graphics.Color.RED,
																			android.graphics.PorterDuff.Mode.SRC_IN);
															dataProgress.setProgress((int) percentElapsedData);
														}
													}
													else
													{
														durationDataHandler.removeCallbacks(updateDataBarTime);
													}
												}
											};

	private Runnable	updateVoiceRoamingBarTime	= new Runnable()
											{

												public void run()
												{
													if (percentElapsedVoiceRoaming < voiceRoamingUse)
													{
														voiceProgressRoaming.setProgress((int) percentElapsedVoiceRoaming);
														// Repeat ticks are posted on durationVoiceHandler,
														// so this chain shares that handler's queue with the
														// home voice bar's ticks.
														durationVoiceHandler.postDelayed(this, 10);
														percentElapsedVoiceRoaming++;

														if (percentElapsedVoiceRoaming >= 95)
														{
															voiceProgressRoaming
																	.getProgressDrawable()
																	.setColorFilter(
																			android.graphics.Color.RED,
																			android.graphics.PorterDuff.Mode.SRC_IN);
															voiceProgressRoaming.setProgress((int) percentElapsedVoiceRoaming);
														}
													}
													else
													{
														durationVoiceRoamingHandler.removeCallbacks(updateVoiceRoamingBarTime);
													}
												}
											};

	/**
	 * Animates the roaming data bar from percentElapsedDataRoaming up to dataRoamingUse, with the
	 * same 95 threshold.
	 */
	private Runnable	updateDataRoamingBarTime	= new Runnable()
											{

												public void run()
												{
													if (percentElapsedDataRoaming < dataRoamingUse)
													{
														dataProgressRoaming.setProgress((int) percentElapsedDataRoaming);
														// Repeat ticks go on durationDataHandler, alongside
														// the home data bar's ticks.
														durationDataHandler.postDelayed(this, 10);
														percentElapsedDataRoaming++;

														if (percentElapsedDataRoaming >= 95)
														{
															dataProgressRoaming
																	.getProgressDrawable()
																	.setColorFilter(
																			android.graphics.Color.RED,
																			android.graphics.PorterDuff.Mode.SRC_IN);
															dataProgressRoaming.setProgress((int) percentElapsedDataRoaming);
														}
													}
													else
													{
														durationDataRoamingHandler.removeCallbacks(updateDataRoamingBarTime);
													}
												}
											};

	/**
	 * Builds the BigDecimal from the exact binary value of the double, so HALF_UP applies to that
	 * value: 2.675 is stored slightly below itself and rounds to 2.67. A negative places throws
	 * IllegalArgumentException, and a NaN or infinite value makes the BigDecimal constructor throw
	 * NumberFormatException.
	 */
	public static double round(double value, int places) {
		if (places < 0) throw new IllegalArgumentException();

		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(places, RoundingMode.HALF_UP);
		// Converting back to double drops trailing zeros, so round(75, 2) prints as 75.0 rather
		// than 75.00.
		return bd.doubleValue();
	}

}
