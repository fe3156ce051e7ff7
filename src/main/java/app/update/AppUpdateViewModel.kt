/*
 * Decides whether an app update is IMMEDIATE or FLEXIBLE from a Firestore release list for this
 * application id. fetchReleases starts the query, and the success callback parses the first
 * document's releases array. The parsed releases are sorted by version number and scanned after
 * the installed version code. The result is posted to updateState. A setup exception, a query
 * failure, an empty snapshot, a non-map document, a missing array and an empty parsed list all
 * yield FLEXIBLE.
 */
package app.update

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.norvatra.clinics.doctor.BuildConfig
import com.norvatra.clinics.doctor.bean.AppReleaseData

class AppUpdateViewModel: ViewModel() {
    val updateState = MutableLiveData<UpdateType>()
    private var releases = mutableListOf<AppReleaseData>()

    fun fetchReleases() {
        try {
            val appId = BuildConfig.APPLICATION_ID
            val db = Firebase.firestore
            val query: Query = db.collection("android_releases").whereEqualTo("appId", appId)
            query.get()
                .addOnSuccessListener(::onQuerySuccess)
                .addOnFailureListener(::onQueryFailure)
        }catch (e: Exception) {
            // Any exception while building or starting the query falls back to FLEXIBLE.
            updateState.value = UpdateType.FLEXIBLE
        }
    }

    /**
     * Only the first matching document is read. If its data is null, the method returns without
     * posting a state.
     */
    private fun onQuerySuccess(snapshot: QuerySnapshot) {
        var updateStateNotSet = true
        if(!snapshot.isEmpty) {
            val data = snapshot.documents[0].data ?: return
            (data as? HashMap<String, Any?>)?.let {
                parseReleases(it)
                updateStateNotSet = false
            }
        }
        if(updateStateNotSet) {
            updateState.value = UpdateType.FLEXIBLE
        }
    }

    private fun onQueryFailure(exception: Exception) {
        updateState.value = UpdateType.FLEXIBLE
    }

    class VersionComparator: Comparator<AppReleaseData> {
        override fun compare(o1: AppReleaseData, o2: AppReleaseData): Int {
            // compareValues orders null version numbers before all others.
            return compareValues(o1.versionNumber, o2.versionNumber)
        }


    }

    private fun parseReleases(data: HashMap<String, Any?>) {
        // Each parse replaces the list, so repeated fetches do not accumulate releases.
        releases = mutableListOf()
        (data["releases"] as? ArrayList<*>)?.let {releasesList->
            for(i in 0 until releasesList.size) {
                // Non-map entries and entries without a versionNumber are skipped. An unparsable
                // versionNumber is kept as null.
                val release = releasesList[i] as? HashMap<*, *> ?: continue
                release["versionNumber"]?.let {
                    val appReleaseData = AppReleaseData(parseVersionNumber(it),
                        release["releasedOn"] as? String,
                        release["updateType"] as? String)
                    releases.add(appReleaseData)
                }
            }
            if(releases.isNotEmpty()) {
                if(releases.size > 1) releases.sortWith(VersionComparator())
                checkVersionThreshold()
            } else updateState.value = UpdateType.FLEXIBLE
        } ?: run { updateState.value = UpdateType.FLEXIBLE }
    }

    /**
     * A Long is kept and a non-empty string is parsed, so "903000" becomes 903000. A string such
     * as "abc" throws and becomes null, and any other type gives null.
     */
    private fun parseVersionNumber(versionNumber: Any?) =
        try {
            if(versionNumber is Long) versionNumber
            else if(versionNumber is String && versionNumber.toString().isNotEmpty())
                versionNumber.toLong()
            else null
        } catch (e: Exception) { null }

    private fun checkVersionThreshold() {
        var indexImmediateUpdate: Int? = null
        // Only releases after the installed version decide whether the update is immediate
        val immediateUpdateThresholdFound = releases.find {
            (it.versionNumber == BuildConfig.VERSION_CODE.toLong()).apply {
                if(this) indexImmediateUpdate = releases.indexOf(it)
            }
        } != null
        // If no release is exactly the installed version, the update is always IMMEDIATE.
        if(immediateUpdateThresholdFound) {
            // The index is set inside the same find that reports a match, so the cast holds
            // whenever this branch runs.
            findImmediateUpdateFrom(index = indexImmediateUpdate as Int)
        } else updateState.value = UpdateType.IMMEDIATE
    }

    private fun findImmediateUpdateFrom(index: Int) {

        var isImmediateUpdate = false
            // For example, installed 903000 and sorted [902000, 903000, 904000 "Immediate"] give
            // index 1, and 904000 makes it IMMEDIATE. The match ignores case.
            for(release in (index + 1) until releases.size) {
                val updateTypeApi = releases[release].updateType?.lowercase()
                val updateTypeToCheck = UpdateType.IMMEDIATE.value.lowercase()
                if(updateTypeApi == updateTypeToCheck) {
                    isImmediateUpdate = true
                    break
                }

            }
        // If the installed version is the last entry, the loop runs zero times and the result is
        // FLEXIBLE.
        updateState.value = if(isImmediateUpdate) UpdateType.IMMEDIATE else UpdateType.FLEXIBLE
    }


}
