/*
 * Collects the clinic address on the second registration step and passes it, with details received
 * from the previous step, to the terms screen. onCreate reads the name, email, phone number and
 * token from the arguments. The five address fields are bound, watched for changes and prefilled
 * from RegistrationCache. Every text change reruns validateAddressFields, which copies the field
 * text into the address strings and decides the next button's state. Next sends everything on in a
 * bundle, back saves the address to RegistrationCache before popping, and close opens
 * ExitConfirmDialog with this fragment as its ActivityCloseListener.
 */
package com.norvatra.clinics.doctor.activities.register;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.FragmentKt;

import com.norvatra.clinics.doctor.R;
import com.norvatra.clinics.doctor.bean.UserBean;
import com.norvatra.clinics.doctor.utils.Utils;

import dialogs.ExitConfirmDialog;

import app.support.AnalyticsTracker;
import helpers.RegistrationCache;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import listeners.ActivityCloseListener;

public final class RegisterNewUserFragment2 extends Fragment implements ActivityCloseListener, TextWatcher {
    private String phoneNumber;
    private String token;
    private String firstName;
    private String lastName;
    private String clinicName;
    private String email;
    private EditText addressEdit;
    private EditText landmarkEdit;
    private EditText cityEdit;
    private EditText pincodeEdit;
    private EditText stateEdit;
    private TextView backButton;
    private TextView nextButton;
    private ImageView closeButton;
    /**
     * These start null and are set only by validateAddressFields. saveUserAddress and
     * navigateToTerms read whatever the last validation stored.
     */
    private String address = null;
    private String landmark = null;
    private String state = null;
    private String city = null;
    private String pincode = null;
    public Map<Integer, View> viewCache = new LinkedHashMap();

