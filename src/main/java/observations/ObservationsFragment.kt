/*
 * Turns the echo's observations payload into rows for the observation list, picking one of three
 * parsers from the echo's meta. Each parser reads the payload's string form with org.json and
 * returns pairs of title and text. The basic and advanced parsers expect an object keyed by
 * heading, and the manual parser expects an array. showObservations runs on each echo change
 * observed in onViewCreated and installs a fresh adapter. It turns an exception thrown while
 * parsing into a warning snackbar instead of a crash.
 */
package observations

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Echo
import com.norvatra.clinics.doctor.bean.ObservationData
import com.norvatra.clinics.doctor.bean.ObservationMode
import com.norvatra.clinics.doctor.utils.Utils
import viewmodel.EchoViewModel
import com.google.gson.JsonElement

import org.json.JSONArray
import org.json.JSONObject

class ObservationsFragment: Fragment(){

    private lateinit var model: EchoViewModel

    /**
     * Expects an object keyed by heading. Each heading object lists sub-heading keys under
     * "subHeadings", each naming a sibling object whose entries have a name and an "instances"
     * object of statements. One row is made per heading, holding all its entries as text.
     */
    private fun parseAdvancedObservations(jsonPayload: JsonElement): ArrayList<ObservationData>{
        val array = ArrayList<ObservationData>()
        val jsonObject = JSONObject(jsonPayload.toString())
        val json = jsonObject.names()
        if (json != null){
            for (headingIndex in 0 until json.length()){
                val headingKey = json.optString(headingIndex)
                if (headingKey != null){
                    val headingJsonObject = jsonObject.optJSONObject(headingKey)
                    val subHeadingsKey = headingJsonObject?.optJSONArray("subHeadings")
                    val stringBuilder = StringBuilder()
                    // A missing subHeadings array gives a zero count, so the heading still gets a
                    // row, with empty text.
                    for (subHeadingsKeysIndex in 0 until (subHeadingsKey?.length() ?: 0)){
                        val subHeadingsKeys = subHeadingsKey?.optString(subHeadingsKeysIndex, "null")
                        // Listed sub-heading keys that are absent from the heading object are
                        // skipped.
                        if (headingJsonObject != null && headingJsonObject.has(subHeadingsKeys)){
                            val subHeadingJsonObject = headingJsonObject.optJSONObject(subHeadingsKeys)
                            val subHeadingJsonObjectNames = subHeadingJsonObject?.names()
                            if (subHeadingJsonObjectNames != null){
                                for (subHeadingJsonObjectNamesIndex in 0 until subHeadingJsonObjectNames.length()){
                                    val subjsonObjectKeys = subHeadingJsonObject?.optJSONObject(subHeadingJsonObjectNames.optString(subHeadingJsonObjectNamesIndex))
                                    val subjsonObjectName = subjsonObjectKeys?.optString("name")
                                    stringBuilder.append(subjsonObjectName)
                                    // An empty name is followed by " - ", so the entry starts with
                                    // " -  : ".
                                    if (subjsonObjectName == null || subjsonObjectName.isEmpty()) stringBuilder.append(" - ")
                                    stringBuilder.append(" : ")
                                    val instancesObject = subjsonObjectKeys?.optJSONObject("instances")
                                    val instancesName = instancesObject?.names()
                                    if (instancesName != null){
                                        val stringList = StringBuilder()
                                        for (statementIndex in 0 until instancesName.length()){
                                            val statementObject = instancesObject?.optJSONObject(instancesName.optString(statementIndex))
                                            val statement = statementObject?.optString("statement", "")
                                            stringList.append(statement)
                                            // Statements of one entry are joined by ", ", and
                                            // after the last one "\n \n" separates it from the
                                            // next entry, except after the last entry. Entries A
                                            // with normal, mild and B with trace give "A : normal,
                                            // mild\n \nB : trace".
                                            if (statementIndex == instancesName.length() - 1){
                                                if (subHeadingJsonObjectNamesIndex != subHeadingJsonObjectNames.length() - 1){
                                                    stringList.append("\n \n")
                                                }
                                            }else{
                                                stringList.append(", ")
                                            }
                                            Log.e("TAG", "getObservationData: $statement")
                                        }
                                        stringBuilder.append(stringList.toString())
                                    }
                                }
                            }
                        }
                    }
                    array.add(
                        ObservationData(
                            jsonObject.optJSONObject(headingKey)?.optString("name", " - "),
                            stringBuilder.toString()
                        )
                    )
                }
            }
        }
        return array
    }

