/*
 * Lets the user set playback volume with a seek bar while the stored sound loops as a live
 * preview. Binding maps the stored "volume" fraction onto the bar, starts a looping player for the
 * sound saved under "optionSound", and each bar move rescales the preview volume. Closing converts
 * the bar position back to a fraction, saves it under "volume" only when confirmed and accepted by
 * the change listener, and releases the preview player.
 */
package com.valdario;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.Christmas.Songs.Live.Wallpaper.R;

public class VolumeDialogPreference extends DialogPreference  {
	
	Context context;
	SeekBar volumeSeekBar;
	SharedPreferences prefs = null;
	private MediaPlayer previewPlayer;
	float volume;

	public VolumeDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		prefs = getSharedPreferences();

	}

	  @Override
	  protected void onBindDialogView(View view) {

		  prefs = getSharedPreferences();

          volume = prefs.getFloat("volume",1f);
          
          volumeSeekBar = view.findViewById(R.id.volumeSeekBar);

          // The stored value is a fraction from 0 to 1; with a max of 100, 0.257 becomes 25
          // because the cast truncates.
          volumeSeekBar.setProgress((int) (volume *volumeSeekBar.getMax()));
          
          volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Progress 50 of max 100 gives 0.5, applied to both channels so the level is
					// heard while dragging.
					volume = (float) progress / seekBar.getMax();
			        
			        if(previewPlayer != null){
			        previewPlayer.setVolume(volume, volume);
			        }
				}
			});
          
          
          String selectedTag = prefs.getString("optionSound",context.getString(R.string.firstSound));
         // Uses the same tag-to-resource map as the sound dialog.
         int soundResId = UIApplication.soundResources.get(selectedTag);
         
         previewPlayer = MediaPlayer.create(context, soundResId);
         previewPlayer.setVolume(volume, volume);
         // Loops so the preview lasts while the dialog is open; it stops only in onDialogClosed.
         previewPlayer.setLooping(true);
         previewPlayer.start();

          super.onBindDialogView(view);
	  }

	  @Override
	  protected void onDialogClosed(boolean positiveResult) {
	      super.onDialogClosed(positiveResult);
	      
	      // Reads the bar, not the volume field; float division keeps the fraction, where int
	      // division would give 0 below max.
	      float progress = volumeSeekBar.getProgress();
		float max = volumeSeekBar.getMax();
	      	float result = progress / max;
	     
	                   if (positiveResult && callChangeListener(result)) 
	                  {
	                	   
	                    SharedPreferences.Editor editor = prefs.edit();
	                    
	                    editor.putFloat("volume",result);
	                    
	                    editor.commit();
	                  }
	                   // Released on confirm and cancel alike so the looping preview stops with
	                   // the dialog.
	                   if(previewPlayer != null){
	                   previewPlayer.reset();  
	                   previewPlayer.release();
	                   previewPlayer = null;
	                   }
	  }
	  
	
      


}
