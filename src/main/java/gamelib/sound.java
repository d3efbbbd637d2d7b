/*
 * Loads a fixed list of audio clips from the classpath once and plays them by index. A clip that
 * fails to load stays null, and play_sound, stop_sound and close_soundall skip null slots.
 */
package gamelib;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;

public class sound {
	Clip[] clips;

	public sound(String pfad, String[] sndname) {
        AudioInputStream audioIN;
        AudioFormat format;
        DataLine.Info info;

        clips = new Clip[sndname.length];
        for (int i=0;i<sndname.length;i++) {
	    try {
		audioIN = AudioSystem.getAudioInputStream(
                                            getClass().getResource(pfad+sndname[i])
                              );
		format = audioIN.getFormat();
		// Buffer size in bytes is the frame count times the bytes per frame.
		info = new DataLine.Info(
					    Clip.class, format,
					    ((int) audioIN.getFrameLength() * format.getFrameSize())
				    );
		clips[i] = (Clip) AudioSystem.getLine(info);
		clips[i].open(audioIN);
	    } catch (Exception e) {
            System.out.println("Sound-error: "+pfad+sndname[i]);
		}
	}
    }

  public void play_sound(int i) {
    // Rewinds so a clip played before starts over. A slot whose sound failed to load stays silent.
    if (clips[i] != null) {
      clips[i].setFramePosition(0);
      clips[i].start();
    }
  }
  public void stop_sound(int i) {
    if (clips[i] != null) {
      clips[i].stop();
    }
  }

  /**
   * Errors while closing are ignored so that shutdown goes on.
   */
  public void close_soundall() {
      try {
           for (int i=0;i<clips.length;i++) {
                if (clips[i] != null) {
                    clips[i].close();
                }
            }
      } catch (Exception ne) { }
  }
}
