/*
 * Fragment offering two paths: joining an existing clinic or registering a new one. The
 * existing-clinic button slides a hint panel up and records an analytics event. The close icon
 * slides the panel down and hides it only when that animation ends. The add-new-clinic button
 * records another event and opens RegisterClinicActivity, forwarding the phone number and token
 * read from the arguments in onCreate. onCreateView binds the four views into fields and resets
 * the session user to a fresh UserBean each time the view is built.
 */
package com.norvatra.clinics.doctor.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norvatra.clinics.doctor.R;
import com.norvatra.clinics.doctor.activities.register.RegisterClinicActivity;
import com.norvatra.clinics.doctor.bean.UserBean;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import app.support.AnalyticsTracker;
import managers.UserSession;

public final class NewClinicIntroFragment extends Fragment {
    /**
     * Read from the fragment arguments in onCreate. It is null when there are no arguments or the
     * key is absent, and it is forwarded as is to RegisterClinicActivity.
     */
    private String phoneNumber;
    private String token;
    /**
     * Set in onCreateView from the inflated layout; the requireNonNull checks throw
     * NullPointerException if an id is missing from it.
     */
    private TextView existingClinicButton;
    private ImageView closeHintButton;
    private LinearLayout addNewClinicHintLayout;
    private Button addNewClinicButton;

    /**
     * Plays the slide-down animation and sets the panel to GONE only in onAnimationEnd, so the
     * panel stays visible while sliding. The listener is attached in the same call, before any
     * frame runs the animation, so it still receives the end.
     */
    private final void animateHintOut(){
        final Animation loadAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.bottom_down);
        LinearLayout linearLayout = this.addNewClinicHintLayout;
        Objects.requireNonNull(linearLayout);
        linearLayout.startAnimation(loadAnimation);

        loadAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LinearLayout linearLayout = NewClinicIntroFragment.this.getHintLayout();
                Objects.requireNonNull(linearLayout);
                linearLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Throws NullPointerException if the fragment is not attached to an activity. The analytics
     * event is tracked before the activity is launched.
     */
    private void openRegisterClinic(){
        AnalyticsTracker.Companion.getInstance().trackAddNewClinic(getString(R.string.add_new_clinic_event));
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        Intent intent = new Intent(activity, RegisterClinicActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("token", token);
        startActivity(intent);

    }

    private final void showAlreadyPartOfClinic() {
        // Visibility is set to VISIBLE in the same call that starts the slide-up, so the panel
        // appears and animates together. Each tap starts the animation again.
        Animation loadAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.bottom_up);
        LinearLayout linearLayout = this.addNewClinicHintLayout;
        Objects.requireNonNull(linearLayout);
        linearLayout.startAnimation(loadAnimation);

        LinearLayout linearLayout2 = this.addNewClinicHintLayout;
        Objects.requireNonNull(linearLayout2);
        linearLayout2.setVisibility(View.VISIBLE);
        AnalyticsTracker.Companion.getInstance().trackAlreadyPartOfClinic(getString(R.string.already_partof_clinic_event));
    }

    /**
     * Runs before onCreateView, so the phone number and token are in place before any click can
     * open registration.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            phoneNumber = arguments.getString("phoneNumber");
            token = arguments.getString("token");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_new_clinic_intro, container, false);
        existingClinicButton = inflate.findViewById(R.id.existingClinicBtn);
        closeHintButton = inflate.findViewById(R.id.closeAddClinicHint);
        addNewClinicHintLayout = inflate.findViewById(R.id.addNewClinicHintLl);
        addNewClinicButton = inflate.findViewById(R.id.addNewClinic);
        TextView textView = existingClinicButton;
        Objects.requireNonNull(textView);
        View.OnClickListener onClickListener = view -> onExistingClinicClick(this, view);
        textView.setOnClickListener(onClickListener);
        // Replaces the session user with an empty UserBean whenever the view is created, including
        // when it is recreated.
        UserSession.Companion.getInstance().setUser(new UserBean());
        ImageView imageView = closeHintButton;
        Objects.requireNonNull(imageView);
        imageView.setOnClickListener(view -> onCloseHintClick(this, view));
        Button button = addNewClinicButton;
        Objects.requireNonNull(button);
        button.setOnClickListener(view -> onAddNewClinicClick(this, view));
        return inflate;
    }

    /**
     * These click handlers take the fragment explicitly and only forward to the matching private
     * method.
     */
    private static final void onExistingClinicClick(NewClinicIntroFragment newClinicIntroFragment, View view) {
        newClinicIntroFragment.showAlreadyPartOfClinic();
    }

    private static final void onCloseHintClick(NewClinicIntroFragment newClinicIntroFragment, View view) {
        newClinicIntroFragment.animateHintOut();
    }

    private static final void onAddNewClinicClick(NewClinicIntroFragment newClinicIntroFragment, View view) {
        newClinicIntroFragment.openRegisterClinic();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties viewCache when the view hierarchy is destroyed.
        clearViewCache();
    }

    public Map<Integer, View> viewCache = new LinkedHashMap();

    /**
     * Used by the animation listener to reach the hint panel; returns null before onCreateView has
     * run.
     */
    public final LinearLayout getHintLayout() {
        return addNewClinicHintLayout;
    }

    public void clearViewCache() {
        viewCache.clear();
    }
}
