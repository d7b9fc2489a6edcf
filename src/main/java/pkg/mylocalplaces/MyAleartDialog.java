package pkg.mylocalplaces;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** An alert with an Ok button; with finishFlag, Ok also finishes the activity. */
public class MyAleartDialog {

	public MyAleartDialog(final Activity context, String title,
			String message, final boolean finishFlag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title != null && !title.equalsIgnoreCase("") ? title
				: "Network Alert!");
		builder.setMessage(message.equalsIgnoreCase("") ? "It seems that you do not have internet access right now. An internet connection is required."
				: message);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (finishFlag) {
					context.finish();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.setCancelable(true);
		alert.show();
	}
}
