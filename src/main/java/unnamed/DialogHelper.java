/*
 * Shows a one-button message dialog with an image. The title bar is removed, the window background
 * is made transparent and an animation style is set before the layout is attached. The cancel
 * button is made INVISIBLE, so it keeps its place in the layout while OK carries the dialog_ok
 * text. Setting the message, adding the listeners and calling show are posted through
 * runOnUiThread. Both the OK tap and a back-press cancel simply dismiss the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ir.fenvimex.app555.R;

public class DialogHelper {

    public static void showDialog(Activity activity, String message, int imageResId) {
        Dialog dialog = new Dialog(activity);
        // requestWindowFeature has to come before setContentView, otherwise Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogWindowAnimation;
        dialog.setContentView(R.layout.dialog_message);
        TextView textView = dialog.findViewById(R.id.textView_dialog);
        Button okButton = dialog.findViewById(R.id.button_ok);
        Button cancelButton = dialog.findViewById(R.id.button_cancel);
        ImageView imageView = dialog.findViewById(R.id.imageView);
        imageView.setImageResource(imageResId);
        cancelButton.setVisibility(View.INVISIBLE);
        okButton.setText(activity.getString(R.string.dialog_ok));
        // The lambda captures the views found above, so configureDialog works on the same dialog
        // instance.
        activity.runOnUiThread(() -> configureDialog(textView, message, okButton, dialog));
    }

    private static void configureDialog(TextView textView, String message, Button okButton, Dialog dialog) {
        textView.setText(message);
        okButton.setOnClickListener(view -> dismissDialog(dialog, view));
        dialog.setOnCancelListener(dialogInterface -> dismissDialog(dialog, dialogInterface));
        dialog.show();
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private static void dismissDialog(Dialog dialog, DialogInterface dialogInterface) {
        dialog.dismiss();
    }
}
