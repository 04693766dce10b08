/*
 * Asks with a yes/no dialog whether navigation should end, and passes the answer to the listener
 * set through setEndNaviDialogListener. With no listener set, either button only closes the
 * dialog.
 */
package com.beldelio.holomap.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.beldelio.holomap.R;

/** Asks whether the navigation shall end. */
public class EndNaviDialog extends DialogFragment {

	/**
	 * onYesClicked runs for the positive button and onNoClicked for the negative one.
	 */
	public interface EndNaviDialogListener {
		void onYesClicked();
		void onNoClicked();
	}

	/**
	 * Held only in this instance's field, so a new instance of the dialog needs it set again.
	 */
	private EndNaviDialogListener mListener;

	public EndNaviDialog() {
	}

	public void setEndNaviDialogListener(EndNaviDialogListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(getString(R.string.action_end_navi))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (mListener != null) {
							mListener.onYesClicked();
						}
					}
				})
				.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (mListener != null) {
							mListener.onNoClicked();
						}
					}
				})
				.create();
	}
}
