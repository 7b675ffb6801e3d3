package com.mivevik.dearcar.custom;

import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.util.Log;

public class MyDecimalKeyListener extends DigitsKeyListener  {



	private static final boolean mSign    = true;

	private static final boolean mDecimal = true;


	@Override
	protected char[] getAcceptedChars()
	{
		Log.e("LODA","KeylistenerTest.getAcceptedChars()");
		return mAccepted;
	}


	/**
	 * The base filter keeps only characters from this set; anything else typed is dropped.
	 */
	private static final char[] mAccepted = new char[]
	{
			'0','1','2','3','4','5','6','7','8','9','-',',','a'
	};	
	
	
	

	
	public MyDecimalKeyListener()
	{
		super();
		Log.e("LODA","CREATE KeylistenerTest");
	}
	
	@Override
	public int getInputType()
	{
		Log.e("LODA","KeylistenerTest.getInputType()");
		return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
	}
	
	@Override
	public CharSequence filter(CharSequence source,int start,int end,
	                           Spanned dest,int dstart,int dend)
	{
		Log.e("LODA","enter KeylistenerTest.filter");
		// The replacement swaps one character for one, so start and end still index the same
		// range of the rewritten source.
		source = source.toString().replace(".",",");
		CharSequence kept = super.filter(source, start, end, dest, dstart, dend);
		// null means the base filter kept every character; the rewritten range then goes in.
		return kept != null ? kept : source.subSequence(start, end);

	}



}
