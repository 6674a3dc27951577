/*
 * Stores the app's settings in three typed slot arrays (int, long and String), backed by a
 * Properties file in private app storage. A single lazily created instance loads the file once,
 * laying any values it finds over built-in defaults. Getters read the arrays, and each setter
 * updates its slot and rewrites the whole file. Slots are addressed by the constants in I, L and
 * S, whose length fields bound every load loop and range check.
 */
package ca.dalvelor.handysoftkeys;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PersistenceManager {
	static final String UPDATE = "update";
	static final String NONE = "";
	static final String CONFIG_FILE = "config.txt";
	private static PersistenceManager instance;
	/**
	 * Property key written for each int slot: IKey[i] pairs with num[i], and likewise LKey with
	 * long_num and SKey with str.
	 */
	private String[] IKey = {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16"};
	private String[] LKey = {"L0","L1","L2"};
	private String[] SKey = {"a","b","c"};
	private int[]    num   = {23,40,0xDD202020,0xFF,800,118,0xDD101010,0xFF, 500,1,  0,48,0,5,0,1};
	/**
	 * The L._ad_value_last slot defaults to the time this instance was built.
	 */
	private long[]   long_num = {36000000, 864000000 * 2,System.currentTimeMillis(),};
	private String[] str = {ExecutableManager.BACK, ExecutableManager.HOME, ExecutableManager.RECENT,};
	private Context  mContext;
	private Properties property;
	interface I{
		int _triggerWidth 						= 0;
		int _triggerHeight 						= 1;
		int _triggerFadeOffSpeed				= 4;
		int _triggerColor  						= 2;
		int _triggerTransparency				= 3;
		
		int _controlSize 						= 5;
		int _controlFadeOffSpeed 				= 8;
		int _controlColor 						= 6;
		int _controlTransparency 				= 7;
		int _controlKeepNormalAfterBackKeyPressed = 9;
		int _controlStayPermanently 			= 10;
		
		int _portGravity                        = 13;
		int _portLocation                       = 14;
		int _landGravity                        = 11;
		int _landLocation                       = 12;
		int _dragDropEnabled                    = 15;// whether the drag n drop is enabled
		
		int length                              = 16;
	}
	
	interface L{
		int _ad_value_a                  = 0;
		int _ad_value_b                  = 1;
		int _ad_value_last				 = 2;
		
		int length = 3;
	}
	
	interface S{
		int _defaultKey1 = 0;
		int _defaultKey2 = 1;
		int _defaultKey3 = 2;
		
		int length = 3;
	}

	/**
	 * Double-checked creation; the context of the first call is kept and later contexts are
	 * ignored.
	 */
	public static PersistenceManager getInstance(Context context) {
		if (instance == null) {
			synchronized (PersistenceManager.class) {
				if (instance == null) {
					instance = new PersistenceManager(context);
				}
			}
		}
		return instance;
	}
	private PersistenceManager(Context context) {
		mContext = context;
		property = new Properties();
		FileInputStream file = null;
		
		try {
			// If the file cannot be opened, an empty one is created and opened instead, so a first
			// run loads no properties and keeps all defaults.
			file = mContext.openFileInput(CONFIG_FILE);
		} catch (Exception e) {
			try {
				FileOutputStream fos = mContext.openFileOutput(CONFIG_FILE, Context.MODE_PRIVATE);
				fos.close();
				file = mContext.openFileInput(CONFIG_FILE);
			} catch (Exception e1) {
				e1.printStackTrace();
				
			}
		}
			
		try{
			property.load(file);
			String str = null;
			int i = 0, l = 0;
			l = I.length;
			for(i = 0; i < l; i++){
				str = property.getProperty(IKey[i]);
				// Empty values keep the default; a value that fails to parse throws and ends the
				// load, so later slots keep their defaults.
				if(str != null && str.length() > 0){
					num[i] = Integer.parseInt(str);
				}
			}
			l = L.length;
			for(i = 0; i < l; i++){
				str = property.getProperty(LKey[i]);
				if(str != null && str.length() > 0){
					long_num[i] = Long.parseLong(str);
				}
			}
			l = S.length;
			for(i = 0; i < l; i++){
				str = property.getProperty(SKey[i]);
				// Blank strings are skipped after trimming, but a non-blank value is stored
				// untrimmed.
				if(str != null && str.trim().length() > 0){
					this.str[i] = str;
				}
			}
			
			file.close();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public int getInt(int i) {
		// Out-of-range indices read as 0 instead of throwing, and setInt ignores them.
		return (i >= 0 && i < I.length) ? num[i] : 0;
	}
	
	public void setInt(int i, int value) {
		if(i >= 0 && i < I.length){
			num[i] = value;
			setProperty(IKey[i], value);
		}
	}
	
	public long getLong(int i) {
		return (i >= 0 && i < L.length) ? long_num[i] : 0L;
	}
	
	public void setLong(int i, long value) {
		if(i >= 0 && i < L.length){
			long_num[i] = value;
			setProperty(LKey[i], value + NONE);
		}
	}
	
	public String getStr(int i) {
		return (i >= 0 && i < S.length) ? str[i] : NONE;
	}
	
	public void setStr(int i, String value) {
		if(i >= 0 && i < S.length){
			str[i] = value;
			setProperty(SKey[i], value);
		}
	}
	
	public void setProperty(String key, String value) {
		try {
			// openFileOutput truncates the file and store writes every property held in memory, so
			// each save rewrites the full set rather than just the changed key.
			FileOutputStream fos = mContext.openFileOutput(CONFIG_FILE, Context.MODE_PRIVATE);
			property.setProperty(key, value);
			property.store(fos, UPDATE);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	}
	
	
	public void setProperty(String key, int value) {		
		// Ints are stored as their decimal text by appending the empty string.
		setProperty(key, value + NONE);
	}
}
