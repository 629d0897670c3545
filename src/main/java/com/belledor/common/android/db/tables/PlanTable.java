/*
 * Declares PLAN_TABLE with nineteen TEXT columns keyed by rowid. Numbers such as dataCurrent at
 * index 6 and dueDate at index 10 are stored as text.
 */
package com.belledor.common.android.db.tables;

/**
 * The phone plan, in the order SafeCommandProcessorHelper.handleExpense writes it and
 * ExpenseFragment and GetDataCollection read it (planId at index 15, correctionFactor at 18).
 */
public class PlanTable extends Table {

	public PlanTable() {
		super("PLAN_TABLE",
				"name", "dataTop", "voiceTop", "dataTopRoaming", "voiceTopRoaming", "description",
				"dataCurrent", "voiceCurrent", "dataCurrentRoaming", "voiceCurrentRoaming",
				"dueDate", "measureData", "measureVoice", "measureDataRoaming",
				"measureVoiceRoaming", "planId", "carrier", "exceptions", "correctionFactor");
	}
}
