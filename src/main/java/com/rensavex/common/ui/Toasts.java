/*
 * Shows a short toast using the ss_toast layout instead of the default look, with the message at
 * 14 dip.
 */
package com.rensavex.common.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rensavex.R;

public class Toasts {

    public static void show(Context context, String msg){
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // The message given to makeText is not what is shown; this inflated toastText view
        // replaces it.
        View v = LayoutInflater.from(context).inflate(R.layout.ss_toast, null);
        TextView text = v.findViewById(R.id.toastText);
        text.setText(msg);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);

        toast.setView(v);
        toast.show();


    }
}
