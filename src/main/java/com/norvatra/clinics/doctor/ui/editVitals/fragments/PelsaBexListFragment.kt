/*
 * Shows the default history entries in a list. Tapping one navigates to the add screen with that
 * entry's text under "ch_text". defaultData is rebuilt and filled from the context in
 * onViewCreated, and the adapter is given this fragment as its selection listener.
 */
package com.norvatra.clinics.doctor.ui.editVitals.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.pelsabex.PelsaBexAdapter
import app.resources.ViewIds
import app.listener.PelsaBexSelectionListener
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.DefaultPelsaBexData

class PelsaBexListFragment : Fragment(), PelsaBexSelectionListener {

	/**
	 * byPosition must be non-null and a valid index into defaultHistoryData. The adapter displays
	 * historyData, so positions are taken to line up between the two lists.
	 */
	override fun onPositionSelected(byPosition: Int?) {
		val bundle = Bundle()
		bundle.putString("ch_text", defaultData.defaultHistoryData[byPosition!!])
		findNavController().navigate(
				R.id.action_pelsaBexList_to_pelsaBexAddFragment,
				bundle
		)

	}
	val viewCache: MutableMap<Int, View?> = mutableMapOf()

	fun clearViews() {
		viewCache.clear()
	}
	private fun PelsaBexListFragment.findCachedView(id: Int): View? {
		return viewCache.getOrPut(id) { view?.findViewById(id) }
	}
	/**
	 * The instance created at construction is only a placeholder until onViewCreated replaces it.
	 */
	private var defaultData:DefaultPelsaBexData
	init {
		defaultData = DefaultPelsaBexData()
	}
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		(findCachedView(ViewIds.historyRecycler) as RecyclerView).layoutManager = LinearLayoutManager(activity)
		// Without a context, no data is loaded and no adapter is attached, leaving the list empty.
		context?.apply {
			defaultData = DefaultPelsaBexData()
			defaultData.setDefaultHistory(this)
			(findCachedView(ViewIds.historyRecycler) as RecyclerView).adapter =
				PelsaBexAdapter(defaultData.historyData, this@PelsaBexListFragment)
		}

	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.fragment_cardiac_history_list, container, false)
	}

	override fun onDestroyView() {
		super.onDestroyView()
		clearViews()
	}

}
