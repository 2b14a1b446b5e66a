/*
 * Shows a bottom sheet of seven category rows. A tap on any of them dismisses the sheet and starts
 * CategoryActivity with that row's number in the CATEGORYID extra, where the row ids map to the
 * numbers 1 through 6 and 8.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus.Dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.drabedex.tiktok.vigo.devcops.videostatus.CategoryActivity;
import com.drabedex.tiktok.vigo.devcops.videostatus.R;

public class BottomNavigationDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    private Context mContext;
    private RelativeLayout rl1, rl2, rl3, rl4, rl5, rl6, rl8;

    public String TAG = "B_D";

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public BottomNavigationDialog() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bottom_dialog, container, false);
        // Kept for invoke, which starts the activity through it; clicks only come from views
        // inflated here, so it is set by then.
        mContext = getContext();

        rl1 = view.findViewById(R.id.cat1_rl);
        rl2 = view.findViewById(R.id.cat2_rl);
        rl3 = view.findViewById(R.id.cat3_rl);
        rl4 = view.findViewById(R.id.cat4_rl);
        rl5 = view.findViewById(R.id.cat5_rl);
        rl6 = view.findViewById(R.id.cat6_rl);
        rl8 = view.findViewById(R.id.cat8_rl);

        rl1.setOnClickListener(this);
        rl2.setOnClickListener(this);
        rl3.setOnClickListener(this);
        rl4.setOnClickListener(this);
        rl5.setOnClickListener(this);
        rl6.setOnClickListener(this);
        rl8.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        // The sheet is dismissed before the category is opened, for every tap, including ids the
        // switch ignores.
        dismiss();
        switch (view.getId()) {

            case R.id.cat1_rl:
                invoke(1);
                break;
            case R.id.cat2_rl:
                invoke(2);
                break;
            case R.id.cat3_rl:
                invoke(3);
                break;
            case R.id.cat4_rl:
                invoke(4);
                break;
            case R.id.cat5_rl:
                invoke(5);
                break;
            case R.id.cat6_rl:
                invoke(6);
                break;
            case R.id.cat8_rl:
                invoke(8);
                break;
            default:
                break;

        }
    }

    /**
     * Builds the intent with getContext() but starts it through the mContext saved in
     * onCreateView.
     */
    private void invoke(int i) {
        Intent intent = new Intent(getContext(), CategoryActivity.class);
        intent.putExtra("CATEGORYID", i);
        mContext.startActivity(intent);
    }


}
