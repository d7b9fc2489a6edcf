package pkg.mylocalplaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import pkg.mylocalplaces.util.CommonFunctions;

public class Settings extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		findViewById(R.id.llsettingstext).setOnClickListener(this);
		findViewById(R.id.llsettingsaccountsetup).setOnClickListener(this);
		findViewById(R.id.llsettingsprofile).setOnClickListener(this);
		findViewById(R.id.llsettingsfeedback).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		CommonFunctions.ButtonClickEffect(v);
		switch (v.getId()) {
		case R.id.llsettingstext:
			// ChooseLocation answers result 1 once a location is loaded.
			startActivityForResult(new Intent(this, ChooseLocation.class)
					.putExtra("fromsetting", true), 1);
			break;
		case R.id.llsettingsaccountsetup:
			startActivity(new Intent(this, TermsOfUse.class).putExtra(
					"fromsetting", true));
			break;
		case R.id.llsettingsprofile:
			startActivity(new Intent(this, Login.class));
			break;
		case R.id.llsettingsfeedback:
			startActivity(new Intent(this, Feedback.class));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			finish();
		}
	}
}
