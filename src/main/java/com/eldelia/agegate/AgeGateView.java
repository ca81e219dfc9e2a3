/*
 * Shows a modal year-of-birth check: init inflates the layout, scales a card to the display
 * through the factor _mod, and fills it with a text panel (header, instructions, four entry slots,
 * info text) beside a 4x3 keypad of image buttons. Digit presses fill the slots left to right
 * through _currentTextViewIndex; the fourth digit triggers an age check that either calls
 * closeGate(true) on the AgeGate or counts a failure and wobbles the card. After the wobble, three
 * failures close the gate and fewer reset the slots. A touch outside the card, the close button
 * and the Back key all call closeGate(false). Colours, texts and fonts are read only while init
 * builds the views, so setters only affect views built by a later init call.
 */
package com.eldelia.agegate;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parent Gate View
 *
 */
class AgeGateView extends RelativeLayout {

	/**
	 * Fonts the gate can load from the app's assets; each constant holds an asset path that
	 * Typeface.createFromAsset receives in initTextboxes.
	 */
	public enum SupportedFonts {
		QUICKSAND("fonts/Quicksand-Medium.ttf"),
		QUICKSANDBOLD("fonts/Quicksand-Bold.ttf"),
		ARIAL("fonts/arial.ttf"),
		ARIBLK("fonts/ariblk.ttf");
				

		private String font;
		private SupportedFonts(String font) {
			this.font = font;
		}
		public final String getFont(){ return this.font; }


		/**
		 * Reverse index from asset path to constant, filled once when the enum class loads.
		 */
		private static final Map<String, SupportedFonts> lookup = new HashMap<String, SupportedFonts>();
		
		
		static { //populate the lookup
			for( SupportedFonts s : SupportedFonts.values() ) {
				lookup.put( s.getFont(), s );
			}
		}
		
		/**
		 * Looks up by asset path, not by constant name: "fonts/arial.ttf" returns ARIAL, while
		 * "ARIAL" or any unknown path returns null.
		 */
		public static SupportedFonts get(String font) {
			return lookup.get(font);
		}
	}//endpublic enum SupportedFonts 
	
	
	
	 private int _headerTextColor = 0xFF0B6383;
     private int _gradientTopColor = 0xFF22D5EA;
     private int _gradientBottomColor = 0xFF22D5EA;
     private int _dashColor = 0xFF22D5EA;
     /**
      * ARGB with alpha 0x80, so the dimmed backdrop behind the card is half transparent.
      */
     private int _backgroundColor =  0x80000000;
     private int _infoTextColor =  0xFF6F909C;
     private int _borderColor = Color.WHITE;
     private int _textShadowColor = 0xFFD0E2E8;
     private String _headerText = "Are you a grown-up?";
     private String _instructionText = "Please enter your year of birth.";
     private String _infoText = "This information is not stored.\nIt is used for age verification only.";
     private SupportedFonts _supportedFontMedium = SupportedFonts.QUICKSAND;
     private SupportedFonts _supportedFontBold = SupportedFonts.QUICKSANDBOLD;
     private boolean _removeInnerBorder = false; // hide inner border if true
	 
	//Config values
	private static final int MAX_FAILED_ATTEMPTS = 3;
	
	
	//Members
	private int _numFailedAttempts = 0;
	/**
	 * Pixels per design unit; the card is laid out in a 900-unit-tall design space and every size
	 * below is a design value times _mod.
	 */
	private float _mod = 1.0f;
	private int _containerWidth = 0;
	private int _containerHeight = 0;
	private int _deviceWidth = 0;
	private int _deviceHeight = 0;
	/**
	 * The four year-digit slots, added in order by initTextboxes; their order is the digit order
	 * of the entered year.
	 */
	private List<TextView> _entryTextViews = new ArrayList<TextView>();
	/**
	 * Index of the next slot to fill, from 0 to the slot count; when it equals the slot count,
	 * every key handler ignores presses until the slots are reset.
	 */
	private int _currentTextViewIndex = 0;
	/**
	 * Receives closeGate(true) on a passed check and closeGate(false) on every other exit; when
	 * null, those exits do nothing.
	 */
	private AgeGate _instance = null;
	//end Members
	
	
	/* Constructors
	================================================================================================
	*/
	public AgeGateView(Context context, AttributeSet attrs) {
		// The layout-inflation constructors build no views and leave _instance null.
		super(context, attrs);
	}
	