    /**
     * Requires bindViews to have run. The three buttons are checked non-null, while each address
     * field gets this fragment as its TextWatcher only if it was found. Listeners are added before
     * prefillFromStore, so the setText calls there already reach afterTextChanged.
     */
    private final void setClickListeners() {
        TextView textView = this.nextButton;
        Intrinsics.checkNotNull(textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                RegisterNewUserFragment2.onNextClicked(RegisterNewUserFragment2.this, view);
            }
        });
        TextView textView2 = this.backButton;
        Intrinsics.checkNotNull(textView2);
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                RegisterNewUserFragment2.onBackClicked(RegisterNewUserFragment2.this, view);
            }
        });
        ImageView imageView = this.closeButton;
        Intrinsics.checkNotNull(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                RegisterNewUserFragment2.onCloseClicked(RegisterNewUserFragment2.this, view);
            }
        });
        EditText addressEdit = this.addressEdit;
        if (addressEdit != null) {
            addressEdit.addTextChangedListener(this);
        }
        EditText landmarkEdit = this.landmarkEdit;
        if (landmarkEdit != null) {
            landmarkEdit.addTextChangedListener(this);
        }
        EditText cityEdit = this.cityEdit;
        if (cityEdit != null) {
            cityEdit.addTextChangedListener(this);
        }
        EditText pincodeEdit = this.pincodeEdit;
        if (pincodeEdit != null) {
            pincodeEdit.addTextChangedListener(this);
        }
        EditText stateEdit = this.stateEdit;
        if (stateEdit != null) {
            stateEdit.addTextChangedListener(this);
        }
    }

    private static final void onNextClicked(RegisterNewUserFragment2 registerNewUserFragment2, View view) {
        registerNewUserFragment2.navigateToTerms();
    }

    /**
     * Stores the address before popping, so a later visit to this step is prefilled from
     * RegistrationCache.
     */
    private static final void onBackClicked(RegisterNewUserFragment2 registerNewUserFragment2, View view) {
        registerNewUserFragment2.saveUserAddress();
        FragmentKt.findNavController(registerNewUserFragment2).popBackStack();
    }

    /**
     * closeActivity is the ActivityCloseListener method handed to the dialog here, and it finishes
     * the host activity.
     */
    private static final void onCloseClicked(RegisterNewUserFragment2 registerNewUserFragment2, View view) {
        FragmentActivity activity = registerNewUserFragment2.getActivity();
        Intrinsics.checkNotNull(activity);
        new ExitConfirmDialog(activity, registerNewUserFragment2).show();
    }

    /**
     * The next button starts disabled. Only updateNextButtonState enables it, once validation
     * passes.
     */
    private final void bindViews(View view) {
        Intrinsics.checkNotNull(view);
        this.addressEdit = (EditText) view.findViewById(R.id.edittext_address);
        this.landmarkEdit = (EditText) view.findViewById(R.id.edittext_landmark);
        this.cityEdit = (EditText) view.findViewById(R.id.edittext_city);
        this.pincodeEdit = (EditText) view.findViewById(R.id.edittext_pincode);
        this.stateEdit = (EditText) view.findViewById(R.id.edittext_state);
        this.nextButton = (TextView) view.findViewById(R.id.nextBtn);
        this.backButton = (TextView) view.findViewById(R.id.backBtn);
        this.closeButton = (ImageView) view.findViewById(R.id.closeBtn);
        TextView textView = this.nextButton;
        Intrinsics.checkNotNull(textView);
        textView.setEnabled(false);
    }

    /**
     * Builds a fresh UserBean that holds only the address fields, skips any that are still null,
     * and replaces the bean in RegistrationCache with it.
     */
    private final void saveUserAddress() {
        UserBean userBean = new UserBean();
        String str = this.address;
        if (str != null) {
            Intrinsics.checkNotNull(str);
            userBean.setAddress1(str);
        }
        String str2 = this.city;
        if (str2 != null) {
            Intrinsics.checkNotNull(str2);
            userBean.setCity(str2);
        }
        String str3 = this.pincode;
        if (str3 != null) {
            Intrinsics.checkNotNull(str3);
            userBean.setPincode(str3);
        }
        String str4 = this.landmark;
        if (str4 != null) {
            Intrinsics.checkNotNull(str4);
            userBean.setLandmark(str4);
        }
        String str5 = this.state;
        if (str5 != null) {
            Intrinsics.checkNotNull(str5);
            userBean.setState(str5);
        }
        RegistrationCache.Companion.getInstance().setUserBean(userBean);
    }

    /**
     * Hides the keyboard first, then sends the address from the last validation along with the
     * arguments read in onCreate. lastName must be non-null, because checkNotNull throws
     * otherwise, and it is passed through v8.f_2.C0 before being stored. The other values go in as
     * they are, null included.
     */
    private final void navigateToTerms() {
        FragmentActivity activity = getActivity();
        Intrinsics.checkNotNull(activity);
        Utils.hideKeyboard(activity, getView());
        Bundle bundle = new Bundle();
        bundle.putString("clinicName", this.clinicName);
        bundle.putString("address", this.address);
        bundle.putString("city", this.city);
        bundle.putString("state", this.state);
        bundle.putString("firstName", this.firstName);
        String str = this.lastName;
        Intrinsics.checkNotNull(str);
        bundle.putString("lastName", v8.f_2.C0(str).toString());
        bundle.putString("email", this.email);
        bundle.putString("pincode", this.pincode);
        bundle.putString("landmark", this.landmark);
        bundle.putString("token", this.token);
        bundle.putString("phoneNumber", this.phoneNumber);
        FragmentKt.findNavController(this).navigate(R.id.action_registerNewUserFragment2_to_termsAndConditionsFragment, bundle);
    }

    /**
     * Clears every field's error and copies each field's text through v8.f_2.C0 into the address
     * strings. It then checks address, landmark, city, state and pincode in that order. Only the
     * first empty value gets an error, and the method returns false at once. For example, with
     * address and landmark filled but city empty, only the city field shows city_required.
     */
    private final boolean validateAddressFields() {
        EditText addressEdit = this.addressEdit;
        Intrinsics.checkNotNull(addressEdit);
        addressEdit.setError(null);
        EditText landmarkEdit = this.landmarkEdit;
        Intrinsics.checkNotNull(landmarkEdit);
        landmarkEdit.setError(null);
        EditText cityEdit = this.cityEdit;
        Intrinsics.checkNotNull(cityEdit);
        cityEdit.setError(null);
        EditText pincodeEdit = this.pincodeEdit;
        Intrinsics.checkNotNull(pincodeEdit);
        pincodeEdit.setError(null);
        EditText stateEdit = this.stateEdit;
        Intrinsics.checkNotNull(stateEdit);
        stateEdit.setError(null);
        Editable text = addressEdit.getText();
        this.address = String.valueOf(text != null ? v8.f_2.C0(text) : null);
        Editable text2 = landmarkEdit.getText();
        this.landmark = String.valueOf(text2 != null ? v8.f_2.C0(text2) : null);
        Editable text3 = stateEdit.getText();
        this.state = String.valueOf(text3 != null ? v8.f_2.C0(text3) : null);
        Editable text4 = cityEdit.getText();
        this.city = String.valueOf(text4 != null ? v8.f_2.C0(text4) : null);
        Editable text5 = pincodeEdit.getText();
        this.pincode = String.valueOf(text5 != null ? v8.f_2.C0(text5) : null);
        CharSequence charSequence = this.address;
        // The other fields are checked only when the address is non-empty. Otherwise control drops
        // to the address error at the end.
        if (charSequence != null && charSequence.length() != 0) {
            CharSequence charSequence1 = this.landmark;
            if (charSequence1 == null || charSequence1.length() == 0) {
                landmarkEdit.setError(getResources().getString(R.string.landmark_required));
                return false;
            }
            CharSequence charSequence2 = this.city;
            if (charSequence2 == null || charSequence2.length() == 0) {
                cityEdit.setError(getResources().getString(R.string.city_required));
                return false;
            }
            CharSequence charSequence3 = this.state;
            if (charSequence3 == null || charSequence3.length() == 0) {
                stateEdit.setError(getString(R.string.state_required));
                return false;
            }
            CharSequence charSequence4 = this.pincode;
            if (charSequence4 == null || charSequence4.length() == 0) {
                pincodeEdit.setError(getResources().getString(R.string.pincode_required));
                return false;
            }
            return true;
        }
        addressEdit.setError(getResources().getString(R.string.address_required));
        return false;
    }

    /**
     * Does nothing if the cache holds no bean. The setText calls fire afterTextChanged, and the
     * final call sets the address strings and errors again from the filled fields.
     */
    private final void prefillFromStore() {
        UserBean userBean = RegistrationCache.Companion.getInstance().getUserBean();
        if (userBean != null) {
            EditText addressEdit = this.addressEdit;
            if (addressEdit != null) {
                addressEdit.setText(userBean.getAddress1());
            }
            EditText landmarkEdit = this.landmarkEdit;
            if (landmarkEdit != null) {
                landmarkEdit.setText(userBean.getLandmark());
            }
            EditText cityEdit = this.cityEdit;
            if (cityEdit != null) {
                cityEdit.setText(userBean.getCity());
            }
            EditText stateEdit = this.stateEdit;
            if (stateEdit != null) {
                stateEdit.setText(userBean.getState());
            }
            EditText pincodeEdit = this.pincodeEdit;
            if (pincodeEdit != null) {
                pincodeEdit.setText(userBean.getPincode());
            }
            validateAddressFields();
        }
    }

    /**
     * Runs after every change to any watched field, so errors appear as the user types. A failing
     * form dims the next button to alpha 0.2 and disables it, and a passing one restores alpha 1.0
     * and enables it.
     */
    private final void updateNextButtonState() {
        boolean isValid = validateAddressFields();
        TextView textView = this.nextButton;
        Intrinsics.checkNotNull(textView);
        textView.setAlpha(isValid ? 1.0f : 0.2f);
        TextView textView2 = this.nextButton;
        Intrinsics.checkNotNull(textView2);
        textView2.setEnabled(isValid);
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
        updateNextButtonState();
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    /**
     * Needs an attached activity, because checkNotNull throws if getActivity returns null.
     */
    @Override // listeners.ActivityCloseListener
    public void closeActivity() {
        Activity activity = getActivity();
        Intrinsics.checkNotNull(activity);
        activity.finish();
    }

    /**
     * The arguments are optional, and without them these six fields stay null. navigateToTerms
     * still requires lastName to be present.
     */
    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.phoneNumber = arguments.getString("phoneNumber");
            this.token = arguments.getString("token");
            this.firstName = arguments.getString("firstName");
            this.lastName = arguments.getString("lastName");
            this.clinicName = arguments.getString("clinicName");
            this.email = arguments.getString("email");
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_new_user2, container, false);
        // Order matters here: views are bound before listeners are attached, and listeners before
        // prefillFromStore, so prefilled text is validated and the next button updated.
        // register_2_event is logged each time the view is created.
        bindViews(view);
        setClickListeners();
        AnalyticsTracker.Companion.getInstance().logEvent(getString(R.string.register_2_event));
        prefillFromStore();
        return view;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }
}
