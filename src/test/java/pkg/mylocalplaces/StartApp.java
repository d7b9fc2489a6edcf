package pkg.mylocalplaces;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app here: its launcher screen under Robolectric, against the web service, and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		ChooseLocation activity = Robolectric.buildActivity(ChooseLocation.class).setup().get();
		ListView list = activity.findViewById(R.id.lv_chooselocation);
		waitFor(() -> list.getAdapter() != null);
		System.out.println("== " + ((TextView) activity.findViewById(R.id.tv_title)).getText());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.txtnotificationDesc);
			System.out.println("   " + row.getText());
		}
	}
}
