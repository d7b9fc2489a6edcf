package pkg.mylocalplaces;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import pkg.mylocalplaces.util.CommonFunctions;

/** Shows the pushed message that its notification carries in the extra "msg". */
public class Notification extends Activity {
	String msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);
		msg = getIntent().getStringExtra("msg");
		ListView lv_noti = (ListView) findViewById(R.id.lv_noti);
		lv_noti.setAdapter(new ArrayAdapter<String>(this, R.layout.item_noti,
				R.id.txtnotificationDesc, new String[] { "" + msg }));

		findViewById(R.id.btnNotification_Share).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CommonFunctions.ButtonClickEffect(v);
						new FbLoginCommon(Notification.this);
					}
				});
	}

	public void fbShare() {
		FbLoginCommon.postToFeed(this, msg);
	}
}
