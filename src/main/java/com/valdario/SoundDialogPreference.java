/*
 * Lets the user pick one sound from a dialog of radio buttons and hear it before saving. Each bind
 * reads the stored tag and volume, builds one button per entry of UIApplication.soundResources,
 * checks the button whose tag matches the stored one and looks up its raw resource id. A click
 * makes that tag current and restarts a one-shot preview at the stored volume. Closing saves the
 * tag under "optionSound" only for a confirmed choice the change listener accepts, and releases
 * any preview player.
 */
package com.valdario;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.Christmas.Songs.Live.Wallpaper.R;

public class SoundDialogPreference extends DialogPreference {

	



	
	SharedPreferences prefs=null;

	/**
	 * Preview volume from the "volume" key, defaulting to full volume 1f; this class only reads
	 * it.
	 */
	float volume;

	RadioGroup radioGroup;



	RadioButton[] soundButtons;
	/**
	 * Tag of the chosen button, such as "sound_2"; saved under "optionSound" on confirm.
	 */
	String selectedTag;
	int selectedSoundResId;
	MediaPlayer player;
	Context context ;

	public SoundDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		prefs = getSharedPreferences();
	}

	 @Override
	  protected void onBindDialogView(View view) {

		 prefs = getSharedPreferences();
        volume = prefs.getFloat("volume",1f);
        selectedTag = prefs.getString("optionSound",context.getString(R.string.firstSound));
        // Fallback id, kept if no button tag matches the stored tag.
        selectedSoundResId = R.raw.sound_1;
        
        radioGroup = view.findViewById(R.id.radio_sound_selection);

        
      View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSoundSelected(v);
			}
		};

		// Tags are built from the index, so the map needs keys "sound_1" through "sound_N" for the
		// tag lookup to resolve.
		int length = UIApplication.soundResources.size();
        soundButtons  = new RadioButton[length];
		for(int i = 0 ; i < length ; i++){
			
			soundButtons[i] = new RadioButton(context);

			soundButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			soundButtons[i].setText(context.getString(R.string.Sound) + " " +(i+1));
			// Index 2 gives text "Sound 3" and tag "sound_3"; the tag links the button to the
			// stored preference and the resource map.
			soundButtons[i].setTag("sound_"+(i+1));
			soundButtons[i].setOnClickListener(onClickListener);
			radioGroup.addView(soundButtons[i]);
			 RadioGroup.LayoutParams layoutParams = (RadioGroup.LayoutParams) soundButtons[i].getLayoutParams();
			 // Layout params exist only after addView, so the margin is set once the button is in
			 // the group.
			 layoutParams.leftMargin = Math.round(ScreenUtils.dpToPx(20, context));
		}
	        
        
		restoreSelection();
		updateSelectedSoundResId();
        super.onBindDialogView(view);
	  }

	 /**
	  * Clears the group, then checks the first button whose tag equals selectedTag ignoring case;
	  * with no match the group stays unchecked.
	  */
	 void restoreSelection() {

		 radioGroup.clearCheck();
	
	        int length = soundButtons.length;
	        
	        for(int i = 0; i < length;i++){
	        	
	        	RadioButton radioButton = soundButtons[i];
	        	
	        	String tag = (String) radioButton.getTag();
	        	
	        	if(selectedTag.equalsIgnoreCase(tag) ){
	        		radioButton.setChecked(true);
	        		break;
	        	}
	        	
	        }

	}
	 
	 /**
	  * With no matching tag, selectedSoundResId keeps its previous value.
	  */
	 void updateSelectedSoundResId() {

	      
	        
	        int length = soundButtons.length;
	        
	        for(int i = 0; i < length;i++){
	        	
	        	RadioButton radioButton = soundButtons[i];
	        	
	        	String tag = (String) radioButton.getTag();
	        	
	        	if(selectedTag.equalsIgnoreCase(tag) ){
	        		radioButton.setChecked(true);
	        		selectedSoundResId = UIApplication.soundResources.get(tag);
	        		break;
	        	}
	        	
	        }

	}
	
	
	
	
	 /**
	  * The old preview is released before the new one starts, so only one player is held at a
	  * time.
	  */
	 public void onSoundSelected(View v) {

	        RadioButton radioButton = (RadioButton) v;
	        String tag = (String) radioButton.getTag();
	        
	        selectedTag = tag;
	        		updateSelectedSoundResId();
	        stopPreview();
	        playPreview();
	    }
	 

	    @Override
	    protected void onDialogClosed(boolean positiveResult) {
	    
	        super.onDialogClosed(positiveResult);
	        // The change listener hears of a confirmed choice only, and can refuse it.
	        if (positiveResult && callChangeListener(selectedTag)) 
	        {
	            SharedPreferences.Editor editor = prefs.edit();
	            editor.putString("optionSound",selectedTag);
	            editor.commit();
	        }
	        // Runs on confirm and cancel alike, so no preview outlives the dialog.
	        stopPreview();
	    }
	
	

    /**
     * Overwrites the player field, so callers stop the previous player first.
     */
    void playPreview() {

        player = MediaPlayer.create(context, selectedSoundResId);
        player.setVolume(volume, volume);
        player.setLooping(false);
        player.start();
    }
    
    void stopPreview() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }
    
	
	
}
