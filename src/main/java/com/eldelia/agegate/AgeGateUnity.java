package com.eldelia.agegate;

import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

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
	private FrameLayout _frameLayout 						= null;
	/**
	 * -1 means unset, and the gate view keeps its own default. -1 is also opaque white, so a
	 * setter given 1,1,1,1 produces it too.
	 */
	private int _headerTextColor 							= -1;
	private int _gradientTopColor 							= -1;
	private int _gradientBottomColor 						= -1;
	private int _dashColor 									= -1;
	private int _infoTextColor 								= -1;
	private int _borderColor 								= -1;
	private String _supportedFontMedium 					= "Quicksand-Medium.ttf";
	private String _supportedFontBold 						= "Quicksand-Bold.ttf";
	private boolean _removeInnerBorder 						= false;
	
	private int toColorInt(float red, float green, float blue, float alpha)
	{
		// Color.parseColor takes #AARRGGBB, so alpha goes first. For example, red 1, green 0.5,
		// blue 0, alpha 1 gives "#ffff8000". Inputs must lie in 0..1: a value like 1.2 rounds to
		// 306, which prints as three hex digits, and parseColor then throws.
		String rgbaString = String.format("#%02x%02x%02x%02x", Math.round(255.0f*alpha), Math.round(255.0f*red), Math.round(255.0f*green), Math.round(255.0f*blue));
		return Color.parseColor(rgbaString);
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
		// Unity passes a bare file name, and it is resolved under the fonts folder.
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
		// This is stored before the visibility check, so a repeated call still changes which
		// object receives OnGateClosed.
		_callBackObjectName = callBackObjectName;
		
		if (_frameLayout == null)
		{
    		// This is assigned on the calling thread, before the UI work runs, so a second
    		// showGate arriving before the post runs still sees non-null and is rejected.
    		_frameLayout = new FrameLayout(UnityPlayer.currentActivity);  
    		
			// View creation and adding to the activity must run on the UI thread, and Unity calls
			// in from its own thread.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
			{
		          public void run() 
		          {
			    		AgeGateView gateView = new AgeGateView(UnityPlayer.currentActivity, AgeGateUnity.INSTANCE, header, instruction, info);
			    	
						if (_headerTextColor != -1)
						{
							gateView.setHeaderTextColor(_headerTextColor);
						}
						
						if (_gradientTopColor != -1)
						{
							gateView.setGradientTopColor(_gradientTopColor);
						}
						
						if (_gradientBottomColor != -1)
						{
							gateView.setGradientBottomColor(_gradientBottomColor);
						}
						
						if (_dashColor != -1)
						{
							gateView.setDashColor(_dashColor);
						}
						
						if (_infoTextColor != -1)
						{
							gateView.setInfoTextColor(_infoTextColor);
						}
							
						if (_borderColor != -1)
						{
							gateView.setBorderColor(_borderColor);
						}
							
						gateView.setSupportedFontMedium(_supportedFontMedium);
						gateView.setSupportedFontMedium(_supportedFontBold);
						gateView.setRemoveInnerBorder(_removeInnerBorder);
						
						// init runs after every style setter, so the view is built with the final
						// style.
						gateView.init();
						
	    				// add to activity and show gate          	
			    		UnityPlayer.currentActivity.addContentView(_frameLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));         
			    		// The container is attached first, then the gate fills it. closeGate
			    		// removes the container as a whole.
			    		_frameLayout.addView(gateView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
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
        	// The message is sent at most once per showGate, because the name is cleared straight
        	// after. Later calls skip it.
        	UnityPlayer.UnitySendMessage(_callBackObjectName, "OnGateClosed", allowOnSuccess ? "success" : "fail");
    		_callBackObjectName = null;
        }
		
		// Removal is posted to the UI thread, so the callback can reach Unity before the view is
		// gone.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
	          public void run() 
	          {
	      		// Closing is a no-op when no gate is showing, which also covers repeated calls.
	      		if (_frameLayout != null)
	      		{
	      			FrameLayout rootViewGroup = (FrameLayout) _frameLayout.getParent();	
	      			rootViewGroup.removeView(_frameLayout);
		    		_frameLayout = null;
	      		}
	          }
		});
	}
}
