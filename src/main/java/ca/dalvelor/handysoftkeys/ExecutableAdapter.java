package ca.dalvelor.handysoftkeys;

import android.graphics.Bitmap;

/**
 * Holds what every Executable describes; each kind adds its own run().
 */
public abstract class ExecutableAdapter implements Executable {
	private String name;
	private String description;
	private Bitmap icon;
	private Type type;

	/**
	 * No argument is checked; icon may be null, as Executable allows.
	 */
	public ExecutableAdapter(String name, String description, Bitmap icon, Type type) {
		this.name = name;
		this.description = description;
		this.icon = icon;
		this.type = type;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Bitmap getIcon() {
		return icon;
	}
}
