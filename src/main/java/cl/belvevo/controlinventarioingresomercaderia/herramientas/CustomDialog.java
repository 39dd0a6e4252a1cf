/*
 * Inflates the custom_dialog layout into an AlertDialog, fills its title and message with the
 * refused-licence texts and shows it. The accept button only dismisses the dialog, so the calling
 * screen stays where it was.
 */
package cl.belvevo.controlinventarioingresomercaderia.herramientas;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cl.belvevo.controlinventarioingresomercaderia.R;

/**
 * Dialog shown when the company's licence is refused.
 */
public class CustomDialog {

    public static void show(Activity activity) {
        // The inflated view has no parent; the AlertDialog takes it as its content through
        // setView.
        View vista = activity.getLayoutInflater().inflate(R.layout.custom_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(vista).create();
        TextView titleTextView = vista.findViewById(R.id.titleTextView);
        TextView messageTextView = vista.findViewById(R.id.messageTextView);
        titleTextView.setText("Licencia no válida");
        messageTextView.setText("La empresa no tiene una licencia vigente para esta aplicación. Contacte a su proveedor.");
        Button acceptButton = vista.findViewById(R.id.acceptButton);
        // The lambda captures dialog, which is assigned before the listener is set.
        acceptButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