	public AgeGateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public AgeGateView(Context context, AgeGate parent) {
		super(context);
		// init runs before _instance is set, which is fine because _instance is only read later,
		// inside listeners.
		this.init();
		this._instance = parent;
	}

	public AgeGateView(Context context, AgeGate parent, String headerText, String instructionText, String infoText) {
		// Builds nothing; init must be called afterwards, and custom texts must be set here
		// because init reads them.
		super(context);
		this._headerText = headerText;
		this._instructionText = instructionText;
		this._infoText = infoText;
		this._instance = parent;
	}


	//Setters
    public void setHeaderTextColor(int color){ this._headerTextColor = color;}
    public void setGradientTopColor(int color){ this._gradientTopColor = color;}
    public void setGradientBottomColor(int color){ this._gradientBottomColor = color;}
    public void setDashColor(int color){ this._dashColor = color;}
    public void setInfoTextColor(int color){ this._infoTextColor = color;}
    public void setBorderColor(int color){ this._borderColor = color;}

    /**
     * Takes an asset path such as "fonts/arial.ttf"; see SupportedFonts.get for how the path maps
     * to a constant.
     */
    public void setSupportedFontMedium(String font){ this._supportedFontMedium = SupportedFonts.get(font);}
    public void setSupportedFontBold(String font){ this._supportedFontBold = SupportedFonts.get(font);}
    public void setRemoveInnerBorder(boolean removeInnerBorder){ this._removeInnerBorder = removeInnerBorder;}


    //Methods
	/**
	 * Init 
	 */
	public void init()
	{
		this.inflate(getContext(), R.layout.gate_view, this);
		

		/* Determine device dimensions
		================================================== */
	    DisplayMetrics metrics = new DisplayMetrics();
	    // The context must be an Activity, otherwise this cast throws ClassCastException.
	    Activity activity = (Activity) getContext();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		_deviceWidth = metrics.widthPixels;
		_deviceHeight = metrics.heightPixels;
		//end Determine device dimensions 

		
		/* Determine mod, based on device's ratio
		================================================== */
		boolean modLandscape = false;
		// 1.644 is the card's width-to-height ratio; a screen wider than that is limited by its
		// height, any other by its width.
		if((float) _deviceWidth / _deviceHeight > 1.644f) modLandscape = true;
		
		if(modLandscape){ //landscape mode
			// Landscape: the card takes 80% of the display height; on a 2400x1080 display _mod =
			// 864/900 = 0.96.
			_mod = 0.80f * _deviceHeight;
			_mod = _mod / 900f;
		}
		else { //portrait mode 
			// Portrait: the card takes 70% of the display width and the height follows from the
			// ratio; for 1080 px width, 756/1.644/900 gives _mod ≈ 0.511.
			_mod = 0.70f * _deviceWidth;
			_mod = _mod / 1.644f;
			_mod = _mod / 900f;
		}
		//end Determine mod, based on device's ratio 

		

		/* CONTAINER VIEW
		================================================== */
		_containerHeight = (int) (900 * _mod);
		// With _mod ≈ 0.511 the card is 459 px tall and (int)(459*1.644) = 754 px wide, which is
		// about 70% of 1080.
		_containerWidth = (int) (_containerHeight * 1.644f);
		
		
		FrameLayout bg = findViewById(R.id.gate_background);
		// If the inflated layout lacks the backdrop or frame, init stops here and the card stays
		// unbuilt.
		if(bg == null) return;
		
		//Init background
		this.initBackground(bg);
		
		
		
		FrameLayout containerFrame = findViewById(R.id.gate_container_frame);
		if(containerFrame == null) return;

		
		float cornerRadius 	= 32 * _mod;
		int cornerStroke 	= (int) (15 * _mod);
		
		
		// The text panel gets 54% of the card width and the keypad the rest; for 754 px that is
		// 407 and 347.
		int textBoxesWidth = (int) (_containerWidth * 0.54f);
		int buttonsWidth = _containerWidth - textBoxesWidth;
	
		LinearLayout containerView = this.initContainer(_containerWidth, _containerHeight, cornerRadius, cornerStroke, textBoxesWidth, buttonsWidth);
		if(containerView == null) return;
		
		
		/* Textboxes
		================================================== */
		LinearLayout textView = this.initTextboxes(textBoxesWidth, _containerHeight, _mod);
		// The text panel is added before the keypad, so in the horizontal container it sits on the
		// left.
		if(textView != null) containerView.addView(textView);
		/* end Textboxes */
		
		
		/* Number Buttons
		================================================== */
		LinearLayout buttonContainer = this.initButtons(buttonsWidth, _containerHeight, _mod);
		if(buttonContainer != null) containerView.addView(buttonContainer);
		/* end Number Buttons */
		
		/* Close Button
		================================================== */
		this.initCloseButton();
		
		
	}//end Init
	
	

