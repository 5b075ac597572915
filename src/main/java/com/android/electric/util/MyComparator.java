package com.android.electric.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

/**
 * Sorts maps by the text stored under compareField, parsed according to compareType. Every map must
 * hold that key with a value that parses. A missing key gives null, and the parse or compareTo
 * then throws. Ascending order needs ascOrDesc to be exactly "ASC", case-sensitive. Any other
 * value sorts descending.
 */
public class MyComparator implements Comparator<Map<String,String>>
{

	public static final int TYPE_INT = 0 ;


	public static final int TYPE_STRING = 1 ;


	public static final int TYPE_DATE = 2;


	public static final int TYPE_FLOAT = 3;

	private String compareField ;

	private String ascOrDesc ;
	private int compareType ;


	public MyComparator(String compareField, String ascOrDesc, int compareType)
	{
		super();
		this.ascOrDesc = ascOrDesc;
		this.compareField = compareField;
		this.compareType = compareType ;
	}


	@Override
	public int compare(Map<String,String> first, Map<String,String> second)
	{
		int result = -1 ;
		String firstValue = first.get(this.compareField);
		String secondValue = second.get(this.compareField);
		switch (this.compareType){
		case TYPE_INT :
			result = this.compareInt(firstValue, secondValue) ;
			break ;
		case TYPE_STRING :
			result = this.compareString(firstValue, secondValue) ;
			break ;
		case TYPE_DATE :
			result = this.compareDate(firstValue, secondValue) ;
			break ;
		case TYPE_FLOAT:
			result = this.compareFloat(firstValue, secondValue);
			break;
		}
		return result ;
	}


	private int compareString(String first, String second)
	{
		int result ;
		if (ascOrDesc.equals("ASC")){
			result = first.compareTo(second) ;
		} else {
			result = second.compareTo(first) ;
		}

		// String.compareTo can return any magnitude, so the result is clamped to -1, 0 or 1.
		return result > 0 ? 1 : result == 0 ? 0 : -1 ;
	}


	private int compareInt(String first, String second)
	{
		int result ;

		int firstNum = Integer.parseInt(first) ;
		int secondNum = Integer.parseInt(second) ;

		if (ascOrDesc.equals("ASC")){
			if (firstNum > secondNum){
				result = 1 ;
			} else if (firstNum < secondNum) {
				result = -1 ;
			} else {
				result = 0 ;
			}
		} else {
			if (secondNum > firstNum){
				result = 1 ;
			} else if (secondNum < firstNum) {
				result = -1 ;
			} else {
				result = 0 ;
			}
		}

		return result > 0 ? 1 : result == 0 ? 0 : -1 ;
	}
	
	/**
	 * 按浮点数比较
	 */
	private int compareFloat(String first, String second){
		int result ;

		float firstNum = Float.parseFloat(first) ;
		float secondNum = Float.parseFloat(second) ;

		if (ascOrDesc.equals("ASC")){
			if (firstNum > secondNum){
				result = 1 ;
			} else if (firstNum < secondNum) {
				result = -1 ;
			} else {
				result = 0 ;
			}
		} else {
			if (secondNum > firstNum){
				result = 1 ;
			} else if (secondNum < firstNum) {
				result = -1 ;
			} else {
				result = 0 ;
			}
		}

		return result > 0 ? 1 : result == 0 ? 0 : -1 ;
	}

	@SuppressLint("SimpleDateFormat")
	private int compareDate(String first, String second){

		// Each call gets its own instance because SimpleDateFormat keeps mutable parse state.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd") ;
		Date d1 = null ;
		Date d2 = null ;

		try
		{
			d1 = format.parse(first);
		}catch (ParseException e)
		{
			e.printStackTrace();
		}

		try
		{
			d2 = format.parse(second);
		}catch (ParseException e)
		{
			e.printStackTrace();
		}

		// "ASC" puts the earlier date first, any other value the later date first.
		// A failed parse leaves d1 or d2 null, and this line then throws.
		int result = d1.before(d2) ? -1 : d1.after(d2) ? 1 : 0 ;
		return ascOrDesc.equals("ASC") ? result : -result ;
	}

}