    /**
     * Expects a JSON array in which each element becomes an untitled row; optString turns
     * non-string elements into their JSON text.
     */
    private fun parseManualObservations(jsonPayload: JsonElement): ArrayList<ObservationData>{
        val array = java.util.ArrayList<ObservationData>()
        val jsonObject = JSONArray(jsonPayload.toString())
        for (index in 0 until jsonObject.length()){
            array.add(ObservationData(null, jsonObject.optString(index)))
        }
        return array
    }

    /**
     * Follows the chain of nested "option" objects down to the deepest one and returns only its
     * statement. getJSONObject throws JSONException if an option is not an object.
     */
    private fun getStatement(jsonObject: JSONObject): String{
        if (!jsonObject.has("option")){
            return jsonObject.optString("statement")
        }else{
            val option = jsonObject.getJSONObject("option")
            return getStatement(option)
        }
    }

    /**
     * Reads the echo from the ViewModel, not from a parameter. A missing meta gives an empty list,
     * as does a version above 1.0 whose mode is neither ADVANCED nor MANUAL. Version null or 1.0
     * uses the basic parser; 1.5 with MANUAL uses the manual one.
     */
    private fun parseObservations(jsonPayload: JsonElement): ArrayList<ObservationData>{
        model.echo.value?.meta?.let {
            return if (it.observationVersion == null){
                parseBasicObservations(jsonPayload)
            }else{
                if((it.observationVersion ?: 0.0) <= 1.0){
                    parseBasicObservations(jsonPayload)
                }else{
                    if (it.observationMode == ObservationMode.ADVANCED){
                        parseAdvancedObservations(jsonPayload)
                    }else if (it.observationMode == ObservationMode.MANUAL){
                        parseManualObservations(jsonPayload)
                    }else{
                        ArrayList()
                    }
                }
            }
        }
        return ArrayList()
    }

    /**
     * Expects an object keyed by section, each holding "name" and an "options" array. The get
     * calls throw JSONException on a missing key, which showObservations catches.
     */
    private fun parseBasicObservations(jsonPayload: JsonElement): ArrayList<ObservationData>{
        val array = ArrayList<ObservationData>()
        val jsonObject = JSONObject(jsonPayload.toString())
        val jsonArray = jsonObject.names()
        if (jsonArray != null) {
            for (i in 0 until jsonArray.length()) {
                val key = jsonArray.getString(i)
                if (key != null) {
                    val options = jsonObject.getJSONObject(key).getJSONArray("options")
                    val stringBuilder = StringBuilder()
                    if (options.length() > 0){
                        for (index in 0 until options.length()){
                            // Each option adds "\n\n", then its statement, then the deepest
                            // statement of its option chain: A with nested options B then C builds
                            // "\n\nAC".
                            stringBuilder.append("\n\n")
                            stringBuilder.append(options.optJSONObject(index).optString("statement"))
                            if (options.optJSONObject(index).has("option")){
                                val option = options.optJSONObject(index).getJSONObject("option")
                                stringBuilder.append(getStatement(option))
                            }
                        }
                    }
                    array.add(ObservationData(jsonObject.getJSONObject(key).getString("name"), stringBuilder.toString()))
                }
            }
        }
        return array
    }

    private fun showObservations(activity: FragmentActivity, fragment: ObservationsFragment, echo: Echo){
        val observations = echo.meta?.observations
        if (observations != null){
            // The layout manager is set again on each change. The adapter is created only when
            // observations exist, so the list stays empty until then.
            activity.findViewById<RecyclerView>(R.id.observationList)?.layoutManager = LinearLayoutManager(activity)
            try {
                activity.findViewById<RecyclerView>(R.id.observationList)?.adapter = ObservationAdapter(fragment.parseObservations(observations))
            }catch (e: Exception){
                Utils.showSnackbar(
                    activity.findViewById<CoordinatorLayout>(R.id.parentLayout),
                    activity.getString(R.string.json_parse_error),
                    ContextCompat.getColor(fragment.requireContext(), R.color.colorWarning),
                    0
                )
                Log.d("Error", "${e.localizedMessage}")
            }
            activity.findViewById<RecyclerView>(R.id.observationList)?.isNestedScrollingEnabled = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_observation, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let {activity ->
            model = ViewModelProvider(activity).get(EchoViewModel::class.java)
            model.echo.observe(viewLifecycleOwner, Observer {
                showObservations(activity, this, it)
            })
        }

    }
}
