/*
 * Keeps one static, non-cancelable dialog that shows a tinted indeterminate progress bar.
 * showLoading builds the dialog on first use and shows it again on later calls. dismissLoading
 * closes it and clears the field, so the next show builds a new one with the context passed then.
 */
package app.ringtone;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import application.master.bollywoodsongringtones.com.R;

public class LoadingDialog {
    private static Dialog dialog;

    public static void showLoading(Context context){

        if(dialog == null){
            // Built only when none exists, so a second show before a dismiss reuses the dialog
            // made with the first context.
            dialog = new Dialog(context, R.style.TransDialog);
            ProgressBar mProgressBar = new ProgressBar(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            mProgressBar.getIndeterminateDrawable().setColorFilter(android.support.v4.content.ContextCompat.getColor(context,R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
            dialog.addContentView(mProgressBar,layoutParams);
            dialog.setCancelable(false);
        }
        dialog.show();
    }
    public static void dismissLoading(){
        if (dialog!= null){
            dialog.dismiss();
            dialog = null;
        }

    }
}
