package com.beldelio.holomap.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.beldelio.holomap.R;
import com.beldelio.utiltools.env.TypefaceStore;

public class YesNoDialog extends DialogFragment {

	private String mTitle;
	private CharSequence mDesc;
	private OnYesNoListener mListener;
	
	public interface OnYesNoListener{
		void onPositiveButton();
		void onNegativeButton();
	}

	private TextView vTitle;
	private TextView vDesc;
	
	public YesNoDialog(){
		// kept across rotation, so that title, message and listener stay
		setRetainInstance(true);
	}
	
	public void setContent(String title, CharSequence desc){
		mTitle = title;
		mDesc = desc;
	}

	public void setOnYesNoListener(OnYesNoListener listener){
		mListener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		
		// Get the layout inflater
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	    View view = inflater.inflate(R.layout.dialog_yesno, null);
	    
	    vTitle = (TextView) view.findViewById(R.id.title);
	    vTitle.setText(mTitle);
	    vTitle.setTypeface(TypefaceStore.getRobotoThin(getActivity()));
		
		vDesc = (TextView) view.findViewById(R.id.msg);
		vDesc.setText(mDesc);
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		builder.setView(view)
		
		.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   if(mListener!=null){
	        		   mListener.onPositiveButton();
	        	   }
	           }
	       })
	       .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   if(mListener!=null){
	        		   mListener.onNegativeButton();
	        	   }
	           }
	       });   
		
		// Create the AlertDialog object and return it
		return builder.create();
	}

	@Override
	public void onDestroyView() {
		// a retained dialog would otherwise dismiss itself after rotation
		if (getDialog() != null)
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}

}
