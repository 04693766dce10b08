/*
 * Lets the user create or edit a map style made of six colors and a name, shown on color buttons
 * and on a live preview. The host activity's intent picks the mode: EDIT fills the fields from
 * extras, including the row id, and any other value starts from defaults. A color picked in the
 * dialog updates the matching field, button and preview view together. OK checks the name, saves
 * the colors as JSON through DbHelper and finishes with RESULT_OK. Cancel finishes with
 * RESULT_CANCELED and saves nothing.
 */
package com.beldelio.holomap.fragment;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldelio.holomap.R;
import com.beldelio.holomap.content.DbHelper;

import org.json.JSONObject;

public class ThemeEditorFragment extends Fragment {

	/**
	 * Stored in onAttach and used by the click handlers to save and to finish the host.
	 */
	private Activity mActivity;

	/**
	 * Sent through the intent as an ordinal, so reordering the constants changes what callers'
	 * values mean.
	 */
	public enum TYPE {
		NEW, EDIT
	};

	public static final String EXTRA_TYPE = "type";

	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_ID = "id";

	public static final String EXTRA_AREA_COLOR = "area_color";
	public static final String EXTRA_BACKGROUND_COLOR = "background_color";
	public static final String EXTRA_MAIN_COLOR = "main_color";
	public static final String EXTRA_ROUTE_COLOR = "route_color";
	public static final String EXTRA_STREET_COLOR = "street_color";
	public static final String EXTRA_TEXT_COLOR = "text_color";

	private ImageButton mOk;
	private ImageButton mCancel;

	private EditText mName;

	private Button mMainColor;
	private Button mAreaColor;
	private Button mTextColor;
	private Button mBackgroundColor;
	private Button mStreetColor;
	private Button mRouteColor;

	/**
	 * Current colors as ARGB ints; saveTheme reads these fields, not the button backgrounds.
	 */
	private int areaClr;
	private int bgClr;
	private int mainClr;
	private int routeClr;
	private int streetClr;
	private int textClr;

	private String name;
	/**
	 * Row to update in EDIT mode; -1 for a new style.
	 */
	private long id;
	
	private int mType;