	/**
	 * Init background view; a touch outside the gate closes it
	 */
	private void initBackground(FrameLayout bg)
	{
		if(bg == null) return;
		bg.setBackgroundColor(_backgroundColor);
		// Only ACTION_DOWN is handled; consuming it keeps later events of the same gesture on the
		// backdrop.
		bg.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if( event.getAction() == MotionEvent.ACTION_DOWN )
				{
					LinearLayout parentGate = findViewById(R.id.gate_container);
				    Rect outRect = new Rect(); 
				    parentGate.getLocalVisibleRect(outRect);
				    parentGate.getGlobalVisibleRect(outRect);
				    // The rectangle is in window coordinates, so the touch is moved there too.
				    int[] location = new int[2];
				    v.getLocationInWindow(location);
				    // Only a press outside the card's visible bounds closes the gate; a press on
				    // the card is still consumed and does nothing.
				    if(!outRect.contains((int)event.getX() + location[0], (int)event.getY() + location[1])) {
				    	if(_instance != null)_instance.closeGate(false);
				    }
					return true;
				}
				return false;
			}//end onTouch() 
		}); 
	}//end initBackground() 
	


	/**
	 * Init container view
	 */
	private LinearLayout initContainer(int containerWidth, int containerHeight, float cornerRadius, int cornerStroke, int textBoxesWidth, int buttonsWidth)
	{				
		LinearLayout containerView = findViewById(R.id.gate_container);
		// The card's fixed pixel size from init replaces any size given in the layout XML, and the
		// card is centered in its frame.
		FrameLayout.LayoutParams containerLP = new FrameLayout.LayoutParams(containerWidth, containerHeight);
		containerLP.gravity = Gravity.CENTER;
		containerView.setLayoutParams(containerLP);

		
		GradientDrawable edgeBorder = new GradientDrawable();
	    edgeBorder.setColor(Color.WHITE);
	    // Radii are listed as x,y pairs from top-left clockwise, so this white half rounds only
	    // its left corners; the gradient below rounds only its right corners, and together they
	    // form one rounded card.
	    edgeBorder.setCornerRadii(new float[] { cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius });
	 
		GradientDrawable bgGradient = new GradientDrawable();
	    bgGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	    bgGradient.setColors(new int[] { _gradientTopColor, _gradientBottomColor });
	    bgGradient.setCornerRadii(new float[] { 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0 });
	    
	    //Main border stroke
	    GradientDrawable innerBorder = new GradientDrawable();
	    innerBorder.setColor(Color.TRANSPARENT);
	    innerBorder.setCornerRadius(0.5f * cornerRadius);
	    innerBorder.setStroke(cornerStroke, _borderColor);
	    // Layers are drawn in array order, so the borders are painted over the white and gradient
	    // fills.
	    if(!this._removeInnerBorder){
		    GradientDrawable bgBorder = new GradientDrawable();
		    bgBorder.setColor(Color.TRANSPARENT);
		    bgBorder.setCornerRadius(cornerRadius);
		    // A half-transparent halo twice as wide as the main stroke, drawn beneath innerBorder.
		    bgBorder.setStroke(cornerStroke * 2, 0x80D0E2E8);
		    Drawable[] layers = new Drawable[] { edgeBorder, bgGradient, bgBorder, innerBorder };
		    
		    
		    LayerDrawable bgLayerList = new LayerDrawable(layers); 
		    // Inset on the right by the keypad width, the white layer covers only the text panel.
		    bgLayerList.setLayerInset(0, 0, 0, buttonsWidth, 0);
		    // Inset on the left by the text-panel width, the gradient covers only the keypad,
		    // pulled in 2 px on the right and bottom.
		    bgLayerList.setLayerInset(1, textBoxesWidth, 0, 2, 2);
	
		    containerView.setBackground(bgLayerList);
	    }
	    else {
	    	// Same layering without the halo; the insets refer to the first two layers, so they
	    	// stay valid.
	    	Drawable[] layers = new Drawable[] { edgeBorder, bgGradient, innerBorder };
	    	LayerDrawable bgLayerList = new LayerDrawable(layers);
	    	bgLayerList.setLayerInset(0, 0, 0, buttonsWidth, 0);
		    bgLayerList.setLayerInset(1, textBoxesWidth, 0, 2, 2);
		    containerView.setBackground(bgLayerList);
	    }

	    
		return containerView;
	}//end initContainer() 
	


	/**
	 * Init text container
	 */
	private LinearLayout initTextboxes(int textBoxesWidth, int containerHeight, float mod)
	{ 
		// Both typefaces are loaded from assets on each call; the medium face is used for
		// instructions and info, the bold face for header and digits.
		Typeface typefaceBold = Typeface.createFromAsset(getContext().getAssets(), this._supportedFontBold.getFont());
		Typeface typefaceMedium = Typeface.createFromAsset(getContext().getAssets(), this._supportedFontMedium.getFont());
		LinearLayout textContainer = new LinearLayout(getContext());

		LinearLayout.LayoutParams textContainerParams = new LinearLayout.LayoutParams(textBoxesWidth, containerHeight);
		textContainerParams.gravity = Gravity.CENTER_HORIZONTAL;
		textContainer.setLayoutParams(textContainerParams); 

		textContainer.setOrientation(LinearLayout.VERTICAL);
		textContainer.setBaselineAligned(false);

		// Only left and top padding; the texts get their right margin by being 58 design units
		// narrower than the panel.
		textContainer.setPadding((int)(40 * _mod), (int)(90 * _mod), 0, 0);
		
		
		
		TextView header = this.initTextboxWithText(this._headerText, textBoxesWidth - (int)(58 * _mod), LinearLayout.VERTICAL, _headerTextColor, 72 * _mod, Gravity.CENTER, typefaceBold);
		// Measured now so that its height is known before the entry row's height is computed.
		header.measure(MeasureSpec.makeMeasureSpec(textBoxesWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		
		
		/* INSTRUCTIONS TEXTBOX
		================================================== */
		TextView instructions = this.initTextboxWithText(this._instructionText, textBoxesWidth - (int)(58 * _mod), LinearLayout.VERTICAL, _headerTextColor, 42 * _mod, Gravity.CENTER, typefaceMedium); 
		instructions.measure(MeasureSpec.makeMeasureSpec(textBoxesWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		
		
		
		/* INFO TEXTBOX
		================================================== */
		TextView infoText = this.initTextboxWithText(this._infoText, textBoxesWidth - (int)(58 * _mod), 2, _infoTextColor, 30 * _mod, Gravity.CENTER, typefaceMedium); 
		infoText.measure(MeasureSpec.makeMeasureSpec(textBoxesWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		
		
		/* ENTRY TEXTBOXES
		================================================== */
		int entryTextWidth = textBoxesWidth / 6;
		// The entry row gets whatever height remains after the three texts and 180 design units of
		// vertical space are taken from the card height.
		int entryTextHeight = (int) (containerHeight - header.getMeasuredHeight() - instructions.getMeasuredHeight() - infoText.getMeasuredHeight() - (180 * _mod));
		
		LinearLayout entryContainer = new LinearLayout(getContext());
		LinearLayout.LayoutParams entryContainerParams = new LinearLayout.LayoutParams(textBoxesWidth, entryTextHeight);
		entryContainerParams.gravity = Gravity.CENTER;
		entryContainer.setLayoutParams(entryContainerParams); 
		entryContainer.setOrientation(LinearLayout.HORIZONTAL);
		entryContainer.setGravity(Gravity.CENTER);
		
		// Exactly four slots, one per digit of a year; each starts as the same dash placeholder
		// that resetEntry restores, drawn in the dash colour.
		for(int i = 0; i < 4; i++){
			TextView text = this.initTextboxWithText("\u2013", entryTextWidth, LinearLayout.VERTICAL, _dashColor, 177 * _mod, Gravity.CENTER, typefaceBold);
			entryContainer.addView(text);
			_entryTextViews.add(text);
		}
		
		
		
		// The order of addView sets the vertical order: header, instructions, entry row, then info
		// text.
		textContainer.addView(header);
		textContainer.addView(instructions);
		textContainer.addView(entryContainer);
		textContainer.addView(infoText);
		
		
		return textContainer;
	}//end initTextboxes() 
	


	/**
	 * Init text box
	 */
	private TextView initTextboxWithText(String text, int width, int layoutParam, int textColor, float textSize, int gravity, Typeface typeface)
	{
		TextView textbox  = new TextView(getContext());
		
		// Width is fixed and height wraps the text; gravity positions the box within its vertical
		// parent.
		LinearLayout.LayoutParams textboxParams = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
		textboxParams.gravity = gravity;
		
		textbox.setLayoutParams(textboxParams); 
		textbox.setText(text);
		textbox.setTextColor(textColor);
		textbox.setPadding(0, 0, 0, 0);
		if(typeface != null) textbox.setTypeface(typeface);
	    // The size is given in raw pixels, so text scales with _mod rather than with screen
	    // density.
	    textbox.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize); 
		
	    return textbox;
	}//end initTextboxWithText() 

	

	/**
	 * Init buttons
	 */
	private LinearLayout initButtons(int rightContainerWidth, int containerHeight, float mod)
	{
		// Right padding is 20 design units larger than left; with _mod ≈ 0.511 they are 12 and 22
		// px.
		int padding = (int) (24 * mod);
		int padding2 = padding + (int)(20 * mod);
		
		LinearLayout buttonsContainer = new LinearLayout(getContext());
		LinearLayout.LayoutParams buttonsContainerParams = new LinearLayout.LayoutParams(rightContainerWidth, LayoutParams.WRAP_CONTENT);
		buttonsContainerParams.gravity = Gravity.CENTER;
		buttonsContainer.setLayoutParams(buttonsContainerParams); 
		buttonsContainer.setOrientation(LinearLayout.VERTICAL);
		buttonsContainer.setPadding(padding, 0, padding2, 0);
		
		
		//Button sizes
		int buttonAreaWidth = rightContainerWidth - padding - padding2; //subtract left and right paddings
		int margin = (int) (18 * mod);
		margin = margin / 2;
		// Worked for a 347 px keypad with _mod ≈ 0.511: area 347-12-22 = 313, cell 313/3 = 104,
		// innerPadding (int)24.5/2 = 12, button 104-24 = 80 px square, row margins (int)9.2/2 = 4
		// px.
		int singleBoxWidth = buttonAreaWidth / 3;
		
		int innerPadding = (int) (48 * mod);
		innerPadding = innerPadding / 2;
		int buttonSize = singleBoxWidth - (innerPadding * 2);
		
		// These parameter objects are shared by every row, frame and button built below.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonAreaWidth, buttonSize);
		layoutParams.topMargin = margin;
		layoutParams.bottomMargin = margin;
		
		
		FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
		buttonParams.gravity = Gravity.CENTER;
		
		
		LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(singleBoxWidth, buttonSize);
		frameParams.gravity = Gravity.CENTER;

		
		
		for(int i = 0; i < 4; i++){
			LinearLayout buttonRow = new LinearLayout(getContext());
			buttonRow.setLayoutParams(layoutParams); 
			buttonRow.setOrientation(LinearLayout.HORIZONTAL);
			
			for(int j = 0; j < 3; j++){
				
				int buttonValue = 0;
				// Numbers cells 1 to 12 row by row: 1-9 are digits, 10 stays blank, 11 is zero and
				// 12 is delete.
				int buttonNum = (i * 3) + j + 1;
				
				FrameLayout frame = new FrameLayout(getContext());
				frame.setLayoutParams(frameParams); 
				
				// Pressed-state image placed under the button in the same frame, hidden until a
				// press animates it.
				final ImageView buttonBack = new ImageView(getContext());
				buttonBack.setScaleType(ImageView.ScaleType.FIT_CENTER);
				buttonBack.setLayoutParams(buttonParams);
				buttonBack.setVisibility(View.INVISIBLE);
				
				
				final ImageButton gateButton = new ImageButton(getContext());
				gateButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
				gateButton.setBackgroundColor(Color.TRANSPARENT);
				gateButton.setLayoutParams(buttonParams);
				gateButton.setPadding(0, 0, 0, 0);

				
				String pkgName = this.getContext().getPackageName();
				Resources res = getResources();
		        // Without resources no keypad is built and the caller skips adding it.
		        if (res == null)
		            return null;
		        
		        int resIdUp = -1;
				int resIdDown = -1;
		        if(buttonNum > 0 && buttonNum < 10)
				{
					// Only cells 1-9 set buttonValue, so cell 11 keeps 0 and enters the digit
					// zero.
					buttonValue = buttonNum;
					resIdUp = res.getIdentifier("btn_" + buttonNum + "up", "drawable", pkgName);
					resIdDown = res.getIdentifier("btn_" + buttonNum + "down", "drawable", pkgName);
				}
				else if(buttonNum == 11)
				{
					resIdUp = res.getIdentifier("btn_0up", "drawable", pkgName);
					resIdDown = res.getIdentifier("btn_0down", "drawable", pkgName);
				}
				else if(buttonNum == 12)
					{
		            resIdUp = res.getIdentifier("btn_deleteup", "drawable", pkgName);
		            resIdDown = res.getIdentifier("btn_deletedown", "drawable", pkgName);
				}
			        
		        // A cell with no matched identifier (cell 10) gets no images and, below, no
		        // listener, leaving an empty square.
		        if(resIdUp != -1) gateButton.setImageDrawable(res.getDrawable(resIdUp));
		        if(resIdDown != -1) buttonBack.setImageDrawable(res.getDrawable(resIdDown));

				
				// Cells 1-9 and 11 enter digits; cell 10 matches neither branch and stays inert.
				if(buttonNum < 10 || buttonNum == 11){
					final int finalValue = buttonValue;
					gateButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View firstView) {
							Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.image_button_fade);
							fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
							    // The pressed image shows for the length of the fade and is hidden
							    // again when it ends.
							    public void onAnimationEnd(Animation animation) { buttonBack.setVisibility(View.INVISIBLE);  }
							    public void onAnimationRepeat(Animation animation) {}
							    public void onAnimationStart(Animation animation) { buttonBack.setVisibility(View.VISIBLE); }
							});
							buttonBack.startAnimation(fadeOutAnimation);


                            // While all slots are full, during the wobble or after success,
                            // further presses only animate.
                            if(_currentTextViewIndex < 0 || _currentTextViewIndex >= _entryTextViews.size()) return;

							TextView text = _entryTextViews.get(_currentTextViewIndex);
							if(text != null){
								text.setText(String.valueOf(finalValue));
								text.setTextColor(_headerTextColor);
				                text.setShadowLayer(3 * _mod, 0, 3 * _mod, _textShadowColor);
							}
				
							// Advancing past the last slot triggers the check; the index stays at
							// the slot count until resetAllEntries sets it back to 0.
							_currentTextViewIndex++;
							if(_currentTextViewIndex >= _entryTextViews.size()){
								
								String yearGuess = "";
								for( TextView entry : _entryTextViews ){
									yearGuess = yearGuess.concat(entry.getText().toString());
								}
								// The slot texts are joined in order, so slots "1","9","9","0"
								// give the year 1990.
								int year = Integer.valueOf(yearGuess);
								
								int age = Calendar.getInstance().get(Calendar.YEAR) - year; 
								// Ages 17 through 99 pass; a year 16 below the current year gives
								// age 16 and fails, and one 17 below passes.
								if(age > 99 || age < 17){
									// The failure count is not cleared by resetAllEntries, so
									// failures add up across rounds.
									_numFailedAttempts++;

									//Animate popup element
									wobbleLayout();
								}
							    else {//success:
									if(_instance != null)_instance.closeGate(true);
								}
							}
						}//end onClick() 
					});//end setOnClickListener
				}
				else if(buttonNum == 12){
					gateButton.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							// Nothing to delete at index 0; when all slots are full, delete is
							// also ignored, which keeps a finished entry from changing while it is
							// checked.
							if(_currentTextViewIndex <= 0 || _currentTextViewIndex >= _entryTextViews.size()) return;
					
							_currentTextViewIndex--;
							// Clears the most recently filled slot, the one just before the new
							// index.
							resetEntry(_entryTextViews.get(_currentTextViewIndex));
							if(_currentTextViewIndex < 0) _currentTextViewIndex = 0;
						}
					});
				}
				
				frame.addView(buttonBack);
				frame.addView(gateButton);
				buttonRow.addView(frame);
			}//end for
			buttonsContainer.addView(buttonRow);
		}//end for
		
		return buttonsContainer;
	}//end initButtons() 



	/**
	 * Reset entry
	 */
	private void resetEntry(TextView entryText)
	{
		if(entryText != null){
			entryText.setText("\u2013");
			entryText.setTextColor(_dashColor);
			// A zero radius removes the shadow that a digit press added.
			entryText.setShadowLayer(0, 0, 0, Color.WHITE);
		}
	}//end resetEntry() 
	

	/**
	 * Reset all entries
	 */
	private void resetAllEntries()
	{
		for( TextView entry : _entryTextViews ){
			this.resetEntry(entry);
		}
		// Rewinding to 0 lets digit presses fill the slots again from the first one.
		_currentTextViewIndex = 0;
	}//en resetAllEntries() 




	
	/**
	 * Init close button
	 */
	private void initCloseButton()
	{
		ImageButton closeBtn = findViewById(R.id.button_close);
		if(closeBtn == null) return;

		LinearLayout gateContainer = findViewById(R.id.gate_container);
		if(gateContainer != null) {
			// Measures with both specs unspecified (0) so that a width is available before layout
			// has run.
			gateContainer.measure(0, 0);
			int width = gateContainer.getMeasuredWidth();
			// The close button is 4.5% of the measured card width; for 754 px it is 33 px.
			int btnSize = (int)(width * 0.045f);
			
			closeBtn.getLayoutParams().height = btnSize;
			closeBtn.getLayoutParams().width = btnSize;

			FrameLayout gateFrame = findViewById(R.id.gate_container_frame);
			int framePadding = btnSize / 2;
			// Pads the frame by half a button on every side, leaving room for the close button at
			// the card's edge.
			gateFrame.setPadding(framePadding, framePadding, framePadding, framePadding);
			
			closeBtn.setPadding(0, -framePadding, -framePadding, 0);
		}
		
		
		closeBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(_instance != null)_instance.closeGate(false);
			}
		});
	}//end initCloseButton() 

	

	/**
	 * Wobble layout
	 */
	private void wobbleLayout()
	{
		// The whole frame, close button included, bounces on a failed check.
		FrameLayout l = findViewById(R.id.gate_container_frame);
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.parent_gate_bounce);
		
		anim.setAnimationListener(new Animation.AnimationListener() {
		    // Acts only when the bounce ends, so the wrong digits stay visible during the
		    // animation.
		    public void onAnimationEnd(Animation animation)
		    {
		    	//Check num failed attempts
		    	if(_numFailedAttempts >= MAX_FAILED_ATTEMPTS){
		    		// The third failed check ends the gate with a negative result instead of
		    		// resetting.
		    		if(_instance != null)_instance.closeGate(false);
		    	}
		    	else {
		    		//Reset the entries array, start over
		    		resetAllEntries();
		    	}
		    }

		    public void onAnimationRepeat(Animation animation) {}

		    public void onAnimationStart(Animation animation) {}
		});

		l.startAnimation(anim);
	}//end wobbleLayout() 


	// handle Back button 
	//==========================================================================
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is consumed and reported as a failed gate, so it never reaches the default
	    // handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	if(_instance != null)_instance.closeGate(false);
	       return true;
	    } else {
	       // Every other key gets the default RelativeLayout handling.
	       return super.onKeyDown(keyCode, event);
	    }
	}



}//end
