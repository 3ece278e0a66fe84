/*
 * A plain holder of two strings, both null until set and never checked.
 */
package com.lu.ringlfs;

/**
 * One ringtone: the title shown on the list and the file name under assets/ring/.
 */
public class Mp3Info {
	private String mp3Title;
	private String mp3Name;

	public String getMp3Title() {
		return mp3Title;
	}

	public void setMp3Title(String mp3Title) {
		this.mp3Title = mp3Title;
	}

	public String getMp3Name() {
		return mp3Name;
	}

	public void setMp3Name(String mp3Name) {
		this.mp3Name = mp3Name;
	}
}
