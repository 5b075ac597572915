/*
 * An EditText the user cannot type into. Tapping it opens a date picker dialog, and the chosen
 * date is written into its text as year, month and day joined by dashes, with month and day passed
 * through CommonUtil.PadLeft with width 2. getDate and setDate read and write that text directly,
 * with no parsing or checks.
 */
package com.android.electric.view;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.android.electric.R;
import com.android.electric.util.CommonUtil;

import java.util.Calendar;

public class DatePickerControl extends EditText
{
	
	private Context mContext = null ;
	/**
	 * This is taken once at construction and never updated, so the dialog always opens on the
	 * creation day, not on the last picked date.
	 */
	private Calendar calendar = null ;
	private DatePickerDialog.OnDateSetListener onDateSetListener = null ;

	public DatePickerControl(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		this.mContext = context ;
		
		this.calendar = Calendar.getInstance() ;
		this.initControl() ;
	}
	
	private void ShowDatePickerDialog(){
		
		
		DatePickerDialog dateDlg = new DatePickerDialog(mContext, 
				onDateSetListener, 
				this.calendar.get(Calendar.YEAR),
				this.calendar.get(Calendar.MONTH),
				this.calendar.get(Calendar.DAY_OF_MONTH))	 	;
		
		dateDlg.show() ;
		
	}
	
	@SuppressLint("NewApi")
	private void initControl(){
		
		this.setFocusable(false) ;
		
		// Sizes are given in dp and turned into pixels by the screen density. At density 2.0, for
		// example, the width is 200 px.
		this.setWidth((int) (100 * this.getScale()));
		this.setHeight((int) (35 * this.getScale()));
		
		

		this.setBackgroundResource(R.drawable.edit_style);
		
		this.setGravity(Gravity.CENTER) ;

		
		this.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				ShowDatePickerDialog() ;		
			}
		});
		

		
		this.onDateSetListener = new DatePickerDialog.OnDateSetListener()
		{
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				// monthOfYear starts at zero, so 1 is added first. A picked month index of 2 is
				// written as month 3.
				String strMonth = "" + (monthOfYear + 1) ;
				String sDay =  CommonUtil.PadLeft("" + dayOfMonth, 2);
				strMonth =  CommonUtil.PadLeft(strMonth, 2) ;
				
				setText((year + "-" + strMonth + "-" + sDay));
			}
		};
		
	}
	
	public String getDate(){
		
		return this.getText().toString();
	}
	
	public void setDate(String dateString){
		this.setText(dateString);
	}
	
    private float getScale(){
    	return this.mContext.getResources().getDisplayMetrics().density ;
    }
    
    
    
}
