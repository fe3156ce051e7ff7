/*
 * Shows the screen that offers to add team members to the newly registered clinic or to skip that
 * step. onCreateView inflates the layout, binds the views, puts the stored user's center name in
 * the heading and attaches the button handlers. Each handler starts a different activity with the
 * task flags noted below. The view cache is emptied whenever the fragment's view is destroyed.
 */
package com.norvatra.clinics.doctor.activities.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norvatra.clinics.doctor.R;
import com.norvatra.clinics.doctor.bean.UserBean;
import com.norvatra.clinics.doctor.ui.contacts.ContactsBaseActivity;
import com.norvatra.clinics.doctor.ui.ecgList.EcgListActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import storage.PreferenceStore;

public final class AddContactsIntroFragment extends Fragment {
    private TextView addTeamMembersButton;
    private TextView clinicNameView;
    private TextView skipButton;
    /**
     * Emptied by clearViewCache each time onDestroyView runs.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    /**
     * Must run before setClickListeners, which requires both button fields to be non-null. A
     * stored user is required, because checkNotNull throws a NullPointerException when none is
     * saved. The heading is the center name, a space and then the team label, so a center named
     * "Sunrise" gives "Sunrise " followed by the label text.
     */
    private final void bindViews(View view) {
        this.addTeamMembersButton = (TextView) view.findViewById(R.id.addTeamMembersBtn);
        this.skipButton = (TextView) view.findViewById(R.id.skipBtn);
        this.clinicNameView = (TextView) view.findViewById(R.id.clinicNameText);
        UserBean user = PreferenceStore.Companion.getUser();
        Intrinsics.checkNotNull(user);
        String str = user.getCenterName() + " " + getString(R.string.label_team);
        TextView textView = this.clinicNameView;
        if (textView != null) {
            textView.setText(str);
        }
    }

    /**
     * Each listener forwards to a static handler along with this fragment. checkNotNull fails at
     * once if bindViews did not find the button in the layout.
     */
    private final void setClickListeners() {
        TextView textView = this.addTeamMembersButton;
        Intrinsics.checkNotNull(textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                AddContactsIntroFragment.onAddTeamMembersClicked(AddContactsIntroFragment.this, view);
            }
        });
        TextView textView2 = this.skipButton;
        Intrinsics.checkNotNull(textView2);
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                AddContactsIntroFragment.onSkipClicked(AddContactsIntroFragment.this, view);
            }
        });
    }

    /**
     * Needs the fragment to be attached, because getActivity must return non-null. Passes
     * isComingFromRegister set to true to the contacts screen.
     */
    private static final void onAddTeamMembersClicked(AddContactsIntroFragment addContactsIntroFragment, View view) {
        FragmentActivity activity = addContactsIntroFragment.getActivity();
        Intrinsics.checkNotNull(activity);
        Intent intent = new Intent(activity, (Class<?>) ContactsBaseActivity.class);
        // New task, clearing the current one
        intent.setFlags(268468224);
        intent.putExtra("isComingFromRegister", true);
        addContactsIntroFragment.startActivity(intent);
    }

    /**
     * Skipping goes straight to the ECG list and passes true for both doResumeUsbReader and
     * doUploadPendingECGs. Like the add handler, it needs an attached activity.
     */
    private static final void onSkipClicked(AddContactsIntroFragment addContactsIntroFragment, View view) {
        FragmentActivity activity = addContactsIntroFragment.getActivity();
        Intrinsics.checkNotNull(activity);
        Intent intent = new Intent(activity, (Class<?>) EcgListActivity.class);
        // New task, clearing the current one
        intent.setFlags(268468224);
        intent.putExtra("doResumeUsbReader", true);
        intent.putExtra("doUploadPendingECGs", true);
        addContactsIntroFragment.startActivity(intent);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false, so the view is returned to the fragment system rather than added
        // to the container here.
        View inflate = layoutInflater.inflate(R.layout.fragment_add_contacts_intro, viewGroup, false);
        bindViews(inflate);
        setClickListeners();
        return inflate;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }
}
