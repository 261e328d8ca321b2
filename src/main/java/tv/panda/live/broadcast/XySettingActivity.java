/*
 * Settings screen that shows saved bitrate, frame-rate and size levels from BeautyPrefs as radio
 * buttons and saves a new level when the user checks one. onCreate inflates the layout and calls
 * initViews. initViews wires the back, logout and change-cover buttons, fills the radio-button
 * fields and checks the buttons that match the stored levels. onCheckboxClicked uses those same
 * fields, so it depends on initViews having run first. It also unchecks the sibling buttons
 * itself, so each setting keeps a single checked button.
 */
package tv.panda.live.broadcast;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioButton;

import tv.panda.live.broadcast.activity.WebViewActivity;

public class XySettingActivity extends Activity {

	/**
	 * Filled by initViews and null until then; onCheckboxClicked calls setChecked on them.
	 */
	private RadioButton bitrateOne, bitrateTwo, bitrateThree, frameRateOne,
			frameRateTwo, sizeOne, sizeTwo, sizeThree;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xy_activity_setting);
		initViews();
		// From KitKat on, the status bar is made translucent and the statusbar_dummy view is shown
		// only in that case.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			findViewById(R.id.statusbar_dummy).setVisibility(View.VISIBLE);
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			// OR-ing adds the translucent flag while keeping the window's other flags.
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(winParams);
		}
	}

	private void initViews() {
		((ImageButton) findViewById(R.id.image_feedback_back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// 退出登录
		findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Auto-login is switched off before the application-level logout runs, so the
				// stored preference is already cleared when logout starts.
				BeautyPrefs.setAutoLogin(false);
				((PandaApplication) getApplication()).logout(XySettingActivity.this);
			}
		});

		// change cover
		findViewById(R.id.changecover).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentbus = new Intent(XySettingActivity.this, WebViewActivity.class);
				startActivity(intentbus);
			}
		});
		bitrateOne = (RadioButton) findViewById(R.id.bitrate1);
		bitrateTwo = (RadioButton) findViewById(R.id.bitrate2);
		bitrateThree = (RadioButton) findViewById(R.id.bitrate3);
		frameRateOne = (RadioButton) findViewById(R.id.framerate1);
		frameRateTwo = (RadioButton) findViewById(R.id.framerate2);
		sizeOne = (RadioButton) findViewById(R.id.size1);
		sizeTwo = (RadioButton) findViewById(R.id.size2);
		sizeThree = (RadioButton) findViewById(R.id.size3);
		// Stored levels 0 to 2 map to buttons 1 to 3; for example, level 1 checks bitrate2 and
		// clears the other two. Any other value leaves the layout's own check state unchanged.
		switch (BeautyPrefs.getBitrateLevel()) {
		case 0:
			bitrateOne.setChecked(true);
			bitrateTwo.setChecked(false);
			bitrateThree.setChecked(false);
			break;
		case 1:
			bitrateOne.setChecked(false);
			bitrateTwo.setChecked(true);
			bitrateThree.setChecked(false);
			break;
		case 2:
			bitrateOne.setChecked(false);
			bitrateTwo.setChecked(false);
			bitrateThree.setChecked(true);
			break;
		default:
			break;
		}

		// Frame rate has only two levels, 0 and 1, mapped the same way.
		switch (BeautyPrefs.getFrameRateLevel()) {
		case 0:
			frameRateOne.setChecked(true);
			frameRateTwo.setChecked(false);
			break;
		case 1:
			frameRateOne.setChecked(false);
			frameRateTwo.setChecked(true);
			break;
		default:
			break;
		}

		switch (BeautyPrefs.getSizeLevel()) {
		case 0:
			sizeOne.setChecked(true);
			sizeTwo.setChecked(false);
			sizeThree.setChecked(false);
			break;
		case 1:
			sizeOne.setChecked(false);
			sizeTwo.setChecked(true);
			sizeThree.setChecked(false);
			break;
		case 2:
			sizeOne.setChecked(false);
			sizeTwo.setChecked(false);
			sizeThree.setChecked(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Only a click that leaves the button checked writes a level, so unchecking writes nothing.
	 * The view must be a RadioButton or the cast throws ClassCastException. Each case saves its
	 * level first and then clears the other buttons of the same setting.
	 */
	public void onCheckboxClicked(View view) {
		// Is the view now checked?
		boolean checked = ((RadioButton) view).isChecked();
		// Check which checkbox was clicked
		switch (view.getId()) {
		case R.id.bitrate1:
			if (checked) {
				BeautyPrefs.setBitrateLevel(0);
				bitrateTwo.setChecked(false);
				bitrateThree.setChecked(false);
			}
			break;
		case R.id.bitrate2:
			if (checked) {
				BeautyPrefs.setBitrateLevel(1);
				bitrateOne.setChecked(false);
				bitrateThree.setChecked(false);
			}
			break;
		case R.id.bitrate3:
			if (checked) {
				BeautyPrefs.setBitrateLevel(2);
				bitrateOne.setChecked(false);
				bitrateTwo.setChecked(false);
			}
			break;
		case R.id.size1:
			if (checked) {
				BeautyPrefs.setSizeLevel(0);
				sizeTwo.setChecked(false);
				sizeThree.setChecked(false);
			}
			break;
		case R.id.size2:
			if (checked) {
				BeautyPrefs.setSizeLevel(1);
				sizeOne.setChecked(false);
				sizeThree.setChecked(false);
			}
			break;
		case R.id.size3:
			if (checked) {
				BeautyPrefs.setSizeLevel(2);
				sizeOne.setChecked(false);
				sizeTwo.setChecked(false);
			}
			break;
		case R.id.framerate1:
			if (checked) {
				BeautyPrefs.setFrameRateLevel(0);
				frameRateTwo.setChecked(false);
			}
			break;
		case R.id.framerate2:
			if (checked) {
				BeautyPrefs.setFrameRateLevel(1);
				frameRateOne.setChecked(false);
			}
			break;
		}
	}
}
