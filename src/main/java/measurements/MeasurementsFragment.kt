/*
 * Turns the echo's measurements JSON into heading and measurement rows for the list in the host
 * activity. onViewCreated gets the activity-scoped EchoViewModel and prepares the list with an
 * empty adapter. On every echo change, loadMeasurements parses the payload and swaps in a fresh
 * MeasurementAdapter. parseMeasurements flattens each top-level key into a heading row followed by
 * its items, so the adapter needs no nesting.
 */
package measurements

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Echo
import com.norvatra.clinics.doctor.bean.MeasurementData
import viewmodel.EchoViewModel

import org.json.JSONArray
import org.json.JSONObject

class MeasurementsFragment: Fragment(){

    private lateinit var model: EchoViewModel

    private fun parseMeasurements(jsonObject: JSONObject): ArrayList<MeasurementData>{
        val array = ArrayList<MeasurementData>()
        // Sections come out in the order names() lists the keys; an object with no keys gives an
        // empty list.
        val jsonArray = jsonObject.names()
        if (jsonArray != null) {
            for (i in 0 until jsonArray.length()) {
                val headerKey = jsonArray.getString(i)
                //Section starts
                if (headerKey != null){
                    // optJSONArray gives null when the value is missing or not an array, and
                    // addSection then adds the heading alone.
                    addSection(array, headerKey, jsonObject.optJSONArray(headerKey))
                }
            }
        }
        return array
    }

    private fun addSection(array: ArrayList<MeasurementData>, sectionName: String, jsonArray: JSONArray?){
        // The heading row goes in first, with null name and value, so the adapter draws it as a
        // section.
        array.add(
            MeasurementData(
                sectionName,
                null,
                null
            )
        )

        if (jsonArray != null){
            if (jsonArray.length() > 0){
                val sectionData = jsonArray
                for (index in 0 until sectionData.length()){
                    val sectionItem = sectionData.optJSONObject(index)
                    // The name becomes the key, and value and units joined by a space become the
                    // value: value 3.2 with units cm gives "3.2 cm". Missing fields read as empty
                    // strings, so a missing unit leaves "3.2 " with a trailing space.
                    array.add(
                        MeasurementData(
                            null,
                            sectionItem.optString("name"),
                            "${sectionItem.optString("value")} ${sectionItem.optString("units")}"
                        )
                    )
                }
            }
        }
    }

    private fun loadMeasurements(activity: FragmentActivity, fragment: MeasurementsFragment, echo: Echo){
        val measurements = echo.meta?.measurements
        if (measurements != null){
            // The payload is parsed again from its string form with org.json. If the activity has
            // no view with this id, nothing happens.
            activity.findViewById<RecyclerView>(R.id.measurementList)?.adapter = MeasurementAdapter(fragment.parseMeasurements(JSONObject(measurements.toString())))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_measurements, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let {activity ->
            model = ViewModelProvider(activity).get(EchoViewModel::class.java)
            activity.findViewById<RecyclerView>(R.id.measurementList)?.layoutManager = LinearLayoutManager(activity)
            // An empty adapter is attached at once so the list has one before the first echo
            // arrives.
            activity.findViewById<RecyclerView>(R.id.measurementList)?.adapter = MeasurementAdapter(ArrayList())
            activity.findViewById<RecyclerView>(R.id.measurementList)?.isNestedScrollingEnabled = false
            // The ViewModel is scoped to the activity, so every fragment of that activity shares
            // the same echo; the observer follows this fragment's view. Each change rebuilds the list.
            model.echo.observe(viewLifecycleOwner, Observer {
                loadMeasurements(activity, this, it)
            })
        }

    }

}
