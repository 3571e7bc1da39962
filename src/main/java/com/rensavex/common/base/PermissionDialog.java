/*
 * Fixed-width dialog with a title, a body and two buttons, built from four strings. create stores
 * the strings as fragment arguments and onCreate reads them back. onViewCreated then puts the
 * non-empty ones into the views of ss_permission_dialog. Each button click goes to the listener
 * set with setDialogClickListener and also to the host activity when it implements
 * OnDialogClickListener.
 */
package com.rensavex.common.base;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.rensavex.R;
import com.rensavex.common.utils.ValueUtils;

public class PermissionDialog extends DialogFragment {

    public String titleText, leftText, rightText, contentText;

    public TextView titleView, leftButton, rightButton, contentView;
    public OnDialogClickListener clickListener;


    /**
     * The texts travel in the arguments bundle, which the framework restores when the dialog is
     * recreated. The parameter order is title, content, left, right.
     */
    public static PermissionDialog create(String titleText, String contentText, String leftText, String rightText) {
        PermissionDialog dialog = new PermissionDialog();
        Bundle args = new Bundle();
        args.putString("titleText", titleText);
        args.putString("leftText", leftText);
        args.putString("rightText", rightText);
        args.putString("contentText", contentText);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing keys become empty strings, which onViewCreated treats as keeping the
            // layout's own text.
            this.titleText = getArguments().getString("titleText", "");
            this.leftText = getArguments().getString("leftText", "");
            this.rightText = getArguments().getString("rightText", "");
            this.contentText = getArguments().getString("contentText", "");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside does not close the dialog; cancelable is left as it is, so the back key
        // still can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ss_permission_dialog, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are set here, once the dialog window exists: width 294 dp, centred
        // horizontally, height wrapping the content.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setBackgroundDrawableResource(R.drawable.ss_bg_light_dialog_bg);
        // Padding is cleared so the set width and the background drawable reach the window's
        // edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        params.width = (int) ValueUtils.dp2px(getContext(), 294);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        titleView = view.findViewById(R.id.title);
        leftButton = view.findViewById(R.id.btnLeft);
        rightButton = view.findViewById(R.id.btnRight);
        contentView = view.findViewById(R.id.content);

        // Each text replaces the layout's default only when it is non-empty.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        if (!TextUtils.isEmpty(leftText)) {
            leftButton.setText(leftText);
        }
        if (!TextUtils.isEmpty(rightText)) {
            rightButton.setText(rightText);
        }
        if (!TextUtils.isEmpty(contentText)) {
            contentView.setText(contentText);
        }

        // When both receivers exist, both are told. The dialog is not dismissed here, so a
        // receiver has to close it.
        leftButton.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onDialogLeftClick();
            }
            if (getActivity() instanceof OnDialogClickListener) {
                ((OnDialogClickListener) getActivity()).onDialogLeftClick();
            }
        });

        rightButton.setOnClickListener(v -> {

            if (clickListener != null) {
                clickListener.onDialogRightClick();
            }
            if (getActivity() instanceof OnDialogClickListener) {
                ((OnDialogClickListener) getActivity()).onDialogRightClick();
            }
        });
    }

    /**
     * Kept only in this field, not in the arguments, so after recreation only the host-activity
     * route remains.
     */
    public void setDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.clickListener = onDialogClickListener;
    }

    public interface OnDialogClickListener {
        void onDialogLeftClick();

        void onDialogRightClick();
    }
}
