package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.prefs.SessionPrefs

/**
 * State of the phone-login screen: a token saved by an earlier OTP login (the user verified but
 * has not chosen a clinic yet) and whether the keyboard should open.
 */
class LoginViewModel : ViewModel() {

    private val token = MutableLiveData<String?>(SessionPrefs.getPreference("userToken"))
    private val showKeyboard = MutableLiveData(true)

    fun tokenEvent(): LiveData<String?> = token

    fun showKeyboardEvent(): LiveData<Boolean> = showKeyboard

    fun setShowKeyboard(show: Boolean) {
        showKeyboard.value = show
    }
}