	public ThemeEditorFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_theme_editor, container,
				false);
	}

	/**
	 * Views are wired here rather than in onCreateView because initViews needs getView, which
	 * returns the layout only after onCreateView has returned.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initViews();

		Intent it = getActivity().getIntent();

		// With no extra, the NEW ordinal is used, so a plain intent opens a blank editor.
		mType = it.getIntExtra(EXTRA_TYPE, TYPE.NEW.ordinal());

		if (mType == TYPE.EDIT.ordinal()) {
			// edit
			areaClr = it.getIntExtra(EXTRA_AREA_COLOR, Color.BLACK);
			bgClr = it.getIntExtra(EXTRA_BACKGROUND_COLOR, Color.BLACK);
			mainClr = it.getIntExtra(EXTRA_MAIN_COLOR, Color.BLACK);
			routeClr = it.getIntExtra(EXTRA_ROUTE_COLOR, Color.BLACK);
			streetClr = it.getIntExtra(EXTRA_STREET_COLOR, Color.BLACK);
			textClr = it.getIntExtra(EXTRA_TEXT_COLOR, Color.WHITE);
			name = it.getStringExtra(EXTRA_NAME);
			id = it.getLongExtra(EXTRA_ID, -1);
		} else {
			// new
			areaClr = Color.BLACK;
			bgClr = Color.BLACK;
			mainClr = Color.BLACK;
			routeClr = Color.BLACK;
			streetClr = Color.BLACK;
			textClr = Color.WHITE;
			name = "New Theme";
			id = -1;
		}

		// The name is copied into both the field and the preview text so they start equal.
		mName.setText(name);

		// color buttons
		mMainColor.setBackgroundColor(mainClr);
		mAreaColor.setBackgroundColor(areaClr);
		mTextColor.setBackgroundColor(textClr);
		mBackgroundColor.setBackgroundColor(bgClr);
		mStreetColor.setBackgroundColor(streetClr);
		mRouteColor.setBackgroundColor(routeClr);

		// example preview
		((LinearLayout) getView().findViewById(R.id.mainColor))
				.setBackgroundColor(mainClr);
		((LinearLayout) getView().findViewById(R.id.areaColor))
				.setBackgroundColor(areaClr);
		((TextView) getView().findViewById(R.id.text)).setTextColor(textClr);
		((TextView) getView().findViewById(R.id.text)).setText(name);
		((LinearLayout) getView().findViewById(R.id.background))
				.setBackgroundColor(bgClr);
		((LinearLayout) getView().findViewById(R.id.streetColor))
				.setBackgroundColor(streetClr);
		((LinearLayout) getView().findViewById(R.id.routeColor))
				.setBackgroundColor(routeClr);
	}

	/**
	 * The OK and key listeners read mName only when they fire, which is after it is assigned
	 * further down.
	 */
	private void initViews() {
		mOk = (ImageButton) getView().findViewById(R.id.ok);
		mOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears an earlier error so it disappears once the name is valid.
				mName.setError(null);

				boolean isNameAllowed = true;

				String n = mName.getText().toString();

				// Only an empty string is refused; a name of spaces, or one already used by
				// another style, is accepted since the table has no unique column.
				if (TextUtils.isEmpty(n)) {
					isNameAllowed = false;
				}

				if (isNameAllowed) {
					name = n;
					// saveTheme catches its own exceptions, so RESULT_OK is set whether or not the
					// write succeeded.
					saveTheme();
					mActivity.setResult(Activity.RESULT_OK);

					mActivity.finish();

				} else {
					mName.setError(getString(R.string.empty_not_allow));
				}
			}

			// Uses the same six keys as the seeded styles; EDIT updates row id, and NEW inserts a
			// row stamped with the current time.
			private void saveTheme() {
				JSONObject json = new JSONObject();
				try {
					json.put("background", bgClr);
					json.put("mainColor", mainClr);
					json.put("areaColor", areaClr);
					json.put("streetColor", streetClr);
					json.put("routeColor", routeClr);
					json.put("textColor", textClr);
					
					if(mType == TYPE.EDIT.ordinal()){
						DbHelper.updateMapStyle(mActivity, id, name, json.toString());
					}else{
						DbHelper.insertMapStyle(mActivity, name, json.toString());
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mCancel = (ImageButton) getView().findViewById(R.id.cancel);
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mActivity.setResult(Activity.RESULT_CANCELED);
				mActivity.finish();
			}
		});

		mName = (EditText) getView().findViewById(R.id.name);

		mMainColor = (Button) getView().findViewById(R.id.main_color_btn);
		mAreaColor = (Button) getView().findViewById(R.id.area_color_btn);
		mTextColor = (Button) getView().findViewById(R.id.text_color_btn);
		mBackgroundColor = (Button) getView().findViewById(
				R.id.background_color_btn);
		mStreetColor = (Button) getView().findViewById(R.id.street_color_btn);
		mRouteColor = (Button) getView().findViewById(R.id.route_color_btn);

		// Mirrors the name into the preview; returning false lets the EditText still handle the
		// key.
		mName.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				((TextView) getView().findViewById(R.id.text)).setText(mName
						.getText().toString());
				return false;
			}
		});

		// One listener serves all six buttons; choosedBtn remembers which button opened the dialog
		// so the OK callback knows which field to change.
		View.OnClickListener listener = new View.OnClickListener() {

			private Button choosedBtn = null;
			private int initialValue = 0;

			@Override
			public void onClick(View v) {

				// The target is found by the clicked view, e.g. tapping the area button opens the
				// dialog at areaClr.
				if (v.equals(mMainColor)) {
					choosedBtn = mMainColor;
					initialValue = mainClr;
				} else if (v.equals(mAreaColor)) {
					choosedBtn = mAreaColor;
					initialValue = areaClr;
				} else if (v.equals(mTextColor)) {
					choosedBtn = mTextColor;
					initialValue = textClr;
				} else if (v.equals(mBackgroundColor)) {
					choosedBtn = mBackgroundColor;
					initialValue = bgClr;
				} else if (v.equals(mStreetColor)) {
					choosedBtn = mStreetColor;
					initialValue = streetClr;
				} else if (v.equals(mRouteColor)) {
					choosedBtn = mRouteColor;
					initialValue = routeClr;
				}

				// A new dialog is made on each tap; the alpha slider lets a color be translucent,
				// and the alpha is kept in the int.
				final ColorPickerDialog colorDialog = new ColorPickerDialog(
						mActivity, initialValue);
				colorDialog.setAlphaSliderVisible(true);
				colorDialog.setTitle(getString(R.string.pick_a_color));
				colorDialog.setButton(DialogInterface.BUTTON_POSITIVE,
						getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Applied only on OK: e.g. for the street button, streetClr, the
								// button and the streetColor preview all take the new color.
								int color = colorDialog.getColor();
								choosedBtn.setBackgroundColor(color);

								if (choosedBtn.equals(mMainColor)) {
									mainClr = color;
									((LinearLayout) getView().findViewById(
											R.id.mainColor))
											.setBackgroundColor(color);
								} else if (choosedBtn.equals(mAreaColor)) {
									areaClr = color;
									((LinearLayout) getView().findViewById(
											R.id.areaColor))
											.setBackgroundColor(color);
								} else if (choosedBtn.equals(mTextColor)) {
									textClr = color;
									((TextView) getView()
											.findViewById(R.id.text))
											.setTextColor(color);
								} else if (choosedBtn
										.equals(mBackgroundColor)) {
									bgClr = color;
									((LinearLayout) getView().findViewById(
											R.id.background))
											.setBackgroundColor(color);
								} else if (choosedBtn.equals(mStreetColor)) {
									streetClr = color;
									((LinearLayout) getView().findViewById(
											R.id.streetColor))
											.setBackgroundColor(color);
								} else if (choosedBtn.equals(mRouteColor)) {
									routeClr = color;
									((LinearLayout) getView().findViewById(
											R.id.routeColor))
											.setBackgroundColor(color);
								}
							}

						});

				// Cancel closes the dialog and changes no field.
				colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

				colorDialog.show();
			}

		};

		mMainColor.setOnClickListener(listener);
		mAreaColor.setOnClickListener(listener);
		mTextColor.setOnClickListener(listener);
		mBackgroundColor.setOnClickListener(listener);
		mStreetColor.setOnClickListener(listener);
		mRouteColor.setOnClickListener(listener);
	}

	/**
	 * Hides the soft keyboard using the window token of the name field.
	 */
	private void hideIme() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mName.getWindowToken(), 0);
	}

	/**
	 * The activity is stored before super runs, so it is set before the rest of the lifecycle
	 * begins.
	 */
	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}
}
