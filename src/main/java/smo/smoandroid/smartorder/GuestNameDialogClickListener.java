/*
 * Builds and shows the dialog that asks for a guest name, a room number and, if enabled, a
 * place-settings count before an order is confirmed. Fields are prefilled from the "SmartOrderApp"
 * preferences unless the activity's extras say otherwise. Input types follow the roomKeyBoardType
 * extra. The OK and cancel listeners both get this object, read the fields back from the dialog by
 * id and reach the activity held here.
 */
package smo.smoandroid.smartorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

final class GuestNameDialogClickListener implements View.OnClickListener {
	
	
	OrderConfirmActivity activity;
	
	GuestNameDialogClickListener(OrderConfirmActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		AlertDialog.Builder builder= new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		
		View layout = inflater.inflate(R.layout.pop_up_name,null);
		
	    TextView question = (TextView)layout.findViewById(R.id.question);
	    question.setText(activity.questionText);
		
	    builder.setView(layout)
	    		   .setPositiveButton(R.string.orderconfirmactivity_nameok, new GuestNameOkListener(GuestNameDialogClickListener.this))
	               .setNegativeButton(R.string.orderconfirmactivity_namecancel, new GuestNameCancelListener(GuestNameDialogClickListener.this));
	    AlertDialog guestNameDialog = builder.create();
	    
	    
	    EditText guestFamilyName = (EditText) layout.findViewById(R.id.family_name);
	    guestFamilyName.setHint(R.string.orderconfirmactivity_entername);
	    EditText roomNumber = (EditText) layout.findViewById(R.id.room_number);
	    roomNumber.setHint(R.string.orderconfirmactivity_enterroom);
	    EditText numberOfPlaceSettings = (EditText) layout.findViewById(R.id.number_of_place_settings);	    
	    numberOfPlaceSettings.setHint(R.string.orderconfirmactivity_enterplacesettings);
	    
	    // GONE removes the field from the layout, and GuestNameOkListener then sends "0" instead
	    // of reading it.
	    if(!activity.placeSettingsEnabled){
			numberOfPlaceSettings.setVisibility(View.GONE);
	    }
	    
	    SharedPreferences settings = activity.getApplicationContext().getSharedPreferences("SmartOrderApp", Context.MODE_PRIVATE);
	    // When DISABLEAUTOFILLOFGUESTNAME is true the name starts blank; otherwise the saved
	    // GuestName is restored, or an empty string if none was saved.
	    if(activity.extras.getBoolean("DISABLEAUTOFILLOFGUESTNAME")){
	    	guestFamilyName.setText("", TextView.BufferType.EDITABLE);
	    }else{
	    	guestFamilyName.setText(settings.getString("GuestName", ""), TextView.BufferType.EDITABLE);	
		}
		Log.e(OrderConfirmActivity.LOG_TAG, "OUTSIDE Bundle meetingRoomName : "+activity.extras.get("meetingRoomName"));
	    // A meeting-room venue gets a fixed label and no focus. A saved room equal to the
	    // meetingRoomName extra is cleared. Any other saved room is restored; with no
	    // meetingRoomName extra, equals is false and this last case applies.
	    if(activity.order.getVenue().isMeetingRoom()){
	    	Log.e(OrderConfirmActivity.LOG_TAG, "INSIDE : Bundle meetingRoomName : "+activity.extras.get("meetingRoomName"));
	    	roomNumber.setText("Meeting Room", TextView.BufferType.EDITABLE); 
	    	roomNumber.setFocusable(false);
	    }else if(settings.getString("RoomOrTable", "").equals(activity.extras.get("meetingRoomName"))){
	    	roomNumber.setText("", TextView.BufferType.EDITABLE); 	
	    }else{
	    	roomNumber.setText(settings.getString("RoomOrTable", ""), TextView.BufferType.EDITABLE); 
	    }
  
	    guestFamilyName.setOnFocusChangeListener(new DialogSoftInputFocusListener(guestNameDialog)); 
	    guestFamilyName.setInputType(InputType.TYPE_CLASS_TEXT);
        // Numeric input and a digits-only key listener are the defaults for the room and
        // place-settings fields; the room extra checked below may change the room field.
        roomNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
	    roomNumber.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
	    
	    numberOfPlaceSettings.setInputType(InputType.TYPE_CLASS_NUMBER);
	    numberOfPlaceSettings.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
	    
	    // NUMERIC repeats the default, ALPHA and ALPHANUMERIC switch the room field to text input,
	    // and any other value keeps the numeric default.
	    if(activity.extras.get("roomKeyBoardType")!=null){	    	
	    if(activity.extras.get("roomKeyBoardType").equals("NUMERIC")){
	    	roomNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
		    roomNumber.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
	    }else if(activity.extras.get("roomKeyBoardType").equals("ALPHA") || activity.extras.get("roomKeyBoardType").equals("ALPHANUMERIC")){
	    	roomNumber.setInputType(InputType.TYPE_CLASS_TEXT);
	    }
	    }
	    // A key listener makes the field focusable again, so a meeting room's fixed value is made
	    // non-focusable once more.
	    if(activity.order.getVenue().isMeetingRoom()){
	    	roomNumber.setFocusable(false);
	    }
	   // The focus listeners only keep the dialog reference and call getWindow on a later focus
	   // change.
	   roomNumber.setOnFocusChangeListener(new RoomDialogSoftInputFocusListener(guestNameDialog)); 

        guestNameDialog.show();
	}
}
