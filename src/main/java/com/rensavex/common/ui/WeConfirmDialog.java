/*
 * Shows a two-button confirm dialog as a DialogFragment. The create factories put the texts,
 * optional colors and optional layout into the arguments Bundle, and onCreate copies them into
 * fields. onViewCreated then fills in the views and wires the clicks, and onStart sizes the
 * window. Clicks go to a listener set in code and to the host activity if it implements
 * OnDialogClickListener.
 */
package com.rensavex.common.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.rensavex.R;
import com.rensavex.common.utils.ValueUtils;

public class WeConfirmDialog extends DialogFragment {

    public String leftText;
    public String rightText;
    public String leftTextColor;
    public String rightTextColor;
    public String  contentText;
    public TextView leftButton;
    public TextView rightButton;
    public TextView contentView;
    /**
     * -1 means no custom layout, so onCreateView falls back to ss_bg_dialog.
     */
    public int layoutResource = -1;
    public OnDialogClickListener listener;

    /**
     * Colors and layout are left out, so onCreate reads them back as "" and -1 and the defaults
     * are used.
     */
    public static WeConfirmDialog create(String contentText, String leftButtonText, String rightButtonText){
        WeConfirmDialog dialog = new WeConfirmDialog();
        Bundle args = new Bundle();
        args.putString("leftText", leftButtonText);
        args.putString("rightText", rightButtonText);
        args.putString("contentText", contentText);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * A custom layout must contain btnLeft, btnRight and content views, because onViewCreated
     * looks them up and uses them without null checks.
     */
    public static WeConfirmDialog create(String contentText, String leftText, String leftTextColor, String rightText, String rightTextColor, int layoutResource){
        WeConfirmDialog dialog = new WeConfirmDialog();
        Bundle args = new Bundle();
        args.putString("leftText", leftText);
        args.putString("leftTextColor", leftTextColor);
        args.putString("rightText", rightText);
        args.putString("rightTextColor", rightTextColor);
        args.putString("contentText", contentText);
        args.putInt("layoutResource",layoutResource);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing strings become "", so the isEmpty checks in onViewCreated leave the layout's own
        // text and colors in place.
        if (getArguments() != null) {
            leftText = getArguments().getString("leftText", "");
            rightText = getArguments().getString("rightText", "");
            contentText = getArguments().getString("contentText", "");
            leftTextColor = getArguments().getString("leftTextColor", "");
            rightTextColor = getArguments().getString("rightTextColor", "");
            layoutResource = getArguments().getInt("layoutResource",-1);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // Done here, before the fragment's view is set as content, because window features can
        // only be requested before content exists.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layoutResource != -1)
            return inflater.inflate(layoutResource,container,false);
        else
        return inflater.inflate(R.layout.ss_bg_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        leftButton = view.findViewById(R.id.btnLeft);
        rightButton = view.findViewById(R.id.btnRight);
        contentView = view.findViewById(R.id.content);

        if (!TextUtils.isEmpty(leftText)){
            leftButton.setText(leftText);
        }

        // parseColor throws on text it cannot read. One catch covers both colors, so a bad left
        // color also stops the right color from being applied.
        try {
            if (!TextUtils.isEmpty(leftTextColor))
                leftButton.setTextColor(Color.parseColor(leftTextColor));

            if (!TextUtils.isEmpty(rightTextColor))
                rightButton.setTextColor(Color.parseColor(rightTextColor));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(rightText))
            rightButton.setText(rightText);

        if (!TextUtils.isEmpty(contentText)) {
            contentView.setText(contentText);
        }
        // The set listener is called first, then the activity. Neither button dismisses the
        // dialog, so a handler has to do that.
        leftButton.setOnClickListener(v->{
            if (listener != null)
                listener.onDialogLeftClick();

            if (getActivity() instanceof OnDialogClickListener)
                ((OnDialogClickListener)getActivity()).onDialogLeftClick();
        });

        rightButton.setOnClickListener(v->{
            if (listener != null)
                listener.onDialogRightClick();

            if (getActivity() instanceof OnDialogClickListener)
                ((OnDialogClickListener)getActivity()).onDialogRightClick();

        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists only by now. For example, 294 dp at density 2.0 gives 588 px
        // wide, centered horizontally, with height following the content.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        window.setBackgroundDrawableResource(R.drawable.ss_bg_light_dialog_bg);

        //start set window display style
        window.getDecorView().setPadding(0, 0, 0, 0);

        params.width = (int) ValueUtils.dp2px(getContext(), 294.0f);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * This listener is not kept in the arguments, so after the fragment is recreated only the
     * activity path still delivers clicks.
     */
    public void setDialogClickListener(OnDialogClickListener listener){
        this.listener = listener;
    }

    public interface OnDialogClickListener{
        void onDialogLeftClick();
        void onDialogRightClick();
    }
}
