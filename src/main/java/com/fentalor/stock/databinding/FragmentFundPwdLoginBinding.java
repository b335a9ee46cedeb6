/*
 * Binds the fragment_fund_pwd_login layout under a LinearLayout root: five TextViews, two
 * AuthInputViews and a Button, each looked up once by id. inflate creates the tree and passes its
 * root to bind, which runs the constructor's lookups.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;
import com.fentalor.stock.views.AuthInputView;

/**
 * View binding of fragment_fund_pwd_login.
 */
public final class FragmentFundPwdLoginBinding implements ViewBinding {

    /**
     * No nullability annotations here, so Kotlin callers see these fields as platform types.
     */
    private final LinearLayout rootView;
    public final TextView subscribeNowText;
    public final TextView internationalRadio;
    public final AuthInputView banner;
    public final AuthInputView modeRadioGroup;
    public final Button subModeLayout;
    public final TextView publicRadio;
    public final TextView publicModeLayout;
    public final TextView internationalSubView;

    /**
     * Eight lookups run once; each searches the whole tree under the root, and the final fields
     * keep what was found.
     */
    private FragmentFundPwdLoginBinding(LinearLayout rootView) {
        this.rootView = rootView;
        subscribeNowText = rootView.findViewById(R.id.subscribe_now_text);
        internationalRadio = rootView.findViewById(R.id.international_radio);
        // AuthInputView is the layout's own input type; the binding only holds the two instances
        // and reads nothing from them.
        banner = rootView.findViewById(R.id.banner);
        modeRadioGroup = rootView.findViewById(R.id.mode_radio_group);
        subModeLayout = rootView.findViewById(R.id.sub_mode_layout);
        publicRadio = rootView.findViewById(R.id.public_radio);
        publicModeLayout = rootView.findViewById(R.id.public_mode_layout);
        internationalSubView = rootView.findViewById(R.id.international_sub_view);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentFundPwdLoginBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentFundPwdLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached, then added to the parent when attachToParent is true, which needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.fragment_fund_pwd_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentFundPwdLoginBinding bind(View root) {
        // The root must be a LinearLayout, or the cast throws ClassCastException.
        return new FragmentFundPwdLoginBinding((LinearLayout) root);
    }
}
