/*
 * Holds one player's lives, name, points, highest solved level per environment, hint flags for 5
 * environments by 12 levels, and a won flag. It stores five such profiles in the gzip-compressed
 * file iRoll.profiles in the working directory. load builds five defaults and then overwrites them
 * field by field in the order save writes them, so both sequences must change together.
 */
package de.welromex.iroll;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Profile {
	
	private static final Logger LOG = LoggerFactory.getLogger(Profile.class);
	
	static {
		LOG.debug("Class {} loaded.", Profile.class.getName());
	}
	
	/**
	 * Returns five profiles. A missing file yields the defaults, and any read or decompression
	 * error, including a file with fewer than five records, is rethrown as an Error.
	 */
	static Profile[] load() {
		String name = "iRoll.profiles";
		
		Profile[] profiles = new Profile[5];
		for (int i = 0; i < profiles.length; i++)
			profiles[i] = new Profile();
		
		LOG.debug("Loading {}...", name);
		
		InputStream in = null;
		try {
			in = new FileInputStream(name);
		}
		catch (FileNotFoundException e) {
			LOG.debug("Profiles not found, returning defaults.");
			return profiles;
		}
		
		try {
			DataInputStream dis = new DataInputStream(new GZIPInputStream(in));
			for (int i = 0; i < profiles.length; i++) {
				Profile p = profiles[i];
				p.lifes = dis.readInt();
				p.name = dis.readUTF();
				p.points = dis.readInt();
				for (int s = 0; s < p.solved.length; s++) {
					p.solved[s] = dis.readInt();
				}
				for (int e = 0; e < 5; e++) {
					for (int j = 0; j < 12; j++) {
						p.hinted[e][j] = dis.readBoolean();
					}
				}
				p.won = dis.readBoolean();
			}
			dis.close();
		}
		catch (Exception e) {
			throw new Error(e);
		}
		finally {
			try {
				in.close();
			}
			catch (Exception e) {
			}
		}
		LOG.debug("Profiles loaded.");
		
		// A stored negative life count puts the profile back to 3 lives and 0 points, keeping its
		// name and progress.
		for (Profile profile : profiles) {
			if (profile.lifes < 0)
				profile.reset();
		}
		
		return profiles;
	}

	/**
	 * Writes the profiles in argument order. Because load reads exactly five records, a file
	 * holding fewer fails to load. Write failures are rethrown as RuntimeException.
	 */
	static void save(Profile... profiles) {
		String name = "iRoll.profiles";
		
		LOG.debug("Saving {}...", name);
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(name);
			DataOutputStream out = new DataOutputStream(new GZIPOutputStream(fos));
			for (Profile p : profiles) {
				out.writeInt(p.lifes);
				out.writeUTF(p.name);
				out.writeInt(p.points);
				for (int i = 0; i < p.solved.length; i++)
					out.writeInt(p.solved[i]);
				for (int i = 0; i < 5; i++) {
					for (int j = 0; j < 12; j++) {
						out.writeBoolean(p.hinted[i][j]);
					}
				}
				out.writeBoolean(p.won);
			}
			out.close();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
		finally {
			if (fos != null) {
				try {
					fos.close();
				}
				catch (Exception e) {
				}
			}
		}
		LOG.debug("Profiles saved.");
	}
	
	private boolean[][] hinted;
	
	private int lifes;
	
	private String name;
	
	private int points;
	private int[] solved;
	
	private boolean won;
	
	public Profile() {
		super();
		hinted = new boolean[5][12];
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 12; j++)
				hinted[i][j] = false;
		}
		lifes = 3;
		name = "";
		points = 0;
		// Each entry is the highest solved level index of the environment at that ordinal. BLUE
		// starts at -1 and the others at -2, below the -1 that setSolved's unlock steps assign.
		solved = new int[5];
		solved[0] = -1; // BLUE level
		solved[1] = -2; // GREEN level
		solved[2] = -2; // ORANGE level
		solved[3] = -2; // RED level
		solved[4] = -2; // VIOLET level
		won = false;
	}
	
	public int getLifes() {
		return lifes;
	}
	
	public String getName() {
		return name;
	}
	
	public int getPoints() {
		return points;
	}
	
	public int getSolved(Environment e) {
		return solved[e.ordinal()];
	}
	
	public boolean hasWon() {
		return won;
	}
	
	public boolean isAssigned() {
		return name.length() > 0;
	}
	
	public boolean isHinted(int environment, int level) {
		return hinted[environment][level];
	}
	
	public boolean isSolved(Environment e, Class<? extends Logic> logicClass) {
		return isSolved(e, e.getIndexOf(logicClass));
	}
	
	public boolean isSolved(Environment e, int level) {
		return solved[e.ordinal()] >= level;
	}
	
	/**
	 * Clears only lives and points; name, solved levels, hints and the won flag stay.
	 */
	public void reset() {
		lifes = 3;
		points = 0;
	}
	
	public void setHinted(int environment, int level) {
		hinted[environment][level] = true;
	}
	
	public void setLifes(int lifes) {
		this.lifes = lifes;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPoints(int points) {
		this.points = points;
	}
	
	public void setSolved(Environment e, Class<? extends Logic> logicClass) {
		setSolved(e, e.getIndexOf(logicClass));
	}
	
	/**
	 * Only raises the stored value, so repeated or lower levels are ignored. Solving the last
	 * level (size minus 1) of BLUE lifts GREEN, ORANGE and RED to at least -1. Solving it in
	 * GREEN, ORANGE or RED sets VIOLET to -1 once all three are at their last level. For example,
	 * with 12 GREEN levels, setSolved(GREEN, 11) after ORANGE and RED are complete sets VIOLET to
	 * -1.
	 */
	public void setSolved(Environment e, int level) {
		if (solved[e.ordinal()] < level) {
			solved[e.ordinal()] = level;
			if (level >= e.size()-1) {
				if (e == Environment.BLUE) {
					solved[1] = Math.max(solved[1], -1);
					solved[2] = Math.max(solved[2], -1);
					solved[3] = Math.max(solved[3], -1);
				}
				else if (e != Environment.VIOLET) {
					if (solved[1] >= Environment.GREEN.size() - 1 && solved[2] >= Environment.ORANGE.size() - 1 && solved[3] >= Environment.RED.size() - 1) {
						solved[4] = -1;
					}
				}
			}
		}
	}
	
	public void setWon(boolean won) {
		this.won = won;
	}
	
}
