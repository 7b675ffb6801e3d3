/*
 * Maps the integer font constants below to typefaces loaded from the app's asset folder under
 * Fonts/. Each setX method builds a new Typeface from one asset file on every call, and nothing is
 * cached here, so callers that reuse a face must keep their own reference. getFont sends a
 * constant to its matching loader and falls back to the platform default. setGroupFont applies one
 * typeface to a numbered run of TextViews, which it finds by resource name.
 */
package com.mivevik.dearcar.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

/**
 * Constants 1 to 21 have no gaps, and each one has exactly one case in getFont. Adding a font
 * needs a constant, a loader and a case.
 */
public class Fonts {
	public final static int DIGITAL_7 				= 1;
	public final static int HelveticaNeueLTStd_Bd	= 2;
	public final static int HelveticaNeueLTStd_Roman= 3;
	public final static int Eurose_Bold				= 4;
	public final static int calibri					= 5;
	public final static int calibri_bold			= 6;
	public final static int HelveticaNeueLTStd_Lt	= 7;
	public final static int Haettenschweiler		= 8;
	public final static int handsean				= 9;
	public final static int tahoma					= 10;
	public final static int DIGITAL_7_MONO			= 11;
	public final static int ANDY_BOLD				= 12;
	public final static int HelveticaLTStd_BOLD		= 13;

	public final static int OPENSANS_SEMIBOLD		= 14;
	public final static int OPENSANS_LIGHT			= 15;
	public final static int OPENSANS_REGULAR		= 16;
	public final static int OPENSANS_BOLD			= 17;

	public final static int MYRIAD_PRO_REGULAR		= 18;

	public final static int PROXIMA_NOVA_BOLD		= 19;
	public final static int PROXIMA_NOVA_A_BOLD		= 20;
	public final static int PROXIMA_NOVA_A_REGULAR	= 21;



	/**
	 * Some loaders read through context.getAssets() and others through getApplicationContext(),
	 * but both read the same packaged assets. A missing or unreadable path makes createFromAsset
	 * throw rather than return a fallback face.
	 */
	public static Typeface setDigital_7(Context context) {
		return Typeface.createFromAsset(context.getAssets(),"Fonts/digital_7.ttf");
	}

	public static Typeface setDigital_7_Mono(Context context) {
		// The asset name contains a space and parentheses, and it must match the file in assets
		// exactly, including case.
		return Typeface.createFromAsset(context.getAssets(),"Fonts/digital-7 (mono)_0.otf");

	}

	public static Typeface setCalibri(Context context){
		return Typeface.createFromAsset(context.getApplicationContext().getAssets(),"Fonts/calibri/calibri.ttf");
	}

	public static Typeface setCalibriBold(Context context){
		return Typeface.createFromAsset(context.getApplicationContext().getAssets(),"Fonts/calibri/calibrib.ttf");
	}

	/**
	 * This loader takes an Activity rather than a Context and has no constant, so getFont never
	 * returns this face; callers must use it directly.
	 */
	public static Typeface setArial(Activity activity){
		return Typeface.createFromAsset(activity.getApplicationContext().getAssets(),"Fonts/arial/arial.ttf");
	}

	public static Typeface setTahoma(Context context){
		return Typeface.createFromAsset(context.getApplicationContext().getAssets(),"Fonts/Tahoma/tahoma.ttf");
	}

	public static Typeface setEurose_Bold(Context context){
		return Typeface.createFromAsset(context.getApplicationContext().getAssets(),"Fonts/Eurose_Bold/Eurose_Bold.ttf");
	}

	public static Typeface setHelveticaLTStd_Bold(Context context){
		return Typeface.createFromAsset(context.getApplicationContext().getAssets(),"Fonts/HelveticaLTStd-Bold/HelveticaLTStd-Bold.ttf");
	}

	public static Typeface setHelveticaNeueLTStd_Roman(Context context){
		return Typeface.createFromAsset(context.getApplicationContext().getAssets(),"Fonts/HelveticaNeueLTStd-Roman/HelveticaNeueLTStd-Roman.otf");
	}

	public static Typeface setHelveticaNeueLTStd_Lt(Context context){
		return Typeface.createFromAsset(context.getApplicationContext().getAssets(),"Fonts/HelveticaNeueLTStd-Lt/HelveticaNeueLTStd-Lt.otf");
	}

	public static Typeface setHaettenschweiler(Context context){
		return Typeface.createFromAsset(context.getApplicationContext().getAssets(),"Fonts/Haettenschweiler/Haettenschweiler.ttf");
	}

	public static Typeface setMyriadPro(Context context){
		return Typeface.createFromAsset(context.getApplicationContext().getAssets(),"Fonts/MyriadPro/MyriadPro-Regular.otf");
	}

	public static Typeface sethandSean(Context context){
		return Typeface.createFromAsset(context.getApplicationContext().getAssets(),"Fonts/handsean/handsean.ttf");
	}

