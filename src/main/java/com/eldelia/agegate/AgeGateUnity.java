/*
 * Bridges a Unity game to an on-screen age gate. Style setters store colors, font paths and a
 * border flag in the single enum instance. showGate builds the gate view on the UI thread from
 * those stored values and lays it over the activity. closeGate reports the outcome to a named
 * Unity object and removes the view. While _frameLayout is non-null a gate counts as open, and a
 * second showGate only logs a warning.
 */
package com.eldelia.agegate;

import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

/**
 * A single-element enum gives one shared instance, which is also handed to the gate view as the
 * AgeGate that receives closeGate.
 */
public enum AgeGateUnity implements AgeGate 
{
	INSTANCE;
	
	public static AgeGateUnity getInstance() 
	{ 
		return INSTANCE;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Style Properties
	//
	////////////////////////////////////////////////////////////////////////////////////////////

	private static String _callBackObjectName 				= null;
	/**
	 * Set by showGate and cleared by closeGate; it is both the open-gate guard and the container
	 * that closeGate removes.
	 */
	private FrameLayout _frameLayout 						= null;
	/**
	 * null means unset, and the gate view keeps its own default.
	 */
	private Integer _headerTextColor 						= null;
	private Integer _gradientTopColor 						= null;
	private Integer _gradientBottomColor 					= null;
	private Integer _dashColor 								= null;
	private Integer _infoTextColor 							= null;
	private Integer _borderColor 							= null;
	/**
	 * The defaults already carry the fonts/ prefix that the two font setters add to names passed
	 * in.
	 */
	private String _supportedFontMedium 					= "fonts/Quicksand-Medium.ttf";
	private String _supportedFontBold 						= "fonts/Quicksand-Bold.ttf";
	private boolean _removeInnerBorder 						= false;
	
	private int toColorInt(float red, float green, float blue, float alpha)
	{
		// Alpha comes first to form #AARRGGBB, e.g. red 1, green 0.5, blue 0, alpha 1 rounds to
		// 255, 128, 0, 255 and gives "#ffff8000". Components are expected in 0..1; outside that
		// range the text is not eight hex digits and parseColor throws.
		String argbString = String.format("#%02x%02x%02x%02x", Math.round(255.0f*alpha), Math.round(255.0f*red), Math.round(255.0f*green), Math.round(255.0f*blue));
		return Color.parseColor(argbString);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Style methods
	//
	////////////////////////////////////////////////////////////////////////////////////////////
	
	public void setHeaderTextColor(float red, float green, float blue, float alpha)
	{	
		_headerTextColor = toColorInt(red, green, blue, alpha);
	}

	public void setGradientTopColor(float red, float green, float blue, float alpha)
	{
		_gradientTopColor = toColorInt(red, green, blue, alpha);
	}
	
	public void setGradientBottomColor(float red, float green, float blue, float alpha)
	{
		_gradientBottomColor = toColorInt(red, green, blue, alpha);
	}

	public void setDashColor(float red, float green, float blue, float alpha)
	{
		_dashColor = toColorInt(red, green, blue, alpha);
	}

	public void setInfoTextColor(float red, float green, float blue, float alpha)
	{
		_infoTextColor = toColorInt(red, green, blue, alpha);
	}

	public void setBorderColor(float red, float green, float blue, float alpha)
	{
		_borderColor = toColorInt(red, green, blue, alpha);
	}

	public void setSupportedFontMedium(String assetPath)
	{
		_supportedFontMedium = "fonts/" +  assetPath; // Make android style font file path
	}
	
	public void setSupportedFontBold(String assetPath)
	{
		_supportedFontBold = "fonts/" +  assetPath;	// Make android style font file path
	}
	
	public void setRemoveInnerBorder(boolean removeInnerBorder) 
	{
		_removeInnerBorder = removeInnerBorder;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Start and Stop for Unity
	//
	////////////////////////////////////////////////////////////////////////////////////////////
	
	public void showGate(final String callBackObjectName, final String header, final String instruction, final String info)
	{
		// Stored before the open check, so a repeated call while a gate is shown still changes
		// which object gets OnGateClosed.
		_callBackObjectName = callBackObjectName;
		
		if (_frameLayout == null)
		{
    		// Created and stored on the calling thread, so a second showGate sees a non-null field
    		// even before the UI runnable has run.
    		final FrameLayout frameLayout = _frameLayout = new FrameLayout(UnityPlayer.currentActivity);  
    		
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
			{
		          public void run() 
		          {
			    		// Style fields are read here on the UI thread, so setters called after
			    		// showGate but before this runs still take effect.
			    		AgeGateView gateView = new AgeGateView(UnityPlayer.currentActivity, AgeGateUnity.INSTANCE, header, instruction, info);
			    	
						if (_headerTextColor != null)
						{
							gateView.setHeaderTextColor(_headerTextColor);
						}
						
						if (_gradientTopColor != null)
						{
							gateView.setGradientTopColor(_gradientTopColor);
						}
						
						if (_gradientBottomColor != null)
						{
							gateView.setGradientBottomColor(_gradientBottomColor);
						}
						
						if (_dashColor != null)
						{
							gateView.setDashColor(_dashColor);
						}
						
						if (_infoTextColor != null)
						{
							gateView.setInfoTextColor(_infoTextColor);
						}
							
						if (_borderColor != null)
						{
							gateView.setBorderColor(_borderColor);
						}
							
						gateView.setSupportedFontMedium(_supportedFontMedium);
						gateView.setSupportedFontBold(_supportedFontBold);
						gateView.setRemoveInnerBorder(_removeInnerBorder);
						
						gateView.init();
						
	    				// add to activity and show gate          	
			    		UnityPlayer.currentActivity.addContentView(frameLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));         
			    		// The container is attached to the activity before the gate is added into
			    		// it; both fill the parent.
			    		frameLayout.addView(gateView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			    		// The gate takes focus so that Back reaches its onKeyDown.
			    		gateView.setFocusableInTouchMode(true);
			    		gateView.requestFocus();
		          }
			});
		}
		else
		{
			Log.w("AgeGateUnity", "showGate called when gate already visible!");
		}
	}
	
	@Override
	public void closeGate(boolean allowOnSuccess)
	{      
		// send age gate closed unity message          		
        if (_callBackObjectName != null)
        {
        	// The result goes out as the string "success" or "fail". Clearing the name means a
        	// second closeGate sends no further message.
        	UnityPlayer.UnitySendMessage(_callBackObjectName, "OnGateClosed", allowOnSuccess ? "success" : "fail");
    		_callBackObjectName = null;
        }
		
		// Removal is posted to the UI thread, so the callback can reach Unity before the view is
		// gone. The field is cleared at once, so a showGate straight after is not rejected.
		final FrameLayout frameLayout = _frameLayout;
		_frameLayout = null;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
	          public void run() 
	          {
	      		// This is null when closeGate runs with no gate open, and the runnable then does
	      		// nothing.
	      		if (frameLayout != null)
	      		{
	      			// The parent is the view that addContentView attached the container to in
	      			// showGate.
	      			FrameLayout rootViewGroup = (FrameLayout) frameLayout.getParent();	
	      			rootViewGroup.removeView(frameLayout);
	      		}
	          }
		});
	}
}
