/*
 * Lets the user pick a year for a history entry and returns the history text and year to the
 * hosting activity. onCreate takes the text from the "ch_text" argument. If that is missing or
 * empty, it reads "ch" and "year" from the activity intent instead. onViewCreated wires the
 * buttons. A year that is already known goes straight to the summary with the update button.
 * Otherwise the picker dialog sets `year` and shows the summary with the add button. Both buttons
 * finish the activity with RESULT_OK and a PelsaBexData extra under "pelsaBex".
 */
package com.norvatra.clinics.doctor.ui.editVitals.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.resources.ViewIds
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.PelsaBexData
import java.util.Calendar

class PelsaBexAddFragment : Fragment(){
	/**
	 * Views are looked up lazily by id and kept here. Entries belong to one view hierarchy, so
	 * onDestroyView clears them.
	 */
	val viewCache: MutableMap<Int, View?> = mutableMapOf()

	fun clearViews() {
		viewCache.clear()
	}
	/**
	 * getOrPut treats a stored null as absent, so an id looked up before the view existed is
	 * searched again on the next call.
	 */
	private fun PelsaBexAddFragment.findCachedView(id: Int): View? {
		return viewCache.getOrPut(id) { view?.findViewById(id) }
	}

	/**
	 * Holds the chosen year as text and stays null until one comes from the intent or the picker.
	 * Both result buttons send it as it stands.
	 */
	private var year:String?=null
	private var historyText:String?=null
	@SuppressLint("SetTextI18n")
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		(findCachedView(ViewIds.historyNameText) as TextView).text=historyText
		findCachedView(ViewIds.changeHistoryButton)!!.setOnClickListener{
			findNavController().popBackStack()
		}
		findCachedView(ViewIds.yearSelectLayout)!!.setOnClickListener {
			showYearPickerDialog()
		}
		findCachedView(ViewIds.changeYearButton)!!.setOnClickListener {
			showYearPickerDialog()
		}
		// A year passed in through the intent means an existing entry is being edited. The summary
		// shows the update button, and the change buttons are hidden. If the year is not numeric,
		// toInt throws, the exception is swallowed, and the year selector stays visible.
		if(year!=null){
			try{
				val pickedYear = year!!.toInt()
				showYearSummary(pickedYear,true)
				findCachedView(ViewIds.changeYearButton)!!.visibility=View.GONE
				findCachedView(ViewIds.changeHistoryButton)!!.visibility=View.GONE
			}catch (e:Exception){
			}
		}

		findCachedView(ViewIds.addButton)!!.setOnClickListener {
			// Add and update send the same result under "pelsaBex". Only the button shown by
			// showYearSummary is meant to be tapped.
			val data = PelsaBexData(historyText, year)
			this.activity?.run {
				setResult(Activity.RESULT_OK, Intent().putExtra("pelsaBex", data))
				finish()
			}
		}
		findCachedView(ViewIds.updateButton)!!.setOnClickListener {
			val data = PelsaBexData(historyText, year)
			this.activity?.run {
				setResult(Activity.RESULT_OK, Intent().putExtra("pelsaBex", data))
				finish()
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		arguments?.apply {
			historyText = getString("ch_text")
		}
		// The intent fallback also supplies `year`, which is only read here. A text chosen from
		// the list therefore always arrives without a year.
		if(historyText==null||historyText!!.isEmpty()){
			activity?.intent?.run {
				historyText = getStringExtra("ch")
				year = getStringExtra("year")
			}

		}
	}
	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.fragment_cardiac_history_add, container, false)
	}


	@SuppressLint("SetTextI18n")
	private fun showYearPickerDialog() {
		val builder = AlertDialog.Builder(activity, R.style.AlertDialogStyle)
		builder.setTitle("")

		val inflater = activity?.layoutInflater
		val calendar: Calendar = Calendar.getInstance()
		// The dialog layout is inflated with a null parent, and `activity` must be attached,
		// because `inflater` is dereferenced with !!.
		@SuppressLint("InflateParams") val dialog: View = inflater!!.inflate(R.layout.month_year_picker_dialog, null)
		val monthPicker = dialog.findViewById<NumberPicker>(R.id.picker_month)
		val yearPicker = dialog.findViewById<NumberPicker>(R.id.picker_year)
		activity?.window?.setLayout(-1, -1)
		// The picker text size comes from a dimension resource, or 20f when there is no context.
		var sp = context?.resources?.getDimension(R.dimen.content1)
		if (sp == null) {
			sp = 20f
		}
		monthPicker.minValue = 1
		monthPicker.maxValue = 12
		monthPicker.textSize = sp
		// The month picker starts at the current month (Calendar months are 0-based, hence +1),
		// but only the year picker's value is read on OK.
		monthPicker.value = calendar[Calendar.MONTH] + 1

		val currentYear = calendar[Calendar.YEAR]
		// Years run from 1900 to the current year, so a future year cannot be chosen. The picker
		// opens on the current year.
		yearPicker.minValue = 1900
		yearPicker.maxValue = calendar[Calendar.YEAR]
		yearPicker.textSize = sp
		yearPicker.value = currentYear

		builder.setView(dialog).setPositiveButton(
			getString(R.string.action_ok)
		) { dialogInterface, _ ->
			val selectedYear = yearPicker.value
			year = selectedYear.toString()
			showYearSummary(selectedYear,false)
			dialogInterface.cancel()
		}

		builder.setNegativeButton(
			getString(R.string.action_cancel)
		) { dialogInterface, _ ->
			dialogInterface.cancel()
		}
		val alertDialog = builder.create()
		@Suppress("DEPRECATION") val screenSize = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK

		// On large or xlarge screens the button text is raised to 18f. This is done in the show
		// listener because the dialog's buttons exist only once it is shown.
		if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			alertDialog.setOnShowListener {
				val positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
				positiveButton.textSize = 18f
				val negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
				negativeButton.textSize = 18f
			}
		}
		alertDialog.setCancelable(true)

		alertDialog.show()


	}
	/**
	 * skipAnimation picks which result button is revealed: true shows updateButton, false shows
	 * addButton. Nothing else uses the flag.
	 */
	private fun showYearSummary(year:Int,skipAnimation:Boolean){
		findCachedView(ViewIds.yearSelectLayout)!!.visibility=View.GONE
		findCachedView(ViewIds.yearSummaryLayout)!!.visibility=View.VISIBLE
		findCachedView( if(skipAnimation)ViewIds.updateButton else ViewIds.addButton)!!.visibility=View.VISIBLE
		val currentYear = Calendar.getInstance().get(Calendar.YEAR)
		// diff is the current year minus the chosen year. 0 gives "this year" and 1 gives "one
		// year ago". Picking a year 5 before now gives "<year> , 5 <years ago text>".
		val diff = currentYear-year
		(findCachedView(ViewIds.yearSummaryText) as TextView).text =
			when(diff){
				0-> "$year , ${getString(R.string.text_this_year)}"
				1->"$year , ${getString(R.string.text_one_year_ago)}"
				else->"$year , $diff ${getString(R.string.text_years_ago)}"
			}
	}

	override fun onDestroyView() {
		super.onDestroyView()
		clearViews()
	}

}