	public static final Typeface setAndyBold(Context context){
		return Typeface.createFromAsset(context.getApplicationContext().getAssets(),"Fonts/Andy/AndyBold RO.ttf");
	}

	public static final Typeface setHelveticaNeueLTStd_Bd(Context context){
		return Typeface.createFromAsset(context.getApplicationContext().getAssets(),"Fonts/HelveticaNeueLTStd-Bd/HelveticaNeueLTStd-Bd.otf");
	}


	public final static Typeface setOpenSansLight(final Context context){
		return Typeface.createFromAsset(context.getApplicationContext().getAssets(),"Fonts/OpenSans/OpenSans-Light.ttf");
	}

	public final static Typeface setOpenSansSemibold(final Context context){
		return Typeface.createFromAsset(context.getAssets(),"Fonts/OpenSans/OpenSans-Semibold.ttf");
	}

	public final static Typeface setOpenSansRegular(final Context context){
		return Typeface.createFromAsset(context.getAssets(),"Fonts/OpenSans/OpenSans-Regular.ttf");
	}

	public final static Typeface setOpenSansBold(final Context context){
		return Typeface.createFromAsset(context.getAssets(),"Fonts/OpenSans/OpenSans-Bold.ttf");
	}

	public final static Typeface setProximaNovaBold(final Context context){
		return Typeface.createFromAsset(context.getAssets(),"Fonts/Proxima/Proxima Nova Bold.otf");
	}

	public final static Typeface setProximaNovaABold(final Context context){
		return Typeface.createFromAsset(context.getAssets(),"Fonts/Proxima/Proxima Nova Alt Bold.otf");
	}
	public final static Typeface setProximaNovaARegular(final Context context){
		return Typeface.createFromAsset(context.getAssets(),"Fonts/Proxima/Proxima Nova Alt Regular.otf");
	}

	/**
	 * Applies the typeface to every TextView with id "textView" + n, for n from tv_id_min to tv_id_max.
	 */
	public static void setGroupFont(Context context,int tv_id_min,int tv_id_max,Typeface tf,View view)
	{
		// The loop advances tv_id_min itself, so a min greater than max does nothing. For min 2
		// and max 4 it looks up textView2, textView3 and textView4.
		for(;tv_id_min<=tv_id_max;tv_id_min++)
		{
			String tv_id="textView";
			tv_id+=Integer.toString(tv_id_min);

			// getIdentifier resolves the name at run time against this package's id resources and
			// gives 0 when no such id exists. findViewById then finds no view, and the null check
			// skips that number.
			View v=view.findViewById(
					context.getResources().getIdentifier(
							tv_id, "id", context.getPackageName()));

			// Any view found under such an id must be a TextView or a subclass of it, otherwise
			// the cast throws ClassCastException.
			if(v!=null)
				((TextView)v).setTypeface(tf);
		}
	}

	/**
	 * Returns the typeface for one of the font constants, or {@link Typeface#DEFAULT}.
	 */
	public static Typeface getFont(int font_id,Context context)
	{
		// Any other id, including 0 or a negative number, returns Typeface.DEFAULT.
		switch (font_id){
			// For example, font_id 11 matches DIGITAL_7_MONO and calls setDigital_7_Mono. Case
			// order has no effect because every case returns.
			case DIGITAL_7:
				return setDigital_7(context);
			case HelveticaNeueLTStd_Bd:
				return setHelveticaNeueLTStd_Bd(context);
			case HelveticaNeueLTStd_Roman:
				return setHelveticaNeueLTStd_Roman(context);
			case Eurose_Bold:
				return setEurose_Bold(context);
			case calibri:
				return setCalibri(context);
			case calibri_bold:
				return setCalibriBold(context);
			case HelveticaNeueLTStd_Lt:
				return setHelveticaNeueLTStd_Lt(context);
			case Haettenschweiler:
				return setHaettenschweiler(context);
			case handsean:
				return sethandSean(context);
			case tahoma:
				return setTahoma(context);
			case DIGITAL_7_MONO:
				return setDigital_7_Mono(context);
			case ANDY_BOLD:
				return setAndyBold(context);
			case HelveticaLTStd_BOLD:
				return setHelveticaLTStd_Bold(context);
			case OPENSANS_SEMIBOLD:
				return setOpenSansSemibold(context);
			case OPENSANS_LIGHT:
				return setOpenSansLight(context);
			case OPENSANS_REGULAR:
				return setOpenSansRegular(context);
			case OPENSANS_BOLD:
				return setOpenSansBold(context);
			case MYRIAD_PRO_REGULAR:
				return setMyriadPro(context);
			case PROXIMA_NOVA_BOLD:
				return setProximaNovaBold(context);
			case PROXIMA_NOVA_A_BOLD:
				return setProximaNovaABold(context);
			case PROXIMA_NOVA_A_REGULAR:
				return setProximaNovaARegular(context);
			default:
				return Typeface.DEFAULT;
		}
	}
}
