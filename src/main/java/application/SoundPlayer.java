/*
 * Plays the game's sound effects. Each sound type names a WAV file in the sound folder, which is
 * played on a thread of its own at the given gain in decibels. Where no audio line can be had,
 * the reason is printed once and nothing is played.
 */
package application;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

public class SoundPlayer {

	String slib;      // folder of the sound files
	String[] names;   // file names by sound type
	boolean warned;   // the missing audio line has been reported

	//==============
	public SoundPlayer(String slib, String[] names) {
	//==============
		this.slib = slib;
		this.names = names;
	}

	//==============
	public Thread play(int type, boolean wait, float volume) {
	//==============
		File file = new File(slib + names[type] + ".wav");
		Thread thread = new Thread(() -> playFile(file, volume));
		thread.setDaemon(true);
		thread.start();
		if (wait) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return thread;
	}

	//==============
	private void playFile(File file, float volume) {
	//==============
		try (AudioInputStream in = AudioSystem.getAudioInputStream(file);
		     SourceDataLine line = AudioSystem.getSourceDataLine(in.getFormat())) {
			line.open(in.getFormat());
			if (line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
				FloatControl gain = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
				gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), volume)));
			}
			line.start();
			byte[] data = in.readAllBytes();
			line.write(data, 0, data.length);
			line.drain();
		} catch (Exception e) {
			if (!warned) System.err.println("Cannot play " + file + ": " + e.getMessage());
			warned = true;
		}
	}
}
